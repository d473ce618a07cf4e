/*
 * Shows cash movements in a RecyclerView, one row per movement with its operation and amount. The
 * RecyclerView calls onCreateViewHolder to inflate a row and look up its two text views once. It
 * then calls onBindViewHolder for each position, which copies in the data fetched through getItem.
 * The list is the caller's own object, and getItemCount reads its current size on every call.
 */
package it.obvedor.wycash.adapters.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.MovimentiCassa;

import java.util.ArrayList;

public class RFMovimentiCassaAdpter extends RecyclerView.Adapter<RFMovimentiCassaAdpter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<MovimentiCassa> movimentiCassa;

    public RFMovimentiCassaAdpter(Context context, ArrayList<MovimentiCassa> items) {
        this.mContext = context;
        this.movimentiCassa = items;
    }

    @Override
    public int getItemCount() {
        return movimentiCassa.size();
    }

    public MovimentiCassa getItem(int position) {
        // Returns null for positions outside the list rather than throwing; onBindViewHolder then
        // leaves the row's texts unchanged.
        if (position < movimentiCassa.size() && position >= 0) {
            return movimentiCassa.get(position);
        } else {
            return null;
        }
    }

    @Override
    public RFMovimentiCassaAdpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted, so every row uses the same layout.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_mc_rapporto_finanziario, parent, false);
        return new RFMovimentiCassaAdpter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RFMovimentiCassaAdpter.ViewHolder holder, int position) {
        final MovimentiCassa item = getItem(position);
        if (item != null && holder != null) {
            holder.txtValore.setText(Utils.decimalFormat(item.getValore()));
            holder.txtOperazione.setText(item.getOperazione());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id is not tied to a particular movement.
        return position;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtOperazione;
        private final AppCompatTextView txtValore;

        public ViewHolder(View view) {
            super(view);
            txtOperazione = (AppCompatTextView) view.findViewById(R.id.rf_operazioneMC);
            txtValore = (AppCompatTextView) view.findViewById(R.id.rf_valoreMC);
        }
    }
}
