/*
 * Runs a cash deposit into the automatic cash device as an AsyncTask. The dialog's single button
 * asks the device to stop accepting money, and it stays disabled until the start callback enables
 * it. doInBackground blocks on the deposit call while keeping the latest inserted total.
 * onPostExecute closes the dialog and reports that total, or an error, to the inventory listener.
 * The listener may be null, and every use checks it.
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VersamentoAutomaticCash extends AsyncTask<Void, Void, ACBasicResponse> {
    private final ProgressDialogCassetto progressDialogCassetto;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final AutomaticCash cashRegister;
    private final Cassiere cassiere;
    private final Context mContext;
    private final Handler btHandler;
    /**
     * Holds the last amount passed to UpdateTotale and is what completion reports; it stays 0 if
     * no update arrived.
     */
    private double totaleInserito;
    private final ExecutorService executor;

    public VersamentoAutomaticCash(Context ctx, VneConfiguration autoCash, Cassiere cassiere, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia, ProgressDialogCassetto progressDialogCassetto) {
        mContext = ctx;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.progressDialogCassetto = progressDialogCassetto;
        this.cassiere = cassiere;
        this.totaleInserito = 0;
        this.cashRegister = new AutomaticCash(autoCash.getIp());
        this.btHandler = new Handler();
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            progressDialogCassetto.setTitle("Attendere inserimento contanti");
            // The button relabels the dialog, disables itself and sends fermaVersamento on the
            // executor. Only a null reply or a req_status other than 1 opens the confirm dialog;
            // otherwise the result arrives through onPostExecute.
            progressDialogCassetto.setBtOperation1("Completa Operazione", view -> {
                progressDialogCassetto.setMessage("Ricezione monete/banconote inserite in corso...");
                progressDialogCassetto.setTitle("Termine richiesta");
                progressDialogCassetto.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Versamento - Annullato ");
                        ACBasicResponse response = cashRegister.fermaVersamento(cassiere.getNominativo());
                        if (response == null || response.getReq_status() != 1) {
                            btHandler.post(() -> {
                                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Versamento - Annullato : " + (response != null ? response.toString() : "null"));
                                progressDialogCassetto.setFindError(true);
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Cassetto in errore.\nAnnullare l'operazione?");
                                confirmDialog.setPositiveButton("Si, annulla operazione", view1 -> {
                                    if (inventoryDrawerTrasnferValigia != null) {
                                        // Confirming hands the cancellation to the listener; with
                                        // no listener nothing further happens.
                                        inventoryDrawerTrasnferValigia.CancelComunication("Operazione cancellata con successo");
                                    }
                                });
                                confirmDialog.setNegativeButton("No", view1 -> progressDialogCassetto.setBtOperation1Enable(true));
                                confirmDialog.show();
                            });
                        }
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                        // After an exception the button is re-enabled so the stop request can be
                        // retried.
                        btHandler.post(() -> progressDialogCassetto.setBtOperation1Enable(true));
                    }
                });
            });
            progressDialogCassetto.show();
            // Kept disabled until the device's start callback arrives.
            progressDialogCassetto.setBtOperation1Enable(false);
        }
    }

    @Override
    protected ACBasicResponse doInBackground(Void... voids) {
        try {
            // Blocks until the deposit ends. StartPagamento enables the button on the UI thread,
            // while UpdateTotale only stores the amount and does not refresh the dialog.
            return cashRegister.versamento(cassiere.getNominativo(), 1, new IVersamento() {
                @Override
                public void StartPagamento() {
                    ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));
                }

                @Override
                public void UpdateTotale(double paidAmount) {
                    totaleInserito = paidAmount;
                }
            });
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        // Exceptions are logged and turned into null, handled below as a failed command.
        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse result) {
        if (!isCancelled()) {
            if (result != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Versamento : " + result.getMess());
                // The dialog is closed for any non-null response, before success or error is
                // reported.
                if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                    progressDialogCassetto.dismiss();
                }
                // Only a deposit poll response counts as success; any other type is an error
                // carrying the translated device message.
                if ((result instanceof AcResVersamentoPoll)) {
                    if (inventoryDrawerTrasnferValigia != null) {
                        inventoryDrawerTrasnferValigia.CompleteComunicatoin(totaleInserito);
                    }
                } else {
                    if (inventoryDrawerTrasnferValigia != null) {
                        inventoryDrawerTrasnferValigia.ErrorComunication("Errore durante la fase di versamento : \n" + ACTraduce.traudceMess(result.getMess()), false, null);
                    }
                }
            } else {
                // On a null result the dialog stays open and its button is re-enabled, so the
                // cashier can press it again.
                if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                    progressDialogCassetto.setBtOperation1Enable(true);
                }
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Versamento : null");
                if (inventoryDrawerTrasnferValigia != null) {
                    inventoryDrawerTrasnferValigia.ErrorComunication("Errore nell'invio del comando", false, null);
                }
            }
        }
    }
}
