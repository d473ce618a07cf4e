/*
 * Shows fidelity-card statistics for the financial report as a list and a bar chart, with a
 * spinner that picks the breakdown. The rows live in the static
 * RapportoFinanziarioActivity.itemRapporto and the query filter in the static
 * RapportoFinanziarioActivity.filterFidelity, so this tab reads and replaces state it shares with
 * the rest of the report. onCreateView sets up the spinner and, when rows are already loaded,
 * starts a LoadDataByType run that only renders them. Each spinner selection starts a run that
 * queries dbHandler on a background thread, stores the result in itemRapporto, then rebuilds the
 * list adapter, column header and chart on the main thread.
 */
package it.obvedor.wycash.fragments.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;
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
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.stats.MyYAxisValueFormatter;
import it.obvedor.wycash.adapters.stats.RFFidelityCardAdapter;
import it.obvedor.wycash.adapters.stats.RFFidelityPiuVendutiAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.models.stats.RF_ItemFidelityCard;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner LoadDataByType task writes to listView, chart and both labels, so onCreateView must
 * have bound them before any run finishes.
 */
public class RFTabFidelityCard extends Fragment {

    /**
     * Used on the background thread by LoadDataByType for every non-first query; null when the
     * no-argument constructor was used.
     */
    private final DBHandler dbHandler;
    
    private ListView listView;
    private BarChart chart;

    /**
     * Rebuilt on each render; entry i here pairs with entry i of yValues.
     */
    private ArrayList<String> xValues;
    private ArrayList<BarEntry> yValues;
    
    private AppCompatTextView lblFidelityCard;
    private AppCompatTextView lblNominativo;

    /**
     * Both are reset to 0 at the start of each load, so they reflect only the current data. min
     * never rises above 0 and max never falls below 0.
     */
    private float min = 0, max = 0;

    /**
     * Spinner entries when the licence check passes. The selected position is turned into a
     * TIPO_STATISTICA by ordinal, so this order must match the enum's: position 3, for instance,
     * selects Age.
     */
    String[] WYFIDELITY = {"Fidelity Card", "Città", "Professione", "Età", "Nazione", "Provincia", "Genere", "Profilo Fidelity Card"};
    
    /**
     * The single position 0 maps to TIPO_STATISTICA.FidelityCard.
     */
    String[] BASIC_FIDELITY = {"Fidelity Card"};

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public RFTabFidelityCard() {
        this(null);
    }

    public RFTabFidelityCard(DBHandler dbHandler) {
        this.dbHandler = dbHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dbHandler == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @SuppressLint({"NewApi", "RestrictedApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rftab_fidelity, container, false);

        LinearLayout llWyfidelity = (LinearLayout) v.findViewById(R.id.llWyfidelity);
        
        lblFidelityCard = (AppCompatTextView) v.findViewById(R.id.lblFidelityCard);
        lblNominativo = (AppCompatTextView) v.findViewById(R.id.lblNominativo);

        AppCompatSpinner spinnerStatistica = (AppCompatSpinner) v.findViewById(R.id.spinnerStatisticheFidelity);

        listView = (ListView) v.findViewById(R.id.listView);
        chart = (BarChart) v.findViewById(R.id.chart);

        LinearLayout llNascondi = (LinearLayout) v.findViewById(R.id.llNascondi);
        llNascondi.setVisibility(View.GONE);

        // When getIdCameriere() is positive or filterByCat() is true, the tab shows llNascondi,
        // empties the shared fidelity list and returns before any spinner adapter, listener or
        // chart is set up.
        if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0 || RapportoFinanziarioActivity.filterRapportoFinanziario.filterByCat()) {
            llNascondi.setVisibility(View.VISIBLE);

            if (RapportoFinanziarioActivity.itemRapporto.getRfFidelityCard() != null) {
                RapportoFinanziarioActivity.itemRapporto.getRfFidelityCard().clear();
            }

            return v;
        }

        ArrayAdapter adapterSpinner = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, WYFIDELITY);
        
        // Without the licence, llWyfidelity is hidden and only the FidelityCard breakdown can be
        // picked.
        if (!WycashApplication.getAo(getContext()).CheckWyfidelityLicenceActivation()) {
            llWyfidelity.setVisibility(View.GONE);
            adapterSpinner = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, BASIC_FIDELITY);
        }

        chart.setVisibility(View.INVISIBLE);
        spinnerStatistica.setAdapter(adapterSpinner);

        // Rows already held by the report are rendered without a query (firstTime true), as the
        // FidelityCard breakdown.
        if (RapportoFinanziarioActivity.itemRapporto.getRfFidelityCard() != null) {
            new LoadDataByType(getActivity(), TIPO_STATISTICA.FidelityCard, true).execute();
        }

        spinnerStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Child 0 is the spinner's displayed view. A failure here, such as a cast that
                    // does not hold, is logged so loading still goes ahead.
                    if (parent.getChildAt(0) != null) {
                        ((AppCompatTextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }


                // Each selection starts a new task with its own progress dialog and, with
                // firstTime false, queries again.
                new LoadDataByType(getActivity(), TIPO_STATISTICA.values()[spinnerStatistica.getSelectedItemPosition()], false).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    /**
     * One load-and-render cycle: onPreExecute shows a progress dialog, doInBackground sets the
     * type on the shared filter and may query, onPostExecute closes the dialog and rebuilds list
     * and chart from itemRapporto.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadDataByType extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final TIPO_STATISTICA tipoStatistica;
        private final boolean firstTime;

        public LoadDataByType(Context mContext, TIPO_STATISTICA tipoStatistica, boolean firstTime) {
            this.tipoStatistica = tipoStatistica;
            this.firstTime = firstTime;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Elaborazione in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Set even when firstTime skips the query, so the shared filter always carries the
                // type last shown.
                RapportoFinanziarioActivity.filterFidelity.setTipoStatistica(tipoStatistica);

                if (!firstTime) {
                    // The query result replaces the list in itemRapporto that onPostExecute reads.
                    RapportoFinanziarioActivity.itemRapporto.setRfFidelityCard(dbHandler.getItemsRFFidelityCard(RapportoFinanziarioActivity.filterFidelity));
                }

                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (pd.isShowing()) {
                pd.dismiss();
            }

            lblFidelityCard.setVisibility(View.GONE);

            BaseAdapter adapter = null;
            // The seven grouped breakdowns share RFFidelityCardAdapter; FidelityCard uses
            // RFFidelityPiuVendutiAdapter and is the only case that shows lblFidelityCard.
            switch (tipoStatistica) {
                case ProfiloFidelity:
                case Nazione:
                case Professione:
                case Age:
                case Provincia:
                case Genere:
                case City:
                    adapter = new RFFidelityCardAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfFidelityCard());
                    break;
                
                case FidelityCard:
                default:
                    lblFidelityCard.setVisibility(View.VISIBLE);
                    adapter = new RFFidelityPiuVendutiAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfFidelityCard());
                    break;
            }

            lblNominativo.setText(getLabelNominativoFromTipoStatistica(tipoStatistica));
            listView.setAdapter(adapter);
           
            xValues = new ArrayList<String>();
            yValues = new ArrayList<BarEntry>();

            min = 0;
            max = 0;
            int i = 0;
            // Each row adds one bar at index i. An empty list leaves both series empty and min and
            // max at 0.
            for (RF_ItemFidelityCard item : RapportoFinanziarioActivity.itemRapporto.getRfFidelityCard()) {
                if (item.getTotale() < min) {
                    min = item.getTotale();
                }

                if (item.getTotale() > max) {
                    max = item.getTotale();
                }

                // Grouped breakdowns label a bar with getNominativo; FidelityCard labels it with
                // the card.
                switch (tipoStatistica) {
                    case ProfiloFidelity:
                    case Nazione:
                    case Age:
                    case Professione:
                    case Provincia:
                    case Genere:
                    case City:
                        xValues.add(item.getNominativo());
                        break;

                    case FidelityCard:
                    default:
                        xValues.add(item.getFidelityCard());
                        break;
                }

                // The second argument is the x index, tying this bar to label i in xValues.
                yValues.add(new BarEntry(item.getTotale(), i));
                i++;
            }

            if (xValues != null && yValues != null) {
                BarDataSet set1;

                // Legend: the mtab14 string and the start period, plus the rf37 string and the end
                // period when the two differ ignoring case.
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                    set1 = new BarDataSet(yValues, getActivity().getResources().getString(R.string.mtab14) + " " + RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    set1 = new BarDataSet(yValues, getActivity().getResources().getString(R.string.mtab14) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                }
                set1.setColor(getResources().getColor(R.color.colorStatics, null));
                set1.setValueTextSize(10f);
                set1.setBarSpacePercent(15f);

                List<IBarDataSet> chartData = new ArrayList<IBarDataSet>();
                chartData.add(set1);

                BarData mydata = new BarData(xValues, chartData);
                mydata.setValueTextSize(10f);
                YAxis leftAxis = chart.getAxisLeft();

                leftAxis.removeAllLimitLines(); // reset all limit lines
                leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                leftAxis.setStartAtZero(false);
                leftAxis.disableGridDashedLine();
                leftAxis.setDrawLimitLinesBehindData(true);

                YAxis rightAxis = chart.getAxisRight();
                rightAxis.setEnabled(false);

                chart.animateX(1000, Easing.EasingOption.EaseInBounce);
                chart.getLegend().setForm(Legend.LegendForm.LINE);

                // 15% headroom above the largest total: a max of 200 gives an axis top of 230.
                leftAxis.setAxisMaxValue(max + ((max / 100) * 15));

                // min is never above 0, so the bottom is the most negative total or 0: totals of
                // -50 and 120 give an axis from -50 to 138.
                if (min > 0) {
                    leftAxis.setAxisMinValue(0);
                } else {
                    leftAxis.setAxisMinValue(min);
                }

                // Data is set before the chart, hidden in onCreateView, is made visible.
                chart.setData(mydata);
                chart.setDescription("");
                chart.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Rappresenta i tipi di statisticha che è possibile operare
     */
    public enum TIPO_STATISTICA {

        /**
         * Fidelity Card
         */
        FidelityCard,
        /**
         * Città
         */
        City,
        /**
         * Professione
         */
        Professione,
        /**
         * Età
         */
        Age,
        /**
         * Nazione
         */
        Nazione,
        /**
         * Provincia
         */
        Provincia,
        /**
         * Genere
         */
        Genere,
        /**
         * Profilo Fidelity Card
         */
        ProfiloFidelity
    }

    /**
     * Restituisce l'etichetta della colonna nominativo per il tipo di statistica
     */
    private String getLabelNominativoFromTipoStatistica(TIPO_STATISTICA tipo) {
        // FidelityCard falls to default and gets the Nominativo header.
        switch (tipo) {
            case City:
                return "Città";
            case Professione:
                return "Professione";
            case Age:
                return "Eta'";
            case Nazione:
                return "Nazione";
            case Provincia:
                return "Provincia";
            case Genere:
                return "Genere";
            case ProfiloFidelity:
                return "Profilo Fidelity";
            default:
                return "Nominativo";
        }
    }
}
