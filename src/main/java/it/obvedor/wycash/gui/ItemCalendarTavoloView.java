/*
 * Shows one table or takeaway order as a card, inflated from the item_estore layout and filled
 * from a Tavolo. The filled fields include delivery time, order number, description, note icon, a
 * delivery icon for type D, and money and piece totals read from the database. checkTime recolours
 * the card by comparing the current time with the delivery time. getOraConsegna feeds the sorting
 * done by FasceAsportoView. The Tavolo is kept as the card's tag and is read back by checkTime.
 */
package it.obvedor.wycash.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ItemCalendarTavoloView extends CardView {
    private final DBHandler dbHandler;
    private final Context mContext;
    private AppCompatTextView txtConsegna;
    private AppCompatTextView txtIdOrdine;
    private AppCompatTextView txtInfo;
    private ImageView tipo;
    private ImageView note;
    /**
     * Delivery time parsed back from the displayed text; it stays null if parsing in createView
     * throws.
     */
    private Date oraConsegna;
    private LinearLayout llTotali;
    private AppCompatTextView txtTotaleEuro;
    private AppCompatTextView txtPezzi;
    private final View mainView;

    public ItemCalendarTavoloView(Context context, Tavolo tavolo, DBHandler dbHandler) {
        super(context);
        this.mContext = context;
        this.dbHandler = dbHandler;
        // The context is cast to Activity to reach its layout inflater, so this view can only be
        // built with an Activity context.
        mainView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_estore, null, false);
        this.addView(createView(tavolo));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(4, 4, 4, 4);
        this.setLayoutParams(params);
        this.setRadius(4);
        this.setElevation(4);
        mainView.setPadding(4, 0, 4, 0);
        this.setClickable(true);
        // The tag must be set before checkTime, which reads the Tavolo back from getTag; the text
        // fields it recolours are already assigned by createView.
        this.setTag(tavolo);
        checkTime(Calendar.getInstance().getTime());
    }

    private View createView(Tavolo tavolo) {
        String descrizione = tavolo.getDescrizioneOriginale();
        txtConsegna = mainView.findViewById(R.id.txtOraConsegna);
        llTotali = mainView.findViewById(R.id.llTotali);
        txtTotaleEuro = mainView.findViewById(R.id.txtTotaleEuro);
        txtPezzi = mainView.findViewById(R.id.txtPezzi);
        txtConsegna.setText(tavolo.getDataoraConsegna());
        // The icon row starts hidden and is shown again only for type D orders further down.
        mainView.findViewById(R.id.llIco).setVisibility(View.GONE);
        try {
            // The stored time is parsed from the international pattern, reformatted with the
            // current hour pattern for display, then parsed again from that shown text.
            // oraConsegna therefore holds exactly what the card displays.
            oraConsegna = DateController.getInternationalPatterNoSec().parse(tavolo.getDataoraConsegna());
            txtConsegna.setText(DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(oraConsegna));
            oraConsegna = DateController.getInstance(mContext).getCurrentPatternHourNoSec().parse(txtConsegna.getText().toString());
            double total = dbHandler.getTotaleTavolo(tavolo.getId(), tavolo.getIdSala(), 0);
            double totalPz = dbHandler.getTotaleQtyTavolo(tavolo);
            // The totals row appears only when the table has a positive amount or a positive piece
            // count.
            if (total > 0 || totalPz > 0) {
                llTotali.setVisibility(View.VISIBLE);
                txtTotaleEuro.setText("€ " + Utils.decimalFormat(total));
                // Whole piece counts print without decimals, so 3.0 gives "Pz.: 3", while 2.5 goes
                // through the three-decimal formatter.
                String qty = "Pz.: " + (totalPz % 1 == 0 ? String.valueOf((int) totalPz) : Utils.threeDecimalFormat(totalPz));
                txtPezzi.setText(qty);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        txtIdOrdine = mainView.findViewById(R.id.txtIdOrdine);
        txtIdOrdine.setText("# "+tavolo.getNumeroAsporto());
        note = mainView.findViewById(R.id.imgNote);
        if (StringUtils.isEmpty(tavolo.getNote()))
            note.setVisibility(View.GONE);
        tipo = mainView.findViewById(R.id.imgTipo);
        // For type D the bike icon is wrapped so it can be tinted, and the colorPrimary tint is
        // applied only when WycashModels.isWycash is false.
        if (tavolo.getType().equalsIgnoreCase("D")) {
            tipo.setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.llIco).setVisibility(View.VISIBLE);
            Drawable iconDelivery = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_domicilio_bike));
            if (!WycashModels.isWycash())
                DrawableCompat.setTint(iconDelivery, getResources().getColor(R.color.colorPrimary));
            tipo.setImageDrawable(iconDelivery);
        }
        txtInfo = mainView.findViewById(R.id.txtInfo);
        txtInfo.setText(descrizione);
        return mainView;
    }

    /**
     * Sets colours only and never resets them, so a card already turned red or yellow keeps that
     * look if a later call falls outside both ranges.
     */
    public void checkTime(Date oraAttuale) {
        Tavolo tavolo = (Tavolo) getTag();
        try {
            Date dateC = DateController.getInternationalPatterNoSec().parse(tavolo.getDataoraConsegna());
            long differenceDelivery = oraAttuale.getTime() - dateC.getTime();
            // toMinutes truncates toward zero, so being 30 seconds late gives 0 minutes and counts
            // as the yellow case, not the red one.
            long differenceMinutesDelivery = TimeUnit.MILLISECONDS.toMinutes(differenceDelivery);

            // A positive difference means the delivery time has passed: the card turns red and
            // every text turns WhiteSmoke. From 4 minutes before up to the delivery minute the
            // card turns yellow. For example, delivery 3 minutes ahead gives -3 and yellow, while
            // 10 minutes ahead gives -10 and no change.
            if (differenceMinutesDelivery > 0) {
                //RITARDO
                this.setCardBackgroundColor(getResources().getColor(R.color.WydeliveryRed, null));
                txtConsegna.setTextColor(getResources().getColor(R.color.WhiteSmoke, null));
                txtIdOrdine.setTextColor(getResources().getColor(R.color.WhiteSmoke, null));
                txtInfo.setTextColor(getResources().getColor(R.color.WhiteSmoke, null));
                txtTotaleEuro.setTextColor(getResources().getColor(R.color.WhiteSmoke, null));
                txtPezzi.setTextColor(getResources().getColor(R.color.WhiteSmoke, null));
            } else if (differenceMinutesDelivery > -5 && differenceMinutesDelivery <= 0) {
                this.setCardBackgroundColor(getResources().getColor(R.color.WyYellow, null));
            }
        } catch (ParseException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public Date getOraConsegna(){return oraConsegna;}
}
