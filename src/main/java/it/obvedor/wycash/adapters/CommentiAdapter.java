/*
 * Shows a checkable, searchable list of Commento rows in a RecyclerView. The full list lives in
 * commenti and the visible rows in filtered. filterArray rebuilds filtered from commenti using the
 * last search text. Every change (toggle, add, remove, replace) edits commenti first and then
 * calls filterArray, so the view and the search stay in step. Row positions always index filtered,
 * so a tap is mapped back to the same object in commenti before its checked flag flips, and
 * personalised entries pass every filter and get a delete button wired to the caller's handler.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.risto.Commento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CommentiAdapter extends RecyclerView.Adapter<CommentiAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<Commento> commenti;
    /**
     * Until the first filterArray call this is the same list object as commenti; after that it is
     * a separate copy.
     */
    private ArrayList<Commento> filtered;
    private final View.OnClickListener handler;
    /**
     * The last search text, reapplied whenever the list changes so the search survives edits.
     */
    private CharSequence charSequence = "";
    /**
     * The type View holder.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtCommento;
        private final LinearLayout rowSearchItem;
        private final AppCompatCheckBox checkBox;
        private final ImageView btElimina;
        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtCommento = itemView.findViewById(R.id.txtCommento);
            rowSearchItem = itemView.findViewById(R.id.rowSearchItem);
            checkBox = itemView.findViewById(R.id.checkBox3);
            btElimina = itemView.findViewById(R.id.btEliminaPersonallizate);
        }
    }

    public CommentiAdapter(Context mContext, ArrayList<Commento> commenti, View.OnClickListener handler) {
        this.mContext = mContext;
        this.commenti = commenti;
        this.filtered = commenti;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return (filtered != null && !filtered.isEmpty()) ? filtered.size() : 0;
    }

    /**
     * Gets item.
     *
     * @param id the id
     * @return the item
     */
    public Commento getItem(long id) {
        // id is a position in filtered, not in commenti; a position past the end gives null, which
        // onBindViewHolder skips.
        if (id < getItemCount())
            return filtered.get((int) id);
        return null;
    }

    /**
     * Filter array.
     *
     * @param charSequence the char sequence
     */
    public void filterArray(CharSequence charSequence){
        this.charSequence = charSequence;
        // The search text is upper-cased with the default locale and matched with a case-sensitive
        // contains. So "pane" becomes "PANE" and matches "PANE FRESCO" but not "Pane fresco".
        // Copying the result into a new ArrayList fixes the rows at this moment, so later edits to
        // commenti show only after the next filter.
        this.filtered = new ArrayList<>(Collections2.filter(commenti, commento ->
                commento.getDescrizione().contains(this.charSequence.toString().toUpperCase(Locale.getDefault())) || commento.isPersonalizzato()));
        notifyDataSetChanged();
    }

    /**
     * Gets check items.
     *
     * @return the check items
     */
    public ArrayList<Commento> getCheckItems(){
        // Reads the full list, so checked items hidden by the current search are returned too.
        return new ArrayList<>(Collections2.filter(commenti, Commento::isChecked));
    }

    /**
     * Update items.
     *
     * @param commentis the commentis
     */
    public void updateItems(ArrayList<Commento> commentis){
        //Recupero tutti gli item checked
        ArrayList<Commento> checked = getCheckItems();
        // Carries the checked flag from the current list to the new one: an entry matches when
        // both its id and its personalised flag are equal, and only the first match is updated.
        for(Commento commento: checked){
            for(Commento commento1: commentis){
                if(commento1.getId() == commento.getId() && commento1.isPersonalizzato() == commento.isPersonalizzato()){
                    commento1.setChecked(commento.isChecked());
                    break;
                }
            }
        }
        this.commenti = commentis;
        // Reapplying the stored search keeps the same rows hidden after the lists are swapped.
        filterArray(charSequence);
    }

    @Override
    public void onBindViewHolder(CommentiAdapter.ViewHolder holder, int position) {
        Commento commento = getItem(position);
        if (commento != null) {
            holder.txtCommento.setText(commento.getDescrizione());
            holder.checkBox.setChecked(commento.isChecked());
            if(commento.isPersonalizzato() && handler != null){
                //isPersonalizzato gestione della cancellazione
                holder.btElimina.setVisibility(View.VISIBLE);
                holder.btElimina.setOnClickListener(handler);
                // The tag is a position in filtered, so the handler must resolve it against this
                // adapter's visible rows.
                holder.btElimina.setTag(position);
            } else {
                // Holders are recycled, so the button is hidden explicitly for rows that are not
                // personalised.
                holder.btElimina.setVisibility(View.GONE);
            }
            holder.rowSearchItem.setTag(position);
            // The position is read from the tag at click time, so it follows whatever row the
            // holder last bound.
            holder.rowSearchItem.setOnClickListener(v -> updateCheckItem((int) v.getTag()));
        }
    }

    /**
     * Update check item.
     *
     * @param id the id
     */
    public void updateCheckItem(int id){
        Commento commento = filtered.get(id);
        // Finds the same object in the full list through indexOf, which goes by Commento's equals.
        int realId = commenti.indexOf(commento);
        Commento item = commenti.get(realId);
        item.setChecked(!item.isChecked());
        // Refiltering also calls notifyDataSetChanged, which redraws the checkbox.
        filterArray(charSequence);
    }

    /**
     * Add item.
     *
     * @param commento the commento
     */
    public void addItem(Commento commento){
        commenti.add(commento);
        filterArray(charSequence);
    }

    /**
     * Remove item.
     *
     * @param commento the commento
     */
    public void removeItem(Commento commento){
        commenti.remove(commento);
        filterArray(charSequence);
    }

    /**
     * Sort array.
     *
     * @param comparator the comparator
     */
    public void sortArray(Comparator<Commento> comparator){
        // Both lists are sorted so the order survives the next filterArray, which keeps commenti's
        // order.
        Collections.sort(filtered, comparator);
        Collections.sort(commenti, comparator);
        notifyDataSetChanged();
    }

    @Override
    public CommentiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_dialog_commenti,parent,false);
        return new CommentiAdapter.ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
