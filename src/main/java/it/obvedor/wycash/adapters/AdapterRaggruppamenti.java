/*
 * Lists category tree nodes as their path from the root, filtered by description text, with
 * selection by tap or long press. A full list and a filtered copy are kept: setItems and setFilter
 * rebuild the copy, and all positions index the copy. Both tap and long press first mark the row
 * as selected and redraw it, then forward the view to the matching caller listener. The selected
 * row is highlighted; other rows whose category has variants get a light green background.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterRaggruppamenti extends RecyclerView.Adapter<AdapterRaggruppamenti.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private final Context mContext;
    /**
     * Full list shared with the caller, since setItems refills it in place.
     */
    private final ArrayList<TreeNode<Categoria>> categoria;
    private final ArrayList<TreeNode<Categoria>> filtered;
    private final View.OnClickListener handler;
    private final View.OnLongClickListener handlerLong;
    private int selected;
    /**
     * Last filter text, reapplied by setItems so new items are narrowed the same way.
     */
    private String filter;

    public int getSelected() {
        return selected;
    }

    public AdapterRaggruppamenti(Context context, ArrayList<TreeNode<Categoria>> categoria, View.OnClickListener handler, View.OnLongClickListener handlerLong) {
        this.mContext = context;
        this.categoria = categoria;
        this.filtered = new ArrayList<>(categoria);
        this.handler = handler;
        this.handlerLong = handlerLong;
        this.selected = -1;
        this.filter = "";
    }

    public void setItems(ArrayList<TreeNode<Categoria>> items) {
        categoria.clear();
        categoria.addAll(items);
        this.selected = -1;
        setFilter(this.filter);
    }

    public void setFilter(String filter) {
        this.filter = filter;
        this.selected = -1;
        filtered.clear();
        // Case-insensitive substring match on the node's own description, not its path: filter
        // "ve" keeps "Verdura" whatever its parent is called. An empty filter keeps every node.
        filtered.addAll(Collections2.filter(categoria, c -> c.getValue().getDescrizione().toLowerCase().contains(filter.toLowerCase())));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    public void updateItem(int pos, Categoria categoria) {
        if (pos < filtered.size() && pos >= 0) {
            // The new node keeps the old one's parent, so the row still shows its path, and replaces
            // it in the full list too, so the next filter keeps the change.
            TreeNode<Categoria> node = new TreeNode<>(categoria, filtered.get(pos).getParent());
            // filtered.set returns the replaced node, and replaceAll swaps every equal reference
            // to it in the full list for the new node.
            Collections.replaceAll(this.categoria, filtered.set(pos, node), node);
            notifyItemChanged(pos);
        }
    }

    public void removeItem(int pos) {
        if (pos < filtered.size() && pos >= 0) {
            // Full refresh because row tags hold positions that shift after removal.
            filtered.remove(pos);
            notifyDataSetChanged();
        }
    }

    public TreeNode<Categoria> getItemSelected() {
        // Null when nothing is selected, since getItem rejects -1.
        return getItem(selected);
    }

    public TreeNode<Categoria> getItem(int position) {

        if (position >= 0 && position < filtered.size())
            return filtered.get(position);
        return null;
    }

    @Override
    public void onClick(View v) {
        // Tags are the Integer positions set in onBindViewHolder.
        setSelected((Integer) v.getTag());
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        setSelected((Integer) v.getTag());
        if (handlerLong != null)
            return handlerLong.onLongClick(v);
        return false;
    }

    public void setSelected(int position) {
        int oldPosition = selected;
        selected = position;
        // Both rows rebind, so the old one loses the highlight and the new one gains it.
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TreeNode<Categoria> c = getItem(position);
        if (c != null) {
            try {
                holder.txt.setText(c.getPathAsString(Categoria::getDescrizione));
                // The selection colour wins over the variants colour, which wins over transparent.
                holder.ll.setBackgroundColor((position == selected) ? mContext.getResources().getColor(R.color.selectRow, null) : c.getValue().isHasVarianti() ? mContext.getResources().getColor(R.color.LightGreen, null) : mContext.getResources().getColor(R.color.transparent, null));
                holder.ll.setOnClickListener(this);
                holder.ll.setOnLongClickListener(this);
                holder.ll.setTag(position);
            } catch (Exception e) {
                // Errors while binding are logged instead of thrown, so the other rows still draw.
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

        public ViewHolder(View itemView) {
            super(itemView);
            this.txt = itemView.findViewById(R.id.txt);
            this.ll = itemView.findViewById(R.id.ll);
        }
    }
}
