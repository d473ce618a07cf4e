/*
 * Builds the general tab of the financial report from state held statically on
 * RapportoFinanziarioActivity: the report object itemRapporto, the active filter and the two
 * period strings. onCreateView fills text views with receipt, annulled, invoice, discount, return
 * and cover-charge figures. When the daily sales list has entries, it also draws a line chart of
 * them. Depending on the filter, it writes zeros back into the shared report object, so any later
 * reader of itemRapporto sees the zeroed figures. It also reveals the llNascondi layouts for the
 * sections it blanked.
 */
package it.obvedor.wycash.fragments.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import it.obvedor.wycash.models.stats.RF_VendutoGiorni;

import java.util.ArrayList;

public class RFTabGenerale extends Fragment {

    private AppCompatTextView txtEuroSconti, txtEuroReso, txtNumMovimentiSconti, txtNumMovimentiReso, txtTotEuroScontrini, txtNumScontriniTot, txtNumScontrini;
    private LineChart mChart;
    private AppCompatTextView txtPezziAnnullato, txtScontriniAnnullato, txtTotaleAnnullato;
    private AppCompatTextView txtCoperto;
    private AppCompatTextView euroCoperto, numCoperti;
    private LinearLayout llCoperto, llNascondiFat, llNascondiSconti, llNascondiCoperto, llNascondiReso;
    private float min = 0, max = 0;
    private AppCompatTextView txtNumFatture;
    private AppCompatTextView txtEuroFatture;
    private AppCompatTextView txtNumNoteCredito;
    private AppCompatTextView txtEuroNoteCredito;
    /**
     * Used for the cover-charge row near the end of onCreateView; null only in a tab the system
     * rebuilt, which onCreate removes.
     */
    private final ActivationObject ao;
    /**
     * Supplies the cover-charge product description, used both as the row label and as the key for
     * finding that product in the report.
     */
    private final Configuration configuration;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public RFTabGenerale() {
        this(null, null);
    }

