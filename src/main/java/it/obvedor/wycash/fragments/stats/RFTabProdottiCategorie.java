/*
 * Shows two sales rankings from the shared report held in
 * RapportoFinanziarioActivity.itemRapporto: categories and products, each as a list and, outside
 * portrait, as a bar chart. Both charts are built the same way: each total becomes a bar, the
 * lowest and highest totals set the left axis range, and the legend shows the report period. Pro
 * users can tap a category, which stores its id as the report's category filter and rebuilds the
 * product list and chart through reloadProduct(). The clear-filter button sets the filter back to
 * 0 and runs the same reload, which also hides the button again.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.stats.MyYAxisValueFormatter;
import it.obvedor.wycash.adapters.stats.RFCategoriePiuVenduteAdapter;
import it.obvedor.wycash.adapters.stats.RFProdottiPiuVendutiAdapter;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;

import java.util.ArrayList;

/**
 * Holds no report data of its own: every list, chart and label reads the static report and period
 * fields of RapportoFinanziarioActivity, so those must be set before this fragment creates its
 * view.
 */
public class RFTabProdottiCategorie extends Fragment {
    private ListView listViewCategorie;
    private ListView listViewProdotti;

    private BarChart chartCategorie;
    private BarChart chartProdotti;

    private ImageButton btClearFilter;

    /**
     * Created only when the report has categories; the category click listener and the
     * clear-filter button both read its selection.
     */
    private RFCategoriePiuVenduteAdapter mostSalesProductsAdapter;
    /**
     * Created in onCreateView when a product list exists; reloadProduct() reuses this instance and
     * pushes new rows into it, so it must exist before any reload.
     */
    private RFProdottiPiuVendutiAdapter RFProdottiPiuVendutiAdapter;

