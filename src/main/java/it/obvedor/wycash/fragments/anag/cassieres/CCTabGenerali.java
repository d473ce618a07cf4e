/*
 * A form tab for one cashier's general settings: a name, a password and a set of permission
 * switches. When a Cassiere is given, the switches are filled from it. Otherwise they keep their
 * layout defaults. The edition flags of the ActivationObject hide or disable parts of the form.
 * Listeners keep the stock switches consistent and report every change in the increment and
 * decrement switches to the CCTabTastiFunzione tab. The caller reads the result back through the
 * getters, which give 1 or 0 per switch. A toolbar callback can also lock the counter-takeaway
 * switch, but only once the view has been built.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.interfaces.IToolbarActiveFunction;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Implements IToolbarActiveFunction so that other tabs can switch the ASPORTO option on and off
 * through updateEnable.
 */
public class CCTabGenerali extends Fragment implements IToolbarActiveFunction {

    private SwitchView gestionTabacchi;
    private SwitchView svuotaT;
    private SwitchView gestionC;
    private AppCompatEditText nominativo;
    private AppCompatEditText pass;
    private SwitchView gestionConf;
    private SwitchView showPopUp;
    private SwitchView confGenerali;
    private SwitchView infoSale;
    private SwitchView gestioneSorte;
    private SwitchView stampaScorte;
    private SwitchView incrementaScorte;
    private SwitchView descrementaScorte;
    private SwitchView creaScorte;
    private SwitchView modificaScorte;
    private SwitchView eliminaScorte;
    private SwitchView prezzoLibero;
    private SwitchView creaAsportoDaBanco;
    private SwitchView esportaExcel;
    private DBHandler dbHandler;
    /**
     * Cashier whose stored values fill the form. When it is null, no field is filled and the
     * cashier-permission lock is skipped.
     */
    private final Cassiere modCassiere;
    /**
     * When true, the form is filled from modCassiere but its name and password are not copied, and
     * the name field stays editable.
     */
    private final boolean isCopia;
    private SpinnerView spnAnnulloComanda;
    private SwitchView showScorte;
    private SwitchView showTastoPrezzo;
    private LinearLayout llToolBar;
    private GridLayout gridToolbar;
    private LinearLayout llScorte;
    private GridLayout gridScorte;
    private GridLayout gridGenerali;
    /**
     * Becomes true only at the end of onCreateView. Until then every view field is null, and
     * updateEnable does nothing.
     */
    private boolean isLoaded;
    private final ActivationObject ao;
    /**
     * Receives the combined increment-or-decrement state through updateGestioneScorte. It is null
     * only through the no-argument constructor.
     */
    private final CCTabTastiFunzione ccTabTastiFunzione;

