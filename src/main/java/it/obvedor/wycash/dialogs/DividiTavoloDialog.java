/*
 * Lets the user pick the number of conti for a table with minus and plus buttons, starting from
 * the current conto's value. Apply asks DBHandler to rewrite the table's conti with the chosen
 * count, then removes the conti of any linked table and closes the dialog. The count lives only in
 * the text view, which every click parses again.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Tavolo;

public class DividiTavoloDialog extends BasicDialog {
    private final Tavolo thisTavolo;
    private final DBHandler dbHandler;
    private AppCompatButton btnMinus, btnPlus;
    private ImageButton btnAnnulla, btnApplica;
    private AppCompatTextView txtNConto;

    public DividiTavoloDialog(Context context, Tavolo thisTavolo) {
        super(context);
        this.thisTavolo = thisTavolo;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dividi_tavolo);
        txtNConto.setText(String.valueOf(thisTavolo.getCurrentConto().getConto()));

        View.OnClickListener onClickListener = view -> {
            // The text view is the only store of the count, so each click reads it back before
            // changing it.
            int conto = Integer.parseInt(txtNConto.getText().toString());
            switch (view.getId()) {
                case R.id.button:
                    // The count never drops below 1: 3 becomes 2, while 1 stays 1; plus has no
                    // upper limit.
                    if (conto > 1)
                        conto--;
                    txtNConto.setText(String.valueOf(conto));
                    break;
                case R.id.button2:
                    txtNConto.setText(String.valueOf(conto + 1));
                    break;
                case R.id.editSeleziona:
                    // The linked tables' conti are removed only after the rewrite succeeds.
                    // On failure an error is shown and the dialog stays open.
                    if (dbHandler.rewriteContiTavolo(thisTavolo.getId(), conto, 0, true)) {
                        // An id of 0 is treated as no linked table, so removeConti is skipped for
                        // it.
                        if (thisTavolo.getIdUnitoDestinatario() != 0)
                            dbHandler.removeConti(thisTavolo.getIdUnitoDestinatario());
                        if (thisTavolo.getIdUnitoSorgente() != 0)
                            dbHandler.removeConti(thisTavolo.getIdUnitoSorgente());
                        dismiss();
                    } else
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.generic_error);
                    break;
                case R.id.editAnnulla:
                    dismiss();
                    break;
            }
        };
        // All four buttons share one listener that dispatches on view id, so the ids in its switch
        // must match those bound in bindView.
        btnMinus.setOnClickListener(onClickListener);
        btnPlus.setOnClickListener(onClickListener);
        btnApplica.setOnClickListener(onClickListener);
        btnAnnulla.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        btnMinus = findViewById(R.id.button);
        btnPlus = findViewById(R.id.button2);
        txtNConto = findViewById(R.id.txtNConto);
        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);
    }
}
