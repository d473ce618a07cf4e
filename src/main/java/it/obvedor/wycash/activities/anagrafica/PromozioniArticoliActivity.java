/*
 * Lists the product promotions in a RecyclerView and lets the user create, edit, delete or
 * enable/disable them. Tapping a row shows a horizontal QuickAction with three actions, and the
 * listener set in onCreate carries out the chosen one against the adapter's selected promo. Each
 * reload goes through LoadPromoWorker: it reads all promos from DBHandler off the main thread and
 * then replaces the adapter. The fields are shared by onCreate, the click handler and the worker.
 * The first load is posted to the RecyclerView, so it runs after onCreate has finished.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.promo.AdapterPromo;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditPromozioniArticoliDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.products.promo.Promo;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class PromozioniArticoliActivity extends BasicActivity {

    private AdapterPromo adapter;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private DBHandler dbHandler;
    private QuickAction funzioniQuickAction;

    @Override
    protected void bindView() {
        this.fab = findViewById(R.id.fab_promo);
        this.recyclerView = findViewById(R.id.listPromo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views bound in bindView are used right below, so they must be assigned by the time
        // the base onCreate returns.
        super.onCreate(savedInstanceState, R.layout.activity_promozioni_articoli);

        setToolBar("Promozioni Prodotto");

        dbHandler = DBHandler.getInstance(this);

        fab.setOnClickListener(v -> {
            NewOrEditPromozioniArticoliDialog dialogFragment = new NewOrEditPromozioniArticoliDialog(this, cassiere);
            // Closing the dialog reloads the whole list, whether or not anything was saved.
            dialogFragment.setOnDismissListener(dialog -> new PromozioniArticoliActivity.LoadPromoWorker(this).execute());
            dialogFragment.show(getSupportFragmentManager());
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        funzioniQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        funzioniQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            // Actions run only when the adapter reports a selected row; a negative selection
            // ignores the tap.
            if(adapter.getSelected() >= 0) {
                ConfirmDialog confirmDialog;
                switch (actionId) {
                    case 1:
                        NewOrEditPromozioniArticoliDialog dialogFragment = new NewOrEditPromozioniArticoliDialog(this, cassiere, adapter.getItemSelected());
                        dialogFragment.setOnDismissListener(dialog -> new PromozioniArticoliActivity.LoadPromoWorker(this).execute());
                        dialogFragment.show(getSupportFragmentManager());
                        break;
                    case 2:
                        confirmDialog = new ConfirmDialog(this);
                        confirmDialog.setTitle("Eliminazione Promo");
                        confirmDialog.setSubtitle("Sei sicuro di voler eliminare la promo : " + adapter.getItemSelected().getDescrizione());
                        confirmDialog.setPositiveButton("Elimina", view -> {
                            // On success the row is removed from the adapter in the message
                            // callback, with no reload, so the list stays in its current order.
                            if (dbHandler.deletePromo(adapter.getItemSelected()))
                                MessageController.generateMessage(this, DialogType.SUCCESS, "Promozione eliminata", v -> adapter.removeSelected());
                            else
                                MessageController.generateMessage(this, DialogType.ERROR, "Si è verificato un errore durante l'eliminazione!");
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                        break;
                    case 3:
                        confirmDialog = new ConfirmDialog(this);
                        confirmDialog.setTitle("Attenzione");
                        confirmDialog.setSubtitle("Sei sicuro di voler " + (adapter.getItemSelected().getAbilitato() ? "disabilitare" : "abilitare ") + " la promo?");
                        confirmDialog.setPositiveButton((adapter.getItemSelected().getAbilitato() ? "Disabilita" : "Abilita"), v -> {
                            // This flips the flag: getAbilitato gives a boolean and the setter
                            // takes an int, so an enabled promo (true) becomes 0 and a disabled
                            // one becomes 1.
                            adapter.getItemSelected().setAbilitato(!adapter.getItemSelected().getAbilitato() ? 1 : 0);
                            // The save counts as a success only when newOrEditPromo returns 0; any
                            // other value shows the error message.
                            if(dbHandler.newOrEditPromo(adapter.getItemSelected(), null) == 0)
                                MessageController.generateMessage(this, DialogType.SUCCESS, "Promozione modificata con successo");
                            else
                                MessageController.generateMessage(this, DialogType.ERROR, "Si è verificato un errore durante la modifica!");

                            // The list reloads after every toggle, so the row shows the stored
                            // state even if the save failed.
                            new PromozioniArticoliActivity.LoadPromoWorker(this).execute();
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                        break;
                }
            }
        });

        // Posting to the view's queue delays the first load, and its progress dialog, until after
        // onCreate has returned.
        recyclerView.post(() -> new PromozioniArticoliActivity.LoadPromoWorker(this).execute());
    }

    /**
     * The action items are rebuilt on each row tap because the third label depends on the current
     * enabled state of the selected promo.
     */
    private final View.OnClickListener handlerRow = v -> {
        funzioniQuickAction.removeActionItems();
        funzioniQuickAction.addActionItem(new ActionItem(1, "Modifica", getResources().getDrawable(R.drawable.ic_edit_w, null)));
        funzioniQuickAction.addActionItem(new ActionItem(2, "Elimina ", getResources().getDrawable(R.drawable.ic_delete, null)));
        funzioniQuickAction.addActionItem(new ActionItem(3, (adapter.getItemSelected().getAbilitato() ? "Disabilita" : "Abilita"), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        funzioniQuickAction.show(v);
    };

    /**
     * A fresh instance is created for each reload, because an AsyncTask can be executed only once.
     */
    private class LoadPromoWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<Promo> promoList;

        LoadPromoWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.load);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            promoList = dbHandler.getPromo();
            // A null list counts as a failed load, and the adapter in place is kept.
            return (promoList != null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
                if (result) {
                    // A new adapter is built each time, so any row selected before the reload is
                    // lost.
                    adapter = new AdapterPromo(mContext, promoList, handlerRow);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
