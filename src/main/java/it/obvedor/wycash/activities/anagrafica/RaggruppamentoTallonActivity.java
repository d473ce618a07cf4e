/*
 * Manages the tallon groupings shown in a ListView: creating, editing and deleting a grouping,
 * moving groupings via ChangeTallonDialog and generating one grouping per product in bulk. A row
 * tap stores its position in selectedItemListViewPosition and opens a QuickAction. That
 * QuickAction's listener reads the grouping at the stored position, so a row must be tapped before
 * an action runs. Loads run in LoadMovimentiWorker, which replaces the adapter. UpdateTallonWorker
 * runs the bulk update and then starts a load. Dialogs reload only when they report a change,
 * while a successful delete edits the adapter in place.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.RaggruppamentoTallonAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ChangeTallonDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditRaggruppamentoTallonDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class RaggruppamentoTallonActivity extends BasicActivity {

    private RaggruppamentoTallonAdapter myCustomAdapter;
    private FloatingActionButton fab;
    private ListView listView;
    private DBHandler dbHandler;
    /**
     * Holds -1 until a row is tapped and is not reset by a reload.
     */
    private int selectedItemListViewPosition = -1;

    @Override
    protected void bindView() {
        fab = findViewById(R.id.fab_tallons);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_raggruppamento_tallons);

        setToolBar("Raggruppamento Tallon");

        fab.setOnClickListener(v -> {
            NewOrEditRaggruppamentoTallonDialog dialogFragment = new NewOrEditRaggruppamentoTallonDialog(this, null, cassiere);
            dialogFragment.setOnDismissListener(dialog -> {
                // The list is reloaded only if the dialog reports a change; closing it unchanged
                // keeps the current adapter and selection.
                if (dialogFragment.isModified())
                    new LoadMovimentiWorker(this).execute();
            });
            dialogFragment.show();
        });

        dbHandler = DBHandler.getInstance(this);

        QuickAction funzioniQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        // Both edit and delete depend on the same cashier flag, so a cashier without it gets an
        // empty action menu.
        if (cassiere.getFlagAliguotaModifica())
            funzioniQuickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagAliguotaModifica())
            funzioniQuickAction.addActionItem(new ActionItem(2, this.getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));

        /*Intercetto il click di una funzione*/
        funzioniQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            // The grouping is read at the position stored by the last row tap, before any action
            // is handled.
            RaggruppamentoTallon r = myCustomAdapter.getItem(selectedItemListViewPosition);
            switch (actionId) {
                case 1:
                    NewOrEditRaggruppamentoTallonDialog dialogFragment = new NewOrEditRaggruppamentoTallonDialog(this, r, cassiere);
                    dialogFragment.setOnDismissListener(dialog -> {
                        if (dialogFragment.isModified())
                            new LoadMovimentiWorker(this).execute();
                    });
                    dialogFragment.show();
                    break;
                case 2:
                    // Deletion is refused while products still reference this grouping, and no
                    // confirmation is shown.
                    if (dbHandler.checkEsistenzaProdottibyObj("RTA", r.getId())) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Impossibile eliminare il raggruppamento tallon selezionata poichè risulta associata a diversi prodotti.", null);
                        return;
                    }

                    ConfirmDialog confirmDialog = new ConfirmDialog(this, "Attenzione", "Eliminare il raggruppamento tallon selezionato ?", R.drawable.ic_dialog_error);
                    confirmDialog.setPositiveButton("Si", v -> {
                        int log = dbHandler.deleteRaggruppamentoTallon(r.getId());
                        // The delete result code picks the outcome: 0 is success, -2 and -6 show
                        // the error and warning strings, and any other value is ignored silently.
                        switch (log) {
                            case -2:
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, this.getResources().getString(R.string.bil27), null);
                                break;
                            case 0:
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Raggruppamento tallon eliminato.", null);
                                // The row is removed locally rather than reloaded. If items
                                // remain, the list scrolls to the last one: deleting from five
                                // rows leaves four, so it selects index 3.
                                myCustomAdapter.removeItem(selectedItemListViewPosition);
                                myCustomAdapter.notifyDataSetChanged();
                                if (listView.getAdapter().getCount() > 0)
                                    listView.setSelection(listView.getAdapter().getCount() - 1);
                                break;
                            case -6:
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, this.getResources().getString(R.string.el_40), null);
                                break;
                            default:
                                break;
                        }
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    break;
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on an empty list are ignored, so no position is stored for a row that does not
            // exist.
            if (listView.getAdapter().isEmpty()) return;

            this.selectedItemListViewPosition = position;
            funzioniQuickAction.show(view);
            funzioniQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);

            // The position is stored before the quick action can fire, and the adapter is told
            // which row to highlight.
            listView.setSelection(position);
            myCustomAdapter.setSelected(position);
            myCustomAdapter.notifyDataSetChanged();
        });

        new LoadMovimentiWorker(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_funzioni) {
            QuickAction funzioni;
            // A new QuickAction is built on each tap of the menu item, so its items and listener
            // do not carry over between uses.
            funzioni = new QuickAction(this, QuickAction.VERTICAL);
            funzioni.addActionItem(new ActionItem(1, "Cambia raggruppamento tallons", getResources().getDrawable(R.drawable.ic_invoice, null)));
            funzioni.addActionItem(new ActionItem(2, "Crea tallon per prodotto", getResources().getDrawable(R.drawable.ic_raggruppamento, null)));
            funzioni.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                ConfirmDialog confirmDialog;
                switch (actionId) {
                    case 1:
                        ChangeTallonDialog dialogFragment = new ChangeTallonDialog(this, cassiere);
                        dialogFragment.setOnDismissListener(dialog -> {
                            if (dialogFragment.isModified())
                                new LoadMovimentiWorker(this).execute();
                        });
                        dialogFragment.show();
                        break;
                    case 2:
                        confirmDialog = new ConfirmDialog(this, "Creazione Tallon", "Sei sicuro di generare un raggruppamento tallon per prodotto ed associarlo ?");
                        // The bulk creation needs confirmation and then runs in the background,
                        // because it touches every product.
                        confirmDialog.setPositiveButton("Conferma", v -> new RaggruppamentoTallonActivity.UpdateTallonWorker(this).execute());
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                        break;
                }

            });
            funzioni.show(findViewById(R.id.action_funzioni));
            funzioni.setAnimStyle(QuickAction.ANIM_AUTO);
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Executes the bulk per-product grouping update off the main thread, showing a progress dialog
     * and then reporting the result.
     */
    class UpdateTallonWorker extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final DBHandler dbHandler;
        private CustomProgressDialog pd;

        public UpdateTallonWorker(Context context) {
            this.context = context;
            // This worker gets its handler from getInstance with its own context instead of using
            // the activity's field.
            this.dbHandler = DBHandler.getInstance(context);
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(context);
            pd.setTitle("Attendere");
            pd.setMessage("Operazione in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The boolean result from the database call decides which message is shown.
            return dbHandler.updateTallonForProduct();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed without the isShowing check used by the load worker.
            pd.dismiss();
            // Both outcomes reload the list when the message is acknowledged, because a failed
            // update may still have changed some rows.
            if (result)
                MessageController.generateMessage(context, cassiere, DialogType.SUCCESS, "Raggruppamenti tallon creati con successo", v -> new LoadMovimentiWorker(context).execute());
            else
                MessageController.generateMessage(context, cassiere, DialogType.ERROR, "Si è verificato un errore durante la creazione dei raggruppamenti tallon", v -> new LoadMovimentiWorker(context).execute());
        }
    }

    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<RaggruppamentoTallon> listAdapater;

        LoadMovimentiWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(RaggruppamentoTallonActivity.this.getResources().getString(R.string.waiting));
            pd.setMessage(RaggruppamentoTallonActivity.this.getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(final Void... p) {
            listAdapater = dbHandler.getAllRaggruppamentiTallon();
            // A null list means the load failed; the adapter in place is left unchanged.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.cancel();

                if (result) {
                    // The new adapter starts with -1, the same value this activity uses for no
                    // selected row, so no row is highlighted after a reload.
                    myCustomAdapter = new RaggruppamentoTallonAdapter(mContext, listAdapater, -1);
                    listView.setAdapter(myCustomAdapter);
                }
            } catch (Exception e) {
                // Exceptions while closing the dialog or setting the adapter are logged instead of
                // being thrown.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
