/*
 * Lists the discount buttons in a RecyclerView and lets the user create, edit or delete them, with
 * each action gated by the cashier's permission flags. A row tap or the toolbar "funzioni" item
 * opens a QuickAction whose listener acts on the adapter's selected item. The list is loaded by
 * LoadMovimentiWorker, which reads all buttons from DBHandler in the background and replaces the
 * adapter. Every dialog or message that changes data ends by starting a new worker, so the screen
 * always reloads from the database.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import it.obvedor.wycash.adapters.AdapterPulsantiSconto;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditPulsantiScontoDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.PulsantiSconti;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class PulsantiScontoActivity extends BasicActivity {

    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private AdapterPulsantiSconto adapter;
    private DBHandler dbHandler;
    private QuickAction funzioniQuickAction;

    @Override
    protected void bindView() {
        fab = findViewById(R.id.fab_listini);
        recyclerView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_pulsanti_sconto);
        this.setToolBar(R.string.mcl36);


        dbHandler = DBHandler.getInstance(this);

        funzioniQuickAction = new QuickAction(this, QuickAction.VERTICAL);
        // Cashiers without the create permission get no add button.
        if (!cassiere.getFlagCreaPulsantiSconto()) {
            fab.hide();
        }

        // The add dialog reloads the list on dismiss, even when it was cancelled.
        fab.setOnClickListener(v -> {
            NewOrEditPulsantiScontoDialog dialogFragment = new NewOrEditPulsantiScontoDialog(this);
            dialogFragment.setOnDismissListener(dialog -> new PulsantiScontoActivity.LoadMovimentiWorker(this).execute());
            dialogFragment.show();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // This horizontal instance is the one used by the listener, the menu and the row handler;
        // if the cashier has neither flag it has no items to show.
        funzioniQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        if (cassiere.getFlagModificaPulsantiSconto())
            funzioniQuickAction.addActionItem(new ActionItem(1, this.getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaPulsantiSconto())
            funzioniQuickAction.addActionItem(new ActionItem(2, this.getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));

        /*Intercetto il click di una funzione*/
        funzioniQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {

            switch (actionId) {
                case 1:
                    // This uses the adapter's selected button; it is reached from a row tap or
                    // from the toolbar menu.
                    NewOrEditPulsantiScontoDialog dialogFragment = new NewOrEditPulsantiScontoDialog(this,adapter.getItemSelected());
                    dialogFragment.setOnDismissListener(dialog -> {
                        new PulsantiScontoActivity.LoadMovimentiWorker(this).execute();
                    });
                    dialogFragment.show();
                    break;
                case 2:
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle("Eliminare Sconto!");
                    confirmDialog.setSubtitle("Sei sicuro di voler eliminare il pulsante : " + adapter.getItemSelected().getDescrizione());
                    confirmDialog.setPositiveButton("Si,elimina",v->{
                        // The description is written to the log before the delete, so the attempt
                        // is recorded even if it fails.
                        MainLogger.getInstance(this).writeLog("Eliminazione sconto "+ adapter.getItemSelected().getDescrizione());
                        // The delete goes by the button's id, and both the success and the error
                        // message reload the list once the message is acknowledged.
                        if(dbHandler.deletePulsanteSconto(adapter.getItemSelected().getId()))
                            MessageController.generateMessage(this,cassiere, DialogType.SUCCESS,"Sconto eliminato con successo!",v1-> {
                                new PulsantiScontoActivity.LoadMovimentiWorker(this).execute();
                            } );
                        else
                            MessageController.generateMessage(this, DialogType.ERROR,"Si è verificato un errore durante l'eliminazione dello sconto!",v2->{
                                new PulsantiScontoActivity.LoadMovimentiWorker(this).execute();
                            });
                    });
                    confirmDialog.setNegativeButton("Annulla",null);
                    confirmDialog.show();
                    break;
            }
        });


        // The first load starts straight from onCreate, so the progress dialog opens while the
        // activity is still being set up.
        new PulsantiScontoActivity.LoadMovimentiWorker(this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_funzioni)
            return super.onOptionsItemSelected(item);
        // The quick action is anchored to the toolbar item's view and acts on whatever row the
        // adapter currently has selected.
        funzioniQuickAction.show(findViewById(R.id.action_funzioni));
        funzioniQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
        return true;
    }

    /**
     * One instance is used per load; AsyncTask instances cannot be executed a second time.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<PulsantiSconti> scontis;

        LoadMovimentiWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle(PulsantiScontoActivity.this.getResources().getString(R.string.waiting));
            this.pd.setMessage(PulsantiScontoActivity.this.getResources().getString(R.string.load));
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            scontis = dbHandler.getAllPulsantiSconti();
            // A null result means the load failed, and the previous adapter stays on screen.
            return (scontis != null);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (this.pd.isShowing())
                    this.pd.cancel();
                if (result) {
                    // handlerRow is passed to each new adapter so its row clicks open the shared
                    // QuickAction.
                    adapter = new AdapterPulsantiSconto(this.mContext, scontis,handlerRow);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Each row shows the same prebuilt QuickAction, anchored to the tapped row.
     */
    private final View.OnClickListener handlerRow = v -> {
        funzioniQuickAction.show(v);
    };

}
