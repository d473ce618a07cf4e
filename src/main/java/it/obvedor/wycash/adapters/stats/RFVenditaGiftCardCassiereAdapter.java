/*
 * Lists gift-card activity per cashier, one row each with the cashier id, a name, the cards issued
 * and redeemed, and their totals. getView inflates a row only when no recycled one is offered,
 * keeps the six text views in a holder stored as the row's tag, and binds the entry from getItem.
 * The list passed in is kept as it is, so its order is the row order.
 */
package it.obvedor.wycash.adapters.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.stats.RF_GiftCardCassieri;

import java.util.ArrayList;

public class RFVenditaGiftCardCassiereAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<RF_GiftCardCassieri> venditeCassieri;

    public RFVenditaGiftCardCassiereAdapter(Context c, ArrayList<RF_GiftCardCassieri> venditeCassieri) {
        this.mContext = c;
        this.venditeCassieri = venditeCassieri;
    }

    @Override
    public int getCount() {
        return venditeCassieri.size();
    }

    @Override
    public RF_GiftCardCassieri getItem(int position) {
        // Returns null outside 0..size-1, so getView can skip binding instead of throwing.
        if (position < venditeCassieri.size() && position >= 0) {
            return venditeCassieri.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow a cashier if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_gf_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final RF_GiftCardCassieri item = getItem(position);
        if (item != null && holder != null) {
            // The id is turned into text with String.valueOf, because a bare int passed to setText
            // would be read as a resource id.
            holder.txtIdCassiere.setText(String.valueOf(item.getIdCassiere()));
            holder.txtNominativo.setText(item.getNominativo());
            holder.txtPezziVenduti.setText(String.valueOf(item.getNumGiftCardEmessi()));
            // The views with "Perc" ids get the redeemed count and the redeemed total, not
            // percentages: issued values go to pezziVenduti and valore, and redeemed ones to
            // pezziVendutiPerc and valorePerc.
            holder.txtPezziVendutiPerc.setText(String.valueOf(item.getNumGiftCardRiscossi()));
            holder.txtValore.setText(Utils.decimalFormat(item.getTotaleEmessi()));
            holder.txtValorePerc.setText(Utils.decimalFormat(item.getTotaleRiscossi()));
        }
        return view;
    }

    static class ViewHolder {
        private final AppCompatTextView txtIdCassiere;
        private final AppCompatTextView txtNominativo;
        private final AppCompatTextView txtPezziVenduti;
        private final AppCompatTextView txtPezziVendutiPerc;
        private final AppCompatTextView txtValore;
        private final AppCompatTextView txtValorePerc;

        public ViewHolder(View view) {
            txtIdCassiere = (AppCompatTextView) view.findViewById(R.id.idCassiere);
            txtNominativo = (AppCompatTextView) view.findViewById(R.id.nominativo);
            txtPezziVenduti = (AppCompatTextView) view.findViewById(R.id.pezziVenduti);
            txtPezziVendutiPerc = (AppCompatTextView) view.findViewById(R.id.pezziVendutiPerc);
            txtValore = (AppCompatTextView) view.findViewById(R.id.valore);
            txtValorePerc = (AppCompatTextView) view.findViewById(R.id.valorePerc);
        }
    }
}