    public CCTabGenerali(Cassiere modCassiere, CCTabTastiFunzione ccTabTastiFunzione, ActivationObject ao, boolean isCopia) {
        this.modCassiere = modCassiere;
        this.ccTabTastiFunzione = ccTabTastiFunzione;
        this.ao = ao;
        this.isCopia = isCopia;
        this.isLoaded = false;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabGenerali() {
        this(null, null, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The removal commit is asynchronous, so the rest of onCreate still runs and dbHandler is
        // still set.
        if (ccTabTastiFunzione == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cc_generali_fragment,
                container, false);

        gridToolbar = v.findViewById(R.id.gridToolbar);
        gridGenerali = v.findViewById(R.id.gridGenerali);
        gridScorte = v.findViewById(R.id.gridScorte);
        llToolBar = v.findViewById(R.id.llToolBar);
        llScorte = v.findViewById(R.id.llScorte);

        gestionTabacchi = v.findViewById(R.id.checkGestioneTabacchi);
        svuotaT = v.findViewById(R.id.checkSvuotaT);
        gestionC = v.findViewById(R.id.checkGesCassiere);

        // All three grids take the same column count from WycashModels.columCf.
        gridToolbar.setColumnCount(WycashModels.columCf());
        gridGenerali.setColumnCount(WycashModels.columCf());
        gridScorte.setColumnCount(WycashModels.columCf());

        // The cashier-permission switch is locked when exactly one cashier in the database has
        // that permission and this cashier has it. With a count of 1 and the flag set, the switch
        // is disabled. With a count of 2, it stays usable.
        if (this.modCassiere != null) {
            if ((dbHandler.howManyCashierWithEditCashier() == 1) && this.modCassiere.getFlagCassieri())
                gestionC.setEnabled(false);
        }

        gestionConf = v.findViewById(R.id.checkGestioneConfigurati);
        gestioneSorte = v.findViewById(R.id.chkGestioneScorte);

        nominativo = v.findViewById(R.id.edtNominativo);
        pass = v.findViewById(R.id.edtPassword);

        showPopUp = v.findViewById(R.id.checkShowMessaggi);
        confGenerali = v.findViewById(R.id.checkConfigurationGenerali);
        infoSale = v.findViewById(R.id.checkShowInfoTavoli);

        stampaScorte = v.findViewById(R.id.chkStampaScorte);
        incrementaScorte = v.findViewById(R.id.chkIncrementaScorte);
        spnAnnulloComanda = v.findViewById(R.id.spnAnnulloComanda);
        descrementaScorte = v.findViewById(R.id.chkDecrementaScorte);
        creaAsportoDaBanco = v.findViewById(R.id.chkCreaAsportoDaBanco);
        showTastoPrezzo = v.findViewById(R.id.chkShowTastoPrezzo);
        creaScorte = v.findViewById(R.id.chkCreaScorte);
        modificaScorte = v.findViewById(R.id.chkModificaScorte);
        eliminaScorte = v.findViewById(R.id.chkEliminaScorte);
        showScorte = v.findViewById(R.id.chkShowScorte);

        prezzoLibero = v.findViewById(R.id.chkPrezzoLibero);

        esportaExcel = v.findViewById(R.id.chkEsportaExcel);

        if (this.modCassiere != null) {
            svuotaT.setChecked(this.modCassiere.getFlagSvuotaTabelle());
            gestionC.setChecked(this.modCassiere.getFlagCassieri());
            gestionConf.setChecked(this.modCassiere.getFlagConfiguration());
            gestionTabacchi.setChecked(this.modCassiere.getFlagu88());

            esportaExcel.setChecked(this.modCassiere.getFlagEsportaExcel());
            gestioneSorte.setChecked(this.modCassiere.getFlagGestioneScorte());
            showPopUp.setChecked(this.modCassiere.getShowMessaggi());
            confGenerali.setChecked(this.modCassiere.getFlagConfGenerali());

            stampaScorte.setChecked(this.modCassiere.getFlagStampaScorte());
            incrementaScorte.setChecked(this.modCassiere.getFlagIncrementaScorte());
            descrementaScorte.setChecked(this.modCassiere.getFlagDecrementaScorte());
            creaScorte.setChecked(this.modCassiere.getFlagCreaScorta());
            modificaScorte.setChecked(this.modCassiere.getFlagModificaScorta());
            eliminaScorte.setChecked(this.modCassiere.getFlagEliminaScorta());

            infoSale.setChecked(this.modCassiere.getFlagShowInfoSale());
            prezzoLibero.setChecked(this.modCassiere.getFlagPrezzoLibero());
            // The takeaway and show-stock switches are checked only in the Pro edition, whatever
            // the stored flag says.
            creaAsportoDaBanco.setChecked(this.modCassiere.getCreateAsportofromBanco() && ao.isPro());
            showTastoPrezzo.setChecked(this.modCassiere.getFlagShowTastoPrezzo());

            // The stock sub-switches start enabled only when stock management is on. The listener
            // below keeps this rule after changes.
            stampaScorte.setEnabled(this.modCassiere.getFlagGestioneScorte());
            creaScorte.setEnabled(this.modCassiere.getFlagGestioneScorte());
            modificaScorte.setEnabled(this.modCassiere.getFlagGestioneScorte());
            eliminaScorte.setEnabled(this.modCassiere.getFlagGestioneScorte());

            // In Pro, the spinner shows the stored position. In other editions it is forced to
            // position 2, and getStampaAnnulloComanda then returns 2.
            spnAnnulloComanda.setSelection(ao.isPro() ? this.modCassiere.getOperazioneAnnulloComandaInt() : 2);
            showScorte.setChecked(this.modCassiere.getShowScortePulsanti() && ao.isPro());

            // Increment and decrement need both stock management and modify-stock to be on.
            incrementaScorte.setEnabled(this.modCassiere.getFlagGestioneScorte() && this.modCassiere.getFlagModificaScorta());
            descrementaScorte.setEnabled(this.modCassiere.getFlagGestioneScorte() && this.modCassiere.getFlagModificaScorta());

            // For a copy, name and password stay empty so that a new name can be typed. When
            // editing, the name is locked and the password field takes focus as a numeric
            // password.
            if (!isCopia) {
                nominativo.setText(this.modCassiere.getNominativo());
                nominativo.setEnabled(false);
                // numeric PIN-style password field
                pass.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                pass.setText(this.modCassiere.getPassword());
                pass.requestFocus();
            }
        }
        // Places each cursor at the trimmed length of the field's text, which is the end of the
        // text unless there is trailing whitespace.
        nominativo.setSelection(nominativo.getText().toString().trim().length());
        // Focus moves from name to password and back again.
        nominativo.setNextFocusDownId(pass.getId());

        pass.setSelection(pass.getText().toString().trim().length());
        pass.setNextFocusDownId(nominativo.getId());

        // Turning stock management off unchecks every sub-switch. Unchecking modifica, incrementa
        // or descrementa also fires their own listeners, so updateGestioneScorte may be called
        // several times. The last call carries the final state. For example, turning it off
        // disables increment and decrement and ends with updateGestioneScorte(false).
        gestioneSorte.setOnCheckedChangeListener((buttonView, isChecked) -> {
            stampaScorte.setEnabled(isChecked);
            creaScorte.setEnabled(isChecked);
            modificaScorte.setEnabled(isChecked);
            eliminaScorte.setEnabled(isChecked);
            showScorte.setEnabled(isChecked && ao.isPro());
            if (!isChecked) {
                stampaScorte.setChecked(false);
                incrementaScorte.setChecked(false);
                descrementaScorte.setChecked(false);
                creaScorte.setChecked(false);
                modificaScorte.setChecked(false);
                eliminaScorte.setChecked(false);
                showScorte.setChecked(false);
            }
            // Increment and decrement follow modificaScorte here, not the master switch. Once the
            // master is off, modifica is unchecked, so both end up disabled.
            incrementaScorte.setEnabled(modificaScorte.isChecked());
            descrementaScorte.setEnabled(modificaScorte.isChecked());
            ccTabTastiFunzione.updateGestioneScorte(incrementaScorte.isChecked() || descrementaScorte.isChecked());
        });

        // Retail hides the room info switch, the spinner and the takeaway switch. The non-Pro
        // check below hides the takeaway switch as well.
        if (ao.isRetail()) {
            infoSale.setVisibility(View.GONE);
            spnAnnulloComanda.setVisibility(View.GONE);
            creaAsportoDaBanco.setVisibility(View.GONE);
        } else {
            infoSale.setVisibility(View.VISIBLE);
        }
        if (!ao.isPro()) {
            creaAsportoDaBanco.setVisibility(View.GONE);
        }
        // Lite also unchecks the hidden switch. getCheckTabacchi returns 0 for Lite in any case.
        if (ao.isLite()) {
            gestionTabacchi.setVisibility(View.GONE);
            gestionTabacchi.setChecked(false);
        }
        spnAnnulloComanda.setEnabled(ao.isPro());
        // Sets the initial state, because the listener above runs only when the switch changes.
        showScorte.setEnabled(ao.isPro() && gestioneSorte.isChecked());

        // Unchecking modify-stock clears increment and decrement, so they cannot stay on without
        // it.
        modificaScorte.setOnCheckedChangeListener((buttonView, isChecked) -> {
            incrementaScorte.setEnabled(isChecked);
            descrementaScorte.setEnabled(isChecked);
            if (!isChecked) {
                incrementaScorte.setChecked(false);
                descrementaScorte.setChecked(false);
            }
            ccTabTastiFunzione.updateGestioneScorte(incrementaScorte.isChecked() || descrementaScorte.isChecked());
        });

        // Each listener ORs its new value with the other switch. CCTabTastiFunzione only learns
        // whether at least one of the two is on.
        incrementaScorte.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ccTabTastiFunzione.updateGestioneScorte(isChecked || descrementaScorte.isChecked());
        });
        descrementaScorte.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ccTabTastiFunzione.updateGestioneScorte(isChecked || incrementaScorte.isChecked());
        });
        // From here on, updateEnable may touch the views.
        isLoaded = true;
        WycashController.RemoveFunctionByGrid(gridToolbar);
        WycashController.RemoveFunctionByGrid(gridScorte);
        WycashController.RemoveFunctionByGrid(gridGenerali);

        llScorte.setVisibility(!ao.isLite() ? View.VISIBLE : View.GONE);
        // post runs the check later on the UI thread, after the calls above have run. The toolbar
        // section is hidden when its grid is left with no children.
        gridToolbar.post(() -> llToolBar.setVisibility(gridToolbar.getChildCount() > 0 ? View.VISIBLE : View.GONE));
        return v;
    }

    /**
     * Each switch getter turns the checked state into 1 or 0 for storage. They all need the view
     * to exist.
     */
    public int getCheckSvuotaT() {
        return svuotaT.isChecked() ? 1 : 0;
    }

    public int getCheckGesCassieri() {
        return gestionC.isChecked() ? 1 : 0;
    }

    /**
     * The name is trimmed and upper-cased, while the password is returned exactly as typed.
     */
    public String getNominativo() {
        return nominativo.getText().toString().trim().toUpperCase();
    }

    public String getPassword() {
        return pass.getText().toString();
    }

    public int getCheckConfiguration() {
        return gestionConf.isChecked() ? 1 : 0;
    }

    /**
     * Lite always gives 0, even if the switch was checked before it was hidden.
     */
    public int getCheckTabacchi() {
        return !ao.isLite() && gestionTabacchi.isChecked() ? 1 : 0;
    }

    public int getCheckEsportaExcel() {
        return esportaExcel.isChecked() ? 1 : 0;
    }

    public int getCheckGestioneScorte() {
        return gestioneSorte.isChecked() ? 1 : 0;
    }

    public int getShowMessaggi() {
        return showPopUp.isChecked() ? 1 : 0;
    }

    public int getConfGenerali() {
        return confGenerali.isChecked() ? 1 : 0;
    }

    public int getStampaScorte() {
        return stampaScorte.isChecked() ? 1 : 0;
    }

    public int getIncrementaScorte() {
        return incrementaScorte.isChecked() ? 1 : 0;
    }

    public int getDecrementaScorte() {
        return descrementaScorte.isChecked() ? 1 : 0;
    }

    public int getCreaScorte() {
        return creaScorte.isChecked() ? 1 : 0;
    }

    public int getModificaScorte() {
        return modificaScorte.isChecked() ? 1 : 0;
    }

    public int getEliminaScorte() {
        return eliminaScorte.isChecked() ? 1 : 0;
    }

    public int getShowInfoSale() {
        return infoSale.isChecked() ? 1 : 0;
    }

    public int getPrezzoLibero() {
        return prezzoLibero.isChecked() ? 1 : 0;
    }

    /**
     * Returns the spinner's selected position, not its item value.
     */
    public int getStampaAnnulloComanda() {
        return spnAnnulloComanda.getSelectedItemPosition();
    }

    public int getShowScorte() {
        return showScorte.isChecked() ? 1 : 0;
    }

    public int getCreaAsportoDaBanco() {
        return creaAsportoDaBanco.isChecked() ? 1 : 0;
    }

    public int getShowTastoPrezzo() {
        return showTastoPrezzo.isChecked() ? 1 : 0;
    }

    @Override
    public void updateEnable(ToolbarType type, boolean enable) {
        if (isLoaded) {
            switch (type) {
                case ASPORTO:
                    if (!enable)
                        creaAsportoDaBanco.setChecked(enable);
                    creaAsportoDaBanco.setEnabled(enable);
                    break;
            }
        }
    }
}
