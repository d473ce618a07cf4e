/*
 * Builds a list of coloured legend rows whose set depends on TipoLegenda: table states, takeaway
 * timing, printed rows, or the numbered properties of departments and payments. When a click
 * handler is given, the dialog also works as a picker. Each row that receives the wrapped handler
 * runs it and then dismisses. The table-state list also gains an all-states row and a filter
 * title. Rows are added only in onCreate.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.gui.ItemLegenda;

public class LegendaDialog extends BasicDialog {

    /**
     * Each constant selects one case of the switch in onCreate, and all five are handled there.
     */
    public enum TipoLegenda {
        SALE, ASPORTO, ROW, REPARTI, PAGAMENTI;
    }

    private final TipoLegenda tipoLegenda;
    private AppCompatTextView txtTitolo;
    private ImageButton closeDialog;
    private LinearLayout llLegenda;
    private final View.OnClickListener handlerClick;

    public LegendaDialog(Context mContext, TipoLegenda tipoLegenda) {
        // Without a handler, every row gets null as its click handler.
        this(mContext, tipoLegenda, null);
    }

    public LegendaDialog(Context mContext, TipoLegenda tipoLegenda, View.OnClickListener handlerClick) {
        super(mContext);
        this.tipoLegenda = tipoLegenda;
        // No wrapper is made when no handler was given. Otherwise it runs the handler and
        // then closes the dialog.
        this.handlerClick = handlerClick == null ? null : (view) -> {
            if (handlerClick != null) {
                handlerClick.onClick(view);
                dismiss();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views used below are assigned only in bindView, so this base call must have bound
        // them first.
        super.onCreate(savedInstanceState, R.layout.dialog_gestione_sale_legenda);
        closeDialog.setOnClickListener((v) -> dismiss());
        switch (tipoLegenda) {
            case SALE:
                txtTitolo.setText("Legenda stato tavoli");
                // The filter title replaces the legend title set just above. The extra row passes
                // -1, where the other rows pass values from 0 to 6.
                if (handlerClick != null) {
                    txtTitolo.setText("Filtro stato tavoli");
                    llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WhiteTrasp, getTheme()), "Tutti", -1, handlerClick));
                }
                // Rows are added in display order, which differs from the order of the integers
                // passed with them.
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WyDarkGray, getTheme()), "Libero", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WyYellow, getTheme()), "Prenotato", 4, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WyOrange, getTheme()), "Comanda non stampata", 5, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WydeliveryRed, getTheme()), "Occupato", 1, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.GreenTable, getTheme()), "In uscita", 6, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WyBlue, getTheme()), "In fase di Preconto", 2, handlerClick));
                break;
            case ASPORTO:
                txtTitolo.setText("Legenda stato asporto");
                // These rows use the short constructor with no integer and no handler, so no
                // handler reaches them even when one was given.
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WhiteSmoke, getTheme()), "Aperto"));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WyYellow, getTheme()), "5 minuti prima dell'orario di consegna"));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.WydeliveryRed, getTheme()), "Dopo orario di consegna"));
                break;
            case ROW:
                txtTitolo.setText("Legenda righe");
                // Both rows pass 0 as their integer and receive the same handler.
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.movToTransmitt), "Non stampata", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), getResources().getColor(R.color.Green), "Stampata", 0, handlerClick));
                break;
            case REPARTI:
                txtTitolo.setText("Proprietà reparti");
                // Each department property is a text-only row with 0 for both colour and integer;
                // the bracketed letters and the default line are part of the text.
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "1 - Disponibile Vendite [S]", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "2 - Reparto prezzo libero [S]", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "3 - Reparto chiude scontrino [N]", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "4 - Stampa doppia altezza [N]", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "5 - Attivi Prezzo 1 e 2 [N]", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "6 - Reparto nel pacchetto [N]", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "7 - Attiva Distribuzione Automatica [N]", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "Default S S N N N N N B", 0, handlerClick));
                break;
            case PAGAMENTI:
                txtTitolo.setText("Proprietà pagamenti");
                // As with departments, each payment property is a text row with 0 for both colour
                // and integer.
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "1 - Pagamento POS Offline", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "2 - Apertura Cassetto", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "3 - Obbl. Ammontare", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "4 - Autorizza Entrate", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "5 - Autorizza Uscite", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "6 - Stampa Subtotale", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "7 - Il Pagamento da Resto", 0, handlerClick));
                llLegenda.addView(new ItemLegenda(getMContext(), 0, "8 - Accetta commenti", 0, handlerClick));
                break;
        }
    }

    @Override
    protected void bindView() {
        closeDialog = findViewById(R.id.close_legend_dialog);
        llLegenda = findViewById(R.id.llLegenda);
        txtTitolo = findViewById(R.id.txtTitolo);
    }
}
