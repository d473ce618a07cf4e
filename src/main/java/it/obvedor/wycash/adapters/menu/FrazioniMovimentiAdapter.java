/*
 * Lists the entries of a TreeNode of MovimentoRisto, one row per position as resolved by
 * findNodeAtPosition, and draws each by its type code: MR rows in black with a price, V and C rows
 * in their own colors. The tree supplies each bound node, while a flattened value list taken from
 * it sets the row count, so updateItems must be called after the tree changes. Taps on the remove
 * button and on a clickable MR row go to two handlers set by the caller.
 */
package it.obvedor.wycash.adapters.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class FrazioniMovimentiAdapter extends RecyclerView.Adapter<FrazioniMovimentiAdapter.ViewHolder> implements View.OnClickListener {

    private final TreeNode<MovimentoRisto> items;
    /**
     * Flattened snapshot of the tree; only its size is used, to count rows.
     */
    private final ArrayList<MovimentoRisto> itemsList;
    private View.OnClickListener handlerDelete, hadlerMovimento;
    private final Context mContext;
    /**
     * Any value other than 0 hides the price on MR rows.
     */
    private final int confVal;

    public FrazioniMovimentiAdapter(final Context context, final int confVal, final TreeNode<MovimentoRisto> items) {
        this.items = items;
        this.itemsList = items.toValueList();
        this.handlerDelete = null;
        this.mContext = context;
        this.confVal = confVal;
        this.hadlerMovimento = null;
    }

    public TreeNode<MovimentoRisto> getItem(final int idx) {
        // Maps a list position to the tree node at that position, or returns null outside the row
        // count.
        return idx >= 0 && idx < getItemCount() ? items.findNodeAtPosition(idx) : null;
    }

    /**
     * Rebuilds the snapshot in place from the current tree and redraws all rows.
     */
    public void updateItems() {
        this.itemsList.clear();
        this.itemsList.addAll(this.items.toValueList());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frazione_movimento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FrazioniMovimentiAdapter.ViewHolder holder, final int position) {
        final TreeNode<MovimentoRisto> node = getItem(position);
        final MovimentoRisto movimentoRisto = node.getValue();
        if (movimentoRisto == null) {
            return;
        }
        // Recycled holders may carry state from another row, so the click listener, price
        // visibility and padding are reset to their defaults before the type-specific changes.
        holder.llItem.setOnClickListener(null);
        holder.llPrezzo.setVisibility(holder.prezzoVisibility);
        holder.txtProdotto.setPadding(Utils.dpToPx(5f), Utils.dpToPx(2f), Utils.dpToPx(2f), Utils.dpToPx(2f));
        switch (movimentoRisto.getTipo()) {
            // An MR row is clickable only while getStampato() is false, and it uses 2dp left
            // padding instead of the default 5dp.
            case "MR":
                if (!movimentoRisto.getStampato()) {
                    holder.llItem.setOnClickListener(this);
                }
                // Keeps the reset visibility when confVal is 0 and hides the price otherwise.
                holder.llPrezzo.setVisibility(confVal == 0 ? holder.llPrezzo.getVisibility() : View.GONE);
                holder.txtProdotto.setTextColor(mContext.getResources().getColor(R.color.Black));
                holder.txtProdotto.setPadding(Utils.dpToPx(2f), Utils.dpToPx(2f), Utils.dpToPx(2f), Utils.dpToPx(2f));
                break;
            case "V":
                holder.txtProdotto.setTextColor(mContext.getResources().getColor(R.color.colorVarianti));
                break;
            case "C":
                holder.txtProdotto.setTextColor(mContext.getResources().getColor(R.color.colorCommento));
                break;
        }
        // The remove button is shown only when getStampato() is false, but its listener is
        // attached either way.
        holder.imgRemove.setVisibility(movimentoRisto.getStampato() ? View.GONE : View.VISIBLE);
        holder.imgRemove.setOnClickListener(this);
        holder.txtProdotto.setText(movimentoRisto.getDescrizioneProdotto());
        holder.txtPrezzo.setText(Utils.decimalFormat(movimentoRisto.getTotale()));
        // The remove button carries the position, while the row carries the tree node itself for
        // the movimento handler.
        holder.imgRemove.setTag(position);
        holder.llItem.setTag(node);
    }

    @Override
    public int getItemCount() {
        return this.itemsList.size();
    }

    @Override
    public void onClick(View view) {
        // Dispatch goes by view class: the remove ImageButton goes to the delete handler and the
        // row LinearLayout to the movimento handler. A tap with no matching handler set is
        // ignored.
        if (view instanceof ImageButton && this.handlerDelete != null) {
            this.handlerDelete.onClick(view);
        } else if (view instanceof LinearLayout && this.hadlerMovimento != null) {
            this.hadlerMovimento.onClick(view);
        }
    }

    public void setHandlerDelete(View.OnClickListener handlerDelete) {
        this.handlerDelete = handlerDelete;
    }

    public void setHandlerMovimento(View.OnClickListener hadlerMovimento) {
        this.hadlerMovimento = hadlerMovimento;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout llItem;
        private final LinearLayout llPrezzo;
        private final AppCompatTextView txtProdotto, txtPrezzo;
        private final ImageButton imgRemove;
        /**
         * Price visibility as inflated from the layout, used to restore it on each bind.
         */
        private final int prezzoVisibility;

        public ViewHolder(View itemView) {
            super(itemView);
            llItem = itemView.findViewById(R.id.llItem);
            llPrezzo = itemView.findViewById(R.id.llPrezzo);
            txtProdotto = itemView.findViewById(R.id.txtProdotto);
            txtPrezzo = itemView.findViewById(R.id.txtPrezzo);
            imgRemove = itemView.findViewById(R.id.imgRemove);
            prezzoVisibility = llPrezzo.getVisibility();
        }
    }
}
