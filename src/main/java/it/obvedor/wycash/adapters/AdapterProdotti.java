/*
 * Shows products in a RecyclerView, each row with its description and a check box for the
 * product's checked state, filtered by text and with one row marked by long press. A full list and
 * a filtered copy are kept side by side: setItems and setFilter rebuild the copy from the full
 * list, and every position used for binding, lookup, update, removal and selection indexes the
 * copy. A long press first records the pressed row as selected and redraws it, then passes the
 * view to the caller's listener.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterProdotti extends RecyclerView.Adapter<AdapterProdotti.ViewHolder> implements View.OnLongClickListener {

    private final Context mContext;
    private final ArrayList<Prodotto> prodotti;
    /**
     * Rows actually shown, so selected and every pos argument index this list, not prodotti.
     */
    private final ArrayList<Prodotto> filtered;
    private String filter;
    /**
     * Position in filtered of the highlighted row, or -1 for none.
     */
    private int selected;
    private final View.OnLongClickListener handlerLong;

    public AdapterProdotti(Context context, ArrayList<Prodotto> prodotti, View.OnLongClickListener handlerLong) {
        this.mContext = context;
        this.prodotti = prodotti;
        this.filter = "";
        // Starts as a copy of all products, which matches the initial empty filter.
        this.filtered = new ArrayList<>(prodotti);
        this.handlerLong = handlerLong;
        this.selected = -1;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Refills the list given to the constructor in place, so the caller's list changes too, then
     * reapplies the current filter so the new items appear narrowed the same way.
     */
    public void setItems(ArrayList<Prodotto> items) {
        prodotti.clear();
        prodotti.addAll(items);
        this.selected = -1;
        setFilter(this.filter);
    }

    /**
     * Gives null when nothing is selected, because getItem rejects -1.
     */
    public Prodotto getItemSelected() {
        return getItem(getSelected());
    }

    @Override
    public boolean onLongClick(View view) {
        // The tag is the row position stored in onBindViewHolder.
        setSelected((int) view.getTag());
        if (handlerLong != null)
            return handlerLong.onLongClick(view);
        return false;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // Positions change with the filter, so the selection is cleared as in setItems.
        this.selected = -1;
        filtered.clear();
        // Case-insensitive substring match on description or code: filter "Ab" keeps a product
        // with code "xAB1". An empty filter keeps every product. Collections2.filter returns a
        // live view, so addAll copies the matches at this moment.
        filtered.addAll(Collections2.filter(prodotti, prodotto -> prodotto.getDescrizione().toLowerCase().contains(filter.toLowerCase()) || prodotto.getCodice().toLowerCase().contains(filter.toLowerCase())));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    public void updateItem(int pos, Prodotto prodotto) {
        if (pos < filtered.size() && pos >= 0) {
            filtered.set(pos, prodotto);
            notifyItemChanged(pos);
        }
    }

    public void removeItem(int pos) {
        if (pos < filtered.size() && pos >= 0) {
            // filtered.remove returns the removed product, which is then removed from the full
            // list as well.
            prodotti.remove(filtered.remove(pos));
            // Keeps the selection on the same product: with selected 5 and pos 2 the rows shift up
            // and selected becomes 4; removing the selected row clears it.
            if (selected > pos) selected--; else if (selected == pos) selected = -1;
            notifyItemRemoved(pos);
            // Rebinds the rows after pos because their tags hold positions that have just shifted.
            notifyItemRangeChanged(pos, filtered.size() - pos);
        }
    }

    public Prodotto getItem(int position) {
        if (position >= 0 && position < filtered.size())
            return filtered.get(position);
        return null;
    }

    public void setSelected(int position) {
        int oldPosition = selected;
        selected = position;
        // Redrawing both old and new rows moves the highlight, since onBindViewHolder picks the
        // colour by comparing with selected.
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_with_check, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Prodotto p = getItem(position);
        if (p != null) {
            try {
                holder.txt.setText(p.getDescrizione());
                holder.checkBox.setChecked(p.isChecked());
                // The adapter itself listens, so the selection is updated before the caller's
                // handler runs.
                holder.ll.setOnLongClickListener(this);
                holder.ll.setTag(position);
                holder.ll.setBackgroundColor((position == selected) ? mContext.getResources().getColor(R.color.selectRow, null) : mContext.getResources().getColor(R.color.transparent, null));
            } catch (Exception e) {
                // Binding errors are logged instead of thrown, so the list keeps drawing.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll;
        private final AppCompatTextView txt;
        private final AppCompatCheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txt = itemView.findViewById(R.id.txt);
            this.ll = itemView.findViewById(R.id.ll);
            this.checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
