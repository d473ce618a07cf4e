/*
 * Lists payment terminal records as RecyclerView rows showing id, terminal id, status and last
 * update time, and tracks one selected row. Selection and highlighting only take effect when an
 * outer click handler was supplied: without one, clicks are ignored and no row is coloured.
 * getItems returns the same list the adapter displays, so changes made to it show up here after a
 * refresh.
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

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;

import java.util.ArrayList;

public class AdapterTerminaliDojo extends RecyclerView.Adapter<AdapterTerminaliDojo.ViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final ArrayList<TerminalDojo> list;
    /**
     * Index into list of the selected row, -1 until a row is clicked.
     */
    private int selected;
    private final View.OnClickListener handler;

    public AdapterTerminaliDojo(Context mContext, ArrayList<TerminalDojo> terminals, View.OnClickListener handler) {
        this.mContext = mContext;
        list = terminals;
        selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<TerminalDojo> getItems(){
        return list;
    }

    public void setSelected(int selected) {
        // Only a real previous row is redrawn to clear its highlight; when it is -1 there is
        // nothing to refresh.
        if(this.selected >= 0)
            notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(this.selected);
    }

    public TerminalDojo getItemSelected(){
        if(selected < 0 || selected >= getItemCount()) return null;
        return list.get(selected);
    }

    public TerminalDojo getItem(int position) {
        // Returns null for positions at or past the end of the list.
        if (list.size() > position)
            return list.get(position);
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_terminali_dojo, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TerminalDojo terminall = getItem(position);
        if (terminall != null) {
            holder.txtTerminalId.setText(terminall.getId());
            holder.txtTid.setText(terminall.getTId());
            holder.txtAvaibility.setText(terminall.getStatus());
            // The update time is formatted with the date pattern currently chosen by
            // DateController.
            holder.txtLastUpdated.setText(DateController.getInstance(mContext).getCurrentPattern().format(terminall.getUpdatedDate()));

            // A row is highlighted only when a handler exists and its position matches the
            // selection.
            holder.ll.setBackgroundColor(mContext.getResources().getColor((handler != null && position == selected) ? R.color.selectRow : R.color.transparent, mContext.getTheme()));
            holder.ll.setOnClickListener(this);
            holder.ll.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Only row containers, which carry an integer position tag, are handled; other views, and
        // any click when there is no handler, do nothing.
        if(handler != null && v instanceof LinearLayout){
            setSelected((int) v.getTag());
            handler.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (list != null)
            return list.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtTerminalId, txtTid, txtAvaibility, txtLastUpdated;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTerminalId = itemView.findViewById(R.id.txtTerminalId);
            txtTid = itemView.findViewById(R.id.txtTid);
            ll = itemView.findViewById(R.id.ll1);
            txtAvaibility = itemView.findViewById(R.id.txtAvaibility);
            txtLastUpdated = itemView.findViewById(R.id.txtLastUpdated);
        }
    }
}
