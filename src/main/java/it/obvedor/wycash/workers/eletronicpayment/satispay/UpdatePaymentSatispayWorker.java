/*
 * Sends an accept or cancel/refund action for a Satispay payment, then reads the payment back to
 * confirm it reached the expected state. A progress dialog is shown for the whole time, and the
 * outcome is reported through IOperation.completeOperation. If the confirmation shows the wrong
 * status for any action other than CANCEL_OR_REFUND, the code is rewritten to 409 and a
 * CANCEL_OR_REFUND is sent to close the payment. If an exception is thrown or no response arrives,
 * the task returns null. The user then sees an error dialog, and IOperation is not called.
 */
package it.obvedor.wycash.workers.eletronicpayment.satispay;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.satispay.SatisPayController;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.loggers.SatispayLogger;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePaymentSatispayWorker extends AsyncTask<Void, Void, HttpResponse> {

    /**
     * Filled from the constructor's idSatispay argument and passed as the key to every request
     * body.
     */
    private final String keyId;
    private final String idSatisPayItem;
    /**
     * Created in onPreExecute, so it is the only field that is not final.
     */
    private CustomProgressDialog customProgressDialog;
    private final Context mContext;
    private final IOperation iOperation;
    private final SatisPayController.PaymentAction paymentAction;

    public UpdatePaymentSatispayWorker(Context context, String idSatispay, String idSatisPayItem, SatisPayController.PaymentAction paymentAction, IOperation iOperation){
        this.mContext = context;
        this.keyId = idSatispay;
        this.idSatisPayItem = idSatisPayItem;
        this.paymentAction = paymentAction;
        this.iOperation = iOperation;
    }


    @Override
    protected void onPreExecute(){
        customProgressDialog = new CustomProgressDialog(this.mContext);
        customProgressDialog.setTitle("Aggiornamento pagamento in corso");
        customProgressDialog.setMessage("Operazione in corso...");
        customProgressDialog.show();
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        if (customProgressDialog != null)
            customProgressDialog.dismiss();

        // On null, only a message dialog is shown; iOperation is never told, so callers waiting on
        // it get no callback.
        if(result == null){
            MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore nel recupero della risposta");
            SatispayLogger.getInstance(mContext).writeLog("RISPOSTA Aggiornamento pagamento : null");
            return;
        }

        SatispayLogger.getInstance(mContext).writeLog("RISPOSTA Aggiornamento pagamento : "+result.getHttpCode()+" - "+result.getResponse());

        switch (result.getHttpCode()){
            case HttpURLConnection.HTTP_FORBIDDEN:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                iOperation.completeOperation(result.getHttpCode(), "Errore nei dati di autenticazione.\nContattare l'assistenza!");
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                iOperation.completeOperation(result.getHttpCode(), "Errore nella richiesta!");
                break;
            // Reached both for a real 409 from the server and for the 409 that doInBackground sets
            // when confirmation fails.
            case HttpURLConnection.HTTP_CONFLICT:
                iOperation.completeOperation(409, "Durrante l'aggiornamento del pagamento si è verificato un errore.\nVerificare con il cliente se ");
                break;
            // A 200 here means the update succeeded and the read-back also returned 200. For any
            // action other than CANCEL_OR_REFUND, it also means the payment showed the target
            // status.
            case HttpURLConnection.HTTP_OK:
                iOperation.completeOperation(result.getHttpCode(), "Pagamento aggiornato correttamente");
                break;
            default:
                iOperation.completeOperation(result.getHttpCode(), "Errore generico ("+result.getHttpCode()+")");
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... params) {

        try {

            SatispayLogger.getInstance(mContext).writeLog("LANCIATO Aggiornamento pagamento ricevuto :  "+idSatisPayItem+" | ACTION "+paymentAction.toString());
            HttpResponse result = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(SatisPayController.UPDATE_PAYMENT, SatisPayController.bodyRequestUpdatePayment(keyId, idSatisPayItem, paymentAction), new HashMap<>());
            // Guards the null response before its code is read.
            if(result == null) return null;

            if(result.getHttpCode() == HttpURLConnection.HTTP_OK) {
                SatispayLogger.getInstance(mContext).writeLog("Aggiornamento pagamento completato :  " + result.getJsonObject());
                //Recupero il pagamento per verficare che sia stato completato o cancellato correttamente
                result = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(SatisPayController.GET_PAYMENT, SatisPayController.bodyRequestPayment(keyId, idSatisPayItem), new HashMap<>());
                if(result == null) return null;

                if(result.getHttpCode() == HttpURLConnection.HTTP_OK) {

                    SatispayLogger.getInstance(mContext).writeLog("Conferma pagamento :  " + result.getJsonObject());

                    JSONObject jsonObject = result.getJsonObject().getJSONObject("payment");
                    SatispayItem satispayItem = new SatispayItem(jsonObject);

                    // ACCEPT expects ACCEPTED; every other action expects CANCELED.
                    SatispayItem.PaymentStatus targetStatus =
                            paymentAction.equals(SatisPayController.PaymentAction.ACCEPT) ? SatispayItem.PaymentStatus.ACCEPTED : SatispayItem.PaymentStatus.CANCELED;

                    // CANCEL_OR_REFUND skips the check entirely. Example: ACCEPT followed by a
                    // read-back showing PENDING gives a mismatch, so the result becomes 409 and a
                    // cancel is sent.
                    if (!paymentAction.equals(SatisPayController.PaymentAction.CANCEL_OR_REFUND) && !satispayItem.getStatus().equals(targetStatus)){
                        SatispayLogger.getInstance(mContext).writeLog("Errore pagamento : "+result.getJsonObject()+"| Procedo a annullare l'operazione");
                        // The code is set before the cancel request, and that request's response
                        // is discarded. Only an exception from it changes the outcome, and it then
                        // yields null.
                        result.setHttpCode(409);//Conflict
                        HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(SatisPayController.UPDATE_PAYMENT, SatisPayController.bodyRequestUpdatePayment(keyId, idSatisPayItem, SatisPayController.PaymentAction.CANCEL_OR_REFUND), new HashMap<>());
                        //Richiedo al server di chiudere il pagamento perchè qualcosa e andata storta durante il processo
                    }
                }
            }

            return result;
        } catch (Exception e) {
            // The exception message is logged, and the null return leads to the error dialog in
            // onPostExecute.
            SatispayLogger.getInstance(mContext).writeLog("LANCIATO Aggiornamento pagamento ricevuto :  "+idSatisPayItem+" | exception "+e.getMessage());
            DebugLogger.getInstance().writeException(e);
        }

        return null;


    }
}
