/*
 * Asks the licence service for the URL of the licence text, then opens an AcceptLicenceDialog on
 * it, or shows an error message if none came back. doInBackground posts the device's auth code,
 * device id, today's date and a platform flag, and returns the "endpoint" field. It returns an
 * empty string instead when there is no connection, when the status is not 200, or when anything
 * throws. onPostExecute dismisses the progress dialog shown in onPreExecute and branches on that
 * string alone, so every failure reaches the user as the same message.
 */
package it.obvedor.wycash.workers.licence;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.licence.AcceptLicenceDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckUrlLicenceWorker extends AsyncTask<Void,Void,String> {
    private final Context mContext;
    private CustomProgressDialog pd;

    public CheckUrlLicenceWorker(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(this.mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Verifica licenza in corso...");
        pd.show();
    }

    @Override
    public String doInBackground(Void... voids) {
        // Starting empty rather than null lets onPostExecute test isEmpty directly for every
        // failure path.
        String endpoint = "";
        try {
            if(Utils.internetAvailability()) {
                ActivationObject ao = WycashApplication.getAo(mContext);
                JSONObject object = new JSONObject();

                object.put("AuthCode", URLEncoder.encode(ao.getAuthCode(), "UTF-8"));
                object.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "UTF-8"));
                object.put("DataLicenza", DateController.internToday());
                // Sends "1" for a pro activation and "0" otherwise.
                object.put("platform", ao.isPro() ? "1":"0");

                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getLicence(), object, null);
                // The status is logged before the check, so non-200 replies still leave a trace; a
                // 200 body without "endpoint" makes getString throw, which ends in the catch with
                // the empty result.
                MainLogger.getInstance(mContext).writeLog("Check Url Licenza  : " + httpResponse.getHttpCode());
                if (httpResponse.getHttpCode() == 200) {
                    JSONObject data = httpResponse.getJsonObject();
                    endpoint = data.getString("endpoint");
                }
            }

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("Check Url Licenza : " + e.getMessage());
        }

        return endpoint;
    }

    @Override
    public void onPostExecute(String endpoint) {
        pd.dismiss();

        if(endpoint.isEmpty()){
            MessageController.generateMessage(mContext, DialogType.ERROR,"Nessun file di licenza trovata");
        }else {
            AcceptLicenceDialog dialog = new AcceptLicenceDialog(this.mContext, false, endpoint);
            dialog.show();
        }
    }
}
