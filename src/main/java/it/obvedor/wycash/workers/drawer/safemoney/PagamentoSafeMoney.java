/*
 * Runs a cash payment on a SafeMoney drawer off the UI thread and reports the outcome to a payment
 * listener. onPreExecute sets up the shared progress dialog with a cancel button and, when
 * completeOperazione is set, an accept-partial button. doInBackground blocks on the device's
 * payment call and posts each progress callback to the UI thread to refresh the amount and button
 * states. onPostExecute turns the HTTP code and device result into one error, cancel or complete
 * callback. The Context must be an Activity, because every callback casts it to reach the UI
 * thread.
 */
package it.obvedor.wycash.workers.drawer.safemoney;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.interfaces.UpdateAmountInsert;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DPaymentResponse;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.SafeMoneyLogger;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.math.BigDecimal;

public class PagamentoSafeMoney extends AsyncTask<Void, Void, SafeMoneyRes<DPaymentResponse>> {

    private final Context mContext;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final double totale;
    private final ProgressDialogCassetto progressDialogCassetto;
    private final boolean completeOperazione;
    /**
     * Built once in the constructor; it is shared by the dialog buttons on the UI thread and by
     * the blocking payment call in the background.
     */
    private final SafeMoney cashRegister;

    public PagamentoSafeMoney(Context c, SafeMoneyConfiguration sfc, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressDialogCassetto dialogCassetto, boolean completeOperazione) {
        this.mContext = c;
        this.totale = totale;
        this.completeOperazione = completeOperazione;
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = dialogCassetto;
        this.cashRegister = new SafeMoney(sfc.getIp(), sfc.getUserName(), sfc.getPassword());
    }

    @Override
    protected void onPreExecute() {
        // If the task was cancelled before it started, the dialog is never configured or shown.
        if (!isCancelled()) {
            progressDialogCassetto.setTitle("Attende inserimento contanti");
            // Both buttons are disabled first so that a second click cannot send another command
            // while the stop request is pending.
            progressDialogCassetto.setBtOperation1("Annulla Operazione", view -> {
                progressDialogCassetto.setBtOperation1Enable(false);
                progressDialogCassetto.setBtOperation2Enable(false);
                SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - Pagamento annullato");
                cashRegister.stopPayment();
            });

            // The accept button exists only when partial completion is allowed; otherwise the
            // dialog offers cancel alone.
            if (completeOperazione)
                progressDialogCassetto.setBtOperation2("Accetta importo inserito", view -> {
                    progressDialogCassetto.setBtOperation2Enable(false);
                    SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - Completa Operazione");
                    // Accepting with nothing inserted is treated as a cancel, by clicking the
                    // cancel button programmatically.
                    if (progressDialogCassetto.getTotalAmountInserted() <= 0) {
                        progressDialogCassetto.performClickButton1();
                        return;
                    }
                    cashRegister.completeOperation();
                });
            progressDialogCassetto.show();
            // Cancel stays disabled until the device reports startOperation, which turns it back
            // on.
            progressDialogCassetto.setBtOperation1Enable(false);
        }
    }

    @Override
    protected SafeMoneyRes<DPaymentResponse> doInBackground(Void... voids) {
        try {
            // Blocks until the device ends the transaction; the listener methods run off the UI
            // thread, so each one posts its dialog changes through runOnUiThread.
            return cashRegister.payment(totale, WycashApplication.getCf(mContext).getDenominazionePuntoVendita(), new UpdateAmountInsert() {
                @Override
                public void startOperation() {
                    ((Activity)mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));
                }

                @Override
                public void updateStatusAmount(double state) {
                    ((Activity)mContext).runOnUiThread(() -> {
                        progressDialogCassetto.updateTotaleMonete(state);
                        // Accept is enabled only for a partial amount, and cancel only while the
                        // amount is below the total. For example, with totale 10 and 4 inserted,
                        // both are enabled; at 10 inserted, both are disabled.
                        progressDialogCassetto.setBtOperation2Enable(progressDialogCassetto.getTotalAmountInserted() > 0 && progressDialogCassetto.getTotalAmountInserted() < totale);
                        progressDialogCassetto.setBtOperation1Enable(progressDialogCassetto.getTotalAmountInserted() < totale);
                    });
                }

                @Override
                public void completeOperation() {
                    ((Activity)mContext).runOnUiThread(() -> {
                        progressDialogCassetto.setBtOperation1Enable(false);
                        progressDialogCassetto.setBtOperation2Enable(false);
                    });
                }
            });
        } catch (Exception e) {
            // Any exception is logged and turned into a null result, which onPostExecute reports
            // as a failure to retrieve the response.
            DebugLogger.getInstance().writeException(e);
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - EXCEPTION : " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            return null;
        } finally {
            // The device connection is released on success and on failure alike.
            cashRegister.disconnect();
        }
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<DPaymentResponse> result) {
        // A cancelled task makes no listener callback.
        if(isCancelled())
            return;
        if(result == null) {
            interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta\nVerifica lo stato del cassetto", DialogType.ERROR, false);
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : null ");
            return;
        }
        switch(result.getResChiamata()) {
            case HttpURLConnection.HTTP_OK:
                // An HTTP 200 can still carry a device error code, and any non-zero result is
                // reported as an error.
                if(result.getResponse().getResult() != 0)
                    interfacciaCassetto.ErrorPagamento("Verificare safemoney codice errore ( "+result.getResponse().getResult() + " ) - "+ result.getResponse().getResDesc(), DialogType.ERROR, false);
                else
                {
                    // An ABORTED transaction is reported as a cancel. Any other status completes
                    // the payment with the paid amount, passed through Precision.round with scale
                    // 2 and ROUND_HALF_UP, together with the amount not dispensed.
                    if(result.getResponse().getTransactionStatus().equals("ABORTED"))
                        interfacciaCassetto.CancelPagamento();
                    else
                        interfacciaCassetto.CompletePagamento(Precision.round(result.getResponse().getPaid(), 2, BigDecimal.ROUND_HALF_UP), result.getResponse().getNotDispensed());
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                interfacciaCassetto.ErrorPagamento("Autenticazione fallita", DialogType.ERROR, false);
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                interfacciaCassetto.ErrorPagamento("Verificare i parametri delle richiesta", DialogType.ERROR, false);
                break;
            default:
                interfacciaCassetto.ErrorPagamento("Errore connessione risposta http (" + result.getResChiamata() + ")", DialogType.ERROR, false);
        }
        // This is logged for every non-null result, after the listener has already been called.
        SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - HTTP : "+result.getResChiamata() + " - RES " + result.getResponse().getResDesc());
    }
}
