/*
 * Shows a list of Tavolo records as RecyclerView rows with id, description, ordering, room name
 * and a hidden flag, and tracks one selected row by its position. A click on a row reads the
 * position stored in the row's tag, moves the highlight there and then passes the view to the
 * optional outer click handler. Room descriptions come from DBHandler through a map kept by the
 * adapter, so a room id is fetched only once as long as it resolves to a non-null Sala. The list
 * passed in is used directly, so setItems, updateItem and removeItem change the caller's list as
 * well.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterTavolo extends RecyclerView.Adapter<AdapterTavolo.ViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final ArrayList<Tavolo> tavoli;
    /**
     * Position of the highlighted row in tavoli, or -1 when no row is selected.
     */
    private int selected;
    private final View.OnClickListener handler;
    /**
     * Cache of rooms keyed by room id, filled lazily by getSala.
     */
    private final HashMap<Integer, Sala> sale;
    private final DBHandler dbHandler;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        // Both the previous and the new position are redrawn so the old highlight clears and the
        // new one appears; moving from 2 to 5 rebinds rows 2 and 5.
        final int old = this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    public AdapterTavolo(Context mContext, ArrayList<Tavolo> mProductList, View.OnClickListener handler) {
        this.mContext = mContext;
        tavoli = mProductList;
        selected = -1;
        this.handler = handler;
        dbHandler = DBHandler.getInstance(mContext);
        sale = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        return tavoli.size();
    }

    public void updateItem(int position, Tavolo updated){
        if(position < tavoli.size() && position >= 0){
            tavoli.set(position, updated);
            notifyItemChanged(position);
        }
    }

    public void removeItem(int position){
        if(position < tavoli.size() && position >= 0){
            tavoli.remove(position);
            // A full refresh is used because the remaining rows shift down, and their position
            // tags must be bound again to match.
            notifyDataSetChanged();
        }
    }

    public void removeSelected(){
        removeItem(selected);
        // The selection is cleared after removal because the following row now occupies the old
        // index.
        selected = -1;
    }

    public Tavolo getItem(int pos){
        if(pos < 0 || pos >= tavoli.size()) return null;
        return tavoli.get(pos);
    }

    public Tavolo getItemSelected(){
        return getItem(selected);
    }

    public void setItems(ArrayList<Tavolo> items){
        tavoli.clear();
        tavoli.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        setSelected((int)v.getTag());
        if(handler != null)
            handler.onClick(v);
    }

    @Override
    public AdapterTavolo.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_tavoli, parent, false);
        return new AdapterTavolo.ViewHolder(v);
    }

    private Sala getSala(int idSala){
        // An id that is absent or mapped to null is looked up again, so a room missing from the
        // database is queried on every bind.
        if(!sale.containsKey(idSala) || sale.get(idSala) == null)
            sale.put(idSala, dbHandler.getSalaById(idSala));
        return sale.get(idSala);
    }

    @Override
    public void onBindViewHolder(AdapterTavolo.ViewHolder holder, int position) {
        Tavolo tavolo = getItem(position);

        if(tavolo != null) {
            try {
                holder.txtDesc.setText(tavolo.getDescrizioneOriginale());
                holder.txtOrdinamento.setText(String.valueOf(tavolo.getOrdinamento()));
                holder.txtId.setText(String.valueOf(tavolo.getId()));
                Sala sala = getSala(tavolo.getIdSala());
                holder.txtSala.setText(sala != null ? sala.getDescrizione() : "");
                // The column reads as hidden: an active value of 1 shows No, and any other value
                // shows Si.
                holder.txtNascosto.setText(tavolo.getActive() == 1 ? "No" : "Si");

                holder.ll.setBackgroundColor(mContext.getResources().getColor(
                        position == selected ? R.color.selectRow : R.color.transparent, null));
                holder.ll.setOnClickListener(this);
                // The tag carries the adapter position that onClick turns back into the selection.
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtId, txtDesc, txtSala, txtOrdinamento, txtNascosto;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.txtRowDesc);
            txtId = itemView.findViewById(R.id.txtIDRow);
            txtNascosto = itemView.findViewById(R.id.txtNascosta);

            txtOrdinamento = itemView.findViewById(R.id.txtRowOrdinamento);
            txtSala = itemView.findViewById(R.id.txtRowSale);
            ll = itemView.findViewById(R.id.lllCas);
        }
    }
}
