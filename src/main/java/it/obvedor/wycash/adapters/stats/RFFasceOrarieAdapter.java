/*
 * Supplies an AdapterView with one row for each RF_FasciaOraria, showing its getNumScontrini
 * count, getTotale total and getDescrizione text. It uses the same item_fp_rapporto_finanziario
 * layout and view ids as RFAliquoteIvaAdapter. Recycled rows are reused, and the ViewHolder kept
 * in the view's tag saves repeated findViewById calls. The list passed to the constructor is
 * stored and read directly on each call.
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
import it.obvedor.wycash.models.stats.RF_FasciaOraria;

import java.util.ArrayList;

public class RFFasceOrarieAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<RF_FasciaOraria> items;

    public RFFasceOrarieAdapter(Context mContext, ArrayList<RF_FasciaOraria> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RF_FasciaOraria getItem(int position) {
        // Positions outside the list give null instead of throwing.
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
        // With no recycled view a new row is inflated and its holder stored as the tag; otherwise
        // the existing holder is read back.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_fp_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        RF_FasciaOraria calc = getItem(position);
        // When either is null the row is returned with its previous text.
        if (calc != null && holder !=null)
        {
            holder.rf_scontrini.setText(String.valueOf(calc.getNumScontrini()));
            // The count is plain integer text and the total goes through Utils.decimalFormat.
            holder.rf_valore.setText(Utils.decimalFormat(calc.getTotale()));
            holder.rf_tipo_pagamento.setText(calc.getDescrizione());
        }
        return view;
    }

    /**
     * Caches one row's three text views; rf_tipo_pagamento carries the time band's description
     * here.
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
