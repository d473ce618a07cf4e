/*
 * Shows ScheduledTask entries in a RecyclerView and tracks one selected row. Each bound row's
 * container carries its position as a tag and this adapter as click listener; onClick reads the
 * tag, moves the selection through setSelected and then passes the view to the optional handler
 * from the constructor, which can read getSelected or getItemSelected. The selected row gets
 * R.color.selectRow and the others transparent. The task list belongs to the caller and is edited
 * in place by setItems, updateItem and removeItem.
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
import it.obvedor.wycash.models.ScheduledTask;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class ScheduledTaskAdapter extends RecyclerView.Adapter<ScheduledTaskAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<ScheduledTask> scheduledTasks;
    private final View.OnClickListener handler;
    /**
     * Position of the selected row, or -1 for none; getItemSelected turns -1 into null because
     * getItem rejects negative indices.
     */
    private int selected;

    public ScheduledTaskAdapter(Context mContext, ArrayList<ScheduledTask> scheduledTasks, View.OnClickListener handler) {
        this.mContext = mContext;
        this.scheduledTasks = scheduledTasks;
        this.selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Rebinding the old position clears its highlight and rebinding the new one paints it, so only
     * two rows are redrawn instead of the whole list.
     */
    public void setSelected(int selected) {
        int oldSelected = this.selected;
        this.selected = selected;
        notifyItemChanged(oldSelected);
        notifyItemChanged(selected);
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so the list passed to the constructor must not be null.
        return this.scheduledTasks.size();
    }

    public void updateItem(int pos, ScheduledTask scheduledTask) {
        // Out-of-range positions are ignored; no notification is sent, so the row shows the new
        // task only after the caller notifies or the row is rebound.
        if (pos < scheduledTasks.size() && pos >= 0) {

            scheduledTasks.set(pos, scheduledTask);
        }
    }

    public ScheduledTask getItem(int i) {
        if (i < scheduledTasks.size() && i >= 0) {
            return scheduledTasks.get(i);
        }
        return null;
    }
    public ScheduledTask getItemSelected() {
        return getItem(this.selected);
    }

    public void setItems(ArrayList<ScheduledTask> nu) {

        // The same list object is cleared and refilled, so the caller's list changes too; if nu is
        // that same list, clear empties it before addAll and the adapter ends with no rows.
        this.scheduledTasks.clear();
        this.scheduledTasks.addAll(nu);
        notifyDataSetChanged();

    }

    public void removeItem(int i) {

        // Positions outside 0..size-1 are ignored, which includes -1 when removeSelect runs with
        // nothing selected.
        if (i < scheduledTasks.size() && i >= 0) {

            scheduledTasks.remove(i);
            // The selection is cleared with its task or moved up with it, and the rows from i on
            // are rebound so their tags carry their new positions.
            if (selected == i) selected = -1; else if (selected > i) selected--;
            // For example, with five rows and row 3 selected, removing row 1 moves the selection
            // to 2 and rebinds rows 1 to 3 of the four left, since the range starts at 1 and spans
            // 4 - 1 = 3 rows.
            notifyItemRemoved(i);
            notifyItemRangeChanged(i, scheduledTasks.size() - i);
        }
    }

    public void removeSelect() {
        this.removeItem(this.selected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_list_scheduled_tasks, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ScheduledTask scheduledTask = getItem(position);
        if (scheduledTask != null) {
            try {
                holder.codice.setText(String.valueOf(scheduledTask.getId()));
                holder.descrizione.setText(scheduledTask.getDescrizione());

                holder.fasciaOraria.setText(scheduledTask.getFasciaOraria());

                // The tag is set on each bind, not at creation, because a recycled holder moves
                // between positions and the tag must name the current one.
                holder.ll.setOnClickListener(this);
                holder.ll.setTag(position);

                // The highlight is chosen by comparing the bound position with selected, so a row
                // changes colour only when it is rebound.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(position == this.selected ? R.color.selectRow : R.color.transparent, null));

            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in onBindViewHolder; the selection moves before the handler
        // runs, so the handler already sees the new position.
        setSelected((Integer) view.getTag());
        if(handler != null){
            this.handler.onClick(view);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView codice;
        private final AppCompatTextView descrizione;
        private final AppCompatTextView fasciaOraria;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            codice = itemView.findViewById(R.id.codice);
            descrizione = itemView.findViewById(R.id.descrizione);
            fasciaOraria = itemView.findViewById(R.id.fasciaOraria);
            ll = itemView.findViewById(R.id.llnA);
        }
    }
}
