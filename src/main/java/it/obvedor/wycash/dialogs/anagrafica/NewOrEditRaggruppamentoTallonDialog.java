/*
 * Creates a new grouping record (RaggruppamentoTallon) or renames the one passed in, always
 * storing the description in upper case. Save updates the working record, or builds one with id 0,
 * and passes it to newOrUpdateRaggruppamentoTallon. A result of -9 means a duplicate description,
 * -6 a creation error, and any other value is taken as the record id. The caller reads
 * getRaggruppamentoTallon and isModified once the dialog closes. The Cassiere is only passed on to
 * the message dialogs.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.users.Cassiere;

public class NewOrEditRaggruppamentoTallonDialog extends BasicDialog {
    private ImageButton btClose;
    private ImageButton btSave;
    private AppCompatCheckBox continua;
    private AppCompatTextView lbTitle;
    private AppCompatEditText edtDescrizione;
    /**
     * rgCreated keeps the record from the latest save for callers, while raggruppamentoTallon is
     * the working record that "continue" mode clears.
     */
    private RaggruppamentoTallon rgCreated;
    private RaggruppamentoTallon raggruppamentoTallon;
    private final DBHandler dbHandler;
    /**
     * Set to true as soon as Save has been pressed, whatever the result.
     */
    private boolean modified;
    private final Cassiere cassiere;

    public NewOrEditRaggruppamentoTallonDialog(Context context, RaggruppamentoTallon raggruppamentoTallon, Cassiere cassiere) {
        super(context);
        this.raggruppamentoTallon = raggruppamentoTallon;
        this.dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_new_edit_raggruppammento_tallon);


        if (raggruppamentoTallon != null) {
            lbTitle.setText("Modifica raggruppamento tallons");
            edtDescrizione.setText(raggruppamentoTallon.getDescrizione());
            // Puts the cursor at the end of the prefilled text.
            edtDescrizione.setSelection(raggruppamentoTallon.getDescrizione().length());
            continua.setVisibility(View.GONE);
        }
        //listener
        View.OnClickListener listener = (view) -> {
            switch (view.getId()){
                case R.id.btSave:
                    if(raggruppamentoTallon != null) {
                        raggruppamentoTallon.setDescrizione(edtDescrizione.getText().toString().toUpperCase());
                    } else {
                        // Id 0 marks a new record; a successful save then stores the returned id,
                        // for example a response of 12 leads to setId(12).
                        raggruppamentoTallon = new RaggruppamentoTallon(0, edtDescrizione.getText().toString().toUpperCase());
                    }
                    // The result is narrowed to int and read either as an error code or as the
                    // record id.
                    int response = (int) dbHandler.newOrUpdateRaggruppamentoTallon(raggruppamentoTallon);
                    boolean saved = true;
                    switch(response) {
                        case -9:
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Descrizione inserita è già presente in archivio", null);
                            // A failed save keeps the dialog open with the entry as typed, so the
                            // user can correct it.
                            saved = false;
                            break;
                        case -6:
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante la creazione del raggruppamento tallon", null);
                            saved = false;
                            break;
                        default:
                            raggruppamentoTallon.setId(response);
                            break;
                    }
                    rgCreated = raggruppamentoTallon;
                    modified = true;

                    if(!saved) {
                        break;
                    }
                    // In continue mode the working record is set to null so the next Save builds a
                    // new one, while rgCreated still points to the record just saved.
                    if(continua.isChecked()) {
                        edtDescrizione.setText("");
                        edtDescrizione.setSelection(0);
                        raggruppamentoTallon = null;
                    }else {
                        dismiss();
                    }
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };
        btSave.setOnClickListener(listener);
        btClose.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btSave = findViewById(R.id.btSave);
        lbTitle = findViewById(R.id.lbTitle);
        edtDescrizione = findViewById(R.id.edtDescrizioneTallon);
        continua = findViewById(R.id.chkContinua);
    }

    public RaggruppamentoTallon getRaggruppamentoTallon() {
        return rgCreated;
    }

    public boolean isModified() {
        return modified;
    }
}
