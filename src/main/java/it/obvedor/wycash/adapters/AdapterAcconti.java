/*
 * Shows Acconto records in a RecyclerView with a text filter and single-row selection.
 * listaAcconti is the full source and filtered is the visible subset. Every position the adapter
 * exposes, through getItem, selected and the view tags, indexes filtered and not listaAcconti.
 * filterArray rebuilds filtered from the source and moves the selection to the item's new
 * position. setItems replaces the source and applies the last query again. removeItem drops an
 * item from both lists and shifts the selection. Row clicks update the highlight and then pass the
 * view to the caller's handler.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.Acconto;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterAcconti extends RecyclerView.Adapter<AdapterAcconti.AccontiViewHolder> implements View.OnClickListener {

    /**
     * The caller's list is stored as given, and setItems and removeItem change it in place.
     */
    private final ArrayList<Acconto> listaAcconti;
    /**
     * Starts as a separate copy holding every item.
     */
    private final ArrayList<Acconto> filtered;
    private final Context mContext;
    /**
     * Last query, upper-cased, kept so setItems can apply it again.
     */
    private CharSequence charSequence;
    private final View.OnClickListener handlerLinear;
    /**
     * Position in filtered of the highlighted row, or -1 when no row is highlighted.
     */
    private int selected;

    public AdapterAcconti(Context mContext, ArrayList<Acconto> array, View.OnClickListener handler) {
        this.listaAcconti = array;
        this.filtered = new ArrayList<>(array);
        this.mContext = mContext;
        this.charSequence = "";
        this.selected = -1;
        this.handlerLinear = handler;
    }

    public Acconto getItem(int i){
        return (i >= 0 && i < filtered.size()) ? filtered.get(i) : null;
    }

    public Acconto getItemSelected(){
        return (selected >= 0 && selected < filtered.size()) ? filtered.get(selected) : null;
    }

    @Override
    public AccontiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_acconto, parent, false);
        return new AccontiViewHolder(v);
    }

    /**
     * Case-insensitive match on name, surname, phone or id. An empty query shows every item.
     * The selected item stays selected at its new position, and the selection is cleared when the
     * query hides it.
     */
    public void filterArray (CharSequence charSequence){
        // The selected item is captured before filtered is cleared, because getItemSelected reads
        // from filtered.
        Acconto scelto = getItemSelected();
        this.charSequence = charSequence.toString().toUpperCase(Locale.getDefault());
        filtered.clear();

        if(this.charSequence.length() > 0){
            // The id is zero-padded to 13 digits, so id 42 becomes 0000000000042. The query 42
            // matches it, and so does 0042.
            filtered.addAll(new ArrayList<>(Collections2.filter(listaAcconti, a -> {
                return a.getNome().toUpperCase(Locale.getDefault()).contains(this.charSequence) ||
                a.getCognome().toUpperCase(Locale.getDefault()).contains(this.charSequence) ||
                a.getTelefono().toUpperCase(Locale.getDefault()).contains(this.charSequence) ||
                String.format("%013d",a.getId()).contains(this.charSequence);
            })));
        }
        else{
            filtered.addAll(listaAcconti);
        }

        // When the query hides the selected item, findPositionFiltered returns -1 and the
        // selection is cleared. When nothing was selected, selected keeps its old value.
        if(scelto != null) selected = findPositionFiltered(scelto);
        this.notifyDataSetChanged();
    }

    /**
     * Matches by id, not by reference, so a different object with the same id is found.
     */
    private int findPosition(Acconto a){
        for(int i = 0; i < listaAcconti.size(); i++){
            if(listaAcconti.get(i).getId() == a.getId()) return i;
        }
        return -1;
    }

    private int findPositionFiltered(Acconto a){
        for(int i = 0; i < filtered.size(); i++){
            if(filtered.get(i).getId() == a.getId()) return i;
        }
        return -1;
    }

    /**
     * Rebinds only the visible row whose id matches. It does nothing when the filter hides that
     * item.
     */
    public void updateItem(Acconto acconto){
       int position = findPositionFiltered(acconto);

        if(position >= 0){
            notifyItemChanged(position);
        }

    }

    /**
     * The item is removed by id from each list on its own, so an item hidden by the filter still
     * leaves the source.
     */
    public void removeItem(Acconto acconto){
        int position = findPosition(acconto);

        if(position >= 0){
            listaAcconti.remove(position);
        }

        int position_filtered = findPositionFiltered(acconto);

        if(position_filtered >= 0){
            filtered.remove(position_filtered);
            // Example: selected is 4. Removing position 2 makes selected 3, which is still the
            // same item. Removing position 4 makes it -1.
            if(selected > position_filtered) selected--; else if(selected == position_filtered) selected = -1;
            notifyItemRemoved(position_filtered);
            // Rows after the removed one moved down by one, so their position tags must be bound
            // again.
            notifyItemRangeChanged(position_filtered, filtered.size() - position_filtered);
        }
    }

    @Override
    public void onBindViewHolder(AccontiViewHolder holder, int position) {
        Acconto acconto = filtered.get(position);

        // A null or empty expiry date shows fixed text in the same colour as an expiry date that
        // has not passed.
        if(acconto.getDataScadenza() != null && !acconto.getDataScadenza().isEmpty()) {
            holder.dataScadenza.setTextColor(mContext.getResources().getColor(acconto.isScaduto() ? R.color.errorColor : R.color.succesColor));
            holder.dataScadenza.setText(DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataScadenza()));
        } else {
            holder.dataScadenza.setTextColor(mContext.getResources().getColor(R.color.succesColor));
            holder.dataScadenza.setText("Illimitata");
        }



        setStato(holder, acconto);

        holder.anagrafica.setText(acconto.getDescrizione());
        holder.dataCreazione.setText(DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataCreazione()));
        holder.totale.setText(String.format("%s", Utils.decimalFormat(acconto.getTotale())));
        holder.dato.setText(String.format("%s", Utils.decimalFormat(acconto.getSaldato())));
        holder.subtotale.setText(String.format(" %s", Utils.decimalFormat(acconto.getDaSaldare())));

        holder.llAcconto.setTag(position);
        holder.llAcconto.setBackgroundColor(mContext.getResources().getColor(position == this.selected ? R.color.selectRow : R.color.transparent, null));
        holder.llAcconto.setOnClickListener(this);
    }

    /**
     * ATTIVO shows as expired or open depending on isScaduto. COMPLETATO and ANNULLATO map to
     * fixed labels and colours.
     */
    public void setStato(AccontiViewHolder holder, Acconto acconto) {
        switch (acconto.getStato()) {
            case ATTIVO:
                if(acconto.isScaduto()) {
                    holder.stato.setText("Scaduto");
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.errorColor));
                }
                else {
                    holder.stato.setText("Aperto");
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.succesColor));
                }
                break;
            case COMPLETATO:
                    holder.stato.setText("Chiuso");
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.DarkGreen));
                break;
            case ANNULLATO:
                holder.stato.setText("Annullato");
                holder.stato.setTextColor(mContext.getResources().getColor(R.color.errorColor));
                break;
        }
    }

    /**
     * Replaces the source contents in place, then runs the filter again with the stored query.
     * That call also moves the selection and rebinds every row.
     */
    public void setItems(ArrayList<Acconto> lista){
        this.listaAcconti.clear();
        this.listaAcconti.addAll(lista);
        filterArray(this.charSequence);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    /**
     * Rebinds the previous row and the new row so that only the new one keeps the highlight
     * colour.
     */
    public void setSelected(int selected){
        int temp = this.selected;
        this.selected = selected;
        notifyItemChanged(temp);
        notifyItemChanged(selected);
    }

    public static class AccontiViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView anagrafica;
        private final AppCompatTextView totale;
        private final AppCompatTextView dato;
        private final AppCompatTextView subtotale;
        private final AppCompatTextView dataScadenza;
        private final AppCompatTextView dataCreazione;
        private final AppCompatTextView stato;
        private final LinearLayout llAcconto;

        public AccontiViewHolder(View itemView) {
            super(itemView);
            anagrafica = itemView.findViewById(R.id.anagraficaAcconto);
            totale = itemView.findViewById(R.id.totaleAcconto);
            dato = itemView.findViewById(R.id.datoAcconto);
            subtotale = itemView.findViewById(R.id.subtotaleAcconto);
            dataScadenza = itemView.findViewById(R.id.scandenzaAcconto);
            dataCreazione = itemView.findViewById(R.id.dataCreazioneAcconto);
            llAcconto = itemView.findViewById(R.id.ll_acconto);
            stato = itemView.findViewById(R.id.statoAcconto);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on a LinearLayout, the row container tagged in onBindViewHolder, change the
        // selection.
        if(v instanceof LinearLayout){
            setSelected((int)v.getTag());

            if(handlerLinear != null) handlerLinear.onClick(v);
        }
    }
}
