/*
 * Shows products in a RecyclerView list that can be narrowed by a text query, and tracks one
 * selected row. The adapter keeps the full list and a filtered list that starts as the same list
 * object. Every count, lookup and bind reads the filtered list. A row click stores the row's tag
 * position as the selection, redraws the old and new rows and passes the selected product to the
 * listener. The Filter builds a new list from the full one, replaces the filtered list with a
 * copy, tells the listener filtering has finished and refreshes all rows.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class SearchCustomAdapter extends RecyclerView.Adapter<SearchCustomAdapter.ViewHolder> implements Filterable {
    private final Context mContext;
    private final ArrayList<Prodotto> products;
    /**
     * Replaced by a fresh copy on each filter result; until the first filter it is the same list
     * object as products.
     */
    private List<Prodotto> productListFiltered;
    private final ProdottoAdapterListener listener;
    private final boolean withPrezzo;
    /**
     * A position in the filtered list, not a product reference, so after a new filter the same
     * number can point at a different product; RecyclerView.NO_POSITION means nothing is selected.
     */
    private int selectedPositionList;

    public SearchCustomAdapter(Context context, ArrayList<Prodotto> products, ProdottoAdapterListener listener) {
        this(context, products, listener, false);
    }

    public SearchCustomAdapter(Context context, ArrayList<Prodotto> products, ProdottoAdapterListener listener, boolean withPrezzo) {
        this.mContext = context;
        this.products = products;
        this.productListFiltered = products;
        this.withPrezzo = withPrezzo;
        this.selectedPositionList = RecyclerView.NO_POSITION;
        this.listener = listener;
    }

    /**
     * Both rows are notified so the old row loses the highlight and the new one gains it; the
     * listener is always called, and receives null when the position is outside the filtered list.
     */
    public void setSelected(int position) {
        int lastPos = selectedPositionList;
        this.selectedPositionList = position;
        notifyItemChanged(lastPos);
        notifyItemChanged(selectedPositionList);
        listener.onProdottoSelected(getItemSelected());
    }

    public Prodotto getItemSelected() {
        // The range check makes NO_POSITION (-1), or a position past the end of a shorter filtered
        // list, yield null.
        if (this.selectedPositionList >= 0 && this.selectedPositionList < productListFiltered.size())
            return productListFiltered.get(this.selectedPositionList);
        return null;
    }

    @Override
    public int getItemCount() {
        return productListFiltered.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Prodotto getItem(int position) {
        if (position < productListFiltered.size()) {
            return productListFiltered.get(position);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_search, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Prodotto prodotto = getItem(position);
        if (prodotto != null) {
            holder.rowSearchItem.setBackgroundColor(mContext.getResources().getColor(
                    position == selectedPositionList ? R.color.selectRow : android.R.color.transparent, null));
            // The note row shows only when the note is non-empty after trimming; null, empty and
            // blank notes all hide it, and every branch sets visibility so a recycled holder never
            // keeps a stale state.
            if (prodotto.getNote() != null) {
                if (!prodotto.getNote().trim().isEmpty()) {
                    holder.rowNote.setVisibility(View.VISIBLE);
                    holder.searchNote.setText(prodotto.getNote().trim());
                } else
                    holder.rowNote.setVisibility(View.GONE);
            } else
                holder.rowNote.setVisibility(View.GONE);
            holder.searchDescrizione.setText(prodotto.getDescrizione());
            holder.searchCodice.setText(prodotto.getCodice());
            // withPrezzo is fixed for the adapter, so every holder takes the same branch and a
            // hidden price never needs to be shown again.
            if (withPrezzo)
                holder.searchPrezzo.setText(Utils.decimalFormat(prodotto.getPrezzo()));
            else
                holder.searchPrezzo.setVisibility(View.GONE);
            // The tag is read at click time, so it holds the position from this holder's most
            // recent bind.
            holder.rowSearchItem.setOnClickListener(view -> setSelected((Integer) view.getTag()));
            holder.rowSearchItem.setTag(position);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Prodotto> filteredList = new ArrayList<>();
                try {
                    String charString = charSequence.toString().trim();
                    if (charString.isEmpty())
                        filteredList = products;
                    else
                        for (Prodotto row : products)
                            if (row.getDescrizione().toLowerCase().contains(charString.toLowerCase()) || row.getCodice().toLowerCase().contains(charString.toLowerCase()))
                                filteredList.add(row);
                } catch (Exception e) {
                    // On an exception, such as a product with a null description or code, the list
                    // built so far is still returned as the result.
                    DebugLogger.getInstance().writeException(e);
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; values is never null here, because performFiltering
                // always returns a list.
                productListFiltered = null;
                if (filterResults.values != null)
                    productListFiltered = new ArrayList<>((List<Prodotto>) filterResults.values);
                if (listener != null) {
                    listener.afterFilterFinish(charSequence);
                }
                notifyDataSetChanged();
            }
        };
    }

    public interface ProdottoAdapterListener {
        void onProdottoSelected(Prodotto user);

        void afterFilterFinish(CharSequence charSequence);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView searchDescrizione;
        private final AppCompatTextView searchCodice;
        private final AppCompatTextView searchPrezzo;
        private final LinearLayout rowSearchItem;
        private final LinearLayout rowNote;
        private final AppCompatTextView searchNote;

        public ViewHolder(View view) {
            super(view);
            searchDescrizione = view.findViewById(R.id.searchDescrizione);
            searchCodice = view.findViewById(R.id.searchCodice);
            searchPrezzo = view.findViewById(R.id.searchPrezzo);
            rowSearchItem = view.findViewById(R.id.rowSearchItem);
            rowNote = view.findViewById(R.id.llnote);
            searchNote = view.findViewById(R.id.note);
        }
    }
}
