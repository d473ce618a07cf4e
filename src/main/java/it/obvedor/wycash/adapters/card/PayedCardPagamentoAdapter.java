/*
 * Lists the cards added to a payment, each row showing the card number with the holder's name and
 * the amount in account, plus delete and edit buttons. Each button carries its row position as a
 * tag. Clicks are sent by view id to the delete or the modify handler, which can read the position
 * from the tag. The adapter edits its list directly through addItem, updateItem and removeItem,
 * and it notifies the RecyclerView after each change. addItem uses searchItem, so adding a card
 * number that is already listed replaces that entry instead of appending a duplicate.
 */
package it.obvedor.wycash.adapters.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class PayedCardPagamentoAdapter extends RecyclerView.Adapter<PayedCardPagamentoAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final View.OnClickListener handlerDelete, handlerModify;
    /**
     * Index of the selected card, -1 when none; it changes only through setSelected, and
     * onBindViewHolder does not use it.
     */
    private int selected;

    public PayedCardPagamentoAdapter(Context mContext, ArrayList<PayedCardBasic> payedCardBasics, View.OnClickListener handlerDelete, View.OnClickListener handlerModify) {
        this.mContext = mContext;
        this.payedCardBasics = payedCardBasics;
        selected = -1;
        this.handlerDelete = handlerDelete;
        this.handlerModify = handlerModify;
    }

    public void setSelected(int selected) {
        // The old index is notified before it is overwritten, so both the previous and the new row
        // are rebound.
        notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(selected);
    }

    public PayedCardBasic getItemSelected() {
        return selected >= 0 && selected < getItemCount() ? payedCardBasics.get(selected) : null;
    }

    public void updateItem(int position, PayedCardBasic updateItem) {
        // The entry is replaced only when the index is in range, but the change notice is sent in
        // every case.
        if (position < payedCardBasics.size() && position >= 0)
            payedCardBasics.set(position, updateItem);
        notifyItemChanged(position);
    }

    public PayedCardBasic getItem(int position) {
        if (position < payedCardBasics.size()) {
            return payedCardBasics.get(position);
        }
        return null;
    }

    public void removeItem(int position) {
        // Called with an int, so ArrayList.remove deletes by index rather than by object.
        if (position < payedCardBasics.size() && position >= 0)
            payedCardBasics.remove(position);
        notifyItemRemoved(position);
    }

    public PayedCardBasic searchItem(String search) {
        // Returns the first card whose surname or name contains the text (case-sensitive), or
        // whose card number equals it ignoring case; later matches are never reached.
        for (PayedCardBasic payedCardBasic : payedCardBasics) {
            if (
                    payedCardBasic.getCognome().contains(search) ||
                            payedCardBasic.getNome().contains(search) ||
                            payedCardBasic.getNumCard().equalsIgnoreCase(search)
            ) {
                return payedCardBasic;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.item_pagamento_gift_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PayedCardBasic payedCardBasic = getItem(position);
        if (payedCardBasic != null) {
            try {
                holder.fidelitycard.setText(String.format("%s - %s %s", payedCardBasic.getNumCard(), payedCardBasic.getNome(), payedCardBasic.getCognome()));
                holder.importo.setText(Utils.decimalFormat(payedCardBasic.getSaldoInConto()));
                // The tags hold the row position, so the delete and edit handlers can find which
                // card was tapped.
                holder.btElimina.setOnClickListener(this);
                holder.btElimina.setTag(position);
                holder.btModifica.setTag(position);
                holder.btModifica.setOnClickListener(this);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this adapter as their listener, so the view id decides which handler
        // runs; a missing handler makes the click do nothing.
        int id = v.getId();
        if (id == R.id.btDelete) {
            if (handlerDelete != null) {
                handlerDelete.onClick(v);
            }
        } else if (id == R.id.btEdit) {
            if (handlerModify != null) {
                handlerModify.onClick(v);
            }
        }
    }

    @Override
    public int getItemCount() {
        return payedCardBasics != null ? payedCardBasics.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot, not the card.
        return position;
    }

    public void addItem(PayedCardBasic newItem) {
        // When no card matches, oldItem is null and indexOf returns -1, so the new card is
        // appended; for example, a number already listed at index 2 leads to updateItem(2,
        // newItem).
        PayedCardBasic oldItem = searchItem(newItem.getNumCard());
        int index = payedCardBasics.indexOf(oldItem);
        if (index < 0) {
            payedCardBasics.add(newItem);
            notifyDataSetChanged();
        } else {
            updateItem(index, newItem);
        }

    }

    /**
     * Holds the row's text views and its two buttons, looked up once per inflated layout.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView fidelitycard, importo;
        private final ImageButton btElimina, btModifica;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fidelitycard = itemView.findViewById(R.id.fidelitycard);
            importo = itemView.findViewById(R.id.importo);
            btElimina = itemView.findViewById(R.id.btDelete);
            btModifica = itemView.findViewById(R.id.btEdit);
        }
    }
}
