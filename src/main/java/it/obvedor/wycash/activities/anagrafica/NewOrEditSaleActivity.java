/*
 * Lists the halls (Sala) in a RecyclerView and lets the cashier create, edit or delete them, with
 * each action gated by the cashier's permission flags. A background LoadMovimentiWorker reads all
 * halls plus the price lists (Listino) from DBHandler and hands both to AdapterSale. Creating a
 * hall reloads the whole list when its dialog closes. Editing replaces only the selected row, and
 * deleting removes that row once DBHandler reports success. The quick-action menu acts on the
 * adapter's currently selected item, so the adapter must record the selection before the menu is
 * shown.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.AdapterSale;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditSalaDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Activity per aggiungere, modificare ed eliminare i sale
 */
public class NewOrEditSaleActivity extends BasicActivity {

    /*
    Elementi grafici
     */
    private FloatingActionButton fab;
    private AdapterSale myCustomAdapter;
    private RecyclerView listView;
    private QuickAction quickAction;
    /*
    Personalized dbhandelr
     */
    private DBHandler dbHandler;

    @Override
    protected void bindView() {
        fab= findViewById(R.id.fab);
        listView= findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_sale);
        setToolBar("Sale");

        // Configura i permessi ai controlli
        if(!cassiere.getFlagcreaSale())
            fab.hide();

        //Gestione click del bottone per creare una nuova sala
        fab.setOnClickListener(e -> {
            // In lite mode a new hall is allowed only when canCreateSaleOverMaxLite() returns
            // true; otherwise the lite-limit message is shown and no dialog opens.
            if(ao.isLite() && !dbHandler.canCreateSaleOverMaxLite())
                MessageController.generateLiteMessage(this);
            else {
                NewOrEditSalaDialog newOrEditListinoDialog = new NewOrEditSalaDialog(this);
                // The list is reloaded on every dismiss, whether or not a hall was saved, so it
                // always reflects the database after the dialog closes.
                newOrEditListinoDialog.setOnDismissListener(d -> new LoadMovimentiWorker(this).execute());
                newOrEditListinoDialog.show();
            }
        });


        //Definisce l'handler per il db
        dbHandler = DBHandler.getInstance(this);

        //Definizione menu contestuale
        quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        if (cassiere.getFlagModificaSale())
            quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit),
                    getResources().getDrawable(R.drawable.ic_edit_w,null)));
        if (cassiere.getFlagEliminaSale())
            quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete),
                    getResources().getDrawable(R.drawable.ic_delete,null)));

        // The action ids 1 and 2 in the switch must match the ids given to the ActionItems above;
        // an id with no case does nothing.
        quickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                Sala listSelected = myCustomAdapter.getItemSelected();
                DebugLogger.getInstance().write("SELECTED POSITION",listSelected.toString());
                switch (actionId) {
                    case 1: //Modifica sala selezionata
                        NewOrEditSalaDialog newOrEditListinoDialog = new NewOrEditSalaDialog(this, listSelected);
                        // On dismiss the row at the selected position is overwritten in place with
                        // the dialog's received hall, without a database reload.
                        newOrEditListinoDialog.setOnDismissListener(d -> myCustomAdapter.updateItem(myCustomAdapter.getSelected(),newOrEditListinoDialog.getreceivedSala()));
                        newOrEditListinoDialog.show();
                        break;
                    case 2: //Elimina sala selezionata
                        ConfirmDialog confirmDialog = new ConfirmDialog(this, "Attenzione", "Sei sicuro di voler eliminare la sala ?", R.drawable.ic_dialog_error);
                        confirmDialog.setPositiveButton("Si", view -> {
                                // deleteSala returns a status code: 0 removes the row and reports
                                // success, -2 shows the warning text from R.string.bil27, and -6
                                // shows a generic error. Any other value falls through with no
                                // message and the row stays.
                                int done = dbHandler.deleteSala(listSelected.getId());
                                switch (done) {
                                    case 0:
                                        myCustomAdapter.removeItem(myCustomAdapter.getSelected());
                                        MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Sala eliminata correttamente", null);
                                        // After a removal the list scrolls to the last remaining
                                        // row; the guard avoids scrollToPosition(-1) when the list
                                        // is now empty, e.g. 1 hall deleted leaves count 0.
                                        if(myCustomAdapter.getItemCount() > 0)
                                            listView.scrollToPosition(myCustomAdapter.getItemCount() - 1);
                                        break;
                                    case -2:
                                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.bil27), null);
                                        break;
                                    case -6:
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                                        break;
                                }
                        });
                        confirmDialog.setNegativeButton("No", null);
                        confirmDialog.show();
                        break;
                }
        });
        //Definisce l'adapter
        myCustomAdapter = new AdapterSale(this, new ArrayList<>(), new SparseArray<>(), e -> {
            // The menu opens only when the cashier has edit or delete permission, the same flags
            // that decide which items were added, so it never opens with no entries.
            if (cassiere.getFlagModificaSale() || cassiere.getFlagEliminaSale()) {
                quickAction.show(e);
                quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
            }
        });

        //Collega l'adapter alla lista
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The first load starts only after the adapter is attached, so onPostExecute always has
        // myCustomAdapter to fill.
        new LoadMovimentiWorker(this).execute();
    }

    /**
     * Inner worker that shares the activity's dbHandler and adapter. Its list fields are filled on
     * the background thread and read only in onPostExecute, on the UI thread.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void,Boolean,Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<Sala> listAdapater;
        private SparseArray<Listino> listini;

        public LoadMovimentiWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd= new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            listAdapater= dbHandler.getAllSale(false);
            listini = dbHandler.getListiniSparse();
            // Success means at least one hall was loaded; a null or empty result leaves the
            // adapter's current contents untouched.
            return listAdapater !=null && !listAdapater.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The null check guards against onPostExecute running without a dialog having been
                // created.
                if (pd != null && pd.isShowing())
                    pd.cancel();
                if (result)
                    myCustomAdapter.updateView(listAdapater, listini);
                else {
                    // With no halls, the price lists are checked next: if none are loaded the info
                    // message is shown and the activity closes on dismiss. If price lists exist,
                    // nothing is shown.
                    if(listini.size() == 0)
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessuno listino presente in archivio", e -> goBack());
                }
            }catch (Exception e){
                // Any failure while updating the UI is logged rather than propagated, so the
                // activity stays open.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

}
