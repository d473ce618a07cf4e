/*
 * Shows the movement history of a card, one row per movement, with its date, number, operator,
 * recharged and used totals, and a type label. The label comes from the movement type constant;
 * for transfers, it depends on which total is larger. A single highlighted row is tracked by
 * position. A click moves the highlight and then calls the caller's handler, and resetSelected
 * clears the highlight.
 */
package it.obvedor.wycash.adapters.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.ItemVenbanStoricoPayCard;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class PayedCardMovementsAdapter extends RecyclerView.Adapter<PayedCardMovementsAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<ItemVenbanStoricoPayCard> itemPayed;
    private final View.OnClickListener handler;
    /**
     * Index of the highlighted row, -1 when none.
     */
    private int selected;

    public PayedCardMovementsAdapter(Context mContext, ArrayList<ItemVenbanStoricoPayCard> itemPayed, View.OnClickListener handler) {
        this.mContext = mContext;
        this.itemPayed = itemPayed;
        selected = -1;
        this.handler = handler;
    }

    /**
     * Only the previously highlighted row needs rebinding, since no new row becomes highlighted.
     */
    public void resetSelected() {
        int backup = selected;
        selected = -1;
        notifyItemChanged(backup);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_dialog_gift_prep_movements, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemVenbanStoricoPayCard itemMov = getItem(position);
        // getItem gives null for out-of-range positions, and such rows are left untouched.
        if (itemMov == null)
            return;
        // Any exception while binding is logged and swallowed; fields set before the throw keep
        // their new values, and the later steps, including the tag and click listener, are skipped
        // for that row.
        try {
            // The stored date is reformatted through DateController into its current display
            // pattern.
            holder.data.setText(DateController.getInstance(mContext).toCurrentPatternData(itemMov.getData()));
            holder.numero.setText(String.valueOf(itemMov.getNumero()));
            holder.operatore.setText(itemMov.getOperatore());
            holder.totaleRicaricato.setText(Utils.decimalFormat(itemMov.getTotaleRicaricato()));
            holder.totaleUtilizzato.setText(Utils.decimalFormat(itemMov.getTotaleUtilizzato()));
            // A movement type that matches none of these cases sets no label text.
            switch (itemMov.getTipoMovimento()) {
                case Venban.TIPO_VENBAN_FATTURA:
                    holder.tipo.setText("Fattura");
                    break;
                case Venban.TIPO_SCONTRINO:
                    holder.tipo.setText("Scontrino");
                    break;
                case Venban.TIPO_MOVIMENTO_GESTIONALE:
                    holder.tipo.setText("Gestionale");
                    break;
                case Venban.TIPO_MOVIMENTO_TRASFERIMENTO:
                    // Credit transfer: direction depends on which total is larger
                    if (itemMov.getTotaleRicaricato() > itemMov.getTotaleUtilizzato()) {
                        holder.tipo.setText("Ricevuto Credito");
                    } else {
                        holder.tipo.setText("Trasferito Credito");
                    }
                    break;
            }
            holder.tipo.setGravity(2);
            // The position stored here is what onClick casts back to an int to find the tapped
            // row.
            holder.ll1.setTag(position);
            holder.ll1.setOnClickListener(this);
            holder.ll1.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, null));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public ItemVenbanStoricoPayCard getItemSelected() {
        // With no selection (-1), getItem returns null.
        return getItem(selected);
    }

    @Override
    public void onClick(View v) {
        // The old index is kept so both rows are rebound and repainted; the handler runs
        // afterwards and can read getItemSelected.
        int backup = selected;
        selected = (int) v.getTag();
        notifyItemChanged(backup);
        notifyItemChanged(selected);
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public int getItemCount() {
        return itemPayed != null ? itemPayed.size() : 0;
    }

    public ItemVenbanStoricoPayCard getItem(int position) {
        // Rejects negative indexes and indexes at or past getItemCount, which also covers a null
        // list.
        return position < getItemCount() && position >= 0 ? itemPayed.get(position) : null;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView operatore, tipo, data, numero, totaleUtilizzato, totaleRicaricato;
        private final LinearLayout ll1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            operatore = itemView.findViewById(R.id.txtOperatore);
            tipo = itemView.findViewById(R.id.txtTipo);
            data = itemView.findViewById(R.id.txtData);
            numero = itemView.findViewById(R.id.txtNumero);
            // The used total is shown in the view with id txtPezzi, and the recharged total in the
            // view with id txtTotale.
            totaleUtilizzato = itemView.findViewById(R.id.txtPezzi);
            totaleRicaricato = itemView.findViewById(R.id.txtTotale);
            ll1 = itemView.findViewById(R.id.ll1);
        }
    }
}
