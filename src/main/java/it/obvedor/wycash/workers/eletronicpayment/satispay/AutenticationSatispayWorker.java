/*
 * Sends an authorization key to the Satispay AUTH endpoint and, on success, hands the returned
 * keyId to the caller. onPreExecute creates and shows its own progress dialog. doInBackground
 * makes the POST and turns any exception into a null result. onPostExecute dismisses the dialog,
 * logs the HTTP code and message, and shows one message dialog chosen by status code. The
 * IAuthSatispay callback is called only on HTTP 200.
 */
package it.obvedor.wycash.workers.eletronicpayment.satispay;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.satispay.SatisPayController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.satispay.IAuthSatispay;
import it.obvedor.wycash.loggers.SatispayLogger;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;

public class AutenticationSatispayWorker  extends AsyncTask<Void, Void, HttpResponse> {

    private final Context mContext;
    private final String token;
    private final IAuthSatispay iOperation;
    /**
     * Not final, because it is created in onPreExecute on the UI thread rather than in the
     * constructor.
     */
    private CustomProgressDialog customProgressDialog;


    public AutenticationSatispayWorker(Context context, String authKey, IAuthSatispay iOperation) {
        this.mContext = context;
        this.token = authKey;
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {
        customProgressDialog = new CustomProgressDialog(mContext);
        customProgressDialog.setTitle("Generazione autorizzazione SatisPay");
        customProgressDialog.setMessage("Operazione in corso");
        customProgressDialog.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
        // A null response comes from an exception caught in doInBackground. In that case only an
        // error dialog and a log line result.
        if (response == null) {
            MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore nel recupero della risposta");
            SatispayLogger.getInstance(mContext).writeLog("RISPOSTA AUTH TOKEN : null ");
        } else {
            SatispayLogger.getInstance(mContext).writeLog("RISPOSTA AUTH TOKEN : "+response.getHttpCode()+" - "+ response.getMessage());
            switch (response.getHttpCode()){
                case HttpURLConnection.HTTP_OK:
                    DebugLogger.getInstance().write("RESPONSE",response.getJsonObject().toString());
                    try {
                        // The callback runs before the success message. If the body has no string
                        // keyId, the JSONException is rethrown unchecked on the UI thread, and no
                        // success message appears.
                        iOperation.successOperation(response.getJsonObject().getString("keyId"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Operazione avvenuta con successo");
                    break;
                // Each listed status maps to a fixed message. Any other code, for example 500,
                // shows "Errore generico (500) ".
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Chiave non valida");
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Il token risulta già attivato.");
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Token non trovato!");
                    break;
                default:
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore generico (" + response.getHttpCode() + ") ");
            }
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            SatispayLogger.getInstance(mContext).writeLog("LANCIATO AUTH TOKEN");
            // The body is built from the stored key by SatisPayController.authRequest, and an
            // empty map is passed as the third argument.
            return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(SatisPayController.AUTH, SatisPayController.authRequest(token), new HashMap<>());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }
}
