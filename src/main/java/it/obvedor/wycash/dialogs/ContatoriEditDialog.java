/*
 * Edits the integer value of one counter. The short constructor fetches the XML counter from the
 * database; the other takes a counter from the caller. onCreate fills the text field, and for
 * NUMERAZIONE counters it also changes the prompt and title. Save checks the input and stores the
 * parsed int on the counter. Only for counters that are not NUMERAZIONE does it also stamp the
 * current year, write to the database and log the change; for NUMERAZIONE the new value is only
 * set on the counter object.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.users.Cassiere;

public class ContatoriEditDialog extends BasicDialog {
    private ImageButton btClose, btSave;
    private AppCompatEditText edtContatore;
    private AppCompatTextView titleContatore, txtContatore;
    private final DBHandler dbHandler;
    /**
     * May be null when the database returns no XML counter; Save then reports an error and returns
     * before any parsing.
     */
    private final Contatore contatore;
    private final Cassiere cassiere;


    public ContatoriEditDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
        contatore = dbHandler.getContatoreXML();
    }

    public ContatoriEditDialog(Context context, Cassiere cassiere, Contatore contatore) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
        this.contatore = contatore;

    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance, R.layout.dialog_contatori_edit);
        if (contatore != null) {
            edtContatore.setText(String.valueOf(contatore.getContatore()));
            // Places the cursor after the prefilled number so typing continues at its end.
            edtContatore.setSelection(edtContatore.getText().toString().length());

            // Comparing ordinals gives the same result as comparing the enum constants directly.
            if (contatore.getTipoContatore().ordinal() == Contatore.TipoContatore.NUMERAZIONE.ordinal()) {
                txtContatore.setText("Digitare il numero da emettere");
                titleContatore.setText("Modifica : " + contatore.getSerie());
            }
        }
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btSave:
                    if (contatore == null) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore durante l'aggiornamento del contatore", null);
                        return;
                    }
                    if (edtContatore.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire un contatore corretto.", null);
                        return;
                    }
                    // Empty input is rejected above; trimmed text that is not an int is
                    // rejected here.
                    int edit;
                    try {
                        // Trimming lets " 42 " parse as 42, while text such as "4.5" or a value
                        // beyond int range throws and is rejected.
                        edit = Integer.parseInt(edtContatore.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire un contatore corretto.", null);
                        return;
                    }
                    contatore.setContatore(edit);
                    // NUMERAZIONE counters skip the year stamp, the database write and the log;
                    // their new value lives only on the counter object.
                    if (contatore.getTipoContatore().ordinal() != Contatore.TipoContatore.NUMERAZIONE.ordinal()) {
                        // Stores the current year as text, for example "2024" becomes the counter
                        // date before the save.
                        contatore.setDataContatore(String.valueOf(DateController.currentYear()));
                        if (dbHandler.newOrEditContatore(contatore)) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "UPDATE CONTATORE XML : " + edit);
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Contatore aggiornato correttamente", null);
                        } else
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore durante l'aggiornamento del contatore", null);
                    }
                    // falls through: the dialog closes after saving
                case R.id.btClose:
                    // Success and failure of the database save both reach this line, so the dialog
                    // closes either way; only the validation returns above keep it open.
                    dismiss();
                    break;

            }
        };

        btSave.setOnClickListener(listener);
        btClose.setOnClickListener(listener);
    }


    @Override
    protected void bindView() {
        edtContatore = (AppCompatEditText) findViewById(R.id.edtContatore);
        titleContatore = (AppCompatTextView) findViewById(R.id.titleContatore);
        btClose = (ImageButton) findViewById(R.id.btClose);
        txtContatore = (AppCompatTextView) findViewById(R.id.txtContatore);
        btSave = (ImageButton) findViewById(R.id.btSave);
    }
}
