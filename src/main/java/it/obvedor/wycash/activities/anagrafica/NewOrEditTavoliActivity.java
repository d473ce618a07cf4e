/*
 * Lists the tables (Tavolo) and lets the cashier create, edit or delete them one at a time, or
 * generate several at once from the toolbar's advanced-functions menu. A background
 * LoadMovimentiWorker loads the tables and also refreshes the hall list `sale` and the table count
 * `numOfTable`. These two activity fields are shared with the click handlers: creating or editing
 * a table requires at least one loaded hall. In lite mode the count limits how many tables the
 * generator may add. Dialogs that create tables trigger a full reload on dismiss, while edits and
 * deletions update only the selected row.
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
import it.obvedor.wycash.adapters.AdapterTavolo;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.GeneraMultiTavoliDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditTavoloDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Activity per aggiungere, modificare ed eliminare i tavoli
 */

public class NewOrEditTavoliActivity extends BasicActivity {
    /*
    Elementi grafici
    */
    private FloatingActionButton fab;
    private QuickAction funzioniQuickAction;
    private AdapterTavolo myCustomAdapter;
    private RecyclerView listView;
    /*
    Personalized dbhandelr
     */
    private DBHandler dbHandler;
    /**
     * Table count from the last load or deletion; it stays 0 until the first worker finishes. It
     * is passed to the new-table dialog and used for the lite quota.
     */
    private int numOfTable = 0;
    /**
     * Null until the first load completes; every check treats null the same as an empty list,
     * meaning no halls.
     */
    private ArrayList<Sala> sale;

    @Override
    protected void bindView() {
        fab=findViewById(R.id.fab);
        listView= findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_tavoli);
        setToolBar("Tavolo");

        //Inizializza il db handler
        dbHandler= DBHandler.getInstance(this);

        //Inizializza i menu contestuali
        funzioniQuickAction= new QuickAction(this, QuickAction.VERTICAL);

        // Configura i permessi ai controlli
        if(!cassiere.getFlagcreaTavoli())
            fab.hide();

        //Gestione click del bottone per creare un nuovo tavolo
        fab.setOnClickListener(e -> {
            // The hall check comes before the lite check, so a cashier with no halls gets the hall
            // message rather than the lite-limit message.
            if(sale != null && !sale.isEmpty()) {
                if(!ao.isLite() || dbHandler.canCreateTavoliOverMaxLite()) {
                    // The current table count is handed to the dialog; in lite mode creation is
                    // allowed only when canCreateTavoliOverMaxLite() returns true.
                    NewOrEditTavoloDialog newOrEditTavoloDialog = new NewOrEditTavoloDialog(this, numOfTable, ao, cassiere);
                    newOrEditTavoloDialog.setOnDismissListener(d -> new LoadMovimentiWorker(this).execute());
                    newOrEditTavoloDialog.show();
                } else
                        MessageController.generateLiteMessage(this);
            } else
                MessageController.generateMessage(this, cassiere, DialogType.INFO, "E' necessario configurare almeno una sala per poter generare i tavoli", null);
        });

