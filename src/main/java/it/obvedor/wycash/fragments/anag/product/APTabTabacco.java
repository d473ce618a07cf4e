/*
 * Tobacco tab of the product editing screen, with a switch that reveals price per kg, pieces per
 * pack and minimum purchase unit. The stateActive flag decides whether the tab is usable: when
 * inactive an overlay covers it, the switch is forced off and every getter returns 0. For an
 * existing product the fields come from the product, and for a new one the category's tobacco flag
 * turns the switch on. The decimal getters parse the field text and round it to 3 places, half up.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.R;
import it.obvedor.wycash.interfaces.IFragmentProduct;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.Prodotto;
import java.math.BigDecimal;

public class APTabTabacco extends Fragment implements IFragmentProduct {
    /* view */
    private LinearLayout llOscura;
    private LinearLayout llTabacchi;
    // spinner per tabacchi
    private SwitchView spinnerTabacchi;
    private AppCompatEditText edtprezzoKg;
    private AppCompatEditText edtPezzixCof;
    private AppCompatEditText edtUnitMinAcquisto;

    private ParametriCategorie parametriCategorie;
    /* data */
    private final Prodotto oldProd;
    /**
     * Whether the tab is usable; the constructor sets it, and setEnableLayout may change it later.
     */
    private boolean stateActive;


    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public APTabTabacco() {
        this(null, null, false);
    }

    /**
     * An existing product with tipoMenu 0 makes the tab active even when false is passed; with a
     * null oldProd only the argument counts.
     */
    public APTabTabacco(Prodotto oldProd, ParametriCategorie parametriCategorie, boolean stateActive) {
        this.oldProd = oldProd;
        this.parametriCategorie = parametriCategorie;
        this.stateActive = stateActive || (oldProd != null && oldProd.getTipoMenu() == 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen builds this tab active, so only a rebuilt one starts inactive.
        if (!stateActive)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ap_tabacco_fragment, container, false);
        llOscura = view.findViewById(R.id.llOscura);
        llTabacchi = view.findViewById(R.id.llTabacchi);
        spinnerTabacchi = view.findViewById(R.id.spinnerTabacchi);
        edtprezzoKg = view.findViewById(R.id.edtTextPrezzoKg);
        edtPezzixCof = view.findViewById(R.id.pzxConfezione);
        edtUnitMinAcquisto = view.findViewById(R.id.edtUnitMin);

        // Shows the tobacco fields only while the switch is on.
        spinnerTabacchi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                llTabacchi.setVisibility(View.GONE);
                llTabacchi.setVisibility(View.GONE);
            } else {
                llTabacchi.setVisibility(View.VISIBLE);
                llTabacchi.setVisibility(View.VISIBLE);
            }
        });

        llTabacchi.setVisibility(View.GONE);
        llTabacchi.setVisibility(View.GONE);
        StatWorker();
        return view;
    }

    /**
     * In edit mode the switch is only ever turned on here, and the three fields are filled whether
     * or not it is on.
     */
    private void StatWorker() {
        //STATO ATTUALE------------------
        if (oldProd != null) { //MODIFICA
            //switch tabacchi
            if (oldProd.getTabacchi())
                spinnerTabacchi.setChecked(true);

            //visibilità dei layout in base allo stesso spinner
            if (spinnerTabacchi.isChecked()) {
                llTabacchi.setVisibility(View.VISIBLE);
                llTabacchi.setVisibility(View.VISIBLE);
            } else {
                llTabacchi.setVisibility(View.GONE);
                llTabacchi.setVisibility(View.GONE);
            }

            //edit
            edtPezzixCof.setText(String.valueOf(oldProd.getPezziXConf()));
            edtprezzoKg.setText(String.valueOf(oldProd.getPrezzoKg()));
            edtUnitMinAcquisto.setText(String.valueOf(oldProd.getUnitaMinKg()));
        } else {
            // Only a category value of exactly 1 turns the switch on for a new product.
            if (parametriCategorie != null && oldProd == null) {
                if (parametriCategorie.getTabacchi() == 1) {
                    llTabacchi.setVisibility(View.VISIBLE);
                    spinnerTabacchi.setChecked(true);
                }
            } else {
                llTabacchi.setVisibility(View.GONE);
            }
        }
        // Runs last, so an inactive tab clears the switch that was checked just above.
        setEnableLayout(stateActive);
    }

    /**
     * The screen can call this before the views exist; the flag is stored anyway and applied when
     * StatWorker runs. Turning inactive unchecks the switch, which hides the fields through its
     * listener, while turning active again leaves the switch off.
     */
    public void setEnableLayout(boolean stateActive) {
        this.stateActive = stateActive;
        if (llOscura != null) {
            llOscura.setVisibility(this.stateActive ? View.GONE : View.VISIBLE);
        }
        if (!this.stateActive && spinnerTabacchi != null) {
            spinnerTabacchi.setChecked(false);
        }
    }

    /**
     * Returns 1 only when the tab is active and the switch is on.
     */
    public int getTabacchi() {
        if (spinnerTabacchi != null && stateActive) {
            return spinnerTabacchi.isChecked() ? 1 : 0;
        }
        return 0;
    }

    public double getEdtprezzoKg() {
        if (edtprezzoKg == null || edtprezzoKg.getText().toString().isEmpty() || !stateActive) {
            return 0;
        }
        // For example, "1.23456" gives 1.235.
        return Precision.round(Double.parseDouble(edtprezzoKg.getText().toString().trim()), 3, BigDecimal.ROUND_HALF_UP);
    }

    public double getUnitMinAcquisto() {
        if (edtUnitMinAcquisto == null || edtUnitMinAcquisto.getText().toString().isEmpty() || !stateActive) {
            return 0;
        }
        return Precision.round(Double.parseDouble(edtUnitMinAcquisto.getText().toString().trim()), 3, BigDecimal.ROUND_HALF_UP);
    }

    public int getEdtPezzixCof() {
        if (edtPezzixCof == null || edtPezzixCof.getText().toString().isEmpty() || !stateActive) {
            return 0;
        }
        // The pieces count is read as an integer, with no rounding.
        return Integer.parseInt(edtPezzixCof.getText().toString().trim());
    }

    @Override
    public void updateCategoria(ParametriCategorie parametriCategorie) {
        this.parametriCategorie = parametriCategorie;
        /* Se sono in creazione prodotto e va selezionata l'apposita gestione tabacchi */
        if (llTabacchi != null && spinnerTabacchi != null && parametriCategorie != null && oldProd == null && stateActive) {
            if (parametriCategorie.getTabacchi() == 1) {
                llTabacchi.setVisibility(View.VISIBLE);
                spinnerTabacchi.setChecked(true);
            } else {
                llTabacchi.setVisibility(View.GONE);
                spinnerTabacchi.setChecked(false);
            }
        }
    }
}
