/*
 * Shows restaurant sales totals from the shared report as a list and a bar chart, one row and one
 * bar per entry of getRfRistorazione(). Each entry's description is resolved with the list of
 * rooms read from the database, which is also passed to the list adapter. The chart uses the same
 * scaling as the product charts: the highest total plus 15 percent on top, and the lowest total as
 * the bottom when it is below 0.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import it.obvedor.wycash.adapters.stats.RFRistorazioneAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stats.RF_Ristorazione;

import java.util.ArrayList;

public class RFTabRistorazione extends Fragment {

    private ListView listViewFasceOrarie;
    private BarChart mChart;

    private ArrayList<String> xValues;
    private ArrayList<BarEntry> yValues;
    /**
     * Unlike the product fragment, these bounds are not zeroed before the loop, so they start from
     * the field initial values.
     */
    private float min = 0;
    private float max = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rftab_ristorazione, container, false);

        listViewFasceOrarie = (ListView) view.findViewById(R.id.listViewFasceOrarie);
        mChart =(BarChart)view.findViewById(R.id.chart);
        // When the report has no restaurant data, the list gets no adapter and the chart gets no
        // data.
        if(RapportoFinanziarioActivity.itemRapporto.getRfRistorazione()!=null){
            // Rooms are loaded from DBHandler once and shared by the adapter and the chart labels,
            // so both describe entries the same way.
            ArrayList<Sala> salaArrayList = DBHandler.getInstance(getContext()).getAllSale(false);
            RFRistorazioneAdapter RFRistorazioneAdapter=new RFRistorazioneAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfRistorazione(), salaArrayList);
            listViewFasceOrarie.setAdapter(RFRistorazioneAdapter);

            xValues = new ArrayList<>();
            yValues = new ArrayList<>();

            int i=0;
            for(RF_Ristorazione ristorazione : RapportoFinanziarioActivity.itemRapporto.getRfRistorazione()){
                // Each label is the entry's description built against the room list; the bar at
                // index i is drawn under it.
                xValues.add(ristorazione.getDescrizione(salaArrayList));
                if(ristorazione.getTotale()<min){
                    min=ristorazione.getTotale();
                }
                if(ristorazione.getTotale()>max){
                    max=ristorazione.getTotale();
                }
                // getTotale() is used here without a cast, unlike the product totals in the other
                // fragment.
                yValues.add(new BarEntry(ristorazione.getTotale(), i));
                i++;
            }

            if(xValues!=null && yValues!=null) {
                BarDataSet barDataSet=null;
                // The legend text starts with a fixed "VENDUTO " prefix and shows one period when
                // start and end match ignoring case, otherwise start, the rf37 text and end.
                if(RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                    barDataSet = new BarDataSet(yValues, "VENDUTO " + RapportoFinanziarioActivity.dalPeriodo);
                }else{
                    barDataSet = new BarDataSet(yValues, "VENDUTO " +RapportoFinanziarioActivity.dalPeriodo +getResources().getString(R.string.rf37)+ RapportoFinanziarioActivity.alPeriodo);
                }
                barDataSet.setColor(getResources().getColor(R.color.colorStatics, null));
                barDataSet.setValueTextSize(10);
                barDataSet.setBarSpacePercent(15f);

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(barDataSet);

                BarData data = new BarData(xValues, dataSets);
                data.setValueTextSize(10f);

                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.removeAllLimitLines();
                leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                leftAxis.setStartAtZero(false);
                leftAxis.disableGridDashedLine();
                leftAxis.setDrawLimitLinesBehindData(true);

                mChart.getAxisRight().setEnabled(false);
                mChart.animateX(1000, Easing.EasingOption.EaseInBounce);

                Legend l = mChart.getLegend();
                l.setForm(Legend.LegendForm.LINE);

                // A top total of 1000 gives an axis top of 1150.
                leftAxis.setAxisMaxValue(max+(max/100)*15);
                if(min>0){
                    leftAxis.setAxisMinValue(0);
                }else{
                    // With no negative totals, min is still 0 and the axis starts at zero; a
                    // negative total such as -25 becomes the axis bottom.
                    leftAxis.setAxisMinValue(min);
                }
                mChart.setData(data);
                mChart.setDescription("");
                // This chart is never hidden first, so unlike the product fragment it keeps its
                // layout visibility when there is no restaurant data.
                mChart.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
