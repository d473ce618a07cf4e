/*
 * Lists management-type sale movements and lets the cashier filter them, view one in detail, or
 * import one into the given table. Importing deletes the stored movement, moves its rows to the
 * table and passes each row, with its quantity negated, to the stock update. The constructor
 * builds a default MOVIMENTOGESTIONALE filter, and the first load is posted 150 ms after creation.
 * Each filter change reloads through LoadMovimentiWorker, which fills venbans and replaces the
 * adapter. Callers can read getSelected after the dialog closes.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MovGestionaleDialogAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.filter.MovimentiCassaFilterDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class MovimentiGestionaleDialog extends BasicDialog {

    // <editor-fold defaultstate="collapsed" desc="Label">
    private ImageButton btClose;
    private RecyclerView list;
    private AppCompatButton btDettaglio;
    private ImageButton btFilter;
    private ImageButton btSelected;
    // </editor-fold">

    // <editor-fold defaultstate="collapsed" desc="Vari">
    private MovGestionaleDialogAdapter adapter;
    /**
     * Filled in doInBackground; onPostExecute replaces a null or empty result with a new empty
     * list before building the adapter.
     */
    private ArrayList<Venban> venbans;
    private ItemSearchMovimentiCassa filterMov;
    // </editor-fold">

    // <editor-fold defaultstate="collapsed" desc="Deps">
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final Tavolo tavolo;
    /**
     * Set when the select button is pressed and cleared by the close button; callers read it
     * through getSelected.
     */
    private Venban selected;
    private final ActivationObject ao;
    // </editor-fold">

    // <editor-fold defaultstate="collapsed" desc="Constructor">

    public MovimentiGestionaleDialog(Context context, Cassiere cassiere, Tavolo tavolo) {
        super(context);
        this.cassiere = cassiere;
        this.tavolo = tavolo;
        dbHandler = DBHandler.getInstance(context);
        // The default filter searches management movements; the filter dialog may replace it
        // later.
        filterMov = new ItemSearchMovimentiCassa("", 0, "", 0, 0, RicercaMovimentoType.MOVIMENTOGESTIONALE, -1);
        this.ao = WycashApplication.getAo(getContext());
    }
    // </editor-fold">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_mov_gestionali);

        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.select:
                    // The adapter is null until the first load finishes, so a press before that
                    // counts as no selection.
                    selected = adapter != null ? adapter.getItemSelected() : null;
                    if (selected != null) {

                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Importando il movimento selezionato in vendita verrà eliminato.\nSei sicuro?");
                        confirmDialog.setPositiveButton("Si", v -> {
                            // The rows are read before the movement is deleted; they are moved to
                            // the table and restocked only if the delete succeeds, otherwise the
                            // dialog stays open.
                            TreeNode<VenbanRow> treeNode = dbHandler.getVenbanRowsByVenbanId(selected.getId(), false);
                            if (dbHandler.deleteVenbanBy(selected)) {
                                WycashController.venbanRowToMovToTavolo(dbHandler, treeNode, tavolo);
                                AggiornaScorteReso(treeNode);
                                dismiss();
                            }
                        });
                        confirmDialog.setNegativeButton("No", null);
                        confirmDialog.show();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare un movimento", null);
                    }

                    break;
                case R.id.btFilter:
                    MovimentiCassaFilterDialog dialog = new MovimentiCassaFilterDialog(getMContext(), cassiere, filterMov, true, ao.isRistorazione());
                    // The list reloads whenever the filter dialog closes, using whatever filter it
                    // returns.
                    dialog.setOnDismissListener(dialogInterface -> {
                        filterMov = dialog.getItemSearchMovimentiCassa();
                        // The type is forced back to MOVIMENTOGESTIONALE, so the filter dialog
                        // cannot widen the search to other movement types.
                        filterMov.setTipoScontrino(RicercaMovimentoType.MOVIMENTOGESTIONALE);
                        new LoadMovimentiWorker(getMContext(), filterMov).execute();
                    });
                    dialog.show();
                    break;
                case R.id.btDettaglio:
                    if (adapter != null && adapter.getItemSelected() != null) {
                        new MovimentoDettagliDialog(getMContext(), adapter.getItemSelected(), false).show();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare un movimento", null);

                    }

                    break;
                case R.id.close:
                    // Clearing the selection lets a caller of getSelected tell a close apart from
                    // an import.
                    selected = null;
                    dismiss();
                    break;
            }
        };

        btClose.setOnClickListener(listener);
        btDettaglio.setOnClickListener(listener);
        btFilter.setOnClickListener(listener);
        btSelected.setOnClickListener(listener);

        list.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getMContext(), RecyclerView.VERTICAL));

        new Handler().postDelayed(()->new LoadMovimentiWorker(getMContext(), filterMov).execute(),150);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.close);
        list = findViewById(R.id.listMov);
        btDettaglio = findViewById(R.id.btDettaglio);
        btFilter = findViewById(R.id.btFilter);
        btSelected = findViewById(R.id.select);

        // Retail activations hide the table and room column headers.
        if (ao.isRetail()) {
            findViewById(R.id.lbTavolo).setVisibility(View.GONE);
            findViewById(R.id.lbSala).setVisibility(View.GONE);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Getter method">
    public Venban getSelected() {
        return selected;
    }

    /**
     * Each row is marked "RE" and its quantity negated before the stock update, so a row of 3 is
     * passed as -3; the rows in the tree are changed in place.
     */
    private void AggiornaScorteReso(TreeNode<VenbanRow> rows) {
        for (VenbanRow r : rows.toValueList()) {
            r.setTipo("RE");
            r.setQty(-r.getQty());
            dbHandler.decrementaScorta(r);
        }
    }
    // </editor-fold">

    // <editor-fold defaultstate="collapsed" desc="Workers">
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final ItemSearchMovimentiCassa itemSearchMovimentiCassa;
        private CustomProgressDialog pd;

        public LoadMovimentiWorker(Context context, ItemSearchMovimentiCassa i) {
            this.mContext = context;
            this.itemSearchMovimentiCassa = i;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(mContext.getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            venbans = dbHandler.getAllVenbans(itemSearchMovimentiCassa,ao.isRistorazione(), false);
            // An empty result counts as a failure here, so it triggers the warning message.
            return (venbans != null && !venbans.isEmpty());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing())
                pd.cancel();
            if (!result) {
                venbans = new ArrayList<>();
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, mContext.getResources().getString(R.string.ma_str1), null);
            }

            // A new adapter is built on every load, so any earlier row selection is lost.
            adapter = new MovGestionaleDialogAdapter(mContext, venbans, true,ao.isRistorazione());
            list.setAdapter(adapter);
        }
    }
    // </editor-fold">
}
