/*
 * Lists remote backups in a RecyclerView with a single selection held as a position, where -1
 * means none. Each row shows the backup's file name without its extensions and its datetime text
 * as stored, and the selected row gets the selection color. A row click is only forwarded to the
 * caller's listener; the adapter never moves the selection itself. The caller sets it through
 * setSelected, which rebinds all rows to move the highlight.
 */
package it.obvedor.wycash.adapters.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.ItemRemoteBackup;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class RemoteBackupCustomAdapter extends RecyclerView.Adapter<RemoteBackupCustomAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final View.OnClickListener handler;
    private final ArrayList<ItemRemoteBackup> backups;
    /**
     * Index of the selected backup, or -1. It is not adjusted when the list changes, so
     * getItemSelected range-checks it.
     */
    private int selected;

    public RemoteBackupCustomAdapter(Context context, ArrayList<ItemRemoteBackup> abs, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.backups = abs;
        this.handler = onClickListener;
        this.selected = -1;
    }

    public int getCount() {
        return backups.size();
    }

    public ItemRemoteBackup getItem(int i) {
        if (i < this.backups.size())
            return backups.get(i);
        return null;
    }

    /**
     * Returns null for -1 or for any index that no longer fits the list.
     */
    public ItemRemoteBackup getItemSelected() {
        if (selected < backups.size() && selected >= 0)
            return backups.get(selected);

        return null;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Every row is rebound because the previously highlighted position is not kept, so only a
        // full refresh clears its highlight.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return backups.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mRow = LayoutInflater.from(mContext).inflate(R.layout.backup_row, viewGroup, false);
        return new ViewHolder(mRow);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemRemoteBackup remoteBackup = getItem(position);

        if (remoteBackup == null)
            return;

        try {
            holder.txtFilename.setText(remoteBackup.getFilename().replace(".bkp", "").replace(".wybackup", "").replace(".sqlite", ""));
            holder.txtDate.setText(remoteBackup.getDatetime());
            // The color is set on every bind in both cases, so a recycled holder never keeps
            // another row's highlight.
            holder.ll.setBackgroundColor(mContext.getResources().getColor(selected == position ? R.color.selectRow : R.color.transparent, mContext.getTheme()));
            // The caller's listener reads this tag to learn which position was clicked.
            holder.ll.setTag(position);
            holder.ll.setOnClickListener(this);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof LinearLayout)
            handler.onClick(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDate;
        private final AppCompatTextView txtFilename;
        private final LinearLayout ll;

        public ViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.listiniDescrizione);
            txtFilename = view.findViewById(R.id.filename);
            ll = view.findViewById(R.id.llli);
        }
    }
}
