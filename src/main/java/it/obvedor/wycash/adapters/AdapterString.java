/*
 * Displays a list of strings in a RecyclerView, one text row each, without click handling or
 * selection.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AdapterString extends RecyclerView.Adapter<AdapterString.ViewHolder> {
    private final Context mContext;
    /**
     * Held as given and may be null. getItem and getItemCount treat a null list as empty.
     */
    private final ArrayList<String> stringhe;


    public AdapterString(Context c, ArrayList<String> stringhe) {
        this.mContext = c;
        this.stringhe = stringhe;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_row_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Null and empty strings are both shown as the literal text NULL rather than as a blank
        // row.
        if (StringUtils.isEmpty(getItem(position)))
            holder.txt.setText("NULL");
        else
            holder.txt.setText(getItem(position));
    }

    public String getItem(int pos) {
        // Returns null for positions outside the list, which onBindViewHolder also renders as
        // NULL.
        return stringhe != null && pos >= 0 && pos < stringhe.size() ? stringhe.get(pos) : null;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is ever bound.
        return stringhe != null ? stringhe.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txt;

        public ViewHolder(View itemView) {
            super(itemView);
            txt = itemView.findViewById(R.id.txtRow_single);
        }
    }
}
