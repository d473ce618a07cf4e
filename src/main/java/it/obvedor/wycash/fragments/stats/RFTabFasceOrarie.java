/*
 * Builds the time-slot tab: a list of slots and a filled line chart of their totals, both taken
 * from the static report object in RapportoFinanziarioActivity. onCreateView binds both views and
 * gives the slot list to RFFasceOrarieAdapter. It then walks the same list once to build parallel
 * label and value lists and wraps them in a LineDataSet labelled with the report period. When
 * there is no slot list, neither view gets data.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.RapportoFinanziarioActivity;
import it.obvedor.wycash.adapters.stats.RFFasceOrarieAdapter;
import it.obvedor.wycash.models.stats.RF_FasciaOraria;

import java.util.ArrayList;

public class RFTabFasceOrarie extends Fragment {

    private LineChart mChart;

    private ArrayList<String> xVals;
    private ArrayList<Entry> yVals;
    private ListView listViewFasceOrarie;


    private float min = 0f;
    private float max = 0f;

    public RFTabFasceOrarie() {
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

        View view = inflater.inflate(R.layout.rftab_fasceorarie, container, false);

        listViewFasceOrarie = view.findViewById(R.id.listViewFasceOrarie);
        mChart = view.findViewById(R.id.chart);

        if(RapportoFinanziarioActivity.itemRapporto.getRfFasceOrarie() != null){

            RFFasceOrarieAdapter adapter = new RFFasceOrarieAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfFasceOrarie());
            listViewFasceOrarie.setAdapter(adapter);

            xVals = new ArrayList<String>();
            yVals = new ArrayList<Entry>();

            int i = 0;

            for (RF_FasciaOraria item : RapportoFinanziarioActivity.itemRapporto.getRfFasceOrarie()){
                xVals.add(item.getDescrizione());
                if(item.getTotale() < min)
                    min = item.getTotale();
                if(item.getTotale() > max)
                    max = item.getTotale();

                // The second Entry argument is the position in xVals, so point i is drawn at the
                // i-th slot label in list order.
                yVals.add(new Entry(item.getTotale(), i));
                i++;
            }

            if (xVals != null && yVals != null) {

                LineDataSet set1;

                // The legend is the mtab12 string, a space and the start period. When the start
                // and end periods differ, ignoring case, the rf37 string and the end period are
                // appended.
                if(RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)){
                    set1 = new LineDataSet(yVals, getActivity().getResources().getString(R.string.mtab12) +" "+RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    set1 = new LineDataSet(yVals, getActivity().getResources().getString(R.string.mtab12) +" "+RapportoFinanziarioActivity.dalPeriodo+getResources().getString(R.string.rf37)+RapportoFinanziarioActivity.alPeriodo);
                }

                // The whole line is drawn in one resource color. setDrawFilled shades the area
                // below the line, and the circles at each point are turned off.
                set1.setColor(getResources().getColor(R.color.colorStatics));

                set1.setValueTextSize(10f);

                set1.setDrawFilled(true);
                set1.setDrawCircles(false);

                LineData data = new LineData(xVals, set1);

                // This animates along the y axis for 1000 ms with a bounce easing. The empty
                // description string below leaves no description text on the chart.
                mChart.animateY(1000, Easing.EasingOption.EaseInBounce);

                mChart.setData(data);
                mChart.setDescription("");

            }
        }

        return view;
    }
}
