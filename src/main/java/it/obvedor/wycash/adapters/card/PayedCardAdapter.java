/*
 * Lists payed cards, gift cards among them, in a RecyclerView with a single selection and
 * highlights the selected row. Each row shows the card number, holder name, profile description,
 * loaded and available balance, a lock icon and an expiry cell colored by validity. A row click
 * calls the caller's listener before moving the selection. Inside that listener getSelected and
 * getItemSelected still report the previous choice, and the clicked position comes from the view's
 * tag. removeItem and addItem change the list without notifying the RecyclerView.
 */
package it.obvedor.wycash.adapters.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class PayedCardAdapter extends RecyclerView.Adapter<PayedCardAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final View.OnClickListener handler;
    /**
     * Position of the selected card, -1 for none.
     */
    private int selected;

    public PayedCardAdapter(Context context, ArrayList<PayedCardBasic> payedCardBasics, View.OnClickListener handler) {
        this.mContext = context;
        this.payedCardBasics = payedCardBasics;
        this.selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Refreshing the old row before the change and the new one after rebinds both with the right
     * highlight.
     */
    public void setSelected(int selected) {
        notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(selected);
    }

    public PayedCardBasic getItemSelected() {
        return selected >= 0 && selected < getItemCount() ? payedCardBasics.get(selected) : null;
    }

    public void updateItem(int index, PayedCardBasic f) {
        // An out-of-range index leaves the list alone, but the row at that index is still
        // notified.
        if (index < payedCardBasics.size() && index >= 0) payedCardBasics.set(index, f);
        notifyItemChanged(index);
    }

    public PayedCardBasic getItem(int i) {
        if (i < this.payedCardBasics.size())
            return payedCardBasics.get(i);
        return null;
    }

    public void removeItem(int index) {
        if (index < payedCardBasics.size() && index >= 0) payedCardBasics.remove(index);
    }

    public void removeItemSelected() {
        if (selected < payedCardBasics.size() && selected >= 0) {
            payedCardBasics.remove(selected);
            // The removed row is animated out and the rows after it are rebound, so their tags
            // carry their new positions. The selection is cleared whether or not anything was
            // removed.
            notifyItemRemoved(selected);
            // Example: with five cards and row 2 selected, the list drops to four and the range
            // covers positions 2 and 3, the rows that moved up.
            notifyItemRangeChanged(selected, payedCardBasics.size() - selected);
        }
        this.selected = -1;
    }

    /**
     * Returns the adapter's own list, so changes made through it are not notified to the
     * RecyclerView.
     */
    public ArrayList<PayedCardBasic> getItems() {
        return payedCardBasics;
    }

    @Override
    public PayedCardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mRow = LayoutInflater.from(mContext).inflate(R.layout.item_list_gift_card, viewGroup, false);
        return new PayedCardAdapter.ViewHolder(mRow);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PayedCardBasic card = getItem(position);
        if (card == null)
            return;
        try {
            holder.fidelitycard.setText(card.getNumCard());
            holder.cognomeNome.setText(card.getNome() + " " + card.getCognome());
            holder.profilo.setText(card.getProfilo().getDescrizione());
            holder.totale.setText(Utils.decimalFormat(card.getSaldoCaricato()));
            holder.residuo.setText(Utils.decimalFormat(card.getSaldoDisponibile()));
            // INVISIBLE keeps the icon's space in the row when the card is not locked.
            holder.bloccata.setVisibility(card.isLocked() ? View.VISIBLE : View.INVISIBLE);

            // A profile expiry time of -1 shows the fixed "Illimitata" label in green instead of a
            // date.
            if (card.getProfilo().getTempoScadenza() == -1) {
                holder.scadenza.setTextColor(mContext.getResources().getColor(R.color.Green, null));
                holder.scadenza.setText("Illimitata");
            } else {
                // Each branch sets the text color, so a recycled holder never keeps the red or
                // green of another card.
                holder.scadenza.setText(card.getDataScadenza(mContext));
                // Green when getValideGift reports the card valid, red otherwise.
                if (card.getValideGift()) {
                    holder.scadenza.setTextColor(mContext.getResources().getColor(R.color.Green, null));
                } else {
                    holder.scadenza.setTextColor(mContext.getResources().getColor(R.color.Red, null));
                }
            }

            holder.ll.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, null));
            holder.ll.setOnClickListener(this);
            holder.ll.setTag(position);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onClick(View view) {
        notifyItemChanged(selected);
        // The listener runs before setSelected, so it still sees the previous selection.
        if (view instanceof LinearLayout && handler != null) {
            handler.onClick(view);
        }
        // The tag set at bind time gives the clicked position; setSelected refreshes both the old
        // and the new row.
        setSelected((Integer) view.getTag());
        notifyItemChanged(selected);
    }

    @Override
    public int getItemCount() {
        return payedCardBasics != null ? payedCardBasics.size() : 0;
    }

    /**
     * Adds a GiftCard to the PayedCardBasic list without notifying, so the caller must refresh the
     * view.
     */
    public void addItem(GiftCard giftCard) {
        payedCardBasics.add(giftCard);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView fidelitycard;
        private final AppCompatTextView cognomeNome;
        private final AppCompatTextView profilo;
        private final AppCompatTextView scadenza;
        private final AppCompatTextView totale;
        private final AppCompatTextView residuo;
        private final LinearLayout ll;
        private final ImageView bloccata;

        public ViewHolder(View view) {
            super(view);
            fidelitycard = view.findViewById(R.id.fidelitycard);
            cognomeNome = view.findViewById(R.id.cognomeNome);
            profilo = view.findViewById(R.id.profilo);
            scadenza = view.findViewById(R.id.scadenza);
            totale = view.findViewById(R.id.totale);
            residuo = view.findViewById(R.id.residuo);
            ll = view.findViewById(R.id.ll);
            bloccata = view.findViewById(R.id.bloccata);
        }
    }
}
