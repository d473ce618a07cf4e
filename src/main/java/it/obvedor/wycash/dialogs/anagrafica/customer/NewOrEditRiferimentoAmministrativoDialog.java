/*
 * Dialog that creates a RiferimentoAmministrativo or edits the one passed in, checked against a
 * list of existing entries. A non-null entry in the constructor means edit, and null means new. On
 * apply, the click handler upper-cases both text fields with the default locale and reads the
 * default flag from the spinner. applyHandler then checks for empty values, length, uniqueness and
 * a single default, and either updates the object in place or builds a new one and dismisses. Each
 * lookup has a stream path for API 24 and above and a plain loop for older versions, both giving
 * the same answer.
 */
package it.obvedor.wycash.dialogs.anagrafica.customer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditRiferimentoAmministrativoDialog extends BasicDialog {

    /**
     * Null in new mode until a successful apply; in edit mode the object passed in, mutated only
     * after all checks pass.
     */
    private RiferimentoAmministrativo riferimentoAmministrativo;
    /**
     * Existing entries, compared ignoring case on descrizione and riferimento and checked for an
     * existing default flag.
     */
    private final ArrayList<RiferimentoAmministrativo> riferimenti;
    private AppCompatEditText editDescrizione;
    private AppCompatEditText editRiferimento;
    private AppCompatSpinner spinnerPredefinito;
    private ImageButton close;
    private ImageButton apply;

    /**
     * Null if the dialog was closed in new mode without a successful apply, otherwise the created
     * or edited entry.
     */
    public RiferimentoAmministrativo getRiferimentoAmministrativo() {
        return riferimentoAmministrativo;
    }

    /**
     * Passing null for riferimentoAmministrativo opens the dialog to create a new entry.
     */
    public NewOrEditRiferimentoAmministrativoDialog(Context context, RiferimentoAmministrativo riferimentoAmministrativo, ArrayList<RiferimentoAmministrativo> riferimenti) {
        super(context);
        this.riferimentoAmministrativo = riferimentoAmministrativo;
        this.riferimenti = riferimenti;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_riferimento_amministrativo);

        // close and apply come from bindView, which must have run within the super call.
        close.setOnClickListener(clickHandler);
        apply.setOnClickListener(clickHandler);

        populatesRiferimento();
    }

    @Override
    protected void bindView() {
        editDescrizione = findViewById(R.id.editDescrizione);
        editRiferimento = findViewById(R.id.editRiferimentoAmministrativo);
        spinnerPredefinito = findViewById(R.id.spinnerPredefinito);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
    }

    /**
     * In new mode nothing is filled in, so the fields and spinner keep what the layout gives them.
     */
    private void populatesRiferimento() {
        if (riferimentoAmministrativo != null) {
            editDescrizione.setText(riferimentoAmministrativo.getDescrizione());
            editRiferimento.setText(riferimentoAmministrativo.getRiferimento());
            // Position 1 means default and 0 means not default, matching how the click handler
            // reads it.
            spinnerPredefinito.setSelection(riferimentoAmministrativo.isPredefinito() ? 1 : 0);
        }
    }

    final View.OnClickListener clickHandler = view -> {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.apply:
                // Inputs are upper-cased before validation, so stored values are upper case; for
                // example "ufficio" becomes "UFFICIO". The duplicate checks ignore case anyway.
                applyHandler(editDescrizione.getText().toString().toUpperCase(Locale.getDefault()), editRiferimento.getText().toString().toUpperCase(Locale.getDefault()), spinnerPredefinito.getSelectedItemPosition() == 1);
                break;
        }
    };

    /**
     * Checks run in order and stop at the first failure, which is shown as an info message with
     * the dialog left open. Only MessageException is caught here, so other exceptions leave this
     * method.
     */
    private void applyHandler(String descrizione, String riferimento, boolean predefinito) {
        try {

            if (StringUtils.isEmpty(descrizione))
                throw new MessageException("Inserire una descrizione valida!", DialogType.INFO);

            // Length is measured on the upper-cased text: 20 characters pass and 21 fail.
            if (StringUtils.isEmpty(riferimento) || riferimento.length() > 20)
                throw new MessageException("Inserire un Riferimento Amministrativo valido (max 20 char) !", DialogType.INFO);

            // All lookups run before the object is changed, because they compare against its
            // current descrizione, riferimento and flag.
            if (hasDescrizione(descrizione))
                throw new MessageException("Esiste già un Riferimento Amministrativo con la stessa descrizione!", DialogType.INFO);

            if (hasRiferimento(riferimento))
                throw new MessageException("Esiste già un Riferimento Amministrativo con lo stesso riferimento!", DialogType.INFO);

            if (predefinito && hasPredefinito())
                throw new MessageException("Esiste già un Riferimento Amministrativo predefinito!", DialogType.INFO);

            if (riferimentoAmministrativo != null) {
                riferimentoAmministrativo.setDescrizione(descrizione);
                riferimentoAmministrativo.setRiferimento(riferimento);
                riferimentoAmministrativo.setPredefinito(predefinito);

            } else {
                riferimentoAmministrativo = new RiferimentoAmministrativo(descrizione, riferimento, predefinito);
            }

            // Dismissing after the field holds the result lets the caller read it once the dialog
            // closes.
            dismiss();

        } catch (MessageException msg) {
            MessageController.generateMessage(getMContext(), msg.getDialogType(), msg.getMessage());
        }
    }

    /**
     * True if another entry has this description ignoring case. In edit mode, entries whose
     * description equals the edited entry's current description are not counted, so saving it
     * unchanged is allowed.
     */
    private boolean hasDescrizione(String descrizione) {
        boolean foundDescrizione = false;

        // The stream path needs API 24 (N); below it the loop gives the same result without
        // stopping early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (riferimentoAmministrativo != null) {
                foundDescrizione = riferimenti.stream().anyMatch(value -> value.getDescrizione().equalsIgnoreCase(descrizione) && !value.getDescrizione().equalsIgnoreCase(riferimentoAmministrativo.getDescrizione()));

            } else {
                foundDescrizione = riferimenti.stream().anyMatch(value -> value.getDescrizione().equalsIgnoreCase(descrizione));
            }

        } else {
            for (RiferimentoAmministrativo value : riferimenti) {
                if (riferimentoAmministrativo != null) {
                    if (value.getDescrizione().equalsIgnoreCase(descrizione) && !value.getDescrizione().equalsIgnoreCase(riferimentoAmministrativo.getDescrizione()))
                        foundDescrizione = true;
                } else if (value.getDescrizione().equalsIgnoreCase(descrizione)) {
                    foundDescrizione = true;
                }
            }
        }
        return foundDescrizione;
    }

    /**
     * Same rule as hasDescrizione, applied to riferimento. Editing AB1 to ab1 matches AB1 in the
     * list, but that match equals the current riferimento, so it is ignored.
     */
    private boolean hasRiferimento(String riferimento) {
        boolean foundRiferimento = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (riferimentoAmministrativo != null) {
                foundRiferimento = riferimenti.stream().anyMatch(value -> value.getRiferimento().equalsIgnoreCase(riferimento) && !value.getRiferimento().equalsIgnoreCase(riferimentoAmministrativo.getRiferimento()));

            } else {
                foundRiferimento = riferimenti.stream().anyMatch(value -> value.getRiferimento().equalsIgnoreCase(riferimento));
            }

        } else {
            for (RiferimentoAmministrativo value : riferimenti) {
                if (riferimentoAmministrativo != null) {
                    if (value.getRiferimento().equalsIgnoreCase(riferimento) && !value.getRiferimento().equalsIgnoreCase(riferimentoAmministrativo.getRiferimento()))
                        foundRiferimento = true;
                } else if (value.getRiferimento().equalsIgnoreCase(riferimento)) {
                    foundRiferimento = true;
                }
            }
        }
        return foundRiferimento;
    }

    /**
     * In new mode, any default entry in the list is a conflict.
     */
    private boolean hasPredefinito() {
        boolean foundPredefinito = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (riferimentoAmministrativo != null) {
                // The second operand does not depend on value, so this is true only when the list
                // has a default and the edited entry is not default.
                foundPredefinito = riferimenti.stream().anyMatch(value -> value.isPredefinito() && !riferimentoAmministrativo.isPredefinito());

            } else {
                foundPredefinito = riferimenti.stream().anyMatch(RiferimentoAmministrativo::isPredefinito);
            }

        } else {
            // Loop fallback applying the same two rules as the stream branch.
            for (RiferimentoAmministrativo value : riferimenti) {
                if (riferimentoAmministrativo != null) {
                    if (value.isPredefinito() && !riferimentoAmministrativo.isPredefinito())
                        foundPredefinito = true;
                } else if (value.isPredefinito()) {
                    foundPredefinito = true;
                }
            }
        }
        return foundPredefinito;
    }
}
