/*
 * Lists excluded category groups held in a tree, one row per leaf showing its full path, each with
 * a delete button. Positions index the tree's leaf list, which toOnlyLeafList builds anew on each
 * count and lookup, so adding or removing nodes shifts them. A tap on a delete button is only
 * forwarded, with its position tag, to the caller's listener; the adapter removes nothing on its
 * own.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

public class AdapterRaggrupamentiEsclusi extends RecyclerView.Adapter<AdapterRaggrupamentiEsclusi.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * Root node; only its leaves get rows, inner nodes are never displayed.
     */
    private final TreeNode<Categoria> categories;
    private int selected;
    private final View.OnClickListener handler;

    public AdapterRaggrupamentiEsclusi(Context context, TreeNode<Categoria> categories, View.OnClickListener handler) {
        this.mContext = context;
        this.categories = categories;
        this.selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int position) {
        notifyItemChanged(selected);
        this.selected = position;
        notifyItemChanged(selected);
    }

    public TreeNode<Categoria> getItems() {
        return categories;
    }

    /**
     * Builds the leaf list once for the size check and again for the lookup; null past the end.
     */
    public TreeNode<Categoria> getItem(int position) {
        if (position < categories.toOnlyLeafList().size())
            return categories.toOnlyLeafList().get(position);
        return null;
    }

    public void addItem(TreeNode<Categoria> node) {
        categories.addChild(node);
        // Announces the insertion at the last leaf index, e.g. 3 when three leaves existed before.
        notifyItemInserted(categories.toOnlyLeafList().size() - 1);
    }

    public Categoria removeItem(int position) {
        // Resolves the position to its leaf node, then removes by node.
        return removeItem(getItem(position));
    }

    public Categoria removeItem(TreeNode<Categoria> position) {
        categories.removeNode(position);
        // Full refresh, since removing a node can change which nodes are leaves and every later
        // position.
        notifyDataSetChanged();
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_spinner_delete, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TreeNode<Categoria> item = getItem(position);
        // Nodes without a value are skipped, as the path text is built from each Categoria's
        // description.
        if (item != null && item.getValue() != null) {
            try {
                holder.txtDescrizione.setText(item.getPathAsString(Categoria::getDescrizione));
                holder.imgDelete.setOnClickListener(this);
                // Position tag that the caller's handler reads from the clicked delete button.
                holder.imgDelete.setTag(position);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            handler.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        if (categories != null)
            return categories.toOnlyLeafList().size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDescrizione;
        private final ImageButton imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtDescrizione = itemView.findViewById(R.id.txtDescrizione);
            this.imgDelete = itemView.findViewById(R.id.btElimina);
        }
    }
}
