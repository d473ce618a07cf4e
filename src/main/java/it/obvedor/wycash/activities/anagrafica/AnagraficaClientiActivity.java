/*
 * Shows the customer list in a RecyclerView, loading it on a background task with a text filter
 * and replacing the adapter each time a load finishes. Floating buttons open the customer form
 * either empty or pre-filled from a QR-code scan, and add the returned customer to the adapter
 * when the form closes with a result. The click handler given to the adapter opens a quick-action
 * popup whose edit and delete entries depend on the cashier's permission flags. Delete asks for
 * confirmation and turns the database result code into a message. The search dialog writes the
 * shared searchString field and starts a new load with it.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.adapters.customer.AnagraficaClientiAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.QRCodeAgenziaEntrateDialog;
import it.obvedor.wycash.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AnagraficaClientiActivity extends BasicActivity {

    private DBHandler dbHandler;
    private RecyclerView listView;
    private AnagraficaClientiAdapter myCustomAdapter;
    private FloatingActionButton fab, fabSearch, fabQRCode;
    /**
     * Last filter used, shared by the initial load and SearchDialog, which shows it again when
     * reopened; it is stored already trimmed.
     */
    private String searchString;
    /**
     * Built once in onCreate; it holds only the entries the cashier's flags allow, with action ids
     * 1 for edit and 2 for delete.
     */
    private QuickAction quickAction;

    @Override
    protected void bindView() {
        fab = (FloatingActionButton) findViewById(R.id.fab_plus);
        fabSearch = (FloatingActionButton) findViewById(R.id.fab_search);
        fabQRCode = (FloatingActionButton) findViewById(R.id.fab_qrcode);
        listView = (RecyclerView) findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_anagrafica_clienti);
        setToolBar("Anagrafica Clienti");
        // QR flow: when the scan dialog closes with a JSON object, the soft keyboard is requested
        // visible and the customer form opens pre-filled from that object. Any exception while
        // building or showing the form ends in a generic error message instead of a crash.
        fabQRCode.setOnClickListener(v -> {
            QRCodeAgenziaEntrateDialog dialog = new QRCodeAgenziaEntrateDialog(this);
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.getJsonObject() != null) {
                    try {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        if (dialog.getJsonObject() != null) {
                            NewOrEditCustomerDialog customerDialog = new NewOrEditCustomerDialog(null, null, cassiere, dialog.getJsonObject(), "C");
                            customerDialog.setOnDismissListener(dialogInterface1 -> {
                                // A null customer means the form closed without saving, so the
                                // list is left unchanged.
                                if (customerDialog.getCliente() != null) myCustomAdapter.addItem(customerDialog.getCliente());
                            });
                            customerDialog.show(getSupportFragmentManager());
                        }
                    } catch (Exception e) {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare!", null);
                    }
                }
            });
            dialog.show();
        });
        fab.setOnClickListener(v -> {
            // Manual creation: the form starts empty, and a customer is added to the list only
            // when the form returns one.
            NewOrEditCustomerDialog dialog = new NewOrEditCustomerDialog(null, null, cassiere, null, "C");
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.getCliente() != null) myCustomAdapter.addItem(dialog.getCliente());
            });
            dialog.show(getSupportFragmentManager(), "dialog_customer");
        });
        fabSearch.setOnClickListener(v -> new SearchDialog(AnagraficaClientiActivity.this).show());

        dbHandler = DBHandler.getInstance(this);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        // If neither flag is set the popup has no entries, and the handler below never shows it.
        if (cassiere.getFlagModificaClienti())
            quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaClienti())
            quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));
        // Without create permission both ways of creating a customer are hidden, while search
        // stays available.
        if (!cassiere.getFlagCreaClienti()) {
            fab.hide();
            fabQRCode.hide();
        }
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            // The selection is read from the adapter when the action is clicked, so it is the row
            // whose click opened the popup.
            Cliente itemSelectd = myCustomAdapter.getItemSelectd();
            switch (actionId) {
                case 1:
                    NewOrEditCustomerDialog dialog = new NewOrEditCustomerDialog(itemSelectd, null, cassiere, null, "C");
                    dialog.setOnDismissListener(dialogInterface -> {
                        if (dialog.getCliente() != null)
                            myCustomAdapter.updateItem(myCustomAdapter.getSelected(), dialog.getCliente());
                    });
                    dialog.show(getSupportFragmentManager());
                    break;
                case 2:
                    ConfirmDialog dialogConf = new ConfirmDialog(this, getResources().getString(R.string.warning), "Sei sicuro di voler eliminare il cliente selezionato ?", R.drawable.ic_alert);
                    dialogConf.setPositiveButton("Si", (v -> {
                        // Result codes: -9 means the customer has movements and cannot be deleted,
                        // 0 removes the selected row, and -2 shows a generic error. Any other
                        // value shows no message and leaves the list as it is.
                        switch (dbHandler.deleteCliente(itemSelectd)) {
                            case -9:
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Impossibile eliminare il cliente poichè risulta movimentato.", null);
                                break;
                            case 0:
                                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Cliente eliminato", null);
                                myCustomAdapter.removeSelect();
                                break;
                            case -2:
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.bil27), null);
                                break;
                        }
                    }));
                    dialogConf.setNegativeButton("No", null);
                    dialogConf.show();
                    break;
            }
        });
        // The first load uses an empty filter; later loads come from SearchDialog with the text
        // the user typed.
        searchString = "";
        new LoadMovimentiWorker(this, searchString).execute();
    }

    /**
     * Shared by every adapter the worker creates. The popup is shown only if at least one of its
     * two possible entries was added in onCreate.
     */
    final View.OnClickListener handler = v -> {
        if (cassiere.getFlagModificaClienti() || cassiere.getFlagEliminaClienti()) {
            quickAction.show(v);
            quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
        }
    };

    /**
     * Loads customers matching txtToSearch off the main thread, with a progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private ArrayList<Cliente> listAdapater;
        private final String txtToSearch;
        private CustomProgressDialog pd;

        public LoadMovimentiWorker(Context context, String txtToSearch) {
            mContext = context;
            this.txtToSearch = txtToSearch;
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
            listAdapater = dbHandler.getAllClienti(txtToSearch, 0);
            // Only a null list counts as failure; an empty list is a success and produces an empty
            // adapter.
            return listAdapater != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null) {
                    if (pd.isShowing()) pd.cancel();
                }
                if (result) {
                    // A new adapter is built on every load, so the previous list and its selection
                    // are discarded; edits made through the popup always act on the latest
                    // adapter.
                    myCustomAdapter = new AnagraficaClientiAdapter(mContext, listAdapater, handler);
                    listView.setAdapter(myCustomAdapter);
                } else
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            } catch (Exception e) {
                // Errors while showing the result are logged and reported with the same message as
                // a failed load.
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }

        }
    }

    /**
     * Search popup. It reuses the activity's searchString and starts a fresh LoadMovimentiWorker,
     * which replaces the list.
     */
    private class SearchDialog extends BasicDialog {
        private AppCompatEditText productToSearch;
        private ImageButton searchAnnulla, searchSeleziona;

        public SearchDialog(Context context) {
            super(context);
        }

        @Override
        protected void bindView() {
            searchAnnulla = (ImageButton) findViewById(R.id.searchAnnulla);
            searchSeleziona = (ImageButton) findViewById(R.id.searchSeleziona);
            productToSearch = (AppCompatEditText) findViewById(R.id.productToSearch);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_search_anacli);
            // One listener serves both buttons. Only the confirm button stores the trimmed text
            // and reloads; cancel falls through to dismiss, leaving the list and the stored filter
            // unchanged.
            View.OnClickListener onClickListener = v -> {
                switch (v.getId()) {
                    case R.id.searchSeleziona:
                        searchString = productToSearch.getText().toString().trim();
                        new LoadMovimentiWorker(getMContext(), searchString).execute();
                        break;
                }
                dismiss();
            };
            searchSeleziona.setOnClickListener(onClickListener);
            searchAnnulla.setOnClickListener(onClickListener);
            // Enter acts like the confirm button, but only on key down, so the matching key-up
            // does not trigger a second load. Returning false leaves the event unconsumed.
            productToSearch.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            searchString = productToSearch.getText().toString().trim();
                            dismiss();
                            new LoadMovimentiWorker(getMContext(), searchString).execute();
                            break;
                    }
                return false;
            });
            // Pre-fills the previous filter and puts the cursor at its end. Because searchString
            // is stored trimmed, the trimmed length equals the full text length.
            productToSearch.setText(searchString);
            productToSearch.setSelection(productToSearch.getText().toString().trim().length());

        }
    }
}
