/*
 * Displays a searchable list of tobacco items, each either a Prodotto or an OrdineTabacchi, where
 * one row can be highlighted by tapping it. The full list and a filtered copy are kept apart.
 * Rows, positions and the selection all refer to the filtered list, while add, remove and update
 * edits go to the full list and then rerun filterArray with the last search text. Whenever a
 * non-empty list is set, the barcodes for its ids are loaded from DBHandler, so a search can also
 * match an item through a scanned barcode. The first element's type decides how every id is cast,
 * so each list is expected to hold one kind only.
 */
package it.obvedor.wycash.adapters.tabacchi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterTabacchi extends RecyclerView.Adapter<AdapterTabacchi.ViewHolder> implements View.OnClickListener {
    /**
     * The caller's list itself is stored here, so addItem, removeItem and updateItem also change
     * the caller's list.
     */
    private ArrayList<Object> prodottosTabacchi;
    /**
     * Starts as the same object as the full list and becomes a new list after each filterArray
     * call.
     */
    private ArrayList<Object> filtered;
    private final Context mContext;
    private final View.OnClickListener mListner;
    /**
     * Index into the filtered list, or -1 for none; filterArray does not reset it.
     */
    private int selected = -1;
    private final DBHandler dbHandler;
    /**
     * Becomes true once any bound OrdineTabacchi row has a non-zero fabisogno weight, and nothing
     * sets it back to false.
     */
    private boolean adapterFabisogno;
    private ArrayList<Barcode> barcodes;
    /**
     * Last search text, reapplied after every edit; the empty text matches every item because
     * contains("") is true.
     */
    private CharSequence charSequence;

    public AdapterTabacchi(Context c, ArrayList<Object> p, View.OnClickListener mListner) {
        mContext = c;
        dbHandler = DBHandler.getInstance(c);
        prodottosTabacchi = p;
        filtered = p;
        this.mListner = mListner;
        this.barcodes = null;
        charSequence = "";
        // Ids are joined as ",12,15" and substring(1) drops the leading comma, giving "12,15" for
        // the query.
        if (prodottosTabacchi != null && !prodottosTabacchi.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            if (prodottosTabacchi.get(0) instanceof Prodotto) {
                for (Object o : prodottosTabacchi) {
                    sb.append(",").append(((Prodotto) o).getId());
                }
            } else if (prodottosTabacchi.get(0) instanceof OrdineTabacchi) {
                for (Object o : prodottosTabacchi) {
                    sb.append(",").append(((OrdineTabacchi) o).getId());
                }
            }
            barcodes = dbHandler.getAllBarcodeByProductIds(sb.substring(1));
        }
    }

    public AdapterTabacchi(Context ctx, ArrayList<Object> p) {
        this(ctx, p, null);
    }

    /**
     * Replaces the full list, reloads its barcodes and refilters. An empty list keeps the previous
     * barcodes, and no notify call is made here, so the caller must refresh the RecyclerView.
     */
    public void updateItems(ArrayList<Object> p) {
        prodottosTabacchi = p;
        if (prodottosTabacchi != null && !prodottosTabacchi.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            if (prodottosTabacchi.get(0) instanceof Prodotto) {
                for (Object o : prodottosTabacchi) {
                    sb.append(",").append(((Prodotto) o).getId());
                }
            } else if (prodottosTabacchi.get(0) instanceof OrdineTabacchi) {
                for (Object o : prodottosTabacchi) {
                    sb.append(",").append(((OrdineTabacchi) o).getId());
                }
            }
            barcodes = dbHandler.getAllBarcodeByProductIds(sb.substring(1));
        }
        filterArray(charSequence);
    }

    /**
     * Edits the full list and refilters; as in updateItems, notifying the RecyclerView is left to
     * the caller.
     */
    public void addItem(Object prodotto) {
        this.prodottosTabacchi.add(prodotto);
        filterArray(charSequence);
    }

    public void removeItem(Object prodotto) {
        this.prodottosTabacchi.remove(prodotto);
        filterArray(charSequence);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_tabacchi, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Only stores the index; unlike onClick it does not redraw the old or new row.
     */
    public void setSelected(int i) {
        this.selected = i;
    }

    public ArrayList<Object> getItems() {
        return prodottosTabacchi;
    }

    public ArrayList<Object> getItemsFiltered() {
        return filtered;
    }

    public Object getItem(int i) {
        // getItemCount is 0 for an empty list, so any index returns null then.
        if (i >= 0 && i < getItemCount())
            return filtered.get(i);
        else return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Object o = getItem(i);
        // Every row gets either the selection color or transparent, so a recycled holder never
        // keeps a highlight from another position.
        viewHolder.ll.setBackgroundColor(mContext.getResources().getColor(i == selected ? R.color.selectRow : R.color.transparent, null));
        viewHolder.ll.setOnClickListener(this);
        // The position is stored as the tag so onClick can tell which row was tapped.
        viewHolder.ll.setTag(i);
        if (o != null) {
            if (o instanceof Prodotto) {
                viewHolder.codice.setText(((Prodotto) o).getCodice());
                viewHolder.descrizione.setText(((Prodotto) o).getDescrizione());
                viewHolder.kg.setVisibility(View.GONE);
                viewHolder.prezzo.setVisibility(View.GONE);
                viewHolder.kgVenduto.setVisibility(View.GONE);
            } else if (o instanceof OrdineTabacchi) {
                // The sold-weight field shows only for a non-zero fabisogno weight; INVISIBLE
                // keeps its space in the layout, while product rows remove it with GONE.
                if (((OrdineTabacchi) o).getKgFabisogno() != 0) {
                    adapterFabisogno = true;
                    viewHolder.kgVenduto.setText(Utils.threeDecimalFormat(Precision.round(((OrdineTabacchi) o).getKgFabisogno(), 3, BigDecimal.ROUND_HALF_UP)));
                    viewHolder.kgVenduto.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.kgVenduto.setVisibility(View.INVISIBLE);
                }
                viewHolder.codice.setText(((OrdineTabacchi) o).getCodice());
                viewHolder.descrizione.setText(((OrdineTabacchi) o).getDescrizione());
                viewHolder.descrizione.setPadding(0,0,5,0);
                // Weights are rounded to three decimals with halves going up, so 2.3456 becomes
                // 2.346 before formatting.
                viewHolder.kg.setText(Utils.threeDecimalFormat(Precision.round(((OrdineTabacchi) o).getKg(), 3, BigDecimal.ROUND_HALF_UP)));
                viewHolder.prezzo.setText(Utils.decimalFormat(((OrdineTabacchi) o).getTotaleEuro()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Redraws the old row to drop its highlight and then records the tapped row. The outer
        // listener runs after the index changes, so getItemSelected already returns the new item,
        // and the new row is redrawn last.
        notifyItemChanged(selected);
        setSelected((int) v.getTag());
        if (mListner != null) {
            mListner.onClick(v);
        }
        notifyItemChanged(selected);
    }

    public int getSelected() {
        // Gives -1 when the stored index lies outside the filtered list, for example after a
        // search shrank it.
        if (selected >= 0 && selected < getItemCount())
            return selected;
        else return -1;
    }

    public Object getItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            return filtered.get(selected);
        else return null;
    }

    public void updateItem(Object i, int index) {
        // The removal happens only when index is also below the filtered count; otherwise the item
        // is just inserted at index in the full list.
        if (index >= 0 && index < getItemCount()) {
            prodottosTabacchi.remove(index);
        }
        prodottosTabacchi.add(index, i);
        filterArray(charSequence);
    }

    public boolean isAdapterFabisogno() {
        return adapterFabisogno;
    }

    public int getItemCountNotFiltered() {
        // Unlike getItemCount, an empty or null full list yields -1, not 0.
        return prodottosTabacchi != null && !prodottosTabacchi.isEmpty() ? prodottosTabacchi.size() : -1;
    }

    @Override
    public int getItemCount() {
        return (filtered != null && !filtered.isEmpty() ? filtered.size() : 0);
    }

    //Filtro
    public void filterArray(CharSequence constraint) {
        // An item matches when its description contains the text in upper case (default locale),
        // when its code contains the text as typed, or when its id equals the product id of a
        // barcode equal to the text. The result is a new list and no notify call is made.
        this.charSequence = constraint;
        // Stays -1 when no barcode equals the text.
        long barcodeId = -1;
        //Cerco se il testo è un barcode
        if (this.barcodes != null) {
            // Returns the first barcode equal to the text ignoring case, so "abc123" finds a
            // stored "ABC123", or the null default when none does.
            Barcode barcodeFound = Iterables.find(barcodes, barcode -> {
                return barcode.getBarcode().equalsIgnoreCase(charSequence.toString());

            }, null);
            if (barcodeFound != null) {
                barcodeId = barcodeFound.getIdProdotto();
            }
        }
        long finalBarcodeId = barcodeId;
        // Collections2.filter returns a live view, so it is copied into a new ArrayList to fix the
        // result at this moment.
        filtered = new ArrayList<>(Collections2.filter(prodottosTabacchi, s -> {
            // OrdineTabacchi rows compare the barcode with getIdProdotto, product rows with getId,
            // and any other element type is dropped.
            if (s instanceof OrdineTabacchi) {
                OrdineTabacchi sorder = (OrdineTabacchi) s;
                return (sorder.getDescrizione().contains(charSequence.toString().toUpperCase(Locale.getDefault())) ||
                        sorder.getCodice().contains(charSequence) || (barcodes != null && (finalBarcodeId == sorder.getIdProdotto())));
            } else if (s instanceof Prodotto) {
                Prodotto prodotto = (Prodotto) s;
                return (prodotto.getDescrizione().contains(charSequence.toString().toUpperCase(Locale.getDefault())) || prodotto.getCodice().contains(charSequence) || (barcodes != null && finalBarcodeId == prodotto.getId()));
            }
            return false;
        }));
    }


    /**
     * Looks up the row views once when a row is inflated, so binding reuses them.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll;
        private final AppCompatTextView codice, descrizione, kg, prezzo, kgVenduto;

        public ViewHolder(View v) {
            super(v);
            ll = (LinearLayout) v.findViewById(R.id.lltc);
            kgVenduto = (AppCompatTextView) v.findViewById(R.id.tcKiliV);
            codice = (AppCompatTextView) v.findViewById(R.id.tcCodice);
            descrizione = (AppCompatTextView) v.findViewById(R.id.tcDescrizione);
            kg = (AppCompatTextView) v.findViewById(R.id.tckili);
            prezzo = (AppCompatTextView) v.findViewById(R.id.tcPrezzo);
        }
    }
}
