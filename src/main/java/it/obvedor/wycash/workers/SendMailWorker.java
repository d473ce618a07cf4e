/*
 * Sends a mail message as JSON to an HTTP mail API in the background and reports the delivery
 * status through IOperation. doInBackground puts mailOBJ.messageJSON() under "message" beside a
 * key field and posts it. onPostExecute checks the HTTP code first and then the "status" of the
 * first element of the "result" array. The progress dialog is handled the same way as in the other
 * upload workers: a caller's dialog is reused, one is created only when show is set and a callback
 * exists, and it is always dismissed.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MailOBJ;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailWorker extends AsyncTask<Void, Void, HttpResponse> {

    private CustomProgressDialog customProgressDialog;

    private final MailOBJ mailOBJ;
    private final IOperation iOperation;
    private final Context context;
    private final boolean show;

    private static final String API_SEND_MAIL = "https://mandrillapp.com/api/1.0/messages/send";

    public SendMailWorker(Context context, MailOBJ mailOBJ, CustomProgressDialog customProgressDialog, boolean show, IOperation iOperation) {
        this.mailOBJ = mailOBJ;
        this.context = context;
        this.iOperation = iOperation;
        this.show = show;
        this.customProgressDialog = customProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (show && iOperation != null && this.customProgressDialog == null)
            customProgressDialog = new CustomProgressDialog(context);
        if (this.customProgressDialog != null) {
            this.customProgressDialog.setMessage("Invio email in corso");
            if (!this.customProgressDialog.isShowing()) this.customProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (this.customProgressDialog != null) this.customProgressDialog.dismiss();
        // Null comes from doInBackground when building the request JSON throws.
        if (response == null) {
            if (iOperation != null)
                iOperation.completeOperation(-2, "Si \u00e8 verificato un errore durante l'invio dell'email!");
        } else if (response.getHttpCode() != HttpURLConnection.HTTP_OK) {
            if (iOperation != null) {
                iOperation.completeOperation(response.getHttpCode(), "");
            }
            MainLogger.getInstance(context).writeLog("Errore durante l'invio dell'email - response request (" + response.getHttpCode() + ") -> " + response.getMessage());
        } else {
            // In this branch success is reported as 200 with an empty message, and only an
            // "invalid" or "rejected" status counts as failure, with code -20. Any other status
            // string counts as sent.
            int code;
            String message = "";
            try {
                JSONObject jsonObject = response.getJsonObject();
                // A missing body is turned into a JSONException, so it reaches the same catch as a
                // malformed reply and gives code -20.
                if (jsonObject == null) throw new JSONException("Risposta non valida");
                JSONArray jsonArray = jsonObject.getJSONArray("result");

                // Only the first recipient's result is checked; other entries in the array are
                // ignored.
                JSONObject jsonObjectEmail = jsonArray.getJSONObject(0);

                String status = jsonObjectEmail.getString("status");
                if (status.equalsIgnoreCase("invalid") || status.equalsIgnoreCase("rejected")) {
                    message = "L'email non \u00e8 stata inviata corettamente.";
                    code = -20;
                } else {
                    code = 200;
                }
            } catch (JSONException ignored) {
                code = -20;
                message = "Si \u00e8 verificato un eccezzione.";
            }
            // Logged for every 200 reply, whatever the status turned out to be.
            MainLogger.getInstance(context).writeLog("INVIO EMAIL COMPLETATO : (" + response.getHttpCode() + ") -> " + response.getJsonObject());
            if (iOperation != null)
                iOperation.completeOperation(code, message);
        }

    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            JSONObject json = new JSONObject();
            json.put("key", "YOUR_MANDRILL_API_KEY");
            json.put("message", mailOBJ.messageJSON());
            return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(API_SEND_MAIL, json, null);
        } catch (JSONException e) {
            MainLogger.getInstance(context).writeLog("Errore durante l'invio dell'email - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }
        return null;
    }
}
