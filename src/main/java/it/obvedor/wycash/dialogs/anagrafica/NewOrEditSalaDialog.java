package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.risto.Sala;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Creates or updates a room (Sala) with a description, a cover charge amount, a price list, a
 * cover mode and, in edit mode only, a hidden/visible flag. onCreate loads the price lists from
 * DBHandler, shows their descriptions in a spinner and finds the position of the room's own list.
 * In edit mode it prefills the fields. Accept checks that the description is not empty, parses the
 * amount, and either updates the received room or creates a new one. A failed save shows a generic
 * error and leaves the dialog open. Descriptions are trimmed and upper-cased with the default
 * locale before saving.
 */
public class NewOrEditSalaDialog extends BasicDialog {

    private AppCompatTextView txtTitle;
    private AppCompatEditText desc;
    private AppCompatEditText importo;
    private AppCompatSpinner spinnerListini;
    private AppCompatSpinner spinnerCopertoObbligatorio;
    private AppCompatSpinner spinnerNasconi;
    private AppCompatCheckBox checkList;
    private LinearLayout llNascondi;

    private ImageButton btAccetta;
    private ImageButton btEsci;

    private ArrayList<Listino> listini;
    /**
     * Null means create mode; since the field is final, a create dialog only ever creates new
     * rooms, even when kept open for several entries.
     */
    private final Sala receivedSala;
    private final DBHandler dbHandler;

    public Sala getreceivedSala() {
        return receivedSala;
    }

    public NewOrEditSalaDialog(Context context) {
        this(context, null);
    }

    public NewOrEditSalaDialog(Context context, Sala sala) {
        super(context);
        this.receivedSala = sala;
        dbHandler = DBHandler.getInstance(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_sale);


        listini = dbHandler.getAllListini(true);
        // Stays 0 when no list matches, so the first list is preselected; for a room whose list id
        // sits at index 2, it becomes 2.
        int listinoDaVend = 0;
        ArrayList<String> nomiListini = new ArrayList<>();
        for (int i = 0; i < listini.size(); i++) {
            if (receivedSala != null && listini.get(i).getId() == receivedSala.getIdListino())
                listinoDaVend = i;
            nomiListini.add(listini.get(i).getDescrizione());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, nomiListini);
        spinnerListini.setAdapter(adapter);

        // The hide row starts hidden and is shown only for an existing room.
        llNascondi.setVisibility(View.GONE);

        if (receivedSala != null) {
            spinnerListini.setSelection(listinoDaVend);
            spinnerCopertoObbligatorio.setSelection(receivedSala.getGestCoperto().ordinal());
            desc.setText(receivedSala.getDescrizione());
            importo.setText(String.valueOf(receivedSala.getCoperto()));
            desc.setSelection(desc.getText().toString().trim().length());
            importo.setSelection(importo.getText().toString().trim().length());
            checkList.setVisibility(View.GONE);
            txtTitle.setText("Aggiorna Sala");

            llNascondi.setVisibility(View.VISIBLE);
            // Position 0 means visible (active 1) and position 1 means hidden (active 0); Accept
            // maps it back the same way.
            spinnerNasconi.setSelection(receivedSala.getActive() == 1 ? 0 : 1);

        }

        View.OnClickListener listener = (view) -> {

            switch (view.getId()) {
                case R.id.ivaAnnulla:
                    // Cancel clears the description before dismissing.
                    desc.setText("");
                    dismiss();
                    break;
                case R.id.ivaSeleziona:
                    if (desc.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, getResources().getString(R.string.dl_14), null);
                        return;
                    } else {
                        // An empty amount field saves 0 as the cover charge; otherwise the text is
                        // parsed.
                        double importoEx = 0;
                        if (!importo.getText().toString().trim().isEmpty()) {
                            importoEx = WycashController.getDoubleFromString(importo.getText().toString(), true);
                        }
                        if (receivedSala != null) {
                            // Only the description is restored if the update fails; the other
                            // values set below stay on the object.
                            String memoria = receivedSala.getDescrizione();
                            receivedSala.setGestCoperto(spinnerCopertoObbligatorio.getSelectedItemPosition());
                            receivedSala.setDescrizione(desc.getText().toString().trim().toUpperCase(Locale.getDefault()));
                            receivedSala.setCoperto(importoEx);
                            // The chosen list is found by the spinner position in listini, the
                            // same order used to build the adapter.
                            receivedSala.setIdListino(listini.get(spinnerListini.getSelectedItemPosition()).getId());
                            receivedSala.setActive(spinnerNasconi.getSelectedItemPosition() == 1 ? 0 : 1);
                            if (dbHandler.updateSala(receivedSala)) {
                                dismiss();
                                return;
                            } else {
                                receivedSala.setDescrizione(memoria);
                                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                                return;
                            }
                        } else {
                            // A new room is created active (1) and of type SALA.
                            Sala sala = new Sala(desc.getText().toString().trim().toUpperCase(Locale.getDefault()), importoEx, listini.get(spinnerListini.getSelectedItemPosition()).getId(), spinnerCopertoObbligatorio.getSelectedItemPosition(), 1, "", Sala.TypeSala.SALA);
                            if (dbHandler.creaSala(sala)) {
                                // After a successful create only the description is cleared; the
                                // amount and the spinners keep their values for the next entry.
                                desc.setText("");
                                // When checkList is ticked the dialog stays open for another room.
                                if (!checkList.isChecked()) {
                                    dismiss();
                                }
                            } else {
                                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                                return;
                            }
                        }
                        break;
                    }
            }
        };

        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);

    }

    @Override
    protected void bindView() {
        // The listener switches on R.id.ivaSeleziona and R.id.ivaAnnulla, the ids bound here to
        // btAccetta and btEsci.
        checkList = findViewById(R.id.checkIva);
        desc = findViewById(R.id.txtDescDialogVar);
        btAccetta = findViewById(R.id.ivaSeleziona);
        btEsci = findViewById(R.id.ivaAnnulla);
        txtTitle = findViewById(R.id.textTitleCreaIva);
        importo = findViewById(R.id.txtDialogImporto);
        spinnerListini = findViewById(R.id.spinListini);
        spinnerCopertoObbligatorio = findViewById(R.id.copertoObbligatorio);
        llNascondi = findViewById(R.id.llNascondi);
        spinnerNasconi = findViewById(R.id.spnNascondiSala);
    }
}
