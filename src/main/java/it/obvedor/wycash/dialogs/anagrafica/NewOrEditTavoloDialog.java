/*
 * Shows a form to create a table, or to edit the one passed in, and writes it through the shared
 * DBHandler. onCreate fills the room spinner with the rooms read from the database and the order
 * spinner with 1 to 999. When editing, it also preloads every field and shows the hide spinner.
 * The accept button either updates receivedTavolo in place, rolling its fields back if the update
 * fails, or inserts a new table; with the keep-adding box checked it then clears the form for
 * another one. The inserted counter holds how many tables have been created, and on lite
 * activations it caps keep-adding mode at 15.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Locale;

public class NewOrEditTavoloDialog extends BasicDialog {

    /**
     * Table being edited, or null in create mode; a save changes this object itself, so the caller
     * sees the new values through getreceivedTavolo.
     */
    private final Tavolo receivedTavolo;
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    private final Cassiere cassiere;
    /**
     * Count of tables created so far, seeded by the caller and raised on each successful insert;
     * on lite activations it decides whether the keep-adding checkbox may stay in use.
     */
    private int inserted;
    private AppCompatCheckBox checkList;
    private AppCompatEditText desc;
    private ImageButton btAccetta, btEsci;
    private AppCompatTextView txtTitle;
    private SpinnerView spinnerSale;
    private SpinnerView spinnerOrdinamento;
    private SpinnerView spnNascondi;

    /**
     * Rooms in the same order as spinnerSale, so a spinner position indexes straight into this
     * list to get the room id.
     */
    private ArrayList<Sala> sale;

    public Tavolo getreceivedTavolo() {
        return receivedTavolo;
    }

    /**
     * Create-mode constructor, with no table to edit.
     */
    public NewOrEditTavoloDialog(Context context, int inserted, ActivationObject ao, Cassiere cassiere) {
        this(context, null, inserted, ao, cassiere);
    }

    public NewOrEditTavoloDialog(Context context, Tavolo receivedTavolo, int inserted, ActivationObject ao, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.receivedTavolo = receivedTavolo;
        this.ao = ao;
        this.inserted = inserted;
        dbHandler = DBHandler.getInstance(context);
    }

    /**
     * Edit-mode constructor; the counter starts at 0 because only the create path reads it.
     */
    public NewOrEditTavoloDialog(Context context, Tavolo receivedTavolo, ActivationObject ao, Cassiere cassiere) {
        this(context, receivedTavolo, 0, ao, cassiere);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widget fields are read right after this call, so bindView must have filled them by
        // then.
        super.onCreate(savedInstanceState, R.layout.dialog_crea_tavoli);

        sale = dbHandler.getAllSale(false);
        ArrayList<String> salaNames = new ArrayList<>();
        int indexSala = 0;
        for (int i = 0; i < sale.size(); i++) {
            // Remembers the position of the table's room; if no room matches, index 0 is
            // preselected.
            if (receivedTavolo != null && sale.get(i).getId() == receivedTavolo.getIdSala()) {
                indexSala = i;
            }
            salaNames.add(sale.get(i).getDescrizione());
        }

        spinnerSale.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, salaNames));

        ArrayList<String> values = new ArrayList<>();

        // Position p holds the value p+1, so an order of 5 is shown at position 4 and the selected
        // text parses back to 5.
        for (int i = 1; i <= 999; i++) {
            values.add(i + "");
        }
        // The hide spinner is only for editing; in create mode it stays hidden and new tables are
        // saved as active.
        spnNascondi.setVisibility(View.GONE);
        spinnerOrdinamento.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, values));

        if (receivedTavolo != null) {
            spinnerSale.setSelection(indexSala);
            spinnerOrdinamento.setSelection(receivedTavolo.getOrdinamento() - 1);
            desc.setText(receivedTavolo.getDescrizioneOriginale());
            // Places the cursor at the length of the trimmed text, which is the end unless the
            // text has trailing blanks.
            desc.setSelection(desc.getText().toString().trim().length());
            checkList.setVisibility(View.GONE);
            txtTitle.setText("Aggiorna Tavolo");
            // Position 0 means active and 1 means hidden: active 1 selects position 0, and any
            // other value selects position 1.
            spnNascondi.setSelection(receivedTavolo.getActive() == 1 ? 0 : 1);
            spnNascondi.setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = (View view) -> {
            switch (view.getId()) {
                case R.id.ivaSeleziona:
                    if (!desc.getText().toString().trim().isEmpty()) {
                        if (receivedTavolo != null) {
                            // The old values are kept so the shared object can be restored if the
                            // database update fails.
                            String vecchiaDesc = receivedTavolo.getDescrizioneOriginale();
                            int idSala = receivedTavolo.getIdSala();
                            int ordinamento = receivedTavolo.getOrdinamento();
                            int active = receivedTavolo.getActive();
                            // The description is stored trimmed and upper-cased with the device
                            // locale.
                            receivedTavolo.setDescrizioneOriginale(desc.getText().toString().trim().toUpperCase(Locale.getDefault()));
                            receivedTavolo.setIdSala(sale.get(spinnerSale.getSelectedItemPosition()).getId());
                            receivedTavolo.setOrdinamento(Integer.parseInt(spinnerOrdinamento.getSelectedItem().toString()));
                            // Inverse of the loading mapping: position 1 saves active 0, and
                            // position 0 saves active 1.
                            receivedTavolo.setActive(spnNascondi.getSelectedItemPosition() == 1 ? 0 : 1);
                            if (dbHandler.updateTavolo(receivedTavolo)) {
                                dismiss();
                            } else {
                                receivedTavolo.setDescrizioneOriginale(vecchiaDesc);
                                receivedTavolo.setIdSala(idSala);
                                receivedTavolo.setOrdinamento(ordinamento);
                                receivedTavolo.setActive(active);
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                            }
                        } else {

                            // With no rooms the spinner has no selection and returns a negative
                            // position, which would break the list lookup below, so creation stops
                            // here.
                            if (spinnerSale.getSelectedItemPosition() < 0) {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "E' necessario configurare almeno una sala per poter generare i tavoli", null);
                                break;
                            }
                            Tavolo tavolo = new Tavolo(sale.get(spinnerSale.getSelectedItemPosition()).getId(), 0, 0, Integer.parseInt(spinnerOrdinamento.getSelectedItem().toString()), desc.getText().toString().trim().toUpperCase(Locale.getDefault()), "T", "", "", 0, null, 0L, 1, Tavolo.create1Conto());

                            if (dbHandler.newTavolo(tavolo)) {
                                // Counted only after a successful insert.
                                inserted++;
                                // The dialog stays open for another table only when the box is
                                // checked and the activation is either not lite or has at most 15
                                // tables inserted; a lite user whose count goes from 15 to 16 sees
                                // the dialog close.
                                if (checkList.isChecked() && (!ao.isLite() || inserted <= 15)) {
                                    desc.setText("");
                                    // Resets to the first room and order 1 for the next entry.
                                    spinnerOrdinamento.setSelection(0);
                                    spinnerSale.setSelection(0);
                                } else {
                                    dismiss();
                                }
                            } else {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                            }
                        }
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, getResources().getString(R.string.dl_14), null);
                    }
                    break;
                case R.id.ivaAnnulla:
                    desc.setText("");
                    dismiss();
                    break;
            }
        };

        // Keep-adding is unchecked and hidden in edit mode, and when a lite activation already has
        // more than 15 tables, so a successful insert then closes the dialog.
        if ((ao.isLite() && inserted > 15) || receivedTavolo != null) {
            checkList.setChecked(false);
            checkList.setVisibility(View.GONE);
        }

        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);
    }

    /**
     * Looks up the widgets in dialog_crea_tavoli; ivaSeleziona and ivaAnnulla are the ids the
     * click switch tests.
     */
    @Override
    protected void bindView() {
        checkList = findViewById(R.id.checkIva);
        desc = findViewById(R.id.txtDescDialogVar);
        btAccetta = findViewById(R.id.ivaSeleziona);
        btEsci = findViewById(R.id.ivaAnnulla);
        txtTitle = findViewById(R.id.textTitleCreaIva);
        spinnerSale = findViewById(R.id.spinSala);
        spinnerOrdinamento = findViewById(R.id.spinOrdinamento);
        spnNascondi = findViewById(R.id.spnNascondi);
    }
}
