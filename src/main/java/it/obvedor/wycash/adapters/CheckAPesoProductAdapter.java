/*
 * Lists MovimentoRisto rows, each showing the product description, the discounted price and total
 * with two decimals, and the quantity with three decimals. Quantity cells can be marked active by
 * index with addItemActive, which drives their activated state. When a handler is given, tapping a
 * quantity cell calls it with the row position as the view tag.
 */
package it.obvedor.wycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.MovimentoRisto;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckAPesoProductAdapter extends RecyclerView.Adapter<CheckAPesoProductAdapter.ViewHolder> {
    private final ArrayList<MovimentoRisto> items;
    /**
     * Maps a row position to its active flag; entries are only ever added with true.
     */
    private final HashMap<Integer, Boolean> isActive;
    private final View.OnClickListener handler;

    public CheckAPesoProductAdapter(ArrayList<MovimentoRisto> items, View.OnClickListener handler) {
        this.items = items;
        this.handler = handler;
        this.isActive = new HashMap<>();
    }

    @Override
    public CheckAPesoProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_check_product_peso, parent, false);
        return new ViewHolder(view);
    }

    public MovimentoRisto getItem(int position) {
        // Any index outside the list yields null, and onBindViewHolder then leaves the row
        // untouched.
        if (getItemCount() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    public void addItemActive(int index) {
        // No change is notified, so the mark appears only when that row is next bound.
        isActive.put(index, true);
    }

    @Override
    public void onBindViewHolder(CheckAPesoProductAdapter.ViewHolder holder, int position) {
        MovimentoRisto item = getItem(position);
        if (item != null) {
            holder.txtDesc.setText(item.getDescrizioneProdotto());
            holder.txtPrezzo.setText(Utils.decimalFormat(item.getPrezzoScontato()));
            holder.txtQty.setText(Utils.threeDecimalFormat(item.getQty()));
            holder.txtTotale.setText(Utils.decimalFormat(item.getTotale()));
            // A position with no entry counts as not active, which also resets the state on
            // recycled holders.
            holder.txtQty.setActivated(isActive.containsKey(position) && Boolean.TRUE.equals(isActive.get(position)));

            // Without a handler neither the listener nor the tag is set, so quantity taps do
            // nothing.
            if (handler != null) {
                holder.txtQty.setOnClickListener(handler);
                holder.txtQty.setTag(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtQty;
        private final AppCompatTextView txtTotale;
        private final AppCompatTextView txtPrezzo;

        public ViewHolder(View view) {
            super(view);
            txtDesc = view.findViewById(R.id.lbDesc);
            txtPrezzo = view.findViewById(R.id.lbPrezzo);
            txtQty = view.findViewById(R.id.lbQty);
            txtTotale = view.findViewById(R.id.lbTot);
        }
    }
}
