/*
 * Shows the sales of either cashiers or waiters for the financial report, as a list and a bar
 * chart; the type passed at construction picks which. All data comes from static fields of
 * RapportoFinanziarioActivity: the report in itemRapporto and the period strings dalPeriodo and
 * alPeriodo. These must be filled before the view is created. onCreateView picks the matching
 * section and adapter, collects one bar per operator while tracking the lowest and highest value,
 * then sets the axis range from those bounds.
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
import it.obvedor.wycash.adapters.stats.RFVenditeCameriereAdapter;
import it.obvedor.wycash.adapters.stats.RFVenditeCassiereAdapter;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;

import java.util.ArrayList;

public class RFTabOperatori extends Fragment
{
    private ListView listViewOperatori;
    private LinearLayout llRfOperatori;
    private LinearLayout llRfCamerieri;
    private String strChart;
    /**
     * Bar labels, one per operator in list order. Stays null when the report has no list for the
     * chosen type, which skips the chart.
     */
    private ArrayList<String> xValues;
    /**
     * Bar values; entry i pairs with label i in xValues.
     */
    private ArrayList<BarEntry> yValues;
    private BarChart mChart;

    public enum OperatoriTabType {
        CASSIERI,
        CAMERIERI
    }

    /**
     * Lowest and highest sales value seen. Both start at 0 and only widen, so the axis range built
     * from them always contains zero.
     */
    private float min = 0f;
    private float max = 0f;

    /**
     * Which operators to show; it is null only when the no-argument constructor was used.
     */
    private final OperatoriTabType operatoriTabType;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public RFTabOperatori() {
        this(null);
    }

    public RFTabOperatori(OperatoriTabType type) {
        this.operatoriTabType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A tab recreated without its type has nothing to show, so it removes itself from the
        // parent fragment manager at once.
        if (operatoriTabType == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.rftab_operatori, container, false);

        listViewOperatori = (ListView) rootView.findViewById(R.id.listViewOperatori);
        llRfOperatori = (LinearLayout) rootView.findViewById(R.id.llRFOperatori);
        llRfCamerieri = (LinearLayout) rootView.findViewById(R.id.llRFCamerieri);
        AppCompatTextView lbVendutoPer = (AppCompatTextView) rootView.findViewById(R.id.lbVendutoPer);
        mChart = (BarChart) rootView.findViewById(R.id.chart);

        // The cashier and waiter branches differ only in the visible section, the title string,
        // the adapter and the name getter; the bar building is the same.
        if(operatoriTabType.equals(OperatoriTabType.CASSIERI)) {
            strChart = getString(R.string.el_41);

            llRfOperatori.setVisibility(View.VISIBLE);
            llRfCamerieri.setVisibility(View.GONE);

            if (RapportoFinanziarioActivity.itemRapporto.getRfVenditaCassieri() != null) {
                RFVenditeCassiereAdapter adp = new RFVenditeCassiereAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfVenditaCassieri());
                listViewOperatori.setAdapter(adp);

                xValues = new ArrayList<>();
                yValues = new ArrayList<>();

                // i is the bar's position on the x axis, so each bar and its label in xValues
                // share the same index.
                int i = 0;
                for (RF_VenditaCassiere c : RapportoFinanziarioActivity.itemRapporto.getRfVenditaCassieri()) {

                    if (c.getValoreEuro() < min)
                        min = (float) c.getValoreEuro();

                    if (c.getValoreEuro() > max)
                        max = (float) c.getValoreEuro();

                    xValues.add(c.getNominativoCassiere());
                    yValues.add(new BarEntry((float) c.getValoreEuro(), i));

                    i++;
                }

            }
        } else {
            strChart = getString(R.string.el_42);

            llRfOperatori.setVisibility(View.GONE);
            llRfCamerieri.setVisibility(View.VISIBLE);

            if (RapportoFinanziarioActivity.itemRapporto.getRfVenditaCamerieri()  != null) {
                RFVenditeCameriereAdapter adp = new RFVenditeCameriereAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfVenditaCamerieri());
                listViewOperatori.setAdapter(adp);

                xValues = new ArrayList<>();
                yValues = new ArrayList<>();

                int i = 0;
                for (RF_VenditaCameriere c : RapportoFinanziarioActivity.itemRapporto.getRfVenditaCamerieri() ) {

                    if (c.getValoreEuro() < min)
                        min = (float) c.getValoreEuro();

                    if (c.getValoreEuro() > max)
                        max = (float) c.getValoreEuro();

                    xValues.add(c.getNominativo());
                    yValues.add(new BarEntry((float) c.getValoreEuro(), i));

                    i++;
                }

            }
        }

        // Stampo strChart con la maiuscola solo sulla prima lettera per esempio: Venduto per Cassieri
        lbVendutoPer.setText("Venduto per " + WycashController.myCapitalize(strChart.toLowerCase()));

        // Both lists are created together, so this fails only when the report list for the type
        // was null. The chart is then left untouched.
        if(!(xValues == null || yValues == null)) {
            BarDataSet bds;
            // When the start and end of the period match (ignoring case), the legend shows one
            // date. Otherwise it shows both, joined by the rf37 string.
            if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                bds = new BarDataSet(yValues, String.valueOf(strChart + " " + RapportoFinanziarioActivity.dalPeriodo));
            else
                bds = new BarDataSet(yValues, String.valueOf(strChart + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo));
            bds.setColor(getResources().getColor(R.color.colorStatics, null));
            bds.setValueTextSize(10f);
            bds.setBarSpacePercent(15f);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(bds);

            BarData barData = new BarData(xValues, dataSets);
            barData.setValueTextSize(14f);

            // The chart's left axis gets the value formatter and the range, while the right axis
            // is switched off below.
            YAxis rightAxis = mChart.getAxisLeft();
            rightAxis.removeAllLimitLines();
            rightAxis.setValueFormatter(new MyYAxisValueFormatter());
            rightAxis.setStartAtZero(false);
            rightAxis.disableGridDashedLine();
            rightAxis.setDrawLimitLinesBehindData(true);

            YAxis leftAxis = mChart.getAxisRight();
            leftAxis.setEnabled(false);

            mChart.animateX(1000, Easing.EasingOption.EaseInBounce);
            Legend l = mChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);

            // Leaves 15% headroom above the tallest bar: for max 120 the top is 120 + 18 = 138.
            rightAxis.setAxisMaxValue(max + ((max / 100f) * 15f));

            // With values 120, -30 and 50, min is -30 and the axis starts at -30. With no negative
            // value, min stays 0 and the axis starts at 0.
            if (min > 0)
                rightAxis.setAxisMinValue(0);
            else
                rightAxis.setAxisMinValue(min);

            mChart.setData(barData);
            // An empty string hides the chart's description text.
            mChart.setDescription("");
            mChart.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
}
