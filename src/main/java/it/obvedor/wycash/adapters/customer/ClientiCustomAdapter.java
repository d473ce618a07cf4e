/*
 * Feeds a ListView of customers in a search dialog, built on BaseAdapter with view recycling.
 * getView reuses a convertView when it gets one and keeps its ViewHolder in the view tag, so
 * lookups by id run only when a row is first inflated. Each row shows the company name, a
 * comma-joined address, the tax code and the VAT number. A row is highlighted when its index
 * matches the position set through updateListViewPosition. The adapter keeps a reference to the
 * caller's customer list instead of copying it.
 */
package it.obvedor.wycash.adapters.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.customer.Cliente;

import java.util.ArrayList;

public class ClientiCustomAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Cliente> clienti;
    /**
     * Index of the highlighted row, or -1 for none. Only updateListViewPosition changes it.
     */
    private int listViewPosition;

    public ClientiCustomAdapter(Context c, ArrayList<Cliente> clienti) {
        this.mContext = c;
        this.clienti = clienti;
        this.listViewPosition = -1;
    }

    @Override
    public int getCount() {
        return clienti.size();
    }

    /**
     * Returns null for positions at or past the end of the list.
     */
    @Override
    public Cliente getItem(int pos) {
        if (pos < clienti.size()) {
            return clienti.get(pos);
        }
        return null;
    }

    /**
     * Redraws all visible rows, because the highlight is applied only in getView and the old and
     * new rows are not refreshed separately.
     */
    public void updateListViewPosition(int j) {
        this.listViewPosition = j;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        ViewHolder holder;
        // On the first use of a row, the view is inflated and its holder is cached in the tag.
        // Otherwise the cached holder is reused, and every field below is written again so that no
        // data from the previous row remains.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_dialog_customer_search, viewGroup, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Cliente ele = getItem(i);
        if (ele != null && holder != null) {
            holder.txtRagioneSociale.setText(ele.getRagioneSociale());
            // Non-blank parts are joined with ", ", e.g. "Via Roma 1", "00100", "Roma", "RM" gives
            // "Via Roma 1, 00100, Roma, RM". The separator is added only after a preceding part.
            StringBuilder address = new StringBuilder();
            if (!ele.getIndirizzo().trim().isEmpty()) {
                address.append(ele.getIndirizzo());
            }
            if (!ele.getCap().trim().isEmpty()) {
                address.append(address.length() > 0 ? ", " : "").append(ele.getCap());
            }
            if (!ele.getCity().trim().isEmpty()) {
                address.append(address.length() > 0 ? ", " : "").append(ele.getCity());
            }
            if (!ele.getProvincia().trim().isEmpty()) {
                address.append(address.length() > 0 ? ", " : "").append(ele.getProvincia());
            }
            holder.txtAddress.setText(address.toString());

            holder.txtCF.setText(ele.getCf());
            holder.txtPiva.setText(ele.getPiva());
            // lblCF is shown only when CF is not blank, and lblPiva only when Piva is not blank.
            // Both branches set visibility because recycled views keep their previous state.
            // INVISIBLE keeps the space, so the row layout does not shift.
            if (ele.getCf().trim().isEmpty()) {
                holder.lblCF.setVisibility(View.INVISIBLE);
            } else {
                holder.lblCF.setVisibility(View.VISIBLE);
            }
            if (ele.getPiva().trim().isEmpty()) {
                holder.lblPiva.setVisibility(View.INVISIBLE);
            } else {
                holder.lblPiva.setVisibility(View.VISIBLE);
            }
            // The background is set for both selected and unselected rows, so a recycled view does
            // not keep the highlight of the row it showed before. For example, with
            // listViewPosition 2 only index 2 gets selectRow.
            holder.linearLayout.setBackgroundColor(
                    mContext.getResources().getColor(
                            i == listViewPosition ?
                                    R.color.selectRow : R.color.transparent, mContext.getTheme()
                    )
            );
        }

        return v;
    }


    /**
     * Holds the row's child views, found once at inflation. lblPiva and lblCF are the labels whose
     * visibility follows whether the VAT number and tax code are blank.
     */
    private class ViewHolder {
        private final LinearLayout linearLayout;
        private final AppCompatTextView txtRagioneSociale;
        private final AppCompatTextView txtAddress;
        private final AppCompatTextView txtPiva;
        private final AppCompatTextView txtCF;

        private final AppCompatTextView lblPiva;
        private final AppCompatTextView lblCF;

        public ViewHolder(View v) {
            linearLayout = v.findViewById(R.id.rowSearchItem);
            txtRagioneSociale = v.findViewById(R.id.customerRagioneSociale);
            txtAddress = v.findViewById(R.id.customerAddress);
            txtPiva = v.findViewById(R.id.customerPiva);
            txtCF = v.findViewById(R.id.customerCF);
            lblPiva = v.findViewById(R.id.t1);
            lblCF = v.findViewById(R.id.t2);
        }
    }


    /**
     * Uses the position as the id, so an id is not tied to a customer and changes if the list is
     * reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
