/*
 * Shows a pickup time slot as a small selectable card with its time range and a "used / quantity"
 * line. The used figure stays at zero until updateShowOrdini loads it from the database for a
 * given product. The text turns red once that figure goes over a positive slot quantity.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.FasceAsporto;

public class FasceChooseAsportoView extends CardView {

    private final FasceAsporto fascia;
    private final AppCompatTextView txtQtyFascia;
    private int countMax=0;

    public FasceChooseAsportoView(Context context, FasceAsporto fasciaAsporto, int width, View.OnClickListener onClickListener) {
        super(context);
        LinearLayout llMain = new LinearLayout(context);
        LinearLayout llTesta = new LinearLayout(context);
        llTesta.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        llTesta.setOrientation(LinearLayout.VERTICAL);
        // The card is half as tall as it is wide, for example 200 by 100 pixels, with a 4-pixel
        // margin on every side.
        LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(width, width / 2, 0);
        paramsRoot.setMargins(4, 4, 4, 4);
        this.setLayoutParams(paramsRoot);
        llMain.setPadding(14, 4, 14, 4);
        this.fascia = fasciaAsporto;

        /**Ora inizio - ora fine*/
        AppCompatTextView textViewOra = new AppCompatTextView(context);
        // The raw start and end values are shown here, not the context-formatted ones used by
        // FasceAsportoView.
        textViewOra.setText(fascia.getOraInizio() + " - " + fascia.getOraFine());
        textViewOra.setTextSize(12);
        textViewOra.setTextColor(getResources().getColor(R.color.colorAccent, context.getTheme()));
        textViewOra.setTypeface(null, Typeface.BOLD);
        textViewOra.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        /**Quantità in fascia*/
        txtQtyFascia = new AppCompatTextView(context);
        txtQtyFascia.setText(countMax + " / " + fascia.getQty());
        txtQtyFascia.setTextSize(12);
        txtQtyFascia.setTextColor(getResources().getColor(R.color.Black, context.getTheme()));
        txtQtyFascia.setTypeface(null, Typeface.BOLD);
        txtQtyFascia.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        llMain.setGravity(Gravity.CENTER);
        // The whole card is the click target and carries the slot as its tag, so the listener can
        // recover which slot was chosen.
        if (onClickListener != null) {
            this.setOnClickListener(onClickListener);
            setTag(fascia);
        }
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.addView(textViewOra);
        llMain.addView(txtQtyFascia);
        this.addView(llMain);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.gravity = Gravity.CENTER;
        llMain.setLayoutParams(params);

        if (fascia.getQty() == 0)
            txtQtyFascia.setVisibility(GONE);
    }

    /**
     * Each call runs a fresh database query for this slot and the given product id and overwrites
     * the previous count.
     */
    public void updateShowOrdini(String idPrComp) {
        countMax=DBHandler.getInstance(getContext()).getQtaProdottoProduzioneBy(fascia,idPrComp);
        txtQtyFascia.setText(countMax + " / " + fascia.getQty());
        // With quantity 10, a count of 11 turns red and a count of 10 stays black. With quantity 0
        // the colour is always black, and the line stays hidden anyway.
        if(fascia.getQty() > 0 && countMax > fascia.getQty()){
            txtQtyFascia.setTextColor(getResources().getColor(R.color.Red));
        }else
            txtQtyFascia.setTextColor(getResources().getColor(R.color.Black));
    }

    /**
     * Returns the last count loaded by updateShowOrdini, or 0 if it has never run.
     */
    public int getCountMax(){return countMax;}
}
