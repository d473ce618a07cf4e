/*
 * Dialog that collects the cover count and number of copies for printing a pre-bill of one table's
 * bill number, and hands the result back through getStampaPreconto. onCreate fills the cover count
 * from the database and the copies and grouping defaults from Configuration. It wires all six
 * buttons to one listener that switches on the view id. Printing builds an ItemStampaPreconto with
 * the table's movements and dismisses, while cancelling clears it.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.users.Cassiere;

public class PrecontoDialog extends BasicDialog {


    private final DBHandler dbHandler;
    private final Tavolo tavolo;
    private final Sala sala;
    private final int nConto;
    private final Configuration configuration;
    private final Cassiere cassiere;
    private final ActivationObject ao;
    private ImageButton btnClose;
    private AppCompatButton btnPrintPreconto, increaseCoperti, decreaseCoperti, increaseCopie, decreaseCopie;
    private AppCompatTextView txtCoperti;
    private AppCompatTextView txtNumCopie;
    private LinearLayout llContoRomana;
    private AppCompatCheckBox chkRaggruppaPietanzeVarianti;
    /**
     * Result read by the caller after dismissal. It stays null unless the print button was
     * pressed.
     */
    private ItemStampaPreconto stampaPreconto = null;

    public PrecontoDialog(Context context, Configuration configuration, Cassiere cassiere, int nConto, Tavolo tavolo, Sala sala, ActivationObject activationObject) {
        super(context);
        this.cassiere = cassiere;
        this.nConto = nConto;
        this.configuration = configuration;
        this.tavolo = tavolo;
        this.sala = sala;
        this.dbHandler = DBHandler.getInstance(context);
        this.ao = activationObject;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_preconto);
        // Starting cover count for this table, sala and bill number as stored in the database.
        int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), nConto);
        txtCoperti.setText(String.valueOf(coperti));
        // The split-bill panel shows only when it is enabled in configuration and the activation
        // is not retail.
        if (!configuration.isContoRomana() || ao.isRetail()) {
            //Compatibilità con il retail
            llContoRomana.setVisibility(View.GONE);
        }
        if (ao.isRetail()) {
            chkRaggruppaPietanzeVarianti.setVisibility(View.GONE);
        }
        // Both counters are reparsed from their text views on every click. Those views are the
        // only store for the counts and must hold integers.
        View.OnClickListener onClickListener = v -> {
            int c = Integer.parseInt(txtCoperti.getText().toString());
            int cp = Integer.parseInt(txtNumCopie.getText().toString());

            switch (v.getId()) {
                case R.id.precAnnulla:
                    stampaPreconto = null;
                    PrecontoDialog.this.dismiss();
                    break;
                case R.id.button2:
                    c++;
                    txtCoperti.setText(String.valueOf(c));
                    break;
                // Decrements stop at 1, so a count of 1 stays 1. A count that starts at 0 from the
                // database also stays 0.
                case R.id.button:
                    if (c > 1) {
                        c--;
                    }
                    txtCoperti.setText(String.valueOf(c));
                    break;
                case R.id.btCopiePlus:
                    cp++;
                    txtNumCopie.setText(String.valueOf(cp));
                    break;
                case R.id.btCopieLess:
                    if (cp > 1) {
                        cp--;
                    }
                    txtNumCopie.setText(String.valueOf(cp));
                    break;
                // Builds the print request from the displayed covers, copies and grouping flag,
                // plus the bill's movements loaded at this moment, then closes.
                case R.id.buttonPrintPreconto:
                    stampaPreconto = new ItemStampaPreconto(cassiere, tavolo, sala, nConto, Integer.parseInt(txtCoperti.getText().toString())
                            , cp, chkRaggruppaPietanzeVarianti.isChecked(), dbHandler.getMovimentBy(tavolo.getId(), tavolo.getIdSala(), nConto));
                    PrecontoDialog.this.dismiss();
                    break;
            }
        };
        btnClose.setOnClickListener(onClickListener);
        btnPrintPreconto.setOnClickListener(onClickListener);
        increaseCoperti.setOnClickListener(onClickListener);
        decreaseCoperti.setOnClickListener(onClickListener);
        increaseCopie.setOnClickListener(onClickListener);
        decreaseCopie.setOnClickListener(onClickListener);
        // Defaults are applied after wiring and override the layout's text before any click reads
        // them.
        chkRaggruppaPietanzeVarianti.setChecked(configuration.getPrecontoRaggruppa());
        txtNumCopie.setText(String.valueOf(configuration.getPrecontoCopie()));
    }

    @Override
    protected void bindView() {
        // precAnnulla is the close button, so closing also clears the result through the listener.
        btnClose = findViewById(R.id.precAnnulla);
        btnPrintPreconto = findViewById(R.id.buttonPrintPreconto);
        chkRaggruppaPietanzeVarianti = findViewById(R.id.raggruppaPietanzeVarianti);
        increaseCoperti = findViewById(R.id.button2);
        decreaseCoperti = findViewById(R.id.button);
        txtCoperti = findViewById(R.id.txtNCoperti);
        increaseCopie = findViewById(R.id.btCopiePlus);
        decreaseCopie = findViewById(R.id.btCopieLess);
        txtNumCopie = findViewById(R.id.txtNumCopie);
        llContoRomana = findViewById(R.id.llContoRomana);
    }

    /**
     * Null after a cancel or before any print.
     */
    public ItemStampaPreconto getStampaPreconto() {
        return stampaPreconto;
    }
}
