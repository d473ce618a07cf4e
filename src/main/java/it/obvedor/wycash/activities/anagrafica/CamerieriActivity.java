/*
 * Lists waiters through an adapter that is created empty in onCreate and filled later by a
 * background load. Create, edit and duplicate all launch NewOrEditCamerieriActivity and then
 * finish this activity. Edit and duplicate pass the selected waiter under "MODIFICA CAMERIERI",
 * and duplicate also sets "copia_cameriere" to true. Delete runs here after a confirmation dialog
 * and updates the adapter in place. Which popup entries exist, and whether the create button
 * shows, depend on the cashier's permission flags.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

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
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class CamerieriActivity extends BasicActivity {

    private FloatingActionButton fab;
    private RecyclerView listView;
    private OperatoriAdapter<Cameriere> myCustomAdapter;
    private DBHandler dbHandler;

    @Override
    protected void bindView() {
        listView = (RecyclerView) findViewById(R.id.listview);
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cameriere);
        setToolBar("Camerieri");
        // Without create permission the add button is hidden; its listener is still set but cannot
        // be reached.
        if (!cassiere.getFlagcreaCamerieri()) fab.hide();
        fab.setOnClickListener(v -> {
            // finish() removes this list from the back stack while the form is open.
            startActivity(createIntent(NewOrEditCamerieriActivity.class, thisTavolo));
            finish();
        });
        dbHandler = DBHandler.getInstance(this);
        QuickAction quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        if (cassiere.getFlagModificaCamerieri())
            quickAction.addActionItem(new ActionItem(1, getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaCamerieri())
            quickAction.addActionItem(new ActionItem(2, getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));
        // Duplicate is action id 3 and is offered only to cashiers allowed to create waiters; its
        // extra argument comes from ao.isPro().
        if (cassiere.getFlagcreaCamerieri())
            quickAction.addActionItem(new ActionItem(3, "Duplica", getResources().getDrawable(R.drawable.ic_copy, null), ao.isPro()));

        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            Cameriere itemSelected = myCustomAdapter.getItemSelected();
            switch (actionId) {
                case 1:
                    Intent intent1 = createIntent(NewOrEditCamerieriActivity.class, thisTavolo);
                    intent1.putExtra("MODIFICA CAMERIERI", itemSelected);
                    startActivity(intent1);
                    finish();
                    break;
                case 2:
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, "Sei sicuro?", "Sei sicuro di voler eliminare il cameriere", R.drawable.ic_alert);
                    confirmDialog.setPositiveButton("Si", (v -> {
                        // Result codes: -6 means the waiter cannot be deleted because at least one
                        // active waiter must remain, 0 removes the selected row, and -2 shows a
                        // generic error. Any other value shows nothing.
                        switch (dbHandler.deleteCameriere(itemSelected.getId())) {
                            case -6:
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Almeno un cameriere attivo", null);
                                break;
                            case 0:
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Cameriere eliminato", null);
                                myCustomAdapter.removeItem(myCustomAdapter.getSelected());
                                // The guard skips scrolling when the list becomes empty. For
                                // example, deleting one of 3 rows leaves 2, so the list scrolls to
                                // position 1, the last row.
                                if (myCustomAdapter.getItemCount() > 0)
                                    listView.scrollToPosition(myCustomAdapter.getItemCount() - 1);
                                break;
                            case -2:
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.bil27), null);
                                break;
                        }
                    }));
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    break;
                case 3:
                    Intent intent = createIntent(NewOrEditCamerieriActivity.class, thisTavolo);
                    intent.putExtra("MODIFICA CAMERIERI", itemSelected);
                    intent.putExtra("copia_cameriere", true);
                    startActivity(intent);
                    finish();
                    break;
            }
        });
        // Creating the adapter before the load lets the click handler and the RecyclerView be set
        // up right away. The popup opens only with edit or delete permission, so a cashier who has
        // only the create flag never reaches the duplicate entry.
        myCustomAdapter = new OperatoriAdapter<>(this, new ArrayList<>(), v -> {
            if (cassiere.getFlagEliminaCamerieri() || cassiere.getFlagModificaCamerieri()) {
                quickAction.show(v);
                quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
            }
        });
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setAdapter(myCustomAdapter);
        new LoadMovimentiWorker(this).execute();
    }


    /**
     * Fetches every waiter in the background behind a progress dialog and appends the result to
     * the adapter created in onCreate.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private ArrayList<Cameriere> listAdapater;
        private CustomProgressDialog pd;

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
            listAdapater = dbHandler.getAllCamerieri();
            // A null result leaves the adapter empty, and no error message is shown.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null) {
                    if (pd.isShowing()) pd.dismiss();
                }
                if (result) {
                    // Items are appended to whatever the adapter already holds rather than
                    // replacing it. This works because the list is loaded once per activity
                    // instance.
                    myCustomAdapter.addAllItem(listAdapater);
                }
            } catch (Exception e) {
                // Failures are only logged; the user sees no message, unlike on the customer
                // screen.
                DebugLogger.getInstance().writeException(e);
            }
        }

    }

}
