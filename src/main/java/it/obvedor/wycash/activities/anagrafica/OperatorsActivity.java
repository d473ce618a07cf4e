/*
 * Shows the operator (Cassiere) list and lets a user whose getFlagCassieri() is true create, edit,
 * delete or duplicate operators, and copy function-key setups between them. onCreate wires the
 * FAB, a horizontal QuickAction and the OperatoriAdapter, then starts LoadMovimentiWorker, which
 * reads every operator off the UI thread and appends them to the adapter. Row clicks open the
 * QuickAction, whose handler works on myCustomAdapter.getItemSelected(). Create, edit and
 * duplicate all hand over to NewOrEditOperatorActivity and finish this activity, so the list is
 * rebuilt from the database on return. Delete stays here and removes the row from the adapter.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.content.Intent;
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
import it.obvedor.wycash.adapters.OperatoriAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CopiaFunzioniOperatoreDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Depends on the inherited cassiere, ao and thisTavolo fields, which must already be set when
 * onCreate runs after super.onCreate.
 */
public class OperatorsActivity extends BasicActivity {

    private RecyclerView listView;
    private FloatingActionButton fab;
    private DBHandler dbHandler;
    /**
     * Starts empty and is filled once by LoadMovimentiWorker; the QuickAction handler and the
     * delete flow both read its selection.
     */
    private OperatoriAdapter<Cassiere> myCustomAdapter;

