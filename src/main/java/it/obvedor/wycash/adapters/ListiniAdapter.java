/*
 * Lists price lists by description and id and highlights one selected row. A click stores the
 * row's position as the selection and then notifies the optional handler. removeItem keeps row
 * tags in step with positions after a deletion.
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
import it.obvedor.wycash.models.Listino;

import java.util.ArrayList;

public class ListiniAdapter extends RecyclerView.Adapter<ListiniAdapter.ViewHolder> implements View.OnClickListener  {

    private final Context mContext;
    private final ArrayList<Listino> listini;
    private final View.OnClickListener handler;
    /**
     * -1 means no row is selected; getItemSelected then returns null.
     */
    private int selected;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        int tempSelected = this.selected;
        this.selected = selected;
        notifyItemChanged(tempSelected);
        notifyItemChanged(this.selected);
    }

    public ListiniAdapter(Context mContext, ArrayList<Listino> listini, View.OnClickListener handler) {
        this.mContext = mContext;
        this.listini = listini;
        this.selected = -1;
        this.handler = handler;
    }


    @Override
    public int getItemCount() {
        return listini.size();
    }

    /**
     * Replaces the entry only when the position is valid; the row is rebound either way.
     */
    public void updateItem(int position, Listino listino){
        if (position < listini.size() && position >= 0)
            listini.set(position,listino);
        notifyItemChanged(position);
    }

    /**
     * Removing an item clears the selection. Rows from position to the end are rebound because
     * each row's tag holds its position, which would otherwise point one past the right item. A
     * selected row before position lies outside that range, so it is notified on its own to drop
     * its highlight: with row 1 selected and row 3 removed, row 1 is rebound without highlight.
     */
    public void removeItem(int position){
        if (position < listini.size() && position >= 0)
            listini.remove(position);
        int prevSelected = selected;
        selected = -1;
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, listini.size());
        if (prevSelected >= 0 && prevSelected < position)
            notifyItemChanged(prevSelected);
    }

    public Listino getItem(int position) {
        if (position>= 0 && position < listini.size())
            return listini.get(position);
        return null;
    }

    public Listino getItemSelected() {
        return getItem(selected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listini_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Listino item = getItem(position);
        if (item != null) {
            holder.txtDesc.setText(item.getDescrizione());
            holder.txtId.setText(String.valueOf(item.getId()));
            holder.ll.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent));
            holder.ll.setTag(position);
            holder.ll.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The selection changes even when no handler is set.
        setSelected((Integer) v.getTag());
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc,txtId;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.listiniDescrizione);
            txtId = itemView.findViewById(R.id.listiniId);
            ll = itemView.findViewById(R.id.llli);
        }
    }
}
