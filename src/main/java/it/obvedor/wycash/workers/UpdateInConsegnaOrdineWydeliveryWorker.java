/*
 * Sends a remote request that sets one e-store order to the CONSEGNA status and, only if the
 * server confirms, records the same status locally. The request body carries the device token,
 * auth token, the order id as a JSON array string, and the status. Each outcome is written to the
 * main log with the cashier: success, server error code and message, null response, no connection,
 * or exception. The integer arguments passed to execute are not read, and nothing is returned to
 * the caller.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInConsegnaOrdineWydeliveryWorker extends AsyncTask<Integer, Void, Void> {
    private final long idOrdineEstore;
    private final Context mContext;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    public UpdateInConsegnaOrdineWydeliveryWorker(Context mContext, Cassiere cassiere, long idOrdineEstore) {
        this.idOrdineEstore = idOrdineEstore;
        this.mContext = mContext;
        dbHandler = DBHandler.getInstance(mContext);
        this.cassiere = cassiere;
    }

    @Override
    protected Void doInBackground(Integer... integers) {
        try {
            if (Utils.internetAvailability()) {
                JSONObject params = new JSONObject();
                // Each value placed in the JSON body is URL-encoded as UTF-8 before being added.
                params.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "utf-8"));
                params.put("AuthToken", URLEncoder.encode(WycashApplication.getAo(mContext).getAuthCode(), "utf-8"));
                JSONArray jData = new JSONArray();
                jData.put(idOrdineEstore);
                // Ids is sent as the string form of a one-element array. An id of 42 becomes
                // "[42]".
                params.put("Ids", jData.toString());
                params.put("Status", URLEncoder.encode(String.valueOf(OrdineWydelivery.CONSEGNA), "utf-8"));
                // A null JSON object from the response is handled below as a generic error.
                JSONObject jObj = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getWydeliveryOrdersChangeStatus(), params, null).getJsonObject();
                if (jObj != null) {
                    if (jObj.getInt("code") == 200) {
                        // The same jData array that was sent is used for the local update, so only
                        // the id confirmed by the server changes state.
                        dbHandler.updateStatusOrdersEstore(jData, OrdineWydelivery.CONSEGNA);
                        MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE ESTORE - STATO AGGIORNATO IN CONSEGNA");
                    } else {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE ESTORE - ERROR " + jObj.getInt("code") + " " + jObj.getString("message"));
                    }
                } else {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE ESTORE - GENERIC ERROR");
                }
            } else {
                MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE ESTORE - NO INTERNET CONNECTION");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE ESTORE - ERRORE " + e.getMessage());
        }
        return null;
    }
}
