/*
 * Lists backup files in a RecyclerView with a checkbox on each row for picking several at once.
 * Each row shows the file name with its .bkp, .wybackup and .sqlite parts removed, and its
 * last-modified time in DateController's current pattern. Row clicks go straight to the caller's
 * click listener. Checkbox changes are recorded in a map keyed by position and passed to the
 * caller's checked listener with a flag that is true while any file is checked. getItemSelected
 * turns that map back into files, and resetSelected empties it and rebinds the rows.
 */
package it.obvedor.wycash.adapters.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BackupCustomAdapter extends RecyclerView.Adapter<BackupCustomAdapter.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private final View.OnClickListener handler;
    private final CompoundButton.OnCheckedChangeListener handlerChecked;
    private final ArrayList<File> files;
    /**
     * Checked state for each adapter position. A position missing from the map counts as unchecked
     * and is stored as false the first time it is read.
     */
    private final HashMap<Integer, Boolean> selected;

    public BackupCustomAdapter(Context context, ArrayList<File> files, View.OnClickListener onClickListener, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.mContext = context;
        this.files = files;
        this.selected = new HashMap<>();
        this.handler = onClickListener;
        this.handlerChecked = onCheckedChangeListener;
    }

    /**
     * A position at or past the end of the list gives null instead of throwing.
     */
    public File getItem(int i) {
        if (i < this.getItemCount())
            return files.get(i);
        return null;
    }

    @Override
    public BackupCustomAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mRow = LayoutInflater.from(mContext).inflate(R.layout.backup_row, viewGroup, false);
        return new ViewHolder(mRow);
    }

    private Boolean getSelected(int position) {
        if (this.selected.containsKey(position))
            return selected.get(position);

        selected.put(position, false);
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = getItem(position);
        boolean selected = getSelected(position);

        if (file == null)
            return;

        try {
            // Each extension is removed wherever it appears in the name, so "daily.wybackup" shows
            // as "daily".
            holder.txtFilename.setText(file.getName().replace(".bkp", "").replace(".wybackup", "").replace(".sqlite", ""));
            holder.txtDate.setText(DateController.getInstance(mContext).getCurrentPattern().format(new Date(file.lastModified())));
            holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
            // The tag carries the position, which the caller's click listener and onCheckedChanged
            // read to know which row was hit.
            holder.ll.setTag(position);
            holder.ll.setOnClickListener(this);
            // The listener and tag are set before setChecked. If setChecked flips the box on a
            // recycled holder, the callback then records the state under this row's position and
            // not the one the holder showed before.
            holder.chkCheck.setOnCheckedChangeListener(this);
            holder.chkCheck.setTag(position);
            holder.chkCheck.setChecked(selected);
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
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The position comes from the tag set at bind time. The flag passed on says whether any
        // file is still checked, not the state of this one box.
        Integer tag = (Integer) compoundButton.getTag();
        selected.put(tag, isChecked);

        if (handlerChecked != null)
            handlerChecked.onCheckedChanged(compoundButton, !getItemSelected().isEmpty());
    }

    public ArrayList<File> getItemSelected() {
        ArrayList<File> listSelected = new ArrayList<>();

        // The order follows HashMap key iteration, which need not match list order.
        for (Integer key : selected.keySet())
            if (selected.get(key))
                listSelected.add(files.get(key));

        return listSelected;
    }

    public void resetSelected() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDate;
        private final AppCompatTextView txtFilename;
        private final LinearLayout ll;
        private final AppCompatCheckBox chkCheck;

        public ViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.listiniDescrizione);
            txtFilename = view.findViewById(R.id.filename);
            ll = view.findViewById(R.id.llli);
            chkCheck = view.findViewById(R.id.chkCheck);
            // The checkbox is made visible only when a checked listener was given; otherwise its
            // visibility is whatever the row layout sets.
            if (handlerChecked != null)
                chkCheck.setVisibility(View.VISIBLE);
        }
    }
}
