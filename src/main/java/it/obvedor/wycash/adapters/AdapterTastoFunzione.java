/*
 * Manages an ordered, selectable list of function keys in a RecyclerView. A tap on a row reads the
 * position stored in the row's tag and makes that row the selection, which is highlighted. Callers
 * can read the selected key and its two neighbours, remove the selected key, and append keys. Each
 * appended key gets the next value of a running ordinamento counter. sortCustom sorts by that
 * value and renumbers the keys 0 to n-1.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterTastoFunzione extends RecyclerView.Adapter<AdapterTastoFunzione.ViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final ArrayList<TastoFunzione> tasti;
    /**
     * Selected position, where -1 means no selection.
     */
    private int selected;
    /**
     * Last sort value handed out; addTasto increments it before each use.
     */
    private int ordinamento;


    public AdapterTastoFunzione(Context context, ArrayList<TastoFunzione> tastoFunzione){
        this.mContext=context;
        this.tasti=tastoFunzione;
        selected=-1;
        ordinamento=0;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    @NonNull
    @Override
    public AdapterTastoFunzione.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.row_tasto_funzione, parent,false);
        return new AdapterTastoFunzione.ViewHolder(view);
    }

    public TastoFunzione getItemSelected(){
        return (selected>=0 && selected<getItemCount())? tasti.get(selected):null;
    }
    public TastoFunzione getItemSelectedPrev(){
        // When the selection is -1 or 0, k is negative and the result is null.
        int k=selected-1;
        return (k>=0 && k<getItemCount())? tasti.get(k):null;
    }
    public TastoFunzione getItemSelectedAft(){
        int k=selected+1;
        // With no selection this returns null, even though selected+1 would be 0.
        return (selected>=0 && k<getItemCount())? tasti.get(k):null;
    }

    public void removeSelected(){
        int k=selected;
        // The selection is cleared before removal. A full refresh follows because every later
        // position, and the position tags stored on the rows, shift.
        selected=-1;
        if(k>=0 && k<getItemCount()) {
            tasti.remove(k);
            notifyDataSetChanged();
        }
    }

    public void addTasto(TastoFunzione tastoFunzione){
        // For example, after sortCustom on three keys the counter is 2, so the next added key gets
        // 3.
        ordinamento++;
        tastoFunzione.setOrdinamento(ordinamento);
        tasti.add(tastoFunzione);
        notifyItemInserted(tasti.size()-1);
    }

    private TastoFunzione getItem(int i) {
        return (i>=0 && i<getItemCount())?tasti.get(i):null;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterTastoFunzione.ViewHolder holder, int i) {
        final TastoFunzione tastoFunzione=getItem(i);
        if(tastoFunzione!=null){
            try{
                holder.desc.setText(tastoFunzione.getDescrizioneOperazione(mContext));
                holder.img.setImageDrawable(mContext.getResources().getDrawable(tastoFunzione.getIcona(),null));
                holder.img.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.Black,null)));
                holder.row.setBackgroundColor(mContext.getResources().getColor((i==selected)?R.color.selectRow:R.color.transparent,null));
                // The tag holds the position at bind time, which onClick reads to choose the
                // selection.
                holder.row.setTag(i);
                holder.row.setOnClickListener(this);
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    public void setSelected(int selected) {
        int k=this.selected;
        this.selected=selected;
        // The old row is refreshed to drop its highlight, then the new one to gain it.
        if(k!=-1)
            notifyItemChanged(k);
        notifyItemChanged(this.selected);
    }

    public int getSelected() {
        return selected;
    }

    public void sortCustom(){
        // Keys are sorted in ascending sort value. They are then renumbered 0 to n-1, and the
        // counter is set to the last index; on an empty list it becomes -1, so the next added key
        // gets 0.
        Collections.sort(tasti, (tastoFunzione, t1) -> tastoFunzione.getOrdinamento()-t1.getOrdinamento());
        int k=-1;
        for (TastoFunzione tastoFunzione:tasti){
            k++;
            tastoFunzione.setOrdinamento(k);
        }
        ordinamento=k;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if(view!=null) {
            // The cast relies on the tag set in onBindViewHolder being an Integer position.
            setSelected((int) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return (tasti!=null)?tasti.size():0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView desc;
        private final ImageView img;
        private final LinearLayout row;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            desc=itemView.findViewById(R.id.txtOperation);
            img=itemView.findViewById(R.id.imOperation);
            row=itemView.findViewById(R.id.rowItem);
        }
    }
}