    /**
     * Chart labels and bars are kept as parallel lists: the entry built with index i is drawn
     * under the label at position i.
     */
    private ArrayList<String> xValues;
    private ArrayList<BarEntry> yValues;
    /**
     * Reset to 0 before each chart is filled, so each chart's axis fits only its own totals. min
     * never rises above 0 and max never falls below 0.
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

        View view = inflater.inflate(R.layout.rftab_prodotti, container, false);

        listViewCategorie = (ListView) view.findViewById(R.id.listViewCategorie);
        listViewProdotti = (ListView) view.findViewById(R.id.listViewProdotti);
        chartCategorie =(BarChart)view.findViewById(R.id.chartCategorie);
        chartProdotti =(BarChart)view.findViewById(R.id.chartProdotti);
        btClearFilter =(ImageButton)view.findViewById(R.id.btClearFilter);
        // Both charts and the clear button start hidden, so in portrait, where the chart-building
        // blocks are skipped, the charts stay invisible.
        chartProdotti.setVisibility(View.INVISIBLE);
        chartCategorie.setVisibility(View.INVISIBLE);
        btClearFilter.setVisibility(View.INVISIBLE);

        if(RapportoFinanziarioActivity.itemRapporto.getRfCategorie()!=null){
            mostSalesProductsAdapter = new RFCategoriePiuVenduteAdapter(getContext(), RapportoFinanziarioActivity.itemRapporto.getRfCategorie(), RapportoFinanziarioActivity.itemRapporto.getAlberoCat());
            listViewCategorie.setAdapter(mostSalesProductsAdapter);

            // Category selection is wired only for pro users; for others the list shows rows but a
            // tap changes no filter.
            if (WycashApplication.getAo(getContext()).isPro()) {
                // A tap highlights the row, writes its category id into the shared report as the
                // filter and then rebuilds the product side from the report.
                listViewCategorie.setOnItemClickListener((parent, view1, position, id) -> {
                    mostSalesProductsAdapter.setSelected(position);
                    RF_ItemCategorie mostSalesProductsItem = mostSalesProductsAdapter.getItemSelected();
                    RapportoFinanziarioActivity.itemRapporto.setIdCatFilter(mostSalesProductsItem.getIdCat());
                    reloadProduct();
                });
            }

            // The lists are replaced here and again before each product chart, so the lists
            // already handed to the category chart are not touched when the product data is
            // rebuilt.
            xValues = new ArrayList<>();
            yValues = new ArrayList<>();

            // Charts are filled only when WycashModels.isPotrait() is false.
            if(!WycashModels.isPotrait()){
                // min and max are zeroed first so the category axis fits only category totals.
                min = 0;
                max = 0;
                int i=0;
                for(RF_ItemCategorie rf_itemCategorie : RapportoFinanziarioActivity.itemRapporto.getRfCategorie()){
                    if(rf_itemCategorie.getTotale()<min){
                        min=(float)rf_itemCategorie.getTotale();
                    }
                    if(rf_itemCategorie.getTotale()>max) {
                        max = (float)rf_itemCategorie.getTotale();
                    }
                    // The bar label is the category description looked up from its id, not the id
                    // itself.
                    xValues.add(RapportoFinanziarioActivity.itemRapporto.getDescCategoria(rf_itemCategorie.getIdCat()));
                    yValues.add(new BarEntry(((float)rf_itemCategorie.getTotale()), i));
                    i++;
                }

                if(xValues!=null && yValues!=null) {
                    BarDataSet barDataSet=null;
                    // The legend shows one period when the start and end periods match ignoring
                    // case, for example a label followed by the start period; otherwise it shows
                    // start, the rf37 text and end.
                    if(RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                        barDataSet = new BarDataSet(yValues, getActivity().getResources().getString(R.string.el_38) +" "+RapportoFinanziarioActivity.dalPeriodo);
                    }else{
                        barDataSet = new BarDataSet(yValues, getActivity().getResources().getString(R.string.el_38) +" "+ RapportoFinanziarioActivity.dalPeriodo +getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                    }
                    barDataSet.setColor(getResources().getColor(R.color.colorStatics, null));
                    barDataSet.setValueTextSize(10);
                    barDataSet.setBarSpacePercent(15f);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(barDataSet);

                    BarData data = new BarData(xValues, dataSets);
                    // This size is applied to every data set in the chart, so category values are
                    // drawn at 14 even though the set was given 10 above.
                    data.setValueTextSize(14f);

                    YAxis leftAxis = chartCategorie.getAxisLeft();
                    leftAxis.removeAllLimitLines();
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    // Turning off start-at-zero lets the explicit minimum below take effect, so
                    // negative totals can sit below the zero line.
                    leftAxis.setStartAtZero(false);
                    leftAxis.disableGridDashedLine();
                    leftAxis.setDrawLimitLinesBehindData(true);

                    chartCategorie.getAxisRight().setEnabled(false);

                    chartCategorie.animateX(1000, Easing.EasingOption.EaseInBounce);

                    Legend l = chartCategorie.getLegend();
                    l.setForm(Legend.LegendForm.LINE);

                    // Leaves 15 percent headroom over the largest total: a max of 200 gives an
                    // axis top of 230. If no total is above 0, max stays 0 and the top is 0.
                    leftAxis.setAxisMaxValue(max+(max/100)*15);
                    if(min>0){
                        leftAxis.setAxisMinValue(0);
                    }else{
                        // min is 0 or the most negative total, for example -40 when one category
                        // lost 40, so the axis starts there.
                        leftAxis.setAxisMinValue(min);
                    }
                    chartCategorie.setData(data);
                    chartCategorie.setDescription("");
                    chartCategorie.setVisibility(View.VISIBLE);
                }
            }
        }

        // The product list is read through the report's category-filtered accessor, the same one
        // reloadProduct() reads after the filter changes.
        if(RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat()!=null) {
            RFProdottiPiuVendutiAdapter = new RFProdottiPiuVendutiAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat());
            listViewProdotti.setAdapter(RFProdottiPiuVendutiAdapter);


            xValues = new ArrayList<>();
            yValues = new ArrayList<>();

            if(!WycashModels.isPotrait()){
                min = 0;
                max = 0;
                int i=0;
                for(RF_ItemProdotti rf_itemProdotti : RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat()){
                    if(rf_itemProdotti.getTotale()<min){
                        min=(float)rf_itemProdotti.getTotale();
                    }
                    if(rf_itemProdotti.getTotale()>max){
                        max=(float)rf_itemProdotti.getTotale();
                    }
                    // Products are labelled on the chart by their code.
                    xValues.add(rf_itemProdotti.getCodice());
                    yValues.add(new BarEntry(((float)rf_itemProdotti.getTotale()), i));
                    i++;
                }

                if(xValues!=null && yValues!=null) {
                    BarDataSet barDataSet=null;
                    if(RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                        barDataSet = new BarDataSet(yValues, getActivity().getResources().getString(R.string.el_39) +" "+RapportoFinanziarioActivity.dalPeriodo );
                    }else{
                        barDataSet = new BarDataSet(yValues, getActivity().getResources().getString(R.string.el_39) +" "+ RapportoFinanziarioActivity.dalPeriodo +getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                    }
                    barDataSet.setColor(getResources().getColor(R.color.colorStatics, null));
                    barDataSet.setValueTextSize(10);
                    barDataSet.setBarSpacePercent(15f);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(barDataSet);

                    BarData data = new BarData(xValues, dataSets);
                    // The product chart keeps value text at 10, unlike the category chart's 14.
                    data.setValueTextSize(10f);

                    YAxis leftAxis = chartProdotti.getAxisLeft();
                    leftAxis.removeAllLimitLines();
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    leftAxis.setStartAtZero(false);
                    leftAxis.disableGridDashedLine();
                    leftAxis.setDrawLimitLinesBehindData(true);

                    chartProdotti.getAxisRight().setEnabled(false);
                    chartProdotti.animateX(1000, Easing.EasingOption.EaseInBounce);

                    Legend l = chartProdotti.getLegend();
                    l.setForm(Legend.LegendForm.LINE);

                    // The same 15 percent rule as the category chart: totals peaking at 80 give an
                    // axis top of 92.
                    leftAxis.setAxisMaxValue(max+(max/100)*15);
                    if(min>0){
                        leftAxis.setAxisMinValue(0);
                    }else{
                        leftAxis.setAxisMinValue(min);
                    }
                    chartProdotti.setData(data);
                    chartProdotti.setDescription("");
                    chartProdotti.setVisibility(View.VISIBLE);
                }


            }
        }
        // Clearing removes the row highlight with -1 and sets filter 0, the value reloadProduct()
        // treats as no filter, so the button hides again after the reload.
        btClearFilter.setOnClickListener(v -> {
            mostSalesProductsAdapter.setSelected(-1);
            RapportoFinanziarioActivity.itemRapporto.setIdCatFilter(0);
            reloadProduct();
        });

        return view;
    }

    /**
     * Rebuilds the product list and, outside portrait, the product chart from the report's current
     * filtered products. It repeats the product steps of onCreateView, so a change to one should
     * be mirrored in the other. The button's visibility follows the filter on every call: any
     * non-zero category id shows it, and 0 hides it.
     */
    private void reloadProduct(){
        btClearFilter.setVisibility(RapportoFinanziarioActivity.itemRapporto.getIdCatFilter()==0?View.INVISIBLE:View.VISIBLE);
        if(RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat()!=null) {
            // The adapter from onCreateView is refreshed in place rather than replaced, so the
            // ListView keeps the same adapter.
            RFProdottiPiuVendutiAdapter.updateItem(RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat());

            xValues = new ArrayList<>();
            yValues = new ArrayList<>();

            // Outside portrait the chart is rebuilt from scratch with freshly zeroed bounds, so a
            // narrower category filter can shrink the axis.
            if(!WycashModels.isPotrait()){
                min = 0;
                max = 0;
                int i=0;
                for(RF_ItemProdotti rf_itemProdotti : RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat()){
                    if(rf_itemProdotti.getTotale()<min){
                        min=(float)rf_itemProdotti.getTotale();
                    }
                    if(rf_itemProdotti.getTotale()>max){
                        max=(float)rf_itemProdotti.getTotale();
                    }
                    xValues.add(rf_itemProdotti.getCodice());
                    yValues.add(new BarEntry(((float)rf_itemProdotti.getTotale()), i));
                    i++;
                }

                if(xValues!=null && yValues!=null) {
                    BarDataSet barDataSet=null;
                    if(RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                        barDataSet = new BarDataSet(yValues, getActivity().getResources().getString(R.string.el_39) +" "+RapportoFinanziarioActivity.dalPeriodo );
                    }else{
                        barDataSet = new BarDataSet(yValues, getActivity().getResources().getString(R.string.el_39) +" "+ RapportoFinanziarioActivity.dalPeriodo +getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                    }
                    barDataSet.setColor(getResources().getColor(R.color.colorStatics, null));
                    barDataSet.setValueTextSize(10);
                    barDataSet.setBarSpacePercent(15f);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(barDataSet);

                    BarData data = new BarData(xValues, dataSets);
                    data.setValueTextSize(10f);

                    YAxis leftAxis = chartProdotti.getAxisLeft();
                    leftAxis.removeAllLimitLines();
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    leftAxis.setStartAtZero(false);
                    leftAxis.disableGridDashedLine();
                    leftAxis.setDrawLimitLinesBehindData(true);

                    chartProdotti.getAxisRight().setEnabled(false);
                    chartProdotti.animateX(1000, Easing.EasingOption.EaseInBounce);

                    Legend l = chartProdotti.getLegend();
                    l.setForm(Legend.LegendForm.LINE);

                    leftAxis.setAxisMaxValue(max+(max/100)*15);
                    if(min>0){
                        leftAxis.setAxisMinValue(0);
                    }else{
                        leftAxis.setAxisMinValue(min);
                    }
                    // setData replaces the chart's previous product data with the filtered set.
                    chartProdotti.setData(data);
                    chartProdotti.setDescription("");
                    chartProdotti.setVisibility(View.VISIBLE);
                }


            }
        }
    }
}
