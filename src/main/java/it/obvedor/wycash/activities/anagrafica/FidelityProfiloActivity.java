/*
 * Lists card profiles in a RecyclerView and lets the cashier create, edit and delete them, with
 * each action gated by a cassiere permission flag. One adapter is created empty in onCreate and
 * filled by LoaderWorker, which queries DBHandler in the background. The same worker runs again
 * after an edit dialog closes or a delete message is dismissed, and it passes the selected
 * position so that row stays selected. A single horizontal QuickAction, built once, is the popup
 * for every row.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.content.DialogInterface;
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
import it.obvedor.wycash.adapters.AdapterFidelityProfili;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCardProfiloDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;

import java.util.ArrayList;

public class FidelityProfiloActivity extends BasicActivity {

    private RecyclerView listProfili;
    private AdapterFidelityProfili adapterFidelityProfili;
    private DBHandler dbHandler;
    private FloatingActionButton fab;

    @Override
    protected void bindView() {
        listProfili = findViewById(R.id.listFidelity);
        fab = findViewById(R.id.fab_add);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_fidelity_profilo);
        setToolBar("Profili Fidelity/Gift/Prepagate");

        dbHandler = DBHandler.getInstance(this);

        // The list reloads after the new-profile dialog is dismissed, with no position to restore.
        fab.setOnClickListener(view -> NewOrEditCardProfiloDialog.display(getSupportFragmentManager(), cassiere, dialogInterface -> new LoaderWorker(this).execute()));

        // Without the create flag the add button is removed from view. Without the edit or delete
        // flags, the popup built below simply lacks those items.
        if (!cassiere.getFlagCreaProfiloCard())
            fab.setVisibility(View.GONE);

        listProfili.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listProfili.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //istanzio QuickAction
        final QuickAction mQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        //Creo il menu item
        if (cassiere.getFlagModificaProfiloCard())
            mQuickAction.addActionItem(new ActionItem(1, "Modifica", getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaProfiliCard())
            mQuickAction.addActionItem(new ActionItem(2, "Elimina", getResources().getDrawable(R.drawable.ic_delete, null)));
        //Imposto il listener su tutti i menu item
        mQuickAction.setOnActionItemClickListener(achtionProfilo);

        View.OnClickListener listener = (View v) -> {
            mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
            mQuickAction.show(v);
        };

        //istanzio l' adapter, dichiaro l' arraylist e imposto la listview
        adapterFidelityProfili = new AdapterFidelityProfili(this, new ArrayList<>(), listener);
        listProfili.setAdapter(adapterFidelityProfili);
        new LoaderWorker(this).execute();
    }

    /**
     * Handles popup ids 1 (edit) and 2 (delete), and ignores any other id. Both listeners reload
     * using the adapter's selected position as it is when they run.
     */
    private final QuickAction.OnActionItemClickListener achtionProfilo = (quickAction1, pos, actionId) -> {
        //prelevo il profilo selezionato al momento del click
        DialogInterface.OnDismissListener dismissListener =
                dialogInterface -> {
                    new LoaderWorker(FidelityProfiloActivity.this, adapterFidelityProfili.getSelected()).execute();

                };
        View.OnClickListener positiveListener = view -> new LoaderWorker(FidelityProfiloActivity.this, adapterFidelityProfili.getSelected()).execute();

        // The selected profile is read at tap time and passed to the edit dialog.
        final FidelityProfilo profilo = adapterFidelityProfili.getItemSelected();
        switch (actionId) {
            case 1:
                NewOrEditCardProfiloDialog.display(getSupportFragmentManager(), cassiere, profilo, dismissListener);
                break;
            case 2:
                // The delete runs synchronously on the UI thread. 0 is success and -6 is a
                // failure; any other code is reported as the profile still being associated. In
                // every case, confirming the message reloads the list.
                int response = dbHandler.deleteProfiloFidelity(adapterFidelityProfili.getItemSelected().getId());
                switch (response) {
                    case 0:
                        MessageController.generateMessage(FidelityProfiloActivity.this, cassiere, DialogType.SUCCESS, "Il profilo selezionato è stato eliminato.", positiveListener);
                        break;
                    case -6:
                        MessageController.generateMessage(FidelityProfiloActivity.this, cassiere, DialogType.ERROR, "Errore durante l'eliminazione del profilo selezionato", positiveListener);
                        break;
                    default:
                        MessageController.generateMessage(FidelityProfiloActivity.this, cassiere, DialogType.WARNING, "Il profilo risulta associato.\nNon è possibile eliminarlo.", positiveListener);
                        break;
                }
                break;
        }
    };

    /**
     * Loads all profiles and pushes them into the existing adapter instead of creating a new one.
     * The selected position defaults to -1.
     */
    class LoaderWorker extends AsyncTask<Void, Void, Integer> {
        private final Context mContext;
        private final int selected;
        private CustomProgressDialog pd;
        private ArrayList<FidelityProfilo> profili;

        public LoaderWorker(Context context) {
            this(context, -1);
        }

        public LoaderWorker(Context context, int selected) {
            this.mContext = context;
            this.selected = selected;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento profili fidelity...");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Passes an empty type array, false and null. The returned code is 0 for a list and -6
            // for null, but onPostExecute checks profili directly.
            profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[0], false, null);
            return profili != null ? 0 : -6;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // When the query returns null, the progress dialog closes and the adapter keeps its
            // old items without any message.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (profili != null) {
                adapterFidelityProfili.setItems(profili);
                listProfili.scrollToPosition(selected);
                adapterFidelityProfili.setSelected(selected);
            }
        }
    }
}
