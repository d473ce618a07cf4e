/*
 * Feeds a RecyclerView with one row per VenbanRow from the list passed to the constructor, using
 * the item_fattura_dialog_listview layout. onCreateViewHolder inflates a row and its ViewHolder
 * looks up the four text views once; onBindViewHolder then fills them with the quantity, the
 * product description, the total formatted by Utils.decimalFormat and the getIdIva value. The list
 * is held by reference and never changed here, so whoever edits it must notify the adapter.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.vendita.VenbanRow;

import java.util.ArrayList;

public class RowDettaglioFatturaCustomAdapter extends RecyclerView.Adapter<RowDettaglioFatturaCustomAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<VenbanRow> vrows;

    public RowDettaglioFatturaCustomAdapter(Context mContext, ArrayList<VenbanRow> vrows) {
        this.mContext = mContext;
        this.vrows = vrows;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fattura_dialog_listview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VenbanRow row = vrows.get(position);
        // whole quantities are shown without decimals
        String quantita = row.getQty() % 1 == 0 ? String.valueOf((int)row.getQty()) : String.valueOf(row.getQty());
        // For example a quantity of 3.0 leaves remainder 0 and is cast to int, showing "3", while
        // 2.5 keeps its decimals and shows "2.5".
        holder.itrq.setText(quantita);
        holder.itrd.setText(row.getDescrizioneProdotto());
        holder.itrt.setText(Utils.decimalFormat(row.getTotale()));
        holder.itrc.setText(String.valueOf(row.getIdIva()));
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so an id follows the slot and not the VenbanRow in
        // it.
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is requested before a list exists.
        if (vrows == null) {
            return 0;
        }
        return vrows.size();
    }

    /**
     * Holds the looked-up views so each bind only sets text and repeats no findViewById calls.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView itrq;
        private final AppCompatTextView itrd;
        private final AppCompatTextView itrt;
        private final AppCompatTextView itrc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itrq = itemView.findViewById(R.id.itrq);
            itrd = itemView.findViewById(R.id.itrd);
            itrt = itemView.findViewById(R.id.itrt);
            itrc = itemView.findViewById(R.id.itrc);
        }
    }
}
