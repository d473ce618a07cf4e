/*
 * Shows IvaAdapterObj entries in a RecyclerView, one item_dialog_fattura_iva_listview row each,
 * with the id, the description and the getImponibile and getIva amounts formatted by
 * Utils.decimalFormat. onBindViewHolder reads its entry through getItem, which returns null past
 * the end of the list; binding runs inside a try, so a null entry or any failing setter is logged
 * through DebugLogger instead of crashing the list. getCount and getItem are extra accessors for
 * callers; the RecyclerView itself uses getItemCount.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.IvaAdapterObj;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class RowIvaFatturaAdapter extends RecyclerView.Adapter<RowIvaFatturaAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<IvaAdapterObj> ivaObjs;

    public RowIvaFatturaAdapter(Context mContext, ArrayList<IvaAdapterObj> ivaObjs) {
        this.mContext = mContext;
        this.ivaObjs = ivaObjs;
    }

    /**
     * Reads the list size directly, so it needs a non-null list, unlike getItemCount.
     */
    public int getCount() {
        return ivaObjs.size();
    }

    public IvaAdapterObj getItem(int i) {

        // Only the upper bound is tested: an index at or past the end gives null, while a negative
        // index reaches ArrayList.get and throws IndexOutOfBoundsException.
        if (i < ivaObjs.size()) {
            return ivaObjs.get(i);
        }
        return null;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_fattura_iva_listview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IvaAdapterObj ivaObj = getItem(position);
        // If a setter throws, the views set before it keep the new text and the rest keep whatever
        // the recycled row showed before.
        try {
            holder.rciva.setText(String.valueOf((ivaObj.getId())));
            holder.rdesiva.setText(ivaObj.getDescrizione());
            holder.rimpo.setText(Utils.decimalFormat(ivaObj.getImponibile()));
            holder.riva.setText(Utils.decimalFormat(ivaObj.getIva()));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids describe slots, not entries.
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list means no rows, so binding is never requested for it.
        if (ivaObjs != null) {
            return ivaObjs.size();
        }
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView rciva;
        private final AppCompatTextView rdesiva;
        private final AppCompatTextView rimpo;
        private final AppCompatTextView riva;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rciva = itemView.findViewById(R.id.rciva);
            rdesiva = itemView.findViewById(R.id.rdesiva);
            rimpo = itemView.findViewById(R.id.rimpo);
            riva = itemView.findViewById(R.id.riva);
        }
    }
}