    /**
     * onCreateView calls ao.isRistorazione() without a null check, so ao must be non-null whenever
     * a view is built; configuration is dereferenced only when the cover-charge row is shown.
     */
    public RFTabGenerale(ActivationObject ao, Configuration configuration) {
        this.ao = ao;
        this.configuration = configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ao == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the wider layout when WycashModels.tabletView() is true. Both layouts must define
        // every id looked up below, since each findViewById result is cast and used without a null
        // check.
        View rootView = inflater.inflate(WycashModels.tabletView()?R.layout.rftab_generale_500:R.layout.rftab_generale, container, false);

        mChart = (LineChart) rootView.findViewById(R.id.chart);
        // Kept invisible until data is set; if the daily sales list is null or empty, the chart
        // stays hidden for this view.
        mChart.setVisibility(View.INVISIBLE);


        txtEuroSconti  = (AppCompatTextView) rootView.findViewById(R.id.euroSconti);
        txtEuroReso  = (AppCompatTextView) rootView.findViewById(R.id.euroReso);
        txtNumMovimentiSconti  = (AppCompatTextView) rootView.findViewById(R.id.numMovimentiSconti);
        txtNumMovimentiReso  = (AppCompatTextView) rootView.findViewById(R.id.numMovimentiReso);

        txtTotEuroScontrini  = (AppCompatTextView) rootView.findViewById(R.id.totEuroScontrini);
        txtNumScontriniTot  = (AppCompatTextView) rootView.findViewById(R.id.numScontriniTot);
        txtNumScontrini  = (AppCompatTextView) rootView.findViewById(R.id.numScontrini);

        txtNumFatture  = (AppCompatTextView) rootView.findViewById(R.id.numFatture);
        txtEuroFatture  = (AppCompatTextView) rootView.findViewById(R.id.totEuroFatture);
        txtNumNoteCredito  = (AppCompatTextView) rootView.findViewById(R.id.numNoteCredito);
        txtEuroNoteCredito  = (AppCompatTextView) rootView.findViewById(R.id.totEuroNoteCredito);

        txtScontriniAnnullato  = (AppCompatTextView) rootView.findViewById(R.id.numScontriniAnnullati);
        txtTotaleAnnullato  = (AppCompatTextView) rootView.findViewById(R.id.totEuroScontriniAnnullati);
        txtPezziAnnullato  = (AppCompatTextView) rootView.findViewById(R.id.numPezziAnnullati);

        llCoperto =  (LinearLayout) rootView.findViewById(R.id.llCoperto);
        txtCoperto =(AppCompatTextView) rootView.findViewById(R.id.txtCoperto);
        euroCoperto = (AppCompatTextView) rootView.findViewById(R.id.euroCoperto);
        numCoperti = (AppCompatTextView) rootView.findViewById(R.id.numCoperti);


        // Annulled figures are written here from the report as loaded; the waiter and category
        // filter blocks further down overwrite them with zeros when those filters are active.
        txtPezziAnnullato.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotalePezziAnnullato()));
        txtTotaleAnnullato.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleEuroAnnullato()));
        txtScontriniAnnullato.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getScontriniAnnullati()));

        llNascondiFat = (LinearLayout) rootView.findViewById(R.id.llNascondiFat);
        llNascondiSconti = (LinearLayout) rootView.findViewById(R.id.llNascondiSconti);
        llNascondiCoperto = (LinearLayout) rootView.findViewById(R.id.llNascondiCoperto);
        llNascondiReso = (LinearLayout) rootView.findViewById(R.id.llNascondiReso);

        // Placeholder zeros; the writes after the filter blocks replace all four with values read
        // from itemRapporto, once those blocks have had the chance to zero them.
        txtEuroReso.setText(Utils.decimalFormat(0.0));
        txtEuroSconti.setText(Utils.decimalFormat(0.0));

        txtNumMovimentiReso.setText("0");
        txtNumMovimentiSconti.setText("0");

        // These two defaults are replaced at once by the report values just below.
        txtTotEuroScontrini.setText(Utils.decimalFormat(0.0));
        txtNumScontrini.setText("0");


        txtTotEuroScontrini.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleEuroScontrini()));
        txtNumScontrini.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getTotaleNumeroScontrini()));
        // A whole piece count is shown as an integer, otherwise with three decimals: 12.0 shows as
        // 12, while 2.5 goes through threeDecimalFormat.
        if(RapportoFinanziarioActivity.itemRapporto.getTotalePezzi()%1==0) {
            txtNumScontriniTot.setText(String.valueOf((int) RapportoFinanziarioActivity.itemRapporto.getTotalePezzi()));
        } else {
            txtNumScontriniTot.setText(Utils.threeDecimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotalePezzi()));
        }

        if (RapportoFinanziarioActivity.itemRapporto.getRfVendutoGiorni()!=null && !RapportoFinanziarioActivity.itemRapporto.getRfVendutoGiorni().isEmpty()){

            ArrayList<String> xVals = new ArrayList<>();

            ArrayList<Entry> yVals = new ArrayList<>();
            int i = 0;
            // Each day adds one x label and one entry whose x index equals its position in xVals,
            // so labels and points stay paired: the first day gets index 0, the second 1, and so
            // on.
            for (RF_VendutoGiorni obvedorRFSintesi: RapportoFinanziarioActivity.itemRapporto.getRfVendutoGiorni()){
                xVals.add(obvedorRFSintesi.getDescrizione());

                if(obvedorRFSintesi.getTotale() < min) { min = obvedorRFSintesi.getTotale(); }
                if(obvedorRFSintesi.getTotale() > max) { max = obvedorRFSintesi.getTotale(); }

                yVals.add(new Entry(obvedorRFSintesi.getTotale(), i++));

            }

            LineDataSet set1;
            // A single-day report (both period strings equal, ignoring case) is labelled with one
            // date. Otherwise the label joins the start, the rf37 string and the end.
            if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                set1 = new LineDataSet(yVals, getActivity().getResources().getString(R.string.mtab7)+ " " + RapportoFinanziarioActivity.dalPeriodo);
            } else {
                set1 = new LineDataSet(yVals, getActivity().getResources().getString(R.string.mtab7)+ " " + RapportoFinanziarioActivity.dalPeriodo+getResources().getString(R.string.rf37)+RapportoFinanziarioActivity.alPeriodo);
            }

            set1.setColor(getResources().getColor(R.color.colorStatics,null));
            set1.setValueTextSize(10f);
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);

            LineData data = new LineData(xVals, set1);

            // The chart is revealed only after setData, so it never shows without data.
            mChart.animateY(1000, Easing.EasingOption.EaseInBounce);
            mChart.setData(data);
            mChart.setDescription("");
            mChart.setVisibility(View.VISIBLE);

        }

        // All three hide layouts start gone; the filter checks below reveal those whose figures
        // they blank.
        llNascondiSconti.setVisibility(View.GONE);
        llNascondiReso.setVisibility(View.GONE);
        llNascondiCoperto.setVisibility(View.GONE);

        // With no hour range and no room selected, invoice and credit-note figures are shown and
        // their hide layout stays gone. Any of those filters instead zeroes invoices, credit
        // notes, cash movements and direct invoices on the shared report and clears its
        // cash-movement list. In that case the four invoice views keep their layout text and the
        // hide layout is shown.
        if (RapportoFinanziarioActivity.filterRapportoFinanziario.getOraFine() == 0 && RapportoFinanziarioActivity.filterRapportoFinanziario.getOraInizio() == 0 && RapportoFinanziarioActivity.filterRapportoFinanziario.getIdSala()==0) {
            txtNumFatture.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getNumFatture()));
            txtEuroFatture.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleEuroFatture()));
            txtNumNoteCredito.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getNumNoteCredito()));
            txtEuroNoteCredito.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleEuroNoteCredito()));
            llNascondiFat.setVisibility(View.GONE);
        } else {
            RapportoFinanziarioActivity.itemRapporto.setNumFatture(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFatture(0);
            RapportoFinanziarioActivity.itemRapporto.setNumNoteCredito(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroNoteCredito(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiCassa(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFattureDirette(0);
            if(RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa()!=null) {
                RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa().clear();
            }
            llNascondiFat.setVisibility(View.VISIBLE);
        }

        // A waiter filter zeroes every invoice, discount, return and annulled figure, both on the
        // shared report and in the views, and shows the invoice, discount and return hide layouts.
        // It runs after the block above, so its zeros replace that block's invoice output.
        if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere()>0) {
            llNascondiFat.setVisibility(View.VISIBLE);
            llNascondiSconti.setVisibility(View.VISIBLE);
            llNascondiReso.setVisibility(View.VISIBLE);
            RapportoFinanziarioActivity.itemRapporto.setNumFatture(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFatture(0);
            RapportoFinanziarioActivity.itemRapporto.setNumNoteCredito(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroNoteCredito(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiCassa(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroFattureDirette(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiSconti(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroSconti(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroReso(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleMovimentiReso(0);
            RapportoFinanziarioActivity.itemRapporto.setScontriniAnnullati(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroAnnullato(0);
            RapportoFinanziarioActivity.itemRapporto.setTotalePezziAnnullato(0);
            txtNumFatture.setText(String.valueOf(0));
            txtEuroFatture.setText(Utils.decimalFormat(0.0));
            txtNumNoteCredito.setText(String.valueOf(0));
            txtEuroNoteCredito.setText(Utils.decimalFormat(0.0));
            txtNumMovimentiSconti.setText(String.valueOf(0));
            txtEuroSconti.setText(Utils.decimalFormat(0.0));
            txtEuroReso.setText(Utils.decimalFormat(0.0));
            txtNumMovimentiReso.setText(String.valueOf(0));
            txtPezziAnnullato.setText(String.valueOf(0));
            txtScontriniAnnullato.setText(String.valueOf(0));
            txtTotaleAnnullato.setText(Utils.decimalFormat(0.0));
        }

        // The category filter zeroes discounts and annulled totals, but not returns. The annulled
        // views were already filled before this point, so they are written again here.
        if(RapportoFinanziarioActivity.filterRapportoFinanziario.filterByCat()) {
            llNascondiCoperto.setVisibility(View.VISIBLE);
            llNascondiSconti.setVisibility(View.VISIBLE);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroSconti(0);
            RapportoFinanziarioActivity.itemRapporto.setScontriniAnnullati(0);
            RapportoFinanziarioActivity.itemRapporto.setTotaleEuroAnnullato(0);
            RapportoFinanziarioActivity.itemRapporto.setTotalePezziAnnullato(0);
            txtEuroSconti.setText(Utils.decimalFormat(0.0));
            txtPezziAnnullato.setText(Utils.decimalFormat(0.0));
            txtScontriniAnnullato.setText(String.valueOf(0));
            txtTotaleAnnullato.setText(Utils.decimalFormat(0.0));
        }

        // Returns and discounts are read back from the shared report only after the filter blocks,
        // so any zero written there is what appears, and the placeholder zeros set earlier are
        // replaced.
        txtNumMovimentiReso.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getTotaleMovimentiReso()));
        txtEuroReso.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleEuroReso()));

        txtEuroSconti.setText(Utils.decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleEuroSconti()));
        txtNumMovimentiSconti.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getTotaleMovimentiSconti()));

        // The cover-charge row appears only when ao.isRistorazione() and ao.isPro() are both true;
        // otherwise it stays gone.
        llCoperto.setVisibility(View.GONE);
        if(ao.isRistorazione()&&ao.isPro()) {
            llCoperto.setVisibility(View.VISIBLE);
            txtCoperto.setText(WycashController.myCapitalize(configuration.getDescrizioneCoperto().toLowerCase()));
            // The product is looked up by the configured description. If none is returned, the
            // amount and count views keep their layout text. The piece count is cast to int,
            // dropping any fraction: 3.7 shows as 3.
            RF_ItemProdotti coperto = RapportoFinanziarioActivity.itemRapporto.getProdottoCoperto(configuration.getDescrizioneCoperto());
            if(coperto!=null) {
                euroCoperto.setText(Utils.decimalFormat(coperto.getTotale()));
                numCoperti.setText(String.valueOf((int) coperto.getPezzi()));
            }
        }

        return rootView;
    }



}
