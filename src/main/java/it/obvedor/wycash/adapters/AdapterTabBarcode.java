/*
 * Feeds a ListView-style list of Barcode entries. Each row shows the barcode and its quantity with
 * three decimals, plus edit and delete buttons. Row views are recycled through a ViewHolder kept
 * in the view's tag. The edit button opens APDialogBarcode with the row position and the shared
 * list, and the list is redrawn when the dialog closes. The delete button removes the entry from
 * that same list and redraws. The selected index only affects the background colour.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.APDialogBarcode;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterTabBarcode extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Barcode> barcode;
    private int selected;

    public int getSelected() {
        return selected;
    }

    /**
     * Only stores the index. Nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }


    public AdapterTabBarcode(Context c, ArrayList<Barcode> barcode, int selected) {
        mContext = c;
        this.barcode = barcode;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return barcode.size();
    }

    /**
     * Out-of-range positions are ignored, and nothing is redrawn here.
     */
    public void updateItem(int pos, Barcode item) {
        if (pos < barcode.size() && pos >= 0)
            barcode.set(pos, item);
    }

    public void removeItem(int pos) {
        if (pos < barcode.size() && pos >= 0)
            barcode.remove(pos);
    }

    @Override
    public Barcode getItem(int pos) {
        // Positions at or past the end give null, which getView skips.
        return pos < barcode.size() ? barcode.get(pos) : null;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A fresh row is inflated once and its ViewHolder stored as the tag. Recycled rows reuse
        // that holder instead of looking the views up again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_add_anagrafica_oggetti, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Barcode item = getItem(pos);

        if (item != null && holder != null) {
            try {
                holder.txtDesc.setText(item.getBarcode());
                holder.txtQty.setText(Utils.threeDecimalFormat(item.getQty()));
                // The listeners capture pos at bind time. After any removal, notifyDataSetChanged
                // rebinds every row, so the captured positions match the list again.
                holder.mod.setOnClickListener((v) -> {
                    APDialogBarcode dialogBarcode = new APDialogBarcode(mContext, pos, barcode);
                    // Redraws the whole list on dismiss, so any change to the shared list becomes
                    // visible.
                    dialogBarcode.setOnDismissListener((dialog -> notifyDataSetChanged()));
                    dialogBarcode.show();
                });
                holder.delete.setOnClickListener((v) -> {
                    // removeItem does not notify by itself, hence the explicit redraw right after
                    // it.
                    removeItem(pos);
                    notifyDataSetChanged();
                });
                // Only the row whose position equals selected gets the highlight colour. Every
                // other row is set transparent, which clears leftovers on recycled views.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(selected == pos ? R.color.selectRow : R.color.transparent, null));
            } catch (Exception e) {
                // Exceptions while filling the row are logged, and the view is still returned.
                DebugLogger.getInstance().writeException(e);
            }
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {

        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtQty;
        private final ImageButton delete;
        private final ImageButton mod;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            txtDesc = itemView.findViewById(R.id.txtRowAnagraficaOggetti1);
            txtQty = itemView.findViewById(R.id.txtRowAnagraficaOggetti2);
            delete = itemView.findViewById(R.id.txtRowAnagraficaOggettiElimina);
            mod = itemView.findViewById(R.id.txtRowAnagraficaOggettiModifica);
            ll = itemView.findViewById(R.id.lloggA);
        }
    }
}
