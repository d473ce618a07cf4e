/*
 * Lists best-selling products, one row each with a code, a description, the pieces and a total.
 * Unlike the other adapters here, it copies the incoming list, so the caller's later edits don't
 * reach the rows. updateItem is the way to replace the data: it clears the copy, adds the new
 * entries and asks the list to redraw. getView inflates only when no recycled row is given, caches
 * the views in a tagged holder and binds the entry from getItem.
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
import it.obvedor.wycash.models.stats.RF_ItemProdotti;

import java.util.ArrayList;

public class RFProdottiPiuVendutiAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<RF_ItemProdotti> items;

    public RFProdottiPiuVendutiAdapter(Context context, ArrayList<RF_ItemProdotti> items) {
        this.mContext = context;
        // A shallow copy: the list is new, but the product objects are shared with the caller.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RF_ItemProdotti getItem(int position) {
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

    public void updateItem(ArrayList<RF_ItemProdotti> list){
        // Clearing first means the new list replaces the old rather than extending it;
        // notifyDataSetChanged makes the list view ask for getCount and getView again.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_prod_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RF_ItemProdotti item = getItem(position);
        if (item != null && holder != null) {
            // A whole count such as 4.0 shows as "4"; fractional counts like 1.25 use the
            // three-decimal format.
            if ((item.getPezzi() % 1) == 0)
                holder.rf_scontrini.setText(String.valueOf((int) item.getPezzi()));
            else
                holder.rf_scontrini.setText(Utils.threeDecimalFormat(item.getPezzi()));

            holder.rf_valore.setText(Utils.decimalFormat(item.getTotale()));
            // The description goes into the view with the rf_tipo_pagamento id.
            holder.rf_tipo_pagamento.setText(item.getDescrizione());

            holder.rf_codice.setText(item.getCodice());

        }
        return view;
    }

    private static class ViewHolder {
        private final AppCompatTextView rf_codice;
        private final AppCompatTextView rf_tipo_pagamento;
        private final AppCompatTextView rf_valore;
        private final AppCompatTextView rf_scontrini;

        public ViewHolder(View view) {
            rf_codice = (AppCompatTextView) view.findViewById(R.id.rf_codice);
            rf_tipo_pagamento = (AppCompatTextView) view.findViewById(R.id.rf_tipo_pagamento);
            rf_valore = (AppCompatTextView) view.findViewById(R.id.rf_valore);
            rf_scontrini = (AppCompatTextView) view.findViewById(R.id.rf_scontrini);
        }
    }
}
