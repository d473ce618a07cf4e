/*
 * Runs a cash payment of a fixed total on a PagAmico drawer, mirrors the inserted money in a
 * ProgressDialogCassetto and hands the outcome to a CassettoController.PagamentoListner.
 * onPreExecute opens the drawer connection and wires a cancel button whose request runs on a
 * separate executor thread, because the task's own thread stays blocked inside pagamento.
 * doInBackground waits for the payment while the library's callbacks update the dialog on the UI
 * thread. onPostExecute translates machine errors, may show them as a popup, then reports
 * completion, cancellation or a machine error; a null result means the call threw.
 */
package it.obvedor.wycash.workers.drawer.pagamico;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import it.brasabex.pagaamicolibrary.interfaces.UpdateAmountInsert;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncasso;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.pagaamicolibrary.protocol.TraduceError;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.PagaAmicoLogger;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PagamentoPagAmico extends AsyncTask<Void, Void, PagAmicoResultAbstract> {

    private final PagamicoConfiguration configuration;
    private final Context mContext;
    /**
     * Assigned in onPreExecute only when the task is not cancelled; doInBackground uses it without
     * a null check.
     */
    private PagAmico cashRegister;
    private final double totale;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ProgressDialogCassetto progressDialogCassetto;
    private final boolean completeOperazione;
    /**
     * A cached pool lets the cancel request run while the AsyncTask thread is blocked in
     * pagamento; each press of the button submits a new task.
     */
    private final ExecutorService executor;

    public PagamentoPagAmico(Context context, PagamicoConfiguration configuration,
                             double totale,
                             CassettoController.PagamentoListner interfacciaCassetto,
                             ProgressDialogCassetto progressDialogCassetto,
                             boolean completeOperazione) {
        this.mContext = context;
        this.totale = totale;
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressDialogCassetto;
        this.completeOperazione = completeOperazione;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.configuration = configuration ;
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            progressDialogCassetto.setTitle("Attende inserimento contanti");
            cashRegister = new PagAmico(configuration.getIp(),configuration.getPorta(),PagaAmicoLogger.getInstance(mContext));
            // Both buttons are disabled as soon as cancel is pressed, so a second request cannot
            // be sent while annulloPagamento runs; its failures are only logged and nothing is
            // reported to the listener from here.
            progressDialogCassetto.setBtOperation1("Annulla Operazione", view -> {
                progressDialogCassetto.setBtOperation1Enable(false);
                progressDialogCassetto.setBtOperation2Enable(false);
                executor.submit(() -> {
                    try {
                        PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - Pagamento annullato");
                        cashRegister.annulloPagamento();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - Pagamento annullato | " + e.getMessage());
                    }
                });
            });
        }
        // The dialog opens with both buttons disabled; cancel becomes available only when the
        // library calls startOperation.
        progressDialogCassetto.show();
        progressDialogCassetto.setBtOperation1Enable(false);
        progressDialogCassetto.setBtOperation2Enable(false);
    }

    @Override
    protected PagAmicoResultAbstract doInBackground(Void... voids) {
        PagAmicoResultAbstract pagAmicoResultAbstract;
        try {
            // The runOnUiThread calls cast mContext to Activity, so this task must be given an
            // Activity context.
            pagAmicoResultAbstract = cashRegister.pagamento(totale, new UpdateAmountInsert() {
                @Override
                public void startOperation() {
                    ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));
                }

                @Override
                public void updateStatusAmount(double amount) {
                    ((Activity) mContext).runOnUiThread(() -> {
                        progressDialogCassetto.updateTotaleMonete(amount);
                        // Reads the total after updateTotaleMonete so the buttons follow the new
                        // amount: with totale 10.00 and 4.00 inserted, the second button and
                        // cancel are enabled; at 10.00 both are disabled because nothing is left
                        // to pay.
                        progressDialogCassetto.setBtOperation2Enable(progressDialogCassetto.getTotalAmountInserted() > 0 && progressDialogCassetto.getTotalAmountInserted() < totale);
                        progressDialogCassetto.setBtOperation1Enable(progressDialogCassetto.getTotalAmountInserted() < totale);
                    });
                }
            });
            return pagAmicoResultAbstract ;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - EXCEPTION : " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            // Returning null after disconnect makes onPostExecute report a retrieval error and
            // advise checking the drawer.
            cashRegister.disconnect();
        }
        return null ;
    }

    @Override
    protected void onPostExecute(PagAmicoResultAbstract pagAmicoResultAbstract) {
        if (!isCancelled()) {
            if (pagAmicoResultAbstract != null) {
                String errori;
                try {
                    // The error list is turned into a string with "0" appended before translation;
                    // if translation throws, a fixed message replaces it so the payment outcome is
                    // still reported.
                    errori = TraduceError.traduceErrorList(pagAmicoResultAbstract.getErrorList() + "0");
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    errori = "Si è verificato un errore nella lettura degli errori!";
                }
                // Stays 0 when the translation is empty, so no popup is shown and the result is
                // not delayed.
                long ritardo = 0;
                if (!errori.isEmpty()) {
                    interfacciaCassetto.ShowPopUpMessage(errori);
                    // The result is reported a second later, so the popup can render first.
                    ritardo = 1000;
                }
                Runnable esito = () -> {
                // A non-zero result reports a machine error with the translated code. A zero
                // result that is an incasso completes the payment with the amount rounded half up
                // to two decimals (12.346 becomes 12.35). Any other zero result counts as a
                // cancellation.
                if (pagAmicoResultAbstract.getResult() != 0) {
                    interfacciaCassetto.ErrorPagamento("Errore macchina : " + TraduceError.errorCodeParser(pagAmicoResultAbstract.getErrorCode()), DialogType.ERROR, false);
                    PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : Errore macchina : " + TraduceError.errorCodeParser(pagAmicoResultAbstract.getErrorCode()) + " (" + pagAmicoResultAbstract.getErrorCode() + ")");
                } else {
                    PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : OK");
                    if (pagAmicoResultAbstract instanceof PagAmicoResultIncasso) {
                        interfacciaCassetto.CompletePagamento(Precision.round(((PagAmicoResultIncasso) pagAmicoResultAbstract).getAmountIncassato(), 2, BigDecimal.ROUND_HALF_UP), ((PagAmicoResultIncasso) pagAmicoResultAbstract).getAmountNotErogato());
                    } else {
                        interfacciaCassetto.CancelPagamento();
                        // Built with the configuration constructor, so the drawer display is
                        // cleared with no dialog or extra message.
                        new LaunchClearDisplayWorker(mContext, configuration).execute();
                    }
                }
                };
                // Without a popup the result is reported at once.
                if (ritardo > 0)
                    new Handler(Looper.getMainLooper()).postDelayed(esito, ritardo);
                else esito.run();
            } else {
                // Reached only when doInBackground returned null after an exception.
                PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : NULL ");
                interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta\nVerifica lo stato del cassetto", DialogType.ERROR, false);
            }
        }
    }
}
