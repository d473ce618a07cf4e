/*
 * Lists the price-list schedules (PianificazioneListini) and lets users create, edit or delete
 * them according to the current cassiere's listino flags. onCreate sets up the RecyclerView, the
 * FAB and a horizontal QuickAction; each row click shows that QuickAction through handlerRow.
 * Every change, whether from dialog dismissal or from the delete result message, runs
 * LoadMovimentiWorker again. The worker reloads schedules, price lists and rooms, then replaces
 * the adapter. Edit and delete use adapter.getItemSelected(), so they rely on the adapter built by
 * the latest load.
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
import it.obvedor.wycash.adapters.AdapterPianificazioneListini;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditPianificazioneListiniDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class PianificazioneListiniActivity extends BasicActivity {

    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private DBHandler dbHandler;
    private QuickAction funzioniQuickAction;
    private AdapterPianificazioneListini adapter;
    /**
     * Reads funzioniQuickAction only when a row is clicked; onCreate assigns it before any adapter
     * exists, so it is never null at click time.
     */
    final private View.OnClickListener handlerRow = view -> funzioniQuickAction.show(view);

    @Override
    protected void bindView() {
        fab = findViewById(R.id.fab_listini);
        recyclerView = findViewById(R.id.listPianificazioni);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_pianificazione_listini);
        setToolBar(R.string.mcl33);
        dbHandler = DBHandler.getInstance(this);
        if (!cassiere.getFlagListinoCrea())
            fab.hide();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        funzioniQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        fab.setOnClickListener(view -> {
            NewOrEditPianificazioneListiniDialog dialog = new NewOrEditPianificazioneListiniDialog(this, cassiere, ao);
            // Reloads on any dismissal, including cancel, so the list is refreshed whether or not
            // anything was saved.
            dialog.setOnDismissListener(dialogInterface -> new LoadMovimentiWorker(this).execute());
            dialog.show(getSupportFragmentManager());
        });
        // Each action is added only if its own flag is set; with neither flag the QuickAction
        // still opens on a row click but has no items.
        if (cassiere.getFlagListinoModifica())
            funzioniQuickAction.addActionItem(new ActionItem(1, "Modifica", getResources().getDrawable(R.drawable.ic_edit_w, getTheme())));
        if (cassiere.getFlagListinoElimina())
            funzioniQuickAction.addActionItem(new ActionItem(2, "Elimina", getResources().getDrawable(R.drawable.ic_delete, getTheme())));
        funzioniQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            switch (actionId) {
                case 1: {
                    // A negative selection means no row is selected, and the action is silently
                    // ignored.
                    if (adapter.getSelected() >= 0) {
                        NewOrEditPianificazioneListiniDialog dialog = new NewOrEditPianificazioneListiniDialog(this, cassiere, ao, adapter.getItemSelected());
                        dialog.setOnDismissListener(dialogInterface -> {
                            new LoadMovimentiWorker(this).execute();
                        });
                        dialog.show(getSupportFragmentManager());
                    }
                    break;
                }
                case 2: {
                    if (adapter.getSelected() >= 0) {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.setTitle("Eliminare la pianificazione");
                        dialog.setSubtitle(new StringBuilder().append("Sei sicuro di voler eliminare la pianificazione : ").append(adapter.getItemSelected().getDescrizione()).toString());
                        dialog.setPositiveButton("Si,elimina", v -> {
                            MainLogger.getInstance(this).writeLog(new StringBuilder().append("Eliminazione pianificazione ").append(adapter.getItemSelected().getDescrizione()).toString());
                            if (dbHandler.deletePianificazioneListini(adapter.getItemSelected().getId())) {
                                // Both outcomes reload the list, but only after the user closes
                                // the message.
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Pianificazione eliminata con successo!", v1 -> new LoadMovimentiWorker(this).execute());
                            } else {
                                MessageController.generateMessage(this, DialogType.ERROR, "Si è verificato un errore durante l'eliminazioen della pianificazione ", v2 -> new LoadMovimentiWorker(this).execute());
                            }
                        });
                        dialog.setNegativeButton("Annulla", null);
                        dialog.show();
                    }
                    break;
                }
            }
        });
        // Posting defers the first load until the RecyclerView's queued work runs, rather than
        // starting it during onCreate.
        recyclerView.post(() -> {
            new LoadMovimentiWorker(this).execute();
        });
    }

    /**
     * Each run builds a fresh adapter, which also resets the selection; the earlier
     * AdapterPianificazioneListini is discarded.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private ArrayList<PianificazioneListini> pianificazioni;
        private HashMap<Integer, Listino> mapListino;
        private HashMap<Long, Sala> mapSale;

        public LoadMovimentiWorker(Context context) {
            this.mContext = context;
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
            pianificazioni = dbHandler.getPianificazioniListini();
            mapListino = dbHandler.getAllListiniMap(true);
            // Rooms are keyed by id, with synthetic entries: 0 is always Banco and -1 is Asporto.
            // For example, a non-restaurant setup gets only key 0, so schedules that reference
            // other room ids find no entry in the map.
            mapSale = new HashMap<>();
            mapSale.put(0L, new Sala(0, "Banco", Sala.TypeSala.BANCO));
            if (ao.isRistorazione()) {
                mapSale.put(-1L, new Sala(-1, "Asporto", Sala.TypeSala.ASPORTO));
                // putAll runs after the synthetic entries, so a database room with id 0 or -1
                // would replace them.
                mapSale.putAll(dbHandler.getAllSaleMap(true));
            }
            // Only the schedule list decides success; the price-list and room maps are passed on
            // as returned.
            return pianificazioni != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
                if (aBoolean) {
                    // The maps let the adapter resolve each schedule's price-list and room ids for
                    // display; a failed load keeps the previous adapter, or none on the first
                    // load.
                    adapter = new AdapterPianificazioneListini(mContext, pianificazioni, mapListino, mapSale, handlerRow);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
