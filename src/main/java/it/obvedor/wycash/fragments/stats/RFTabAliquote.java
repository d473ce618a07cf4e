/*
 * Builds the VAT-rate tab: a list of rates and a pie chart of their totals, both taken from the
 * static report object in RapportoFinanziarioActivity. onCreateView binds the list and chart and
 * hands the rate list to RFAliquoteIvaAdapter. It then walks the same list once to fill parallel
 * label, value and color lists, and wraps them in a PieDataSet labelled with the report period.
 * When the report has no rate list, neither view gets data.
 */
package it.obvedor.wycash.fragments.stats;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.RapportoFinanziarioActivity;
import it.obvedor.wycash.adapters.stats.RFAliquoteIvaAdapter;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;

import java.util.ArrayList;
import java.util.Random;

public class RFTabAliquote extends Fragment {

    private PieChart mChart;

    /**
     * xVals, yVals and colors are parallel lists: entry i of each describes the i-th rate in
     * report order.
     */
    private ArrayList<String> xVals;
    private ArrayList<Entry> yVals;
    private ArrayList<Integer> colors;
    private ListView listViewAliquote;

    private float min = 0f;
    private float max = 0f;

    public RFTabAliquote() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.rftab_aliquote, container, false);

        listViewAliquote = view.findViewById(R.id.listViewAliquote);
        mChart = view.findViewById(R.id.chart);

        if(RapportoFinanziarioActivity.itemRapporto.getRfAliquoteIva() != null){

            RFAliquoteIvaAdapter adapter = new RFAliquoteIvaAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfAliquoteIva());
            listViewAliquote.setAdapter(adapter);

            xVals = new ArrayList<String>();
            yVals = new ArrayList<Entry>();
            colors = new ArrayList<Integer>();

            int i = 0;
            // A new Random is created on each view creation, so slice colors are fully opaque but
            // change every time the tab is rebuilt, and two rates can get near-identical colors.
            Random mRandom = new Random();
            for (RF_AliquoteIva item : RapportoFinanziarioActivity.itemRapporto.getRfAliquoteIva()){
                xVals.add(item.getDescrizioneAliquota());
                colors.add(Color.argb(255, mRandom.nextInt(256), mRandom.nextInt(256), mRandom.nextInt(256)));
                if(item.getTotaleAliquota() < min)
                    min = (float) item.getTotaleAliquota();
                if(item.getTotaleAliquota() > max)
                    max = (float) item.getTotaleAliquota();

                // The second Entry argument is the index into xVals, so the slice built from the
                // value at i takes the label at position i. Totals are cast to float for the
                // chart.
                yVals.add(new Entry((float)item.getTotaleAliquota(), i));
                i++;
            }

            if (xVals != null && yVals != null) {

                PieDataSet set1;

                // Periods are compared ignoring case. If they match, the legend is the mtab11
                // string, a space and the single period; otherwise the rf37 string is placed
                // between the start and end periods.
                if(RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)){
                    set1 = new PieDataSet(yVals, getActivity().getResources().getString(R.string.mtab11) +" "+RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    set1 = new PieDataSet(yVals, getActivity().getResources().getString(R.string.mtab11) +" "+RapportoFinanziarioActivity.dalPeriodo+getResources().getString(R.string.rf37)+RapportoFinanziarioActivity.alPeriodo);
                }

                set1.setValueTextSize(10f);
                set1.setDrawValues(true);
                set1.setColors(colors);

                PieData data = new PieData(xVals, set1);
                data.setValueTextSize(14f);

                mChart.setData(data);
                mChart.setDescription("");
                // The empty description string leaves no description text on the chart. The
                // animation runs for 1000 ms along the x axis with a bounce easing.
                mChart.animateX(1000, Easing.EasingOption.EaseInBounce);

            }

        }


        return view;
    }
}
