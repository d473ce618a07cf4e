/*
 * Checks how many invoice credits the activation has left and reports the outcome to an
 * ICheckCrediti callback. doInBackground picks a path by getFatturaTipo. Type 3 succeeds at once
 * with zero credits and makes no network call. Type 1 posts the tokens and returns the server's
 * "Code". Type 2 posts to ApiController.getFatturaCredito() and returns the HTTP status. The
 * credit count is left in the thresholds field, which onPostExecute passes to OperationSuccess
 * only when the returned code equals MessageFatturaS.SUCCESS. Other codes are translated by
 * traduceMessageCrediti and go to OperationError.
 */
package it.obvedor.wycash.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.fatture.ICheckCrediti;
import it.obvedor.wycash.message.MessageFatturaS;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckCreditiDisponibiliWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context mContext;
    private final ActivationObject activationObject;
    private final ICheckCrediti iCheckCrediti;
    private CustomProgressDialog pd;
    /**
     * Written in doInBackground and read in onPostExecute, which runs after it, so no extra
     * synchronisation is needed.
     */
    private int thresholds;

    public CheckCreditiDisponibiliWorker(Context mContext, ActivationObject activationObject, ICheckCrediti iCheckCrediti) {
        this.mContext = mContext;
        this.activationObject = activationObject;
        this.iCheckCrediti = iCheckCrediti;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage("Verifica Crediti disponibili in corso ...");
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            // Reset on each run, so type 3 and every failure path leave zero credits.
            thresholds = 0;
            if (activationObject.getFatturaTipo() == 3) {
                return MessageFatturaS.SUCCESS;
            } else if (Utils.internetAvailability()) {
                JSONObject object = new JSONObject();
                // Both tokens are URL-encoded as utf-8 before going into the JSON body.
                object.put("devicetoken", URLEncoder.encode(Utils.getDeviceId(mContext), "utf-8"));
                object.put("authtoken", URLEncoder.encode(activationObject.getAuthCode(), "utf-8"));

                if (activationObject.getFatturaTipo() == 1) {
                    JSONObject jsonObject = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest("https://invoices.example/api/obvedor.api.php/GetThresholds", object, null).getJsonObject();
                    // The threshold is read only when Code equals SUCCESS, but Code is returned
                    // either way. A missing key throws and yields -2.
                    if (jsonObject.getInt("Code") == MessageFatturaS.SUCCESS)
                        thresholds = jsonObject.getInt("Threshold");
                    return jsonObject.getInt("Code");
                } else if (activationObject.getFatturaTipo() == 2) {

                    // Type 2 sends its own body with camel-case keys; the earlier object is not
                    // used on this path.
                    JSONObject ob_data = new JSONObject();
                    ob_data.put("deviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "utf-8"));
                    ob_data.put("authCode", URLEncoder.encode(activationObject.getAuthCode(), "utf-8"));
                    // Starts at 1, so a response that is not 200 or has no "crediti" leaves the
                    // count at 1.
                    thresholds = 1;
                    HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getFatturaCredito(), ob_data, null);
                    JSONObject res = httpResponse.getJsonObject();

                    if (httpResponse.getHttpCode() == HttpURLConnection.HTTP_OK && res.has("crediti")) {
                        JSONObject ob = res.getJSONObject("crediti");
                        if (ob != null)
                            thresholds = ob.has("disponibiliAttivo") ? ob.getInt("disponibiliAttivo") : 0;
                    }
                    // The HTTP status is returned, so success here depends on that status
                    // equalling MessageFatturaS.SUCCESS.
                    return httpResponse.getHttpCode();
                }
            }
            // Reached when there is no internet or when the type is not 1, 2 or 3.
            return -3;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Any exception, including JSON or network errors, is reported as -2.
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (pd.isShowing())
            pd.dismiss();
        // Every path in doInBackground returns a value, so unboxing result cannot hit null.
        if (MessageFatturaS.SUCCESS == result)
            iCheckCrediti.OperationSuccess(thresholds);
        else
            iCheckCrediti.OperationError(new MessageFatturaS().traduceMessageCrediti(result));
    }
}
