/*
 * Builds the gift-card tab of the financial report from the static report and filter on
 * RapportoFinanziarioActivity. With a waiter or category filter active, it shows the llNascondi
 * layout and empties the shared per-cashier and per-day gift card lists, so later readers of the
 * report see none. Otherwise it lists per-cashier figures and sums the issued and redeemed amounts
 * and counts over the daily list. With two or more days it draws one line chart each for issued
 * and redeemed amounts, then writes the four totals into text views.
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

public class RFTabGiftCard extends Fragment {

    private ListView listViewCassiere;
    private LineChart mChartEmesse, mCharRiscosse;

    private AppCompatTextView txtGiftEuroEmessi, txtGiftNumEmessi, txtGiftEuroRiscosse, txtGiftNumRiscossi;

    /**
     * Running sums over the daily gift card list; they live in fields, so onCreateView resets them
     * before each build.
     */
    private float totaleEmesso;
    private float totaleRiscosso;

    private int totaleNumEmesso;
    private int totaleNumRiscosso;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rftab_giftcard, container, false);

        // A fragment can build its view more than once, and without this reset a second build
        // would add the same days on top of the earlier totals.
        totaleEmesso=0;
        totaleRiscosso=0;
        totaleNumEmesso=0;
        totaleNumRiscosso=0;

        listViewCassiere = (ListView)rootView.findViewById(R.id.listGiftCassieri);

        mChartEmesse = (LineChart) rootView.findViewById(R.id.chartEmesse);
        mChartEmesse.setVisibility(View.INVISIBLE);
        mCharRiscosse = (LineChart) rootView.findViewById(R.id.chartRiscosse);
        mCharRiscosse.setVisibility(View.INVISIBLE);

        txtGiftEuroEmessi = (AppCompatTextView) rootView.findViewById(R.id.giftEuroEmessi);
        txtGiftNumEmessi = (AppCompatTextView) rootView.findViewById(R.id.numGiftEmessi);
        txtGiftEuroRiscosse = (AppCompatTextView) rootView.findViewById(R.id.giftEuroRiscosse);
        txtGiftNumRiscossi = (AppCompatTextView) rootView.findViewById(R.id.numGiftRiscosse);

        LinearLayout llNascondi = (LinearLayout) rootView.findViewById(R.id.llNascondi);

        // Hidden unless a waiter or category filter blanks the gift card data.
        llNascondi.setVisibility(View.GONE);

        // A waiter id above 0 or a category filter voids the whole section. The total views are
        // not written in that case and keep their layout text.
        if(RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere()>0||RapportoFinanziarioActivity.filterRapportoFinanziario.filterByCat()) {
            llNascondi.setVisibility(View.VISIBLE);
            if(RapportoFinanziarioActivity.itemRapporto.getRfGiftCardCassieri()!=null) {
                RapportoFinanziarioActivity.itemRapporto.getRfGiftCardCassieri().clear();
            }
            if(RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni()!=null) {
                RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni().clear();
            }
        } else {

            // The adapter is attached only when the cashier list exists; a null list leaves the
            // ListView without an adapter.
            if (RapportoFinanziarioActivity.itemRapporto.getRfGiftCardCassieri() != null) {
                RFVenditaGiftCardCassiereAdapter giftCardCassiereAdapter = new RFVenditaGiftCardCassiereAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfGiftCardCassieri());
                listViewCassiere.setAdapter(giftCardCassiereAdapter);
            }

            if (RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni() != null) {

                // Charts are drawn only for more than one day. With a single day, only the totals
                // are taken and both charts stay invisible. With an empty list, the totals stay at
                // zero.
                if (RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni().size()>1) {

                    ArrayList<String> xVals = new ArrayList<String>();
                    ArrayList<Entry> yVals1 = new ArrayList<Entry>();
                    ArrayList<Entry> yVals2 = new ArrayList<Entry>();

                    int i = 0;
                    // Each day contributes one label plus one issued and one redeemed entry at the
                    // same x index, and its amounts and receipt counts are added to the running
                    // totals: days issuing 10 and 15 give totaleEmesso 25.
                    for (RF_GiftCardGiorni obvedorRFVenditaGiftCard : RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni()) {
                        xVals.add(obvedorRFVenditaGiftCard.getDescrizione());
                        yVals1.add(new Entry(obvedorRFVenditaGiftCard.getTotaleEmessi(), i));
                        yVals2.add(new Entry((obvedorRFVenditaGiftCard.getTotaleRiscossi()), i));
                        totaleEmesso = totaleEmesso + obvedorRFVenditaGiftCard.getTotaleEmessi();
                        totaleNumEmesso = totaleNumEmesso + obvedorRFVenditaGiftCard.getNumScontriniEmessi();
                        totaleRiscosso = totaleRiscosso + obvedorRFVenditaGiftCard.getTotaleRiscossi();
                        totaleNumRiscosso = totaleNumRiscosso + obvedorRFVenditaGiftCard.getNumScontriniRiscossi();
                        i++;
                    }

                    LineDataSet set1;
                    // Both series are labelled with one date when the period strings match
                    // ignoring case; otherwise the label holds the start, the rf37 string and the
                    // end.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                        set1 = new LineDataSet(yVals1, "Gift card € Emesse " + RapportoFinanziarioActivity.dalPeriodo);
                    else
                        set1 = new LineDataSet(yVals1, "Gift card € Emesse " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);

                    LineDataSet set2;
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                        set2 = new LineDataSet(yVals2, "Gift card € Riscossi " + RapportoFinanziarioActivity.dalPeriodo);
                    else
                        set2 = new LineDataSet(yVals2, "Gift card € Riscossi " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);


                    // Both data sets use the same color; they are drawn on separate charts.
                    set1.setColor(getResources().getColor(R.color.colorStatics, null));
                    set1.setValueTextSize(10f);
                    set1.setDrawFilled(true);

                    set2.setColor(getResources().getColor(R.color.colorStatics, null));
                    set2.setValueTextSize(10f);
                    set2.setDrawFilled(true);

                    // The two charts share one label list, matching the common x index given to
                    // each day's pair of entries.
                    LineData data1 = new LineData(xVals, set1);
                    LineData data2 = new LineData(xVals, set2);

                    mChartEmesse.animateY(1000, Easing.EasingOption.EaseInCirc);
                    mCharRiscosse.animateY(1000, Easing.EasingOption.EaseInCirc);

                    mCharRiscosse.setData(data2);
                    mCharRiscosse.setDescription("");
                    mCharRiscosse.setVisibility(View.VISIBLE);


                    mChartEmesse.setData(data1);
                    mChartEmesse.setDescription("");
                    mChartEmesse.setVisibility(View.VISIBLE);
                } else if (!RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni().isEmpty()) {
                    totaleEmesso = totaleEmesso + RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni().get(0).getTotaleEmessi();
                    totaleNumEmesso = totaleNumEmesso + RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni().get(0).getNumScontriniEmessi();
                    totaleRiscosso = totaleRiscosso + RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni().get(0).getTotaleRiscossi();
                    totaleNumRiscosso = totaleNumRiscosso + RapportoFinanziarioActivity.itemRapporto.getRfGiftCardGiorni().get(0).getNumScontriniRiscossi();
                }

                // The totals are written only when the daily list is non-null; a null list leaves
                // the four views with their layout text.
                txtGiftEuroEmessi.setText(Utils.decimalFormat(totaleEmesso));
                txtGiftNumEmessi.setText(String.valueOf(totaleNumEmesso));
                txtGiftEuroRiscosse.setText(Utils.decimalFormat(totaleRiscosso));
                txtGiftNumRiscossi.setText(String.valueOf(totaleNumRiscosso));
            }
        }



        return rootView;
    }




}
