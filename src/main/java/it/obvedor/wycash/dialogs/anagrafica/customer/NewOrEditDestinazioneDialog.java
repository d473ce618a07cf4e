/*
 * Dialog that creates a new Destinazione or edits an existing one, checked against a list of other
 * destinations. The constructor sets the mode: a non-null Destinazione means edit and null means
 * new. onCreate wires the close and apply buttons and fills the form. Apply reads the fields and
 * validates them against the list. It then updates the passed object in place or builds a new one,
 * and dismisses. The caller then reads the result through getDest.
 */
package it.obvedor.wycash.dialogs.anagrafica.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditDestinazioneDialog extends BasicDialog {

    private final Context mContext;
    /**
     * Entries the input is checked against for duplicate descriptions and an existing default; in
     * edit mode, entries matching dest's current description are not counted as duplicates.
     */
    private final ArrayList<Destinazione> destinazioni;

    private AppCompatTextView txtTitle;
    private AppCompatEditText editDescrizione;
    private AppCompatEditText editIndirizzo;
    private AppCompatEditText editCap;
    private AppCompatEditText editCity;
    private AppCompatEditText editProvincia;
    private SpinnerView spinnerPredefinito;

    private ImageButton close;
    private ImageButton apply;

    /**
     * Null in new mode until apply succeeds; in edit mode the object passed in, mutated only after
     * every check has passed.
     */
    private Destinazione dest;

    /**
     * Null if the dialog was closed in new mode without a successful apply, otherwise the created
     * or edited Destinazione.
     */
    public Destinazione getDest() {
        return dest;
    }

    public NewOrEditDestinazioneDialog(Context context, Destinazione dest, ArrayList<Destinazione> destinazioni) {
        super(context);

        mContext = context;
        this.dest = dest;
        this.destinazioni = destinazioni;
    }

    /**
     * New-entry mode: dest stays null until apply succeeds.
     */
    public NewOrEditDestinazioneDialog(Context context, ArrayList<Destinazione> destinazioni) {
        this(context, null, destinazioni);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_destinazione);

        // Relies on bindView having assigned close and apply during the super call.
        close.setOnClickListener(clickHandler);
        apply.setOnClickListener(clickHandler);

        populateDest();
    }

    private void populateDest() {
        if (dest != null) {
            editDescrizione.setText(dest.getDescrizione());
            editIndirizzo.setText(dest.getIndirizzo());
            editCap.setText(dest.getCap());
            editCity.setText(dest.getCitta());
            editProvincia.setText(dest.getProvincia());
            // Spinner position 1 stands for default and 0 for not default; applyHandler reads it
            // back the same way.
            spinnerPredefinito.setSelection(dest.isPredefinito() ? 1 : 0);

            txtTitle.setText(R.string.gestDestinazioneEdit);

        } else {
            // A new destination is proposed as default only if none is default yet
            spinnerPredefinito.setSelection(!hasPredefinito() ? 1 : 0);
        }
    }

    /**
     * Shared by both buttons and dispatched on the clicked view id; any other id does nothing.
     */
    final View.OnClickListener clickHandler = view -> {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.apply:
                applyHandler();
                break;
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, which is shown as a warning while
     * the dialog stays open. For example, a filled description with an empty address reports only
     * the address message.
     */
    private void applyHandler() {
        try {
            String strDescrizione = editDescrizione.getText().toString();
            String strIndirizzo = editIndirizzo.getText().toString();
            String strCap = editCap.getText().toString();
            String strCity = editCity.getText().toString();
            String strProvincia = editProvincia.getText().toString();
            boolean predefinito = spinnerPredefinito.getSelectedItemPosition() == 1;

            if (StringUtils.isEmpty(strDescrizione))
                throw new MessageException(getString(R.string.insertRagioneSocialValid), DialogType.WARNING);

            if (StringUtils.isEmpty(strIndirizzo))
                throw new MessageException(getString(R.string.insertAdressValid), DialogType.WARNING);

            if (StringUtils.isEmpty(strCap))
                throw new MessageException(getString(R.string.insertCapValid), DialogType.WARNING);

            if (StringUtils.isEmpty(strCity))
                throw new MessageException(getString(R.string.insertCityValid), DialogType.WARNING);

            if (StringUtils.isEmpty(strProvincia))
                throw new MessageException(getString(R.string.insertProvinciaValid), DialogType.WARNING);

            // Both lookups run before dest is changed, because hasDescrizione and hasPredefinito
            // compare against dest's current values.
            if (hasDescrizione(strDescrizione))
                throw new MessageException(getString(R.string.alredyInsertRagioneDest), DialogType.WARNING);

            // Editing an entry that is already default and keeping it default raises no conflict,
            // since hasPredefinito then returns false.
            if (predefinito && hasPredefinito())
                throw new MessageException(getString(R.string.alredyExistPredefinitoDestinazione), DialogType.WARNING);

            if (dest != null) {
                dest.setDescrizione(strDescrizione);
                dest.setIndirizzo(strIndirizzo);
                dest.setCap(strCap);
                dest.setCitta(strCity);
                dest.setProvincia(strProvincia);
                dest.setPredefinito(predefinito);

            } else {
                dest = new Destinazione(0, predefinito, strDescrizione, strIndirizzo, strCap, strProvincia, strCity, "");

            }

            // Dismissing only after dest holds the result lets the caller read it from getDest
            // once the dialog closes.
            dismiss();

        } catch (MessageException msg) {
            MessageController.generateMessage(mContext, msg.getDialogType(), msg.getMessage());
        } catch (Exception e) {
            // Any other exception is reported as an error carrying its message, and the dialog
            // stays open.
            MessageController.generateMessage(mContext, DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    }

    /**
     * Assigns every view field used later by onCreate, populateDest and applyHandler.
     */
    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.title);

        editDescrizione = findViewById(R.id.editRagSociale);
        editIndirizzo = findViewById(R.id.editAdress);
        editCap = findViewById(R.id.editCap);
        editCity = findViewById(R.id.editCity);
        editProvincia = findViewById(R.id.editProvincia);
        spinnerPredefinito = findViewById(R.id.spinnerPredefinito);

        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
    }

    private boolean hasDescrizione(String strDescrizioni) {
        if (dest != null) {
            // Edit mode ignores matches whose description equals dest's current one. Renaming
            // Magazzino to magazzino is therefore accepted even though the list holds Magazzino.
            return Utils.findItem(destinazioni, (value) -> value.getDescrizione().equalsIgnoreCase(strDescrizioni) && !value.getDescrizione().equalsIgnoreCase(dest.getDescrizione())) >= 0;

        } else {
            // A match counts when findItem returns an index of zero or more.
            return Utils.findItem(destinazioni, (value) -> value.getDescrizione().equalsIgnoreCase(strDescrizioni)) >= 0;
        }
    }

    private boolean hasPredefinito() {
        if (dest != null) {
            // If dest is already default the predicate is false for every entry, so there is no
            // conflict; if it is not, any default entry in the list counts.
            return Utils.findItem(destinazioni, (value) -> value.isPredefinito() && !dest.isPredefinito()) >= 0;
        } else {
            // A new entry conflicts with any default entry already in the list.
            return Utils.findItem(destinazioni, Destinazione::isPredefinito) >= 0;
        }
    }
}
