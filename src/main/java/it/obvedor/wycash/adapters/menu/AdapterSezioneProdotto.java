/*
 * Backs a RecyclerView list of SezioneProdotto rows, each showing a product code, description,
 * extra amount and surcharge (sovraprezzo), over a list the caller passes in and the adapter edits
 * in place. Callers add rows without duplicate product codes, re-sort them, or set the extra and
 * surcharge on all rows or on one. When editing is enabled, tapping a row's amount opens a numeric
 * input dialog that writes back through the single-row update methods, and the delete button
 * removes the row. getSezioneProdottos returns the same list, so callers share its state with the
 * adapter.
 */
package it.obvedor.wycash.adapters.menu;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterSezioneProdotto extends RecyclerView.Adapter<AdapterSezioneProdotto.ViewHolder> implements View.OnClickListener {

    /**
     * Caller-owned list: the adapter sorts, clears and appends to this same instance rather than
     * to a copy.
     */
    private final ArrayList<SezioneProdotto> sezioneProdottos;
    private final Context mContext;
    /**
     * When false the rows are read-only: binding attaches no click listeners, and the holder hides
     * the delete button and the edit drawables.
     */
    private final boolean activeModified;

    /**
     * Defaults to an editable list.
     */
    public AdapterSezioneProdotto(final Context context, final ArrayList<SezioneProdotto> sezioneProdottos) {
        this(context, sezioneProdottos, true);
    }

    public AdapterSezioneProdotto(final Context context, final ArrayList<SezioneProdotto> sezioneProdottos, final boolean active) {
        this.sezioneProdottos = sezioneProdottos;
        this.mContext = context;
        this.activeModified = active;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.item_sezione_creazione, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sorts the backing list in place and redraws all rows. CODICE orders by the product's numeric
     * id, ALFABETICO by description using String.compareTo, which is case-sensitive so uppercase
     * letters come before lowercase, and INSERIMENTO by each row's stored order value. Any other
     * enum value leaves the order as it is but still refreshes.
     */
    public void updateOrdimaneto(SezioneMenu.OrdinamentoProd ordinamentoProd) {
        switch (ordinamentoProd) {
            case CODICE:
                Collections.sort(sezioneProdottos, (o1, o2) -> Long.compare(o1.getProdotto().getId(), o2.getProdotto().getId()));
                break;
            case ALFABETICO:
                Collections.sort(sezioneProdottos, (o1, o2) -> o1.getProdotto().getDescrizione().compareTo(o2.getProdotto().getDescrizione()));
                break;
            case INSERIMENTO:
                Collections.sort(sezioneProdottos, (o1, o2) -> Integer.compare(o1.getOrdimaneto(), o2.getOrdimaneto()));
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing for an index outside 0..size-1;
     * the update and bind methods rely on this.
     */
    public SezioneProdotto getItem(int idx) {
        return idx >= 0 && idx < sezioneProdottos.size() ? sezioneProdottos.get(idx) : null;
    }

    public void azzera() {
        sezioneProdottos.clear();
        notifyDataSetChanged();
    }

    /**
     * Out-of-range indexes are ignored. A full refresh rebinds every visible row, so the click
     * tags, which hold bound positions, shift to match the shortened list.
     */
    public void remove(int idx) {
        if (idx >= 0 && idx < getItemCount()) {
            sezioneProdottos.remove(idx);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends each incoming row whose product code is not already present and returns how many
     * were added. Each check runs against the growing list, so a code repeated within the input is
     * added once: two rows with code A into an empty list give a result of 1. No redraw is
     * triggered here.
     */
    public int addItem(final ArrayList<SezioneProdotto> sezioneProdottos) {
        int insert = 0;
        for (final SezioneProdotto sezioneProdotto : sezioneProdottos) {
            final Optional<SezioneProdotto> findElement = Iterables.tryFind(this.sezioneProdottos, input -> sezioneProdotto.getProdotto().getCodice().equals(input.getProdotto().getCodice()));
            if (!findElement.isPresent()) {
                this.sezioneProdottos.add(sezioneProdotto);
                insert++;
            }
        }
        return insert;
    }

    /**
     * Same duplicate rule as the list version, for a single row; returns false if a row with that
     * product code already exists. No redraw is triggered.
     */
    public boolean addItem(final SezioneProdotto sezioneProdotto) {
        final Optional<SezioneProdotto> findElement = Iterables.tryFind(this.sezioneProdottos, input -> sezioneProdotto.getProdotto().getCodice().equals(input.getProdotto().getCodice()));
        if (!findElement.isPresent()) {
            this.sezioneProdottos.add(sezioneProdotto);
            return true;
        }
        return false;
    }

    /**
     * Overwrites the extra amount on every row with the same value, then redraws everything.
     */
    public void updateExtra(double extra) {
        for (SezioneProdotto prodotto : sezioneProdottos) {
            prodotto.setExtra(extra);
        }
        notifyDataSetChanged();
    }

    /**
     * Overwrites the surcharge on every row with the same value, then redraws everything.
     */
    public void updateSezione(double prezzo) {
        for (SezioneProdotto prodotto : sezioneProdottos) {
            prodotto.setSovraprezzo(prezzo);
        }
        notifyDataSetChanged();
    }

    /**
     * Acts only on a row that exists and refreshes just that row.
     */
    public void updateItemSezione(int idx, double sez) {
        final SezioneProdotto sezioneProdotto = getItem(idx);
        if (sezioneProdotto != null) {
            sezioneProdotto.setSovraprezzo(sez);
            notifyItemChanged(idx);
        }
    }

    public void updateItemExtra(int idx, double extra) {
        final SezioneProdotto sezioneProdotto = getItem(idx);
        if (sezioneProdotto != null) {
            sezioneProdotto.setExtra(extra);
            notifyItemChanged(idx);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SezioneProdotto sezioneProdotto = getItem(position);
        if (sezioneProdotto != null) {
            holder.lbCodice.setText(sezioneProdotto.getProdotto().getCodice());
            holder.lbDesc.setText(sezioneProdotto.getProdotto().getDescrizione());
            holder.lbExtra.setText(Utils.decimalFormat(sezioneProdotto.getExtra()));
            holder.lbSezione.setText(Utils.decimalFormat(sezioneProdotto.getSovraprezzo()));
        }
        // The tags carry the adapter position so onClick can find the row; they are reset on every
        // bind because views are recycled.
        holder.btElimina.setTag(position);
        holder.lbExtra.setTag(position);
        holder.lbSezione.setTag(position);
        // Listeners are attached only when editing is enabled, so read-only holders never receive
        // them.
        if (activeModified) {
            holder.btElimina.setOnClickListener(this);
            holder.lbExtra.setOnClickListener(this);
            holder.lbSezione.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return sezioneProdottos.size();
    }

    @Override
    public void onClick(View view) {
        // The position comes from the tag set during binding.
        final int pos = (int) view.getTag();
        // Each click gets a fresh input field that accepts only digits and a dot, so the text can
        // be read as a decimal amount; only the two dialog branches use it.
        final AppCompatEditText editText = new AppCompatEditText(mContext);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        final int id = view.getId();
        if (id == R.id.btElimina) {
            remove(pos);
        } else if (id == R.id.lbSezione) {
            final CustomOperationDialog customInputDialogSez = new CustomOperationDialog(mContext, "Sovraprezzo €", "Applica Sovraprezzo in € alla sezione");
            customInputDialogSez.addView(new ItemView(editText));
            // On Applica, the typed text is converted with Utils.zeroIfNullOrEmpty and stored as
            // the surcharge of the tapped row, and only that row is refreshed.
            customInputDialogSez.setPositiveButton("Applica", view1 -> updateItemSezione(pos, Utils.zeroIfNullOrEmpty(editText.getText().toString())));
            customInputDialogSez.setNegativeButton(null);
            customInputDialogSez.show();
        } else if (id == R.id.lbExtra) {
            final CustomOperationDialog customInputDialog = new CustomOperationDialog(mContext, "Extra €", "Applica Extra in € alla prodotto");
            customInputDialog.addView(new ItemView(editText));
            // Same flow as the surcharge dialog, but the value goes to the row's extra amount.
            customInputDialog.setPositiveButton("Applica", view12 -> updateItemExtra(pos, Utils.zeroIfNullOrEmpty(editText.getText().toString())));
            customInputDialog.setNegativeButton(null);
            customInputDialog.show();
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<SezioneProdotto> getSezioneProdottos() {
        return sezioneProdottos;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView lbCodice, lbDesc, lbSezione, lbExtra;
        private final ImageButton btElimina;

        public ViewHolder(View itemView) {
            super(itemView);
            lbCodice = itemView.findViewById(R.id.lbCodice);
            lbDesc = itemView.findViewById(R.id.lbDescrizione);
            lbSezione = itemView.findViewById(R.id.lbSezione);
            lbExtra = itemView.findViewById(R.id.lbExtra);
            btElimina = itemView.findViewById(R.id.btElimina);
            // Read-only mode is applied once, when the holder is created: the edit icons are
            // removed from both amounts and the delete button takes no space.
            if (!activeModified) {
                lbExtra.setCompoundDrawables(null, null, null, null);
                lbSezione.setCompoundDrawables(null, null, null, null);
                btElimina.setVisibility(View.GONE);
            }
        }
    }
}
