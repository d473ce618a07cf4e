/*
 * Shows the receipt and takeaway numbering counters in a list, and lets the user edit one counter
 * or reset the numbering after a confirmation. onCreate wires the close and reset buttons, then
 * posts loadPage. loadPage builds an empty adapter and starts LoaderTaskWorker, which reads the
 * counters off the main thread and fills the adapter when done. An edit made through
 * ContatoriEditDialog is saved only when the value actually changed: the takeaway row goes to a
 * preference, and every other row goes through ComandeController.
 */
package it.obvedor.wycash.dialogs.fiscal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterContatori;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ContatoriEditDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

class ContantoriDialog extends BasicDialog {
    private final Configuration cf;
    private final Cassiere cassiere;
    private ImageButton btClose;
    private RecyclerView list;
    private AdapterContatori adapter;
    private AppCompatButton btAzzeraContatori;

    public ContantoriDialog(Context context, Configuration cf, Cassiere cassiere) {
        super(context);
        this.cf = cf;
        this.cassiere = cassiere;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_contatori);
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btAzzera:
                    // The log entry is written as soon as the button is pressed, before the user
                    // confirms or cancels.
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "AZZERAMENTO CONTATORI MANUALE");
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Azzeramento contatori", "Sei sicuro do voler azzerare i contatori?");
                    confirmDialog.setPositiveButton("Azzera", view -> {
                        // A confirmed reset clears the ticket counters, sets the incremental order
                        // number to 0 and the takeaway number to 1. Closing the success message
                        // also closes this dialog.
                        ComandeController.AzzeraContatoriTicket(getMContext());
                        Utils.SavePreference("NUMERAZIONE_COMANDE_INCREMENTALE", 0, getMContext());
                        Utils.SavePreference("NUMERAZIONE_ASPORTO", 1, getMContext());
                        MessageController.generateMessage(getMContext(), DialogType.SUCCESS, "Sono stati azzerati : \nNumerazione Asporto\nNumerazione Ticket", view1 -> dismiss());
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
            }
        };
        btClose.setOnClickListener(listener);
        btAzzeraContatori.setOnClickListener(listener);

        // Handler() binds to the current thread's looper, so loadPage runs on the UI thread about
        // 100 ms after onCreate returns, by which time bindView has filled the fields it uses.
        new Handler().postDelayed(this::loadPage, 100);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        list = findViewById(R.id.listView);
        btAzzeraContatori = findViewById(R.id.btAzzera);
    }

    private void loadPage() {
        View.OnClickListener listener = view -> {
            // getClicked stays null until a row has been tapped; a tap in that state does nothing.
            if (adapter.getClicked() != null) {
                // The value before editing is kept so the dismiss listener can tell whether
                // anything changed.
                long previousContatore = adapter.getClicked().getContatore();
                ContatoriEditDialog dialog = new ContatoriEditDialog(getMContext(), cassiere, adapter.getClicked());
                dialog.setOnDismissListener(di -> {
                    adapter.updateItemSelected();
                    // For example, changing the takeaway row from 12 to 1 stores 1 in
                    // NUMERAZIONE_ASPORTO, while an unchanged value writes nothing.
                    if (previousContatore != adapter.getClicked().getContatore()) {
                        if (adapter.getClicked().getSerie().equalsIgnoreCase("Numerazione Asporto"))
                            Utils.SavePreference("NUMERAZIONE_ASPORTO", adapter.getClicked().getContatore(), getMContext());
                        else
                            ComandeController.SaveForceContatore(getMContext(), adapter.getClicked());
                    }
                });
                dialog.show();
            }
        };
        // The adapter starts empty and must exist before the worker runs, because onPostExecute
        // adds items to it.
        adapter = new AdapterContatori(getMContext(), new ArrayList<>(), listener);
        list.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        list.requestFocus();
        new LoaderTaskWorker(getMContext()).execute();
    }

    public class LoaderTaskWorker extends AsyncTask<Void, Void, Void> {

        private final Context mContext;
        private CustomProgressDialog customProgressDialog;
        /**
         * This field shadows the dialog's RecyclerView also named list; inside the worker, list
         * means the loaded counters.
         */
        private ArrayList<Contatore> list;
        private final DBHandler dbHandler;

        public LoaderTaskWorker(Context context) {
            this.mContext = context;
            dbHandler = DBHandler.getInstance(context);
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Lettura dei contatori in corso");
            customProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<StpComanda> listPrinter = dbHandler.getAllStpComandas();
            list = ComandeController.getListContatori(mContext, cf, listPrinter);
            // The takeaway counter is not among the printer counters, so it is put at index 0 from
            // its preference, which defaults to 1.
            list.add(0, new Contatore("Numerazione Asporto", (int) Utils.LoadPreferences("NUMERAZIONE_ASPORTO", mContext, "int", 1)));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread: the progress dialog closes before the results or a warning
            // are shown.
            customProgressDialog.dismiss();
            if (!list.isEmpty()) {
                adapter.addAllItem(list);
            } else {
                MessageController.generateMessage(mContext, DialogType.WARNING, "Nessun contatore trovato");
            }
        }
    }


}
