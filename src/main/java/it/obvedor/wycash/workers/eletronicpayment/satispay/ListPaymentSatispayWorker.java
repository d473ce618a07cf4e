/*
 * Fetches a list of Satispay payments filtered by status and passes it to an IListSatisPay
 * callback. onPreExecute creates and shows its own progress dialog. doInBackground posts the list
 * request and turns any exception into a null result. onPostExecute parses the payments and calls
 * either completeOperation or errorResponse. When there is no response, it instead shows an error
 * dialog; in every case it dismisses the progress dialog last.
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
import it.obvedor.wycash.interfaces.satispay.IListSatisPay;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.SatispayLogger;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPaymentSatispayWorker extends AsyncTask<Void, Void, HttpResponse> {

    private final Context mContext;
    private final String keyId;
    private final SatispayItem.PaymentStatus statusFilter;
    /**
     * Forwarded unchanged to bodyRequestList. The short constructor passes an empty string.
     */
    private final String lastLoaded;
    private final IListSatisPay iOperation;
    private CustomProgressDialog customProgressDialog;

    public ListPaymentSatispayWorker(Context context, String keyId, IListSatisPay iOperation) {
        // Short form: only pending payments, with an empty lastLoaded.
        this(context, SatispayItem.PaymentStatus.PENDING, keyId, "", iOperation);
    }

    public ListPaymentSatispayWorker(Context context, SatispayItem.PaymentStatus status, String keyId, String lastLoaded, IListSatisPay iOperation) {
        this.mContext = context;
        this.keyId = keyId;
        this.statusFilter = status;
        this.lastLoaded = lastLoaded;
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {
        customProgressDialog = new CustomProgressDialog(mContext);
        customProgressDialog.setTitle("Lista pagamenti Satispay");
        customProgressDialog.setMessage("Operazione in corso...");
        customProgressDialog.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // With no response, the user gets a message dialog and iOperation is not called.
        if (response == null) {
            MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore nel recupero della risposta");
            SatispayLogger.getInstance(mContext).writeLog("RISPOSTA lista pagamenti : null ");
        } else {
            SatispayLogger.getInstance(mContext).writeLog("RISPOSTA lista pagamenti : " + response.getHttpCode() +" - "+ response.getMessage());
            switch (response.getHttpCode()) {
                case HttpURLConnection.HTTP_OK:
                    ArrayList<SatispayItem> lista = new ArrayList<>();
                    try {
                        // Expects payments.data to be an array of payment objects. Each becomes a
                        // SatispayItem, whose constructor can throw ParseException.
                        JSONObject paymentsMaster = response.getJsonObject().getJSONObject("payments");
                        JSONArray jArray = paymentsMaster.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            lista.add(new SatispayItem(jArray.getJSONObject(i)));
                        }
                        SatispayLogger.getInstance(mContext).writeLog("Pagamenti list : " + lista.size());
                        // An empty data array is reported as an error rather than as an empty
                        // list, so zero items gives "Nessun pagamento trovato".
                        if(lista.isEmpty()){
                            iOperation.errorResponse(response.getHttpCode(), "Nessun pagamento trovato");
                        }else{
                            // has_more is passed on exactly as read from the payments object.
                            iOperation.completeOperation(lista, paymentsMaster.getBoolean("has_more"));
                        }
                        // This break leaves the switch only after a successful parse. After a
                        // parse exception, control reaches the errorResponse below.
                        break;
                    } catch (JSONException | ParseException e) {
                        MainLogger.getInstance(mContext).writeLog("Errore nel recupero risposta SATISPAY : " + e.getMessage());
                    }
                    // A body that cannot be parsed is reported with the authentication message and
                    // the 200 code.
                    iOperation.errorResponse(response.getHttpCode(), "Errore nei dati di autenticazione.\nContattare l'assistenza!");
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // Each remaining status gets a fixed message; any other code is shown in the
                    // generic text, for example "Errore generico (500) ".
                    iOperation.errorResponse(response.getHttpCode(), "Errore nella richiesta!");
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    iOperation.errorResponse(response.getHttpCode(), "Errore nei dati di autenticazione.\nContattare l'assistenza!");
                    break;
                default:
                    iOperation.errorResponse(response.getHttpCode(), "Errore generico (" + response.getHttpCode() + ") ");
            }
        }
        // Dismissed after the callbacks, so the dialog is still on screen while they run.
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            SatispayLogger.getInstance(mContext).writeLog("LANCIATA lista pagamenti");
            // Sends the key, the fixed count 20, lastLoaded and the status filter through
            // bodyRequestList, with an empty map as the third argument.
            return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(SatisPayController.LIST_PAYMENTS, SatisPayController.bodyRequestList(keyId, 20, lastLoaded, statusFilter), new HashMap<>());
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }
}
