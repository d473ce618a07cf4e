/*
 * Lists the stored comments in a RecyclerView and lets the cashier create, edit and delete them
 * according to permission flags. The adapter is created once in onCreate, and each
 * LoadMovimentiWorker run refills it with resetList. The fab and the edit item open
 * NewOrEditCommentiDialog, and dismissing that dialog reloads the list. A row tap shows a
 * QuickAction whose delete item asks for confirmation, calls DBHandler and reloads only on
 * success.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.AdapterBasicString;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCommentiDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class CommentiActivity extends BasicActivity {

    private FloatingActionButton fab;
    private RecyclerView listView;
    private DBHandler dbHandler;
    private AdapterBasicString<Commento> myCustomAdapter;

    @Override
    protected void bindView() {
        fab = findViewById(R.id.fab_categorie);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_commenti);

        setToolBar("Commenti");

        dbHandler = DBHandler.getInstance(this);

        // A single adapter, built with an empty list and labelled by each comment's description.
        // Reloads replace its contents instead of replacing the adapter.
        myCustomAdapter = new AdapterBasicString<>(this,new ArrayList<>(),Commento::getDescrizione);

        //Se non viene abilitata la modifica dei commenti
        if(!cassiere.getFlagModificaCommenti())
            fab.hide();

        fab.setOnClickListener(v -> {
            // A null comment opens the dialog for a new comment. Any dismissal reloads the list.
            NewOrEditCommentiDialog newOrEditCommentiDialog = new NewOrEditCommentiDialog(this,null);
            newOrEditCommentiDialog.setOnDismissListener(d -> new LoadMovimentiWorker(this).execute());
            newOrEditCommentiDialog.show();
        });



        // create quick action
        QuickAction  quickAction = new QuickAction(this, QuickAction.HORIZONTAL);

        // Ids 1 and 2 are the actionId values the listener below switches on.
        if(cassiere.getFlagModificaCommenti())
            quickAction.addActionItem(new ActionItem(1,getResources().getString(R.string.edit),getResources().getDrawable(R.drawable.ic_edit_w,null)));

        if(cassiere.getFlagEliminaCommenti())
            quickAction.addActionItem(new ActionItem(2,getResources().getString(R.string.delete),getResources().getDrawable(R.drawable.ic_delete,null)));


        //setup the action item click listener
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            // The selection is read from the adapter when the item is clicked.
            Commento itemSelected = myCustomAdapter.getItemSelected();
            switch (actionId) {
                case 1:
                    NewOrEditCommentiDialog newOrEditCommentiDialog = new NewOrEditCommentiDialog(this,itemSelected);
                    newOrEditCommentiDialog.setOnDismissListener(d -> new LoadMovimentiWorker(this).execute());
                    newOrEditCommentiDialog.show();
                    break;
                case 2:

                    // For a custom comment the question ends with " personalizzato?", otherwise
                    // with "?".
                    ConfirmDialog confirmDel = new ConfirmDialog(this,"Sei sicuro?",
                            "Sei sicuro di voler eliminare il commento"
                                    .concat(itemSelected.isPersonalizzato() ? " personalizzato?" : "?"), R.drawable.ic_dialog_error);

                    confirmDel.setPositiveButton("Si", view -> {
                        // Code 0 shows success and reloads. Codes -6 and -2 show a warning or an
                        // error without reloading. Any other code shows nothing.
                        int risCode = dbHandler.deleteCommento(itemSelected);
                        switch (risCode) {
                            case 0:
                                MessageController.generateMessage(CommentiActivity.this,cassiere, DialogType.SUCCESS,
                                        "Commento eliminato",null);
                                new LoadMovimentiWorker(this).execute();
                                break;
                            case -6:
                                MessageController.generateMessage(CommentiActivity.this,cassiere,DialogType.WARNING,"Almeno un commento attivo",null);
                                break;
                            case -2:
                                MessageController.generateMessage(CommentiActivity.this,cassiere,DialogType.ERROR,getResources().getString(R.string.bil27),null);
                                break;
                        }
                    });

                    confirmDel.setNegativeButton("No", null);
                    confirmDel.show();
                    break;
            }
        });

        myCustomAdapter.setHandler(v ->{
            // The menu is shown only when at least one of the two flags holds, so it never opens
            // empty.
            if(cassiere.getFlagEliminaCommenti() || cassiere.getFlagModificaCommenti()) {
                quickAction.show(v);
                quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
            }
        });

        // The adapter is attached before the first load, so the list starts empty until the worker
        // finishes.
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        //generazione listview
        new LoadMovimentiWorker(this).execute();
    }

    //ASYNC TASK PER CARICAMENTO COMMENTI
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        /**
         * Filled on the background thread and handed to the adapter in onPostExecute.
         */
        private ArrayList<Commento> listAdapater;

        public LoadMovimentiWorker(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            //Opening progress Dialog
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            listAdapater = dbHandler.getAllCommenti("");
            // Only a null result counts as failure. An empty list still returns true and clears
            // the adapter.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null && pd.isShowing()) {
                    // The progress dialog is closed before the list is updated.
                    pd.dismiss();
                }
                // When the result is false the previous list stays on screen and no message is
                // shown.
                if (result)
                    myCustomAdapter.resetList(listAdapater);

            }catch (Exception el){
                // Exceptions while updating the views are logged instead of passed on.
                DebugLogger.getInstance().writeException(el);
            }
        }

    }

}
