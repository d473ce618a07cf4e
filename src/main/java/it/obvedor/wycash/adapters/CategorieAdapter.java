/*
 * Renders a category tree flattened into rows, where the TreeNode position lookups map each
 * adapter position to a node. Each row shows the description indented by depth, the product count
 * read from the database, either the category's order number or an alphabetical icon, and an icon
 * for how its products are sorted. A tap or long press selects the row, repaints the old and new
 * rows, then forwards the event to the matching handler when one was given. updateAlbero swaps in
 * a whole new tree and rebinds every row.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

/**
 * Use to populate Categorie Adapter RecyclerView
 */
public class CategorieAdapter extends RecyclerView.Adapter<CategorieAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private final Context mContext;
    /**
     * Never set by the constructors, so it starts at the int default 0 and the first row is
     * highlighted until something else is chosen.
     */
    private int selected;
    private TreeNode<Categoria> pulsanti;
    private final View.OnClickListener handler;
    private final View.OnLongClickListener handlerLong;
    private final DBHandler dbHandler;

    public int getSelected() {
        return selected;
    }

    /**
     * Only stores the index without notifying, so the highlight moves when rows are next bound;
     * setSelected(Categoria) notifies instead.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public CategorieAdapter(Context context, DBHandler dbHandler, TreeNode<Categoria> pulsanti, View.OnClickListener handler) {
        this(context, dbHandler, pulsanti, handler, null);
    }

    public CategorieAdapter(Context context, DBHandler dbHandler, TreeNode<Categoria> pulsanti, View.OnClickListener listener, View.OnLongClickListener handlerLong) {
        mContext = context;
        this.pulsanti = pulsanti;
        this.handler = listener;
        this.dbHandler = dbHandler;
        this.handlerLong = handlerLong;
    }

    public void updateAlbero(TreeNode<Categoria> categorie) {
        this.pulsanti = categorie;
        notifyDataSetChanged();
    }

    /**
     * Finds the row by category id; the selection changes and both rows are repainted only when a
     * row is found. Returns that position, or -1 for a null category, and otherwise whatever
     * findPositionByFilter reported.
     */
    public int setSelected(Categoria c) {
        if (c != null) {
            int pos = pulsanti.findPositionByFilter(cat -> (cat.getId() == c.getId()));
            if (pos >= 0) {
                int oldPos = selected;
                selected = pos;
                notifyItemChanged(oldPos);
                notifyItemChanged(selected);
            }
            return pos;
        }
        return -1;
    }

    public Categoria getItem(int position) {
        return pulsanti.getValueAtPosition(position);
    }

    public Categoria getItemSelected() {
        return getItem(selected);
    }

    public TreeNode<Categoria> getNodoSelected() {
        return getNodo(selected);
    }

    public TreeNode<Categoria> getNodo(int position) {
        return pulsanti.findNodeAtPosition(position);
    }


    @Override
    public int getItemCount() {
        // The row count is the size reported by the tree, so one row per position the tree can
        // resolve.
        return pulsanti.getSize();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_categorie, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategorieAdapter.ViewHolder holder, int position) {
        TreeNode<Categoria> node = getNodo(position);
        if (node != null && node.getValue() != null) {
            try {
                // Nodes with more than one parent are indented by (parentCount - 1) * 13 spaces:
                // parentCount 3 builds "%26s" and puts 26 spaces before the description, while 0
                // or 1 gets none.
                holder.txtDesc.setText((node.getParentCount() > 1 ? String.format("%" + ((node.getParentCount() - 1) * 13) + "s", "") : "") + node.getValue().getDescrizione());
                // A recycled holder still holds the child added on its previous bind; clearing it
                // stops views piling up in the container.
                holder.txtOrdinamento.removeAllViews();
                // The count is queried from dbHandler each time the row is bound.
                holder.txtNumProdotti.setText(String.valueOf(dbHandler.getHowManyProdctuByCategory(node.getValue().getId())));
                // A positive order number is shown as text; zero or a negative value shows the
                // alphabetical icon instead.
                if (node.getValue().getOrdinamento() > 0) {
                    AppCompatTextView text = new AppCompatTextView(mContext);
                    text.setText(String.valueOf(node.getValue().getOrdinamento()));
                    text.setTextColor(mContext.getResources().getColor(R.color.Black, null));
                    text.setTextSize(14);
                    text.setGravity(Gravity.CENTER);
                    holder.txtOrdinamento.addView(text);
                } else {
                    ImageView image = new ImageView(mContext);
                    image.setImageResource(R.drawable.ic_ord_az);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    // The same 6dp padding on every side keeps the icon inset inside the
                    // container.
                    image.setPadding(Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(6), Utils.dpToPx(6));
                    holder.txtOrdinamento.addView(image);
                }

                // 0 = alphabetical, 2 = manual, otherwise by sales
                if (node.getValue().getOrdimamentoProdotti() == 0) {
                    holder.txtOrdinamentoProdotti.setImageResource(R.drawable.ic_ord_az);
                } else if (node.getValue().getOrdimamentoProdotti() == 2) {
                    holder.txtOrdinamentoProdotti.setImageResource(R.drawable.ic_sort_edit);
                } else {
                    holder.txtOrdinamentoProdotti.setImageResource(R.drawable.ic_sort_sold);
                }

                // The selected row gets the selection color and the others a transparent
                // background.
                holder.ll.setBackgroundColor(mContext.getResources().getColor((position == selected) ? R.color.selectRow : R.color.transparent, null));
                holder.ll.setTag(position);
                holder.ll.setOnClickListener(this);
                holder.ll.setOnLongClickListener(this);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int oldSelected = selected;
        // The cast relies on the Integer tag set in onBindViewHolder.
        selected = (Integer) v.getTag();
        notifyItemChanged(oldSelected);
        notifyItemChanged(selected);

        if (handler != null) {
            handler.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int oldSelected = selected;
        selected = (Integer) v.getTag();
        notifyItemChanged(oldSelected);
        notifyItemChanged(selected);

        if (handlerLong != null) {
            handlerLong.onLongClick(v);
        }

        // Returns false regardless of the handler, so the long press is reported as not consumed.
        return false;
    }


    @Override
    public long getItemId(int position) {
        // The item id is the position, so it changes whenever the tree is rebuilt or reordered.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc;
        private final LinearLayout ll;
        private final AppCompatTextView txtNumProdotti;
        private final ImageView txtOrdinamentoProdotti;
        private final LinearLayout txtOrdinamento;

        public ViewHolder(View view) {
            super(view);
            txtDesc = view.findViewById(R.id.txtDescCategoria);
            ll = view.findViewById(R.id.llcat);
            txtNumProdotti = view.findViewById(R.id.txtNumProdotti);
            txtOrdinamentoProdotti = view.findViewById(R.id.txtOrdinamentoProdotti);
            txtOrdinamento = view.findViewById(R.id.txtOrdinamento);
        }
    }
}