        QuickAction tavoloQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        // Item clicks open the horizontal menu directly; its entries are added just below
        // according to the cashier's edit and delete flags.
        myCustomAdapter = new AdapterTavolo(this, new ArrayList<>(), tavoloQuickAction::show);
        if (cassiere.getFlagModificaTavoli())
            tavoloQuickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaTavoli())
            tavoloQuickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));

        tavoloQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            DebugLogger.getInstance().write("SELECTED POSITION", myCustomAdapter.getItemSelected().toString());
            Tavolo tavoloselected = myCustomAdapter.getItemSelected();
            switch (actionId) {
                case 1: //Modifica tavolo selezionato
                    if (sale != null && !sale.isEmpty()) {
                        NewOrEditTavoloDialog dialog = new NewOrEditTavoloDialog(this,tavoloselected, ao, cassiere);
                        // On dismiss the selected row is replaced with the table returned by the
                        // dialog, without reloading from the database.
                        dialog.setOnDismissListener(di ->  myCustomAdapter.updateItem(myCustomAdapter.getSelected(), dialog.getreceivedTavolo()));
                        dialog.show();
                    } else
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, "E' necessario configurare almeno una sala per procedere con la generazione dei tavoli", null);
                    break;
                case 2: //Elimina tavolo selezionato
                    ConfirmDialog dialog = new ConfirmDialog(this,"Attenzione", "Eliminare il tavolo selezionato ?", R.drawable.ic_dialog_error);
                    dialog.setPositiveButton("Si, elimina", view -> {
                        // deleteTavolo takes the whole table object. Code 0 removes the selected
                        // row and re-counts tables so the lite quota reflects the deletion, -2
                        // shows the R.string.bil27 text as an error, and any other code shows
                        // nothing.
                        int done = dbHandler.deleteTavolo(tavoloselected);
                        switch (done) {
                            case 0:
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Tavolo eliminata", null);
                                myCustomAdapter.removeSelected();
                                numOfTable = dbHandler.CountTavoli();
                                break;
                            case -2:
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.bil27), null);
                                break;
                        }
                    });
                    dialog.setNegativeButton("No",null);
                    dialog.show();
                    break;
            }
        });

        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        new LoadMovimentiWorker(this).execute();

        //MENU FUNZIONI AVANZATE
        funzioniQuickAction = new QuickAction(this, QuickAction.VERTICAL);
        funzioniQuickAction.addActionItem(new ActionItem(1, "GENERAZIONE TAVOLI AUTOMATICA",getResources().getDrawable(R.drawable.ic_aggiungi_tavolo,null)));
        funzioniQuickAction.setOnActionItemClickListener((quickOneRowAction, pos, actionId) -> {
                switch (actionId) {
                    case 1://Create table automatic
                        // Outside lite mode the generator gets -1. In lite mode it gets the tables
                        // left under 15; for example, 10 existing tables give 5, and 15 give 0,
                        // which shows the lite message and stops here.
                        final int choosenTables = !ao.isLite() ? -1 : 15 - numOfTable;
                        if (choosenTables == 0) {
                            MessageController.generateLiteMessage(this);
                            return;
                        }
                        if (sale != null && !sale.isEmpty()) {
                            GeneraMultiTavoliDialog generaMultiTavoliDialog = new GeneraMultiTavoliDialog(this, choosenTables, sale, cassiere);
                            // Reloading after the dialog closes refreshes the list, the hall list
                            // and the table count that the next generation will use.
                            generaMultiTavoliDialog.setOnDismissListener(di -> new LoadMovimentiWorker(NewOrEditTavoliActivity.this).execute());
                            generaMultiTavoliDialog.show();
                        } else
                            MessageController.generateMessage(this, DialogType.INFO, "Non ci sono sale!");
                        break;
                }});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu is anchored to the toolbar item's own view, so it opens next to the icon that
        // was tapped.
        if (item.getItemId() == R.id.action_funzioni) {
            funzioniQuickAction.show(findViewById(R.id.action_funzioni));
            funzioniQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
            return true;
        }
        // Every other menu item, such as the home/back button, is left to the base class.
        return super.onOptionsItemSelected(item);
    }

    private class LoadMovimentiWorker extends AsyncTask<Void,Boolean,Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<Tavolo> listAdapater;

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
            listAdapater= dbHandler.getAllTavoli(false);
            // The hall list and the count are written here on the background thread and read later
            // by the click handlers on the UI thread.
            sale = dbHandler.getAllSale(false);
            numOfTable = dbHandler.CountTavoli();
            // Success means at least one table was loaded; otherwise the adapter keeps its
            // previous items.
            return listAdapater!=null && !listAdapater.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // No null check is needed because onPreExecute always runs first and creates the
                // dialog.
                if (pd.isShowing())
                    pd.cancel();
                if (result)
                    myCustomAdapter.setItems(listAdapater);
                else {
                    // With no tables loaded, the warning is shown and the activity closes on
                    // dismiss only when dbHandler.oneListinoPresent() returns false.
                    if (!dbHandler.oneListinoPresent())
                        MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessuna sala prensente in archivio.", e -> goBack());
                }
            }catch (Exception e){
                // Exceptions raised while updating the UI are logged and swallowed, leaving the
                // activity open.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
