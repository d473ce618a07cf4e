/*
 * Shows the prepaid-card figures of the financial report: a per-cashier list, two line charts of
 * amounts issued and redeemed per day, and four totals of amounts and counts. Like the operators
 * tab, it reads the shared static report and period in RapportoFinanziarioActivity. When the
 * report filter selects a waiter or a category, it shows llNascondi and empties the shared prepaid
 * lists instead. Otherwise the per-day list feeds both charts and the totals in a single pass.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.RapportoFinanziarioActivity;
import it.obvedor.wycash.adapters.stats.RFVenditaGiftCardCassiereAdapter;
import it.obvedor.wycash.models.stats.RF_GiftCardGiorni;

import java.util.ArrayList;

public class RFTabPrepagate extends Fragment {

    private ListView listViewCassiere;
    private LineChart mChartEmesse, mCharRiscosse;
    /**
     * Running sums over the daily rows. They are fields, so onCreateView resets them first;
     * otherwise a rebuilt view would add onto the previous totals.
     */
    private float totaleEmesso, totaleRiscosso;
    private int totaleNumEmesso, totaleNumRiscosso;

    private AppCompatTextView txtGiftEuroEmessi;
    private AppCompatTextView txtGiftNumEmessi;
    private AppCompatTextView txtGiftEuroRiscosse;
    private AppCompatTextView txtGiftNumRiscossi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.rftab_giftcard, container, false);

        // Azzero il totale emesso e riscosso
        totaleEmesso = 0f;
        totaleRiscosso = 0f;

        totaleNumEmesso = 0;
        totaleNumRiscosso = 0;

        listViewCassiere = rootView.findViewById(R.id.listGiftCassieri);

        mChartEmesse = rootView.findViewById(R.id.chartEmesse);
        // Both charts stay hidden until they receive data, so with fewer than two days they never
        // appear.
        mChartEmesse.setVisibility(View.INVISIBLE);
        mCharRiscosse = rootView.findViewById(R.id.chartRiscosse);
        mCharRiscosse.setVisibility(View.INVISIBLE);

        txtGiftEuroEmessi = rootView.findViewById(R.id.giftEuroEmessi);
        txtGiftNumEmessi= rootView.findViewById(R.id.numGiftEmessi);
        txtGiftEuroRiscosse = rootView.findViewById(R.id.giftEuroRiscosse);
        txtGiftNumRiscossi = rootView.findViewById(R.id.numGiftRiscosse);

        LinearLayout llNascondi = rootView.findViewById(R.id.llNascondi);
        llNascondi.setVisibility(View.GONE);

        // A waiter id above 0 or a category filter shows llNascondi and clears the shared prepaid
        // lists in itemRapporto, so any later reader finds them empty. The early return leaves the
        // list, the charts and the totals text views as the layout set them.
        if(RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0 ||
           RapportoFinanziarioActivity.filterRapportoFinanziario.filterByCat()
        ){
            llNascondi.setVisibility(View.VISIBLE);
            if(RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni() != null) RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni().clear();
            if(RapportoFinanziarioActivity.itemRapporto.getRfPrepagateCassieri() != null) RapportoFinanziarioActivity.itemRapporto.getRfPrepagateCassieri().clear();
            return rootView;
        }

        // The cashier list is filled independently of the daily data.
        if(RapportoFinanziarioActivity.itemRapporto.getRfPrepagateCassieri() != null) {
            RFVenditaGiftCardCassiereAdapter adp = new RFVenditaGiftCardCassiereAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfPrepagateCassieri());
            // Assegno l'adapter
            listViewCassiere.setAdapter(adp);
        }

        ArrayList<String> xValues;
        ArrayList<Entry> entriesRiscossi, entriesEmessi;

        // With no daily list, the totals text views are not written at all.
        if(RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni() != null) {

            // Ho trovato più valori per creare un grafico
            if(RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni().size() > 1) {
                int i = 0;

                xValues = new ArrayList<>();
                entriesEmessi = new ArrayList<>();
                entriesRiscossi = new ArrayList<>();

                // Each day adds one x label, one point at index i to each series, and its amounts
                // and counts to the four totals. For days with 100 and 50 issued, totaleEmesso
                // ends at 150.
                for (RF_GiftCardGiorni aRF_Prepagate : RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni()) {
                    xValues.add(aRF_Prepagate.getDescrizione());
                    entriesEmessi.add(new Entry(aRF_Prepagate.getTotaleEmessi(), i));
                    entriesRiscossi.add(new Entry(aRF_Prepagate.getTotaleRiscossi(), i));

                    totaleEmesso += aRF_Prepagate.getTotaleEmessi();
                    totaleNumEmesso += aRF_Prepagate.getNumScontriniEmessi();

                    totaleRiscosso += aRF_Prepagate.getTotaleRiscossi();
                    totaleNumRiscosso += aRF_Prepagate.getNumScontriniRiscossi();

                    i++;
                }

                // The legend shows one date when the start and end match (ignoring case), else
                // both dates joined by the rf37 string. The two series differ only in their label
                // prefix.
                LineDataSet dataSetEmessi;
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                    dataSetEmessi = new LineDataSet(entriesEmessi, "Prepagate € Emesse " + RapportoFinanziarioActivity.dalPeriodo);
                else
                    dataSetEmessi = new LineDataSet(entriesEmessi, "Prepagate € Emesse " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);

                LineDataSet dataSetRiscossi;
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                    dataSetRiscossi = new LineDataSet(entriesRiscossi, "Prepagate € Riscossi " + RapportoFinanziarioActivity.dalPeriodo);
                else
                    dataSetRiscossi = new LineDataSet(entriesRiscossi, "Prepagate € Riscossi " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);

                dataSetEmessi.setColor(getResources().getColor(R.color.colorStatics, null));
                dataSetEmessi.setValueTextSize(10f);
                dataSetEmessi.setDrawFilled(true);

                dataSetRiscossi.setColor(getResources().getColor(R.color.colorStatics, null));
                dataSetRiscossi.setValueTextSize(10f);
                dataSetRiscossi.setDrawFilled(true);

                // Each chart gets its own LineData, but both share the same x labels, so the days
                // line up across the two charts.
                LineData dataEmessi = new LineData(xValues, dataSetEmessi);
                LineData dataRiscossi = new LineData(xValues, dataSetRiscossi);

                mCharRiscosse.animateY(1000, Easing.EasingOption.EaseInCirc);
                mCharRiscosse.setData(dataRiscossi);
                mCharRiscosse.setDescription("");
                mCharRiscosse.setVisibility(View.VISIBLE);

                mChartEmesse.animateY(1000, Easing.EasingOption.EaseInCirc);
                mChartEmesse.setData(dataEmessi);
                mChartEmesse.setDescription("");
                mChartEmesse.setVisibility(View.VISIBLE);
            }
            else {
                // Un solo giorno: nessun grafico, sommo solo i totali
                if(!RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni().isEmpty()) {

                    totaleEmesso += RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni().get(0).getTotaleEmessi();
                    totaleNumEmesso += RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni().get(0).getNumScontriniEmessi();

                    totaleRiscosso += RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni().get(0).getTotaleRiscossi();
                    totaleNumRiscosso += RapportoFinanziarioActivity.itemRapporto.getRfPrepagateGiorni().get(0).getNumScontriniRiscossi();
                }
            }

            // Amounts go through Utils.decimalFormat, while the counts are shown as plain
            // integers.
            txtGiftEuroEmessi.setText(Utils.decimalFormat(totaleEmesso));
            txtGiftNumEmessi.setText(String.valueOf(totaleNumEmesso));
            txtGiftEuroRiscosse.setText(Utils.decimalFormat(totaleRiscosso));
            txtGiftNumRiscossi.setText(String.valueOf(totaleNumRiscosso));
        }

        return rootView;
    }
}
