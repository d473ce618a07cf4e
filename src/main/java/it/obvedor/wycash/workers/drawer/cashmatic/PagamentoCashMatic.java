/*
 * Runs one cash payment on a CashMatic machine as an AsyncTask and drives the progress dialog
 * while money is inserted. onPreExecute builds the CashMatic client and wires the dialog's two
 * buttons. Their handlers send cancel or finish requests on a background executor and post any
 * error dialog back through btHander. doInBackground blocks in the library's pagamento call, whose
 * callbacks enable the buttons and update the inserted total. onPostExecute turns the returned
 * ResultTransaction into an ErrorPagamento, CancelPagamento or CompletePagamento call on the
 * listener. cashRegister, shared by all these steps, is only set in onPreExecute.
 */
package it.obvedor.wycash.workers.drawer.cashmatic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert;
import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.cashmaticalibray.protocol.ResultTransaction;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.CMProtocolLogger;
import it.obvedor.wycash.loggers.drawers.CashMaticLogger;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PagamentoCashMatic extends AsyncTask<Void, Void, ResultTransaction> {

    private final Context mContext;
    private final double totale;
    private final Handler btHander;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ProgressDialogCassetto progressDialogCassetto;
    private final ExecutorService executor;
    private final CashMaticConfiguration configuration;
    /**
     * When false the second button is never configured here, so the user can only wait for the
     * full amount or cancel.
     */
    private final boolean completeOperazione;
    private CashMatic cashRegister;

    public PagamentoCashMatic(Context mContext, CashMaticConfiguration configuration, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressDialogCassetto progressDialogCassetto, boolean completeOperazione) {
        this.mContext = mContext;
        this.totale = totale;
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // the task must be built on the UI thread for posted dialogs and button changes to run
        // there.
        this.btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressDialogCassetto;
        // Used by both button handlers so the blocking cancel and finish requests run off the UI
        // thread while doInBackground is still waiting in pagamento.
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.configuration = configuration;
        this.completeOperazione = completeOperazione;
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            progressDialogCassetto.setTitle("Attende inserimento contanti");
            cashRegister = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
            // Both buttons are disabled first so a second tap cannot send another request. Any
            // value other than -16 from deletePagamento is handled as a failure and asks whether
            // to abandon the payment. On -16 this handler does nothing more and the buttons stay
            // disabled.
            progressDialogCassetto.setBtOperation1("Annulla Operazione", v -> {
                progressDialogCassetto.setBtOperation1Enable(false);
                progressDialogCassetto.setBtOperation2Enable(false);
                executor.submit(() -> {
                    try {
                        CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - Pagamento annullato");
                        if (cashRegister.deletePagamento() != -16) {
                            btHander.post(() -> {
                                CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - Errore annullamento pagamento");
                                progressDialogCassetto.setFindError(true);
                                ConfirmDialog btConfirm = new ConfirmDialog(mContext, "Attenzione", "Cassetto in errore.\nAnnullare l'operazione?");
                                btConfirm.setPositiveButton("Si, annulla operazione", vi -> {
                                    // Money already inside the machine is printed through
                                    // StampaErroreInventario before the listener is told of the
                                    // cancel; with zero inserted only the listener is called.
                                    if (progressDialogCassetto.getTotalAmountInserted() > 0)
                                        new StampaErroreInventario(mContext, progressDialogCassetto.getTotalAmountInserted(), false).execute();
                                    interfacciaCassetto.CancelPagamento();
                                });
                                btConfirm.setNegativeButton("No", vi -> progressDialogCassetto.setBtOperation1Enable(true));
                                btConfirm.show();
                            });
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        // If the request throws, the cancel button is re-enabled on the UI thread
                        // so the user can retry.
                        btHander.post(() -> progressDialogCassetto.setBtOperation1Enable(true));
                    }
                });
            });
            if (completeOperazione) {
                progressDialogCassetto.setBtOperation2("Accetta importo inserito", v -> {
                    progressDialogCassetto.setBtOperation2Enable(false);
                    executor.submit(() -> {
                        try {
                            CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - Completa Operazione");
                            // With nothing inserted there is nothing to accept, so the tap becomes
                            // a tap on the cancel button and follows the cancel path.
                            if (progressDialogCassetto.getTotalAmountInserted() > 0) {
                                // The element at index 4 of finishPagamento's result is compared
                                // to -16. Any other value opens the same abandon-or-retry dialog,
                                // whose "No" re-enables this button.
                                if (cashRegister.finishPagamento().get(4) != -16) {
                                    btHander.post(() -> {
                                        CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - Errore Completamento pagamento");
                                        progressDialogCassetto.setFindError(true);
                                        ConfirmDialog btConfirm = new ConfirmDialog(mContext, "Attenzione", "Cassetto in errore.\nAnnullare l'operazione?");
                                        btConfirm.setPositiveButton("Si, annulla operazione", vi -> interfacciaCassetto.CancelPagamento());
                                        btConfirm.setNegativeButton("No", vi -> progressDialogCassetto.setBtOperation2Enable(true));
                                        btConfirm.show();
                                    });
                                }
                            } else
                                btHander.post(progressDialogCassetto::performClickButton1);
                        } catch (Exception e) {
                            // Unlike the cancel handler, an exception here leaves the accept
                            // button disabled.
                            DebugLogger.getInstance().writeException(e);
                            CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - Exception " + e.getMessage());
                        }
                    });
                });
            }
        }
        // These lines run even when the task is cancelled. The buttons stay disabled until the
        // library calls startOperarition.
        progressDialogCassetto.show();
        progressDialogCassetto.setBtOperation1Enable(false);
        progressDialogCassetto.setBtOperation2Enable(false);
    }

    @Override
    protected ResultTransaction doInBackground(Void... voids) {
        try {
            // Blocks until the machine finishes. The callbacks cast mContext to Activity to reach
            // the UI thread, so the context must be an Activity.
            return cashRegister.pagamento(
                    totale,
                    progressDialogCassetto.getNumtransaction(),
                    new UpdateAmountInsert() {
                        @Override
                        public void startOperarition() {
                            ((Activity) mContext).runOnUiThread(() -> {
                                progressDialogCassetto.setBtOperation1Enable(true);
                                progressDialogCassetto.setBtOperation2Enable(false);
                            });
                        }

                        @Override
                        public void updateStatusAmount(double amount) {
                            ((Activity) mContext).runOnUiThread(() -> {
                                progressDialogCassetto.updateTotaleMonete(amount);
                                // Example with totale 10: at 4 inserted both buttons are enabled,
                                // at 0 only cancel is enabled, and at 10 or more both are
                                // disabled.
                                progressDialogCassetto.setBtOperation2Enable(progressDialogCassetto.getTotalAmountInserted() > 0 && progressDialogCassetto.getTotalAmountInserted() < totale);
                                progressDialogCassetto.setBtOperation1Enable(progressDialogCassetto.getTotalAmountInserted() < totale);
                            });
                        }
                    });
        } catch (Exception e) {
            // After any failure the client is disconnected and synced again, and a failure there
            // is only logged. The null return becomes the "Errore nel recupero della risposta"
            // error.
            DebugLogger.getInstance().writeException(e);
            CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - EXCEPTION : " + e.getMessage() + " ->  DISCONECT AND RESYNC");
            try {
                cashRegister.disconnect();
                cashRegister.sync();
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento(RESYNC) - EXCEPTION : " + ex.getMessage());
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResultTransaction resultT) {
        if (!isCancelled()) {
            if (resultT != null) {
                // Only a result of -16 counts as success. Otherwise error -85 gives the
                // banknote-drawer message, -84 the coin-drawer message, and any other error the
                // traduceMessage text for the result code.
                if (resultT.getResult() != -16)
                    if (resultT.getError() == -85 || resultT.getError() == -84) {
                        interfacciaCassetto.ErrorPagamento("Errore macchina : ".concat((resultT.getError() == -85) ? "Cassetto banconote in errore!" : "Cassetto monete in errore"), DialogType.ERROR, false);
                        CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : Errore macchina : ".concat((resultT.getError() != -85) ? "Cassetto monete in errore" : "Cassetto banconote in errore!"));
                    } else {
                        CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : ERRORE ");
                        interfacciaCassetto.ErrorPagamento(ResultTransaction.traduceMessage(resultT.getResult()), DialogType.ERROR, false);
                    }
                else {
                    CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : OK");
                    // If amount is 20.00 and amountDispense is 20.00, the difference is 0 and the
                    // listener gets a cancel. If amountDispense is 5.00, it is 15, so
                    // CompletePagamento receives 20.00 rounded half up to two decimals plus
                    // getAmountNotDispense.
                    if (Utils.substract(resultT.getAmount(), resultT.getAmountDispense()) <= 0.0d) {
                        interfacciaCassetto.CancelPagamento();
                    } else {
                        interfacciaCassetto.CompletePagamento(Precision.round(resultT.getAmount(), 2, BigDecimal.ROUND_HALF_UP), resultT.getAmountNotDispense());
                    }
                }
            } else {
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : NULL ");
                interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta", DialogType.ERROR, false);
            }
        }
    }
}
