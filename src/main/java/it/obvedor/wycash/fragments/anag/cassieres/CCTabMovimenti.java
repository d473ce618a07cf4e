/*
 * Edits a cashier's movement, receipt, invoice, cash-drawer and inventory permissions as a tab of
 * switches. The constructor receives the cashier, the configuration and the function-keys tab.
 * onCreateView inflates the layout, copies the cashier's flags into the switches, and then wires
 * one shared click listener plus the listeners that link dependent switches. A master checkbox
 * sets every switch at once, and allCheked recomputes it after any single click. The public
 * getters read the switches back as 1 or 0, so they only work once the view has been created.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;

public class CCTabMovimenti extends Fragment {
    /**
     * Permission switches. Most map one-to-one to a Cassiere flag when loaded and to one getter
     * when read back.
     */
    private SwitchView eliminaMovimenti, eliminaFatture, chiusuraNonF, scontrinoNonF, scontrinoF, scontrinoCortesia, stampaFattura, attivaMovimentiGestionali, eliminaMovimentiGestionali, chkVisualizzaMovimentiGestionali;
    private SwitchView chkApriCassetto, chkChiusraFiscale, chkModMovCassa, chkEliminaMovCassa, chkPrelievo, chkVersamento, chkInventario, chkFondoCassa, chkEliminaMovNoStamp, chkFunzioniAvanzate;
    /**
     * Master checkbox. Clicking it copies its state to every switch, and it is re-derived from
     * allCheked whenever a single switch is clicked.
     */
    private AppCompatCheckBox allMovimentiStampa;
    /**
     * Section holding the inventory switches. It is hidden when the configuration has no drawer.
     */
    private LinearLayout llInventarioPermessi;
    private GridLayout gridGenerali, gridMovGest, gridOpCassa;
    /**
     * Cashier whose flags fill the switches. When it is null, the switches keep the layout's
     * defaults.
     */
    private final Cassiere modCassiere;
    private final Configuration configuration;
    /**
     * Function-keys tab told when managerial movements are switched on or off. A null value marks
     * a tab rebuilt by the system, which onCreate removes.
     */
    private final CCTabTastiFunzione ccTabTastiFunzione;

    /**
     * Dependencies arrive through the constructor rather than fragment arguments, so a system
     * rebuild goes through the no-argument constructor and ends up without them.
     */
    public CCTabMovimenti(Cassiere c,
                             Configuration configuration,
                             CCTabTastiFunzione ccTabTastiFunzione) {
        modCassiere = c;
        this.configuration = configuration;
        this.ccTabTastiFunzione = ccTabTastiFunzione;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabMovimenti() {
        this(null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the function-keys tab is tested, because a tab built with data always receives it.
        // Removal is committed as a transaction rather than applied at once.
        if (ccTabTastiFunzione == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cc_movimenti_fragment, container, false);
        eliminaMovimenti = rootView.findViewById(R.id.checkEliminaMovimenti);
        eliminaFatture = rootView.findViewById(R.id.checkEliminaFatture);
        chiusuraNonF = rootView.findViewById(R.id.checkChiusuraNonFiscale);
        scontrinoNonF = rootView.findViewById(R.id.checkScontrinoNoF);
        scontrinoF = rootView.findViewById(R.id.checkScontrinoF);
        scontrinoCortesia = rootView.findViewById(R.id.checkScontrinoCortesia);
        stampaFattura = rootView.findViewById(R.id.checkStampaFattura);
        allMovimentiStampa = rootView.findViewById(R.id.checkSelezionaPermessiStampa);
        attivaMovimentiGestionali = rootView.findViewById(R.id.checkCreaMovimentiGestionali);
        eliminaMovimentiGestionali = rootView.findViewById(R.id.checkEliminaMovimentiGestionali);
        chkVisualizzaMovimentiGestionali = rootView.findViewById(R.id.checkVisualizzaMovimentiGestionali);
        chkModMovCassa = rootView.findViewById(R.id.chkModMovCassa);
        chkEliminaMovCassa = rootView.findViewById(R.id.chkEliMovCassa);
        chkApriCassetto = rootView.findViewById(R.id.chkApriCassetto);
        llInventarioPermessi = rootView.findViewById(R.id.llInventarioPermessi);
        chkChiusraFiscale = rootView.findViewById(R.id.checkChisuraFiscale);
        chkEliminaMovNoStamp = rootView.findViewById(R.id.chkEliminaMovNoStamp);
        chkPrelievo = rootView.findViewById(R.id.chkPrelievo);
        chkVersamento = rootView.findViewById(R.id.chkVersamento);
        chkFondoCassa = rootView.findViewById(R.id.chkFondoCassa);
        chkInventario = rootView.findViewById(R.id.chkInventario);
        chkFunzioniAvanzate = rootView.findViewById(R.id.chkFunzioniAvanzate);

        gridMovGest = rootView.findViewById(R.id.gridMovGest);
        gridGenerali = rootView.findViewById(R.id.gridGenerali);
        gridOpCassa = rootView.findViewById(R.id.gridOpCassa);

        // All three grids take the same column count from WycashModels.columCf().
        gridMovGest.setColumnCount(WycashModels.columCf());
        gridGenerali.setColumnCount(WycashModels.columCf());
        gridOpCassa.setColumnCount(WycashModels.columCf());

        // Registered before the cashier's flags are loaded. Advanced functions can only be toggled
        // while inventory is on. Unchecking inventory disables the advanced switch without
        // clearing its checked value.
        chkInventario.setOnCheckedChangeListener((buttonView, isChecked) -> {
            chkFunzioniAvanzate.setEnabled(isChecked);
            if(chkFunzioniAvanzate.isChecked() && !isChecked)
                chkFunzioniAvanzate.setEnabled(false);
        });


        // With no drawer configured, the inventory switches stay out of sight, and allCheked then
        // ignores them.
        llInventarioPermessi.setVisibility(configuration.getDrawer() == null ? View.GONE : View.VISIBLE);

        // Values are loaded before the click and fiscal-closure/managerial listeners are
        // registered. This is why the enabled states of dependent switches are set by hand here
        // rather than left to those listeners.
        if (modCassiere != null) {
            eliminaMovimenti.setChecked(modCassiere.getFlagEliminaMovimenti());
            eliminaFatture.setChecked(modCassiere.getFlagEliminaFatture());
            chiusuraNonF.setChecked(modCassiere.getFlagChiusuraNonFiscale());
            scontrinoF.setChecked(modCassiere.getFlagScontrinoFiscale());
            scontrinoNonF.setChecked(modCassiere.getFlagScontrinoNonFiscale());
            scontrinoCortesia.setChecked(modCassiere.getFlagScontrinoCortesia());
            stampaFattura.setChecked(modCassiere.getFlagFattura());
            eliminaMovimentiGestionali.setChecked(modCassiere.getFlagEliminaMovimentiGestionali());
            attivaMovimentiGestionali.setChecked(modCassiere.getFlagMovimentiGestionali());
            chkVisualizzaMovimentiGestionali.setChecked(modCassiere.getFlagVisualizzaMovimentiGestionali());

            // Delete and view of managerial movements are only editable while creating them is
            // allowed. The same rule is kept later by the listener on attivaMovimentiGestionali.
            eliminaMovimentiGestionali.setEnabled(modCassiere.getFlagMovimentiGestionali());
            chkVisualizzaMovimentiGestionali.setEnabled(modCassiere.getFlagMovimentiGestionali());

            chkModMovCassa.setChecked(modCassiere.getFlagModificaMovimentoCassa());
            chkEliminaMovCassa.setChecked(modCassiere.getFlagEliminaMovimentoCassa());
            chkApriCassetto.setChecked(modCassiere.getAperturaCassetto());
            chkChiusraFiscale.setChecked(modCassiere.getChiusuraFiscale());
            chkPrelievo.setChecked(modCassiere.getFlagPrelievo());
            chkVersamento.setChecked(modCassiere.getFlagVersamento());
            chkFondoCassa.setChecked(modCassiere.getFlagFondoCassa());
            chkInventario.setChecked(modCassiere.getFlagInventario());
            chkEliminaMovNoStamp.setChecked(modCassiere.getEliminaMovNonStampati());
            // Set directly because the fiscal-closure change listener is registered further down.
            chkEliminaMovNoStamp.setEnabled(chkChiusraFiscale.isChecked());
            chkFunzioniAvanzate.setChecked(modCassiere.getFlagFunzioniAvanzateCassetto());
            // Mirrors the inventory listener for the loaded state. For example, inventory off with
            // advanced on leaves advanced checked but disabled.
            chkFunzioniAvanzate.setEnabled(chkInventario.isChecked());
            // The master shows checked only if the loaded flags already grant every permission.
            allMovimentiStampa.setChecked(allCheked());
        }

        // One listener serves the master and every switch. The clicked view's id decides whether
        // to push the master's state down or pull a new master state up.
        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.checkSelezionaPermessiStampa) {
                // Every switch is set to the master's new state, including ones currently
                // disabled. For example, clicking the master on turns all switches on, inventory
                // ones included even when their section is hidden.
                chiusuraNonF.setChecked(allMovimentiStampa.isChecked());
                scontrinoNonF.setChecked(allMovimentiStampa.isChecked());
                scontrinoF.setChecked(allMovimentiStampa.isChecked());
                scontrinoCortesia.setChecked(allMovimentiStampa.isChecked());
                stampaFattura.setChecked(allMovimentiStampa.isChecked());
                eliminaFatture.setChecked(allMovimentiStampa.isChecked());
                eliminaMovimenti.setChecked(allMovimentiStampa.isChecked());
                eliminaMovimentiGestionali.setChecked(allMovimentiStampa.isChecked());
                attivaMovimentiGestionali.setChecked(allMovimentiStampa.isChecked());
                chkModMovCassa.setChecked(allMovimentiStampa.isChecked());
                chkEliminaMovCassa.setChecked(allMovimentiStampa.isChecked());
                chkApriCassetto.setChecked(allMovimentiStampa.isChecked());
                chkChiusraFiscale.setChecked(allMovimentiStampa.isChecked());
                chkPrelievo.setChecked(allMovimentiStampa.isChecked());
                chkVersamento.setChecked(allMovimentiStampa.isChecked());
                chkFondoCassa.setChecked(allMovimentiStampa.isChecked());
                chkFunzioniAvanzate.setChecked(allMovimentiStampa.isChecked());
                chkInventario.setChecked(allMovimentiStampa.isChecked());
                chkEliminaMovNoStamp.setChecked(allMovimentiStampa.isChecked());
                chkVisualizzaMovimentiGestionali.setChecked(allMovimentiStampa.isChecked());
            } else {
                // Any single switch click recomputes the master. For example, turning off
                // withdrawal while everything else is on unchecks the master.
                allMovimentiStampa.setChecked(allCheked());
            }
        };
        allMovimentiStampa.setOnClickListener(listener);
        eliminaMovimenti.setOnClickListener(listener);
        eliminaFatture.setOnClickListener(listener);
        chiusuraNonF.setOnClickListener(listener);
        scontrinoNonF.setOnClickListener(listener);
        scontrinoF.setOnClickListener(listener);
        scontrinoCortesia.setOnClickListener(listener);
        stampaFattura.setOnClickListener(listener);
        eliminaMovimentiGestionali.setOnClickListener(listener);
        attivaMovimentiGestionali.setOnClickListener(listener);
        chkModMovCassa.setOnClickListener(listener);
        chkEliminaMovCassa.setOnClickListener(listener);
        chkApriCassetto.setOnClickListener(listener);
        chkChiusraFiscale.setOnClickListener(listener);
        chkVisualizzaMovimentiGestionali.setOnClickListener(listener);
        chkPrelievo.setOnClickListener(listener);
        chkVersamento.setOnClickListener(listener);
        chkFondoCassa.setOnClickListener(listener);
        chkInventario.setOnClickListener(listener);
        chkEliminaMovNoStamp.setOnClickListener(listener);
        chkFunzioniAvanzate.setOnClickListener(listener);

        // Deleting unprinted movements depends on fiscal closure. Turning closure off both
        // disables and clears it, so the getter cannot report it as granted without closure.
        chkChiusraFiscale.setOnCheckedChangeListener((buttonView, isChecked) -> {
            chkEliminaMovNoStamp.setEnabled(isChecked);
            if(!isChecked){
                chkEliminaMovNoStamp.setChecked(false);
            }
        });

        // Turning managerial movements off disables delete and view. Both are cleared only when
        // delete was checked; otherwise the view switch keeps its checked value while disabled.
        attivaMovimentiGestionali.setOnCheckedChangeListener((buttonView, isChecked) -> {
            eliminaMovimentiGestionali.setEnabled(isChecked);
            chkVisualizzaMovimentiGestionali.setEnabled(isChecked);
            if(!isChecked && eliminaMovimentiGestionali.isChecked()){
                eliminaMovimentiGestionali.setChecked(false);
                chkVisualizzaMovimentiGestionali.setChecked(false);
            }
            // Guards the notification, since the tab can exist without the function-keys tab.
            if(ccTabTastiFunzione != null) {
                ccTabTastiFunzione.updateGestioneMovimentiGestionali(isChecked);
            }
        });

        return rootView;
    }

    /**
     * True only when every listed switch is checked. The inventory pair counts only if a drawer is
     * configured. For example, with no drawer, all other switches on and inventory off still gives
     * true; with a drawer, the same state gives false.
     */
    private boolean allCheked() {

        return eliminaFatture.isChecked() &&
                eliminaMovimenti.isChecked() &&
                chiusuraNonF.isChecked() &&
                scontrinoCortesia.isChecked()
                && scontrinoNonF.isChecked() &&
                scontrinoF.isChecked() &&
                stampaFattura.isChecked() &&
                attivaMovimentiGestionali.isChecked() &&
                eliminaMovimentiGestionali.isChecked() &&
                chkVisualizzaMovimentiGestionali.isChecked() &&
                chkModMovCassa.isChecked() &&
                chkEliminaMovCassa.isChecked() &&
                chkApriCassetto.isChecked() &&
                chkChiusraFiscale.isChecked() &&
                chkFondoCassa.isChecked() &&
                chkVersamento.isChecked() &&
                chkPrelievo.isChecked() &&
                chkEliminaMovNoStamp.isChecked() &&
                (configuration.getDrawer() == null || (chkFunzioniAvanzate.isChecked() && chkInventario.isChecked() ));
    }

    /**
     * The getters below need onCreateView to have run, because they read the switch fields
     * directly. Each returns 1 for checked and 0 otherwise.
     */
    public int getCheckEliminaMovimenti() {
        return eliminaMovimenti.isChecked() ? 1 : 0;
    }
    public int getCheckEliminaFatture() {
        return eliminaFatture.isChecked() ? 1 : 0;
    }
    public int getCheckChiusuraNonF() {
        return chiusuraNonF.isChecked() ? 1 : 0;
    }
    public int getCheckScontrinoNonF() {
        return scontrinoNonF.isChecked() ? 1 : 0;
    }
    public int getCheckScontrinoF() {
        return scontrinoF.isChecked() ? 1 : 0;
    }
    public int getCheckScontrinoCortesia() {
        return scontrinoCortesia.isChecked() ? 1 : 0;
    }
    public int getCheckStampaFattura() {
        return stampaFattura.isChecked() ? 1 : 0;
    }
    /**
     * Reads the switch that allows creating managerial movements, the one that gates delete and
     * view.
     */
    public int getMovimentiGestionali() {
        return attivaMovimentiGestionali.isChecked() ? 1 : 0;
    }
    public int getEliminaMovimentiGestionali() {
        return eliminaMovimentiGestionali.isChecked() ? 1 : 0;
    }
    public int getChkModificaOperazioneCassa() {
        return chkModMovCassa.isChecked() ? 1 : 0;
    }
    public int getChkEliminaOperazioneCassa() {
        return chkEliminaMovCassa.isChecked() ? 1 : 0;
    }
    /**
     * Reads the switch that allows opening the cash drawer.
     */
    public int getChkApriCassetto() {return chkApriCassetto.isChecked() ? 1 : 0;}
    /**
     * Reads the fiscal-closure switch, which also gates deleting unprinted movements.
     */
    public int getChiusuraFiscale() {return chkChiusraFiscale.isChecked() ? 1 : 0;}
    public int getVisualizzaMovGestionali() {return chkVisualizzaMovimentiGestionali.isChecked() ? 1 : 0;}
    public int getVersamento() {return chkVersamento.isChecked() ? 1 : 0;}
    public int getFondoCassa() {return chkFondoCassa.isChecked() ? 1 : 0;}
    public int getPrelievo() {return chkPrelievo.isChecked() ? 1 : 0;}
    /**
     * Inventory and advanced functions are read even when their section is hidden. In that case
     * they hold either the loaded flags or whatever the master last set.
     */
    public int getInventario() {return chkInventario.isChecked() ? 1 : 0;}
    public int getFunzioniAvanzate() {return chkFunzioniAvanzate.isChecked() ? 1 : 0;}
    /**
     * Reads the switch for deleting unprinted movements. The fiscal-closure listener keeps it at 0
     * whenever closure is off.
     */
    public int getEliminaNoStampanti() {return chkEliminaMovNoStamp.isChecked() ? 1 : 0;}
}
