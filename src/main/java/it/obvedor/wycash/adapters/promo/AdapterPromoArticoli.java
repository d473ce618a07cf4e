/*
 * Lists PromoArticoli entries, with a text filter and a remove button on each row. The adapter
 * keeps two lists: list holds every entry, and filtered holds the rows on screen. filterArray
 * rebuilds filtered from list and the last query. Every change to list (addItem, addAllItem,
 * clearItem, the remove button) ends by calling filterArray with the stored query, so the shown
 * rows stay in step with the full list and the filter outlives edits. Positions used by the
 * RecyclerView and by getItem index filtered, not list.
 */
package it.obvedor.wycash.adapters.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.products.promo.PromoArticoli;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterPromoArticoli extends RecyclerView.Adapter<AdapterPromoArticoli.ViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final ArrayList<PromoArticoli> list;
    /**
     * The rows actually shown; it starts as a copy of list and is only ever rebuilt by
     * filterArray.
     */
    private final ArrayList<PromoArticoli> filtered;
    /**
     * The last query, already upper-cased, reapplied each time list changes.
     */
    private CharSequence charSequence;

    public AdapterPromoArticoli(Context mContext, ArrayList<PromoArticoli> list) {
        this.mContext = mContext;
        this.list = list;
        filtered = new ArrayList<>(list);
        charSequence = "";
    }

    public ArrayList<PromoArticoli> getItems() {
        return list;
    }

    public PromoArticoli getItem(int pos){
        // Reads from filtered, so the position matches the row the RecyclerView shows.
        if (pos < filtered.size())
            return filtered.get(pos);
        else
            return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_promo_articoli, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        PromoArticoli promo = getItem(i);
        if (promo != null) {
            holder.txtProdotto.setText(promo.getCodiceProdotto()+" - " + promo.getDescProdotto());
            holder.txtTipo.setText(promo.getTipo().getName());
            // The amount column depends on the type: OFFERTAEURO shows getPrezzoOfferta,
            // OFFERTAPERCENTUALE shows getPercSconto, and any other type shows a dash.
            switch (promo.getTipo()){
                case OFFERTAEURO:
                    holder.txtImporto.setText(Utils.decimalFormat(promo.getPrezzoOfferta()));
                    break;
                case OFFERTAPERCENTUALE:
                    holder.txtImporto.setText(Utils.decimalFormat(promo.getPercSconto()));
                    break;
                default:
                    holder.txtImporto.setText("-");
                    break;
            }
            // The stored position holds only until the next filterArray call, whose refresh binds
            // every row again with new tags.
            holder.btRemove.setTag(i);
            holder.btRemove.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // the tag is the position in the filtered list
        int pos = (int) v.getTag();
        // remove(Object) takes out the first element of list equal to that filtered entry.
        // filterArray then rebuilds filtered and refreshes the rows.
        list.remove(filtered.get(pos));
        filterArray(charSequence);
    }

    /**
     * Replaces the stored list's content and reapplies the current query.
     */
    public void addAllItem(ArrayList<PromoArticoli> map) {
        list.clear();
        list.addAll(map);
        filterArray(charSequence);
    }

    public void clearItem() {
        addAllItem(new ArrayList<>());
    }

    public boolean addItem(PromoArticoli promoArticoli) {
        // Entries match on getIdProduct. If one already exists for the product, its five promo
        // fields are overwritten in place; otherwise the new entry is appended. The method always
        // returns true.
        int pos = Utils.findItem(list, promoArticoli2 -> (promoArticoli.getIdProduct() == promoArticoli2.getIdProduct()));
        if (pos >= 0) {
            list.get(pos).setPaghi(promoArticoli.getPaghi());
            list.get(pos).setPercSconto(promoArticoli.getPercSconto());
            list.get(pos).setPrendi(promoArticoli.getPrendi());
            list.get(pos).setPrezzoOfferta(promoArticoli.getPrezzoOfferta());
            list.get(pos).setTipo(promoArticoli.getTipo());
        }else {
            list.add(promoArticoli);
        }
        filterArray(charSequence);
        return true;
    }

    public void filterArray(CharSequence c) {
        // The query is upper-cased with the default locale and stored. An empty query copies all
        // of list. For example "ab" becomes "AB" and matches an entry whose code contains "AB",
        // such as "AB12". String.contains is case-sensitive, so the match runs against the text as
        // stored.
        charSequence = c.toString().toUpperCase(Locale.getDefault());
        filtered.clear();
        if (charSequence.length() > 0){
            // Collections2.filter returns a live view over list; copying it into an ArrayList
            // freezes the matches as they are now.
            filtered.addAll(new ArrayList<>(Collections2.filter(
                    list,
                    book -> (book.getDescProdotto().contains(charSequence) || book.getCodiceProdotto().contains(charSequence))
            )));
        }else{
            filtered.addAll(list);
        }
        // A full refresh is used because filtered may have changed at any position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filtered != null ? filtered.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageButton btRemove;
        private final LinearLayout llItemPromo;
        private final AppCompatTextView txtProdotto;
        private final AppCompatTextView txtTipo;
        private final AppCompatTextView txtImporto;

        public ViewHolder(View itemView) {
            super(itemView);
            btRemove = itemView.findViewById(R.id.btRemove);
            llItemPromo = itemView.findViewById(R.id.llItemPromoArt);
            txtProdotto = itemView.findViewById(R.id.txtProdotto);
            txtTipo = itemView.findViewById(R.id.txtTipoPromo);
            txtImporto = itemView.findViewById(R.id.txtImporto);
        }
    }
}
