/*
 * Lists Venban sales in a RecyclerView, showing date, number, pieces, total, cashier and,
 * optionally, a movement type. A tap records the row's position as selected, rebinds the old and
 * new rows to move the highlight, and notifies the optional handler. getItemSelected and
 * resetSelected read and clear that index. In gift-card mode the pieces and total columns are
 * reused to show the paga8 amount against the total.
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
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class FidelityMovementsAdapter extends RecyclerView.Adapter<FidelityMovementsAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<Venban> movimentiFidelity;
    /**
     * Adapter position of the highlighted row, or -1 for none.
     */
    private int selected;
    private final boolean typeMovimento;
    private final View.OnClickListener handler;
    /**
     * Fixed for the adapter's life, so the layout changes made in gift-card mode stay consistent
     * across recycled holders.
     */
    private final boolean giftCardPayment;

    public FidelityMovementsAdapter(Context mContext, ArrayList<Venban> movimentiFidelity , boolean typeMovimento, View.OnClickListener handler, boolean giftCardPayment) {
        super();

        this.mContext = mContext;
        this.movimentiFidelity = movimentiFidelity;
        this.selected = -1;
        this.typeMovimento = typeMovimento;
        this.handler = handler;
        this.giftCardPayment = giftCardPayment;
    }

    /**
     * The old index is saved before clearing so that the previously highlighted row can be rebound
     * without its highlight.
     */
    public void resetSelected (){
        int old = this.selected;
        selected = -1;
        notifyItemChanged(old);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutView = inflater.inflate(R.layout.item_dialog_fidelity_movements, parent, false);

        ViewHolder viewHolder;
        viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // getItem returns null out of range, so such positions are left unbound.
        Venban row = getItem(position);
        if (row != null) {
            // Any exception while formatting or reading the model is logged. The row may then be
            // left partly filled with the values of a recycled holder.
            try {
                holder.data.setText(DateController.getInstance(mContext).toCurrentPatternData(row.getData()));
                holder.numero.setText(String.valueOf(row.getNumero()));
                holder.pezzi.setText(Utils.threeDecimalFormat(row.getTotalePezzi()));
                holder.totale.setText(Utils.decimalFormat(row.getTotale()));
                holder.operatore.setText(row.getDescCassiere());

                // The pieces column is widened to a fixed 140dp and shows the paga8 amount unless
                // it equals the total; the total column shows the total only when the two are
                // equal. For example, total 50 and paga8 20 give 20 and 0, while total 50 and
                // paga8 50 give 0 and 50. The comparison uses exact double equality.
                if(giftCardPayment){
                    holder.pezzi.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(140.0f), ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
                    holder.pezzi.setText(Utils.decimalFormat(row.getTotale() == row.getPaga8() ? 0 : row.getPaga8() ));
                    holder.totale.setText(Utils.decimalFormat(row.getTotale() == row.getPaga8() ? row.getTotale() : 0 ));
                    holder.tipo.setVisibility(View.GONE);
                }
                // The type column is shown only outside gift-card mode; otherwise it is hidden
                // again, even after the gift-card branch has already hidden it.
                if(typeMovimento && !giftCardPayment) {
                    holder.tipo.setVisibility(View.VISIBLE);
                    holder.tipo.setText(row.getTipoMovimento());
                }
                else
                    holder.tipo.setVisibility(View.GONE);

                holder.ll1.setTag(position);
                holder.ll1.setOnClickListener(this);

                // The background is reset on every bind so recycled holders do not keep another
                // row's highlight.
                holder.ll1.setBackgroundColor(mContext.getResources().getColor((position == selected) ? R.color.selectRow : R.color.transparent,null));

            }catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Delegates to getItem, so -1 or a stale index yields null.
     */
    public Venban getItemSelected (){
        return getItem(selected);
    }

    /**
     * Unlike the other adapters there is no type check. Every view registered here must carry an
     * Integer tag, and only ll1 is registered, during bind.
     */
    @Override
    public void onClick(View v) {

        int old_index = selected;
        selected = (Integer) v.getTag();

        notifyItemChanged(old_index);
        notifyItemChanged(selected);

        if(handler!=null)
            handler.onClick(v);
    }

    /**
     * A null list is treated as empty.
     */
    @Override
    public int getItemCount() {
        if( movimentiFidelity != null)
            return movimentiFidelity.size();
        return 0;
    }

    /**
     * Checks against getItemCount, so a null list returns null instead of failing.
     */
    public Venban getItem (int pos) {
        if(( pos < getItemCount() ) && ( pos >= 0 ) ) {
            return movimentiFidelity.get(pos);
        }
        return null;
    }

    /**
     * Caches the row's views; only some are cast explicitly, the rest rely on the generic
     * findViewById.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView operatore;
        private final AppCompatTextView tipo;
        private final AppCompatTextView data;
        private final AppCompatTextView numero;
        private final AppCompatTextView pezzi;
        private final AppCompatTextView totale;
        private final LinearLayout ll1;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            operatore = itemLayoutView.findViewById(R.id.txtOperatore);
            tipo = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtTipo);
            data = itemLayoutView.findViewById(R.id.txtData);
            numero = itemLayoutView.findViewById(R.id.txtNumero);
            pezzi = itemLayoutView.findViewById(R.id.txtPezzi);
            totale = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtTotale);
            ll1 = (LinearLayout) itemLayoutView.findViewById(R.id.ll1);
        }
    }
}
