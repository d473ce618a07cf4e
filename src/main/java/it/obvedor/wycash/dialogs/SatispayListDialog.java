/*
 * Shows a paged list of Satispay payments filtered by status, and lets the user accept or reject
 * the selected payment against a sale total. Each load hides the action buttons and starts a
 * ListPaymentSatispayWorker. Its callback either appends a page or replaces the adapter, depending
 * on the shared canAddItem flag, which also gates paging on scroll. The status buttons set
 * paymentStatus and reload from the start, and onCreate ends by clicking the pending button so the
 * first load happens. A successfully accepted payment is stored and the dialog dismissed, so the
 * caller reads it through getSatisPayItem.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.AdapterSatispayItem;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.eletronicpayment.satispay.SatisPayController;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.satispay.IListSatisPay;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.workers.eletronicpayment.satispay.ListPaymentSatispayWorker;
import it.obvedor.wycash.workers.eletronicpayment.satispay.UpdatePaymentSatispayWorker;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SatispayListDialog extends BasicDialog {

    private ImageButton btClose;
    private AppCompatButton btAccetta, btRifiuta, btAttesa, btAccettati, btCancellati;
    private ImageButton btRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView list;

    /**
     * True only after a completed load reports that more pages exist; every fresh load clears it
     * first, so the callback replaces the adapter instead of appending to it.
     */
    private boolean canAddItem;
    private AdapterSatispayItem adapter;

    private SatispayItem selectedSatisPay;
    /**
     * Null until a status button is clicked; the click posted at the end of onCreate sets it to
     * PENDING before the first load runs.
     */
    private SatispayItem.PaymentStatus paymentStatus;
    private final Configuration configuration;
    /**
     * Sale total that a payment being accepted is compared against.
     */
    private final double totale;

    public SatispayListDialog(Context ctx, double totale) {
        super(ctx);
        configuration = WycashApplication.getCf(ctx);
        canAddItem = false;
        selectedSatisPay = null;
        this.totale = totale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_satispay_list);
        list.setLayoutManager(new LinearLayoutManager(getMContext()));
        list.setItemAnimator(new DefaultItemAnimator());
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // Pull-to-refresh reloads from the first page; clearing canAddItem makes the callback
        // build a new adapter rather than append.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            canAddItem = false;
            load("");
        });
        btClose.setOnClickListener(view -> SatispayListDialog.this.dismiss());

        btRefresh.setOnClickListener(view -> {
            swipeRefreshLayout.setRefreshing(true);
            canAddItem = false;
            load("");
        });

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page only when the list cannot scroll further down, the last
                // load said more exist, and no load is already running; the refreshing check stops
                // repeated scroll events from firing duplicate requests. The adapter's last id is
                // passed as the paging cursor.
                if (!recyclerView.canScrollVertically(1) && canAddItem && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                    load(adapter != null ? adapter.getLastId() : "");
                }
            }
        });

        // The tags carry each button's status, so one listener can serve all three buttons.
        btAttesa.setTag(SatispayItem.PaymentStatus.PENDING);
        btAccettati.setTag(SatispayItem.PaymentStatus.ACCEPTED);
        btCancellati.setTag(SatispayItem.PaymentStatus.CANCELED);

        // Works like a radio group: all three are deactivated, then only the clicked one is marked
        // active, and its status drives a reload from the first page.
        View.OnClickListener clickStateListener = view -> {
            btAttesa.setActivated(false);
            btAccettati.setActivated(false);
            btCancellati.setActivated(false);
            view.setActivated(true);
            paymentStatus = (SatispayItem.PaymentStatus) view.getTag();
            canAddItem = false;
            swipeRefreshLayout.setRefreshing(true);
            load("");
        };

        btCancellati.setOnClickListener(clickStateListener);
        btAccettati.setOnClickListener(clickStateListener);
        btAttesa.setOnClickListener(clickStateListener);

        // Shared by accept and reject; the action is chosen by view id, so any id other than
        // btRifiuta means ACCEPT. Nothing happens when no item is selected.
        View.OnClickListener clickManageListener = view -> {
            SatispayItem data = adapter.getSelected();

            if (data != null) {
                SatisPayController.PaymentAction action = view.getId() == R.id.btRifiuta ? SatisPayController.PaymentAction.CANCEL : SatisPayController.PaymentAction.ACCEPT;
                ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler " + (action.equals(SatisPayController.PaymentAction.ACCEPT) ? "accettere" : "rifituare") + " il pagamento?");
                dialog.setPositiveButton("Si,conferma", view1 -> {
                    if (action.equals(SatisPayController.PaymentAction.ACCEPT)) {
                        // Only an accept is checked against the sale total. A positive resto
                        // blocks the accept with a warning; a negative one asks for a second
                        // confirmation before updating; zero goes straight to the update. A reject
                        // skips these checks.
                        double resto = Utils.substract(data.getTotale(), totale);
                        if (resto > 0) {
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Il pagamento supera il totale vendita", null);
                            return;
                        } else if (resto < 0) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Il pagamento selezionato non copre il totale vendita.\nVuoi continuare?");
                            confirmDialog.setPositiveButton("Si,continua", view2 -> updatePayment(data, action));
                            confirmDialog.setNegativeButton("No, torna indietro ", null);
                            confirmDialog.show();
                            return;
                        }
                    }
                    updatePayment(data, action);
                });
                dialog.setNegativeButton("No, torna indietro ", null);
                dialog.show();
            }
        };

        btAccetta.setOnClickListener(clickManageListener);
        btRifiuta.setOnClickListener(clickManageListener);
        // Posting defers the click until the view is ready, so the first load runs with PENDING
        // selected and its button shown as active.
        btAttesa.post(() -> btAttesa.performClick());
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btRefresh = findViewById(R.id.btRefresh);
        btAttesa = findViewById(R.id.btAttesa);
        btAccettati = findViewById(R.id.btAccettati);
        btCancellati = findViewById(R.id.btCancellati);
        list = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        btAccetta = findViewById(R.id.btAccetta);
        btRifiuta = findViewById(R.id.btRifiuta);
    }


    /**
     * Receives list results and errors from ListPaymentSatispayWorker; every path stops the
     * refresh spinner.
     */
    private final IListSatisPay completeWorker = new IListSatisPay() {
        @Override
        public void completeOperation(ArrayList<SatispayItem> result, boolean canAddItem) {
            // Appends only when the dialog was paging and an adapter exists; otherwise a new
            // adapter replaces the old one. Its selection listener shows accept and reject only
            // while an item is selected.
            if (SatispayListDialog.this.canAddItem && adapter != null)
                adapter.addItem(result);
            else {
                adapter = new AdapterSatispayItem(getMContext(), result, view -> {
                    if (adapter.getSelected() != null) {
                        btRifiuta.setVisibility(View.VISIBLE);
                        btAccetta.setVisibility(View.VISIBLE);
                    } else {
                        btRifiuta.setVisibility(View.GONE);
                        btAccetta.setVisibility(View.GONE);
                    }
                });
                list.setAdapter(adapter);
            }
            swipeRefreshLayout.setRefreshing(false);
            // The worker's flag for further pages is stored only after the append-or-replace
            // choice, because that choice reads the old value.
            SatispayListDialog.this.canAddItem = canAddItem;
        }

        @Override
        public void errorResponse(int responseCode, String message) {
            swipeRefreshLayout.setRefreshing(false);
            SatispayListDialog.this.canAddItem = false;
            // A 200 response carrying a message is shown as a warning, any other code as an error;
            // closing the message clears the list.
            MessageController.generateMessage(getMContext(), null, responseCode == HttpURLConnection.HTTP_OK ? DialogType.WARNING : DialogType.ERROR, message, view -> {
                if (adapter != null)
                    adapter.clear();
            });
        }
    };

    private void load(String lastId) {
        // The action buttons stay hidden during any load and reappear only when the selection
        // listener sees a selected item.
        btRifiuta.setVisibility(View.GONE);
        btAccetta.setVisibility(View.GONE);
        ListPaymentSatispayWorker worker = new ListPaymentSatispayWorker(getMContext(), paymentStatus, this.configuration.getKeyIdSatispay(), lastId, completeWorker);
        worker.execute();
    }



    /**
     * Sends the action for the item's id. A successful accept stores the item and dismisses the
     * dialog. A successful reject reloads the list at once, and any failure reloads after its
     * error message is closed.
     */
    private void updatePayment(SatispayItem data, SatisPayController.PaymentAction action) {
        UpdatePaymentSatispayWorker updateWorker = new UpdatePaymentSatispayWorker(getMContext(), this.configuration.getKeyIdSatispay(), data.getId(), action, (responseCode, message) -> {
            canAddItem = false;
            switch (action) {
                case ACCEPT:
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        selectedSatisPay = data;
                        dismiss();
                    } else
                        MessageController.generateMessage(getMContext(), null, DialogType.ERROR, message, view -> {
                            btRefresh.performClick();
                        });
                    break;
                case CANCEL:
                    if (responseCode == HttpURLConnection.HTTP_OK)
                        btRefresh.performClick();
                    else
                        MessageController.generateMessage(getMContext(), null, DialogType.ERROR, message, view -> {
                            btRefresh.performClick();
                        });
                    break;
            }
        });
        updateWorker.execute();
    }

    /**
     * Null unless an accept returned HTTP 200 while this dialog was open.
     */
    public SatispayItem getSatisPayItem() {
        return selectedSatisPay;
    }

}
