/*
 * A read-only RecyclerView list of grouped delivery articles, showing code, description, quantity
 * and total price for each RPD_Prodotti. It has no selection and no click handling, and it shows
 * the list as given.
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
import it.obvedor.wycash.models.RPD_Prodotti;

import java.util.ArrayList;

public class RaggruppamentoArticoliWydeliveryAdapter extends RecyclerView.Adapter<RaggruppamentoArticoliWydeliveryAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The list may be null; getItemCount then reports zero, so no row is bound.
     */
    private final ArrayList<RPD_Prodotti> rpd_prodottis;

    public RaggruppamentoArticoliWydeliveryAdapter(Context mContext, ArrayList<RPD_Prodotti> rpd_prodottis) {
        this.mContext = mContext;
        this.rpd_prodottis = rpd_prodottis;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_raggruppamento_articolo_wydelivery, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        RPD_Prodotti p = rpd_prodottis.get(i);
        if (rpd_prodottis != null) {
            viewHolder.codice.setText(p.getCodArticolo());
            viewHolder.descrizione.setText(p.getDescrizione());
            // The int cast drops the fractional part toward zero, so a quantity of 2.9 shows as
            // "2".
            viewHolder.qty.setText(String.valueOf((int) p.getQty()));
            // The total is formatted by Utils.decimalFormat.
            viewHolder.totale.setText(Utils.decimalFormat(p.getPrezzoTotale()));
        }
    }

    @Override
    public int getItemCount() {
        return rpd_prodottis != null ? rpd_prodottis.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are only stable while the list is unchanged.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView codice, descrizione, qty, totale;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            codice = itemView.findViewById(R.id.rdp_codice);
            descrizione = itemView.findViewById(R.id.rdp_descrizione);
            qty = itemView.findViewById(R.id.rdp_qty);
            totale = itemView.findViewById(R.id.rdp_totale);
        }
    }
}