    @Override
    protected void bindView() {
        fab = findViewById(R.id.fab_cassieri);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cassieri);
        setToolBar(R.string.mcl32);
        dbHandler = DBHandler.getInstance(this);
        // Hiding only stops the button from being reached; the click listener below is still
        // attached.
        if (!cassiere.getFlagCassieri())
            fab.hide();
        fab.setOnClickListener(v -> {
            // If getCassiere(0, "") returns any operator, creation is blocked and that operator is
            // named in the warning. The same check guards the duplicate action (case 3).
            Cassiere cassiereSenzaPassword = dbHandler.getCassiere(0, "");
            if (cassiereSenzaPassword != null)
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Configurare una password per il cassiere : " + cassiereSenzaPassword.getNominativo() + ", prima di creare un nuovo cassiere!", null);
            else {
                Intent vi = createIntent(NewOrEditOperatorActivity.class, thisTavolo);
                startActivity(vi);
                // Finishing means the list is not kept in memory; the editor's return path must
                // start this activity again to show the change.
                finish();
            }
        });
        final QuickAction mQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        // Without the flag no items are added, and the row click listener below also never shows
        // the menu, so such users can only browse.
        if (cassiere.getFlagCassieri()) {
            mQuickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
            mQuickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));
            mQuickAction.addActionItem(new ActionItem(3, "Duplica", getResources().getDrawable(R.drawable.ic_copy, null), ao.isPro()));
        }
        // Action ids 1, 2 and 3 match the ActionItem ids added above; any other id does nothing.
        mQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            DebugLogger.getInstance().write("SELECTED POSITION", myCustomAdapter.getItemSelected().toString());
            Cassiere cassiereSelezionato = myCustomAdapter.getItemSelected();
            switch (actionId) {
                case 1: {
                    Intent vi = createIntent(NewOrEditOperatorActivity.class, thisTavolo);
                    vi.putExtra("MODIFICA CASSIERE", cassiereSelezionato);
                    startActivity(vi);
                    finish();
                    break;
                }
                case 2: {
                    // Checked before the count test, so deleting yourself always shows el_15, even
                    // when you are the only operator.
                    if (cassiere.getId() == cassiereSelezionato.getId()) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.el_15), null);
                        return;
                    }
                    // Uses the adapter's count, not a database count, so it relies on the list
                    // being fully loaded.
                    if (myCustomAdapter.getItemCount() == 1) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Non puoi eliminare l'unico operatore presente all'interno dell'applicazione.", null);
                        return;
                    }
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle("Attenzione");
                    dialog.setSubtitle("Proseguendo l'operatore selezionato verrà eliminato.");
                    dialog.setIcon(R.drawable.ic_dialog_error);
                    dialog.setPositiveButton("Si, elimina", v -> {
                        // Result codes handled: 0 removes the row, -6 and -4 warn or error, -2
                        // shows a generic error. Any other value shows no message and leaves the
                        // list unchanged.
                        int res = dbHandler.deleteCassiere(cassiereSelezionato.getId());
                        switch (res) {
                            case 0: {
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, getResources().getString(R.string.el_16), null);
                                // Removes by the adapter's selected index, so the selection must
                                // still point at the confirmed row when the button is pressed.
                                myCustomAdapter.removeItem(myCustomAdapter.getSelected());
                                // After removal, for example going from 5 rows to 4, this scrolls
                                // to index 3, the last remaining row.
                                if (myCustomAdapter.getItemCount() > 0)
                                    listView.scrollToPosition(myCustomAdapter.getItemCount() - 1);
                                break;
                            }
                            case -6: {
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.el_17), null);
                                break;
                            }
                            case -4: {
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Sono presenti movimenti cassa associati all'operatore selezionato. Impossibile eliminarlo dal database.", null);
                                break;
                            }
                            case -2: {
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                                break;
                            }
                        }
                    });
                    dialog.setNegativeButton("No", null);
                    dialog.show();
                    break;
                }
                case 3: {
                    Cassiere cassiereSenzaPassword = dbHandler.getCassiere(0, "");
                    if (cassiereSenzaPassword != null)
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Configurare una password per il cassiere : " + cassiereSenzaPassword.getNominativo() + ", prima di creare un nuovo cassiere!", null);
                    else {
                        Intent vi = createIntent(NewOrEditOperatorActivity.class, thisTavolo);
                        vi.putExtra("COPIA_CASSIERE", true);
                        // Passes the selected operator under the same extra key as edit;
                        // COPIA_CASSIERE=true is what tells the two flows apart.
                        vi.putExtra("MODIFICA CASSIERE", cassiereSelezionato);
                        startActivity(vi);
                        finish();
                    }
                    break;
                }
            }
        });
        // Assigned after the QuickAction handler is registered; that is fine because the handler
        // reads myCustomAdapter only when clicked, and clicks need this adapter to exist.
        myCustomAdapter = new OperatoriAdapter<>(this, new ArrayList<>(), v -> {
            if (cassiere.getFlagCassieri()) {
                mQuickAction.show(v);
                mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
            }
        });
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Loading starts with an empty adapter already attached, so the list shows empty until
        // onPostExecute appends the rows.
        new LoadMovimentiWorker(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        // Queries the database on the UI thread each time the menu is built.
        ArrayList<Cassiere> list = dbHandler.getCassieri();
        // The copy-functions entry needs at least two operators and the flag. For example, a list
        // of one operator hides it even for a user with the flag.
        if (list == null || list.size() <= 1 || !cassiere.getFlagCassieri()) {
            MenuItem item = menu.findItem(R.id.action_funzioni);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rebuilt on every menu selection, using the same two-operator and flag conditions as
        // onCreateOptionsMenu; when they fail, the popup has no items.
        QuickAction funzioni = new QuickAction(this, QuickAction.VERTICAL);
        ArrayList<Cassiere> list = dbHandler.getCassieri();
        if (list != null && list.size() >= 2) {
            if (cassiere.getFlagCassieri())
                funzioni.addActionItem(new ActionItem(1, "Copia configurazione tasti funzione", getDrawable(R.drawable.ic_copy)));
        }
        funzioni.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            switch (actionId) {
                case 1: {
                    CopiaFunzioniOperatoreDialog dialog = new CopiaFunzioniOperatoreDialog(this, cassiere);
                    dialog.show();
                    break;
                }
            }
        });
        switch (item.getItemId()) {
            case R.id.action_funzioni: {
                funzioni.show(findViewById(R.id.action_funzioni));
                break;
            }
        }
        // Always defers to the superclass, even after handling action_funzioni, so home or back
        // items keep their inherited behaviour.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Despite its name, it loads operators: the query runs in doInBackground and the results reach
     * the adapter in onPostExecute on the UI thread.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private ArrayList<Cassiere> listAdapater;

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
            listAdapater = dbHandler.getCassieri();
            // A null list means failure; an empty list counts as success and adds nothing.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Exceptions are only logged, so a failure after dismissal leaves an empty list
            // without telling the user.
            try {
                if (pd != null && pd.isShowing())
                    pd.cancel();
                if (aBoolean) {
                    myCustomAdapter.addAllItem(listAdapater);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
