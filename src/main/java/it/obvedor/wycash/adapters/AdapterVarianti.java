/*
 * Displays variants filtered by a case-insensitive substring of their description. Both a click
 * and a long click select the row and then pass the view to their optional outer handlers. Two
 * lists are kept: varianti holds every item and filtered holds what is shown, and every position
 * used by selection, getItem and updateItem indexes filtered. setFilter rebuilds filtered from
 * varianti, and setItems refills varianti and then applies the current filter again.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.risto.Variante;

import java.util.ArrayList;

public class AdapterVarianti extends RecyclerView.Adapter<AdapterVarianti.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{
    private final Context mContext;
    private final ArrayList<Variante> varianti;
    private int selected;
    private final View.OnLongClickListener handlerLong;
    private final View.OnClickListener handler;
    /**
     * Visible subset of varianti; it starts as a copy of all items.
     */
    private final ArrayList<Variante> filtered;
    /**
     * Last filter text, applied again by setItems; it starts empty, so all items show.
     */
    private String filter;

    public int getSelected() {
        return selected;
    }

    public AdapterVarianti(Context mContext, ArrayList<Variante> varianti, View.OnClickListener handler, View.OnLongClickListener handlerLong) {
        this.mContext = mContext;
        this.varianti = varianti;
        this.filtered = new ArrayList<>(varianti);
        selected = -1;
        filter = "";
        this.handlerLong = handlerLong;
        this.handler = handler;
    }

    public void setItems(ArrayList<Variante> items){
        varianti.clear();
        varianti.addAll(items);
        // The selection is reset because positions in the new filtered list no longer match the
        // old ones.
        selected = -1;
        setFilter(filter);
    }

    public void updateItem(int position, Variante updated){
        if(position < filtered.size() && position >= 0){
            filtered.set(position, updated);
            notifyItemChanged(position);
        }
    }

    public Variante getItemSelected(){
        return getItem(getSelected());
    }

    public void setFilter(String filter){
        this.filter = filter;
        filtered.clear();
        // Matching ignores case, so the filter "pan" keeps "Panna" and "Pane" and drops "Riso". An
        // empty filter keeps everything, since every string contains the empty string.
        // Collections2.filter yields a view, and addAll copies its current elements into filtered.
        filtered.addAll(Collections2.filter(varianti, variante -> variante.getDescrizione().toLowerCase().contains(filter.toLowerCase())));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    public void setSelected(int selected) {
        final int old = this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    public Variante getItem(int pos){
        if(pos < 0 || pos >= filtered.size()) return null;
        return filtered.get(pos);
    }

    @Override
    public void onClick(View v) {
        setSelected((int)v.getTag());
        if(handler != null)
            handler.onClick(v);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_variante, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Variante v = getItem(position);

        if(v != null) {
            holder.txtDesc.setText(v.getDescrizione());
            holder.ll.setBackgroundColor(mContext.getResources().getColor(
                    position == selected ? R.color.selectRow : R.color.transparent, null));
            holder.ll.setOnClickListener(this);
            holder.ll.setOnLongClickListener(this);
            // The position tag lets onClick and onLongClick select the row that was tapped.
            holder.ll.setTag(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The row is selected before the long-click handler runs; without a handler, false is
        // returned so the event is not consumed.
        setSelected((int)view.getTag());
        if (handlerLong != null) {
            return handlerLong.onLongClick(view);
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.txtDescVarRow);
            ll = itemView.findViewById(R.id.llliva);
        }
    }
}
