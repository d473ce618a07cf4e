/*
 * Fills a list with one row per fidelity-card entry, showing the card, a name, the pieces and a
 * total. The list view asks getCount for the size, then calls getView for each visible position.
 * getView inflates a row only when no recycled row is offered, caches its text views in a holder
 * stored as the row's tag, and fetches the entry through getItem. The adapter keeps the caller's
 * list itself, so later changes to that list appear only after the list view is told to refresh.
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
import it.obvedor.wycash.models.stats.RF_ItemFidelityCard;

import java.util.ArrayList;

public class RFFidelityPiuVendutiAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Held by reference, not copied; its order is the row order on screen.
     */
    private final ArrayList<RF_ItemFidelityCard> items;

    public RFFidelityPiuVendutiAdapter(Context context, ArrayList<RF_ItemFidelityCard> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RF_ItemFidelityCard getItem(int position) {
        // Out-of-range positions yield null instead of throwing, and getView then leaves the row's
        // texts as they were.
        if (position < items.size() && position >= 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A recycled row already carries its holder in its tag, so the view lookups run only once
        // per inflated row.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_fidelity_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RF_ItemFidelityCard item = getItem(position);
        if (item != null && holder != null) {
            // Whole quantities drop the decimals: 3.0 shows as "3", while 2.5 is formatted with
            // three decimals.
            if ((item.getPezzi() % 1) == 0)
                holder.rf_scontrini.setText(String.valueOf((int) item.getPezzi()));
            else
                holder.rf_scontrini.setText(Utils.threeDecimalFormat(item.getPezzi()));

            holder.rf_valore.setText(Utils.decimalFormat(item.getTotale()));
            holder.rf_tipo_pagamento.setText(item.getNominativo());

            holder.rf_fidelity.setText(item.getFidelityCard());

        }
        return view;
    }

    private class ViewHolder {
        private final AppCompatTextView rf_fidelity;
        private final AppCompatTextView rf_tipo_pagamento;
        private final AppCompatTextView rf_valore;
        private final AppCompatTextView rf_scontrini;

        public ViewHolder(View view) {
            rf_fidelity = (AppCompatTextView) view.findViewById(R.id.rf_fidelity);
            rf_tipo_pagamento = (AppCompatTextView) view.findViewById(R.id.rf_tipo_pagamento);
            rf_valore = (AppCompatTextView) view.findViewById(R.id.rf_valore);
            rf_scontrini = (AppCompatTextView) view.findViewById(R.id.rf_scontrini);
        }
    }
}
