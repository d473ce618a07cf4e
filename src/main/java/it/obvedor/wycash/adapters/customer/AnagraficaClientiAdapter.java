/*
 * Shows the customer registry in a RecyclerView and highlights the selected row with a background
 * colour. Each row's tag holds its Cliente object. A click looks that customer up in the list by
 * equals, makes its index the selection and then forwards the click to the optional handler.
 * updateItem, removeItem and addItem change the caller's list in place, and each sends a
 * notification for just the affected position. The layout of the contacts text depends on the
 * orientation, which is read once at construction.
 */
package it.obvedor.wycash.adapters.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AnagraficaClientiAdapter extends RecyclerView.Adapter<AnagraficaClientiAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<Cliente> clienti;
    private int selected;
    private final String formatContatti;
    private final View.OnClickListener handler;

    public AnagraficaClientiAdapter(Context c, ArrayList<Cliente> clienti, View.OnClickListener onclick) {
        this.mContext = c;
        this.clienti = clienti;
        this.selected = -1;
        this.handler = onclick;
        this.formatContatti = WycashModels.isPotrait() ? "%s - %s" : "%s\n%s";
    }

    public int getSelected() {
        return selected;
    }

    /**
     * removeItem ignores out-of-range indexes, so calling this with no selection (-1) only resets
     * the selection.
     */
    public void removeSelect() {
        removeItem(selected);
        selected = -1;
    }

    /**
     * Rebinds both rows, so the old row loses the highlight applied in onBindViewHolder and the
     * new row gains it.
     */
    private void setSelected(int position) {
        int old = this.selected;
        this.selected = position;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    public Cliente getItemSelectd() {
        return getItem(selected);
    }

    /**
     * Locates the customer by equals rather than by reference, so passing an equal copy selects
     * the stored entry.
     */
    public void selectBy(Cliente c) {
        setSelected(Utils.findItem(clienti, clienti1 -> clienti1.equals(c)));
    }

    @Override
    public void onClick(View v) {
        // The tag holds the Cliente rather than the position. notifyItemRemoved and
        // notifyItemInserted shift rows without rebinding them, so a stored position could go
        // stale, while the object still identifies the row.
        selectBy((Cliente) v.getTag());
        if (handler != null) {
            handler.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        return clienti.size();
    }

    /**
     * Silently ignores out-of-range positions. Only the one changed row is rebound.
     */
    public void updateItem(int pos, Cliente c) {
        if (pos >= clienti.size() || pos < 0) {
            return;
        }
        clienti.set(pos, c);
        notifyItemChanged(pos);
    }

    public Cliente getItem(int pos) {
        if (pos >= 0 && pos < clienti.size()) {
            return clienti.get(pos);
        }
        return null;
    }

    public void removeItem(int i) {
        if (i >= clienti.size() || i < 0) {
            return;
        }
        clienti.remove(i);
        notifyItemRemoved(i);
    }

    public void addItem(Cliente k) {
        clienti.add(k);
        // After the add, the new item's index is size - 1, for example 3 when the list grows from
        // 3 to 4 entries.
        notifyItemInserted(clienti.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_list_anagrafica_clienti, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Cliente cliente = getItem(position);
        if (cliente != null) {
            try {
                holder.clicodice.setText(String.valueOf(cliente.getId()));
                // When the company name is empty, shows the first and last name joined by a space.
                if (!cliente.getRagioneSociale().isEmpty()) {
                    holder.cliragionesociale.setText(cliente.getRagioneSociale());
                } else {
                    holder.cliragionesociale.setText(String.format("%s %s", cliente.getNome(), cliente.getCognome()));

                }
                holder.clipiva.setText(cliente.getPiva());
                holder.clicf.setText(cliente.getCf());
                // If both contacts are empty the text is cleared, if only one is present it is
                // shown alone, and if both are present they are combined with formatContatti.
                if (!cliente.getPhone().isEmpty() || !cliente.getEmail().isEmpty()) {
                    if (cliente.getPhone().isEmpty()) {
                        holder.clicontatti.setText(cliente.getEmail());
                    } else if (cliente.getEmail().isEmpty()) {
                        holder.clicontatti.setText(cliente.getPhone());
                    } else {
                        holder.clicontatti.setText(String.format(formatContatti, cliente.getPhone(), cliente.getEmail()));
                    }
                } else {
                    holder.clicontatti.setText("");
                }
                holder.clicity.setText(cliente.getCity());
                // The colour is set on every bind, for selected and unselected rows alike, because
                // recycled holders keep their previous colour.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, null));
                holder.ll.setTag(cliente);
                holder.ll.setOnClickListener(this);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView clicodice;

        private final AppCompatTextView cliragionesociale;
        private final AppCompatTextView clipiva;
        private final AppCompatTextView clicf;
        private final AppCompatTextView clicity;
        private final AppCompatTextView clicontatti;
        private final LinearLayout ll;

        public ViewHolder(View v) {
            super(v);
            this.clicodice = v.findViewById(R.id.clicodice);
            this.cliragionesociale = v.findViewById(R.id.cliragionesociale);
            this.clipiva = v.findViewById(R.id.clipiva);
            this.clicf = v.findViewById(R.id.clicf);
            this.clicity = v.findViewById(R.id.clicity);
            this.clicontatti = v.findViewById(R.id.clicontatti);
            this.ll = v.findViewById(R.id.ll);
        }
    }


}
