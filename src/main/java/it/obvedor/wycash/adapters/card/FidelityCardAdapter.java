/*
 * Lists fidelity cards in a RecyclerView with a single selection and highlights the selected row.
 * Each row shows the card number, name, city and address, contacts and a lock icon. It also shows
 * either the profile's discount or the profile description, depending on the modulo flag fixed at
 * construction. A row click moves the selection first and then calls the caller's listener, so
 * getItemSelected already returns the clicked card inside that listener. addItem and removeItem
 * change the caller's list without notifying the RecyclerView.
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
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class FidelityCardAdapter extends RecyclerView.Adapter<FidelityCardAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<Fidelity> fidelities;
    private final boolean modulo;
    private final View.OnClickListener handler;
    /**
     * Position of the selected card, -1 for none.
     */
    private int selected;

    public FidelityCardAdapter(Context context, ArrayList<Fidelity> fidelities, boolean modulo, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.fidelities = fidelities;
        this.selected = -1;
        this.modulo = modulo;
        this.handler = onClickListener;
    }

    public ArrayList<Fidelity> getFidelities() {
        return fidelities;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * The old row is refreshed before the field changes and the new row after, so both rebind with
     * the right highlight.
     */
    public void setSelected(int selected) {
        notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(selected);
    }

    public Fidelity getItemSelected() {
        return selected >= 0 && selected < getItemCount() ? fidelities.get(selected) : null;
    }

    public void updateItem(int index, Fidelity f) {
        // An out-of-range index leaves the list unchanged, but the row at that index is still
        // notified.
        if (index < fidelities.size() && index >= 0) fidelities.set(index, f);
        notifyItemChanged(index);
    }

    public Fidelity getItem(int i) {
        if (i < this.fidelities.size())
            return fidelities.get(i);
        return null;
    }

    public void removeItem(int index) {
        if (index < fidelities.size() && index >= 0)
            fidelities.remove(index);
    }

    public void removeItemSelected() {
        if (selected < fidelities.size() && selected >= 0)
            fidelities.remove(selected);

        // notifyDataSetChanged only requests a rebind, which runs on a later layout pass after
        // selected is reset, so no row stays highlighted. The selection is cleared even when
        // nothing was removed.
        notifyDataSetChanged();
        this.selected = -1;
    }

    @Override
    public FidelityCardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mRow = LayoutInflater.from(mContext).inflate(R.layout.item_list_fidelity_card, viewGroup, false);
        return new FidelityCardAdapter.ViewHolder(mRow);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Fidelity fidelity = getItem(position);

        if (fidelity == null)
            return;

        try {
            holder.fidelitycard.setText(fidelity.getFidelityCard());
            holder.nomeCognome.setText(String.format("%s %s", fidelity.getNome(), fidelity.getCognome()));
            // trim absorbs empty parts: with no city the text is just the address.
            holder.city.setText((fidelity.getCity() + "\n" + fidelity.getIndirizzo()).trim());
            // The dash appears only when both numbers are present. Phone "0123" and mobile "456"
            // give "0123-456", while the phone alone gives "0123". The email follows on a new
            // line, and an empty email leaves a trailing newline that trim removes.
            holder.contatti.setText((fidelity.getTelefono() + ((!fidelity.getTelefono().isEmpty() && !fidelity.getCellulare().isEmpty()) ? "-" : "") + fidelity.getCellulare() + "\n" + fidelity.getEmail()).trim());

            // INVISIBLE rather than GONE, so the icon keeps its space in the row.
            holder.bloccato.setVisibility(fidelity.isLocked() ? View.VISIBLE : View.INVISIBLE);

            // modulo is final, so every row of one adapter takes the same branch and the GONE
            // settings never need undoing on recycled holders.
            if (!modulo) {
                double sconto = fidelity.getProfilo().getSconto();
                // A fixed-discount profile shows 0 %; the profile's percentage appears only for
                // other types.
                if (fidelity.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO))
                    sconto = 0;
                holder.sconto.setText(Utils.decimalFormat(sconto) + " %");
                holder.profilo.setVisibility(View.GONE);
            } else {
                holder.sconto.setVisibility(View.GONE);
                holder.profilo.setText(fidelity.getProfilo().getDescrizione());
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
        // The tag set at bind time is the clicked position.
        setSelected((Integer) view.getTag());
        notifyItemChanged(selected);

        // The listener runs after the selection has moved, so it sees the clicked card as
        // selected.
        if (view instanceof LinearLayout && handler != null) {
            handler.onClick(view);
        }
    }

    @Override
    public int getItemCount() {
        return fidelities != null ? fidelities.size() : 0;
    }

    public void addItem(Fidelity fidelity) {
        fidelities.add(fidelity);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView fidelitycard;
        private final AppCompatTextView nomeCognome;
        private final AppCompatTextView contatti;
        private final AppCompatTextView city;
        private final AppCompatTextView sconto;
        private final AppCompatTextView profilo;
        private final LinearLayout ll;
        private final ImageView bloccato;

        public ViewHolder(View view) {
            super(view);
            fidelitycard = view.findViewById(R.id.fidelitycard);
            nomeCognome = view.findViewById(R.id.nomeCognome);
            contatti = view.findViewById(R.id.contatti);
            city = view.findViewById(R.id.city);
            sconto = view.findViewById(R.id.sconto);
            profilo = view.findViewById(R.id.profilo);
            ll = view.findViewById(R.id.ll);
            bloccato = view.findViewById(R.id.bloccata);
        }
    }
}
