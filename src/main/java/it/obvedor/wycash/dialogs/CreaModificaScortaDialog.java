/*
 * A dialog for editing a product's stock record, or creating one when none is given, with fields
 * for stock, minimum stock and a yes/no notification choice. When a record is being edited, the
 * cashier's flags decide whether the stock may be raised or lowered. Apply saves through DBHandler
 * and dismisses only on success; on a failure or any exception it shows an error and stays open.
 * onCreate uses the view fields right after super.onCreate, so they must already be bound by then.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class CreaModificaScortaDialog extends BasicDialog {
    //Fields
    private ImageButton apply;
    private ImageButton close;
    private AppCompatTextView lblCodice;
    private AppCompatTextView lblDescrizione;
    private AppCompatEditText editScortaMinima;
    private AppCompatEditText editScorta;
    private AppCompatTextView edtTile;
    private AppCompatSpinner spinnerNotifica;

    //Variabili
    private final Prodotto prodotto;
    /**
     * The cashier's permission flags are checked only when an existing record is being updated;
     * creation is not restricted by them.
     */
    private final Cassiere cassiere;
    /**
     * Null means create mode. It is replaced by the new record after a successful insert, so a
     * later apply updates that record instead of inserting again.
     */
    private Scorta scorta;
    //Db
    private final DBHandler dbHandler;

    public CreaModificaScortaDialog(Context context, Scorta scorta, Prodotto prodotto, Cassiere cassiere) {
        super(context);
        this.scorta = scorta;
        this.cassiere = cassiere;
        this.prodotto = prodotto;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_creamodifica_scorte);
        // The notification spinner is filled from a yes/no string array, and the selected position
        // is what gets stored.
        spinnerNotifica.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, getContext().getResources().getStringArray(R.array.spinnerSiNo)));
        if (scorta != null) {
            // The title view is looked up here rather than in bindView because it is only changed
            // in update mode.
            edtTile = findViewById(R.id.textTitleCreaListini);
            edtTile.setText("Aggiorna scorta");
        }

        View.OnClickListener componentsHandler = view -> {
            switch (view.getId()) {
                case R.id.apply:
                    try {
                        // Both fields must be non-blank. Text that is not a valid number fails in
                        // parseDouble and is handled by the catch below.
                        if (!editScorta.getText().toString().trim().isEmpty() && !editScortaMinima.getText().toString().trim().isEmpty()) {
                            boolean result = false;
                            if (scorta != null) {
                                double val = Double.parseDouble(editScorta.getText().toString());
                                // The new value is compared with the stored one. For example,
                                // going from 10 to 12 needs the increment flag, and from 10 to 8
                                // needs the decrement flag. An equal value passes both checks.
                                if (!cassiere.getFlagIncrementaScorte() && scorta.getScorta() < val) {
                                    MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Non è possibile incrementare il valore della scorta.\nOperatore non abilitato!", null);
                                    return;
                                }
                                if (!cassiere.getFlagDecrementaScorte() && scorta.getScorta() > val) {
                                    MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Non è possibile decrementare il valore della scorta.\nOperatore non abilitato!", null);
                                    return;
                                }

                                // The spinner position is stored as the notification choice.
                                scorta.setAvvisa(spinnerNotifica.getSelectedItemPosition());
                                scorta.setScorta(val);
                                scorta.setScortaMinima(Double.parseDouble(editScortaMinima.getText().toString()));
                                result = dbHandler.updateScorta(scorta);
                            } else {
                                // Id 0 marks a new record. scorta is set only after saving
                                // succeeds, so if saving fails, the next apply inserts again.
                                Scorta nuovaScorta = new Scorta(0, prodotto, Double.parseDouble(editScorta.getText().toString()), Double.parseDouble(editScortaMinima.getText().toString()), spinnerNotifica.getSelectedItemPosition());
                                result = dbHandler.newScorta(nuovaScorta);
                                if (result) {
                                    scorta = nuovaScorta;
                                }
                            }

                            if (result) {
                                this.dismiss();
                            } else {
                                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                            }
                        } else {
                            MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Inserire un valore di scorta e scorta minima validi", null);
                        }
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                        MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    }
                    break;
                case R.id.close:
                    this.dismiss();
                    break;
            }
        };
        close.setOnClickListener(componentsHandler);
        apply.setOnClickListener(componentsHandler);
        // When editing, the labels come from the record's own product; when creating, they come
        // from the product passed in.
        if (scorta != null) {
            lblCodice.setText(scorta.getProdotto().getCodice());
            lblDescrizione.setText(scorta.getProdotto().getDescrizione());
            editScorta.setText(String.valueOf(scorta.getScorta()));
            editScortaMinima.setText(String.valueOf(scorta.getScortaMinima()));
            // A set notification flag selects position 1 in the spinner; otherwise position 0 is
            // selected.
            spinnerNotifica.setSelection(scorta.getAvvisa() ? 1 : 0);
        } else {
            lblDescrizione.setText(prodotto.getDescrizione());
            lblCodice.setText(prodotto.getCodice());
            editScorta.setText("0");
            editScortaMinima.setText("0");
            spinnerNotifica.setSelection(0);
        }
        // Places the cursor at the end of each prefilled value.
        editScorta.setSelection(editScorta.getText().toString().trim().length());
        editScortaMinima.setSelection(editScortaMinima.getText().toString().trim().length());
        // Keyboard focus moves from stock to minimum stock and then to the spinner, starting on
        // the stock field.
        editScorta.setNextFocusDownId(editScortaMinima.getId());
        editScortaMinima.setNextFocusDownId(spinnerNotifica.getId());
        editScorta.requestFocus();

    }

    @Override
    protected void bindView() {
        // Connects each field to its view in the layout. The title view is not bound here.
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
        lblCodice = findViewById(R.id.codiceProdotto);
        lblDescrizione = findViewById(R.id.descrizioneProdotto);
        editScortaMinima = findViewById(R.id.editScortaMinima);
        editScorta = findViewById(R.id.editScortaRilevata);
        spinnerNotifica = findViewById(R.id.spinnerNotifica);
    }


}
