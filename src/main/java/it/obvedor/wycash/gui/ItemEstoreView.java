/*
 * Builds a card for one delivery order. It inflates the item layout, hides the note icon, fills in
 * the time, id, name and phone, and picks delivery and payment icons from the order's numeric
 * codes; then it sets the card's margins, radius and elevation. The parsed delivery time is kept
 * in a field that callers read through getOraConsegna.
 */
package it.obvedor.wycash.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ItemEstoreView extends CardView {
    private final Context mContext;
    private final View mainView;
    /**
     * Stays null when the time string cannot be parsed.
     */
    private Date oraConsegna;

    public ItemEstoreView(Context mContext, OrdineWydelivery ordine) {
        super(mContext);
        this.mContext = mContext;
        // Inflated with no parent, then added in the constructor as the card's only child.
        this.mainView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_estore, null, false);
        mainView.findViewById(R.id.imgNote).setVisibility(View.GONE);

        addView(createView(ordine));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(0, 4, 0, 4);
        this.setLayoutParams(params);
        this.setRadius(4f);
        this.setElevation(4f);
        mainView.setPadding(4,0,4,0);
        this.setClickable(true);
    }


    private View createView(OrdineWydelivery ordine) {
        // The phone number goes on a second line only when it is non-empty.
        String info = ordine.getNome() + " " + ordine.getCognome();
        if (!StringUtils.isEmpty(ordine.getTelefono()))
            info += "\n" + ordine.getTelefono();

        AppCompatTextView txtOrario = mainView.findViewById(R.id.txtOraConsegna);
        // Keeps the first five characters, e.g. "12:30:00" becomes "12:30"; a value shorter than
        // five characters throws here.
        txtOrario.setText(ordine.getOraConsegna().substring(0, 5));

        try {
            oraConsegna = DateController.getInternationalPatterHourNoSec().parse(ordine.getOraConsegna().substring(0, 5));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        ((AppCompatTextView) mainView.findViewById(R.id.txtIdOrdine)).setText("# " + ordine.getId());
        ((AppCompatTextView) mainView.findViewById(R.id.txtInfo)).setText(info);

        ImageView iv = mainView.findViewById(R.id.imgTipo);
        // Delivery type 0 picks the bike icon when tipoDelivery is 0 and the generic delivery icon
        // otherwise; any other type shows the ic_inloco icon. Afterwards, payment code 1 selects
        // ic_cashes and any other value ic_paypal.
        if (ordine.getTipoConsegna() == 0) {
            if (ordine.getTipoDelivery() == 0) {
                iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_delivery_bike, mContext.getTheme()));
            } else {
                iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_delivery, mContext.getTheme()));
            }
        } else {
            iv.setImageDrawable(mContext.getDrawable(R.drawable.ic_inloco));
        }

        ((ImageView) mainView.findViewById(R.id.imgPagamento)).setImageDrawable(ordine.getTipoPagamento() == 1 ? mContext.getDrawable(R.drawable.ic_cashes) : mContext.getDrawable(R.drawable.ic_paypal));
        return mainView;
    }

    public Date getOraConsegna() {
        return oraConsegna;
    }
}
