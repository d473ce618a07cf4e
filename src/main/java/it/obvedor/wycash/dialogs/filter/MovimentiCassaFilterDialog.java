/*
 * Shows a dialog that edits the search criteria for cash movements and hands the result back
 * through getItemSearchMovimentiCassa once the dialog is dismissed. onCreate fills the widgets
 * from the criteria passed to the constructor, reading cashiers, rooms, tables and fidelity cards
 * from DBHandler, and wires the three buttons to one shared listener. Apply checks the receipt
 * number and date range, maps spinner positions back to database ids and replaces the criteria
 * object. Remove replaces it with an empty one, and close leaves it as it was. The room and table
 * rows are only filled in when the risto flag is set.
 */
package it.obvedor.wycash.dialogs.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MovimentiCassaFilterDialog extends BasicDialog {

    /**
     * Criteria shown on open and returned to the caller; apply and remove assign a new object
     * instead of changing this one, so a reference the caller kept beforehand still holds the old
     * values.
     */
    private ItemSearchMovimentiCassa itemSearchMovimentiCassa;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    private AppCompatEditText editBarcodeScontrino;
    private AppCompatEditText editNumeroScontrino;
    private DataTimePicker edtDal, edtAL;
    private AppCompatSpinner spinnerCassiere;
    private AppCompatEditText editFidelityCard;

    private LinearLayout llSearchNumeroScontrino, llSearchBarcode, llSala, llTavoli;

    private AppCompatSpinner spnSala, spnTavoli;

    private ImageButton close, apply;
    private ImageView btRemove;

    /**
     * Kept in the same order as the spinner entries that follow their fixed header rows, so a
     * spinner position minus the header count indexes them; tavoli is reloaded each time a real
     * room is chosen.
     */
    private ArrayList<Cassiere> cassieri;
    private ArrayList<Sala> sale;
    private ArrayList<Tavolo> tavoli;

    /**
     * risto enables the room and table rows; movimentiGestionali hides the receipt number and
     * barcode rows.
     */
    private final boolean risto, movimentiGestionali;

    public MovimentiCassaFilterDialog(Context mContext, Cassiere cassiere, ItemSearchMovimentiCassa itemSearchMovimentiCassa, boolean risto) {
        // Defaults movimentiGestionali to false, so the receipt number and barcode search stay
        // visible.
        this(mContext, cassiere, itemSearchMovimentiCassa, false, risto);
    }

    public MovimentiCassaFilterDialog(Context mContext, Cassiere cassiere, ItemSearchMovimentiCassa itemSearchMovimentiCassa, boolean movimentiGestionali, boolean risto) {
        super(mContext);
        this.cassiere = cassiere;
        this.itemSearchMovimentiCassa = itemSearchMovimentiCassa;
        this.movimentiGestionali = movimentiGestionali;
        this.risto = risto;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widget fields are used right after this call, so bindView must have bound them by
        // the time it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_search_movimenti_cassa);
        if (movimentiGestionali) {
            // The rows are only hidden: apply still reads both fields, and the barcode and number
            // restored below are written into them even when hidden.
            llSearchNumeroScontrino.setVisibility(View.GONE);
            llSearchBarcode.setVisibility(View.GONE);
        }

        View.OnClickListener oclBtn = v -> {
            switch (v.getId()) {
                case R.id.apply:
                    Date dal = edtDal.getData(), al = edtAL.getData();
                    int nScontrino;
                    try {
                        // A blank field means no receipt number (0); text that is not an integer,
                        // such as "12a", throws and is caught below.
                        nScontrino = !editNumeroScontrino.getText().toString().trim().isEmpty() ? Integer.parseInt(editNumeroScontrino.getText().toString().trim()) : 0;
                    } catch (NumberFormatException e) {
                        MessageController.generateMessage(getMContext(), this.cassiere, DialogType.WARNING, "Si prega di inserire un numero scontrino corretto!");
                        // break leaves the switch without dismiss, so the dialog stays open for
                        // correction and the stored criteria are unchanged.
                        break;
                    }
                    // Only a start later than the end is rejected; equal dates pass, and the
                    // warning also keeps the dialog open.
                    if (dal.after(al))
                        MessageController.generateMessage(getMContext(), this.cassiere, DialogType.WARNING, "Si prega di inserire un periodo corretto!");
                    else {
                        int idCassiere = 0;
                        // Position 0 is the "TUTTI" entry and maps to id 0; position 3, for
                        // example, maps to cassieri.get(2).
                        if (spinnerCassiere.getSelectedItemPosition() > 0) {
                            idCassiere = cassieri.get(spinnerCassiere.getSelectedItemPosition() - 1).getId();
                        }
                        // -1 means any room and 0 means the "BANCO" entry; positions from 2 up map
                        // to sale, so position 2 gives sale.get(0). Without risto the room spinner
                        // has no adapter, reports no selection, and idSala stays -1.
                        int idSala = -1;
                        if (spnSala.getSelectedItemPosition() > 1) {
                            idSala = sale.get(spnSala.getSelectedItemPosition() - 2).getId();
                        } else if (spnSala.getSelectedItemPosition() == 1) {
                            idSala = 0;
                        }
                        // Looks the card up by the typed code with id 0; when no card is found the
                        // criteria carry 0 for the card.
                        Fidelity fidelity = dbHandler.getFidelity(editFidelityCard.getText().toString(), 0);
                        // The dates are stored in international format here, while the check above
                        // compared the Date values; the search type is SCONTRINO in both apply and
                        // remove.
                        itemSearchMovimentiCassa = new ItemSearchMovimentiCassa(editBarcodeScontrino.getText().toString().trim(),
                                nScontrino, idCassiere, fidelity != null ? fidelity.getId() : 0, edtDal.getDataInternational(),
                                edtAL.getDataInternational(), RicercaMovimentoType.SCONTRINO, idSala);
                        // A table is stored only for a real room and a specific table; position 0
                        // of spnTavoli is "TUTTI", so position 1 maps to tavoli.get(0).
                        if (idSala > 0 && spnTavoli.getSelectedItemPosition() > 0)
                            itemSearchMovimentiCassa.setIdTavolo(tavoli.get(spnTavoli.getSelectedItemPosition() - 1).getId());
                        dismiss();
                    }
                    break;
                case R.id.imgRemoveFilter:
                    // reset the filter, then close like the close button
                    itemSearchMovimentiCassa = new ItemSearchMovimentiCassa("", 0, "", 0, 0, RicercaMovimentoType.SCONTRINO, -1);
                // Dismisses without touching the criteria, so the caller gets back the object it
                // passed in.
                case R.id.close:
                    dismiss();
                    break;
            }
        };

        close.setOnClickListener(oclBtn);
        btRemove.setOnClickListener(oclBtn);
        apply.setOnClickListener(oclBtn);
        try {
            // Both dates start at today and are replaced only by non-blank stored periods, which
            // are converted from the stored form to the pattern the pickers show.
            edtDal.setData(Calendar.getInstance().getTime());
            edtAL.setData(Calendar.getInstance().getTime());
            if (!itemSearchMovimentiCassa.getPeriodoScontrinoDal().trim().isEmpty())
                edtDal.setData(DateController.getInstance(getMContext()).toCurrentPatternData(itemSearchMovimentiCassa.getPeriodoScontrinoDal()));
            if (!itemSearchMovimentiCassa.getPeriodoScontrinoAl().trim().isEmpty())
                edtAL.setData(DateController.getInstance(getMContext()).toCurrentPatternData(itemSearchMovimentiCassa.getPeriodoScontrinoAl()));
            editBarcodeScontrino.setText(itemSearchMovimentiCassa.getBarcodeScontrino());
            // 0 means no receipt number, so the field stays empty instead of showing 0.
            if (itemSearchMovimentiCassa.getNumeroScontrino() != 0)
                editNumeroScontrino.setText(String.valueOf(itemSearchMovimentiCassa.getNumeroScontrino()));

            if (itemSearchMovimentiCassa.getFidelityCard() > 0) {
                // Fetched by id with an empty code, the reverse of the lookup apply does; a card
                // that is not found leaves the field empty.
                Fidelity item = dbHandler.getFidelity("", itemSearchMovimentiCassa.getFidelityCard());
                if (item != null)
                    editFidelityCard.setText(item.getFidelityCard());
            }

            cassieri = dbHandler.getCassieri();
            ArrayList<String> lista = new ArrayList<>();
            lista.add("TUTTI");
            // index counts cashiers from 0 while the spinner has "TUTTI" at 0, hence the +1; with
            // no match the selection stays on TUTTI.
            int index = 0, cassSpinnerIndex = 0;
            for (Cassiere cassiere : cassieri) {
                lista.add(cassiere.getNominativo());
                if (itemSearchMovimentiCassa.getIdCassiere() == cassiere.getId())
                    cassSpinnerIndex = index + 1;
                index++;
            }
            ArrayAdapter<String> cassieriAdapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, lista);
            spinnerCassiere.setAdapter(cassieriAdapter);
            spinnerCassiere.setSelection(cassSpinnerIndex);

            if (risto) {
                sale = dbHandler.getAllSale(true);
                ArrayList<String> sList = new ArrayList<>();
                sList.add("TUTTE");
                sList.add("BANCO");
                // A stored room id of 0 preselects "BANCO" at position 1; otherwise the default is
                // "TUTTE" at 0 until a matching room moves it to its list index plus 2.
                int indexSp = 0, salaSpinnerIndex = itemSearchMovimentiCassa.getIdSala() == 0 ? 1 : 0;
                for (Sala s : sale) {
                    sList.add(s.getDescrizione());
                    if (itemSearchMovimentiCassa.getIdSala() == s.getId())
                        salaSpinnerIndex = indexSp + 2;
                    indexSp++;
                }
                ArrayAdapter<String> salaAdapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, sList);
                spnSala.setAdapter(salaAdapter);
                spnSala.setSelection(salaSpinnerIndex);
                spnSala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Only a real room (position 2 and up) has tables; "TUTTE" and "BANCO"
                        // hide the table row, and apply then ignores any table.
                        if (position > 1) {
                            ArrayList<String> tList = new ArrayList<>();
                            tList.add("TUTTI");
                            tavoli = dbHandler.getTavoliByIdSala(sale.get(position - 2).getId(), true);
                            // indexTavoli starts at 1 because "TUTTI" takes position 0; the stored
                            // table is preselected only if it belongs to this room, otherwise
                            // TUTTI is shown.
                            int indexTavoli = 1, tavoliSpinnerIndex = 0;
                            for (Tavolo t : tavoli) {
                                tList.add(t.getDescrizione());
                                if (itemSearchMovimentiCassa.getIdTavolo() == t.getId())
                                    tavoliSpinnerIndex = indexTavoli;
                                indexTavoli++;
                            }
                            ArrayAdapter<String> tavoliAdapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, tList);
                            spnTavoli.setAdapter(tavoliAdapter);
                            spnTavoli.setSelection(tavoliSpinnerIndex);
                            llTavoli.setVisibility(View.VISIBLE);
                        } else {
                            llTavoli.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                // Without risto the room and table spinners never get an adapter, so apply falls
                // back to idSala -1 and no table.
                llSala.setVisibility(View.GONE);
                llTavoli.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure while filling the widgets skips the rest of the setup, with the buttons
            // already wired, and shows a generic error.
            MessageController.generateMessage(getMContext(), this.cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        }
    }

    @Override
    protected void bindView() {
        editBarcodeScontrino = findViewById(R.id.searchBarcode);
        editNumeroScontrino = findViewById(R.id.searchNumero);
        edtDal = findViewById(R.id.dataDal);
        edtAL = findViewById(R.id.dataAl);
        spinnerCassiere = findViewById(R.id.searchCassieri);
        editFidelityCard = findViewById(R.id.searchFidelity);
        llSearchNumeroScontrino = findViewById(R.id.llNumeroScontrino);
        llSearchBarcode = findViewById(R.id.llBarcodeScontrino);
        llSala = findViewById(R.id.llSala);
        spnSala = findViewById(R.id.spnSale);
        llTavoli = findViewById(R.id.lltavoli);
        spnTavoli = findViewById(R.id.spnTavoli);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        btRemove = findViewById(R.id.imgRemoveFilter);
    }

    /**
     * Read after dismissal: after apply or remove it is a new object, after close or a rejected
     * apply it is the one passed in.
     */
    public ItemSearchMovimentiCassa getItemSearchMovimentiCassa() {
        return itemSearchMovimentiCassa;
    }
}
