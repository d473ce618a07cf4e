/*
 * Shows a dialog that creates a new Commento or renames an existing one. The text is trimmed and
 * upper-cased with the default locale before it is stored. An empty text or a failed database call
 * raises a MessageException, which the click handler turns into a message while leaving the dialog
 * open. When creating, a checked box keeps the dialog open with a cleared field for the next
 * entry.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.utils.MessageException;

import java.util.Locale;

public class NewOrEditCommentiDialog extends BasicDialog {
    private final Commento receivedCommento;
    private final DBHandler dbHandler;
    private ImageButton btAccetta;
    private ImageButton btEsci;
    private AppCompatCheckBox checkList;
    private AppCompatEditText desc;
    private AppCompatTextView txtTitle;


    public NewOrEditCommentiDialog(@NonNull Context context, Commento receivedCommento) {
        super(context);
        this.receivedCommento = receivedCommento;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_commenti);

        // A non-null comment switches the dialog to update mode: its text is loaded, the keep-open
        // box is hidden and the title changes.
        if( receivedCommento != null){
            desc.setText(receivedCommento.getDescrizione());
            // The cursor goes to the length of the trimmed text. That is the end of the field
            // unless the stored description has leading or trailing spaces.
            desc.setSelection(desc.getText().toString().trim().length());
            checkList.setVisibility(View.GONE);
            txtTitle.setText("Aggiorna commento");
        }

        View.OnClickListener listener = view -> {
            switch (view.getId()){
                case R.id.btSave:
                    try {
                        if(desc.getText().toString().trim().isEmpty())
                            throw new MessageException(getResources().getString(R.string.dl_14),DialogType.WARNING);

                        if( receivedCommento != null ){
                            //aggiorna il commento esistente
                            String oldDesc = receivedCommento.getDescrizione();
                            // The received object is changed before the write. On failure the old
                            // description is put back, so the caller's object keeps its previous
                            // text.
                            receivedCommento.setDescrizione(desc.getText().toString().trim().toUpperCase(Locale.getDefault()));
                            if(!dbHandler.updateCommento(receivedCommento)){
                                receivedCommento.setDescrizione(oldDesc);
                                throw new MessageException(getResources().getString(R.string.generic_error),DialogType.ERROR);
                            }
                            dismiss();
                            return;
                        }

                        Commento commento = new Commento(desc.getText().toString().trim().toUpperCase(Locale.getDefault()),false);
                        if(!dbHandler.creaCommento(commento)){
                            throw new MessageException(getResources().getString(R.string.generic_error),DialogType.ERROR);
                        }

                        // On success the field is cleared, and the dialog stays open only when the
                        // box is checked.
                        desc.setText("");
                        if(!checkList.isChecked())
                            dismiss();
                    }catch (MessageException e){
                        // Both the empty-text warning and database errors land here and are shown
                        // with their own dialog type.
                        MessageController.generateMessage(getMContext(),e.getDialogType(),e.getMessage(),null);
                    }
                    break;
                case R.id.btClose:
                    // Close clears the field and dismisses without saving.
                    desc.setText("");
                    dismiss();
                    break;
            }
        };

        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        checkList = (AppCompatCheckBox) findViewById(R.id.chkCommenti);
        desc = (AppCompatEditText) findViewById(R.id.txtDescDialogVar);
        btAccetta = (ImageButton) findViewById(R.id.btSave);
        btEsci = (ImageButton) findViewById(R.id.btClose);
        txtTitle = (AppCompatTextView) findViewById(R.id.txtTileCommenti);
    }

    /**
     * Returns the instance passed in, which is null in create mode. After a successful update it
     * carries the new upper-cased description.
     */
    public Commento getreceivedCommento() { return receivedCommento;}


}
