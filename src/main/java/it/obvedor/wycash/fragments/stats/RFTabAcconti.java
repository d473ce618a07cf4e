/*
 * Shows three down-payment totals (issued, collected, still to collect), read from the static
 * report object in RapportoFinanziarioActivity. onCreateView binds the views and then checks the
 * shared filter. If it has no start hour, no end hour and no positive room id, it fills the totals
 * and calls setVisibility(true) to hide the three llNascondi layouts. Otherwise
 * setVisibility(false) zeroes the totals and shows those layouts. setVisibility uses fields bound
 * in onCreateView, so it can only run after the view exists.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.RapportoFinanziarioActivity;

public class RFTabAcconti extends Fragment {

    private AppCompatTextView totIncassati;
    private AppCompatTextView totEmessi;
    private AppCompatTextView totDaIncassare;

    private LinearLayout llNascondiEmessi, llNascondiIncassati, llNascondiDaIncassare;


    public RFTabAcconti() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.rftab_acconti, container, false);

        totEmessi = view.findViewById(R.id.totEuroAccontiEmessi);
        totIncassati = view.findViewById(R.id.totEuroAccontiIncassati);
        totDaIncassare = view.findViewById(R.id.totEuroAccontiDaIncassare);

        llNascondiEmessi = view.findViewById(R.id.llNascondiEmessi);
        llNascondiIncassati = view.findViewById(R.id.llNascondiIncassati);
        llNascondiDaIncassare = view.findViewById(R.id.llNascondiDaIncassare);

        if(RapportoFinanziarioActivity.filterRapportoFinanziario.getOraFine() == 0 &&
                RapportoFinanziarioActivity.filterRapportoFinanziario.getOraInizio() == 0 &&
                RapportoFinanziarioActivity.filterRapportoFinanziario.getIdSala() <= 0){

            // If the filter is unset but the report has no down-payment item, neither branch runs,
            // so the texts and the llNascondi layouts keep whatever the layout file defines.
            if(RapportoFinanziarioActivity.itemRapporto.getRfItemAcconti() != null){

                totEmessi.setText(String.valueOf(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getRfItemAcconti().getTotEmessi())));
                totIncassati.setText(String.valueOf(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getRfItemAcconti().getTotIncassati())));
                totDaIncassare.setText(String.valueOf(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getRfItemAcconti().getTotDaIncassare())));
                setVisibility(true);
            }

        } else {
            setVisibility(false);
        }

        // This check runs after the filter block, so it overrides it. For example, no hours, room
        // 0 and waiter 3 first fills the totals, then resets them to 0.0 and shows the layouts.
        if(RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0) {
            setVisibility(false);
        }

        return view;
    }

    /**
     * True only hides the layouts and leaves the texts as they were set. False writes the literal
     * "0.0", not the Utils.decimalFormat output, before showing the layouts.
     */
    public void setVisibility(boolean val){

        if(val){
            llNascondiEmessi.setVisibility(View.GONE);
            llNascondiIncassati.setVisibility(View.GONE);
            llNascondiDaIncassare.setVisibility(View.GONE);
        } else {

            totEmessi.setText("0.0");
            totIncassati.setText("0.0");
            totDaIncassare.setText("0.0");

            llNascondiEmessi.setVisibility(View.VISIBLE);
            llNascondiIncassati.setVisibility(View.VISIBLE);
            llNascondiDaIncassare.setVisibility(View.VISIBLE);
        }

    }
}
