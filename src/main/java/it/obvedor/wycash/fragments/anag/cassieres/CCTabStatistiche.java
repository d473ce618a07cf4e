/*
 * Shows one operator's statistics switches (consulta, stampa, periodi, perCassiere) with a master
 * checkbox, and reads them back as 0/1 flags. onCreateView fills the switches from the Cassiere if
 * one is given. It then keeps stampa, periodi and perCassiere enabled only while consulta is on,
 * clearing them when consulta goes off. A click listener keeps the master in step with the four
 * switches, and the getters read the switches directly once the view exists.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.users.Cassiere;

public class CCTabStatistiche extends Fragment {

    private SwitchView consulta, stampa, periodi, perCassiere;

    /**
     * Master checkbox, kept checked exactly when all four switches are checked.
     */
    private AppCompatCheckBox allStatische;

    private GridLayout gridStat;

    private final Cassiere modCassiere;

    public CCTabStatistiche(Cassiere modCassiere) {
        this.modCassiere = modCassiere;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabStatistiche() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Cassiere is null for a new operator too: only a rebuilt tab comes with saved state.
        if (savedInstanceState != null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cc_statistiche_fragment, container, false);

        consulta = view.findViewById(R.id.checkConsultaRapportoFinanziario);
        stampa = view.findViewById(R.id.checkStampaRapportoFinanziario);
        periodi = view.findViewById(R.id.checkPeriodoRapportoFinanziario);
        allStatische = view.findViewById(R.id.checkSelezionaPermessiStat);
        perCassiere = view.findViewById(R.id.checkCassieriRapportoFinanziario);

        gridStat = view.findViewById(R.id.gridStat);
        // The column count comes from WycashModels.columCf() rather than from the layout.
        gridStat.setColumnCount(WycashModels.columCf());

        // Flags are applied before the change listener below is attached, so loading does not
        // clear the dependent switches.
        if (modCassiere != null) {
            consulta.setChecked(modCassiere.getFlagConsultaRapportoFinanziario());
            stampa.setChecked(modCassiere.getFlagStampaRapportoFinanziario());
            periodi.setChecked(modCassiere.getFlagPeriodoRapportoFinanziario());
            perCassiere.setChecked(modCassiere.getFlagRapportoPerCassieri());
        }
        // This also applies to a new operator: with no Cassiere, consulta keeps its layout default
        // and the other three follow it, e.g. consulta off means all three are disabled.
        stampa.setEnabled(consulta.isChecked());
        periodi.setEnabled(consulta.isChecked());
        perCassiere.setEnabled(consulta.isChecked());
        allStatische.setChecked(consulta.isChecked() && stampa.isChecked() && periodi.isChecked() && perCassiere.isChecked());

        // Turning consulta off clears and disables the dependent three; turning it on only
        // re-enables them and leaves them unchecked.
        consulta.setOnCheckedChangeListener((compoundButton, b) -> {
            if( !b ) {
                stampa.setChecked(b);
                stampa.setEnabled(b);
                periodi.setChecked(b);
                periodi.setEnabled(b);
                perCassiere.setChecked(b);
                perCassiere.setEnabled(b);
            } else {
                stampa.setEnabled(b);
                periodi.setEnabled(b);
                perCassiere.setEnabled(b);
            }
        });

        // A master click copies its state to all four, consulta first; any other click re-derives
        // the master, e.g. clearing periodi clears it.
        View.OnClickListener onClickListener = view12 -> {
            if (view12.getId() == R.id.checkSelezionaPermessiStat) {
                consulta.setChecked(allStatische.isChecked());
                stampa.setChecked(allStatische.isChecked());
                periodi.setChecked(allStatische.isChecked());
                perCassiere.setChecked(allStatische.isChecked());
            } else allStatische.setChecked(consulta.isChecked() && stampa.isChecked() && periodi.isChecked() && perCassiere.isChecked());
        };

        consulta.setOnClickListener(onClickListener);
        stampa.setOnClickListener(onClickListener);
        periodi.setOnClickListener(onClickListener);
        perCassiere.setOnClickListener(onClickListener);
        allStatische.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * All four getters require onCreateView to have run, because the switch fields are null before
     * it.
     */
    public int getCheckConsulta() {
        return consulta.isChecked() ? 1 : 0;
    }

    public int getCheckStampa() {
        return stampa.isChecked() ? 1 : 0;
    }

    public int getCheckPeriodi() {
        return periodi.isChecked() ? 1 : 0;
    }

    /**
     * A perCassiere flag loaded as on stays checked even when consulta was loaded off, because the
     * flags are set before the change listener exists; it is only disabled.
     */
    public int getPerCassiere() {
        return perCassiere.isChecked() ? 1 : 0;
    }
}
