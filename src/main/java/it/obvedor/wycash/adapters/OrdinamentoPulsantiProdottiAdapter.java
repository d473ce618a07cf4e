/*
 * Lets the user filter a product list and reorder it by dragging, then writes the new order into
 * each product's ordinamento. prodotti holds every product and filterd holds the subset currently
 * shown. Methods that add, remove or reset products change prodotti and then run filter again with
 * the last text. Selection, getItem and drag positions all index filterd. A tap selects a row, and
 * pressing the already selected row asks the drag listener to start a drag. onRowMoved reorders
 * filterd during the drag, and onRowClear moves the selection to the drop position and renumbers
 * the products.
 */
package it.obvedor.wycash.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.products.Prodotto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class OrdinamentoPulsantiProdottiAdapter extends RecyclerView.Adapter<OrdinamentoPulsantiProdottiAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener, ItemMoveCallback.ItemTouchHelperContract<OrdinamentoPulsantiProdottiAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Prodotto> prodotti;
    private final ItemMoveCallback.StartDragListener<ViewHolder> dragListener;
    /**
     * The shown subset of prodotti. Every position handled by this adapter refers to this list,
     * not to prodotti.
     */
    private ArrayList<Prodotto> filterd;
    /**
     * The last filter text, starting empty. The methods that change prodotti reuse it so the view
     * keeps the same filter.
     */
    private String text;
    private int selected;

    public OrdinamentoPulsantiProdottiAdapter(Context mContext, ArrayList<Prodotto> prodotti, ItemMoveCallback.StartDragListener<ViewHolder> dragListener) {
        this.mContext = mContext;
        this.prodotti = prodotti;
        this.filterd = new ArrayList<>(prodotti);
        this.dragListener = dragListener;
        this.text = "";
        this.selected = -1;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Any value is accepted, even one out of range, in which case getItemSelected returns null.
     * The whole list is redrawn because the previously highlighted row is not tracked.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void clear() {
        this.prodotti.clear();
        this.filterd.clear();
        notifyDataSetChanged();
    }

    /**
     * Deletes from the full list every product the current filter shows. For example, after
     * filtering on "AB" it removes all products whose code or description contains "AB".
     */
    public void removeFiltered() {
        this.prodotti.removeAll(filterd);
        this.filterd.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filterd.size();
    }

    public boolean isEmpty() {
        return filterd.isEmpty();
    }

    /**
     * The text is upper-cased with the default locale and matched as a substring of the
     * description or the code. For example, "cola" becomes "COLA" and matches the description
     * "COCA COLA", and an empty text matches every product. Because filterd is rebuilt from
     * prodotti in prodotti's order, any order set in filterd by onRowMoved is replaced.
     */
    public void filter(String text) {
        this.text = text;
        filterd = new ArrayList<>(Collections2.filter(this.prodotti, p -> (p.getDescrizione().contains(text.toUpperCase(Locale.getDefault())) || (p.getCodice().contains(text.toUpperCase(Locale.getDefault()))))));
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        setSelected((int) view.getTag());
    }

    /**
     * Replaces the contents of prodotti with a copy of the given list and then filters again. The
     * parameter is a separate list from the field with the same name.
     */
    public void resetList(ArrayList<Prodotto> filterd) {
        this.prodotti.clear();
        this.prodotti.addAll(new ArrayList<>(filterd));
        filter(text);
    }

    /**
     * No bounds check: past the end, the selection points at no row and getItemSelected returns
     * null.
     */
    public void incrementSelected() {
        setSelected(getSelected() + 1);
    }

    public void decrementSelected() {
        setSelected(getSelected() - 1);
    }

    public Prodotto getItem(int pos) {
        return pos >= 0 && pos < filterd.size() ? filterd.get(pos) : null;
    }

    public Prodotto getItemSelected() {
        return getItem(getSelected());
    }

    public ArrayList<Prodotto> getProdotti() {
        return filterd;
    }

    /**
     * pos indexes the filtered list. The product found there is removed from the full list by
     * object, and the filter is reapplied even when pos is out of range.
     */
    public void removeItem(int pos) {
        if (pos < filterd.size() && pos >= 0) {
            prodotti.remove(filterd.get(pos));
        }
        filter(text);
    }

    public void removeSelected() {
        removeItem(getSelected());
    }

    public void addItem(Prodotto p) {
        this.prodotti.add(p);
        filter(text);
    }

    public void addItems(ArrayList<Prodotto> p) {
        this.prodotti.addAll(new ArrayList<>(p));
        filter(text);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_ordinamento_pulsanti_prodotti, viewGroup, false);
        return new ViewHolder(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Prodotto p = getItem(i);
        if (p != null) {
            viewHolder.codice.setText(p.getCodice());
            viewHolder.descrizione.setText(p.getDescrizione());
            viewHolder.ll.setBackgroundColor(mContext.getResources().getColor(i == selected ? R.color.selectRow : R.color.WhiteSmoke, null));
            viewHolder.ll.setOnClickListener(this);
            viewHolder.ll.setTag(i);
            // A touch is only intercepted on the row that is already selected. On that row,
            // ACTION_DOWN starts the drag and returning true consumes the touch. On other rows,
            // returning false lets the normal click select the row first, so dragging takes a tap
            // to select and then a press.
            viewHolder.ll.setOnTouchListener((view, motionEvent) -> {
                // Reads the tag rather than the bound i, because the holder may since have been
                // rebound to another position.
                int index = (int) view.getTag();
                if ((getSelected() == index) && dragListener != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        dragListener.requestDrag(viewHolder);
                    }
                    return true;
                }
                return false;
            });
        }

    }

    /**
     * Moves the item one step at a time with adjacent swaps, shifting the items in between. For
     * example, moving from 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
     * prodotti is not changed.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(filterd, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(filterd, i, i - 1);
            }
        }
        // Only the move is animated. Moved rows keep their old position tags until they are
        // rebound, and onRowClear corrects the tag of the dragged row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(ViewHolder myViewHolder) {
        // Colours the row by comparing its tag with the selection, so only the selected row, the
        // only one that can be dragged, is highlighted.
        myViewHolder.ll.setBackgroundColor(mContext.getResources().getColor((int) myViewHolder.ll.getTag() == selected ? R.color.selectRow : R.color.WhiteSmoke, null));
    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        // Only the selected row can be dragged, so the selection follows it to where it was
        // dropped. The buttons that call onRowMoved set the selection themselves.
        if (myViewHolder.getAdapterPosition() >= 0) {
            selected = myViewHolder.getAdapterPosition();
            // The tag must match the new position so the next tap or touch reads the right index.
            myViewHolder.ll.setTag(selected);
        }
        // Sets each shown product's ordinamento to its 0-based index in filterd. After [A,C,D,B],
        // B gets 3, and products hidden by the filter keep their values.
        for (int i = 0; i < filterd.size(); i++)
            filterd.get(i).setOrdinamento(i);
    }

    @Override
    public boolean onLongClick(View view) {
        setSelected((int) view.getTag());
        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows move or the filter changes.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView codice, descrizione;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            codice = itemView.findViewById(R.id.codice);
            descrizione = itemView.findViewById(R.id.descrizione);
            ll = itemView.findViewById(R.id.ll);
        }
    }
}
