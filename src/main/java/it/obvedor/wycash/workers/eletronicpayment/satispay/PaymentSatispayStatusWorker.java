/*
 * Polls a Satispay payment's status on a background thread and reports the result to a
 * PosController.PagamentoSatis listener on the UI thread. doInBackground waits 10 seconds before
 * each POST to GET_PAYMENT. When the retry flag is set, it keeps polling while the payment answers
 * PENDING and counts those rounds in retryCount. onPostExecute maps the final HTTP code, expiry
 * and payment status to the listener's success, cancel or error callbacks.
 */
package it.obvedor.wycash.workers.eletronicpayment.satispay;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.eletronicpayment.satispay.SatisPayController;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.loggers.SatispayLogger;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class PaymentSatispayStatusWorker extends AsyncTask<Void, Void, HttpResponse> {

    /**
     * Counts the polls that found the payment still pending; it only appears in the log when retry
     * is enabled.
     */
    private int retryCount;
    private final String keyId;
    private final String idPayement;
    private final Context mContext;
    /**
     * When false, doInBackground makes exactly one request, whatever status comes back.
     */
    private final boolean retry;
    private final PosController.PagamentoSatis pagamentoListner;

    public PaymentSatispayStatusWorker(Context context, String keyId, String idPayment, boolean retry, PosController.PagamentoSatis pagamentoListner){
        this.mContext = context;
        this.idPayement = idPayment;
        this.keyId = keyId;
        this.retry = retry;
        this.retryCount = 0;
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    protected void onPreExecute(){}

    @Override
    protected void onPostExecute(HttpResponse result) {
        // Null comes from any exception in doInBackground.
        if(result == null){
            pagamentoListner.ErroreCheckFiscal("Errore nel recupero della risposta");
            return;
        }

        switch (result.getHttpCode()){
            case HttpURLConnection.HTTP_FORBIDDEN:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                pagamentoListner.ErrorPagamento("Errore nei dati di autenticazione. Contattare l'assistenza!", "", false, false);
                break;

            case HttpURLConnection.HTTP_CONFLICT:
            case HttpURLConnection.HTTP_BAD_REQUEST:
                pagamentoListner.ErrorPagamento("Errore nella richiesta!", "", false, false);
                break;

            case HttpURLConnection.HTTP_OK:
                try {

                    JSONObject jsonObject = result.getJsonObject().getJSONObject("payment");
                    SatispayItem satispayItem = new SatispayItem(jsonObject);
                    // Expiry is checked before status, so an expired payment is reported as an
                    // error even if its status is ACCEPTED.
                    if(!satispayItem.isExpired()){
                        switch (satispayItem.getStatus()){
                            case ACCEPTED:
                                pagamentoListner.CompletePagamento(satispayItem.getTotale(), satispayItem);
                                break;
                            // Every non-ACCEPTED status goes here, including PENDING when retry
                            // was off.
                            default:
                                pagamentoListner.CancelPagamento();
                                break;
                        }
                    }else
                        pagamentoListner.ErrorPagamento("Il pagamento è scaduto", "", false, false);


                }catch (Exception ex){
                    // Catches a 200 body without a "payment" object or one SatispayItem cannot
                    // parse.
                    pagamentoListner.ErrorPagamento("Errore interno", "", false, false);
                }
                break;

            default:
                pagamentoListner.ErrorPagamento("Errore generico ("+result.getHttpCode()+") ", "", false, false);
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... params) {

        try {

            // The local copy drives the loop while the field keeps the caller's choice, which the
            // condition and the log line still read.
            boolean retry = this.retry;
            HttpResponse result = null;
            HashMap<String, String> headers = new HashMap<>();
            do {
                // The sleep also comes before the first request, so even a single poll answers no
                // sooner than 10 seconds. An interrupt ends in the catch below and yields null.
                Thread.sleep(10000); //Ogni 10 secondi
                result = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(SatisPayController.GET_PAYMENT, SatisPayController.bodyRequestPayment(keyId, idPayement), headers);
                // Example with retry on and answers PENDING, PENDING, ACCEPTED: three requests,
                // retryCount 2, about 30 seconds. A non-200 code or a parse failure stops the
                // loop; the parse failure also throws, so the task returns null.
                if(result.getHttpCode() == HttpURLConnection.HTTP_OK && new SatispayItem(result.getJsonObject().getJSONObject("payment")).getStatus() == SatispayItem.PaymentStatus.PENDING && this.retry) {
                    retryCount+=1;
                    retry = true;
                }
                else
                    retry = false;

                SatispayLogger.getInstance(this.mContext).writeLog("Lettura stato pagamento Satispay | "+result.getJsonObject()+(this.retry ? "| retryCount "+retryCount : ""));
             } while (retry);
            // Returns the last response whatever its code; onPostExecute decides what it means.
            return result;
        } catch (Exception e) {
            SatispayLogger.getInstance(this.mContext).writeLog("Errore aggiornamento Pagamento satispay "+e.getMessage()+" | "+Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }

        return null;

    }
}
