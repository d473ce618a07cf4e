/*
 * Generic single-column RecyclerView adapter that turns each item into text through an IString
 * callback. It supports filtering with a predicate and selecting a single row. stringhe is the
 * full list and filtered is the visible one. Positions from getItem, selected and the view tags
 * all refer to filtered. Clicks update the highlight and then call the optional handler.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.interfaces.IString;
import it.obvedor.wycash.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AdapterBasicString<T> extends RecyclerView.Adapter<AdapterBasicString<T>.ViewHolder> implements View.OnClickListener{
    private final List<T> stringhe;
    private final IString<T> reform;
    private final Context mContext;
    private View.OnClickListener handler;
    private int selected;
    private List<T> filtered;

    public AdapterBasicString(Context mContext, List<T> stringhe, IString<T> callback){
        this(mContext,stringhe,callback,null);
    }

    public AdapterBasicString(Context mContext, List<T> stringhe, IString<T> callback, View.OnClickListener handler) {
        this.mContext = mContext;
        this.reform = callback;
        // filtered starts as the same list object as stringhe, so changes made by resetList show
        // at once. After filterArray, filtered is a separate list until resetList points it back
        // at stringhe.
        this.filtered = stringhe;
        this.stringhe = stringhe;
        this.handler = handler;
        this.selected = -1;
    }

    /**
     * Replaces the contents of the caller's list in place and drops any filter. selected is not
     * reset, so afterwards it may point at a different item.
     */
    public void resetList(List<T> nuove){
        stringhe.clear();
        stringhe.addAll(nuove);
        filtered = stringhe;
        notifyDataSetChanged();
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    public void setSelected(int selected){
        int temp = this.selected;
        this.selected = selected;
        notifyItemChanged(temp);
        notifyItemChanged(selected);
    }

    /**
     * Returns the highlighted position in filtered, or -1 when no row is highlighted.
     */
    public int getSelected() {
        return selected;
    }

    public T getItemSelected(){
        return getItem(getSelected());
    }

    /**
     * Item ids are simply positions, so they change when the list is filtered or reset.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.single_row_adapter,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = getItem(position);

        // Rows with no item or no callback are left unbound and keep their recycled content.
        if(item != null && reform != null) {
            holder.txt.setText(reform.mapto(item));
            holder.llRow.setOnClickListener(this);
            holder.llRow.setTag(position);
            holder.llRow.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, mContext.getTheme()));
        }
    }

    public T getItem(int position){
        // The bounds check returns null for -1, so getItemSelected gives null when no row is
        // selected.
        return (filtered != null && position >= 0 && position < filtered.size()) ? filtered.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return (filtered!= null ? filtered.size() : 0);
    }

    @Override
    public void onClick(View v) {
        this.setSelected((int)v.getTag());

        if(handler != null) handler.onClick(v);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final LinearLayout llRow;
        private final AppCompatTextView txt;
        public ViewHolder(View itemView) {
            super(itemView);
            llRow = itemView.findViewById(R.id.llRow);
            txt = itemView.findViewById(R.id.txtRow_single);
        }
    }

    /**
     * Each call filters the full stringhe into a new ArrayList, so filters do not stack: a second
     * predicate replaces the first. selected is not remapped to the new positions.
     */
    public void filterArray (Predicate<T> predicate){
        this.filtered = this.stringhe.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
        this.notifyDataSetChanged();
    }
}
