/*
 * Shows a list of cash movements in a RecyclerView, one row per MovimentiCassa with its operation,
 * date and formatted value, and keeps track of one selected row. Every row's click goes to this
 * adapter's onClick. It reads the row position from the tag set at bind time and stores it as the
 * selection. It then passes the view on to the optional external handler and redraws the old and
 * new rows, so the highlight moves. getItem and getItemSelected return null for any position
 * outside the list, including the starting value -1.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.MovimentiCassa;

import java.util.ArrayList;

public class OperazioniCassaAdapter extends RecyclerView.Adapter<OperazioniCassaAdapter.ViewHolder> implements View.OnClickListener {

    private final View.OnClickListener handler;
    private final Context mContext;
    private final ArrayList<MovimentiCassa> movCassa;
    /**
     * -1 means no row is selected yet, so getItemSelected returns null until the first tap.
     */
    private int selected = -1;

    public OperazioniCassaAdapter(Context mContext, ArrayList<MovimentiCassa> movCassa, View.OnClickListener handler) {
        this.mContext = mContext;
        this.movCassa = movCassa;
        this.handler = handler;
    }

    /**
     * Without an external handler, taps still move the selection.
     */
    public OperazioniCassaAdapter(Context mContext, ArrayList<MovimentiCassa> movCassa) {
        this(mContext, movCassa, null);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_operation_cassa, viewGroup, false);
        return new ViewHolder(v);
    }

    public MovimentiCassa getItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            return movCassa.get(selected);
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.ll.setOnClickListener(this);
        // The tag carries the bound position so onClick knows which row was tapped. It is set
        // again on every bind because a holder is reused for other positions.
        viewHolder.ll.setTag(i);
        // The colour is set on every bind, to the highlight or to transparent, because a recycled
        // holder may still show the highlight of the row it held before.
        viewHolder.ll.setBackgroundColor(mContext.getResources().getColor(i != selected ? R.color.transparent : R.color.selectRow, null));
        MovimentiCassa item = getItem(i);
        if (item != null) {
            viewHolder.lbDesc.setText(item.getOperazione());
            viewHolder.lbData.setText(item.getData());
            viewHolder.lbImp.setText(Utils.decimalFormat(item.getValore()));
        }

    }

    public MovimentiCassa getItem(int i) {
        if (i >= 0 && i < getItemCount())
            return movCassa.get(i);
        return null;
    }

    @Override
    public void onClick(View v) {
        int oldSelected = selected;
        selected = (int) v.getTag();
        // The handler runs after selected is updated, so it can call getItemSelected to get the
        // movement just tapped.
        if (handler != null)
            handler.onClick(v);
        notifyItemChanged(oldSelected);
        notifyItemChanged(selected);
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return movCassa != null ? movCassa.size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView lbData, lbDesc, lbImp;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.lbData = itemView.findViewById(R.id.lbDataOp);
            this.lbDesc = itemView.findViewById(R.id.lbDescOp);
            this.lbImp = itemView.findViewById(R.id.lbImpOp);
            this.ll = itemView.findViewById(R.id.llOp);
        }
    }
}
