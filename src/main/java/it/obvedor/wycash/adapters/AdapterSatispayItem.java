/*
 * Lists SatispayItem payments in a RecyclerView, showing sender name, total in euro, and inserted
 * and expiry dates as small HTML fragments. A row click toggles selection: clicking a new row
 * highlights it, and clicking the highlighted row again clears it. In both cases the optional
 * outside handler receives the clicked view afterwards. Items can be appended one at a time or in
 * batches, and getLastId returns the id of the last item.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;

import java.util.ArrayList;

public class AdapterSatispayItem extends RecyclerView.Adapter<AdapterSatispayItem.ViewHolder> implements View.OnClickListener {
    private ArrayList<SatispayItem> pagamentiItem;
    private final Context mContext;
    private final View.OnClickListener handler;
    private int selected;

    public AdapterSatispayItem(Context c, ArrayList<SatispayItem> pagamentiI, View.OnClickListener handler) {
        this.mContext = c;
        this.pagamentiItem = pagamentiI;
        // A null list is replaced by an empty one, so the other methods can use pagamentiItem
        // without null checks.
        if (this.pagamentiItem == null)
            this.pagamentiItem = new ArrayList<>();
        this.handler = handler;
        selected = -1;
    }

    /**
     * Returns the live list, not a copy. Changes made through it are not announced to the
     * RecyclerView.
     */
    public ArrayList<SatispayItem> getItems() {
        return pagamentiItem;
    }

    public void updateItem(int pos, SatispayItem item) {
        if (pos < pagamentiItem.size() && pos >= 0)
            this.pagamentiItem.set(pos, item);
        notifyItemChanged(pos);
    }

    public SatispayItem getItem(int pos) {
        return pos >= 0 && pos < pagamentiItem.size() ? pagamentiItem.get(pos) : null;
    }

    /**
     * Goes through getItem, so a selection of -1 yields null.
     */
    public SatispayItem getSelected() {
        return getItem(selected);
    }

    public void addItem(SatispayItem item) {
        pagamentiItem.add(item);
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemInserted(pagamentiItem.size() - 1);
    }

    public void addItem(ArrayList<SatispayItem> items) {
        pagamentiItem.addAll(items);
        // A batch refreshes the whole list. The selected index is kept.
        notifyDataSetChanged();
    }

    public void clear() {
        // The selected index is left unchanged. getSelected still returns null afterwards, because
        // getItem bounds-checks the index.
        pagamentiItem.clear();
        notifyDataSetChanged();
    }

    public String getLastId() {
        // Needs at least one item. On an empty list the index is -1 and ArrayList.get throws
        // IndexOutOfBoundsException.
        return pagamentiItem.get(getItemCount() - 1).getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_satispay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SatispayItem item = getItem(position);

        if (item != null && holder != null) {
            // Values are concatenated into HTML markup and then parsed, so the bold text and line
            // breaks come from the tags.
            String nomeSender = "<strong>" + item.getNameSender() + "</strong> ";
            String totale = "<b>" + Utils.decimalFormat(item.getTotale()) + " </b> \u20ac ";
            String dataInserita = "Data Inserito<br>" + "<b>" + item.getDateInserted() + "</b>";
            String dataScadenza = "Data Scadenza<br>" + "<b>" + item.getDateExpired() + "</b>";
            // From API 24 the two-argument fromHtml with compact mode is used. Older versions only
            // offer the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtNominativo.setText(Html.fromHtml(nomeSender, Html.FROM_HTML_MODE_COMPACT));
                holder.txtTotale.setText(Html.fromHtml(totale, Html.FROM_HTML_MODE_COMPACT));
                holder.txtDataInserito.setText(Html.fromHtml(dataInserita, Html.FROM_HTML_MODE_COMPACT));
                holder.txtDataScadenza.setText(Html.fromHtml(dataScadenza, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.txtNominativo.setText(Html.fromHtml(nomeSender));
                holder.txtTotale.setText(Html.fromHtml(totale));
                holder.txtDataInserito.setText(Html.fromHtml(dataInserita));
                holder.txtDataScadenza.setText(Html.fromHtml(dataScadenza));
            }
            holder.llItem.setOnClickListener(this);
            // Position tag that onClick reads back to decide which row to toggle.
            holder.llItem.setTag(position);
            // Colour is resolved against the context theme. Only the row whose position equals
            // selected gets the highlight.
            holder.llItem.setBackgroundColor(mContext.getResources().getColor(selected == position ? R.color.selectRow : R.color.transparent, mContext.getTheme()));
        }
    }

    @Override
    public void onClick(View view) {
        int old = selected;
        // Toggle example: with old 2 and tag 2 the result is -1, a deselect. With old 2 and tag 5
        // the result is 5.
        selected = (int) view.getTag();
        if (selected == old) {
            selected = -1;
        }
        // The old row is always refreshed to drop its highlight. The new row is refreshed only
        // when something is still selected.
        notifyItemChanged(old);
        if (selected >= 0)
            notifyItemChanged(selected);
        // The handler runs after the selection changes, so getSelected already reflects the click,
        // and returns null after a deselect.
        if (handler != null) {
            handler.onClick(view);
        }
    }

    @Override
    public int getItemCount() {
        return this.pagamentiItem != null ? this.pagamentiItem.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtNominativo;
        private final LinearLayout llItem;
        private final AppCompatTextView txtTotale;
        private final AppCompatTextView txtDataInserito;
        private final AppCompatTextView txtDataScadenza;

        public ViewHolder(View view) {
            super(view);
            txtNominativo = view.findViewById(R.id.nomeSender);
            llItem = view.findViewById(R.id.llItem);
            txtTotale = view.findViewById(R.id.totale);
            txtDataInserito = view.findViewById(R.id.txtDataInserito);
            txtDataScadenza = view.findViewById(R.id.txtDataScadenza);
        }
    }
}
