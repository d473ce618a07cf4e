/*
 * A RecyclerView adapter shows takeaway time slots, each with its start time, end time and
 * quantity. The list is kept sorted by start time. The constructor and every add or remove re-sort
 * it, and each sort notifies the whole list. Each row's delete button forwards its click to the
 * outer handler, with the row's position in the view tag. The handler can then look the slot up
 * with getItem and remove it with removeItem.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.FasceAsporto;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterFasceAsporto extends RecyclerView.Adapter<AdapterFasceAsporto.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<FasceAsporto> fasce;
    private final View.OnClickListener handler;

    public AdapterFasceAsporto(Context context, ArrayList<FasceAsporto> asporto, View.OnClickListener handler) {
        mContext = context;
        fasce = asporto;
        // The list passed in is sorted in place, so the caller's list is reordered as well.
        sort();
        this.handler = handler;
    }

    public ArrayList<FasceAsporto> getItems() {
        return fasce;
    }

    public FasceAsporto getItem(int position) {
        // Both bounds are checked, so -1 or an index past the end gives null.
        if (position >= 0 && position < fasce.size()) {
            return fasce.get(position);
        } else {
            return null;
        }
    }

    public void addItem(FasceAsporto item) {
        fasce.add(item);
        sort();
    }

    public void removeItem(FasceAsporto item) {
        // Removal uses the equals of FasceAsporto and removes only the first match; the sort that
        // follows refreshes the view.
        fasce.remove(item);
        sort();
    }

    private void sort() {
        // The colons are stripped and the start times compared as integers: "09:00" becomes 900
        // and "12:30" becomes 1230, so 900 sorts first. A start time that is not numeric once the
        // colons are gone makes parseInt throw NumberFormatException.
        Collections.sort(fasce, (first, second) -> Integer.compare(Integer.parseInt(first.getOraInizio().replace(":", "")),
                Integer.parseInt(second.getOraInizio().replace(":", ""))));
        notifyDataSetChanged();
    }

    public void addItem(ArrayList<FasceAsporto> list) {
        fasce.addAll(list);
        sort();
    }

    public void clear() {
        fasce.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fasce_asporto, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FasceAsporto item = getItem(position);
        if (item != null && holder != null) {
            holder.txtOraFine.setText(item.getOraFineShow(mContext));
            holder.txtOraInizio.setText(item.getOraInizioShow(mContext));
            holder.lbQty.setText(String.valueOf(item.getQty()));
            holder.btElimina.setOnClickListener(this);
            // The tag is the position in the sorted order, which stays valid until the next add or
            // remove re-sorts the list.
            holder.btElimina.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike a selection adapter, nothing is recorded here; the handler gets the clicked view
        // and reads its tag.
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public int getItemCount() {
        if (fasce != null)
            return fasce.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtOraInizio;
        private final AppCompatTextView txtOraFine;
        private final AppCompatTextView lbQty;
        private final ImageButton btElimina;

        public ViewHolder(View v) {
            super(v);
            txtOraInizio = v.findViewById(R.id.lbOraInizio);
            txtOraFine = v.findViewById(R.id.lbOraFine);
            lbQty = v.findViewById(R.id.lbQty);
            btElimina = v.findViewById(R.id.btElimina);
        }
    }

}
