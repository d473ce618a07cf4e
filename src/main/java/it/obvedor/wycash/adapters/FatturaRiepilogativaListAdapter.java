/*
 * Lists sales records (Venban) in a RecyclerView with a checkbox per row so several can be picked
 * together. Each row shows date, number, piece count, total, customer and cashier. Customer and
 * cashier are fetched by id through DBHandler and kept in maps, so repeated ids hit the database
 * once. The checked flag is stored on each Venban, not in the views. A tap on a row is passed with
 * its position to the IListnerClickCheck listener.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.listner.IListnerClickCheck;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FatturaRiepilogativaListAdapter extends RecyclerView.Adapter<FatturaRiepilogativaListAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Venban> venbans;
    private final IListnerClickCheck mlistM;
    /**
     * Caches of cashiers and customers by id, filled on demand while binding rows.
     */
    private final HashMap<Integer, Cassiere> mapCassieri;
    private final HashMap<Long, Cliente> mapClienti;
    private final DBHandler dbHandler;

    public FatturaRiepilogativaListAdapter(Context context, ArrayList<Venban> lista, IListnerClickCheck listM) {
        this.mContext = context;
        this.venbans = lista;
        this.mlistM = listM;
        this.mapCassieri = new HashMap<>();
        this.mapClienti = new HashMap<>();
        dbHandler = DBHandler.getInstance(mContext);
    }

    public Cliente getCliente(long id) {
        if(mapClienti.containsKey(id))
            return mapClienti.get(id);
        else {
            Cliente cliente = dbHandler.getClienteById(id);
            // Only found customers are cached; an id with no match is looked up again on every
            // bind.
            if(cliente != null)
                mapClienti.put(id, cliente);
            return cliente;
        }
    }

    private Cassiere getCassiere(int id) {
        if(mapCassieri.containsKey(id))
            return mapCassieri.get(id);
        else {
            Cassiere cassiere = dbHandler.getCassiere(id, null);
            if(cassiere != null)
                mapCassieri.put(id, cassiere);
            return cassiere;
        }
    }

    public void updateCheckItem(int pos) {
        // Flips the stored flag and redraws only that row.
        venbans.get(pos).setChecked(!venbans.get(pos).isChecked());
        notifyItemChanged(pos);
    }

    public boolean checkAllSelected() {
        // Compares counts of checked rows and all rows; true for an empty list too.
        return getVenbanCheck().size() == venbans.size();
    }

    public void updateAllCheckItem(boolean val) {
        for (Venban item: venbans) {
            item.setChecked(val);
        }
        // Every row changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return venbans.size();
    }

    /**
     * Builds a new list of the checked sales in display order; empty when none is checked.
     */
    public ArrayList<Venban> getVenbanCheck() {
        ArrayList<Venban> list = new ArrayList<>();
        for(Venban item: venbans) {
            if(item.isChecked())
                list.add(item);
        }
        return list;
    }

    @NonNull
    @Override
    public FatturaRiepilogativaListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.items_fatt_rie_layout, parent, false);
        return new ViewHolder(view, mlistM);
    }

    public Venban getItem(int position) {
        // Plain ArrayList access, so an out-of-range position throws.
        return venbans.get(position);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Venban venban = getItem(position);

        if(venban != null) {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            holder.invoiced.setVisibility((venban.isFatturato() ? View.VISIBLE : View.INVISIBLE));
            holder.txtDate.setText(DateController.getInstance(mContext).toCurrentPatternNoSec(venban.getData()));
            holder.txtNumero.setText(String.valueOf(venban.getNumero()));
            // Whole piece counts print without decimals, e.g. 3.0 as 3; others such as 2.5 use the
            // three-decimal format.
            if(venban.getTotalePezzi() % 1 == 0) {
                holder.txtTotalePezzi.setText(String.valueOf( (int)venban.getTotalePezzi() ));
            } else {
                holder.txtTotalePezzi.setText(Utils.threeDecimalFormat(venban.getTotalePezzi()));
            }
            holder.txtTotale.setText(Utils.decimalFormat(venban.getTotale()));
            // Cleared first because holders are reused; a row without a customer would otherwise
            // show the previous row's name.
            holder.txtCliente.setText("");
            // Ids of 0 or less mean no customer and skip the lookup.
            if(venban.getIdCliente() > 0) {
                Cliente cliente = getCliente(venban.getIdCliente());
                if(cliente != null) {
                    holder.txtCliente.setText(cliente.getRagioneSociale().toUpperCase(Locale.getDefault()));
                }
            }

            Cassiere cassiere = getCassiere(venban.getIdCassiere());
            holder.txtCassiere.setText((cassiere != null) ? cassiere.getNominativo() : "");
            holder.checkBox.setChecked(venban.isChecked());
            // The position tag is what the holder's click handler passes to the listener.
            holder.llOne.setTag(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list order changes.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final IListnerClickCheck mListener;
        private final AppCompatCheckBox checkBox;
        private final ImageView invoiced;
        private final AppCompatTextView txtDate;
        private final AppCompatTextView txtNumero;
        private final AppCompatTextView txtTotale;
        private final AppCompatTextView txtTotalePezzi;
        private final AppCompatTextView txtCliente;
        private final AppCompatTextView txtCassiere;
        private final LinearLayout llOne;

        public ViewHolder(View itemView, IListnerClickCheck listner) {
            super(itemView);
            this.mListener = listner;
            txtDate = itemView.findViewById(R.id.r_data);
            txtNumero = itemView.findViewById(R.id.r_numero);
            txtTotale = itemView.findViewById(R.id.r_totale);
            txtTotalePezzi = itemView.findViewById(R.id.r_totale_pezzi);
            txtCliente = itemView.findViewById(R.id.r_cliente);
            txtCassiere = itemView.findViewById(R.id.r_cassiere);
            llOne = itemView.findViewById(R.id.llOne);
            checkBox = itemView.findViewById(R.id.checkBox);
            llOne.setOnClickListener(this);
            invoiced = itemView.findViewById(R.id.invoiced);
        }

        @Override
        public void onClick(View v) {
            // Only the row layout registers this listener, so row taps pass the instanceof check;
            // the checkbox itself has no listener here.
            if(v instanceof LinearLayout)
                this.mListener.onClickItem(v, (Integer) v.getTag());
        }
    }
}
