/*
 * Binds a list of delivery orders to RecyclerView rows and tracks one highlighted row. Each row
 * uses the adapter as its click listener. A click reads the position stored in the row's tag,
 * moves the highlight through selectItem, and then passes the view to the optional external
 * listener, which can call getItemSelected. The list given to the constructor is kept and refilled
 * in place by setItems. Each bind also queries the database handler by order id to decide whether
 * one icon is shown.
 */
package it.obvedor.wycash.adapters.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class OrderDeliveryAdapter extends RecyclerView.Adapter<OrderDeliveryAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final ArrayList<OrdineWydelivery> ordini;
    /**
     * Adapter position of the highlighted row, or NO_POSITION (-1) when none is selected.
     * getItemSelected turns -1 into null through getItem's bounds check. setItems does not reset
     * it, so after a refill it may point at a different order or past the end.
     */
    private int selected;
    private View.OnClickListener listener;

    public OrderDeliveryAdapter(Context context, ArrayList<OrdineWydelivery> ordini) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(context);
        this.ordini = ordini;
        listener = null;
        selected = RecyclerView.NO_POSITION;
    }

    /**
     * Clears and refills the list the adapter was built with. If ordiniAperti is that same list
     * instance, clear() empties it before addAll, and the adapter ends up empty.
     */
    public void setItems(ArrayList<OrdineWydelivery> ordiniAperti) {
        this.ordini.clear();
        this.ordini.addAll(ordiniAperti);
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ordini.size();
    }

    /**
     * Both the old and the new row are notified, so the old row rebinds without the highlight and
     * the new one rebinds with it.
     */
    public void selectItem(int pos) {
        int last = selected;
        selected = pos;
        notifyItemChanged(last);
        notifyItemChanged(selected);
    }

    /**
     * indexOf matches by equals(), so an item that does not compare equal to a stored one is
     * ignored. Its -1 result equals NO_POSITION.
     */
    public void updateItem(OrdineWydelivery item) {
        int position = ordini.indexOf(item);
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    /**
     * Returns null outside 0..size-1, so callers can pass NO_POSITION or a stale index without a
     * bounds check.
     */
    public OrdineWydelivery getItem(int pos) {
        if (pos >= 0 && pos < ordini.size()) {
            return ordini.get(pos);
        } else
            return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_ordine_wydelivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderDeliveryAdapter.ViewHolder holder, int position) {

        OrdineWydelivery item = getItem(position);

        if (item != null) {
            try {
                holder.row.setOnClickListener(this);
                // The tag is rewritten on every bind, so a recycled row always carries its current
                // position for onClick.
                holder.row.setTag(position);
                // This comparison with selected is what selectItem's notifications re-run to move
                // the highlight.
                holder.row.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, mContext.getTheme()));
                holder.fiscalReceipt.setVisibility(View.GONE);

                holder.numero.setText("#" + item.getId());
                holder.dataOrdine.setText(DateController.getInstance(mContext).toCurrentPatternData(item.getDataOrdine()));
                // Only tipoDelivery 0 shows the delivery date and time, formatted from one "date
                // time" string. Every other value clears the field, which stops a recycled row
                // from keeping old text.
                if (item.getTipoDelivery() == 0) {
                    holder.dataOraConsegna.setText(DateController.getInstance(mContext).toCurrentPatternData(item.getDataConsegna() + " " + item.getOraConsegna()));
                } else
                    holder.dataOraConsegna.setText("");
                holder.cliente.setText(item.getNome() + " " + item.getCognome());
                // Cleared before the status is set further down, so an exception in between leaves
                // the status blank instead of showing a previous order's value.
                holder.stato.setText("");
                // A null email or phone throws here. The catch below then leaves the rest of the
                // row unbound.
                holder.email.setText(item.getEmail().trim());
                holder.phone.setText(item.getTelefono().trim());
                // The check uses the untrimmed strings, so whitespace-only contacts keep the block
                // visible even though the trimmed text shown is empty.
                if (item.getEmail().isEmpty() && item.getTelefono().isEmpty())
                    holder.contatti.setVisibility(View.GONE);
                else
                    holder.contatti.setVisibility(View.VISIBLE);

                // tipoConsegna 0 shows the address block and picks one of two icons by
                // tipoDelivery. Any other value uses a third icon and hides the address.
                if (item.getTipoConsegna() == 0) {
                    if (item.getTipoDelivery() == 0) {
                        holder.tipo.setImageDrawable(mContext.getDrawable(R.drawable.ic_delivery_bike));
                    } else {
                        holder.tipo.setImageDrawable(mContext.getDrawable(R.drawable.ic_delivery));
                    }
                    holder.indirizzoConsegna.setText(item.getIndirizzoConsegna());
                    holder.consegna.setVisibility(View.VISIBLE);
                } else {
                    holder.tipo.setImageDrawable(mContext.getDrawable(R.drawable.ic_inloco));
                    holder.consegna.setVisibility(View.GONE);
                }

                // Only tipoPagamento 1 gets the first icon. Every other value falls to the second.
                if (item.getTipoPagamento() == 1)
                    holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.ic_cashes));
                else holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.ic_paypal));

                holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                holder.stato.setText(OrdineWydelivery.GetStatoOrdine(item.getStato()));

                // Both branches set a colour because holders are recycled, and a colour left from
                // another order would otherwise persist.
                if (item.getStato() == OrdineWydelivery.CONSEGNATO)
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.DarkGreen, null));
                else
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.Black, null));


                if (item.getStato() == OrdineWydelivery.RICEVUTO_PUNTO_VENDITA)
                    holder.stato.setBackgroundColor(mContext.getResources().getColor(R.color.WyLightYello, null));
                else
                    holder.stato.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, null));

                // Hidden first, then shown only for a non-zero local customer id, so a recycled
                // row does not keep a previous order's visibility.
                holder.fattura.setVisibility(View.GONE);
                if (item.getIdClienteLocale() != 0)
                    holder.fattura.setVisibility(View.VISIBLE);

                holder.contoWydelivery.setVisibility(View.GONE);
                // Runs a database lookup for every bind on the thread that binds rows.
                if (dbHandler.getTavoloByIdOrdineWydelivery(item.getId()) != null)
                    holder.contoWydelivery.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Any failure is logged and the row stays partly bound, with no rethrow.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the Integer tag set in onBindViewHolder. The selection is updated
        // before the listener runs, so the listener sees the new getItemSelected.
        selectItem((Integer) view.getTag());
        if (listener != null)
            listener.onClick(view);
    }

    public OrdineWydelivery getItemSelected() {
        return getItem(selected);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list is refilled or reordered.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView numero, dataOrdine, dataOraConsegna,
                cliente, stato, totale, indirizzoConsegna, email, phone;
        private final ImageView tipo, pagamento, fiscalReceipt, contoWydelivery;
        private final LinearLayout row, consegna, contatti, fattura;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            numero = itemView.findViewById(R.id.numero);
            dataOrdine = itemView.findViewById(R.id.dataOrdine);
            dataOraConsegna = itemView.findViewById(R.id.dataOraConsegna);
            cliente = itemView.findViewById(R.id.cliente);
            stato = itemView.findViewById(R.id.stato);
            tipo = itemView.findViewById(R.id.tipo);
            totale = itemView.findViewById(R.id.totale);
            pagamento = itemView.findViewById(R.id.pagamento);
            indirizzoConsegna = itemView.findViewById(R.id.indirizzoConsegna);
            contatti = itemView.findViewById(R.id.contatti);
            consegna = itemView.findViewById(R.id.consegna);
            email = itemView.findViewById(R.id.email);
            phone = itemView.findViewById(R.id.phone);
            fiscalReceipt = itemView.findViewById(R.id.fiscalReceipt);
            fattura = itemView.findViewById(R.id.fattura);

            row = itemView.findViewById(R.id.row);
            contoWydelivery = itemView.findViewById(R.id.contoWydelivery);
        }
    }
}
