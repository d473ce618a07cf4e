/*
 * Asks the user for a reason (causale) of one type plus a movement date, either by picking a
 * stored reason from a spinner or by typing a free one. The spinner's first entry is the
 * free-entry item, and each later entry mirrors the list loaded from DBHandler in the same order,
 * so spinner position p maps to causali.get(p - 1). The apply, close and delete buttons share one
 * listener. Apply and close end the dialog and leave the outcome in selectedCausale, which the
 * caller reads with getSelectedCausale after dismissal; null means no reason was chosen.
 */
package it.obvedor.wycash.dialogs.fiscal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Causale;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CausaliDialog extends BasicDialog {
    /**
     * Reason type given by the caller. It is used both to load the stored reasons and as the type
     * of any free reason built on apply.
     */
    private final String CausaleType;
    private final DBHandler dbHandler;
    /**
     * Stored reasons of CausaleType, in spinner order, reloaded after each deletion; it may be
     * null when the handler returns no list.
     */
    private ArrayList<Causale> causali;
    private Causale selectedCausale;

    private DataTimePicker txtDataMov;
    private AppCompatSpinner spinnerCausale;
    private LinearLayout llCausaleLibera;
    private AppCompatEditText txtDescrizioneCausale;
    private AppCompatCheckBox chkSaveCausale;
    private ImageButton deleteCausale;
    private ImageButton apply;
    private ImageButton close;


    public CausaliDialog(Context context, String TipoCausale) {
        super(context);
        this.CausaleType = TipoCausale;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void bindView() {
        txtDataMov = findViewById(R.id.txtDataMov);
        spinnerCausale = findViewById(R.id.spinnerCausale);
        llCausaleLibera = findViewById(R.id.llCausaleLibera);
        txtDescrizioneCausale = findViewById(R.id.txtDescrizioneCausale);
        chkSaveCausale = findViewById(R.id.checkSaveCausale);
        deleteCausale = findViewById(R.id.deleteCausale);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_causali);

        // The free-text panel starts hidden; the spinner listener below shows it whenever the
        // free-entry item becomes selected.
        llCausaleLibera.setVisibility(View.GONE);

        // Spinner labels shared by the initial load and the delete callback. The lambda captures
        // this list, so the delete path clears and refills the same list instead of replacing it.
        ArrayList<String> data = new ArrayList<>();

        txtDataMov.setData(Calendar.getInstance().getTime());
        //Comportamento comune ai 3 bottoni
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.apply:
                    // The picker date is converted to the Italian pattern once and stamped on
                    // whichever reason is returned.
                    String dateMov = DateController.toItalianPatternData(txtDataMov.getDataInternational());
                    if (spinnerCausale.getSelectedItem().toString().equalsIgnoreCase("CAUSALE LIBERA")) {
                        // A blank or whitespace-only description keeps the dialog open and shows
                        // an info message.
                        if (!txtDescrizioneCausale.getText().toString().trim().isEmpty()) {
                            // Free reasons get id 0 and a trimmed, upper-cased description, so "
                            // cena " becomes "CENA".
                            Causale c = new Causale(0, CausaleType, txtDescrizioneCausale.getText().toString().trim().toUpperCase(Locale.getDefault()), dateMov);
                            // Only a ticked checkbox writes the reason to the archive. A duplicate
                            // or a failed insert shows an error and keeps the dialog open, while
                            // an unticked reason is returned without being stored.
                            if (chkSaveCausale.isChecked()) {
                                if (!dbHandler.existsCausale(c)) {
                                    if (dbHandler.newCausale(c)) {
                                        selectedCausale = c;
                                        dismiss();
                                    } else {
                                        MessageController.generateMessage(getContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                                    }
                                } else {
                                    MessageController.generateMessage(getContext(), null, DialogType.ERROR, "Causale già presente in archivio!", null);
                                }
                            } else {
                                selectedCausale = c;
                                dismiss();
                            }
                        } else {
                            MessageController.generateMessage(getContext(), null, DialogType.INFO, "Inserire una descrizione causale valida!", null);
                        }
                    } else {
                        // Position 0 is the free-entry item, so a stored reason at spinner
                        // position 3 is causali.get(2). The returned object is that list element
                        // itself, with its movement date overwritten.
                        selectedCausale = causali.get(spinnerCausale.getSelectedItemPosition() - 1);
                        selectedCausale.setDateMov(dateMov);
                        dismiss();
                    }
                    break;
                case R.id.close:
                    // Clearing the result tells the caller's dismiss listener that nothing was
                    // chosen.
                    selectedCausale = null;
                    dismiss();
                    break;
                // The delete button is visible only while a stored reason is selected, so the
                // position - 1 used below is at least 0.
                case R.id.deleteCausale:
                    //Apro dialogo di conferma
                    ConfirmDialog cf = new ConfirmDialog(getMContext());
                    cf.setTitle("Elimina Causale");
                    cf.setSubtitle("Attenzione. Proseguendo, la causale selezionata verrà eliminata dall'archivio.\nProseguire ?");
                    cf.setPositiveButton("Si, elimina", (view) -> {
                        // After a successful delete, the labels and causali are rebuilt from the
                        // database, so spinner positions again line up with list indexes.
                        if (dbHandler.deleteCausale(causali.get(spinnerCausale.getSelectedItemPosition() - 1))) {
                            data.clear();
                            data.add("CAUSALE LIBERA");
                            causali = dbHandler.getCausaliByType(CausaleType);
                            if (causali != null && !causali.isEmpty()) {
                                for (Causale c : causali) {
                                    data.add(c.getDescrizione());
                                }
                            }
                            spinnerCausale.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, data));
                            if (causali != null)
                                spinnerCausale.setSelection(causali.size());
                            else
                                spinnerCausale.setSelection(0);
                        } else {
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    });
                    cf.setNegativeButton("Annulla", null);
                    cf.show();
                    break;
            }
        };
        apply.setOnClickListener(listener);
        close.setOnClickListener(listener);
        deleteCausale.setOnClickListener(listener);


        // The free-entry label must be added first, because every index mapping in this class
        // assumes it sits at position 0.
        data.add("CAUSALE LIBERA");

        //Carico tutte le causali per tipo
        causali = dbHandler.getCausaliByType(CausaleType);
        if (causali != null && !causali.isEmpty()) {
            for (Causale c : causali) {
                data.add(c.getDescrizione());
            }
        }
        spinnerCausale.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, data));
        // Switches between the free-text input and the delete button on each selection change,
        // including the initial selection set below.
        spinnerCausale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerCausale.getSelectedItem().toString().equalsIgnoreCase("CAUSALE LIBERA")) {
                    llCausaleLibera.setVisibility(View.VISIBLE);
                    deleteCausale.setVisibility(View.GONE);
                } else {
                    llCausaleLibera.setVisibility(View.GONE);
                    deleteCausale.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With n stored reasons the spinner has n + 1 entries, so selecting n picks the last
        // stored reason; with none, it selects 0, the free-entry item. For example, 3 reasons give
        // labels at positions 0..3 and selection 3, which is causali.get(2).
        if (causali != null)
            spinnerCausale.setSelection(causali.size());
        else
            spinnerCausale.setSelection(0);
    }

    /**
     * Read after dismissal; returns null when the user pressed close or no apply succeeded.
     */
    public Causale getSelectedCausale() {
        return selectedCausale;
    }
}
