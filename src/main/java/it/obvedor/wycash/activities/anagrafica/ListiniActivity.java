/*
 * Manages price lists. LoadMovimentiWorker loads them in the background, a RecyclerView shows
 * them, and create, edit and delete are offered according to the cashier's flags. Every row uses
 * the shared handlerListino click handler, which opens the edit/delete menu. An edit updates its
 * row in place, while creating a list or using the duplicate function reloads the whole list. The
 * action-bar functions menu is built once in onCreate, and its grid maintenance and log viewer
 * entries are added only when ao.isPro() is true.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.ListiniAdapter;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.DuplicaListinoDialog;
import it.obvedor.wycash.dialogs.FileBaseViewerDialog;
import it.obvedor.wycash.dialogs.ManutenzioneListiniDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditListiniDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

public class ListiniActivity extends BasicActivity {

    private RecyclerView listView;

    /**
     * The row menu with edit and delete, built once in onCreate and shared by all rows through
     * handlerListino.
     */
    private QuickAction quickAction;

    /**
     * Set after each successful load and null until then.
     */
    private ListiniAdapter myCustomAdapter;

    private FloatingActionButton fab;

    private DBHandler dbHandler;

    /**
     * The action-bar functions menu, shown from onOptionsItemSelected.
     */
    private QuickAction funzioniQuickAction;

    @Override
    protected void bindView() {
        fab = findViewById(R.id.fab_listini);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_listini);
        setToolBar(getResources().getString(R.string.mcl33));

        funzioniQuickAction = new QuickAction(this, QuickAction.VERTICAL);

        // Without the create flag the add button is hidden, so the create dialog cannot be reached
        // from this screen.
        if (!cassiere.getFlagListinoCrea())
            fab.hide();


        dbHandler = DBHandler.getInstance(this);

        fab.setOnClickListener(v -> {
            // Passing a null Listino opens the dialog for a new list. The whole list is reloaded
            // on dismissal whether or not anything was saved.
            NewOrEditListiniDialog newOrEditListiniDialog = new NewOrEditListiniDialog(ListiniActivity.this, null);
            newOrEditListiniDialog.setOnDismissListener(dialog -> {
                LoadMovimentiWorker worker = new LoadMovimentiWorker(ListiniActivity.this);
                worker.execute();
            });
            newOrEditListiniDialog.show();
        });

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        quickAction = new QuickAction(this, QuickAction.HORIZONTAL);

        // Edit is id 1 and delete is id 2, matching the switch below. If the cashier has neither
        // flag, the menu stays empty and handlerListino never shows it.
        if (cassiere.getFlagListinoModifica())
            quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagListinoElimina())
            quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));

        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {

            final Listino itemSelected = myCustomAdapter.getItemSelected();

            // Stops every action when no row is selected, before the switch runs.
            if (itemSelected == null) {
                MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.WARNING, "Nessun elemento selezionato", null);
                return;
            }

            switch (actionId) {
                case 1:
                    NewOrEditListiniDialog newOrEditListiniDialog = new NewOrEditListiniDialog(ListiniActivity.this, itemSelected);
                    // On dismissal the row at the selected position is replaced with the dialog's
                    // received list; nothing is reloaded.
                    newOrEditListiniDialog.setOnDismissListener(dialog -> myCustomAdapter.updateItem(myCustomAdapter.getSelected(), newOrEditListiniDialog.getReceivedListino()));
                    newOrEditListiniDialog.show();
                    break;
                case 2:
                    ConfirmDialog confirmDialog = new ConfirmDialog(ListiniActivity.this, "Sei sicuro?", "Sei sicuro di voler eliminare il listino", R.drawable.ic_dialog_error);
                    confirmDialog.setPositiveButton("Si", v -> {
                        // Result codes from deleteListino: 0 is success. -11 and -9 mean the list
                        // is still linked to products or to sale. -1, -401 and -402 mean it is
                        // configured as the default, takeaway or WyDelivery list. -6 shows the
                        // el_28 string. Any other code shows a generic error.
                        int removed = dbHandler.deleteListino(itemSelected.getId());
                        if (removed == -11)
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.WARNING, "Il listino risulta associato ad uno o più prodotti.\nNon è possibile eliminarlo.", null);
                        else if (removed == -9)
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.WARNING, "Il listino risulta associato ad uno o più sale.\nNon è possibile eliminarlo.", null);
                        else if (removed == -6)
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.WARNING, getResources().getString(R.string.el_28), null);
                        else if (removed == -1)
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.WARNING, "Il Listino selezionato è configurato come Listino Default.\nModificare le impostazioni su Parametri di Vendita e riprovare.", null);
                        else if (removed == -402)
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.WARNING, "Il Listino selezionato è configurato come Listino WyDelivery.\nModificare le impostazioni e riprovare.", null);
                        else if (removed == -401)
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.WARNING, "Il Listino selezionato è configurato come Listino Asporto.\nModificare le impostazioni su Parametri di Vendita e riprovare.", null);
                        else if (removed == 0) {
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.SUCCESS, "Listino eliminato", null);
                            // The row is removed from the adapter, and if any rows remain the list
                            // scrolls to the last one.
                            myCustomAdapter.removeItem(myCustomAdapter.getSelected());
                            if (myCustomAdapter.getItemCount() > 0)
                                listView.scrollToPosition(myCustomAdapter.getItemCount() - 1);
                        } else
                            MessageController.generateMessage(ListiniActivity.this, cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    break;
            }
        });

        // Item 1 is always present; it opens the duplicate dialog and reloads afterwards. Items 2
        // and 3 exist only when ao.isPro() is true.
        funzioniQuickAction.addActionItem(new ActionItem(1, "Ricalcolo Automatico Listini", getResources().getDrawable(R.drawable.ic_cambia_listino, null)));
        if (ao.isPro()) {
            funzioniQuickAction.addActionItem(new ActionItem(2, "Manutenzione Listini Griglia", getResources().getDrawable(R.drawable.ic_grid, null)));
            funzioniQuickAction.addActionItem(new ActionItem(3, "Visualizza log", getResources().getDrawable(R.drawable.ic_legend, null)));
        }

        funzioniQuickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    DuplicaListinoDialog duplicaListinoDialog = new DuplicaListinoDialog(ListiniActivity.this, cassiere);
                    duplicaListinoDialog.setOnDismissListener(dialog -> {
                        LoadMovimentiWorker worker = new LoadMovimentiWorker(ListiniActivity.this);
                        worker.execute();
                    });
                    duplicaListinoDialog.show();
                    break;
                case 2:
                    new ManutenzioneListiniDialog(ListiniActivity.this, cassiere).show();
                    break;
                case 3:
                    // The file name is appended directly to the string returned by getLog(), with
                    // no separator added here.
                    new FileBaseViewerDialog(this, new File(FileManagerController.getInstance(this).getLog() + "listino.log")).show();
                    break;
            }
        });
        LoadMovimentiWorker worker = new LoadMovimentiWorker(ListiniActivity.this);
        worker.execute();
    }

    /**
     * The click handler the adapter attaches to every row. The menu opens only with the edit or
     * delete flag, and scrolling happens only for selected positions above 0.
     */
    private final View.OnClickListener handlerListino = v -> {
        if (cassiere.getFlagListinoElimina() || cassiere.getFlagListinoModifica()) {
            quickAction.show(v);
            quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
        }
        if (myCustomAdapter.getSelected() > 0)
            listView.scrollToPosition(myCustomAdapter.getSelected());

    };

    /**
     * Loads all lists through getAllListini(false) off the main thread and installs a new adapter.
     * Unlike the gift-card loader, a failed load shows no message and exceptions are only logged.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private ArrayList<Listino> listAdapater;
        private final Context mContext;

        public LoadMovimentiWorker(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            listAdapater = dbHandler.getAllListini(false);
            // A null result means failure and leaves the previous adapter in place.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (pd.isShowing())
                    pd.cancel();

                if (success) {
                    myCustomAdapter = new ListiniAdapter(mContext, listAdapater, handlerListino);
                    listView.setAdapter(myCustomAdapter);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        // The functions entry is always shown here; the pro check in onCreate limits only its
        // items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_funzioni) {
            funzioniQuickAction.show(findViewById(R.id.action_funzioni));
            funzioniQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
            // Returning true marks the functions item as handled; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
