/*
 * Stock tab of the product editing screen: it shows the quantity, minimum quantity and notify
 * choice behind a switch, and hands a Scorta back to the screen. For an existing product it loads
 * that product's stock record from DBHandler; for a new one it applies the category's stock
 * default, which updateCategoria can apply again later. Once the views exist, getScorta reflects
 * the switch and fields; before that it returns whatever record is held. A loaded quantity other
 * than zero locks the switch on, and tapping the area shows an info message instead.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IFragmentProduct;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.Prodotto;

public class APTabScorte extends Fragment implements IFragmentProduct {
    /* views */
    private SwitchView spnScorte;
    private AppCompatEditText editScorta;
    private AppCompatEditText editScortaMinima;
    private AppCompatSpinner spinnerNotifica;
    private LinearLayout llScorte;
    private LinearLayout scorteClick;

    /**
     * Category parameters for a new product; updateCategoria replaces them when the category
     * changes.
     */
    private ParametriCategorie parametriCategorie;
    /* data */
    private final Prodotto oldProd;
    /**
     * Loaded record when editing, built by getScorta when creating, and set to null whenever
     * getScorta finds the switch off.
     */
    private Scorta scorta;
    /**
     * Quantity as loaded, or 0 for a new product or one with no record; refactorOldScorta writes
     * it back into the field.
     */
    private double oldScorta;

    /* db */
    private DBHandler dbHandler;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public APTabScorte() {
        this(null, null);
    }

    /**
     * A null oldProd means a new product is being created.
     */
    public APTabScorte(Prodotto oldProd, ParametriCategorie parametriCategorie) {
        this.oldProd = oldProd;
        this.parametriCategorie = parametriCategorie;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either argument may be null for a new product, so the saved state marks the rebuilt tab:
        // the screen's own tab never has one.
        if (savedInstanceState != null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ap_scorte_fragment, container, false);
        dbHandler = DBHandler.getInstance(getContext());
        llScorte = view.findViewById(R.id.llScorte);
        spnScorte = view.findViewById(R.id.spnScorte);
        scorteClick = view.findViewById(R.id.scorteClick);
        spinnerNotifica = view.findViewById(R.id.spnNotifica);
        editScorta = view.findViewById(R.id.edtQuantita);
        editScortaMinima = view.findViewById(R.id.edtScortaMin);
        // Keeps the field block visible exactly while the switch is on, so every later setChecked
        // also drives visibility.
        spnScorte.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                llScorte.setVisibility(View.GONE);
            } else {
                llScorte.setVisibility(View.VISIBLE);
            }
        });
        llScorte.setVisibility(View.GONE);
        StatWorker();
        return view;
    }

    /**
     * Fills the views from the current state; it runs from onCreateView, so it needs dbHandler and
     * every view already bound.
     */
    private void StatWorker() {
        oldScorta = 0;
        //STATO ATTUALE------------------
        if (oldProd != null) {//MODIFICA
            scorta = dbHandler.getScortaByProduct(oldProd);
            // Starting unchecked makes a product with no record end with the switch off; that
            // return also skips the cursor and focus setup at the end.
            spnScorte.setChecked(false);
            if (scorta == null) { //se non esiste
                return;
            }
            spnScorte.setChecked(true);
            llScorte.setVisibility(View.VISIBLE);
            oldScorta = scorta.getScorta();
            editScorta.setText(String.valueOf(scorta.getScorta()));
            editScortaMinima.setText(String.valueOf(scorta.getScortaMinima()));
            // A true avvisa selects the second notify item (position 1), false the first.
            spinnerNotifica.setSelection(scorta.getAvvisa() ? 1 : 0);
            scorteClick.setClickable(false);
            // A loaded quantity of 5 disables the switch and routes taps to the message, while a
            // quantity of 0 leaves the switch free to turn off.
            if (scorta.getScorta() != 0) {
                spnScorte.setEnabled(false);
                spnScorte.setClickable(false);
                scorteClick.setClickable(true);
                // Messaggio che avvisa l'utente della scorta già esistente
                scorteClick.setOnClickListener(view -> MessageController.generateMessage(getContext(), null, DialogType.INFO, "Non è possibile disattivare la gestione perché esiste una scorta inserita"));
            }
        } else {
            // A new product only gets the switch on, with zero fields, when the category's value
            // is exactly 1; any other value leaves the block hidden.
            if (parametriCategorie != null) {
                if (parametriCategorie.getScortaAttiva() == 1) {
                    llScorte.setVisibility(View.VISIBLE);
                    spnScorte.setChecked(true);
                    editScorta.setText("0");
                    editScortaMinima.setText("0");
                    spinnerNotifica.setSelection(0);
                }
            } else {
                llScorte.setVisibility(View.GONE);
            }
        }
        // Puts the cursor after the text, e.g. position 3 for "5.0".
        editScorta.setSelection(editScorta.getText().toString().trim().length());
        editScortaMinima.setSelection(editScortaMinima.getText().toString().trim().length());
        editScorta.setNextFocusDownId(editScortaMinima.getId());
        editScortaMinima.setNextFocusDownId(spinnerNotifica.getId());
        editScorta.requestFocus();
    }

    /**
     * Returns null when the switch is off. When it is on, it writes the fields into the loaded
     * record in place, or builds a new record with id 0 for oldProd, which is null for a new
     * product.
     */
    public Scorta getScorta() {
        if (spnScorte != null) {
            if (spnScorte.isChecked()) { //verifica esistenza altrimenti sono in creazione
                if (scorta != null) {
                    scorta.setAvvisa(spinnerNotifica.getSelectedItemPosition());
                    scorta.setScorta(Utils.zeroIfNullOrEmpty(editScorta.getText().toString()));//modifiche
                    scorta.setScortaMinima(Utils.zeroIfNullOrEmpty(editScortaMinima.getText().toString()));
                } else { //creazione
                    scorta = new Scorta(0, oldProd, Utils.zeroIfNullOrEmpty(editScorta.getText().toString()), Utils.zeroIfNullOrEmpty(editScortaMinima.getText().toString()), spinnerNotifica.getSelectedItemPosition());
                }
            } else {
                scorta = null;
            }
        }
        return scorta;
    }

    public double getOldScorta() {
        return oldScorta;
    }

    /**
     * Restores the loaded quantity, e.g. "5.0", with the cursor at its end; it does nothing before
     * the views exist.
     */
    public void refactorOldScorta() {
        if (editScorta != null) {
            editScorta.setText(String.valueOf(oldScorta));
            editScorta.setSelection(editScorta.getText().toString().trim().length());
        }
    }


    @Override
    public void updateCategoria(ParametriCategorie parametriCategorie) {
        // The parameters are always kept, but the view only changes for a new product whose views
        // already exist.
        this.parametriCategorie = parametriCategorie;
        /* Se sono in creazione prodotto e va selezionata l'apposita gestione scorte */
        if (llScorte != null && spnScorte != null && parametriCategorie != null && oldProd == null) {
            if (parametriCategorie.getScortaAttiva() == 1) {
                llScorte.setVisibility(View.VISIBLE);
                spnScorte.setChecked(true);
            } else {
                llScorte.setVisibility(View.GONE);
                spnScorte.setChecked(false);
            }
        }
    }
}
