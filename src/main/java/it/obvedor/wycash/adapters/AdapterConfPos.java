/*
 * Lists AbstractPosCF configurations, showing description, IP and model description, with
 * single-row selection. selected holds the highlighted adapter position, or -1. Row clicks set it
 * through setSelected, which rebinds the old and new rows, and then pass the view to the caller's
 * handler. The list is stored as given, and addAllItem replaces its contents in place.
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
import it.obvedor.wycash.models.pos.AbstractPosCF;

import java.util.ArrayList;
import java.util.List;

public class AdapterConfPos extends RecyclerView.Adapter<AdapterConfPos.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final List<AbstractPosCF> list;
    private final View.OnClickListener handler;
    private int selected;

    public AdapterConfPos(Context mContext, List<AbstractPosCF> list, View.OnClickListener handler) {
        this.mContext = mContext;
        this.list = list;
        this.selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes the caller makes to it appear in the
     * adapter after a notify call.
     */
    public List<AbstractPosCF> getItems(){
        return this.list;
    }

    /**
     * Example: selected is 1 and setSelected(3) is called, so rows 1 and 3 rebind. Row 1 drops the
     * highlight and row 3 takes it.
     */
    public void setSelected(int selected) {
        int temp = this.selected;
        this.selected = selected;
        this.notifyItemChanged(temp);
        this.notifyItemChanged(this.selected);
    }

    /**
     * Returns null when nothing is selected or when selected lies past the current list size.
     */
    public AbstractPosCF getItemSelected(){
        return (selected >= 0 && selected < getItemCount()) ? list.get(selected) : null;
    }

    public AbstractPosCF getItem(int position){
        return (position >= 0 && position < list.size()) ? list.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_pos,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AbstractPosCF ws = getItem(position);

        if(ws != null){
            holder.txtDesc.setText(ws.getDescrizione());
            holder.txtRowIp.setText(ws.getIp());
            // getModelloPos must not be null here; its description fills the type column.
            holder.txtRowTipo.setText(ws.getModelloPos().getDescrizione());
            holder.llItemPos.setOnClickListener(this);
            holder.llItemPos.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent));
            // The tag gives onClick the position to select.
            holder.llItemPos.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        this.setSelected((int)v.getTag());

        if(this.handler != null) this.handler.onClick(v);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Clears and refills the stored list in place, then rebinds every row. selected keeps its
     * index.
     */
    public void addAllItem(ArrayList<AbstractPosCF> array){
        this.list.clear();
        this.list.addAll(array);
        notifyDataSetChanged();
    }
    /**
     * Rebinds the selected row after the selected item's data changes.
     */
    public void updateItemSelected(){
        notifyItemChanged(this.selected);
    }

    /**
     * Gives the same result as getItemSelected by going through getItem's bounds check.
     */
    public AbstractPosCF getClicked(){
        return getItem(selected);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final LinearLayout llItemPos;
        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtRowTipo;
        private final AppCompatTextView txtRowIp;

        public ViewHolder(View v){
            super(v);
            llItemPos = v.findViewById(R.id.llItemPos);
            txtDesc = v.findViewById(R.id.txtRowDesc);
            txtRowTipo = v.findViewById(R.id.txtRowTipo);
            txtRowIp = v.findViewById(R.id.txtRowIp);
        }
    }

}
