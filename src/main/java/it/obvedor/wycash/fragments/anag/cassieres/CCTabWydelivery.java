/*
 * A settings tab with five switches for one Cassiere's Wydelivery order rights. When the view is
 * built, the switches are seeded from the Cassiere passed in. The gestione switch acts as a
 * master: the other four can be used only while it is checked. The getters report each switch as 1
 * or 0 for whoever saves the Cassiere, and they return 0 until the view exists.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.users.Cassiere;

public class CCTabWydelivery extends Fragment {

    /**
     * Null for a new operator or a rebuilt tab; then every switch starts unchecked and the four
     * sub-switches start disabled.
     */
    private final Cassiere cassiere;

    private GridLayout gridDelivery;

    /**
     * Master switch; its listener keeps the four below enabled only while it is checked.
     */
    private SwitchView gestioneOrdiniWydelivery;
    private SwitchView stampaOrdiniWydelivery;
    private SwitchView eliminaOrdiniWydelivery;
    private SwitchView gestioneStatiWydelivery;
    private SwitchView scontrinaOrdiniWydelivery;


    public CCTabWydelivery(Cassiere cassiere) {
        this.cassiere = cassiere;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabWydelivery() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Cassiere is null for a new operator too: only a rebuilt tab comes with saved state.
        if (savedInstanceState != null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_wydelivery_fragment, container, false);
        gridDelivery = view.findViewById(R.id.gridDelivery);

        gestioneOrdiniWydelivery = view.findViewById(R.id.gestioneOrdiniWydelivery);
        stampaOrdiniWydelivery = view.findViewById(R.id.stampaOrdiniWydelivery);
        eliminaOrdiniWydelivery = view.findViewById(R.id.eliminaOrdiniWydelivery);
        gestioneStatiWydelivery = view.findViewById(R.id.statiOrdiniWydelivery);
        scontrinaOrdiniWydelivery = view.findViewById(R.id.scontrinaOrdiniWydelivery);

        // Sub-switches start disabled so they stay locked unless the Cassiere's master flag turns
        // them on below.
        stampaOrdiniWydelivery.setEnabled(false);
        eliminaOrdiniWydelivery.setEnabled(false);
        gestioneStatiWydelivery.setEnabled(false);
        scontrinaOrdiniWydelivery.setEnabled(false);



        gridDelivery.setColumnCount(WycashModels.columCf());

        // The four sub-flags are copied only when the master flag is set; otherwise they stay
        // unchecked, whatever the Cassiere holds.
        if (cassiere != null && cassiere.getFlagGestioneOrdiniWydelivery()){
            gestioneOrdiniWydelivery.setChecked(true);
            stampaOrdiniWydelivery.setEnabled(true);
            eliminaOrdiniWydelivery.setEnabled(true);
            gestioneStatiWydelivery.setEnabled(true);
            scontrinaOrdiniWydelivery.setEnabled(true);

            stampaOrdiniWydelivery.setChecked(cassiere.getFlagStampaOrdiniWydelivery());
            eliminaOrdiniWydelivery.setChecked(cassiere.getFlagEliminaOrdiniWydelivery());
            gestioneStatiWydelivery.setChecked(cassiere.getFlagStatiOrdiniWydelivery());
            scontrinaOrdiniWydelivery.setChecked(cassiere.getFlagScontrinaOrdiniWydelivery());
        }


        // Registered after seeding, so the setChecked calls above do not reach this listener.
        // Turning the master on only enables the others and leaves them as they are.
        gestioneOrdiniWydelivery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                stampaOrdiniWydelivery.setEnabled(true);
                eliminaOrdiniWydelivery.setEnabled(true);
                gestioneStatiWydelivery.setEnabled(true);
                scontrinaOrdiniWydelivery.setEnabled(true);
            }else{
                // Each sub-switch is cleared before it is disabled, so no checked right stays
                // hidden behind a locked switch.
                stampaOrdiniWydelivery.setChecked(false);
                eliminaOrdiniWydelivery.setChecked(false);
                gestioneStatiWydelivery.setChecked(false);
                scontrinaOrdiniWydelivery.setChecked(false);

                stampaOrdiniWydelivery.setEnabled(false);
                eliminaOrdiniWydelivery.setEnabled(false);
                gestioneStatiWydelivery.setEnabled(false);
                scontrinaOrdiniWydelivery.setEnabled(false);
            }
        });

        return view;
    }


    /**
     * 0 before onCreateView has bound the switch, since the field is still null then.
     */
    public int getGestioneOrdiniWydelivery() {
        return (gestioneOrdiniWydelivery != null && gestioneOrdiniWydelivery.isChecked()) ? 1 : 0;
    }

    /**
     * A sub-right also needs the master checked: stampa checked while gestione is unchecked gives
     * 0. The null checks make every getter safe to call before the view exists.
     */
    public int getStampaOrdiniWydelivery() {
        return (gestioneOrdiniWydelivery != null && gestioneOrdiniWydelivery.isChecked() && (stampaOrdiniWydelivery != null && stampaOrdiniWydelivery.isChecked())) ? 1 : 0;
    }

    public int getEliminaOrdiniWydelivery() {
        return (gestioneOrdiniWydelivery != null && gestioneOrdiniWydelivery.isChecked() && (eliminaOrdiniWydelivery != null && eliminaOrdiniWydelivery.isChecked())) ? 1 : 0;
    }

    public int getStatiOrdiniWydelivery() {
        return (gestioneOrdiniWydelivery != null && gestioneOrdiniWydelivery.isChecked() && (gestioneStatiWydelivery != null && gestioneStatiWydelivery.isChecked())) ? 1 : 0;
    }

    public int getScontrinaOrdiniWydelivery() {
        return (gestioneOrdiniWydelivery != null && gestioneOrdiniWydelivery.isChecked() && (scontrinaOrdiniWydelivery != null && scontrinaOrdiniWydelivery.isChecked())) ? 1 : 0;
    }
}
