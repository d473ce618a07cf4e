/*
 * Runs one card payment on a POS terminal through PagAmico, away from the UI thread. onPreExecute
 * builds the PagAmico connection from the EPay17 host and port and wires the progress dialog's
 * cancel button. doInBackground blocks in pagamentoPos until the terminal answers. onPostExecute
 * dismisses the dialog and turns the result type into exactly one listener call. The pagAmico
 * field is shared by these steps and by the cancel task, so onPreExecute must run before either of
 * them uses it.
 */
package it.obvedor.wycash.workers.eletronicpayment.pagamico;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.pagaamicolibrary.interfaces.IUpdateState;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAnnullo;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncassoPos;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.loggers.drawers.PagaAmicoLogger;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class PagamentoPagAmicoPosWorker extends AsyncTask<Void, Void, PagAmicoResultAbstract> {

    private final Context mContext;
    private final EPay17 cfPagamico;
    private final double value;
    private final CustomProgressDialog customProgressDialog;
    private final PosController.PagamentoListner pagamentoListner;
    /**
     * Runs the cancel request on its own thread. doInBackground is blocked inside pagamentoPos,
     * and the UI thread should not block on the terminal connection.
     */
    private final ExecutorService executor;
    private PagAmico pagAmico;

    public PagamentoPagAmicoPosWorker(Context context, EPay17 configurationPos, double value, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoListner) {
        this.mContext = context;
        this.value = value;
        this.customProgressDialog = customProgressDialog;
        this.cfPagamico = configurationPos;
        this.pagamentoListner = pagamentoListner;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }



    @Override
    protected void onPreExecute() {
        // Created here rather than in the constructor. The cancel lambda and doInBackground both
        // read this instance, so it must exist before either runs.
        pagAmico = new PagAmico(cfPagamico.getIp(), cfPagamico.getPorta(), PagaAmicoLogger.getInstance(mContext));
        customProgressDialog.setActionButton("Annulla", view -> {
            // Disabled first, so a second tap cannot submit another cancel request while the first
            // is pending.
            customProgressDialog.disableActionButton();
            executor.submit(() -> {
                try {
                    PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - Pagamento annullato");
                    // Failures here are only logged. This task makes no listener call of its own.
                    pagAmico.annulloPagamento();
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    PagaAmicoLogger.getInstance(mContext).writeLog("Operazione Pagamento - Pagamento annullato | EXCPETION "+ e.getMessage());
                }
            });
        });
    }

    @Override
    protected void onPostExecute(PagAmicoResultAbstract result) {
        super.onPostExecute(result);
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }

        // Null covers two cases: an exception caught in doInBackground, or pagamentoPos returning
        // nothing.
        if (result == null) {
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta.Riprovare", "", false, false);
            return;
        }
        if (result instanceof PagAmicoResultIncassoPos) {
            PagAmicoResultIncassoPos incasso = (PagAmicoResultIncassoPos) result;
            String receipt = "";
            // The receipt stays "" when the terminal sends an empty one. On rejection, an empty
            // receipt is replaced by a fixed text so the listener has something to show.
            if (!incasso.getRicevuta().isEmpty())
                receipt = incasso.getRicevuta();

            if (result.getResult() == 0) { //CONFERMATA
                pagamentoListner.CompletePagamento(value, new ElettronicPagamentoPosResponse("OK", "OK", receipt, value, cfPagamico.getCopie()));
            } else {
                if (StringUtils.isEmpty(receipt)) {
                    receipt = "Transazione Rifiutata";
                }
                // The last flag is true only when the configuration asks for at least one copy.
                // For example, getCopie() of 0 gives false.
                pagamentoListner.ErrorPagamento("L'operazione non è andata a buon fine!", receipt, false, cfPagamico.getCopie() > 0);
            }
        } else if (result instanceof PagAmicoResultAnnullo) {
            PagAmicoResultAnnullo annullo = (PagAmicoResultAnnullo) result;
            String receipt = "";
            if (!annullo.getRicevuta().isEmpty())
                receipt = annullo.getRicevuta();

            pagamentoListner.ErrorPagamento("Operazione annullata", receipt, false, cfPagamico.getCopie() > 0);
        }else{
            // Any other PagAmicoResultAbstract subtype is treated like a missing response.
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta.Riprovare", "", false, false);
        }
    }

    @Override
    protected PagAmicoResultAbstract doInBackground(Void... voids) {
        try {
            // The amount is rounded half-up to two decimals before it is sent, so 10.456 becomes
            // 10.46. onPostExecute still reports the unrounded value to the listener.
            return pagAmico.pagamentoPos(Precision.round(value, 2, BigDecimal.ROUND_HALF_UP), new IUpdateState() {
                @Override
                public void StartOperation() {
                    ((Activity) mContext).runOnUiThread(() -> customProgressDialog.setMessage("Attendere pagamento tramite pos..."));
                }

                @Override
                public void UpdateStateOperation() {
                }

                @Override
                public void StoppedOperation() {
                    ((Activity) mContext).runOnUiThread(() -> {
                        customProgressDialog.setMessage("Operazione in fase di annullamento");
                        customProgressDialog.disableActionButton();
                    });
                }
            });
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            // Releases the terminal connection. The method then returns null, and the user sees
            // the generic retry error.
            pagAmico.disconnect();
        }

        return null;
    }
}
