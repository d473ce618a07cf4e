/*
 * Shows the stored invoice payments in a list and lets the user add, edit or delete them. Rows
 * come from DBHandler.getPagamentiFtpa, read by LoadMovimentiWorker off the UI thread and passed
 * to the adapter. The plus button opens an empty NewOrEditPaymentFtpaDialog. Tapping a row opens a
 * quick-action popup whose actions work on the adapter's selected item. Each add, edit or
 * successful delete starts a new load, so the list shows the database contents afterwards.
 */
package it.obvedor.wycash.dialogs.ftpa;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ftpa.AdapterPaymentFtpa;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditPaymentFtpaDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class PaymentFtpaListDIalog extends BasicDialog {

    /**
     * The shared DBHandler instance, used both for the background load and for deletes run
     * directly on the UI thread.
     */
    private final DBHandler dbHandler;
    //Adapters
    private AdapterPaymentFtpa adapter;

    //Views
    private RecyclerView recyclerView;
    private ImageButton fabPlus;
    private AppCompatTextView txtTitle;
    private QuickAction quickAction;

    public PaymentFtpaListDIalog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_list_paymentftpa);
        txtTitle.setText("Pagamenti Fattura");
        fabPlus.setOnClickListener(view -> {
            NewOrEditPaymentFtpaDialog ftpaDialog = new NewOrEditPaymentFtpaDialog(getContext());
            // The list is reloaded when the payment dialog closes, whether or not anything was
            // saved.
            ftpaDialog.setOnDismissListener(dialogInterface -> new LoadMovimentiWorker(getContext()).execute());
            ftpaDialog.show();
        });
        fabPlus.setVisibility(View.VISIBLE);
        // Action ids 1 and 2 are what the click listener switches on, so changing one here means
        // changing its case below.
        quickAction = new QuickAction(getMContext(), QuickAction.HORIZONTAL);
        quickAction.addActionItem(new ActionItem(1, "Modifica", ResourcesCompat.getDrawable(getResources(), R.drawable.ic_edit, null)));
        quickAction.addActionItem(new ActionItem(2, "Elimina", ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete, null)));
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    // Edit and delete both use adapter.getItemSelected(), the row whose tap opened
                    // the popup.
                    NewOrEditPaymentFtpaDialog ftpaDialog = new NewOrEditPaymentFtpaDialog(getContext(), adapter.getItemSelected());
                    ftpaDialog.setOnDismissListener(dialogInterface -> new LoadMovimentiWorker(getContext()).execute());
                    ftpaDialog.show();
                    break;
                case 2:
                    // A failed delete leaves the list as it is and shows an error; only success
                    // starts a reload.
                    boolean success = dbHandler.deletePagamentoFtpa(adapter.getItemSelected());
                    if (success) {
                        new LoadMovimentiWorker(getContext()).execute();
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore durante l' eliminare il pagamento!");
                    }
                    break;
            }
        });
        // The adapter starts empty and is filled by the worker; each row tap shows the
        // quick-action popup anchored to the tapped view.
        adapter = new AdapterPaymentFtpa(getMContext(), new ArrayList<>(), view -> quickAction.show(view));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Posting the first load to the RecyclerView delays it until the view's message queue
        // runs, after the dialog has been set up.
        recyclerView.post(() -> new LoadMovimentiWorker(getContext()).execute());
    }

    @Override
    protected void bindView() {
        // The shared list layout's message text and confirm button are not used here, so they are
        // hidden.
        findViewById(R.id.txtMessage).setVisibility(View.GONE);
        findViewById(R.id.btConferma).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.listView);
        txtTitle = findViewById(R.id.txtTitle);
        fabPlus = findViewById(R.id.btAdd);
        findViewById(R.id.btClose).setOnClickListener(view -> this.dismiss());

        // Inflates a payment row into the header area so the column titles line up with the list
        // rows, then sets each text child in bold WhiteSmoke.
        LayoutInflater.from(getContext()).inflate(R.layout.item_row_paymentftpa, findViewById(R.id.llHeader), true);
        LinearLayout linearLayout = findViewById(R.id.llItemPos);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof AppCompatTextView) {
                ((AppCompatTextView) linearLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.WhiteSmoke));
                ((AppCompatTextView) linearLayout.getChildAt(i)).setTypeface(null, Typeface.BOLD);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        // Sets the dialog window's fullscreen flag each time the dialog starts.
        dialogWindow.setFlags(LinearLayout.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Loads all payments in the background under a progress dialog; the Boolean result is false
     * when the database returns no list.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private ArrayList<PagamentoFTPA> list;
        private CustomProgressDialog pd;

        public LoadMovimentiWorker(Context mContext) {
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
            list = dbHandler.getPagamentiFtpa();
            return list != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
                // Items reach the adapter only when a list was returned. Any exception while
                // updating the UI is logged and not rethrown.
                if (success)
                    adapter.addAllItem(list);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

}
