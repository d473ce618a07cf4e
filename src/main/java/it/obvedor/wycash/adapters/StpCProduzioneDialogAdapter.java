/*
 * Lists StpComanda entries, each with a checkbox, and lets callers check items one at a time or
 * all at once. Row taps are not handled here. The checkbox is made non-clickable, each row carries
 * its position as its tag, and the click is passed to the listener given to the constructor, so a
 * caller can map it to an item and call setItemChecked. The checked state is stored on the
 * StpComanda objects themselves, and getProdCheck and checkAllSelected read it back from the list.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.StpComanda;

import java.util.ArrayList;

public class StpCProduzioneDialogAdapter extends RecyclerView.Adapter<StpCProduzioneDialogAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<StpComanda> stpcomande;
    private final View.OnClickListener handler;

    public StpCProduzioneDialogAdapter(Context context, ArrayList<StpComanda> stpComandas, View.OnClickListener listener) {
        this.handler = listener;
        this.mContext = context;
        this.stpcomande = stpComandas;
    }

    @Override
    public int getItemCount() {
        return stpcomande.size();
    }

    /**
     * Throws for a position outside the list; the flag is stored on the item, and only that row is
     * redrawn.
     */
    public void setItemChecked(boolean checked, int pos) {
        stpcomande.get(pos).setChecked(checked);
        notifyItemChanged(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Compares counts, so an empty list counts as all selected (0 == 0).
     */
    public boolean checkAllSelected() {
        return getProdCheck().size() == stpcomande.size();
    }

    /**
     * Builds a new list on every call, keeping list order.
     */
    public ArrayList<StpComanda> getProdCheck() {
        ArrayList<StpComanda> checkList = new ArrayList<>();
        for (StpComanda stpComanda : stpcomande) {
            if (stpComanda.isChecked())
                checkList.add(stpComanda);
        }
        return checkList;
    }

    public StpComanda getItem(int position) {
        if (position < stpcomande.size()) {
            return stpcomande.get(position);
        }
        return null;
    }

    /**
     * A full refresh is used because every row may change.
     */
    public void updateAllCheckItem(boolean checked) {
        for (StpComanda stpComanda : stpcomande)
            stpComanda.setChecked(checked);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_stp_cproduzioni, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StpComanda stpComanda = getItem(position);
        if (stpComanda != null) {
            holder.descrizione.setText(stpComanda.getId() + " - " + stpComanda.getDescrizione());
            holder.chk.setChecked(stpComanda.isChecked());
            holder.ll.setTag(position);
            holder.ll.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (handler != null)
            handler.onClick(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView descrizione;
        private final LinearLayout ll;
        private final AppCompatCheckBox chk;

        public ViewHolder(View view) {
            super(view);
            descrizione = view.findViewById(R.id.descstp);
            ll = view.findViewById(R.id.ll);
            chk = view.findViewById(R.id.stpSel);
            // Kept non-clickable so taps reach the row layout, whose click is forwarded; the shown
            // state changes only through the item's flag and a rebind.
            chk.setClickable(false);
        }
    }
}
