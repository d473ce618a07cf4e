/*
 * A RecyclerView adapter lists invoices (Fattura) with type, serie, date, number, amount,
 * customer, an SdI status icon and a checkbox. A row click calls the listener's onClickItem with
 * the row's position, and a checkbox click calls onSetChecked. The adapter does not refresh itself
 * after these, so the listener is expected to call updateItemSelected or updateCheckItem and then
 * notify the rows. The checked flags live on the Fattura objects themselves, and getFattureChecked
 * and checkAllSelected read them. The providerFTPA value chosen at construction decides whether
 * the SdI id and status are shown or only the XML file name.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.listner.IListnerClickCheck;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterFatture extends RecyclerView.Adapter<AdapterFatture.ViewHolder> {

    private final IListnerClickCheck mlistM;
    private final Context mContext;
    private final View.OnClickListener errorsHandler;
    /**
     * 0 shows the XML file name and hides the SdI id, 1 or 2 shows the SdI id and status, and any
     * other non-zero value shows the status with the id hidden.
     */
    private final int providerFTPA;
    private ArrayList<Fattura> fatture;
    /**
     * -1 means no row is highlighted; onBindViewHolder compares each position against this value.
     */
    private int selectedItemRow;

    public AdapterFatture(Context mContext, ArrayList<Fattura> fatture, IListnerClickCheck listner, View.OnClickListener errorsHandler, int providerFTPA) {
        this.mContext = mContext;
        this.fatture = fatture;
        this.mlistM = listner;
        this.errorsHandler = errorsHandler;
        this.providerFTPA = providerFTPA;
        selectedItemRow = -1;
    }

    public void updateItemSelected(int position) {
        // No notify is sent, so the highlight changes only when the caller refreshes the old and
        // new rows.
        selectedItemRow = position;
    }

    public void updateCheckItem(int item) {
        // This flips the flag on the model. The clicked CheckBox has already toggled itself, so
        // the two match without a rebind.
        fatture.get(item).setChecked(!fatture.get(item).isChecked());
    }

    public void updateItem(ArrayList<Fattura> fatture) {
        // The new list replaces the old reference without being copied, and the selected row index
        // is kept as it was.
        this.fatture = fatture;
        notifyDataSetChanged();
    }

    public int getSelectedItemRow() {
        return selectedItemRow;
    }

    public boolean checkAllSelected() {
        // An empty list returns true, since 0 checked equals 0 items.
        return getFattureChecked().size() == fatture.size();
    }

    public void updateAllCheckItem(boolean whatUpdate) {
        for (Fattura _fattura : fatture) {
            _fattura.setChecked(whatUpdate);
        }
        // One full refresh redraws every checkbox from the updated flags.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fatture.size();
    }

    public ArrayList<Fattura> getFattureChecked() {
        // A new list is built on each call, but it holds the same Fattura objects, so changing
        // them changes the adapter's data.
        ArrayList<Fattura> _fatture = new ArrayList<>();
        for (Fattura _fattura : fatture) {
            if (_fattura.isChecked())
                _fatture.add(_fattura);
        }
        return _fatture;
    }


    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, the id comes from the invoice, not from the position.
        return fatture.get(position).getId();
    }

    public Fattura getItem(int position) {
        return fatture.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rows_fatture_layout, parent, false);
        return new ViewHolder(view, mlistM);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Fattura item = getItem(position);
        if (item != null) {
            try {
                // The position tags set here are what ViewHolder.onClick reads to report which row
                // was clicked.
                holder.rowItem.setTag(position);
                holder.checkBox.setTag(position);
                Cliente c = item.getCliente();
                // This is the default label, and the checks below override it in order: a credit
                // note wins over direct, and direct wins over summary. So notaCredito 1 with
                // fatturaDiretta 1 shows "Nota Credito".
                holder.txtTipo.setText("Da Scontrino");
                if (item.getNotaCredito() == 1) {
                    holder.txtTipo.setText("Nota Credito");
                } else if (item.getFatturaDiretta() == 1) {
                    holder.txtTipo.setText("Diretta");
                } else if (!item.getListOfVenbanIdAsArray().isEmpty()) {
                    holder.txtTipo.setText("Riepilogativa");
                }
                holder.txtSerieFattura.setText(String.valueOf(item.getSerieFattura()));
                holder.txtDataFattura.setText(String.valueOf(item.getDataFattura()));
                holder.txtNumeroFattura.setText(String.valueOf(item.getNumeroFattura()));
                holder.txtImportoFattura.setText(Utils.decimalFormat(item.getImporto()));

                if (c != null) holder.txtCliente.setText(c.getRagioneSociale());
                else holder.txtCliente.setText("ERR");

                // Holders are recycled, so the click listener and tag are cleared first; only a
                // row with SdI errors gets them back.
                holder.imageStatusIcon.setOnClickListener(null);
                holder.imageStatusIcon.setTag(null);
                // An empty status or "in coda di elaborazione" gives no icon. Otherwise non-blank
                // SdI errors take precedence over every status text.
                if (!item.getStatoInvioSdi().equalsIgnoreCase("in coda di elaborazione") && !item.getStatoInvioSdi().isEmpty()) {
                    if (!item.getErroriSdi().trim().isEmpty()) {
                        holder.imageStatusIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_not, null));
                        // errorsHandler gets the Fattura itself from this tag, not a position.
                        holder.imageStatusIcon.setTag(item);
                        holder.imageStatusIcon.setOnClickListener(errorsHandler);
                    } else if (item.getStatoInvioSdi().equalsIgnoreCase("accettata")) {
                        holder.imageStatusIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_ok, null));
                    } else if (item.getStatoInvioSdi().equalsIgnoreCase("ricevuta di consegna") || item.getStatoInvioSdi().contains("RC")) {
                        // For tipoSoggetto 4 no icon is set in this branch. A null cliente also
                        // gets no icon.
                        if (c != null && c.getTipoSoggetto() != 4)
                            holder.imageStatusIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_ok, null));
                        else
                            holder.imageStatusIcon.setImageDrawable(null);
                    } else if (item.getStatoInvioSdi().equalsIgnoreCase("notifica di scarto")) {
                        holder.imageStatusIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_alert, null));
                    } else if (item.getStatoInvioSdi().equalsIgnoreCase("notifica di mancata consegna") || item.getStatoInvioSdi().contains("MC")) {
                        holder.imageStatusIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_dialog_warning, null));
                    } else {
                        holder.imageStatusIcon.setImageDrawable(null);
                    }
                } else {
                    holder.imageStatusIcon.setImageDrawable(null);
                }

                holder.checkBox.setChecked(item.isChecked());
                // Cleared before the check so a recycled row does not keep the previous invoice's
                // id.
                holder.txtIdSdi.setText("");

                if (!item.getIdSdi().trim().isEmpty()) {
                    holder.txtIdSdi.setText(item.getIdSdi());
                }

                if (providerFTPA != 0) {
                    holder.txtIdSdi.setVisibility(View.GONE);
                    if (providerFTPA == 1 || providerFTPA == 2) {
                        holder.txtIdSdi.setVisibility(View.VISIBLE);
                    }
                    holder.txtStatusInvio.setText(item.getStatoInvioSdi());
                } else {
                    holder.txtIdSdi.setVisibility(View.GONE);
                    if (!item.getXMLFilename().trim().isEmpty()) {
                        holder.txtStatusInvio.setText(item.getXMLFilename());
                    } else {
                        holder.txtStatusInvio.setText("");
                    }
                }

                // Only the row whose position equals selectedItemRow gets the selection color, and
                // all others are made transparent.
                holder.rowItem.setBackgroundColor(mContext.getResources().getColor((position == selectedItemRow) ? R.color.selectRow : R.color.transparent, null));

            } catch (Exception ex) {
                // Any exception while binding is logged. The fields already set stay set, and the
                // rest keep whatever the recycled view held before.
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    /**
     * The holder handles clicks from both the checkbox and the row container, and sends each to
     * the listener by which view was clicked.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AppCompatTextView txtNumeroFattura;
        private final AppCompatTextView txtSerieFattura;
        private final AppCompatTextView txtDataFattura;
        private final AppCompatTextView txtStatusInvio;
        private final ImageView imageStatusIcon;
        private final AppCompatTextView txtCliente;
        private final AppCompatTextView txtImportoFattura;
        private final AppCompatTextView txtTipo;
        private final AppCompatTextView txtIdSdi;
        private final LinearLayout rowItem;
        private final AppCompatCheckBox checkBox;
        private final IListnerClickCheck mListener;

        public ViewHolder(View itemView, final IListnerClickCheck listener) {
            super(itemView);
            mListener = listener;
            txtNumeroFattura = itemView.findViewById(R.id.numero_fattura);
            txtSerieFattura = itemView.findViewById(R.id.serie_fattura);
            txtDataFattura = itemView.findViewById(R.id.data_fattura);
            txtStatusInvio = itemView.findViewById(R.id.statusInvio);
            imageStatusIcon = itemView.findViewById(R.id.statusIcon);
            txtCliente = itemView.findViewById(R.id.cliente_fattura);
            txtImportoFattura = itemView.findViewById(R.id.importo_fattura);
            txtTipo = itemView.findViewById(R.id.tipo);
            txtIdSdi = itemView.findViewById(R.id.idSdi);
            rowItem = itemView.findViewById(R.id.rowItem);
            checkBox = itemView.findViewById(R.id.fatturaSelected);
            checkBox.setOnClickListener(this);
            rowItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v instanceof LinearLayout) {
                // rowItem is the only LinearLayout registered here, so any other view is the
                // checkbox. Both cast the position tag set in onBindViewHolder.
                mListener.onClickItem(v, (int) v.getTag());
            } else {
                mListener.onSetChecked((int) v.getTag());
            }

        }
    }
}
