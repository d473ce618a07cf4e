/*
 * Shows the favourite products in a checkable list and removes the checked ones from favourites.
 * onCreate wires the buttons and a three-state checkbox, and 200 ms later LoadProdottiPreferiti
 * fetches the products with the GetPreferiti filter and installs a RowProdottiPreferiti adapter.
 * Row clicks toggle an item and resync the three-state box, while the box itself checks or clears
 * every row. Removing calls updatePreferitiProdotti with false on the checked products; on success
 * it sets the flag that isEdited reports and closes the dialog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetPreferiti;

import java.util.ArrayList;

public class ConfProdottiPreferitiDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private ImageButton btClose;
    private AppCompatButton btRimuovi;
    private RecyclerView list;
    private ThreeCheckBox threeCheckBox;
    /**
     * Becomes true only after a successful removal, so closing any other way leaves it false.
     */
    private boolean edited;

    public ConfProdottiPreferitiDialog(Context context) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_configurazione_prod_preferiti);

        View.OnClickListener handler = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;

                case R.id.btRimuovi:
                    // Before the adapter is installed the selection is null, and it falls into the
                    // same warning as an empty selection.
                    ArrayList<Prodotto> prodotto = list.getAdapter() != null ? ((RowProdottiPreferiti) list.getAdapter()).getProdCheck() : null;
                    if (prodotto != null && !prodotto.isEmpty()) {
                        if (dbHandler.updatePreferitiProdotti(prodotto, false)) {
                            edited = true;
                            dismiss();
                        } else
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Si è verificato un errore durante l'aggiornamento dei prodotti", null);
                    } else
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Si prega di selezionare almeno 1 prodotto", null);
                    break;
            }
        };
        // Only the UNCHECKED and CHECKED states act. The UNKNOW state, which row clicks set when
        // the selection is partial, leaves the rows as they are. Nothing happens while the list
        // has no items.
        threeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                switch (threeCheckBox.getState()) {
                    case UNCHECKED:
                        ((RowProdottiPreferiti) list.getAdapter()).updateAllCheckItem(false);
                        break;

                    case CHECKED:
                        ((RowProdottiPreferiti) list.getAdapter()).updateAllCheckItem(true);
                        break;
                }
            }
        });
        btRimuovi.setOnClickListener(handler);
        btClose.setOnClickListener(handler);
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        list.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        Handler h = new Handler();
        // The load starts 200 ms after onCreate, on the thread that created the Handler.
        h.postDelayed(() -> new LoadProdottiPreferiti(getMContext()).execute(), 200);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btRimuovi = findViewById(R.id.btRimuovi);
        list = findViewById(R.id.list);
        threeCheckBox = findViewById(R.id.threeChk);
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Fetches the favourites in the background. A null result shows an error message and leaves
     * the list without an adapter.
     */
    private class LoadProdottiPreferiti extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<Prodotto> prodottos;
        private CustomProgressDialog pd;
        private final Context mContext;

        public LoadProdottiPreferiti(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento prodotti preferiti");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // The view tag holds the position stored in onBindViewHolder. The item is flipped,
                // then the header becomes CHECKED when every row is checked and UNKNOW otherwise,
                // including when none is.
                View.OnClickListener chk = v -> {
                    Prodotto current = ((RowProdottiPreferiti) list.getAdapter()).getItem((Integer) v.getTag());
                    ((RowProdottiPreferiti) list.getAdapter()).setItemChecked(!current.isChecked(), (Integer) v.getTag());
                    if (((RowProdottiPreferiti) list.getAdapter()).checkAllSelected())
                        threeCheckBox.setState(ThreeCheckBox.eNumState.CHECKED);
                    else
                        threeCheckBox.setState(ThreeCheckBox.eNumState.UNKNOW);
                };
                RowProdottiPreferiti preferiti = new RowProdottiPreferiti(mContext, prodottos, chk);
                list.setAdapter(preferiti);

            } else {
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore !", null);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            prodottos = dbHandler.getProducts(new GetPreferiti());
            return prodottos != null;
        }
    }

    /**
     * Adapter over the loaded list, which it keeps and changes in place, because the check flags
     * live on the Prodotto objects themselves. It registers itself as every row's click listener
     * and forwards clicks to the handler the dialog gives it.
     */
    private class RowProdottiPreferiti extends RecyclerView.Adapter<RowProdottiPreferiti.ViewHolder> implements View.OnClickListener {

        private final ArrayList<Prodotto> prodPreferiti;
        private final Context mContext;
        private final View.OnClickListener handler;

        public RowProdottiPreferiti(Context mContext, ArrayList<Prodotto> prodPreferiti, View.OnClickListener handler) {
            this.handler = handler;
            this.mContext = mContext;
            this.prodPreferiti = prodPreferiti;
        }

        @Override
        public int getItemCount() {
            return prodPreferiti.size();
        }

        /**
         * Changes the model, then rebinds just that row so its checkbox shows the new flag.
         */
        public void setItemChecked(boolean checked, int position) {
            prodPreferiti.get(position).setChecked(checked);
            notifyItemChanged(position);
        }

        /**
         * Compares the number of checked items with the list size, so an empty list counts as all
         * selected.
         */
        public boolean checkAllSelected() {
            return this.getProdCheck().size() == prodPreferiti.size();
        }

        public ArrayList<Prodotto> getProdCheck() {
            ArrayList<Prodotto> prodotti = new ArrayList<>();
            for (Prodotto prod : prodPreferiti) {
                if (prod.isChecked())
                    prodotti.add(prod);
            }
            return prodotti;
        }

        /**
         * Returns null for any position at or past the end.
         */
        public Prodotto getItem(int position) {
            if (position < prodPreferiti.size()) {
                return prodPreferiti.get(position);
            }
            return null;
        }

        /**
         * Sets the flag on every item and rebinds the whole list, since every row may change.
         */
        public void updateAllCheckItem(boolean state) {
            for (Prodotto pr : prodPreferiti)
                pr.setChecked(state);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_prodotti_preferiti_conf, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A null item leaves the holder as it was last bound.
            Prodotto prodotto = getItem(position);
            if (prodotto != null) {
                holder.descrizione.setText(prodotto.getCodice() + " - " + prodotto.getDescrizione());
                holder.chk.setChecked(prodotto.isChecked());
                // The click handler reads this stored position back to find the item.
                holder.ll.setTag(position);
                holder.ll.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (handler != null) {
                handler.onClick(v);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected class ViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView descrizione;
            private final LinearLayout ll;
            private final AppCompatCheckBox chk;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                this.descrizione = itemView.findViewById(R.id.txtDescrizione);
                this.ll = itemView.findViewById(R.id.llPreferiti);
                this.chk = itemView.findViewById(R.id.chkPreferiti);
                // The checkbox ignores touches, so a row click through the handler is the only way
                // to toggle it.
                chk.setClickable(false);
            }
        }
    }
}
