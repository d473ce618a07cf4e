/*
 * Lists AliquotaIva records and lets the cashier create, edit or delete them according to the
 * cashier's permission flags. A LoadMovimentiWorker fills the adapter from the database at start
 * and after the create dialog closes, while edits and deletes update the adapter in place without
 * reloading. The adapter opens a QuickAction whose items depend on those flags, and the chosen
 * action works on the adapter's selected item.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.AliquoteIvaAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditAliquotaIvaDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AliquoteIvaActivity extends BasicActivity {
    private FloatingActionButton fab;
    private DBHandler dbHandler;
    private RecyclerView listView;
    private AliquoteIvaAdapter myCustomAdapter;

    @Override
    protected void bindView() {
        this.fab = findViewById(R.id.fab_iva);
        this.listView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_aliquote_iva);
        super.setToolBar(R.string.mcl28);
        this.dbHandler = DBHandler.getInstance(this);

        // Without the create permission the add button is hidden, so the create dialog cannot be
        // opened.
        if (!this.cassiere.getFlagAliguotaCrea()) {
            this.fab.hide();
        }

        this.fab.setOnClickListener(v -> {
            final NewOrEditAliquotaIvaDialog dialog = new NewOrEditAliquotaIvaDialog(this, null);
            // Any dismissal, saved or cancelled, reloads the full list from the database.
            dialog.setOnDismissListener(dialog1 -> new LoadMovimentiWorker(this).execute());
            dialog.show();
        });

        final QuickAction quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        // Action ids 1 (edit) and 2 (delete) match the switch below. Each item is added only if
        // the cashier holds the matching permission, so with neither flag the QuickAction has no
        // items.
        if (this.cassiere.getFlagAliguotaModifica())
            quickAction.addActionItem(new ActionItem(1, this.getResources().getString(R.string.edit), ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_edit, null)));
        if (this.cassiere.getFlagAliguotaElimina())
            quickAction.addActionItem(new ActionItem(2, this.getResources().getString(R.string.delete), ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_delete, null)));

        // The adapter starts empty and receives quickAction::show as its callback; the rows arrive
        // later from LoadMovimentiWorker.
        this.myCustomAdapter = new AliquoteIvaAdapter(this, new ArrayList<>(), quickAction::show);
        this.listView.setAdapter(myCustomAdapter);
        this.listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Acts on the adapter's selected row; if none is selected, only a warning is shown.
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            final AliquotaIva aliquotaIva = this.myCustomAdapter.getItemSelected();
            if (null == aliquotaIva) {
                MessageController.generateMessage(this, this.cassiere, DialogType.WARNING, "Nessuna aliquota selezionata", null);
                return;
            }

            switch (actionId) {
                case 2:
                    final ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Eliminare l'Aliquota Iva selezionata ?");
                    dialog.setPositiveButton("Si", v -> {
                        // deleteAliquotaIva reports the outcome as a code. 0 removes the selected
                        // row from the adapter, while -2, -6, -9 and -11 each show their own
                        // message; any other code leaves the list unchanged with no message.
                        switch (this.dbHandler.deleteAliquotaIva(aliquotaIva.getId())) {
                            case 0:
                                MessageController.generateMessage(this, this.cassiere, DialogType.SUCCESS, this.getResources().getString(R.string.el_1), null);
                                this.myCustomAdapter.removeSelected();
                                break;
                            case -2:
                                MessageController.generateMessage(this, this.cassiere, DialogType.ERROR, this.getResources().getString(R.string.bil27), null);
                                break;
                            case -6:
                                MessageController.generateMessage(this, this.cassiere, DialogType.WARNING, this.getResources().getString(R.string.el_2), null);
                                break;
                            case -9:
                                MessageController.generateMessage(this, this.cassiere, DialogType.WARNING, "L'aliquota risulta associata ad uno o più prodotti.\nNon è possibile eliminarla.", null);
                                break;
                            case -11:
                                MessageController.generateMessage(this, this.cassiere, DialogType.WARNING, "L'aliquota risulta movimentata.\nNon è possibile eliminarla.", null);
                                break;
                        }
                    });
                    dialog.setNegativeButton("No", null);
                    dialog.show();
                    break;
                case 1:
                    final NewOrEditAliquotaIvaDialog dialogEdit = new NewOrEditAliquotaIvaDialog(this, aliquotaIva);
                    // On dismiss the selected row is replaced with getReceivedIva(), without
                    // rereading the database.
                    dialogEdit.setOnDismissListener(dialog1 -> this.myCustomAdapter.updateItem(this.myCustomAdapter.getSelected(), dialogEdit.getReceivedIva()));
                    dialogEdit.show();
                    break;
            }

        });

        // Initial load; it runs after the adapter is attached, so setItems has a target.
        new LoadMovimentiWorker(this).execute();
    }

    /**
     * Shows a progress dialog on the UI thread and reads all rates with FilterAliquota.TUTTE in
     * the background. It then hides the dialog and hands the list to the adapter.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<AliquotaIva> listAdapater;

        public LoadMovimentiWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle(AliquoteIvaActivity.this.getResources().getString(R.string.waiting));
            this.pd.setMessage(AliquoteIvaActivity.this.getResources().getString(R.string.load));
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stores the list in a field for onPostExecute and reports success as whether it is
            // non-null, so an empty list still counts as success.
            return null != (listAdapater = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (null != this.pd && this.pd.isShowing()) {
                    this.pd.cancel();
                }
                // On a false result the adapter keeps its previous items.
                if (result) {
                    myCustomAdapter.setItems(listAdapater);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
