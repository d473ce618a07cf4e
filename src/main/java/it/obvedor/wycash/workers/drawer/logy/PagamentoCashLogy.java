/*
 * Runs one cash payment on the device at the configured IP and port, reporting the outcome through
 * a CassettoController.PagamentoListner. onPreExecute sets up a progress dialog supplied by the
 * caller, with a cancel button that stays disabled until the connection exists. doInBackground
 * connects, enables that button on the UI thread, sends OP_PAYMENT for the cash amount and always
 * disconnects. onPostExecute reports the outcome through CompletePagamento or ErrorPagamento. Each
 * of the three stages returns early if the task was cancelled. The payments list passed in is the
 * one sent in both the payment and the cancel commands.
 */
package it.obvedor.wycash.workers.drawer.logy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.cashlogy.CashlogyProtocol;
import it.brasabex.cashlogy.CashlogyReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.CashlogyLogger;
import it.obvedor.wycash.models.drawer.CashLogyConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PagamentoCashLogy extends AsyncTask<Void, Void, CashlogyReplyPacketData> {

    private final Context mContext;
    private final Handler btHander;
    private final double totale;
    private final Cassiere cassiere;
    /**
     * Same list object the caller passed in, so the constructor's default entry is also visible to
     * the caller.
     */
    private final ArrayList<CashlogyModels.Payment> payments;
    /**
     * Cash amount to request from the device; 0 means the whole totale, as resolved in
     * doInBackground.
     */
    private double contanti;
    private CashlogyProtocol cashlogyProtocol;
    private final String data;
    private final ProgressDialogCassetto progressDialogCassetto;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ExecutorService executor;
    private final CashLogyConfiguration configuration;


    public PagamentoCashLogy(Context mContext, CashLogyConfiguration configuration, double totale, double contanti, CassettoController.PagamentoListner interfacciaCassetto, Cassiere cassiere, ArrayList<CashlogyModels.Payment> payments, ProgressDialogCassetto progressDialogCassetto) {
        this.mContext = mContext;
        this.contanti = contanti;
        this.totale = totale;
        this.cassiere = cassiere;
        this.data = DateController.internToday();
        this.progressDialogCassetto = progressDialogCassetto;
        btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.payments = payments;
        executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.configuration = configuration;
        // Guarantees at least one payment line: with an empty list, one CASH payment for the full
        // totale is added.
        if(payments.isEmpty()){
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, totale));
        }
    }

    @Override
    protected void onPreExecute() {
        if (this.isCancelled()) {
            return;
        }
        progressDialogCassetto.setTitle("Attende inserimento contanti");
        progressDialogCassetto.setBtOperation1("Annulla Operazione", view -> {
            progressDialogCassetto.setBtOperation1Enable(false);
            // Runs off the UI thread because writeCommand blocks; the UI work goes back through
            // btHander.
            executor.submit(() -> {
                try {

                    // The cancel command carries totale, whereas the payment command in
                    // doInBackground carries contanti.
                    String com = CashlogyProtocol.OP_CANCEL + "|" + CashlogyModels.getInstance(
                            CashlogyProtocol.OP_CANCEL,
                            CashlogyModels.TP_RECEIPT,
                            totale,
                            data,
                            WycashApplication.getAo(mContext).getPiva(),
                            cassiere.getNominativo(),
                            payments
                    ).getJSONObj() + "\n";
                    CashlogyReplyPacketData result = cashlogyProtocol.writeCommand(com);
                    // On a non-zero reply the user chooses to abandon the payment through the
                    // listener or to re-enable cancel for another try.
                    if (result.getStatus() != 0) {
                        btHander.post(() -> {
                            try {
                                ConfirmDialog dial = new ConfirmDialog(mContext, "Attenzione", "Messaggio di errore : " + result.getReceivedString() + "\nAnnullare l'operazione?");
                                dial.setPositiveButton("Si, annulla operazione", view1 -> interfacciaCassetto.CancelPagamento());
                                dial.setNegativeButton("No", view1 -> progressDialogCassetto.setBtOperation1Enable(true));
                                dial.show();
                            } catch (Exception ex) {
                                DebugLogger.getInstance().writeException(ex);
                                CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + ex.getMessage());
                                cashlogyProtocol.disconnect();
                            }
                        });
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    // A failure while sending shows the same choice, worded with the exception
                    // message instead of the device reply.
                    btHander.post(() -> {
                        ConfirmDialog dial = new ConfirmDialog(mContext, "Attenzione", "Messaggio di errore : " + ex.getMessage() + "\nAnnullare l'operazione?");
                        dial.setPositiveButton("Si, annulla operazione", view1 -> interfacciaCassetto.CancelPagamento());
                        dial.setNegativeButton("No", view1 -> progressDialogCassetto.setBtOperation1Enable(true));
                        dial.show();
                    });
                }
                // Posted after any confirm dialog post, so the button is disabled again before the
                // user answers; only the "No" choice re-enables it.
                btHander.post(() -> progressDialogCassetto.setBtOperation1Enable(false));
            });
        });
        progressDialogCassetto.show();
        // Kept disabled after showing until doInBackground has created the connection that the
        // cancel path writes through.
        progressDialogCassetto.setBtOperation1Enable(false);
    }

    @Override
    protected CashlogyReplyPacketData doInBackground(Void... params) {
        if (this.isCancelled()) {
            return null;
        }

        try {
            // A zero cash amount means the whole total is paid in cash, e.g. totale 30.0 with
            // contanti 0 requests 30.0.
            if (contanti == 0) {
                contanti = totale;
            }

            cashlogyProtocol = new CashlogyProtocol(CashlogyLogger.getInstance(mContext), this.configuration.getIp(), this.configuration.getPorta());
            ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));

            String com = CashlogyProtocol.OP_PAYMENT + "|"
                    + CashlogyModels.getInstance(
                    CashlogyProtocol.OP_PAYMENT,
                    CashlogyModels.TP_RECEIPT,
                    contanti,
                    data,
                    WycashApplication.getAo(mContext).getPiva(),
                    cassiere.getNominativo(),
                    payments
            ).getJSONObj() + "\n";

            // The reply is returned after the finally block has closed the connection.
            return cashlogyProtocol.writeCommand(com);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + ex.getMessage());
        } finally {
            if (cashlogyProtocol != null) {
                cashlogyProtocol.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final CashlogyReplyPacketData result) {
        if (this.isCancelled()) {
            return;
        }
        if (result != null) {
            // A non-zero status is reported as a failure; every ErrorPagamento call here passes
            // false as its last argument.
            if (result.getStatus() != 0) {
                switch (result.getStatus()) {
                    case 1:
                        interfacciaCassetto.ErrorPagamento("Transazione annullata dall'utente", DialogType.WARNING, false);
                        break;
                    case 2:
                        interfacciaCassetto.ErrorPagamento("Attenzione si è verificato un errore", DialogType.ERROR, false);
                        break;
                    case 3:
                        interfacciaCassetto.ErrorPagamento("Transazione annullata", DialogType.WARNING, false);
                        break;
                    default:
                        interfacciaCassetto.ErrorPagamento("Errore generico", DialogType.ERROR, false);
                        break;
                }
            } else {
                // On success the cash amount is pushed into the dialog first, and the dialog's
                // running total is then read back.
                progressDialogCassetto.updateTotaleMonete(contanti);
                // This local totale hides the field; the comparison below uses this.totale, the
                // amount due.
                double totale = progressDialogCassetto.getTotalAmountInserted();
                // Change is added only when the inserted amounts cover the amount due. E.g. with
                // amount due 30.0, import inserted 0 and a running total of 30.0, the check 30.0
                // >= 30.0 passes, so a resto of 2.0 gives 32.0.
                if ((progressDialogCassetto.getImportInserted() + progressDialogCassetto.getTotalAmountInserted()) >= this.totale) {
                    totale += result.getResto();
                }
                progressDialogCassetto.updateTotaleMonete(totale);
                // The listener receives the final total and the change the device could not
                // dispense.
                interfacciaCassetto.CompletePagamento(totale, result.getRestoNoErogato());
            }
        } else {
            // A null result comes from an exception in doInBackground, including a failed
            // connection.
            interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta", DialogType.ERROR, false);
        }
    }
}
