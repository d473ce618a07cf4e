/*
 * Runs one SumUp card payment on a background thread and reports the outcome to a
 * PosController.PagamentoListner. doInBackground creates a checkout on the chosen device. It then
 * polls the transaction status by clientId until the status leaves PENDING or the retries run out.
 * onPostExecute closes the caller's dialog and maps the final status to one listener call:
 * complete, cancel or error. Lost connectivity and any exception become synthetic error responses
 * instead of being thrown.
 */
package it.obvedor.wycash.workers.eletronicpayment.sumup;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.models.SumupCheckout;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.pos.SumUpCf;

public class SumupPagamentoPosWorker extends AsyncTask<Void, HttpResponse, HttpResponse> {

    private final Context mContext;
    private final SumupDevice sumupDevice;
    /**
     * The caller supplies this dialog and it may be null; this worker only dismisses it.
     */
    private final CustomProgressDialog customProgressDialog;
    /**
     * Names the checkout when it is created, and is then the key for every status lookup.
     */
    private final String clientId;
    private final double value;
    private final PosController.PagamentoListner pagamentoListner;
    private final SumUpCf sumUpCf;

    public SumupPagamentoPosWorker(Context mContext, SumupDevice sumupDevice,SumUpCf sumUpCf, PosController.PagamentoListner pagamentoListner,
                                   CustomProgressDialog customProgressDialog, double value, String clientId) {
        this.mContext = mContext;
        this.sumupDevice = sumupDevice;
        this.customProgressDialog = customProgressDialog;
        this.pagamentoListner = pagamentoListner;
        this.sumUpCf = sumUpCf;
        this.value = value;
        this.clientId = clientId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HttpResponse doInBackground(Void... params) {
        try {
            if(Utils.internetAvailability()) {
                MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Try to checkout into device " + sumupDevice.getId() + " amount " + value);
                SumupController sumupController = new SumupController(sumUpCf, MainLogger.getInstance(mContext));
                HttpResponse httpResponse = sumupController.checkout(sumupDevice, new SumupCheckout(clientId, value, "EUR", ""));

                // Only HTTP 201 leads to polling. Any other code falls through to the errors check
                // below and is returned unchanged otherwise.
                if (httpResponse.getHttpCode() == HttpURLConnection.HTTP_CREATED) {
                    MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Checkout created. Waiting for payment...");
                    String status = "PENDING";
                    // count runs from 300 down to 0 inclusive. That allows up to 301 polls, each
                    // followed by a one-second sleep, so about five minutes before giving up with
                    // status still PENDING.
                    int count = 300;
                    // Poll the transaction status once per second until it leaves PENDING or retries run out
                    while (status.equalsIgnoreCase("PENDING") && count>=0){
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Checkout Status " + status + " | Retry " + count + " / 300");
                        httpResponse = sumupController.getTransactionStatus(clientId);

                        // A poll that is not 200 leaves status as it was, so a passing failure
                        // only costs one retry.
                        if(httpResponse.getHttpCode() == HttpURLConnection.HTTP_OK)
                            status = httpResponse.getJsonObject().getString("status");

                        count--;
                        // An interruption here throws, and the outer catch turns it into a 500
                        // response.
                        Thread.sleep(1000);
                    }

                    // Packs the final status with the last poll's HTTP code and message. If the
                    // last code was 200, a payment still PENDING reaches the default error branch
                    // of onPostExecute.
                    return new HttpResponse(httpResponse.getHttpCode(), status, httpResponse.getMessage());
                }

                // For a refused checkout, the message is replaced with the JSON text of the errors
                // object, so the listener receives that text.
                if(httpResponse.getJsonObject().has("errors")){
                    httpResponse.setMessage(httpResponse.getJsonObject().getJSONObject("errors").toString());
                    MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >>Error " + httpResponse.getMessage());
                }

                return httpResponse;
            }
            MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> No internet connection!");
            return new HttpResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT,"Verificare la connessione ad internet e riprovare!");
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Exception " + e.getMessage());
            // Any failure, including a JSON lookup during polling, is reported as 500 and ends in
            // the error path.
            return new HttpResponse(500, "Exception " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }

        // Only 200 or 201 responses are examined for a status; every other code goes straight to
        // ErrorPagamento with the response message.
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK || response.getHttpCode() == HttpURLConnection.HTTP_CREATED) {
            if (response.getResponse() != null) {
                switch (response.getResponse()) {
                    case "SUCCESSFUL":
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Payment OK");
                        // The success result carries the charged value and the copy count read
                        // from the SumUp configuration.
                        pagamentoListner.CompletePagamento(value, new ElettronicPagamentoPosResponse("OK", "OK", "", value, sumUpCf.getCopie()));
                        break;

                    // FAILED gets fixed error text and different flags from the generic error,
                    // while CANCELLED goes to CancelPagamento instead.
                    case "FAILED":
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Payment Failed or cancelled");
                        pagamentoListner.ErrorPagamento("Operazione annullata o negata!", null, true, false);
                        break;

                    case "CANCELLED":
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Payment Cancelled");
                        pagamentoListner.CancelPagamento();
                        break;

                    default:
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Error " + response.getMessage());
                        pagamentoListner.ErrorPagamento(response.getMessage(), "", false, false);
                        break;
                }
            } else {
                MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Error " + response.getMessage());
                pagamentoListner.ErrorPagamento(response.getMessage(), "", false, false);
            }
        } else {
            MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Error " + response.getMessage());
            pagamentoListner.ErrorPagamento(response.getMessage(), "", false, false);
        }
    }
}
