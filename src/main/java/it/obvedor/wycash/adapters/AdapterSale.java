/*
 * Shows a list of Sala records in a RecyclerView, with at most one row highlighted as selected.
 * Each bound row stores its adapter position as the click tag. onClick reads that tag back, moves
 * the highlight through setSelected and then passes the same view to the optional outside handler,
 * which can call getItemSelected. The Sala list passed to the constructor is held and edited in
 * place by updateItem, removeItem and updateView. The listini map supplies each row's price-list
 * name by id.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterSale extends RecyclerView.Adapter<AdapterSale.ViewHolder> implements View.OnClickListener {
    private final ArrayList<Sala> sale;
    private final Context mContext;
    private final View.OnClickListener handler;
    /**
     * Picked once when the class loads, from the orientation WycashModels reports at that moment,
     * and indexed by Sala.getActive(). A value of 0 shows the first entry ("SI" in landscape) and
     * 1 shows the second. Any other value throws inside onBindViewHolder's try, so the rest of
     * that row is not filled.
     */
    private static final String[] isNascosta = WycashModels.isPotrait() ? new String[]{"NASCOSTA", ""} : new String[]{"SI", "NO"};
    /**
     * Adapter position of the highlighted row, or -1 when no row is selected.
     */
    private int selected;
    private SparseArray<Listino> listini;

    public void setSelected(int selected) {
        int old = this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    public AdapterSale(Context c, ArrayList<Sala> sale, SparseArray<Listino> listini, View.OnClickListener handler) {
        this.mContext = c;
        this.sale = sale;
        this.selected = -1;
        this.listini = listini;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        int pos = (int) view.getTag();
        setSelected(pos);
        if (handler != null) {
            handler.onClick(view);
        }
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Returns null when nothing is selected or when the stored index is past the end of the list.
     */
    public Sala getItemSelected() {
        return selected >= 0 && selected < getItemCount() ? this.sale.get(selected) : null;
    }

    @Override
    public int getItemCount() {
        return sale.size();
    }

    /**
     * Out-of-range positions are ignored. A valid position replaces the entry and rebinds only
     * that row.
     */
    public void updateItem(int pos, Sala item) {
        if (pos < this.sale.size() && pos >= 0) {
            this.sale.set(pos, item);
            notifyItemChanged(pos);
        }
    }

    public void removeItem(int pos) {
        if (pos < this.sale.size() && pos >= 0) {
            this.sale.remove(pos);
            // Keeps the selection on the same Sala. With selected 3, removing position 1 shifts it
            // to 2. Removing the selected row itself clears it to -1.
            if (selected > pos) selected--; else if (selected == pos) selected = -1;
            notifyItemRemoved(pos);
            // Rows after the removed one must rebind, because each row's click tag holds its old
            // position and would point one place too far.
            notifyItemRangeChanged(pos, this.sale.size() - pos);
        }
    }

    /**
     * Replaces the contents of the list received in the constructor, not the reference, so a
     * caller holding that list sees the new data. The selected index is not reset.
     */
    public void updateView(ArrayList<Sala> sale, SparseArray<Listino> listini) {
        this.sale.clear();
        this.sale.addAll(sale);
        this.listini = listini;
        notifyDataSetChanged();
    }

    public Sala getItem(int pos) {
        return pos >= 0 && pos < this.sale.size() ? this.sale.get(pos) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_sale, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sala sala = getItem(position);

        if (sala != null) {
            try {
                holder.txtDesc.setText(sala.getDescrizione());
                holder.txtCoperto.setText(Utils.decimalFormat(sala.getCoperto()));
                holder.txtId.setText(String.valueOf(sala.getId()));
                // A price-list id missing from the map falls back to a placeholder named "Nessuno"
                // instead of null, so getDescrizione() below always has an object to work on.
                Listino listino = listini.get(sala.getIdListino(), new Listino(0, "Nessuno"));
                holder.txtListino.setText(listino.getDescrizione());
                holder.txtCopertoObbligatorio.setText(sala.getGestCoperto().getDescrizione());
                holder.txtNascosta.setText(isNascosta[sala.getActive()]);
                // The highlight depends on selected, which is why setSelected notifies both the
                // old and the new row.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, null));
                holder.ll.setOnClickListener(this);
                // The tag is the bound position that onClick later reads back. It is rewritten on
                // every bind, so recycled views carry current positions.
                holder.ll.setTag(position);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtId;
        private final AppCompatTextView txtCoperto;
        private final AppCompatTextView txtListino;
        private final AppCompatTextView txtCopertoObbligatorio;
        private final AppCompatTextView txtNascosta;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.txtRowDesc);
            txtId = itemView.findViewById(R.id.txtIDRow);
            txtCoperto = itemView.findViewById(R.id.txtRowCoperto);
            txtListino = itemView.findViewById(R.id.txtRowListino);
            txtCopertoObbligatorio = itemView.findViewById(R.id.txtCopertoObbligatorio);
            txtNascosta = itemView.findViewById(R.id.txtNascosta);
            ll = itemView.findViewById(R.id.lllCas);
        }
    }
}
