/*
 * Supplies an AdapterView with one row for each RF_AliquoteIva, showing its getNumScontrini count,
 * getTotaleAliquota total and getDescrizioneAliquota text. getView reuses the recycled row when
 * one is passed in and keeps its ViewHolder in the view's tag, so findViewById runs only once for
 * each inflated row. The list passed in is stored as given and read on every call.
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
import it.obvedor.wycash.models.stats.RF_AliquoteIva;

import java.util.ArrayList;

public class RFAliquoteIvaAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<RF_AliquoteIva> aliquoteIva;

    public RFAliquoteIvaAdapter(Context mContext, ArrayList<RF_AliquoteIva> aliquoteIva) {
        this.mContext = mContext;
        this.aliquoteIva = aliquoteIva;
    }

    @Override
    public int getCount() {
        return aliquoteIva.size();
    }

    @Override
    public RF_AliquoteIva getItem(int position) {
        // Positions outside the list give null, which getView treats as nothing to bind.
        if (position < aliquoteIva.size() && position >= 0){
            return aliquoteIva.get(position);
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
        // A null convertView means there is no recycled row: one is inflated and its holder
        // attached as the tag. Otherwise the holder stored earlier is read back.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_fp_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        RF_AliquoteIva calc = getItem(position);
        // When either is null the row is returned unchanged, still showing whatever it held
        // before.
        if (calc != null && holder !=null)
        {
            holder.rf_scontrini.setText(String.valueOf(calc.getNumScontrini()));
            // The count goes through String.valueOf and the total through Utils.decimalFormat.
            holder.rf_valore.setText(Utils.decimalFormat(calc.getTotaleAliquota()));
            holder.rf_tipo_pagamento.setText(calc.getDescrizioneAliquota());
        }
        return view;
    }

    /**
     * Caches one row's three text views; rf_tipo_pagamento carries the rate description here.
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
