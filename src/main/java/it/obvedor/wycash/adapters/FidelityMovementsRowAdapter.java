/*
 * Lists sale lines (VenbanRow) in a RecyclerView, without selection or click handling. In normal
 * mode, the date and sale number appear only on the first line of each sale, detected by comparing
 * with the previous item. Grouped mode hides the date, number and discounted price entirely and
 * widens the article-code column. The type column is shown only when it is requested and the
 * adapter is not grouped.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class FidelityMovementsRowAdapter extends RecyclerView.Adapter<FidelityMovementsRowAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<VenbanRow> movimentiFidelity;
    /**
     * Fixed for the adapter's life; it chooses between hiding columns entirely and the per-sale
     * header layout.
     */
    private final boolean grouped;
    private final boolean showType;

    public FidelityMovementsRowAdapter(Context mContext, ArrayList<VenbanRow> movimentiFidelity , boolean grouped, boolean typeVisible) {
        super();

        this.mContext = mContext;
        this.movimentiFidelity = movimentiFidelity;
        this.grouped = grouped;
        // Grouped mode always hides the type. For example, grouped true with typeVisible true
        // gives false, and grouped false with typeVisible true gives true.
        this.showType = !grouped && typeVisible;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutView = inflater.inflate(R.layout.item_dialog_fidelity_movements_row, parent, false);

        ViewHolder viewHolder;
        viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        VenbanRow row = getItem(position);
        // At position 0 this is null because getItem rejects -1, so the first row always counts as
        // a new sale.
        VenbanRow previousRow = getItem(position - 1);

        // Lines are compared only with their immediate predecessor, so lines of one sale must be
        // adjacent. For example, ids 7, 7, 8 show the header on rows 0 and 2 only.
        if (row != null) {
            try {

                // date and number are shown only on the first row of each sale
                boolean dateVisible = previousRow == null || row.getIdVenban() != previousRow.getIdVenban();

                // Grouped mode uses GONE to remove the columns, while the normal branch uses
                // INVISIBLE so the columns keep their space and stay aligned. codArt gets 100dp
                // here and 70dp in normal mode.
                if (grouped) {
                    holder.data.setVisibility(View.GONE);
                    holder.numero.setVisibility(View.GONE);
                    holder.prezzoScontato.setVisibility(View.GONE);
                    // txtLabelnum is checked for null because findViewById returns null when the
                    // inflated layout has no view with that id.
                    if (holder.txtLabelnum != null) {
                        holder.txtLabelnum.setVisibility(View.GONE);
                    }
                    holder.codArt.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(100.0f), ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
                } else {
                    if (dateVisible) {
                        holder.data.setVisibility(View.VISIBLE);
                        if (holder.txtLabelnum != null) {
                            holder.txtLabelnum.setVisibility(View.VISIBLE);
                        }
                        holder.numero.setVisibility(View.VISIBLE);
                    } else {
                        holder.data.setVisibility(View.INVISIBLE);
                        if (holder.txtLabelnum != null) {
                            holder.txtLabelnum.setVisibility(View.INVISIBLE);
                        }
                        holder.numero.setVisibility(View.INVISIBLE);
                    }
                    holder.codArt.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(70.0f), ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
                }

                // The type view is never set visible here. That is consistent because showType
                // cannot change, so every recycled holder ends up in the same state.
                if (!showType) holder.tipo.setVisibility(View.GONE);

                // Text is still set on hidden views, so it is ready regardless of which visibility
                // the mode chose.
                holder.tipo.setText(String.valueOf(row.getTipoVen()));
                holder.data.setText(DateController.getInstance(mContext).toCurrentPatternData(row.getDataVen()));
                holder.numero.setText(String.valueOf(row.getNumVenban()));
                holder.pezzi.setText(Utils.threeDecimalFormat(row.getQty()));
                holder.totale.setText(Utils.decimalFormat(row.getTotale()));
                holder.prezzoScontato.setText(Utils.decimalFormat(row.getPrezzoScontato()));
                holder.descrizione.setText(row.getDescrizioneProdotto());
                holder.codArt.setText(row.getCodiceArt());
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        if( movimentiFidelity != null)
            return movimentiFidelity.size();
        return 0;
    }

    /**
     * Returns null outside the list; onBindViewHolder relies on this for the position - 1 lookup.
     */
    public VenbanRow getItem (int pos) {
        if(( pos < getItemCount() ) && ( pos >= 0 ) ) {
            return movimentiFidelity.get(pos);
        }
        return null;
    }

    /**
     * Caches the row's views; txtLabelnum may be null, as the checks in onBindViewHolder allow.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView codArt;
        private final AppCompatTextView tipo;
        private final AppCompatTextView txtLabelnum;
        private final AppCompatTextView descrizione;
        private final AppCompatTextView prezzoScontato;
        private final AppCompatTextView data;
        private final AppCompatTextView numero;
        private final AppCompatTextView pezzi;
        private final AppCompatTextView totale;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            codArt = itemLayoutView.findViewById(R.id.txtCodArt);
            tipo = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtTipo);
            txtLabelnum = itemLayoutView.findViewById(R.id.txtLabelnum);
            descrizione = itemLayoutView.findViewById(R.id.txtDescrizione);
            prezzoScontato = itemLayoutView.findViewById(R.id.txtPrezzoScontanto);
            data = itemLayoutView.findViewById(R.id.txtData);
            numero = itemLayoutView.findViewById(R.id.txtNumero);
            pezzi = itemLayoutView.findViewById(R.id.txtPezzi);
            totale = itemLayoutView.findViewById(R.id.txtTotale);
        }
    }
}
