/*
 * Shows a list of Promo entries in a RecyclerView and keeps track of one selected row by index. A
 * row tap goes to onClick. It looks up the tapped Promo's index in the list and makes that row the
 * selection, so the old and new rows are rebound with the highlight color. It then passes the view
 * on to the optional outside handler. The list reference given to the constructor is stored and
 * changed in place by removeItem and addAllItem, and selected is an index into that same list.
 */
package it.obvedor.wycash.adapters.promo;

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
import it.obvedor.wycash.models.products.promo.Promo;

import java.util.ArrayList;

public class AdapterPromo extends RecyclerView.Adapter<AdapterPromo.ViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final ArrayList<Promo> list;
    /**
     * Index in list of the highlighted row; -1 means no row is selected.
     */
    private int selected;
    /**
     * Optional listener, called after the selection has already moved, so inside it
     * getItemSelected returns the tapped Promo.
     */
    private final View.OnClickListener handler;

    public AdapterPromo(Context mContext, ArrayList<Promo> list, View.OnClickListener handler) {
        this.mContext = mContext;
        this.list = list;
        selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<Promo> getItems() {
        return list;
    }

    /**
     * Both the old and the new index are notified, so only those rows are rebound: moving from 2
     * to 5 redraws row 2 without the highlight and row 5 with it.
     */
    public void setSelected(int i) {
        int before = selected;
        selected = i;
        notifyItemChanged(before);
        notifyItemChanged(selected);
    }

    public void removeItem(int pos) {
        // Out-of-range positions, -1 included, are ignored: nothing is removed and no notification
        // is sent.
        if (pos >= 0 && pos < getItemCount()) {
            list.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void removeSelected(){
        removeItem(selected);
        // After the removal the selection is cleared, so getItemSelected returns null until a new
        // row is picked.
        selected = -1;
    }

    public Promo getItemSelected(){
        // Returns null instead of throwing when nothing is selected or the index lies outside the
        // list.
        if (selected >= 0 && selected < getItemCount()){
            return list.get(selected);
        }
        return null;
    }

    public Promo getItem(int pos){
        if (pos >= 0 && pos < list.size())
            return list.get(pos);
        else
            return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_promo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Promo promo = getItem(i);
        if (promo != null) {
            holder.txtDesc.setText(promo.getDescrizione());
            holder.txtDataInizio.setText(DateController.getInstance(mContext).toCurrentPatternData(promo.getInizio()));
            holder.txtDataFine.setText(DateController.getInstance(mContext).toCurrentPatternData(promo.getFine()));
            // The two flags are shown as "SI" or "NO".
            holder.txtFidelizzato.setText(promo.getFidelizzati()?"SI":"NO");
            holder.txtAbilitato.setText(promo.getAbilitato()?"SI":"NO");
            holder.llItemPromo.setOnClickListener(this);
            // The highlight comes from comparing the bound position with selected, which is why
            // setSelected has to notify both rows.
            holder.llItemPromo.setBackgroundColor(mContext.getResources().getColor(i == selected ? R.color.selectRow : R.color.transparent));
            // The Promo itself is kept as the tag, and onClick reads it back instead of using the
            // holder's position.
            holder.llItemPromo.setTag(promo);
        }
    }

    private void selectedBy(Promo promo) {
        // The index is found with equals against the current list, and whatever Utils.findItem
        // returns becomes the new selection.
        setSelected(Utils.findItem(getItems(), promo::equals));
    }

    @Override
    public void onClick(View v) {
        selectedBy((Promo) v.getTag());
        if (handler != null){
            handler.onClick(v);
        }
    }

    /**
     * Replaces the content of the stored list in place and rebinds every row; selected is left as
     * it was.
     */
    public void addAllItem(ArrayList<Promo> map) {
        list.clear();
        list.addAll(map);
        notifyDataSetChanged();
    }

    public void updateItemSelected() {
        // Rebinds only the selected row, so changes made to its Promo object show up without a
        // full refresh.
        notifyItemChanged(selected);
    }

    public Promo getClicked(){
        return getItem(selected);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Keeps the views of one inflated row so they are looked up only once.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout llItemPromo;
        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtDataInizio;
        private final AppCompatTextView txtDataFine;
        private final AppCompatTextView txtAbilitato;
        private final AppCompatTextView txtFidelizzato;

        public ViewHolder(View itemView) {
            super(itemView);
            llItemPromo = itemView.findViewById(R.id.llItemPromo);
            txtDesc = itemView.findViewById(R.id.txtNomePromo);
            txtDataInizio = itemView.findViewById(R.id.txtDataInizio);
            txtDataFine = itemView.findViewById(R.id.txtDataFine);
            txtAbilitato = itemView.findViewById(R.id.txtAbilitato);
            txtFidelizzato = itemView.findViewById(R.id.txtFidelizzato);
        }
    }
}
