/*
 * Shows PLU key slots (TastoPlu) as cards with a description and a PLU code, and lets the user
 * pick a slot by long press so a product can be bound to it or cleared. The list is the caller's
 * own reference and is returned as is by getTastiPlu, so every edit here changes it. A slot with
 * no product has id 0, an empty description and, as PLU, its position padded to four digits.
 * creaTasti grows or trims the slot list to a given count, and the selected index highlights one
 * card.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.TastoPlu;
import it.obvedor.wycash.models.products.Prodotto;

import java.util.ArrayList;

public class AssociaPluAdapter extends RecyclerView.Adapter<AssociaPluAdapter.AssociaPluViewHolder> implements View.OnLongClickListener {
    private final Context mContext;
    private final ArrayList<TastoPlu> tastiPlu;
    private int selected;
    /**
     * Stays null until setHandler is called; onLongClick then just selects the card.
     */
    private View.OnLongClickListener handler = null;

    public AssociaPluAdapter(Context context, ArrayList<TastoPlu> pulsanti) {
        mContext = context;
        selected = -1;
        tastiPlu = pulsanti;
    }

    @Override
    public AssociaPluViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_associa_plu, parent, false);
        return new AssociaPluViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssociaPluAdapter.AssociaPluViewHolder holder, int position) {
        TastoPlu item = getItem(position);
        if (item != null) {
            holder.cardView.setTag(position);
            holder.textDesc.setTag(position);
            holder.cardView.setOnLongClickListener(this);

            holder.textDesc.setText(item.getDescrizione());
            holder.textPlu.setText(item.getPlu());
            // The selected card uses the selection color and all others the default card color.
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor((position == selected) ? R.color.selectRow : R.color.WhiteSmoke, mContext.getTheme()));
        }
    }

    public TastoPlu getItem(int position) {
        if (this.tastiPlu != null && position >= 0 && position < tastiPlu.size()) {
            return this.tastiPlu.get(position);
        }
        return null;
    }

    public TastoPlu getItemSelected() {
        return getItem(getSelected());
    }

    @Override
    public int getItemCount() {
        return tastiPlu.size();
    }

    public void setHandler(View.OnLongClickListener handler) {
        this.handler = handler;
    }

    /**
     * Does nothing when no slot is selected. A product copies its id, description and PLU into the
     * slot; null resets it to the empty state, e.g. position 7 gets PLU "0007".
     */
    public void updateSelected(Prodotto prod) {
        if (getItemSelected() != null) {
            if (prod != null) {
                getItemSelected().setIdProdotto(prod.getId());
                getItemSelected().setDescrizione(prod.getDescrizione());
                getItemSelected().setPlu(prod.getPlu());
            } else {
                getItemSelected().setIdProdotto(0L);
                getItemSelected().setDescrizione("");
                getItemSelected().setPlu(String.format("%04d", getItemSelected().getPosizione()));
            }

            notifyItemChanged(getSelected());
        }
    }

    public ArrayList<TastoPlu> getTastiPlu() {
        return tastiPlu;
    }

    /**
     * Only slots bound to a product (id not 0) are reset, each to an empty description and its
     * padded position as PLU, e.g. position 12 becomes "0012".
     */
    public void resetTasti() {
        for (TastoPlu plu : tastiPlu) {
            if (plu.getIdProdotto() != 0L) {
                plu.setIdProdotto(0L);
                plu.setDescrizione("");
                plu.setPlu(String.format("%04d", plu.getPosizione()));
            }
        }
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        int old = this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public boolean onLongClick(View v) {
        // Selection is set before delegating so the handler can read getItemSelected.
        setSelected((Integer) v.getTag());
        if (handler != null) {
            return handler.onLongClick(v);
        }

        // Without a handler the long press is reported as not consumed.
        return false;
    }

    /**
     * Slots are numbered from 1. With 3 slots and newRow 5, positions 4 and 5 are added with PLU
     * "0004" and "0005". With 5 slots and newRow 3, subList(3, 5).clear() drops the last two.
     * newRow must not be negative, or subList throws.
     */
    public void creaTasti(int newRow) {
        if (tastiPlu.size() < newRow) {
            for (int i = tastiPlu.size() + 1; i <= newRow; i++) {
                tastiPlu.add(new TastoPlu(0L, "", String.format("%04d", i), i));
            }
        } else {
            tastiPlu.subList(newRow, tastiPlu.size()).clear();
        }

        notifyDataSetChanged();
    }

    public static class AssociaPluViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView textDesc;
        private final AppCompatTextView textPlu;
        private final MaterialCardView cardView;

        public AssociaPluViewHolder(View itemView) {
            super(itemView);
            textDesc = itemView.findViewById(R.id.textDesc);
            textPlu = itemView.findViewById(R.id.textPlu);
            cardView = itemView.findViewById(R.id.card_plu);
        }
    }
}
