/*
 * Offers reprint choices for one sales document and reports the choice as a number the caller
 * reads after dismissal: -1 for close, 4 for the fiscal receipt button and 5 for the return
 * document button. The label is visible only when the document's fiscal receipt is marked as
 * printed.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.vendita.Venban;

public class RistampaMovimentoDialog extends BasicDialog {

    private final Venban venban;
    /**
     * Keeps Java's default value 0 if the dialog is dismissed without any of the three buttons.
     */
    private int tipoOperazione;

    private ImageButton close;
    private AppCompatButton ristampaScontrinoFiscale, ristampaDocumentoReso;
    private AppCompatTextView label;

    public RistampaMovimentoDialog(Context context, Venban venban) {
        super(context);
        this.venban = venban;
    }

    public int getTipoOperazione() { return tipoOperazione; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_ristampa_movimento);

        label.setVisibility(venban.getFiscaleStampato()?View.VISIBLE:View.GONE);

        // One listener serves all three buttons; each button records its code and then dismisses
        // the dialog.
        View.OnClickListener listener = view -> {
            int id = view.getId();
            if (id == R.id.close) {
                tipoOperazione = -1;
                dismiss();
            } else if (id == R.id.ristampaDocumentoReso) {
                tipoOperazione = 5;
                dismiss();
            } else if (id == R.id.ristampaScontrinoFiscale) {
                tipoOperazione = 4;
                dismiss();
            }
        };

        close.setOnClickListener(listener);
        ristampaDocumentoReso.setOnClickListener(listener);
        ristampaScontrinoFiscale.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        label = findViewById(R.id.label);
        close = findViewById(R.id.close);
        ristampaScontrinoFiscale = findViewById(R.id.ristampaScontrinoFiscale);
        ristampaDocumentoReso = findViewById(R.id.ristampaDocumentoReso);
    }

}
