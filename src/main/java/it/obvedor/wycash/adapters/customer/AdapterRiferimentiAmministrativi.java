/*
 * Shows administrative references in a RecyclerView, with one selectable row tracked by its
 * position. Each row carries its position as a tag. A click records that position as the selection
 * and then passes the click on to the optional handler. addItem and removeSelect edit the caller's
 * list in place, and both rebind every row.
 */
package it.obvedor.wycash.adapters.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;

import java.util.ArrayList;

public class AdapterRiferimentiAmministrativi extends RecyclerView.Adapter<AdapterRiferimentiAmministrativi.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * -1 means that no row is selected.
     */
    private int selected;
    private final View.OnClickListener handler;
    private final ArrayList<RiferimentoAmministrativo> riferimenti;

    public AdapterRiferimentiAmministrativi(Context c, ArrayList<RiferimentoAmministrativo> r, View.OnClickListener onclick) {
        this.mContext = c;
        selected = -1;
        this.handler = onclick;
        this.riferimenti = r;
    }

    @Override
    public int getItemCount() {
        return riferimenti.size();

    }

    /**
     * Has no bounds check, so a position outside the list throws IndexOutOfBoundsException and
     * callers must pass a valid index.
     */
    public RiferimentoAmministrativo getItem(int position) {
        return riferimenti.get(position);
    }

    /**
     * Handles the -1 case that getItem would reject, returning null when nothing is selected.
     */
    public RiferimentoAmministrativo getSelected() {
        if (selected == -1) {
            return null;
        }
        return getItem(selected);
    }

    /**
     * Callers must have a selection first, because ArrayList.remove(-1) throws. Afterwards the
     * selection is cleared and a full rebind refreshes the position tags of the shifted rows.
     */
    public void removeSelect() {
        riferimenti.remove(selected);
        selected = -1;
        notifyDataSetChanged();
    }

    public void addItem(RiferimentoAmministrativo f) {
        riferimenti.add(f);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_riferimento_amministrativo, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        RiferimentoAmministrativo x = getItem(position);
        if (x != null) {
            holder.descrizione.setText(x.getDescrizione());
            holder.riferimento.setText(x.getRiferimento());
            // The yes/no label is written here as literal text instead of being taken from string
            // resources.
            holder.predefinito.setText(x.isPredefinito() ? "Si" : "No");
            holder.llView.setTag(position);
            holder.llView.setOnClickListener(this);
        }
    }

    /**
     * Rebinds the previously selected row and the newly selected one. Before any selection, the
     * old index is -1.
     */
    private void setSelectd(int position) {
        int temp = selected;
        selected = position;
        notifyItemChanged(temp);
        notifyItemChanged(selected);
    }

    @Override
    public void onClick(View v) {
        setSelectd((int) v.getTag());
        if (handler != null) {
            handler.onClick(v);
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView descrizione;
        private final AppCompatTextView riferimento;
        private final LinearLayout llView;
        private final AppCompatTextView predefinito;

        public ViewHolder(View view) {
            super(view);
            this.descrizione = view.findViewById(R.id.txtDescrizione);
            this.riferimento = view.findViewById(R.id.txtRiferimento);
            this.llView = view.findViewById(R.id.llView);
            this.predefinito = view.findViewById(R.id.txtPredefinito);

        }
    }


}
