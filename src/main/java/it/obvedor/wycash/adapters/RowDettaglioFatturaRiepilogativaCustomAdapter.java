/*
 * Lists Venban records in a RecyclerView, one item_fattura_riep_dialog_listview row per record.
 * Each bound row shows the record's date formatted through DateController's current pattern, the
 * label "Sc. num. " followed by the record number, and the total formatted by Utils.decimalFormat.
 * The list passed to the constructor is kept by reference and only read here, so any change to it
 * must be followed by a notify call from its owner.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.vendita.Venban;

import java.util.ArrayList;

public class RowDettaglioFatturaRiepilogativaCustomAdapter extends RecyclerView.Adapter<RowDettaglioFatturaRiepilogativaCustomAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Venban> venbans;

    public RowDettaglioFatturaRiepilogativaCustomAdapter(Context mContext, ArrayList<Venban> venbans) {
        this.mContext = mContext;
        this.venbans = venbans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fattura_riep_dialog_listview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Venban ban = venbans.get(position);
        // A null entry is tolerated: binding writes nothing for it and does not throw.
        if (ban != null) {
            // The date text depends on the pattern DateController currently holds for this
            // context, so the same date can show differently if that pattern changes.
            holder.itrq.setText(DateController.getInstance(mContext).toCurrentPatternData((ban.getData())));
            // For a record numbered 42 this shows "Sc. num. 42".
            holder.itrd.setText("Sc. num. " + ban.getNumero());
            holder.itrt.setText(String.valueOf(Utils.decimalFormat(ban.getTotale())));
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are tied to slots rather than to records.
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of failing.
        if (venbans != null) {
            return venbans.size();
        }
        return 0;
    }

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
