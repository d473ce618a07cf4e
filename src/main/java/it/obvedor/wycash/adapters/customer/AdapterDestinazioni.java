/*
 * Shows a list of Destinazione entries in a RecyclerView and tracks one selected row by its
 * position. Each bound row stores its position as a tag and sends its clicks to this adapter. The
 * adapter records the selection and then forwards the click to the optional handler. The adapter
 * works on the caller's list itself, so changes made here are visible to the caller. Callers read
 * the selection through getItemSelectd and change the list with removeSelect, addItem or
 * editSelected, each of which rebinds every row.
 */
package it.obvedor.wycash.adapters.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.customer.Destinazione;

import java.util.ArrayList;

public class AdapterDestinazioni extends RecyclerView.Adapter<AdapterDestinazioni.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<Destinazione> destinazioni;
    /**
     * Index of the selected row, or -1 when nothing is selected. It is set on clicks and reset to
     * -1 after a removal.
     */
    private int selected;
    private final View.OnClickListener handler;

    public AdapterDestinazioni(Context c, ArrayList<Destinazione> d, View.OnClickListener onclick) {
        this.mContext = c;
        this.destinazioni = d;
        selected = -1;
        this.handler = onclick;
    }

    @Override
    public int getItemCount() {
        return destinazioni.size();

    }

    /**
     * Returns null instead of throwing for out-of-range positions, so getItemSelectd yields null
     * while selected is -1.
     */
    public Destinazione getItem(int position) {
        Destinazione d = null;
        if (position >= 0 && position < getItemCount()) {
            d = destinazioni.get(position);
        }
        return d;
    }

    /**
     * Needs a selection, because with selected at -1 ArrayList.remove(-1) throws.
     * notifyDataSetChanged rebinds every row, which refreshes the position tags of the rows after
     * the removed one.
     */
    public void removeSelect() {
        destinazioni.remove(selected);
        selected = -1;
        notifyDataSetChanged();
    }

    public void addItem(Destinazione d) {
        destinazioni.add(d);
        notifyDataSetChanged();
    }

    public Destinazione getItemSelectd() {
        return getItem(selected);
    }

    /**
     * Replaces the entry by removing it and then appending the new one, so the edited entry moves
     * to the end. For example, editing index 1 of [A, B, C] gives [A, C, B'] and clears the
     * selection.
     */
    public void editSelected(Destinazione newDestinazione) {
        removeSelect();
        addItem(newDestinazione);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_destinazioni, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Destinazione destinazione = getItem(position);
        if (destinazione != null) {
            holder.descrizione.setText(destinazione.getDescrizione());
            holder.info.setText(destinazione.toPrintNoRagione(false));
            holder.predefinito.setText(destinazione.isPredefinito() ? R.string.yes : R.string.no);
            // onClick reads this position tag back, so it must be set again on every bind.
            holder.llView.setTag(position);
            holder.llView.setOnClickListener(this);
        }
    }

    /**
     * Notifies both the old and the new position so that both rows rebind. On the first click the
     * old position is -1.
     */
    private void setSelectd(int position) {
        int temp = selected;
        selected = position;
        notifyItemChanged(temp);
        notifyItemChanged(selected);
    }

    @Override
    public void onClick(View v) {
        setSelectd((int) v.getTag());
        if (handler != null) {
            handler.onClick(v);
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView descrizione;
        private final AppCompatTextView info;
        private final AppCompatTextView predefinito;
        private final LinearLayout llView;

        public ViewHolder(View view) {
            super(view);
            this.descrizione = view.findViewById(R.id.txtDestinazione);
            this.info = view.findViewById(R.id.txtInfoDest);
            this.predefinito = view.findViewById(R.id.txtDestPredefinito);
            this.llView = view.findViewById(R.id.llView);

        }
    }


}
