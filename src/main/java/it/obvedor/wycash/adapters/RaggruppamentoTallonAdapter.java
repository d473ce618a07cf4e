/*
 * A BaseAdapter that lists RaggruppamentoTallon groups by id and description, using the
 * item_row_cassieri row layout and highlighting the selected position. Callers edit the list
 * through updateItem and removeItem and move the highlight with setSelected. None of these notify
 * the view, so the caller must call notifyDataSetChanged afterwards. Errors while filling a row
 * are logged with DebugLogger and not thrown, so drawing continues with the other rows.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class RaggruppamentoTallonAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<RaggruppamentoTallon> raggruppamentoTallons;
    private int selected;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        // Only stores the position; the view keeps its old highlight until it is notified.
        this.selected = selected;
    }

    public RaggruppamentoTallonAdapter(Context mContext, ArrayList<RaggruppamentoTallon> raggruppamentoTallons, int selected) {
        this.mContext = mContext;
        this.raggruppamentoTallons = raggruppamentoTallons;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return raggruppamentoTallons.size();
    }

    /**
     * Replaces the group at the position; a position out of range is ignored.
     */
    public void updateItem(int position, RaggruppamentoTallon r) {
        if (position < raggruppamentoTallons.size() && position >= 0) {
            raggruppamentoTallons.set(position, r);
        }
    }

    /**
     * Later items shift down by one, but selected is not adjusted. For example, with 3 selected,
     * removing 1 highlights the item that was at 4.
     */
    public void removeItem(int position) {
        if (position < raggruppamentoTallons.size() && position >= 0) {
            raggruppamentoTallons.remove(position);
        }
    }

    @Override
    public RaggruppamentoTallon getItem(int position) {
        // A position past the end gives null, and getView then leaves the row unfilled.
        return position < raggruppamentoTallons.size() ? raggruppamentoTallons.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not the groups' own ids.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first time, the row is inflated and its holder stored in the tag. Recycled rows take
        // the holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_row_cassieri, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        RaggruppamentoTallon item = getItem(position);
        if (item != null && holder != null) {
            // An exception here is logged, and the row is still returned with whatever was already
            // set.
            try {
                holder.txtDesc.setText(item.getDescrizione());
                holder.txtId.setText(String.valueOf(item.getId()));
                // The colour is set every time because a recycled row may still show the highlight
                // of another position.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(position != selected ? R.color.transparent : R.color.selectRow, null));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private final AppCompatTextView txtId, txtDesc;
        private final LinearLayout ll;

        ViewHolder(View row) {
            txtId = row.findViewById(R.id.txtIDRow);
            txtDesc = row.findViewById(R.id.txtRowNominativo);
            ll = row.findViewById(R.id.lllCas);
        }
    }
}
