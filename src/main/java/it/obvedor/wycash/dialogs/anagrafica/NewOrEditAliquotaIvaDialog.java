/*
 * Creates a VAT rate, or edits the one passed in, and saves it through DBHandler. With no rate it
 * starts empty and, when its checkbox is ticked, stays open after each insert so several rates can
 * be added in a row. With a rate it prefills the fields, hides that checkbox and updates the given
 * object in place. Input is validated on confirm and problems are shown as warnings through
 * MessageException. Afterwards the caller reads getCreatedIva for the saved object and isModified
 * to learn whether a save was attempted.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.ftpa.FTPA;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.Natura;
import it.obvedor.wycash.utils.MessageException;

import java.util.Locale;

public class NewOrEditAliquotaIvaDialog extends BasicDialog {

    private AppCompatEditText desc,iva,reparto;
    private ImageButton btAccetta,btEsci;
    private AppCompatCheckBox checkList;
    private final DBHandler dbHandler;
    /**
     * Last rate saved by this dialog, either the edited one or the newest insert; null until a
     * save succeeds.
     */
    private AliquotaIva creaIva;
    /**
     * Null selects create mode; otherwise this object is changed in place by a successful edit.
     */
    private final AliquotaIva receivedIva;
    private AppCompatTextView txtTitle;
    private AppCompatSpinner spinnerNatura,spinnerClassificazione;
    /**
     * Set once input passes validation, before the database call, so it is also true when that
     * call fails.
     */
    private boolean modified;

    public AliquotaIva getReceivedIva(){
        return receivedIva;
    }

    public NewOrEditAliquotaIvaDialog(Context context) {
        this(context, null);
    }
    public NewOrEditAliquotaIvaDialog(Context context, AliquotaIva iva) {
        super(context);
        receivedIva = iva;
        dbHandler = DBHandler.getInstance(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_iva);
        // Spinner items come from FTPA.NATURE, while the edit branch below finds a code's position
        // by walking FTPA.getNature(), so both must list the natures in the same order.
        spinnerNatura.setAdapter(new ArrayAdapter<String>(getMContext(), R.layout.item_spinner,FTPA.NATURE));
        spinnerNatura.setSelection(0);
        if (receivedIva != null) {
            desc.setText(receivedIva.getDescrizione());
            iva.setText(String.valueOf(receivedIva.getAliquota()));
            reparto.setText(String.valueOf(receivedIva.getReparto()));
            iva.setSelection(iva.getText().toString().trim().length());
            desc.setSelection(desc.getText().toString().trim().length());
            reparto.setSelection(reparto.getText().toString().trim().length());
            // The stored classification is used directly as the spinner position.
            spinnerClassificazione.setSelection(receivedIva.getClassificazione());
            checkList.setVisibility(View.GONE);
            txtTitle.setText("Modifica Aliquota Iva");
            // position of the matching natura, first entry when none matches
            int selected = 0;
            int i = 0;
            for (Natura n : FTPA.getNature()) {
                if (receivedIva.getNatura().equalsIgnoreCase(n.getCodice())) {
                    selected = i;
                    break;
                }
                ++i;
            }
            spinnerNatura.setSelection(selected);
        }
        View.OnClickListener onClick = view -> {
            switch (view.getId()){
                case R.id.ivaAnnulla:
                    desc.setText("");
                    dismiss();
                    break;
                case R.id.ivaSeleziona:
                    try{
                        String description = desc.getText().toString().trim().toUpperCase(Locale.getDefault());
                        // The range check runs on the converted number, while the required-field
                        // check below looks at the raw text.
                        int rep = Utils.zeroIfNullOrEmptyToInt(reparto.getText().toString().trim());
                        int media = Utils.zeroIfNullOrEmptyToInt(iva.getText().toString().trim());
                        // A rate of 150 is rejected here, before the required-field check runs.
                        if (media < 0 || media > 100)
                            throw new MessageException("L'aliquota IVA deve essere compresa tra 0 e 100.", DialogType.WARNING);
                        if (description.isEmpty() || iva.getText().toString().trim().isEmpty() || reparto.getText().toString().trim().isEmpty())
                            throw new MessageException("Compilare tutti i campi e riprovare.", DialogType.WARNING);
                        String natura= "";

                        // "nessuna" maps to an empty code; any other item keeps the trimmed text
                        // before its first hyphen, so "AB - descrizione" gives "AB".
                        if(!spinnerNatura.getSelectedItem().toString().equalsIgnoreCase("nessuna"))
                            natura = spinnerNatura.getSelectedItem().toString().split("-")[0].trim();
                        modified=true;
                        if (receivedIva != null) {
                            // The old values are kept so the passed object can be restored if the
                            // update fails, leaving the caller's copy as it was.
                            String oldDesc = receivedIva.getDescrizione();
                            int oldAliquota = receivedIva.getAliquota(), oldReparto = receivedIva.getReparto();
                            String oldNatura = receivedIva.getNatura();
                            int oldClassificazione = receivedIva.getClassificazione();
                            receivedIva.setDescrizione(description);
                            receivedIva.setReparto(rep);
                            receivedIva.setClassificazione(spinnerClassificazione.getSelectedItemPosition());
                            receivedIva.setAliquota(media);
                            receivedIva.setNatura(natura);
                            if (dbHandler.updateAliquotaIva(receivedIva)) {
                                creaIva = receivedIva;
                            } else {
                                receivedIva.setDescrizione(oldDesc);
                                receivedIva.setReparto(oldReparto);
                                receivedIva.setAliquota(oldAliquota);
                                receivedIva.setNatura(oldNatura);
                                receivedIva.setClassificazione(oldClassificazione);
                                throw new MessageException(getResources().getString(R.string.generic_error), DialogType.WARNING);
                            }
                            // Reached only after a successful update, since a failure throws
                            // above.
                            dismiss();
                        }else{
                            // Built with id 0; the id returned by newAliquotaIva is set on it
                            // afterwards.
                            creaIva = new AliquotaIva(0, description, media, rep, natura, spinnerClassificazione.getSelectedItemPosition());
                            int idAliquota = dbHandler.newAliquotaIva(creaIva);
                            // Only -6 and -2 count as failures here; any other return is taken as
                            // the new id.
                            if (idAliquota == -6 || idAliquota == -2) {
                                throw new MessageException(getResources().getString(R.string.generic_error), DialogType.WARNING);
                            } else {
                                creaIva.setId(idAliquota);
                                // Fields are cleared for the next entry and the natura spinner
                                // goes back to its first item, while the classification spinner
                                // keeps its position.
                                desc.setText("");
                                iva.setText("");
                                reparto.setText("");
                                desc.setSelection(desc.getText().toString().trim().length());
                                spinnerNatura.setSelection(0);
                                // Unticked closes the dialog; ticked keeps it open for another
                                // insert, with creaIva holding the latest one.
                                if (!checkList.isChecked()) {
                                    dismiss();
                                    break;
                                }
                            }
                        }
                    }catch (MessageException e){
                        // Validation and save errors show their message and leave the dialog open
                        // with the entered values.
                        MessageController.generateMessage(getMContext(), e.getDialogType(), e.getMessage(),null);
                        return;
                    }
                    break;
            }
        };
        btAccetta.setOnClickListener(onClick);
        btEsci.setOnClickListener(onClick);
    }

    @Override
    protected void bindView() {
        checkList = findViewById(R.id.checkIva);
        desc = findViewById(R.id.txtDescDialogiva);
        btAccetta = findViewById(R.id.ivaSeleziona);
        btEsci = findViewById(R.id.ivaAnnulla);
        txtTitle = findViewById(R.id.textTitleCreaIva);
        iva = findViewById(R.id.editIva);
        reparto = findViewById(R.id.editReparto);
        spinnerNatura = findViewById(R.id.spinnerNatura);
        spinnerClassificazione = findViewById(R.id.spinnerClassificazione);
    }
    /**
     * Null until a save succeeds; after several inserts in a row it returns only the last one.
     */
    public AliquotaIva getCreatedIva(){
        return creaIva;
    }
    public boolean isModified() {
        return modified;
    }
}
