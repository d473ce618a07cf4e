/*
 * Sends this device's licence acceptance to the server on a background thread while a progress
 * dialog covers the screen, then reports a boolean to the caller's IGenericOp. onPreExecute
 * creates and shows the dialog. doInBackground posts the auth code, the device id and today's
 * date, and returns an HTTP-style status. onPostExecute closes the dialog and turns that status
 * into the callback's result. The dialog field is set only in onPreExecute, so the task must be
 * started through execute for onPostExecute to find it.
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
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AcceptLicenceWorker extends AsyncTask<Void, String, Integer> {

    private final Context mContext;

    /**
     * Receives true when the post returned 200 or when no connection was found (408), and false
     * for any other status, including 500 from an exception.
     */
    private final IGenericOp<Boolean> genericOp;

    private CustomProgressDialog pd;

    public AcceptLicenceWorker(Context context, IGenericOp<Boolean> genericOp){
        this.mContext = context;
        this.genericOp = genericOp;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Accettazione contratto in corso");
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        // 408 when no connection is available, 500 on failure
        int responseCode = 408;
        try {
            if(Utils.internetAvailability()) {
                ActivationObject ao = WycashApplication.getAo(this.mContext);
                JSONObject object = new JSONObject();
                // Both identifiers are URL-encoded as UTF-8 before going into the JSON body; a
                // null auth code or activation object throws here, and the task ends with 500.
                object.put("AuthCode", URLEncoder.encode(ao.getAuthCode(), "UTF-8"));
                object.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "UTF-8"));
                object.put("DataLicenza", DateController.internToday());

                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getAcceptLicence(), object, null);
                // Any other status the server returns is passed through unchanged and becomes
                // false in onPostExecute.
                responseCode = httpResponse.getHttpCode();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            responseCode = 500;
        }
        return responseCode;
    }

    @Override
    public void onPostExecute(Integer responseCode) {
        if (pd.isShowing())
            pd.cancel();

        genericOp.operationComplete(responseCode == 200 || responseCode == 408);
    }
}
