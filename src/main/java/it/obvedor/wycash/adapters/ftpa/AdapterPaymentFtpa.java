/*
 * Binds a list of payment entries to RecyclerView rows with a single highlighted selection. Row
 * clicks come to the adapter, which stores the clicked position through setSelected and then
 * forwards the view to the handler given at construction. The list passed in is kept and refilled
 * in place by addAllItem. getItemSelected and getClicked both read the entry at the stored
 * position, or return null when it is out of range.
 */
package it.obvedor.wycash.adapters.ftpa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;

import java.util.ArrayList;
import java.util.List;

public class AdapterPaymentFtpa extends RecyclerView.Adapter<AdapterPaymentFtpa.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final List<PagamentoFTPA> list;
    /**
     * NO_POSITION (-1) until a row is clicked or setSelected is called. It is not reset by
     * addAllItem.
     */
    private int selected;
    private final View.OnClickListener handler;

    public AdapterPaymentFtpa(Context context, List<PagamentoFTPA> list, View.OnClickListener handler) {

        this.mContext = context;
        this.list = list;
        this.selected = RecyclerView.NO_POSITION;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public List<PagamentoFTPA> getItems() {
        return this.list;
    }

    /**
     * Notifies the old and new positions so that their highlight is redrawn.
     */
    public void setSelected(int selected) {
        int old = this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    public PagamentoFTPA getItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            return this.list.get(this.selected);
        return null;
    }

    public PagamentoFTPA getItem(int pos) {
        if (pos >= 0 && pos < this.list.size())
            return list.get(pos);
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_paymentftpa, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPaymentFtpa.ViewHolder holder, int position) {
        PagamentoFTPA pagamento = getItem(position);
        if (pagamento != null) {
            holder.txtDesc.setText(pagamento.getDescrizione());
            // Condition and code must be non-null here, because toString() is called on them
            // directly and there is no catch.
            holder.txtCondizione.setText(pagamento.getCondizionePagamento().toString());
            holder.txtMetodo.setText(pagamento.getCodicePagamento().toString());

            holder.llItemPos.setOnClickListener(this);
            holder.llItemPos.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent));
            // The onClick cast depends on this tag being an Integer position.
            holder.llItemPos.setTag(position);
        }
    }


    @Override
    public void onClick(View v) {
        setSelected((Integer) v.getTag());

        if (handler != null)
            handler.onClick(v);
    }

    /**
     * Refills the constructor's list in place. Passing that same list instance empties it before
     * addAll, which leaves no items.
     */
    public void addAllItem(ArrayList<PagamentoFTPA> payments) {
        list.clear();
        list.addAll(payments);
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the selected row, for use after its entry was changed in place.
     */
    public void updateItemSelected() {
        notifyItemChanged(selected);
    }

    public PagamentoFTPA getClicked() {
        return getItem(selected);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, while the other methods read the list without this check.
        if (list != null)
            return this.list.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc, txtCondizione, txtMetodo;
        private final LinearLayout llItemPos;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            llItemPos = itemView.findViewById(R.id.llItemPos);
            txtMetodo = itemView.findViewById(R.id.txtMetodo);
            txtCondizione = itemView.findViewById(R.id.txtCondizione);
            txtDesc = itemView.findViewById(R.id.txtRowDesc);
        }
    }
}
