/*
 * Shows a list of cards as rows with the holder's name, card number, profile, remaining and loaded
 * balances, expiry date and a locked icon, and lets the user highlight one row at a time. The
 * highlight is a single position index that both performSelected and a row click update. Each
 * update rebinds the old and new rows so that onBindViewHolder can repaint their backgrounds.
 * After a row click, the caller's listener runs, and it can then read the chosen card back through
 * getItemSelected. The adapter keeps the list reference it was given and reads from it on every
 * bind.
 */
package it.obvedor.wycash.adapters.card;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;

public class PayedCardCustomAdapter extends RecyclerView.Adapter<PayedCardCustomAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<PayedCardBasic> giftCards;
    private final View.OnClickListener handlerLinear;
    /**
     * Position of the highlighted row, or -1 when none is highlighted; it is an index into
     * giftCards, not a card id.
     */
    private int selected;

    public PayedCardCustomAdapter(Context mContext, ArrayList<PayedCardBasic> giftCards, View.OnClickListener handlerLinear) {
        this.mContext = mContext;
        this.giftCards = giftCards;
        this.handlerLinear = handlerLinear;
        selected = -1;
    }

    /**
     * Returns null instead of throwing for an index outside the list, so onBindViewHolder and
     * callers can test for null.
     */
    public PayedCardBasic getItem(int position) {
        if (position >= 0 && position < giftCards.size())
            return giftCards.get(position);
        return null;
    }

    /**
     * Redraws the given position and the row that was highlighted before.
     */
    public void performSelected(int selected) {
        // The previous index is kept so that both the old and the new row are rebound, which lets
        // onBindViewHolder clear one highlight and paint the other; passing -1 removes the
        // highlight from every row.
        int backup = this.selected;
        this.selected = selected;
        notifyItemChanged(backup);
        notifyItemChanged(selected);
    }

    public PayedCardBasic getItemSelected() {
        // Any index outside the list, including the initial -1, gives null, so callers must handle
        // "nothing selected".
        return selected >= 0 && selected < giftCards.size() ? giftCards.get(selected) : null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_dialog_gift_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null item leaves the recycled row as it was bound before, because nothing below runs.
        PayedCardBasic giftCard = getItem(position);
        if (giftCard != null) {
            // Each label wraps its value in strong tags, so after Html.fromHtml the value shows in
            // bold and the label in normal weight.
            final String numProg = "Numero card : <strong>" + giftCard.getNumCard() + "</strong>";
            final String codProfilo = "Profilo : <strong>" + giftCard.getProfilo().getDescrizione() + "</strong>";
            final String residuo = "Residuo €" + " : <strong>" + Utils.decimalFormat(giftCard.getSaldoDisponibile()) + "</strong>";
            final String importo = "Importo €" + " : <strong>" + Utils.decimalFormat(giftCard.getSaldoCaricato()) + "</strong>";
            // A profile expiry time of -1 means the card never expires
            holder.txtDataScadenza.setVisibility(giftCard.getProfilo().getTempoScadenza() == -1 ? View.GONE : View.VISIBLE);
            String dataScadenza;
            // If the expiry date cannot be parsed, the error is logged and the text becomes empty,
            // while the visibility chosen above is kept.
            try {
                dataScadenza = "Data scadenza: <strong>" + giftCard.getDataScadenza(mContext) + "</strong>";
            } catch (ParseException e) {
                DebugLogger.getInstance().writeException(e);
                dataScadenza = "";
            }
            holder.txtNominativo.setText(giftCard.getNome() + " " + giftCard.getCognome());
            // From API 24 the overload with flags is used; older versions fall back to the
            // single-argument Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtGiftCard.setText(Html.fromHtml(numProg, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_MODE_COMPACT));
                holder.txtDataScadenza.setText(Html.fromHtml(dataScadenza, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_MODE_COMPACT));
                holder.txtImporto.setText(Html.fromHtml(importo, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_MODE_COMPACT));
                holder.txtResiduo.setText(Html.fromHtml(residuo, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_MODE_COMPACT));
                holder.txtProfilo.setText(Html.fromHtml(codProfilo, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.txtGiftCard.setText(Html.fromHtml(numProg));
                holder.txtDataScadenza.setText(Html.fromHtml(dataScadenza));
                holder.txtImporto.setText(Html.fromHtml(importo));
                holder.txtResiduo.setText(Html.fromHtml(residuo));
                holder.txtProfilo.setText(Html.fromHtml(codProfilo));
            }
            holder.txtBloccata.setVisibility(giftCard.isLocked() ? View.VISIBLE : View.GONE);
            // The highlight comes only from comparing this row's position with selected; for
            // example, with selected = 2 only row 2 gets selectRow and every other row turns
            // transparent.
            holder.ll1.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, null));
            // The tag holds the position at bind time, and onClick reads it back to learn which
            // row was tapped.
            holder.ll1.setTag(position);
            holder.ll1.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks from a LinearLayout move the selection; the row container ll1 is the view
        // that gets this listener.
        if (v instanceof LinearLayout) {
            int backup = selected;
            selected = (int) v.getTag();
            notifyItemChanged(backup);
            notifyItemChanged(selected);
            // The external listener runs after selected has changed, so getItemSelected already
            // returns the tapped card.
            if (handlerLinear != null)
                handlerLinear.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return giftCards != null ? giftCards.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the card's own id for valid positions and -1 otherwise.
        return position >= 0 && position < giftCards.size() ? giftCards.get(position).getId() : -1;
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding only sets their
     * contents.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtNominativo, txtGiftCard, txtDataScadenza, txtImporto, txtResiduo, txtProfilo;
        private final ImageView txtBloccata;
        private final LinearLayout ll1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNominativo = itemView.findViewById(R.id.fidelityNominativo);
            txtGiftCard = itemView.findViewById(R.id.numbercard);
            txtDataScadenza = itemView.findViewById(R.id.dataScadenza);
            txtImporto = itemView.findViewById(R.id.Importo);
            txtResiduo = itemView.findViewById(R.id.importoResiduo);
            ll1 = itemView.findViewById(R.id.rowSearchItemFid);
            txtBloccata = itemView.findViewById(R.id.bloccata);
            txtProfilo = itemView.findViewById(R.id.profilo);
        }
    }
}
