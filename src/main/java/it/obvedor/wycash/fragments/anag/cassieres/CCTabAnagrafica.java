/*
 * A settings tab for one cashier's permissions, shown as twenty-one switches in crea, modifica and
 * elimina groups plus one "select all" box. The constructor receives the Cassiere being edited,
 * which may be null, and the ActivationObject. onCreateView binds the switches and copies the
 * cashier's stored flags into them. A single click listener keeps the "select all" box and the
 * switches in step. The public getters turn each switch into 1 or 0 for the caller. The getters
 * only work after onCreateView has run, because until then every switch field is still null.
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
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;

public class CCTabAnagrafica extends Fragment {

    /**
     * The cashier whose flags seed the switches; null means nothing is loaded and the switches
     * keep the defaults from the layout.
     */
    private final Cassiere modCassiere;
    /**
     * Activation data; its isPro() decides whether the PulsantiSconto row is shown and whether its
     * three getters can return 1.
     */
    private final ActivationObject ao;

    /**
     * Bound container that onCreateView always hides; nothing in this class shows it again.
     */
    private LinearLayout ll;
    /**
     * Row holding the three PulsantiSconto switches, hidden when the activation is not pro.
     */
    private LinearLayout llPulsantiSconto;


    private SwitchView creaPulsanti;
    private SwitchView creaCategorie;
    private SwitchView creaProdotto;
    private SwitchView creaAliquota;
    private SwitchView creaListino;
    private SwitchView modificaPulsanti;
    private SwitchView modificaCategorie;
    private SwitchView modificaProdotto;
    private SwitchView modificaAliquota;
    private SwitchView modificaListino;

    private SwitchView eliminaPulsanti;
    private SwitchView eliminaCategorie;
    private SwitchView eliminaProdotto;
    private SwitchView eliminaAliquota;
    private SwitchView eliminaListino;

    /**
     * "Select all" box: clicking it pushes its state into every switch, and any switch click
     * recomputes it through allCheked().
     */
    private AppCompatCheckBox allPulsanti;
    private SwitchView eliminaClienti;
    private SwitchView creaClienti;
    private SwitchView modificaClienti;


    private SwitchView modificaPulsantiSconto;
    private SwitchView eliminaPulsantiSconto;
    private SwitchView creaPulsantiSconto;

    /**
     * Stores both references without copying; nothing is read from them until the view is created.
     */
    public CCTabAnagrafica(Cassiere modCassiere, ActivationObject ao) {
        this.modCassiere = modCassiere;
        this.ao = ao;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabAnagrafica() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab rebuilt without data removes itself here, before onCreateView would dereference
        // ao.
        if (ao == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_anagrafica_fragment, container, false);

        ll = view.findViewById(R.id.ll);
        llPulsantiSconto = view.findViewById(R.id.llPulsantiSconto);
        // Hidden unconditionally, regardless of the activation or the cashier.
        ll.setVisibility(View.GONE);
        // Hides only the PulsantiSconto row; those switches are still bound, seeded and set by
        // "select all", but their getters mask them to 0.
        if (!ao.isPro()) {
            llPulsantiSconto.setVisibility(View.GONE);
        }

        creaPulsanti = view.findViewById(R.id.checkCreaPulsanti);
        creaCategorie = view.findViewById(R.id.checkCreaCategorie);
        creaClienti = view.findViewById(R.id.checkCreaClienti);
        creaProdotto = view.findViewById(R.id.checkCreaProdotto);
        creaAliquota = view.findViewById(R.id.checkCreaAliquota);
        creaListino = view.findViewById(R.id.checkCreaListino);
        creaPulsantiSconto = view.findViewById(R.id.checkCreaPulsantiSconto);

        modificaPulsanti = view.findViewById(R.id.checkModificaPulsanti);
        modificaCategorie = view.findViewById(R.id.checkModificaCategorie);
        modificaClienti = view.findViewById(R.id.checkModificaClienti);
        modificaProdotto = view.findViewById(R.id.checkModificaProdotto);
        modificaAliquota = view.findViewById(R.id.checkModificaAliquota);
        modificaListino = view.findViewById(R.id.checkModificaListino);
        modificaPulsantiSconto = view.findViewById(R.id.checkModificaPulsantiSconto);

        eliminaPulsanti = view.findViewById(R.id.checkEliminaPulsanti);
        eliminaCategorie = view.findViewById(R.id.checkEliminaCategorie);
        eliminaClienti = view.findViewById(R.id.checkEliminaClienti);
        eliminaProdotto = view.findViewById(R.id.checkEliminaProdotto);
        eliminaAliquota = view.findViewById(R.id.checkEliminaAliquota);
        eliminaListino = view.findViewById(R.id.checkEliminaListino);
        eliminaPulsantiSconto = view.findViewById(R.id.checkEliminaPulsantiSconto);

        allPulsanti = view.findViewById(R.id.checkSelezionaPermessiPulsanti);
        // Without a cashier the switches are left as the layout defines them, and the "select all"
        // box is not recomputed.
        if (modCassiere != null) {
            creaPulsanti.setChecked(modCassiere.getFlagRaggruppamentoCrea());
            creaCategorie.setChecked(modCassiere.getFlagCategoriaCrea());
            creaListino.setChecked(modCassiere.getFlagListinoCrea());
            creaProdotto.setChecked(modCassiere.getFlagProdottoCrea());
            creaAliquota.setChecked(modCassiere.getFlagAliguotaCrea());
            creaClienti.setChecked(modCassiere.getFlagCreaClienti());
            creaPulsantiSconto.setChecked(modCassiere.getFlagCreaPulsantiSconto());

            modificaPulsanti.setChecked(modCassiere.getGetFlagRaggruppamentoModifica());
            modificaProdotto.setChecked(modCassiere.getFlagProdottoModifica());
            modificaListino.setChecked(modCassiere.getFlagListinoModifica());
            modificaClienti.setChecked(modCassiere.getFlagModificaClienti());
            modificaCategorie.setChecked(modCassiere.getFlagCategoriaModifica());
            modificaAliquota.setChecked(modCassiere.getFlagAliguotaModifica());
            modificaPulsantiSconto.setChecked(modCassiere.getFlagModificaPulsantiSconto());

            eliminaPulsanti.setChecked(modCassiere.getFlagRaggruppamentoElimina());
            eliminaProdotto.setChecked(modCassiere.getFlagProdottoElimina());
            eliminaListino.setChecked(modCassiere.getFlagListinoElimina());
            eliminaClienti.setChecked(modCassiere.getFlagEliminaClienti());
            eliminaCategorie.setChecked(modCassiere.getFlagCategoriaElimina());
            eliminaAliquota.setChecked(modCassiere.getFlagAliguotaElimina());
            eliminaPulsantiSconto.setChecked(modCassiere.getFlagEliminaPulsantiSconto());
            // Must run after all twenty-one switches are seeded, or the box would reflect a partly
            // loaded state; e.g. a cashier lacking only the elimina flag for Listino opens with
            // the box cleared.
            allPulsanti.setChecked(allCheked());
        }

        // The "select all" box sets every permission; any other switch refreshes the "select all" state
        View.OnClickListener onClickListener = view1 -> {

            if (view1.getId() == R.id.checkSelezionaPermessiPulsanti) {
                // Every switch copies the box's current state, including the three PulsantiSconto
                // switches even when their row is hidden.
                creaAliquota.setChecked(allPulsanti.isChecked());
                modificaAliquota.setChecked(allPulsanti.isChecked());
                eliminaAliquota.setChecked(allPulsanti.isChecked());
                creaCategorie.setChecked(allPulsanti.isChecked());
                modificaCategorie.setChecked(allPulsanti.isChecked());
                eliminaCategorie.setChecked(allPulsanti.isChecked());
                creaListino.setChecked(allPulsanti.isChecked());
                modificaListino.setChecked(allPulsanti.isChecked());
                eliminaListino.setChecked(allPulsanti.isChecked());
                creaProdotto.setChecked(allPulsanti.isChecked());
                modificaProdotto.setChecked(allPulsanti.isChecked());
                eliminaProdotto.setChecked(allPulsanti.isChecked());
                creaClienti.setChecked(allPulsanti.isChecked());
                modificaClienti.setChecked(allPulsanti.isChecked());
                eliminaClienti.setChecked(allPulsanti.isChecked());
                creaPulsanti.setChecked(allPulsanti.isChecked());
                modificaPulsanti.setChecked(allPulsanti.isChecked());
                eliminaPulsanti.setChecked(allPulsanti.isChecked());
                creaPulsantiSconto.setChecked(allPulsanti.isChecked());
                modificaPulsantiSconto.setChecked(allPulsanti.isChecked());
                eliminaPulsantiSconto.setChecked(allPulsanti.isChecked());
            } else {
                // A single switch click can only complete or break the full set. Example: with all
                // twenty-one on, turning off creaListino makes allCheked() false and clears the
                // box; turning it back on sets the box again.
                allPulsanti.setChecked(allCheked());
            }
        };

        // Listeners are attached only after seeding, so loading the cashier's flags does not go
        // through the click handler.
        creaPulsanti.setOnClickListener(onClickListener);
        creaCategorie.setOnClickListener(onClickListener);
        creaClienti.setOnClickListener(onClickListener);
        creaProdotto.setOnClickListener(onClickListener);
        creaAliquota.setOnClickListener(onClickListener);
        creaListino.setOnClickListener(onClickListener);
        creaPulsantiSconto.setOnClickListener(onClickListener);

        modificaPulsanti.setOnClickListener(onClickListener);
        modificaCategorie.setOnClickListener(onClickListener);
        modificaClienti.setOnClickListener(onClickListener);
        modificaProdotto.setOnClickListener(onClickListener);
        modificaAliquota.setOnClickListener(onClickListener);
        modificaListino.setOnClickListener(onClickListener);
        modificaPulsantiSconto.setOnClickListener(onClickListener);

        eliminaPulsanti.setOnClickListener(onClickListener);
        eliminaCategorie.setOnClickListener(onClickListener);
        eliminaClienti.setOnClickListener(onClickListener);
        eliminaProdotto.setOnClickListener(onClickListener);
        eliminaAliquota.setOnClickListener(onClickListener);
        eliminaListino.setOnClickListener(onClickListener);
        eliminaPulsantiSconto.setOnClickListener(onClickListener);

        allPulsanti.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * True only when all twenty-one switches are checked, stopping at the first unchecked one. The
     * PulsantiSconto switches count even for non-pro activations where their row is hidden, so
     * their state still decides this result.
     */
    private boolean allCheked() {
        return creaAliquota.isChecked()
                && eliminaAliquota.isChecked()
                && modificaAliquota.isChecked()
                && creaProdotto.isChecked()
                && modificaProdotto.isChecked()
                && eliminaProdotto.isChecked()
                && creaCategorie.isChecked()
                && modificaCategorie.isChecked()
                && eliminaCategorie.isChecked()
                && creaListino.isChecked()
                && modificaListino.isChecked()
                && eliminaListino.isChecked()
                && creaPulsanti.isChecked()
                && modificaPulsanti.isChecked()
                && eliminaPulsanti.isChecked()
                && creaClienti.isChecked()
                && modificaClienti.isChecked()
                && eliminaClienti.isChecked()
                && creaPulsantiSconto.isChecked()
                && modificaPulsantiSconto.isChecked()
                && eliminaPulsantiSconto.isChecked();
    }

    /**
     * Each getter returns 1 for a checked switch and 0 otherwise, reading the live view. Calling
     * one before onCreateView, or with a tab that removed itself, meets a null field.
     */
    public int getCheckCreaPulsanti() {
        return creaPulsanti.isChecked() ? 1 : 0;
    }

    public int getCheckCreaCategorie() {
        return creaCategorie.isChecked() ? 1 : 0;
    }

    public int getCheckCreaProdotto() {
        return creaProdotto.isChecked() ? 1 : 0;
    }

    public int getCheckCreaAliquota() {
        return creaAliquota.isChecked() ? 1 : 0;
    }

    public int getCheckCreaListino() {
        return creaListino.isChecked() ? 1 : 0;
    }

    public int getCheckModificaPulsanti() {
        return modificaPulsanti.isChecked() ? 1 : 0;
    }

    public int getCheckModificaCategorie() {
        return modificaCategorie.isChecked() ? 1 : 0;
    }

    public int getCheckModificaClienti() {
        return modificaClienti.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaClienti() {
        return eliminaClienti.isChecked() ? 1 : 0;
    }

    public int getCheckCreaClienti() {
        return creaClienti.isChecked() ? 1 : 0;
    }

    public int getCheckModificaProdotto() {
        return modificaProdotto.isChecked() ? 1 : 0;
    }

    public int getCheckModificaAliquota() {
        return modificaAliquota.isChecked() ? 1 : 0;
    }

    public int getCheckModificaListino() {
        return modificaListino.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaPulsanti() {
        return eliminaPulsanti.isChecked() ? 1 : 0;
    }

    public int getCheckEliminaCategorie() {
        return eliminaCategorie.isChecked() ? 1 : 0;
    }

    /**
     * The elimina getters for Prodotto, Aliquota, Listino and PulsantiSconto use a lowercase "e"
     * in their names; callers must use the names exactly as written.
     */
    public int getCheckeliminaProdotto() {
        return eliminaProdotto.isChecked() ? 1 : 0;
    }

    public int getCheckeliminaAliquota() {
        return eliminaAliquota.isChecked() ? 1 : 0;
    }

    public int getCheckeliminaListino() {
        return eliminaListino.isChecked() ? 1 : 0;
    }

    /**
     * Returns 1 only if the switch is checked and the activation is pro; e.g. a non-pro tab after
     * "select all" still returns 0 here, and ao must be non-null.
     */
    public int getCheckeliminaPulsantiSconto() {
        return eliminaPulsantiSconto.isChecked() && ao.isPro() ? 1 : 0;
    }

    /**
     * Like the elimina getter above, this is forced to 0 for a non-pro activation whatever the
     * hidden switch shows.
     */
    public int getCheckModificaPulsantiSconto() {
        return modificaPulsantiSconto.isChecked() && ao.isPro() ? 1 : 0;
    }

    /**
     * Same pro masking as the other two PulsantiSconto getters, so a non-pro caller always reads 0
     * for all three.
     */
    public int getCheckCreaPulsantiSconto() {
        return creaPulsantiSconto.isChecked() && ao.isPro() ? 1 : 0;
    }


}
