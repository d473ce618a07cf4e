/*
 * Lists payment-method totals, one row per entry with its type and value. getView inflates a row
 * only when the list offers no recycled one, keeps the two text views in a holder tagged on the
 * row, and binds the entry returned by getItem. The caller's list is used directly, so its order
 * and contents are what the rows show.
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
import it.obvedor.wycash.models.stats.RF_FormePagamento;

import java.util.ArrayList;

public class RFFormePagamentoAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<RF_FormePagamento> formePagamento;

    public RFFormePagamentoAdapter(Context context, ArrayList<RF_FormePagamento> items) {
        this.mContext = context;
        this.formePagamento = items;
    }

    @Override
    public int getCount() {
        return formePagamento.size();
    }

    @Override
    public RF_FormePagamento getItem(int position) {
        // Any position outside 0..size-1 gives null, which makes getView skip binding.
        if (position < formePagamento.size() && position >= 0) {
            return formePagamento.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // The tag set at inflation is read back here, and the cast holds only for views that
            // were inflated by this adapter.
            holder = (ViewHolder) view.getTag();
        }
        final RF_FormePagamento item = getItem(position);
        if (item != null && holder != null) {
            holder.rf_valore.setText(Utils.decimalFormat(item.getValore()));
            holder.rf_tipo_pagamento.setText(item.getTipoPagamento());
        }
        return view;
    }

    private static class ViewHolder {
        private final AppCompatTextView rf_tipo_pagamento;
        private final AppCompatTextView rf_valore;

        public ViewHolder(View view) {
            rf_tipo_pagamento = (AppCompatTextView) view.findViewById(R.id.rf_tipo_pagamento);
            rf_valore = (AppCompatTextView) view.findViewById(R.id.rf_valore);
        }
    }
}
