/*
 * Runs one cash payment on an automatic cash device as an AsyncTask. onPreExecute wires the
 * progress dialog's cancel button and, if requested, its accept button, then shows the dialog with
 * both buttons disabled. doInBackground blocks on the device's payment call. The start callback
 * stores the transaction id and enables the buttons, so the button tasks on the executor can send
 * that id. onPostExecute maps the final response to the listener's complete, cancel or error
 * callbacks, and starts a logout on its own thread whenever the response is non-null.
 */
package it.obvedor.wycash.workers.drawer.automaticcash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.interfaces.IPayment;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoAnnulla;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoStart;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPagamentoPoll;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.AutomaticCashLogger;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class PagamentoAutomaticCash extends AsyncTask<Void, Void, ACBasicResponse> {

    private final ProgressDialogCassetto progressDialogCassetto;

    private final double totale;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final AutomaticCash cashRegister;
    private final Cassiere cassiere;
    private final ExecutorService executor;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the constructing
     * thread; the task must be built on the UI thread for these posts to reach the dialog.
     */
    private final Handler btHander;
    /**
     * Decides whether the accept button is added, and whether the start callback enables it.
     */
    private final boolean completeOperazione;
    /**
     * Starts empty and is set by the start callback on the background thread. The button tasks
     * read it on the executor, and both buttons stay disabled until that callback enables them.
     */
    private String transaction;
    private final Context mContext;

    public PagamentoAutomaticCash(Context context, VneConfiguration conf, double newTotal, Cassiere cass, CassettoController.PagamentoListner changeDrawerListner, ProgressDialogCassetto progressDialogCassetto, boolean completeOperazione) {
        this.mContext = context;
        this.totale = newTotal;
        this.btHander = new Handler();
        this.interfacciaCassetto = changeDrawerListner;
        this.progressDialogCassetto = progressDialogCassetto;
        // Each button press submits its device request here, so the network call never runs on the
        // UI thread.
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.completeOperazione = completeOperazione;
        this.cassiere = cass;
        this.cashRegister = new AutomaticCash(conf.getIp());
        this.transaction = "";
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            progressDialogCassetto.setTitle("Attende inserimento contanti");
            progressDialogCassetto.setBtOperation1("Annulla Operazione", view -> {
                // The button disables itself before the request so a second tap cannot send a
                // second cancel. A successful reply changes nothing here, and only a null reply or
                // a req_status other than 1 opens the confirm dialog.
                progressDialogCassetto.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Pagamento -  Pagamento annullato");
                        ACBasicResponse resultAcAnnulla = cashRegister.annullaPagamento(cassiere.getNominativo(), transaction);
                        if (resultAcAnnulla == null || resultAcAnnulla.getReq_status() != 1) {
                            btHander.post(() -> {
                                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Pagamento -  Pagamento annullato: " + (resultAcAnnulla != null ? resultAcAnnulla.toString() : "null"));
                                progressDialogCassetto.setFindError(true);
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Cassetto in errore.\nAnnullare l'operazione?");
                                confirmDialog.setPositiveButton("Si, annulla operazione", view1 -> {
                                    // If money was already inserted, an inventory error is printed
                                    // for that amount before the listener is told the payment was
                                    // cancelled.
                                    if (progressDialogCassetto.getTotalAmountInserted() > 0) {
                                        new StampaErroreInventario(mContext, progressDialogCassetto.getTotalAmountInserted(), false).execute();
                                    }
                                    interfacciaCassetto.CancelPagamento();
                                });
                                confirmDialog.setNegativeButton("No", view1 -> {
                                    // Answering no gives the cashier the cancel button back so
                                    // they can retry.
                                    progressDialogCassetto.setBtOperation1Enable(true);
                                });
                                confirmDialog.show();
                            });
                        }
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                        // After an exception the button is re-enabled so the cancel can be
                        // retried.
                        btHander.post(() -> progressDialogCassetto.setBtOperation1Enable(true));
                    }
                });
            });
            if (completeOperazione) {
                progressDialogCassetto.setBtOperation2("Accetta importo inserito", view -> {
                    progressDialogCassetto.setBtOperation2Enable(false);
                    executor.submit(() -> {
                        try {
                            AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Pagamento -  Completa Operazione ");
                            // With nothing inserted, accepting means the same as cancelling, so
                            // the cancel button's click is replayed on the UI thread.
                            if (progressDialogCassetto.getTotalAmountInserted() <= 0) {
                                btHander.post(progressDialogCassetto::performClickButton1);
                            } else {
                                // Uses the three-argument form with 1, unlike the cancel path; the
                                // same failure test decides whether the confirm dialog appears.
                                ACBasicResponse result = cashRegister.annullaPagamento(cassiere.getNominativo(), transaction, 1);
                                if (result == null || result.getReq_status() != 1) {
                                    btHander.post(() -> {
                                        AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Pagamento -  Completa Operazione: " + (result != null ? result.toString() : "null"));
                                        progressDialogCassetto.setFindError(true);
                                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Cassetto in errore.\nAnnullare l'operazione?");
                                        confirmDialog.setPositiveButton("Si, annulla operazione", view1 -> {
                                            // Unlike the cancel path, confirming here prints no
                                            // inventory error before notifying the listener.
                                            interfacciaCassetto.CancelPagamento();
                                        });
                                        confirmDialog.setNegativeButton("No", view1 -> {
                                            progressDialogCassetto.setBtOperation2Enable(true);
                                        });
                                        confirmDialog.show();
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            DebugLogger.getInstance().writeException(ex);
                        }
                    });
                });
            }
            // The dialog is shown before both buttons are disabled; they are enabled only once the
            // device reports the transaction started.
            progressDialogCassetto.show();
            progressDialogCassetto.setBtOperation1Enable(false);
            progressDialogCassetto.setBtOperation2Enable(false);
        }
    }

    @Override
    protected ACBasicResponse doInBackground(Void... voids) {
        try {
            // Blocks until the device returns a final response. Both callbacks run off the UI
            // thread, so dialog changes go through runOnUiThread, which needs mContext to be an
            // Activity.
            return cashRegister.pagamento(totale, cassiere.getNominativo(), new IPayment() {
                @Override
                public void StartPagamento(String transactionID) {
                    transaction = transactionID;
                    ((Activity) mContext).runOnUiThread(() -> {
                        progressDialogCassetto.setBtOperation1Enable(true);
                        progressDialogCassetto.setBtOperation2Enable(completeOperazione);
                    });
                }

                @Override
                public void UpdatePagamento(double paidAmount) {
                    ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.updateTotaleMonete(paidAmount));
                }
            });
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        // Any exception is logged and becomes null, which onPostExecute reports as a failure to
        // read the response.
        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse result) {
        if (!isCancelled()) {
            if (result != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Pagamento : " + result.getTipo() + "|" + result.getMess() + "|" + result.getReq_status());
                // A start response as the final result means the transaction never began; its
                // message is translated through ACTraduce.
                if (result instanceof AcResPagamentoStart) {
                    interfacciaCassetto.ErrorPagamento("Errore nell'avviare la transazione : \n" + ACTraduce.traudceMess(result.getMess()), DialogType.ERROR, false);
                } else if (result instanceof AcResPagamentoPoll) {
                    AcResPagamentoPoll resultFinal = (AcResPagamentoPoll) result;
                    // A poll result still marked in progress, or with a req_status other than 1,
                    // is treated as an error even though polling ended.
                    if (resultFinal.isInCorso() || result.getReq_status() != 1) {
                        interfacciaCassetto.ErrorPagamento("Si è verificato un errore : " + result.getMess(), DialogType.ERROR, false);
                    } else {
                        DettaglioPagamento dettaglioPagamento = resultFinal.getDettaglioPagamento();
                        switch (dettaglioPagamento.getStato()) {
                            case DELETED:
                            case RETURNED:
                                interfacciaCassetto.CancelPagamento();
                                break;
                            case PENDING:
                                interfacciaCassetto.ErrorPagamento("Cassetto in stato di attessa", DialogType.WARNING, false);
                                break;
                            case COMPLETED:
                            case NOTCOMPLED:
                            case PARTIAL:
                                // The first argument is inserted minus total, for example 20
                                // inserted on a 12.5 total gives 7.5; it is passed to
                                // Utils.substract together with the device's own resto value.
                                double resto = Utils.substract(dettaglioPagamento.getImportoIserito() - totale, dettaglioPagamento.getResto());
                                interfacciaCassetto.CompletePagamento(dettaglioPagamento.getImportoIserito(), resto);
                                break;
                        }
                    }
                } else if (result instanceof AcResPagamentoAnnulla) {
                    interfacciaCassetto.ErrorPagamento("Errore durante la transazione : \n" + ACTraduce.traudceMess(result.getMess()), DialogType.ERROR, false);
                }
                // Logout runs only after a non-null response; the null branch below skips it.
                launchLogout();
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Pagamento : null");
                interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta", DialogType.ERROR, false);
            }
        }
    }

    /**
     * Runs the logout on a new thread because onPostExecute is on the UI thread; a JSONException
     * is only written to the device log.
     */
    private void launchLogout() {
        new Thread(() -> {
            try {
                cashRegister.logout(cassiere.getNominativo());
            } catch (JSONException e) {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - LOGOUT : " + e.getMessage());
            }
        }).start();
    }
}
