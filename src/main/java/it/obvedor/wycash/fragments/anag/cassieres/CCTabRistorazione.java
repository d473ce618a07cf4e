/*
 * Shows one operator's create, modify and delete switches for sale, camerieri, stampanti,
 * commenti, tavoli, varianti and asporto, and reads them back as 0/1 flags. onCreateView binds the
 * switches, fills them from the Cassiere when one is given, and hides the asporto row when the
 * ActivationObject reports lite mode. One click listener keeps the allSale master checkbox in step
 * with the other switches. The same listener reports creaAsporto's state to the
 * IToolbarActiveFunction. The caller reads the result through the getCheck methods, which return 0
 * until the view has been created.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.interfaces.IToolbarActiveFunction;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;

public class CCTabRistorazione extends Fragment {

    /**
     * Eighteen switches cover sale, camerieri, stampanti, commenti, tavoli and varianti, and three
     * more cover asporto; all are bound in onCreateView and stay null before it, which the getters
     * allow for.
     */
    private SwitchView creaSale, creaCamerieri, creaStampanti, creaCommenti, creaTavoli, creaVarianti,
            modificaVarianti, modificaSale, modificaCamerieri, modificaStampanti, modificaCommenti, modificaTavoli,
            eliminaSale, eliminaCamerieri, eliminaStampanti, eliminaCommenti, eliminaTavoli, eliminaVarianti,
            creaAsporto, eliminaAsporto, modificaAsporto;

    /**
     * Row holding the asporto switches: gone in lite mode, visible otherwise.
     */
    private LinearLayout llParmAsporto;

    /**
     * Master checkbox: clicking it sets the other switches in bulk, and any click on another
     * switch re-derives it through allChecked.
     */
    private AppCompatCheckBox allSale;

    /**
     * Only its isLite() result is used: to hide the asporto row and to leave asporto out of
     * allChecked and out of the master's bulk set.
     */
    private final ActivationObject ao;
    /**
     * Source of the initial switch states; when null, the switches keep their layout defaults and
     * no initial toolbar update is sent.
     */
    private final Cassiere modCassiere;
    /**
     * Receives creaAsporto's state after loading and after each click; a null value marks an
     * instance built by the no-argument constructor.
     */
    private final IToolbarActiveFunction iToolbarActiveFunction;

    public CCTabRistorazione(Cassiere modCassiere, ActivationObject ao, IToolbarActiveFunction iToolbarActiveFunction) {
        this.modCassiere = modCassiere;
        this.ao = ao;
        this.iToolbarActiveFunction = iToolbarActiveFunction;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabRistorazione() {
        // Passing null for all three lets onCreate recognise this case through the null callback.
        this(null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the callback is tested, because a normal instance may carry a null Cassiere
        // (onCreateView checks for that) and must not be removed.
        if (iToolbarActiveFunction == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cc_ristorazione_fragment, container, false);

        llParmAsporto = view.findViewById(R.id.llParmAsporto);

        creaSale = view.findViewById(R.id.checkCreaSale);
        creaCamerieri = view.findViewById(R.id.checkCreaCamerieri);
        creaVarianti = view.findViewById(R.id.checkCreaVarianti);
        creaAsporto = view.findViewById(R.id.checkCreaAsporto);
        creaTavoli = view.findViewById(R.id.checkCreaTavoli);
        creaStampanti = view.findViewById(R.id.checkCreaStampanti);
        creaCommenti = view.findViewById(R.id.checkCreaCommenti);
        modificaSale = view.findViewById(R.id.checkModificaSale);
        modificaCamerieri = view.findViewById(R.id.checkModificaCamerieri);
        modificaVarianti = view.findViewById(R.id.checkModificaVarianti);
        modificaTavoli = view.findViewById(R.id.checkModificaTavoli);
        modificaStampanti = view.findViewById(R.id.checkModificaStampanti);
        modificaCommenti = view.findViewById(R.id.checkModificaCommenti);
        modificaAsporto = view.findViewById(R.id.checkModificaAsporto);
        eliminaSale = view.findViewById(R.id.checkEliminaSale);
        eliminaCamerieri = view.findViewById(R.id.checkEliminaCamerieri);
        eliminaVarianti = view.findViewById(R.id.checkEliminaVarianti);
        eliminaTavoli = view.findViewById(R.id.checkEliminaTavoli);
        eliminaStampanti = view.findViewById(R.id.checkEliminaStampanti);
        eliminaCommenti = view.findViewById(R.id.checkEliminaCommenti);
        eliminaAsporto = view.findViewById(R.id.checkEliminaAsporto);

        allSale = view.findViewById(R.id.checkSelezionaPermessiSale);

        // Lite mode only hides the row; its switches still exist and are still loaded, clicked
        // programmatically and read below.
        llParmAsporto.setVisibility(ao.isLite() ? View.GONE : View.VISIBLE);

        if (modCassiere != null) {
            creaSale.setChecked(modCassiere.getFlagcreaSale());
            creaCamerieri.setChecked(modCassiere.getFlagcreaCamerieri());
            creaCommenti.setChecked(modCassiere.getFlagCreaCommenti());
            creaTavoli.setChecked(modCassiere.getFlagcreaTavoli());
            creaStampanti.setChecked(modCassiere.getFlagcreaStampanti());
            creaVarianti.setChecked(modCassiere.getFlagcreaVarianti());
            creaAsporto.setChecked(modCassiere.getFlagCreaAsporto());
            modificaSale.setChecked(modCassiere.getFlagModificaSale());
            modificaTavoli.setChecked(modCassiere.getFlagModificaTavoli());
            modificaCommenti.setChecked(modCassiere.getFlagModificaCommenti());
            modificaVarianti.setChecked(modCassiere.getFlagModificaVarianti());
            modificaCamerieri.setChecked(modCassiere.getFlagModificaCamerieri());
            modificaStampanti.setChecked(modCassiere.getFlagModificaStampanti());
            modificaAsporto.setChecked(modCassiere.getFlagModificaAsporto());
            eliminaSale.setChecked(modCassiere.getFlagEliminaSale());
            eliminaTavoli.setChecked(modCassiere.getFlagEliminaTavoli());
            eliminaCommenti.setChecked(modCassiere.getFlagEliminaCommenti());
            eliminaVarianti.setChecked(modCassiere.getFlagEliminaVarianti());
            eliminaCamerieri.setChecked(modCassiere.getFlagEliminaCamerieri());
            eliminaStampanti.setChecked(modCassiere.getFlagEliminaStampanti());
            eliminaAsporto.setChecked(modCassiere.getFlagEliminaAsporto());
            // The master is not stored in the Cassiere but derived, e.g. in lite mode all 18
            // non-asporto flags true give a checked master whatever the asporto flags are.
            allSale.setChecked(allChecked());

            // Syncs the toolbar with the loaded creaAsporto flag before any click; with a null
            // Cassiere this step is skipped.
            iToolbarActiveFunction.updateEnable(IToolbarActiveFunction.ToolbarType.ASPORTO, creaAsporto.isChecked());
        }

        // Shared by all 21 switches and the master; the branch taken depends only on which view
        // was clicked.
        View.OnClickListener onClickListener = view1 -> {
            if (view1.getId() == R.id.checkSelezionaPermessiSale) {

                // Every non-asporto switch copies the master's new state, whether it was just
                // checked or unchecked.
                creaSale.setChecked(allSale.isChecked());
                modificaSale.setChecked(allSale.isChecked());
                eliminaSale.setChecked(allSale.isChecked());

                creaStampanti.setChecked(allSale.isChecked());
                modificaStampanti.setChecked(allSale.isChecked());
                eliminaStampanti.setChecked(allSale.isChecked());

                creaCamerieri.setChecked(allSale.isChecked());
                modificaCamerieri.setChecked(allSale.isChecked());
                eliminaCamerieri.setChecked(allSale.isChecked());

                creaCommenti.setChecked(allSale.isChecked());
                modificaCommenti.setChecked(allSale.isChecked());
                eliminaCommenti.setChecked(allSale.isChecked());

                creaTavoli.setChecked(allSale.isChecked());
                modificaTavoli.setChecked(allSale.isChecked());
                eliminaTavoli.setChecked(allSale.isChecked());

                creaVarianti.setChecked(allSale.isChecked());
                modificaVarianti.setChecked(allSale.isChecked());
                eliminaVarianti.setChecked(allSale.isChecked());

                // Asporto follows the master only outside lite mode; in lite mode the expression
                // is always false, so a master click turns all three asporto switches off, even
                // ones loaded as on.
                eliminaAsporto.setChecked(!ao.isLite() && allSale.isChecked());
                modificaAsporto.setChecked(!ao.isLite() && allSale.isChecked());
                creaAsporto.setChecked(!ao.isLite() && allSale.isChecked());

            } else {
                // Any other click re-derives the master, e.g. unchecking eliminaVarianti unchecks
                // it, and re-checking the last missing switch checks it again.
                allSale.setChecked(allChecked());
            }

            // ASPORTO is sent only when the click could have changed creaAsporto (the master or
            // creaAsporto itself); other clicks send NESSUNO, always together with creaAsporto's
            // current state.
            iToolbarActiveFunction.updateEnable(view1.getId() == allSale.getId() || creaAsporto.getId() == view1.getId() ? IToolbarActiveFunction.ToolbarType.ASPORTO : IToolbarActiveFunction.ToolbarType.NESSUNO, creaAsporto.isChecked());
        };

        // The master is wired too, so its clicks take the bulk-set branch; the asporto switches
        // stay wired in lite mode even though their row is hidden.
        creaSale.setOnClickListener(onClickListener);
        creaCamerieri.setOnClickListener(onClickListener);
        creaVarianti.setOnClickListener(onClickListener);
        creaTavoli.setOnClickListener(onClickListener);
        creaStampanti.setOnClickListener(onClickListener);
        creaCommenti.setOnClickListener(onClickListener);
        modificaSale.setOnClickListener(onClickListener);
        modificaCamerieri.setOnClickListener(onClickListener);
        modificaVarianti.setOnClickListener(onClickListener);
        modificaTavoli.setOnClickListener(onClickListener);
        modificaStampanti.setOnClickListener(onClickListener);
        modificaCommenti.setOnClickListener(onClickListener);
        eliminaSale.setOnClickListener(onClickListener);
        eliminaCamerieri.setOnClickListener(onClickListener);
        eliminaVarianti.setOnClickListener(onClickListener);
        eliminaTavoli.setOnClickListener(onClickListener);
        eliminaStampanti.setOnClickListener(onClickListener);
        eliminaCommenti.setOnClickListener(onClickListener);
        creaAsporto.setOnClickListener(onClickListener);
        modificaAsporto.setOnClickListener(onClickListener);
        eliminaAsporto.setOnClickListener(onClickListener);
        allSale.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * True only when all 18 non-asporto switches are on and, outside lite mode, the three asporto
     * switches too; in lite mode the asporto part short-circuits to true.
     */
    private boolean allChecked() {
        return eliminaStampanti.isChecked() && modificaStampanti.isChecked() && creaStampanti.isChecked() &&
                eliminaCamerieri.isChecked() && modificaCamerieri.isChecked() && creaCamerieri.isChecked() &&
                eliminaVarianti.isChecked() && modificaVarianti.isChecked() && creaVarianti.isChecked() &&
                eliminaCommenti.isChecked() && modificaCommenti.isChecked() && creaCommenti.isChecked() &&
                eliminaTavoli.isChecked() && modificaTavoli.isChecked() && creaTavoli.isChecked() &&
                eliminaSale.isChecked() && modificaSale.isChecked() && creaSale.isChecked() &&
                (ao.isLite() || (eliminaAsporto.isChecked() && modificaAsporto.isChecked() && creaAsporto.isChecked()));
    }

    /**
     * Each getter below maps its switch to 1 when checked and 0 otherwise, and returns 0 while
     * onCreateView has not yet bound the switch.
     */
    public int getCheckCreaSale() {
        if (creaSale == null)
            return 0;
        return creaSale.isChecked() ? 1 : 0;
    }

    public int getCheckCreaCamerieri() {
        if (creaCamerieri == null)
            return 0;
        return creaCamerieri.isChecked() ? 1 : 0;
    }

    public int getCheckCreaVarianti() {
        if (creaVarianti == null)
            return 0;
        return creaVarianti.isChecked() ? 1 : 0;
    }

    public int getCheckCreaTavoli() {
        if (creaTavoli == null)
            return 0;
        return creaTavoli.isChecked() ? 1 : 0;
    }

    public int getCheckCreaStampanti() {
        if (creaStampanti == null)
            return 0;
        return creaStampanti.isChecked() ? 1 : 0;
    }

    public int getCheckCreaCommenti() {
        if (creaCommenti == null)
            return 0;
        return creaCommenti.isChecked() ? 1 : 0;
    }

    public int getCheckModificaSale() {
        if (modificaSale == null)
            return 0;
        return modificaSale.isChecked() ? 1 : 0;
    }

    public int getCheckModificaCamerieri() {
        if (modificaCamerieri == null)
            return 0;
        return modificaCamerieri.isChecked() ? 1 : 0;
    }

    public int getCheckModificaVarianti() {
        if (modificaVarianti == null)
            return 0;
        return modificaVarianti.isChecked() ? 1 : 0;
    }

    public int getCheckModificaTavoli() {
        if (modificaTavoli == null)
            return 0;
        return modificaTavoli.isChecked() ? 1 : 0;
    }

    public int getCheckModificaStampanti() {
        if (modificaStampanti == null)
            return 0;
        return modificaStampanti.isChecked() ? 1 : 0;
    }

    public int getCheckModificaCommenti() {
        if (modificaCommenti == null)
            return 0;
        return modificaCommenti.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaSale() {
        if (eliminaSale == null)
            return 0;
        return eliminaSale.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaCamerieri() {
        if (eliminaCamerieri == null)
            return 0;
        return eliminaCamerieri.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaVarianti() {
        if (eliminaVarianti == null)
            return 0;
        return eliminaVarianti.isChecked() ? 1 : 0;
    }

    public int getCheckeliminaTavoli() {
        if (eliminaTavoli == null)
            return 0;
        return eliminaTavoli.isChecked() ? 1 : 0;
    }

    public int getCheckeliminaStampanti() {
        if (eliminaStampanti == null)
            return 0;
        return eliminaStampanti.isChecked() ? 1 : 0;
    }

    public int getCheckeliminaCommenti() {
        if (eliminaCommenti == null)
            return 0;
        return eliminaCommenti.isChecked() ? 1 : 0;
    }

    /**
     * In lite mode the asporto switches are hidden but not reset, so these three can still return
     * 1 for a flag loaded from the Cassiere, unless a master click has cleared it.
     */
    public int getCheckeliminaAsporto() {
        if (eliminaAsporto == null)
            return 0;
        return eliminaAsporto.isChecked() ? 1 : 0;
    }

    public int getCheckmodificaAsporto() {
        if (modificaAsporto == null)
            return 0;
        return modificaAsporto.isChecked() ? 1 : 0;
    }

    public int getCheckcreaAsporto() {
        if (creaAsporto == null)
            return 0;
        return creaAsporto.isChecked() ? 1 : 0;
    }
}
