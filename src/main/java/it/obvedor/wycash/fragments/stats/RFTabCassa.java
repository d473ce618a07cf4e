/*
 * Shows the cash tab: the list of cash movements plus two totals, movements and overall cash, read
 * from the static report object in RapportoFinanziarioActivity. Both totals start at a formatted
 * zero. When the shared filter has no start hour, no end hour and room id 0, the real figures are
 * shown and the llNascondi layouts are hidden. Otherwise, and again whenever a waiter id is
 * positive, the layouts are shown and zeros are written back into the shared report object, so
 * those fields read as zero from then on.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.RapportoFinanziarioActivity;
import it.obvedor.wycash.adapters.stats.RFMovimentiCassaAdpter;

public class RFTabCassa extends Fragment {

    private RecyclerView listViewMovimentiCassa;
    private AppCompatTextView txtTotaleMovimenti, txtTotaleCassa;
    private LinearLayout llNasMov, llNascondi2, llNascondi3;

    public RFTabCassa() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.rftab_cassa, container, false);

        listViewMovimentiCassa = view.findViewById(R.id.listViewMovimentiCassa);
        listViewMovimentiCassa.setLayoutManager(new LinearLayoutManager(getContext()));
        listViewMovimentiCassa.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        txtTotaleMovimenti = view.findViewById(R.id.totaleMovimenti);
        txtTotaleCassa = view.findViewById(R.id.totaleCassa);

        llNasMov = view.findViewById(R.id.llNascondiMovi);
        llNascondi2 = view.findViewById(R.id.llNascondi2);
        llNascondi3 = view.findViewById(R.id.llNascondi3);

        // These default values stay on screen when the report has no movement list or a filter
        // applies.
        txtTotaleMovimenti.setText(Utils.decimalFormat(0.00));
        txtTotaleCassa.setText(Utils.decimalFormat(0.00));

        if(RapportoFinanziarioActivity.filterRapportoFinanziario.getOraFine() == 0 &&
                RapportoFinanziarioActivity.filterRapportoFinanziario.getOraInizio() == 0 &&
                RapportoFinanziarioActivity.filterRapportoFinanziario.getIdSala() == 0){

            // Without a movement list the adapter is not set and the movements total stays at
            // zero, but the cash total below is still computed.
            if(RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa() != null){
                RFMovimentiCassaAdpter adapter = new RFMovimentiCassaAdpter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa());
                listViewMovimentiCassa.setAdapter(adapter);
                txtTotaleMovimenti.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleMovimentiCassa()));

            }


            // The cash total is movements plus receipts plus direct invoices. For example, 15.50 +
            // 300.00 + 120.00 gives 435.50 before formatting.
            txtTotaleCassa.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleMovimentiCassa()+
                    RapportoFinanziarioActivity.itemRapporto.getTotaleEuroScontrini() +
                    RapportoFinanziarioActivity.itemRapporto.getTotaleEuroFattureDirette()));

            llNasMov.setVisibility(View.GONE);
            llNascondi2.setVisibility(View.GONE);
            llNascondi3.setVisibility(View.GONE);
        } else {
            // These setters change the shared report object itself, not just this tab, so any
            // later read of these fields returns zero.
            RapportoFinanziarioActivity.itemRapporto.setNumFatture(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFatture(0.00);
            RapportoFinanziarioActivity.itemRapporto.setNumNoteCredito(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroNoteCredito(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiCassa(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFattureDirette(0.00);

            if(RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa() != null){
                // The list is cleared in place, so every holder of this same list reference sees
                // it empty.
                RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa().clear();
            }

            llNasMov.setVisibility(View.VISIBLE);
            llNascondi2.setVisibility(View.VISIBLE);
            llNascondi3.setVisibility(View.VISIBLE);
        }

        // This check runs after the filter block and wins over it. A positive waiter id shows the
        // layouts and zeroes a wider set of report fields, including discounts, returns and
        // cancelled receipts.
        if(RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0){

            llNasMov.setVisibility(View.VISIBLE);
            llNascondi2.setVisibility(View.VISIBLE);
            llNascondi3.setVisibility(View.VISIBLE);

            RapportoFinanziarioActivity.itemRapporto.setNumFatture(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFatture(0.00);
            RapportoFinanziarioActivity.itemRapporto.setNumNoteCredito(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroNoteCredito(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiCassa(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFattureDirette(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiSconti(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroSconti(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroReso(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiReso(0);
            RapportoFinanziarioActivity.itemRapporto.setScontriniAnnullati(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroAnnullato(0.00);
            RapportoFinanziarioActivity.itemRapporto.setTotalePezziAnnullato(0.00);



            // This resets the cash total even when the earlier block filled it with the computed
            // sum.
            txtTotaleCassa.setText(Utils.decimalFormat(0.00));
        }

        return view;
    }
}
