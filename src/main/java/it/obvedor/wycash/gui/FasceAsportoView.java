/*
 * Builds one scrollable column for a pickup time slot: a clickable header showing the slot's start
 * and end times and a "count / quantity" counter, a thin black divider, then a scrolling body of
 * order cards. Cards are queued through the two addView overloads and are only attached when
 * updateView sorts each queue by delivery time and appends it to the body. The counter starts at
 * zero and is moved either by increseOrdiniInFascia or by increseInFascia. ordiniIsInFascia lets a
 * caller decide which column an order's time string belongs to.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.FasceAsporto;

import java.util.ArrayList;
import java.util.Collections;

public class FasceAsportoView extends LinearLayout {

    private final FasceAsporto fascia;
    private final AppCompatTextView txtQtyFascia;
    private final LinearLayout llTesta;
    private final LinearLayout llBody;
    /**
     * Number shown on the left of the header counter; only the two increse methods change it after
     * construction.
     */
    private int countGiorni;
    /**
     * Delivery cards and table cards wait in these two lists and are not yet children of the body,
     * so their order can be fixed by updateView first.
     */
    private final ArrayList<ItemEstoreView> itemEstoreViews;
    private final ArrayList<ItemCalendarTavoloView> itemTavoloView;

    public FasceAsportoView(Context context, FasceAsporto fasciaAsporto, int width, int position, OnClickListener onClickListener) {
        super(context);
        setOrientation(VERTICAL);
        this.countGiorni = 0;
        this.fascia = fasciaAsporto;
        this.llTesta = new LinearLayout(context);
        this.llBody = new LinearLayout(context);
        LinearLayout llMain = new LinearLayout(context);
        llMain.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        llMain.setOrientation(VERTICAL);

        llBody.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollViewProdotti = new ScrollView(context);
        scrollViewProdotti.setFillViewport(true);
        scrollViewProdotti.addView(llBody);
        llMain.addView(scrollViewProdotti);


        // The column gets a fixed pixel width and zero weight, so columns side by side keep the
        // width the caller passes instead of sharing spare space.
        this.setLayoutParams(new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        llTesta.setPadding(Utils.dpToPx(8), Utils.dpToPx(6), Utils.dpToPx(8), Utils.dpToPx(6));
        /**Ora inizio - ora fine*/
        AppCompatTextView textViewOra = new AppCompatTextView(context);
        textViewOra.setText(fascia.getOraInizioShow(context) + " - " + fascia.getOraFineShow(context));
        textViewOra.setTextSize(12);
        textViewOra.setTextColor(getResources().getColor(R.color.WyGreen, null));
        textViewOra.setTypeface(null, Typeface.BOLD);
        textViewOra.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        /**Quantità in fascia*/
        txtQtyFascia = new AppCompatTextView(context);
        txtQtyFascia.setText(countGiorni + " / " + fascia.getQty());
        txtQtyFascia.setTextSize(12);
        txtQtyFascia.setTextColor(getResources().getColor(R.color.White, null));
        txtQtyFascia.setTypeface(null, Typeface.BOLD);
        txtQtyFascia.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        llTesta.setGravity(Gravity.CENTER);
        // With a listener, the header carries the slot as its tag, so the shared listener can tell
        // which column was tapped by reading getTag.
        if (onClickListener != null) {
            llTesta.setOnClickListener(onClickListener);
            llTesta.setTag(fascia);
        }
        this.itemEstoreViews = new ArrayList<>();
        this.itemTavoloView=new ArrayList<>();
        llTesta.setBackground(getResources().getDrawable(R.drawable.selector_testata_calendar));
        // Columns alternate their background by position: odd positions get WhiteSmoke and even
        // ones WhiteTrasp, for example positions 0, 1, 2 give WhiteTrasp, WhiteSmoke, WhiteTrasp.
        if (position % 2 == 1)
            this.setBackgroundColor(context.getResources().getColor(R.color.WhiteSmoke));
        else
            this.setBackgroundColor(context.getResources().getColor(R.color.WhiteTrasp));
        llTesta.setOrientation(VERTICAL);
        llTesta.addView(textViewOra);
        llTesta.addView(txtQtyFascia);

        llBody.setPadding(4, 0, 4, 0);
        llBody.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));

        addView(llTesta);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(50), 0);
        params.gravity = Gravity.CENTER;
        llTesta.setLayoutParams(params);

        // A slot quantity of zero hides the counter, so slots without a limit show only their time
        // range.
        if (fascia.getQty() == 0)
            txtQtyFascia.setVisibility(GONE);
        View divider = new View(context);
        divider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2, 0));
        divider.setBackgroundColor(getResources().getColor(R.color.Black));
        addView(divider);
        scrollViewProdotti.setVerticalScrollBarEnabled(false);
        scrollViewProdotti.setHorizontalScrollBarEnabled(false);
        addView(llMain);
    }

    public void addView(ItemEstoreView itemProduz){
        this.itemEstoreViews.add(itemProduz);
    }

    public void addView(ItemCalendarTavoloView itemCalendarTavoloView){
        this.itemTavoloView.add(itemCalendarTavoloView);
    }

    /**
     * Delivery cards are appended before table cards, each group sorted on its own. Calling this a
     * second time would append children that already have a parent, which Android's addView
     * rejects with an exception.
     */
    public void updateView(){
        if(!this.itemEstoreViews.isEmpty()){
            // Sorting compares getOraConsegna values in ascending order, so earlier delivery times
            // appear higher in the column.
            Collections.sort(this.itemEstoreViews, (itemEstoreView, t1) -> itemEstoreView.getOraConsegna().compareTo(t1.getOraConsegna()));
            this.addViewDelivery(this.itemEstoreViews);
        }
        if(!this.itemTavoloView.isEmpty()) {
            Collections.sort(this.itemTavoloView, (itemEstoreView, t1) -> itemEstoreView.getOraConsegna().compareTo(t1.getOraConsegna()));
            this.addViewAporto(this.itemTavoloView);
        }
    }

    public void addViewAporto(ArrayList<ItemCalendarTavoloView> itemCalendarTavoloViews){
        for(View itemCalendarTavoloView:itemCalendarTavoloViews)
            llBody.addView(itemCalendarTavoloView);
    }

    public void addViewDelivery(ArrayList<ItemEstoreView> itemEstoreViews){
        for(View itemEstoreView:itemEstoreViews)
            llBody.addView(itemEstoreView);
    }

    /**
     * Reads a time from index 10 of the string, strips spaces and colons, and compares the
     * resulting number inclusively with the slot's start and end integers. A string shorter than
     * 10 characters or a non-numeric remainder makes it throw instead of returning false.
     */
    public boolean ordiniIsInFascia(String ordina) {
        int orarioOrdiniNumber;
        // Longer strings lose their last two characters: a 19-character value ending in "
        // 12:30:45" gives " 12:30:" and then 1230, while a 16-character one ending in " 12:30"
        // gives 1230 directly.
        if (ordina.length() > 18)
            orarioOrdiniNumber = Integer.parseInt(ordina.substring(10, ordina.length() - 2).trim().replace(":", ""));
        else
            orarioOrdiniNumber = Integer.parseInt(ordina.substring(10).trim().replace(":", ""));
        int orarioInizioFascia = fascia.getOraInizioAsInteger();
        int orarioFineFascia = fascia.getOraFineAsInteger();
        return ((orarioInizioFascia <= orarioOrdiniNumber) && (orarioOrdiniNumber <= orarioFineFascia));
    }

    public View getTestata() {
        return llTesta;
    }

    /**
     * Adds one to the counter per call, but only when the slot has a positive quantity and the
     * delivery argument is 0.
     */
    public void increseOrdiniInFascia(int delivery) {
        if (fascia.getQty() > 0 && delivery == 0) {
            countGiorni += 1;
            txtQtyFascia.setText(countGiorni + " / " + fascia.getQty());

        }
    }

    /**
     * Replaces the counter with the given quantity truncated to int, so 7.9 shows as 7, and only
     * when the slot has a positive quantity and the aporto argument is 1.
     */
    public void increseInFascia(double qty,int aporto) {
        if (fascia.getQty() > 0 && aporto == 1) {
            countGiorni = (int)qty;
            txtQtyFascia.setText(countGiorni + " / " + fascia.getQty());

        }
    }
}
