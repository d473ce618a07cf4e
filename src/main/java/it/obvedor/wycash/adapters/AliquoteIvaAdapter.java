/*
 * Lists VAT rates as RecyclerView rows showing description, department, rate, nature and
 * classification, with one selected row highlighted. Each row carries its AliquotaIva object as
 * tag, and a click looks up that object's current index, selects it and then notifies the optional
 * outer handler. When a row is removed, the selection index moves so it keeps pointing at the same
 * item where it can. setItems, updateItem and removeItem edit the list handed to the constructor.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AliquoteIvaAdapter extends RecyclerView.Adapter<AliquoteIvaAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<AliquotaIva> aliquotaIva;
    /**
     * Index of the highlighted rate, -1 when none is selected.
     */
    private int selected;
    private final View.OnClickListener handler;

    public AliquoteIvaAdapter(Context mContext, ArrayList<AliquotaIva> mProductList, View.OnClickListener handler) {
        this.mContext = mContext;
        aliquotaIva = mProductList;
        selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public AliquotaIva getItemSelected(){
        return getItem(selected);
    }

    public void setSelected(int selected) {
        final int old = this.selected;
        this.selected = selected;
        // The old and new rows are both rebound so the highlight moves from one to the other.
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    @Override
    public int getItemCount() {
        return aliquotaIva.size();
    }

    public void updateItem(int position, AliquotaIva updated){
        if(position < aliquotaIva.size() && position >= 0){
            aliquotaIva.set(position, updated);
            notifyItemChanged(position);
        }
    }

    public void removeItem(int position){
        if (position < aliquotaIva.size() && position >= 0) {
            aliquotaIva.remove(position);
            // Rows after the removed one shift down by one, so a selection below it follows them:
            // removing 1 with selected 3 leaves selected at 2.
            if (position < selected)
                selected--;
            // A single-item removal is enough here because tags hold objects rather than
            // positions, so the remaining rows need no rebinding for clicks to work.
            notifyItemRemoved(position);
        }
    }

    public void removeSelected(){
        removeItem(selected);
        // The selection is reset afterward, since the removed item had the selected index.
        selected = -1;
    }

    public AliquotaIva getItem(int pos){
        if(pos < 0 || pos >= aliquotaIva.size()) return null;
        return aliquotaIva.get(pos);
    }

    public void setItems(ArrayList<AliquotaIva> items){
        aliquotaIva.clear();
        aliquotaIva.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_iva, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AliquotaIva a = getItem(position);

        if(a != null) {
            try {
                holder.txtDesc.setText(a.getDescrizione());
                holder.txtRep.setText(String.valueOf(a.getReparto()));
                holder.txtIva.setText(String.valueOf(a.getAliquota()));
                holder.txtNatura.setText(a.getNatura());
                // The numeric classification is shown through AliquotaIva's text conversion.
                holder.txtClassificazione.setText(AliquotaIva.getClassificazioneToString(a.getClassificazione()));
                holder.ll.setOnClickListener(this);
                // The tag is the object, not the position; onClick turns it back into an index.
                holder.ll.setTag(a);
                holder.ll.setBackgroundColor(mContext.getResources().getColor(
                        position == selected ? R.color.selectRow : R.color.transparent, null));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView  txtClassificazione, txtDesc, txtIva, txtRep, txtNatura;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtClassificazione = itemView.findViewById(R.id.txtClassificazione);
            txtDesc = itemView.findViewById(R.id.txtDescIvaRow);
            txtIva = itemView.findViewById(R.id.txtIvaRow);
            txtRep = itemView.findViewById(R.id.txtRepRow);
            txtNatura = itemView.findViewById(R.id.txtNatura);
            ll = itemView.findViewById(R.id.llliva);
        }
    }

    private void setSelectedBy(AliquotaIva aliquotaIva){
        // The index comes from Utils.findItem, matching by equals; a negative result leaves the
        // selection unchanged.
        int position = Utils.findItem(this.aliquotaIva, a -> a.equals(aliquotaIva));
        if(position >= 0)
            setSelected(position);
    }

    @Override
    public void onClick(View v) {
        setSelectedBy((AliquotaIva) v.getTag());
        if(handler != null)
            handler.onClick(v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
