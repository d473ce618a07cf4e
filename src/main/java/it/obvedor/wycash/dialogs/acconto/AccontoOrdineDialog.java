/*
 * Shows the detail of one acconto: its total, paid and outstanding amounts as text, plus a list of
 * its rows loaded off the UI thread. onCreate wires one click handler to both buttons, sets up the
 * RecyclerView and starts OrdineAccontoWorker. The worker builds a list of RigaVenditaAbstract in
 * the background. If the acconto is COMPLETATO the list comes from the rows of its associated
 * Venban records, otherwise from the MovimentoRisto of a table. In onPostExecute the worker hands
 * the list to RowItemScontrinoAdapter. The view fields are assigned in bindView and must be set
 * before onCreate uses them.
 */
package it.obvedor.wycash.dialogs.acconto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AccontoOrdineDialog extends BasicDialog {
    private ImageButton btnClose;
    private RecyclerView listView;
    private AppCompatButton btnMovimenti;
    /**
     * Shared instance from DBHandler.getInstance, used only by the worker's background queries.
     */
    private DBHandler dbHandler;
    /**
     * Supplies the three summary amounts and decides which rows are loaded; it is also passed on
     * to MovimentiAccontoDialog.
     */
    private Acconto acconto;
    private Cassiere cassiere;
    private TextView totOrdine;
    private TextView saldoOrdine;
    private TextView sosOrdine;

    /**
     * Only stores the data here; no views are looked up, because they are bound later through
     * bindView.
     */
    public AccontoOrdineDialog(Context context, Acconto acconto, Cassiere cassiere) {
        super(context);
        this.acconto = acconto;
        dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_ordine_acconto);

        // One listener serves both buttons, told apart by view id. Any exception is logged and
        // shown as a generic error message instead of leaving the click handler.
        @SuppressLint("NonConstantResourceId") View.OnClickListener onClickListener = view -> {
            try {
                if (view.getId() == R.id.btClose)
                    dismiss();
                else if (view.getId() == R.id.btnMovimenti) {
                    // Opens the movements dialog on top of this one, which stays open underneath.
                    new MovimentiAccontoDialog(getMContext(), cassiere, acconto, false).show();

                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore");
            }
        };
        // Only the layout manager and dividers are set here; the adapter is attached later, when
        // the worker finishes.
        listView.setLayoutManager(new LinearLayoutManager(this.getMContext(), RecyclerView.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(this.getMContext(), DividerItemDecoration.VERTICAL));
        // Runs asynchronously, so the summary amounts below are filled in straight away without
        // waiting for the rows.
        new OrdineAccontoWorker().execute();

        // Each amount is formatted by Utils.decimalFormat with a euro sign appended.
        totOrdine.setText(Utils.decimalFormat(acconto.getTotale()) + "€");
        sosOrdine.setText(Utils.decimalFormat(acconto.getSaldato()) + "€");
        saldoOrdine.setText(Utils.decimalFormat(acconto.getDaSaldare()) + "€");
        btnClose.setOnClickListener(onClickListener);
        btnMovimenti.setOnClickListener(onClickListener);

    }

    /**
     * Non-static inner class, so it holds a reference to the dialog and reads acconto and
     * dbHandler directly; the lint warning about this is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class OrdineAccontoWorker extends AsyncTask<Void, Void, ArrayList<RigaVenditaAbstract>> {
        private CustomProgressDialog pd;
        int sizeMovimenti = 0;
        int sizeAcconti;

        public OrdineAccontoWorker() {
        }

        @Override
        protected void onPreExecute() {
            // Created and shown on the UI thread before doInBackground starts, then dismissed in
            // onPostExecute.
            pd = new CustomProgressDialog(AccontoOrdineDialog.this.getMContext());
            pd.setTitle("Attendi");
            pd.setMessage("Caricamento dettagli ordine in corso...");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<RigaVenditaAbstract> doInBackground(Void... voids) {
            ArrayList<RigaVenditaAbstract> rigaVenditaAbstracts = new ArrayList<>();
            // For a completed acconto, the rows of every associated Venban are read by id and
            // appended in order, Venban by Venban.
            if (acconto.getStato().equals(AccontoStato.COMPLETATO)) {
                for (Venban venban : acconto.getVenbansAssoc()) {
                    for (VenbanRow venbanRow : dbHandler.getVenbanRowsByVenbanId(venban.getId(), false).toValueList())
                        rigaVenditaAbstracts.add(venbanRow);
                }
            } else {
                // Otherwise the movements come from a table. A non-zero getIdAsporto is narrowed
                // to int and looked up as a table id, while zero uses the Tavolo built from the
                // acconto by Tavolo.createBancoAcconto.
                for (MovimentoRisto movimentoRisto : dbHandler.getMovimentBy(acconto.getIdAsporto() != 0 ? dbHandler.getTavoloById((int) acconto.getIdAsporto()) : Tavolo.createBancoAcconto(acconto)).toValueList())
                    rigaVenditaAbstracts.add(movimentoRisto);
            }
            // Never null, but it may be empty, which onPostExecute treats as "no movements".
            return rigaVenditaAbstracts;
        }

        @Override
        protected void onPostExecute(ArrayList<RigaVenditaAbstract> rigaVenditaAbstracts) {
            boolean isInstanceOfDialog = pd != null;
            if (pd.isShowing() & isInstanceOfDialog)
                pd.dismiss();
            // With an empty list no adapter is set, so the list stays blank and only the error
            // message appears.
            if (!rigaVenditaAbstracts.isEmpty())
                listView.setAdapter(new RowItemScontrinoAdapter<>(AccontoOrdineDialog.this.getMContext(), rigaVenditaAbstracts));
            else
                MessageController.generateMessage(AccontoOrdineDialog.this.getMContext(), DialogType.ERROR, "Non sono presenti movimenti.");

            super.onPostExecute(rigaVenditaAbstracts);
        }
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.btClose);
        listView = findViewById(R.id.listMovimenti);
        btnMovimenti = findViewById(R.id.btnMovimenti);
        totOrdine = findViewById(R.id.totOrdineAcconti);
        saldoOrdine = findViewById(R.id.saldoOrdineAcconti);
        sosOrdine = findViewById(R.id.sospesoOrdineAcconti);
    }

    /**
     * Binds each row to the listview_row layout; the generic type lets both VenbanRow and
     * MovimentoRisto lists be shown.
     */
    private class RowItemScontrinoAdapter<T extends RigaVenditaAbstract> extends RecyclerView.Adapter<RowItemScontrinoAdapter<T>.ViewHolder> {

        private final Context mContext;
        private final ArrayList<T> rows;

        public RowItemScontrinoAdapter(Context context, ArrayList<T> rows) {
            this.mContext = context;
            this.rows = rows;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * A position past the end yields null rather than an exception.
         */
        public T getItem(int pos) {
            if (pos < rows.size())
                return rows.get(pos);
            else
                return null;
        }

        @NonNull
        @Override
        public RowItemScontrinoAdapter<T>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View sView = LayoutInflater.from(mContext).inflate(R.layout.listview_row, parent, false);
            return new RowItemScontrinoAdapter<T>.ViewHolder(sView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // Null only for an out-of-range position, in which case the recycled holder keeps
            // whatever it last showed.
            T rigaVenditaAbstract = getItem(i);
            if (rigaVenditaAbstract != null)
                setStileRow(rigaVenditaAbstract, viewHolder);
        }

        /**
         * Styling depends on getTipo. Type "C" hides the total and makes the quantity invisible,
         * and type "MR" gets an empty quantity and smaller plain text. Any other type shows the
         * quantity followed by " x ".
         */
        private void setStileRow(T rigaVenditaAbstract, ViewHolder viewHolder) {

            // Holders are recycled, so visibility is set in both branches rather than only hidden
            // when needed.
            if (rigaVenditaAbstract.getTipo().equalsIgnoreCase("C")) {
                viewHolder.totale.setVisibility(View.GONE);
            } else {
                viewHolder.totale.setVisibility(View.VISIBLE);
            }

            if (rigaVenditaAbstract.getTipo().equalsIgnoreCase("MR")) {

                viewHolder.qty.setText("");
                viewHolder.descrizione.setText(rigaVenditaAbstract.getDescrizioneProdotto());
                viewHolder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                viewHolder.descrizione.setTypeface(null, Typeface.NORMAL);
                viewHolder.descrizione.setTextSize(12);
                viewHolder.totale.setTextSize(12);

            } else {
                viewHolder.descrizione.setText(rigaVenditaAbstract.getDescrizioneProdotto());
                viewHolder.qty.setText(rigaVenditaAbstract.getQty() + " x ");
            }
                // Prices are compared exactly. When they differ, the second row shows the discount
                // percent and the discounted amount, and the total shows the undiscounted amount
                // struck through. For example, qty 2, prezzo 10 and prezzoScontato 8 give a price
                // of 16 € and a struck total of 20 €.
                if (rigaVenditaAbstract.getPrezzoScontato() != rigaVenditaAbstract.getPrezzo()) {
                    // A height of -1 equals MATCH_PARENT, and the margins are 5 pixels left, right
                    // and bottom.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -1);
                    params.setMargins(5,
                            0,
                            5,
                            5);
                    viewHolder.discountValue.setText(Utils.decimalFormat(rigaVenditaAbstract.getSconto()) + " %");
                    viewHolder.priceValue.setText(Utils.decimalFormat(rigaVenditaAbstract.getQty() * rigaVenditaAbstract.getPrezzoScontato()) + " €");
                    viewHolder.totale.setText(Utils.decimalFormat(rigaVenditaAbstract.getQty() * rigaVenditaAbstract.getPrezzo()) + " €");
                    viewHolder.totale.setPaintFlags(viewHolder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.secondRow.setLayoutParams(params);
                } else {
                    // A height of 0 collapses the second row. The strike-through flag is cleared
                    // because the holder may last have shown a discounted row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    viewHolder.secondRow.setLayoutParams(params);
                    viewHolder.totale.setPaintFlags(viewHolder.totale.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.totale.setText(Utils.decimalFormat(rigaVenditaAbstract.getTotale()) + " €");
                }

            // INVISIBLE keeps the quantity's space for type "C", unlike the GONE used for the
            // total.
            viewHolder.qty.setVisibility(rigaVenditaAbstract.getTipo().equalsIgnoreCase("C") ? View.INVISIBLE : View.VISIBLE);
            // Colours are reset to black and the shift field hidden on every bind, whatever the
            // row type.
            viewHolder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, null));
            viewHolder.totale.setTextColor(mContext.getResources().getColor(R.color.Black, null));
            viewHolder.turno.setVisibility(View.GONE);
        }


        @Override
        public long getItemId(int i) {
            // The id is just the position.
            return i;
        }

        /**
         * Caches the row's child views once per inflated row so binding does no lookups.
         */
        protected class ViewHolder extends RecyclerView.ViewHolder {

            private final AppCompatTextView descrizione;
            private final AppCompatTextView turno;
            private final AppCompatTextView qty;
            private final AppCompatTextView totale;
            private final LinearLayout secondRow;
            private final AppCompatTextView discountValue;
            private final AppCompatTextView priceValue;

            public ViewHolder(View v) {
                super(v);
                descrizione = v.findViewById(R.id.descrizione);
                turno = v.findViewById(R.id.turno);
                qty = v.findViewById(R.id.qty);
                totale = v.findViewById(R.id.totale);
                secondRow = v.findViewById(R.id.secondRow);
                discountValue = v.findViewById(R.id.discountValue);
                priceValue = v.findViewById(R.id.priceValue);
            }

        }
    }
}
