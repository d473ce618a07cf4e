/*
 * A generic adapter that lists operators of any OperatoreAbstract subtype by name and id, with one
 * selected row. A tap stores the row's position as the selection, refreshes the old and new rows,
 * then passes the click to the optional handler. removeItem keeps the selection on the same
 * operator after the positions shift, while addAllItem replaces the contents and leaves the index
 * as it was.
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

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class  OperatoriAdapter<T extends OperatoreAbstract>
        extends RecyclerView.Adapter<OperatoriAdapter<T>.ViewHolder> implements View.OnClickListener{

    private final Context mContext;
    private final ArrayList<T> operatore;
    /**
     * Position of the highlighted operator, or -1 when none is selected.
     */
    private int selected;
    /**
     * Optional listener, may be null; it runs after the selection is updated so it can call
     * getItemSelected.
     */
    private final View.OnClickListener handler;

    public OperatoriAdapter(Context mContext, ArrayList<T> operatore, View.OnClickListener handler) {
        this.mContext=mContext;
        this.operatore=operatore;
        selected=-1;
        this.handler=handler;
    }

    public T getItemSelected(){
        if(selected>=0 && selected<getItemCount())
            return operatore.get(selected);
        else
            return null;
    }

    @Override
    public void onClick(View v) {
        setSelected((Integer)v.getTag());
        if(handler!=null)
            handler.onClick(v);
    }


    public int getSelected(){
        return selected;
    }

    /**
     * Refills the list passed to the constructor in place, and then every row is rebound.
     */
    public void addAllItem(ArrayList<T> items){
        operatore.clear();
        operatore.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return operatore.size();
    }

    /**
     * Out-of-range indices are ignored. The selected index follows its operator, or is cleared
     * when that operator is the one removed.
     */
    public void removeItem(int i)
    {
        if(i< operatore.size() && i>=0 ) {
            operatore.remove(i);
            if(selected>i) selected--; else if(selected==i) selected=-1;
            // Lets RecyclerView animate the removal instead of redrawing the whole list.
            notifyItemRemoved(i);
            // Rows after i must rebind because their positions, stored in the click tags, shifted
            // down by one. Example: removing position 1 from 5 operators rebinds positions 1 to 3.
            notifyItemRangeChanged(i, operatore.size()-i);
        }
    }

    /**
     * Refreshes only the previously and newly selected rows.
     */
    public void setSelected(int selected) {
        int old=this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);

    }

    public T getItem(int i){
        // Only the upper bound is checked, so callers must pass a non-negative index;
        // ArrayList.get throws on negatives.
        if(i<operatore.size())
            return operatore.get(i);
        else
            return null;
    }
    @NonNull
    @Override
    public OperatoriAdapter<T>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_row_cassieri,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OperatoriAdapter<T>.ViewHolder holder, int position) {
        T o=getItem(position);
        if (o!=null){
            try {
                holder.txtNom.setText(o.getNominativo());
                holder.txtId.setText(String.valueOf(o.getId()));
                holder.ll.setOnClickListener(this);
                // The position tag lets onClick know which operator was tapped.
                holder.ll.setTag(position);
                // Compares the bind position with selected, so the highlight follows positions
                // rather than operator objects.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(position==selected?R.color.selectRow:R.color.transparent, null));
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtNom;
        private final AppCompatTextView txtId;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNom=itemView.findViewById(R.id.txtRowNominativo);
            txtId=itemView.findViewById(R.id.txtIDRow);
            ll=itemView.findViewById(R.id.lllCas);
        }
    }
}
