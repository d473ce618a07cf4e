/*
 * Lists UpdateAvailable entries with their creation date, title and version. Tapping a row opens
 * an UpdateConfirmDialog for that entry. The adapter keeps no selection state. Each row stores its
 * position in its view tag, and onClick reads it back to fetch the entry.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.UpdateConfirmDialog;
import it.obvedor.wycash.models.UpdateAvailable;

import java.util.ArrayList;

public class AdapterChangelogs extends RecyclerView.Adapter<AdapterChangelogs.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<UpdateAvailable> updates;

    public AdapterChangelogs(Context mContext, ArrayList<UpdateAvailable> updates) {
        this.mContext = mContext;
        this.updates = updates;
    }

    @Override
    public int getItemCount() {
        return updates.size();
    }

    /**
     * Replaces the entry in place when pos is in range and ignores other positions. No notify call
     * is made here, so the caller must refresh the list.
     */
    public void updateItem(int pos, UpdateAvailable type){
        if(pos < updates.size() && pos >=0){
            updates.set(pos,type);
        }
    }

    /**
     * Removes the entry only when pos is in range. As with updateItem, the view is not notified
     * here.
     */
    public void removeItem(int pos){
        if(pos < updates.size() && pos >=0) {
            updates.remove(pos);
        }
    }

    /**
     * Returns null only for an index at or past the end of the list.
     */
    public UpdateAvailable getItem(int i){
        return i < updates.size() ? updates.get(i) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_changelog, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UpdateAvailable ua = getItem(position);
        if (ua != null) {
            // The creation date is formatted with the date pattern that leaves out seconds.
            holder.txtData.setText(DateController.getInstance(mContext).toCurrentPatternNoSec(ua.getCreated()));
            holder.txtTitolo.setText(ua.getTitle());
            holder.txtVersione.setText(ua.getVersione());
            holder.rowChange.setTag(position);
            holder.rowChange.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        UpdateAvailable ua = getItem((int)v.getTag());
        // Builds a new dialog on each tap for the entry at the tagged position.
        new UpdateConfirmDialog(mContext,ua,true).show();
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply positions.
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView txtVersione;
        private final AppCompatTextView txtTitolo;
        private final AppCompatTextView txtData;
        private final LinearLayout rowChange;

        public ViewHolder(View itemView) {
            super(itemView);
            txtVersione = itemView.findViewById(R.id.txtVersione);
            txtTitolo = itemView.findViewById(R.id.txtTitolo);
            txtData = itemView.findViewById(R.id.txtData);
            rowChange = itemView.findViewById(R.id.rowChange);
        }
    }
}
