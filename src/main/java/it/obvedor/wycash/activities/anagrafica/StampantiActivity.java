/*
 * Shows the order printers (StpComanda) stored in DBHandler in a RecyclerView and lets the cashier
 * add, edit, delete, associate and copy them, each gated by the cashier's permission flags.
 * onCreate wires the add button, a horizontal quick-action popup for the tapped row and the
 * adapter, then starts LoadMovimentiWorker to fill the list. The worker reloads the whole list
 * after a printer is added or a layout is copied. Edits and deletions instead patch the adapter in
 * place at its selected position.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.AdapterStampanti;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.AssociaStampantiCategorieDialog;
import it.obvedor.wycash.dialogs.CopiaStampanteDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditStampanteComandeDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class StampantiActivity extends BasicActivity {

    private FloatingActionButton fab;
    private RecyclerView listView;
    private AdapterStampanti myCustomAdapter;
    private DBHandler dbHandler;

    @Override
    protected void bindView() {
        fab = findViewById(R.id.fab);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stampanti);
        setToolBar("Stampanti");

        dbHandler = DBHandler.getInstance(this);

        // fab is used right after super.onCreate, so the views assigned in bindView must already
        // be set by then; cashiers without the create flag never see the add button.
        if (!cassiere.getFlagcreaStampanti())
            fab.hide();

        fab.setOnClickListener(v -> {
            // The Lite edition allows a single order printer
            if (ao.isLite() && dbHandler.CountStpComande() >= 1) {
                MessageController.generateMessage(StampantiActivity.this, cassiere, DialogType.WARNING, "Hai raggiunto il" +
                        " numero massimo di stampanti di comande configurabili!", null);
                return;
            }
            // The dismiss callback reloads the full list from the database rather than inserting
            // the new row, so the list always matches stored data after an add.
            NewOrEditStampanteComandeDialog.display(getSupportFragmentManager(), cassiere, dialog -> new LoadMovimentiWorker(this).execute(), TypePrinter.COMANDE);
        });

        // Action ids 1 (edit) and 2 (delete) must match the switch below; an item is added only
        // when the cashier holds the matching flag, so a cashier with only one flag sees only that
        // action.
        final QuickAction action = new QuickAction(StampantiActivity.this, QuickAction.HORIZONTAL);
        if (cassiere.getFlagModificaStampanti())
            action.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaStampanti())
            action.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));
        action.setOnActionItemClickListener((source, pos, actionId) -> {
            // The selection is read from the adapter when the action is clicked, and the same item
            // is used by both the edit and delete branches.
            final StpComanda itemSelected = myCustomAdapter.getItemSelected();
            switch (actionId) {
                case 1:
                    NewOrEditStampanteComandeDialog d = NewOrEditStampanteComandeDialog.display(getSupportFragmentManager(), cassiere, null, itemSelected, TypePrinter.COMANDE);
                    // On dismiss the row at the selected position is replaced by the object the
                    // dialog returns, avoiding a full reload after an edit.
                    d.updateDismiss(dialog -> myCustomAdapter.updateItem(myCustomAdapter.getSelected(), d.getreceivedStpComanda()));
                    break;
                case 2:
                    ConfirmDialog confirmDialog = new ConfirmDialog(StampantiActivity.this);
                    confirmDialog.setTitle("Sei sicuro?");
                    confirmDialog.setSubtitle("Sei sicuro di voler eliminare la stampante?");
                    confirmDialog.setIcon(R.drawable.ic_dialog_error);
                    confirmDialog.setPositiveButton("Si", v -> {

                        // The result code picks the outcome: 0 removes the row and reports
                        // success, -2 shows the R.string.bil27 error, -6 warns that at least one
                        // printer must stay active; any other code closes with no message and
                        // leaves the list unchanged.
                        switch (dbHandler.deleteStpComandaNoCheck(itemSelected.getId())) {
                            case 0:
                                myCustomAdapter.removeItem(myCustomAdapter.getSelected());
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Stampante comanda eliminata", null);

                                // After a deletion the list scrolls to its last row; the guard
                                // avoids scrolling to position -1 when the list is now empty.
                                if (myCustomAdapter.getItemCount() > 0)
                                    listView.scrollToPosition(myCustomAdapter.getItemCount() - 1);
                                return;
                            case -2:
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.bil27), null);
                                return;
                            case -6:
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Almeno una StpComanda attiva", null);
                                return;
                        }
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    break;
            }
        });

        myCustomAdapter = new AdapterStampanti(this, new ArrayList<>(), view -> {
            // The popup opens only if the cashier can edit or delete, the same flags that decide
            // which items were added, so an empty popup is never shown.
            if (cassiere.getFlagModificaStampanti() || cassiere.getFlagEliminaStampanti()) {
                action.show(view);
                action.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
            }
        });
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        new LoadMovimentiWorker(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The popup is rebuilt on every menu selection, so the copy entry reflects the current
        // item count; with one printer only "Associa stampanti" is offered, with two or more both
        // entries appear.
        final QuickAction action = new QuickAction(StampantiActivity.this, QuickAction.VERTICAL);
        action.addActionItem(new ActionItem(1, "Associa stampanti", getResources().getDrawable(R.drawable.ic_settings, null)));
        if (myCustomAdapter != null && myCustomAdapter.getItemCount() >= 2)
            action.addActionItem(new ActionItem(2, "Copia configurazione layout stampante", getResources().getDrawable(R.drawable.ic_copy, null)));
        action.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    new AssociaStampantiCategorieDialog(StampantiActivity.this, cassiere).show();
                    break;
                case 2:
                    CopiaStampanteDialog d = new CopiaStampanteDialog(StampantiActivity.this, cassiere);
                    d.setOnDismissListener(dialog -> new LoadMovimentiWorker(this).execute());
                    d.show();
                    break;
            }
        });
        // Only the functions menu item shows the popup; for any other item the popup built above
        // is discarded and handling passes to the superclass.
        if (item.getItemId() == R.id.action_funzioni) {
            action.show(findViewById(R.id.action_funzioni));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every StpComanda off the UI thread while a progress dialog is shown; the list is
     * handed to the adapter in onPostExecute on the UI thread.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private boolean haveCategorie;
        private CustomProgressDialog pd;
        private ArrayList<StpComanda> listAdapater;

        public LoadMovimentiWorker(Context context) {
            this.mContext = context;
            // Starts true so the "no categories" message stays off unless the background step
            // finds no printers and then no categories.
            this.haveCategorie = true;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            listAdapater = dbHandler.getAllStpComandas();

            if (listAdapater == null || listAdapater.isEmpty()) {
                // Categories are queried only when no printers were found, sparing an extra query
                // in the common case.
                haveCategorie = dbHandler.haveCategorie();
            }

            // true only for a non-null, non-empty list; a null result and an empty list both take
            // the "not found" path.
            return listAdapater != null && !listAdapater.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean trovato) {
            try {
                if (pd.isShowing()) pd.cancel();
                if (trovato) {
                    myCustomAdapter.setList(listAdapater);
                } else {
                    // With no printers but categories present nothing happens, and the adapter
                    // keeps whatever list it already held; with no categories the message's
                    // callback calls goBack when dismissed.
                    if (!haveCategorie)
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO,
                                "Nessuna categoria prensente in archivio.", view -> goBack());
                }
            } catch (Exception e) {
                // Any exception while closing the dialog or updating the list is logged rather
                // than rethrown, so a failed refresh leaves the screen as it was.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
