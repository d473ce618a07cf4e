/*
 * Supplies an AdapterView with one row for each RF_ItemFidelityCard, showing the holder name from
 * getNominativo, a quantity and a total, using the item_wyfidelity_rapporto_finanziario layout.
 * getView reuses a recycled row when given one and keeps its ViewHolder in the view's tag, so the
 * three text views are looked up once for each inflated row. The list passed to the constructor is
 * stored and read directly.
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

public class RFFidelityCardAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<RF_ItemFidelityCard> items;

    public RFFidelityCardAdapter(Context mContext, ArrayList<RF_ItemFidelityCard> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RF_ItemFidelityCard getItem(int position) {
        // Positions outside the list give null, which getView treats as nothing to bind.
        if (position < items.size() && position >= 0){
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        // A null convertView means a new row is inflated and its holder attached; otherwise the
        // holder comes back from the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_wyfidelity_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        RF_ItemFidelityCard fidelityCard = getItem(position);
        // When either is null the row is returned unchanged.
        if (fidelityCard != null && holder !=null)
        {
            // Any fractional part leaves a non-zero remainder: 4.0 shows as "4", while 1.25 goes
            // through Utils.threeDecimalFormat.
            if (fidelityCard.getPezzi() % 1 == 0) {
                holder.rf_scontrini.setText(String.valueOf((int) fidelityCard.getPezzi()));
            } else {
                holder.rf_scontrini.setText(Utils.threeDecimalFormat(fidelityCard.getPezzi()));
            }
            // The total goes through Utils.decimalFormat.
            holder.rf_valore.setText(Utils.decimalFormat(fidelityCard.getTotale()));
            holder.rf_tipo_pagamento.setText(fidelityCard.getNominativo());
        }
        return view;
    }

    /**
     * Caches one row's three text views; rf_tipo_pagamento carries the card holder's name here.
     */
    private class ViewHolder
    {
        private final AppCompatTextView rf_tipo_pagamento;
        private final AppCompatTextView rf_valore;
        private final AppCompatTextView rf_scontrini;

        public ViewHolder(View view)
        {
            rf_tipo_pagamento = view.findViewById(R.id.rf_tipo_pagamento);
            rf_valore = view.findViewById(R.id.rf_valore);
            rf_scontrini = view.findViewById(R.id.rf_scontrini);

        }
    }
}
