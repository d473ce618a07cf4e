/*
 * Supplies IvaAdapterObj rows to an AdapterView through BaseAdapter rather than RecyclerView.
 * getView inflates item_fattura_riep_dialog_iva_listview only when no recycled view is passed in,
 * stores a ViewHolder in that view's tag and gets it back on later calls, then fills the
 * description and the formatted getImponibile and getIva amounts for the position. A null item or
 * a null holder leaves the row unfilled, and an exception while filling is logged through
 * DebugLogger; in each case the view is still returned.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.IvaAdapterObj;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class RowIvaFatturaRiepilogativaAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<IvaAdapterObj> ivaObjs;


    public RowIvaFatturaRiepilogativaAdapter(Context mContext, ArrayList<IvaAdapterObj> ivaObjs) {
        this.mContext = mContext;
        this.ivaObjs = ivaObjs;
    }

    @Override
    public int getCount() {
        // Reads the list size directly, so the list passed to the constructor must not be null.
        return ivaObjs.size();
    }

    @Override
    public IvaAdapterObj getItem(int i) {
        // Indexes past the end give null, which getView treats as nothing to show; a negative
        // index throws from ArrayList.get.
        if (i < ivaObjs.size()) {
            return ivaObjs.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertVL, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertVL == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the layout root's layout parameters from the XML are not applied
            // by the inflater.
            convertVL = inflater.inflate(R.layout.item_fattura_riep_dialog_iva_listview, null);
            viewHolder = new ViewHolder(convertVL);
            // Keeping the holder in the tag lets the else branch recover it without repeating the
            // three findViewById lookups.
            convertVL.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertVL.getTag();
        }

        // object item based on the position
        IvaAdapterObj Item = getItem(position);

        // assign values if the object is not null
        if (Item != null && viewHolder != null) {
            try {

                viewHolder.rdesiva.setText(Item.getDescrizione());
                viewHolder.rimpo.setText(Utils.decimalFormat(Item.getImponibile()));
                viewHolder.riva.setText(Utils.decimalFormat(Item.getIva()));
                // Returns the same view as the fall-through below; the early return just skips the
                // remaining code after a successful fill.
                return convertVL;
            } catch (Exception ex) {

                DebugLogger.getInstance().writeException(ex);
            }
        }

        // Reached for a null item, a null holder or after a logged exception; the row keeps
        // whatever text it held before.
        return convertVL;
    }

    /**
     * Unlike the RecyclerView adapters, this holder has no base class and lives only in the row
     * view's tag.
     */
    private class ViewHolder {

        private final AppCompatTextView rdesiva;
        private final AppCompatTextView rimpo;
        private final AppCompatTextView riva;

        public ViewHolder(View itemView) {
            rdesiva = itemView.findViewById(R.id.rdesiva);
            rimpo = itemView.findViewById(R.id.rimpo);
            riva = itemView.findViewById(R.id.riva);
        }
    }
}
