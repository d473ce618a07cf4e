/*
 * Runs a cash-float deposit session on the AutomaticCash device. versamento is called with amount
 * 0 and blocks in doInBackground while money is inserted, feeding the running total through an
 * IVersamento listener. A ProgressDialogCassetto shows the session. Its button is enabled only
 * once the device reports StartPagamento, and pressing it sends fermaVersamento on a separate
 * executor, because the task's own worker thread is still blocked in versamento. If stopping
 * fails, the user is asked on the main thread whether to abandon; otherwise versamento returns and
 * onPostExecute reports the last total to the callback.
 */
package it.obvedor.wycash.workers.drawer.automaticcash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.interfaces.IVersamento;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResVersamentoPoll;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.AutomaticCashLogger;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FondoCassaAutomaticCash extends AsyncTask<Void,Void,ACBasicResponse> {

    private final Context mContext;
    /**
     * Created in the constructor, so it binds to the looper of the constructing thread. Posts from
     * the executor show dialogs and rely on this being the UI thread.
     */
    private final Handler btHander;
    /**
     * Runs fermaVersamento concurrently with the versamento call that occupies the AsyncTask
     * worker.
     */
    private final ExecutorService executor;
    private ProgressDialogCassetto pdc;
    private final AutomaticCash cash;
    /**
     * Last total reported by UpdateTotale; it stays 0.00 if the device never reports one.
     */
    private double totaleInserto;
    private final Cassiere cassiere;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;

    public FondoCassaAutomaticCash(Context context,
                                   VneConfiguration configuration,
                                   Cassiere cassiere,
                                   IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia){
        this.mContext = context;
        this.totaleInserto = 0.00;
        this.cassiere = cassiere;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.btHander = new Handler();
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.cash = new AutomaticCash(configuration.getIp());
    }

    @Override
    protected void onPreExecute() {
        this.pdc = new ProgressDialogCassetto(mContext);
        this.pdc.setMessage("Invio richiesta...");
        this.pdc.setTitle("Inserimento monete/banconote");
        // The button is disabled at once so that a second press cannot send another stop request
        // while one is in flight.
        this.pdc.setBtOperation1("Completa operazione",view -> {
            pdc.setBtOperation1Enable(false);
            this.executor.submit(() -> {
                try {
                    AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Fonda cassa - Pagamento annullato");
                    final ACBasicResponse cmdResponse = this.cash.fermaVersamento(cassiere.getNominativo());
                    // A null reply or any req_status other than 1 means the device did not confirm
                    // the stop.
                    if (cmdResponse == null || cmdResponse.getReq_status() != 1) {
                        btHander.post(() -> {
                            AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Fonda cassa - Errore annullamento pagamento : " + (cmdResponse != null ? cmdResponse.toString() : "null"));
                            pdc.setFindError(true);
                            final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Cassetto in errore.\nAnnullare l'operazione?");
                            confirmDialog.setPositiveButton("Si, annulla operazione", view1 -> {
                                // A positive inserted total is printed via StampaErroreInventario
                                // before the cancel callback, so an abandoned session still leaves
                                // a printed amount.
                                if (pdc.getTotalAmountInserted() > 0) {
                                    new StampaErroreInventario(mContext, pdc.getTotalAmountInserted(), false).execute();
                                }
                                inventoryDrawerTrasnferValigia.CancelComunication("Operazione cancellata");
                            });
                            // Declining re-enables the button so the stop can be retried.
                            confirmDialog.setNegativeButton("No", view1 -> pdc.setBtOperation1Enable(true));
                            confirmDialog.show();
                        });
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            });
        });
        this.pdc.show();
        // Kept disabled until StartPagamento enables it from the device listener.
        this.pdc.setBtOperation1Enable(false);
    }

    @Override
    protected void onPostExecute(ACBasicResponse t) {
        // The dialog is closed before any callback, whatever the outcome.
        if (this.pdc != null) {
            if (this.pdc.isShowing()) {
                this.pdc.dismiss();
            }
        }
        if (t != null) {
            AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Fonda cassa : " + t.getMess());
            // Only an AcResVersamentoPoll reply is treated as the end of a deposit; any other
            // response type is reported as a failed request.
            if (t instanceof AcResVersamentoPoll) {
                if (t.getReq_status() == 1) {
                    // Example: if UpdateTotale last reported 50.0, the callback receives 50.0.
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(this.totaleInserto);
                } else {
                    inventoryDrawerTrasnferValigia.ErrorComunication("Si è verificato un errore durante la fase di fondocassa : \n"+ACTraduce.traudceMess(t.getMess()), false, null);
                }
            }else {
                inventoryDrawerTrasnferValigia.ErrorComunication("Si è verificato un errore durante l'invio della richiesta!",false,null);
            }
        } else {
            inventoryDrawerTrasnferValigia.ErrorComunication("Errore nel recupero della risposta",false,null);
            AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Fonda cassa : " + "null");
        }
    }

    @Override
    protected ACBasicResponse doInBackground(Void... voids) {
        try {
            return this.cash.versamento(this.cassiere.getNominativo(), 0, new IVersamento() {
                @Override
                public void StartPagamento() {
                    ((Activity) mContext).runOnUiThread(() -> pdc.setBtOperation1Enable(true));
                }

                @Override
                public void UpdateTotale(double totaleInserto) {
                    FondoCassaAutomaticCash.this.totaleInserto = totaleInserto;
                }
            });
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }
}
