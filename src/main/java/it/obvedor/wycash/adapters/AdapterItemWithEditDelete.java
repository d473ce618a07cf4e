/*
 * Generic list adapter whose rows show a description with edit and delete buttons. It fills the
 * text for Professione and VenditaVoceGenerica items and leaves it empty for any other type.
 * Clicks on the row and on either button all go through onClick, which records the tapped position
 * as selected and then forwards the view to the optional listener. The listener tells which
 * control was pressed from the view and reads the item through getItemSelected. A Professione with
 * id -1 gets no edit or delete buttons.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.Professione;
import it.obvedor.wycash.models.VenditaVoceGenerica;

import java.util.ArrayList;

public class AdapterItemWithEditDelete<T> extends RecyclerView.Adapter<AdapterItemWithEditDelete<T>.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final View.OnClickListener mListner;
    /**
     * Raw selection index; setSelected stores any value, so getSelected and getItemSelected
     * range-check it and return -1 or null outside the list.
     */
    private int selected = -1;
    private final ArrayList<T> item;


    public AdapterItemWithEditDelete(Context mContext, ArrayList<T> item, View.OnClickListener mListner) {
        this.mContext = mContext;
        this.mListner = mListner;
        this.item = item;
    }

    public AdapterItemWithEditDelete(Context mContext, ArrayList<T> item) {
        this(mContext, item, null);
    }

    /**
     * Removes the first element equal to the argument; nothing is redrawn here, so the caller has
     * to refresh the list.
     */
    public void removeItem(T item) {
        this.item.remove(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_professioni, parent, false);
        return (new ViewHolder(view));
    }

    /**
     * Only stores the index; unlike onClick, no rows are redrawn.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public ArrayList<T> getItems() {
        return item;
    }

    public T getItem(int position) {
        if (position < getItemCount())
            return item.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = getItem(position);
        // The background, visibility, listeners, tags and text are all reset on every bind,
        // because a recycled holder keeps what the previous item set.
        holder.ll.setBackgroundColor(mContext.getResources().getColor(selected == position ? R.color.selectRow : R.color.transparent, null));
        holder.delete.setVisibility(View.VISIBLE);
        holder.modifica.setVisibility(View.VISIBLE);
        holder.ll.setOnClickListener(this);
        holder.delete.setOnClickListener(this);
        holder.modifica.setOnClickListener(this);
        holder.ll.setTag(position);
        holder.delete.setTag(position);
        holder.modifica.setTag(position);
        // The text is cleared first so an item of another type, or a null one, doesn't show the
        // recycled row's old description.
        holder.descrizione.setText("");

        if (item != null) {
            if (item instanceof Professione) {
                holder.descrizione.setText(((Professione) item).getDescrizione());

                // A Professione with id -1 hides both buttons, so it can be neither edited nor
                // deleted from the list.
                if (((Professione) item).getId() == -1) {
                    holder.delete.setVisibility(View.GONE);
                    holder.modifica.setVisibility(View.GONE);
                }
            } else if (item instanceof VenditaVoceGenerica) {
                holder.descrizione.setText(((VenditaVoceGenerica) item).getVoceGenerica());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The old row is redrawn before the index changes and the new one after the listener runs,
        // so the listener already sees the new selection.
        notifyItemChanged(selected);
        setSelected((int) v.getTag());
        if (mListner != null)
            mListner.onClick(v);
        notifyItemChanged(selected);
    }

    public int getSelected() {
        return (selected >= 0) && selected < getItemCount() ? selected : -1;
    }

    public T getItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            return item.get(selected);
        else return null;
    }

    /**
     * The whole list is redrawn so the position tags of the remaining rows are renumbered.
     */
    public void deleteItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            item.remove(selected);
        notifyDataSetChanged();
    }

    /**
     * Replaces by removing and inserting at the same index, e.g. position 1 of [a, b, c] with x
     * gives [a, x, c]. A position equal to the size removes nothing and appends. Nothing is
     * redrawn here.
     */
    public void updateItem(T item, int positionItem) {
        if (positionItem >= 0 && positionItem < getItemCount())
            this.item.remove(positionItem);
        this.item.add(positionItem, item);
    }

    @Override
    public int getItemCount() {
        if (item != null && !item.isEmpty())
            return item.size();
        return 0;
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll;
        private final AppCompatTextView descrizione;
        private final ImageButton delete;
        private final ImageButton modifica;

        public ViewHolder(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.lltc);
            descrizione = itemView.findViewById(R.id.descrizione);
            delete = itemView.findViewById(R.id.btElimina);
            modifica = itemView.findViewById(R.id.btModifica);
        }
    }

}
