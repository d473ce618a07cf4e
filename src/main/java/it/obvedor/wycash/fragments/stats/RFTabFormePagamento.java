/*
 * Shows payment-method statistics for the financial report in two list-and-bar-chart pairs:
 * receipt and invoice payments combined, and invoice payments alone. Both read lists held by the
 * static RapportoFinanziarioActivity.itemRapporto. To combine them, onCreateView adds each invoice
 * entry's count and value into the equal receipt entry, changing the shared objects in place, and
 * records the pair in mergedPairs. onDestroyView subtracts the same amounts and clears the pairs,
 * so the two must run in that order once per view or the shared receipt totals drift.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.RapportoFinanziarioActivity;
import it.obvedor.wycash.adapters.stats.MyYAxisValueFormatter;
import it.obvedor.wycash.adapters.stats.RFFormePagamentoAdapter;
import it.obvedor.wycash.models.stats.RF_FormePagamento;

import java.util.ArrayList;
import java.util.List;

public class RFTabFormePagamento extends Fragment {

    private ListView listViewFormePagamento;
    private ListView listViewFormePagamentoFatture;

    private BarChart mChart;
    private BarChart mChartFatture;

    /**
     * Labels and values for the combined chart; entry i of each pairs with entry i of the other.
     */
    private ArrayList<String> xVals;
    private ArrayList<BarEntry> yVals;

    private ArrayList<String> xValsFatture;
    private ArrayList<BarEntry> yValsFatture;

    /**
     * The first pair ranges the combined chart, the second the invoice chart; starting at 0, each
     * min stays at most 0 and each max at least 0.
     */
    private float min = 0, max = 0;
    private float minFatt = 0, maxFatt = 0;

    // Receipt entries that currently hold summed invoice totals, each paired with its invoice entry.
    private final List<RF_FormePagamento[]> mergedPairs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Takes the invoice totals back out of the shared receipt entries.
        for (RF_FormePagamento[] pair : mergedPairs) {
            // Subtracting exactly what onCreateView added restores the receipt entry: 12 receipts
            // and 800 after merging an invoice entry of 2 and 300 go back to 10 and 500.
            pair[0].setNumScontrini(pair[0].getNumScontrini() - pair[1].getNumScontrini());
            pair[0].setValore(pair[0].getValore() - pair[1].getValore());
        }
        // Emptied so the next onCreateView starts with nothing to undo.
        mergedPairs.clear();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rftab_formepagamento, container, false);

        this.listViewFormePagamento = (ListView) v.findViewById(R.id.listviewFormePagamento);
        this.listViewFormePagamentoFatture = (ListView) v.findViewById(R.id.listviewFormePagamentoFatt);


        mChart = (BarChart) v.findViewById(R.id.chart);
        mChartFatture = (BarChart) v.findViewById(R.id.chartFatture);

        LinearLayout llNascondi = (LinearLayout) v.findViewById(R.id.llNascondi);

        llNascondi.setVisibility(View.GONE);

        // When getIdCameriere() is positive or filterByCat() is true, both shared payment lists
        // are emptied and the view returns with llNascondi shown and no list or chart filled.
        if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0 || RapportoFinanziarioActivity.filterRapportoFinanziario.filterByCat()) {
            llNascondi.setVisibility(View.VISIBLE);

            // Forme pagamento
            RapportoFinanziarioActivity.itemRapporto.getRfFormePagamento().clear();

            // Forme pagamento x fattura
            RapportoFinanziarioActivity.itemRapporto.getRfFormePagamentoFattura().clear();

            return v;
        }

        if (RapportoFinanziarioActivity.itemRapporto.getRfFormePagamento() != null) {
            // Unisce le forme di pagamento degli scontrini con quelle delle fatture
            ArrayList<RF_FormePagamento> itemFormePagamentos = new ArrayList<>(RapportoFinanziarioActivity.itemRapporto.getRfFormePagamento());
            // The copy is a new list holding the same entry objects, so matching receipt entries
            // change in place while unmatched invoice entries are appended only to the copy,
            // leaving the shared receipt list's length as it was.
            for (RF_FormePagamento itemFattura : RapportoFinanziarioActivity.itemRapporto.getRfFormePagamentoFattura()) {
                // Matching uses RF_FormePagamento.equals; indexOf finds the first equal entry, so
                // when several receipt entries are equal only that first one is added to.
                if (itemFormePagamentos.contains(itemFattura)) {
                    RF_FormePagamento item = itemFormePagamentos.get(itemFormePagamentos.indexOf(itemFattura));
                    item.setNumScontrini(item.getNumScontrini() + itemFattura.getNumScontrini());
                    item.setValore(item.getValore()+itemFattura.getValore());
                    // Lets onDestroyView take these amounts back out.
                    mergedPairs.add(new RF_FormePagamento[]{item, itemFattura});
                } else {
                    itemFormePagamentos.add(itemFattura);
                }
            }

            RFFormePagamentoAdapter adapter = new RFFormePagamentoAdapter(getActivity(), itemFormePagamentos);
            this.listViewFormePagamento.setAdapter(adapter);

            int y = 0;

            xVals = new ArrayList<String>();
            yVals = new ArrayList<BarEntry>();

            // One bar per combined entry, receipt entries first, then unmatched invoice entries;
            // y++ gives x indexes 0, 1, 2 in list order.
            for (RF_FormePagamento item : itemFormePagamentos) {
                xVals.add(item.getTipoPagamento());

                if (item.getValore() < min) {
                    min = item.getValore();
                }

                if (item.getValore() > max) {
                    max = item.getValore();
                }

                yVals.add(new BarEntry(item.getValore(), y++));
            }

            if (xVals != null && yVals != null) {
                BarDataSet set1;

                // Legend: the mtab10 string and the start period, plus the rf37 string and the end
                // period when the two differ ignoring case.
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                    set1 = new BarDataSet(yVals, getActivity().getResources().getString(R.string.mtab10) + " " + RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    set1 = new BarDataSet(yVals, getActivity().getResources().getString(R.string.mtab10) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                }
                set1.setColor(getResources().getColor(R.color.colorStatics, null));
                set1.setValueTextSize(10f);
                set1.setBarSpacePercent(15f);

                List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(set1);

                BarData mydata = new BarData(xVals, dataSets);
                // Applies to every data set in mydata, so value labels are drawn at 14 rather than
                // the 10 set on set1.
                mydata.setValueTextSize(14f);
                YAxis leftAxis = mChart.getAxisLeft();

                leftAxis.removeAllLimitLines(); // reset all limit lines
                leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                leftAxis.setStartAtZero(false);
                leftAxis.disableGridDashedLine();
                leftAxis.setDrawLimitLinesBehindData(true);

                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setEnabled(false);

                mChart.animateX(1000, Easing.EasingOption.EaseInBounce);
                mChart.getLegend().setForm(Legend.LegendForm.LINE);

                // A largest combined value of 1000 gives an axis top of 1150.
                leftAxis.setAxisMaxValue(max + ((max / 100) * 15));

                if (min > 0) {
                    leftAxis.setAxisMinValue(0);
                } else {
                    leftAxis.setAxisMinValue(min);
                }

                mChart.setData(mydata);
                mChart.setDescription("");
            }
        }

        // Invoice entries are shown as loaded: merging added their amounts to receipt entries
        // without changing the invoice entries themselves.
        if (RapportoFinanziarioActivity.itemRapporto.getRfFormePagamentoFattura() != null) {
            RFFormePagamentoAdapter adapterFattura = new RFFormePagamentoAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfFormePagamentoFattura());
            this.listViewFormePagamentoFatture.setAdapter(adapterFattura);

            int y = 0;

            xValsFatture = new ArrayList<String>();
            yValsFatture = new ArrayList<BarEntry>();

            for (RF_FormePagamento item : RapportoFinanziarioActivity.itemRapporto.getRfFormePagamentoFattura()) {
                xValsFatture.add(item.getTipoPagamento());

                if (item.getValore() < minFatt) {
                    minFatt = item.getValore();
                }

                if (item.getValore() > maxFatt) {
                    maxFatt = item.getValore();
                }

                yValsFatture.add(new BarEntry(item.getValore(), y++));
            }

            if (xValsFatture != null && yValsFatture != null) {
                BarDataSet set1;
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                    set1 = new BarDataSet(yValsFatture, getActivity().getResources().getString(R.string.mtab10) + " " + RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    set1 = new BarDataSet(yValsFatture, getActivity().getResources().getString(R.string.mtab10) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                }
                set1.setColor(getResources().getColor(R.color.colorStatics, null));
                set1.setValueTextSize(10f);
                set1.setBarSpacePercent(15f);

                List<IBarDataSet> dataSets2 = new ArrayList<IBarDataSet>();
                dataSets2.add(set1);

                BarData mydata = new BarData(xValsFatture, dataSets2);
                mydata.setValueTextSize(14f);
                YAxis leftAxis = mChartFatture.getAxisLeft();

                leftAxis.removeAllLimitLines(); // reset all limit lines
                leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                leftAxis.setStartAtZero(false);
                leftAxis.disableGridDashedLine();
                leftAxis.setDrawLimitLinesBehindData(true);

                YAxis rightAxis2 = mChartFatture.getAxisRight();
                rightAxis2.setEnabled(false);

                mChartFatture.animateX(1000, Easing.EasingOption.EaseInBounce);
                mChartFatture.getLegend().setForm(Legend.LegendForm.LINE);

                // With maxFatt 300 the axis tops out at 345; the bottom is minFatt, which is 0
                // unless an invoice value is negative.
                leftAxis.setAxisMaxValue(maxFatt + ((maxFatt / 100) * 15));
                if (minFatt > 0) {
                    leftAxis.setAxisMinValue(0);
                } else {
                    leftAxis.setAxisMinValue(minFatt);
                }

                mChartFatture.setData(mydata);
                mChartFatture.setDescription("");
            }
        }

        return v;
    }
}
