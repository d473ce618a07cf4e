/*
 * Shows a dialog for naming a price list: given a Listino it edits that list's description, and
 * given null it creates new lists. Both paths trim the text and upper-case it with the default
 * locale before saving through DBHandler. Failures are shown as messages without closing the
 * dialog.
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
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.utils.MessageException;

import java.util.Locale;

public class NewOrEditListiniDialog extends BasicDialog {

    /**
     * Null means creation mode; otherwise the same object is edited in place, and the caller can
     * read it back through the getter.
     */
    private final Listino receivedListino;
    private final DBHandler dbHandler;
    private AppCompatCheckBox checkList;
    private AppCompatEditText desc;
    private ImageButton btAccetta,btEsci;
    private AppCompatTextView txtTitle;

    public Listino getReceivedListino() {
        return receivedListino;
    }

    public NewOrEditListiniDialog(Context context, Listino listino){
        super(context);
        this.receivedListino=listino;
        dbHandler=DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_listini);

        // In edit mode, the field is prefilled with the cursor placed at the end. The keep-open
        // checkbox is hidden, since it only applies to creation.
        if (receivedListino != null){
            desc.setText(receivedListino.getDescrizione());
            desc.setSelection(desc.getText().toString().trim().length());
            checkList.setVisibility(View.GONE);
            txtTitle.setText(getResources().getString(R.string.dl_15));
        }
        View.OnClickListener onClickListener = view -> {
            int id = view.getId();
            switch (id) {
            case R.id.listiniSeleziona:
                try {
                    // Text made only of spaces counts as empty; the field is cleared before the
                    // warning is shown.
                    if(desc.getText().toString().trim().isEmpty()){
                        desc.setText("");
                        throw new MessageException(getResources().getString(R.string.dl_16), DialogType.WARNING);
                    } else if (receivedListino != null) {
                        String prevDesc=receivedListino.getDescrizione();
                        receivedListino.setDescrizione(desc.getText().toString().trim().toUpperCase(Locale.getDefault()));
                        if(dbHandler.updateListino(receivedListino))
                            dismiss();
                        else{
                            // Restores the old description after a failed update, so the caller's
                            // object keeps matching the database.
                            receivedListino.setDescrizione(prevDesc);
                            throw new MessageException(getResources().getString(R.string.generic_error), DialogType.ERROR);
                        }
                    }else{
                        Listino listino=new Listino(desc.getText().toString().trim().toUpperCase(Locale.getDefault()));
                        // On success the field is cleared. The dialog then closes unless the
                        // checkbox is ticked, which lets several lists be created one after
                        // another.
                        if(dbHandler.creaListini(listino)){
                            desc.setText("");
                        if(!checkList.isChecked())
                            dismiss();
                        }
                        else
                            throw new MessageException(getResources().getString(R.string.dl_17), DialogType.ERROR);
                    }
                } catch (MessageException me) {
                        MessageController.generateMessage(getMContext(),me.getDialogType(),me.getMessage());
                }
            break;
            case R.id.listiniAnnulla:
                // Clears the typed text before closing.
                desc.setText("");
                dismiss();
                break;
            }
        };

        btAccetta.setOnClickListener(onClickListener);
        btEsci.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        checkList = findViewById(R.id.checkListini);
        desc = findViewById(R.id.txtDescDialog);
        btAccetta = findViewById(R.id.listiniSeleziona);
        btEsci = findViewById(R.id.listiniAnnulla);
        txtTitle = findViewById(R.id.textTitleCreaListini);
    }
}
