/*
 * Shows a product list in a RecyclerView, one row per Prodotto with its code, trimmed description,
 * VAT description, category path and enabled label. The category path comes from searching the
 * category tree for the node whose id equals the product's category id, then joining the
 * descriptions along that node's path. One selected index is kept. A tap on a row selects it,
 * repaints the old and new rows, then forwards the click to the optional handler. The constructor
 * keeps the caller's list reference, so updateItem and removeItem change that same list.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class AnagraficaProdottoAdapter extends RecyclerView.Adapter<AnagraficaProdottoAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private int selected;
    private final ArrayList<Prodotto> prod;
    private final TreeNode<Categoria> alberoCategoria;
    /**
     * Index 0 is the label for an enabled product and index 1 for a disabled one; the pair is
     * picked once, when the class is initialized, from WycashModels.isPotrait().
     */
    private final static String[] strAbilitato = WycashModels.isPotrait() ? new String[]{"ABILITATO", "DISABILITATO"} : new String[]{"SI", "NO"};
    private final static String[] strWYDelivery = WycashModels.isPotrait() ? new String[]{"DELIVERY ABILITATO", "DELIVERY DISABILITATO"} : new String[]{"SI", "NO"};
    private final View.OnClickListener handler;


    public AnagraficaProdottoAdapter(Context mContext, ArrayList<Prodotto> prod, TreeNode<Categoria> alberoCategoria, View.OnClickListener handler) {
        this.mContext = mContext;
        this.prod = prod;
        this.alberoCategoria = alberoCategoria;
        // -1 means no row is selected, so getItemSelect returns null through the bounds check in
        // getItem.
        this.selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        int old = this.selected;
        this.selected = selected;
        // Both the previous and the new position are notified so each row is rebound and its
        // background matches the new selection.
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    @Override
    public int getItemCount() {
        return prod.size();
    }

    /**
     * Replaces the element only for an index inside the list; no change is notified here, so the
     * row shows the new item only when it is next bound.
     */
    public void updateItem(int position, Prodotto item) {
        if (position < prod.size() && position >= 0) {
            prod.set(position, item);
        }
    }

    public Prodotto getItemSelect() {
        return getItem(selected);
    }

    public Prodotto getItem(int position) {
        if (position < prod.size() && position >= 0) {
            return prod.get(position);
        }
        return null;
    }

    /**
     * Linear scan where the first product with a matching id wins; it returns that index after
     * selecting it, or -1 with the selection left unchanged.
     */
    public int selectById(int idProdotto) {
        for (int i = 0; i < prod.size(); i++) {
            if (prod.get(i).getId() == idProdotto) {
                setSelected(i);
                return i;
            }
        }
        return -1;
    }

    public void removeItem(int position) {
        if (position < prod.size() && position >= 0) {
            prod.remove(position);
        }
        // Runs even when the index was out of range; a full rebind also refreshes every row's tag,
        // since positions after the removed one shift down by one.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View pv = LayoutInflater.from(mContext).inflate(R.layout.item_list_anagrafica, parent, false);
        return new ViewHolder(pv);
    }

    @Override
    public void onBindViewHolder(it.obvedor.wycash.adapters.AnagraficaProdottoAdapter.ViewHolder holder, int position) {
        Prodotto item = getItem(position);
        if (item != null) {
            try {
                holder.txtCod.setText(item.getCodice());
                holder.txtDesc.setText(item.getDescrizione().trim());
                holder.txtIva.setText(item.getDescIva());
                // Any exception while binding, for example from this category lookup, is logged by
                // the catch below and the remaining setters for the row are skipped.
                holder.txtRaggrupamento.setText(alberoCategoria.getNodePositionBy(
                        categoria -> categoria.getId() == item.getIdCat()
                ).getPathAsString(Categoria::getDescrizione));
                // A false flag maps to index 1 (disabled label), a true flag to index 0.
                holder.txtAttivo.setText(strAbilitato[!item.getAbilitato() ? 1 : 0]);

                holder.ll.setBackgroundColor(mContext.getResources().getColor((position == selected) ? R.color.selectRow : R.color.transparent, mContext.getTheme()));
                holder.ll.setOnClickListener(this);
                // The tag carries the adapter position that onClick reads back to set the
                // selection.
                holder.ll.setTag(position);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the Integer tag set in onBindViewHolder; selection happens before the
        // handler runs, so the handler can call getItemSelect.
        setSelected((Integer) v.getTag());

        if (handler != null) {
            handler.onClick(v);
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so it changes whenever rows shift.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtCod;
        private final AppCompatTextView txtIva;
        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtRaggrupamento;
        private final AppCompatTextView txtAttivo;
        private final LinearLayout ll;

        public ViewHolder(View view) {
            super(view);
            txtCod = view.findViewById(R.id.cod_ana);
            txtIva = view.findViewById(R.id.iva_ana);
            txtDesc = view.findViewById(R.id.descrizione_ana);
            txtRaggrupamento = view.findViewById(R.id.raggruppamento_ana);
            txtAttivo = view.findViewById(R.id.attivo_ana);
            ll = view.findViewById(R.id.llnA);
        }
    }
}
