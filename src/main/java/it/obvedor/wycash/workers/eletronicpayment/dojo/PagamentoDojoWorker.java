/*
 * Starts a Dojo payment through the inherited worker, passing it the amount and the last sale id
 * read from the database at construction time. It also passes a signature handler, which shows a
 * confirm dialog and sends the operator's answer with a VerificationSignatureWorker. When the
 * background work ends, the caller's progress dialog is dismissed. The response type then selects
 * at most one call on the payment listener: error, cancel or complete. A few outcomes make no
 * listener call at all.
 */
package it.obvedor.wycash.workers.eletronicpayment.dojo;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.dojo.models.IVerificationSignature;
import it.brasabex.eletronicpayment.dojo.results.DojoErrorResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoRetrieveResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoSignatureSessionResponse;
import it.brasabex.eletronicpayment.dojo.workers.StartDojoPaymentWorker;
import it.brasabex.eletronicpayment.dojo.workers.VerificationSignatureWorker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.loggers.DojoLogger;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.pos.DojoCF;

import java.net.HttpURLConnection;

public class PagamentoDojoWorker extends StartDojoPaymentWorker {

    private final CustomProgressDialog pd;
    private final PosController.PagamentoListner listner;
    private final Context mContext;
    private final DojoCF dojoCF;

    public PagamentoDojoWorker(Context context, DojoCF dojoCF, double amount, CustomProgressDialog dialog, PosController.PagamentoListner listner) {
        // getLastVenbanId is read here on the constructing thread, not in the background. The
        // anonymous handler keeps its confirmDialog between ShowConfirmSignature and
        // dismissConfirm.
        super(dojoCF, DojoLogger.getInstance(context), amount, DBHandler.getInstance(context).getLastVenbanId(false), new IVerificationSignature() {
            private ConfirmDialog confirmDialog;
            @Override
            public void ShowConfirmSignature(String signature) {
               // Each call replaces the stored dialog, so dismissConfirm only closes the most
               // recently shown one.
               confirmDialog = new ConfirmDialog(context, R.string.warning, R.string.requestConfirmSingature);
               confirmDialog.setPositiveButton(R.string.confirmSignature, view -> {
                   // true sends the confirmation; the negative button below sends the same request
                   // with false. Running on the thread pool keeps it from waiting behind tasks
                   // queued on AsyncTask's default serial executor.
                   VerificationSignatureWorker signatureWorker = new VerificationSignatureWorker(dojoCF, DojoLogger.getInstance(context), signature, true);
                   signatureWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               });
               confirmDialog.setNegativeButton(R.string.declineSignature, view -> {
                   VerificationSignatureWorker signatureWorker = new VerificationSignatureWorker(dojoCF, DojoLogger.getInstance(context), signature, false);
                   signatureWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               });
               confirmDialog.show();
            }

            @Override
            public void dismissConfirm() {
                // confirmDialog is null if no signature was ever requested.
                if(confirmDialog != null)
                confirmDialog.dismiss();
            }
        });
        this.mContext = context;
        this.dojoCF = dojoCF;
        this.pd = dialog;
        this.listner = listner;
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        // Logs to MainLogger, while the superclass was given the DojoLogger.
        MainLogger.getInstance(mContext).writeLog("AVVIATO PAGAMENTO DOJO ");
        return super.doInBackground(voids);
    }

    @Override
    protected void onPostExecute(DojoResponse response) {
        super.onPostExecute(response);
        if(pd != null)
            pd.dismiss();
        if(response == null){
            listner.ErrorPagamento("Errore nel recupero della risposta","", false, false);
            return;
        }else if(response instanceof DojoErrorResponse && response.haveError()){
            if(response.getHttpCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
                listner.ErrorPagamento("Errore nel recupero della risposta","", false, false);
                return;
            }
            listner.ErrorPagamento(response.getMessage(),"", false, false);
            return;
        }else if(response instanceof DojoSignatureSessionResponse && response.haveError()){
            // The only branch in this class that passes true as the third listener flag.
            listner.ErrorPagamento("Firma non valida. Impossibile verificare la richiesta","", true, false);
            return;
        }else if(response instanceof DojoRetrieveResponse){
            DojoRetrieveResponse switchResp = (DojoRetrieveResponse) response;
            if(switchResp.isExpired()){
                listner.ErrorPagamento("Il pagamento è scaduto!","", false, false);
            } else if(switchResp.isCancelled()){
                listner.CancelPagamento();
            } else if(switchResp.isDeclined()){
                listner.ErrorPagamento("Il pagamento è stato declinato!","", false, false);
            } else if(switchResp.isSuccess()){
                // amount is the value held by the superclass. The receipt copy count comes from
                // the Dojo configuration.
                listner.CompletePagamento(amount, new ElettronicPagamentoPosResponse("OK","OK",switchResp.getRicevuta(), amount, dojoCF.getCopie()));
            }
        }

    }
}
