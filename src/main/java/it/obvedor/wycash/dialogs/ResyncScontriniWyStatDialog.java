/*
 * Lets the user pick one day and, after confirming, asks the remote statistics service to
 * resynchronise that day's receipts, then resynchronises them in the local database.
 * launchOperation receives the chosen day in the yyyy-MM-dd pattern given to the picker and shows
 * a confirmation, and only Si starts the background worker. The worker sends the same day as start
 * and end of the period and runs the local resync only when the server answers 200. It turns every
 * outcome into a result code, and onPostExecute maps each code to a message whose button closes
 * this dialog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOpDatePickerDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.SyncServiceLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResyncScontriniWyStatDialog extends CustomOpDatePickerDialog {

    public ResyncScontriniWyStatDialog(Context mContext) {
        // The empty string is the subtitle, Procedi is the action label, and yyyy-MM-dd is the
        // format of the date handed to launchOperation.
        super(mContext, mContext.getString(R.string.resyncWyStat), "","Procedi", "yyyy-MM-dd", true);
    }

    @Override
    public void launchOperation(String data, String mese) {
        // Only the positive answer starts the resync, passing the picked date as the single day to
        // process.
        ConfirmDialog cd = new ConfirmDialog(getMContext(),"Attenzione",this.getMContext().getString(R.string.resyncAlertWystat));
        cd.setPositiveButton("Si", view -> new ResyncScontriniWorker(getMContext(),data).execute());
        cd.setNegativeButton("No", null);
        cd.show();
    }

    protected class ResyncScontriniWorker extends AsyncTask<Void, Integer, JSONObject> {

        private CustomProgressDialog pd;

        private final Context mContext;
        /**
         * A single day in yyyy-MM-dd form, used as both FromDate and ToDate.
         */
        private final String dal;

        public ResyncScontriniWorker(Context mContext, String dal) {
            this.mContext = mContext;
            this.dal = dal;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.operazione_incorso);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // Without connectivity, no request is made and the code -3 is returned.
                if (Utils.internetAvailability()) {
                    SyncServiceLogger.getInstance(mContext).writeLog("LANCIATO RESYNC GIORNO " + dal);
                    ActivationObject ao = WycashApplication.getAo(getMContext());
                    Configuration cf = WycashApplication.getCf(getMContext());

                    JSONObject param = new JSONObject();
                    // Request values are URL-encoded as UTF-8 before going into the JSON body. A
                    // yyyy-MM-dd date has only digits and hyphens, which URLEncoder leaves
                    // unchanged. Device is sent as the store name without encoding.
                    param.put("AuthCode", URLEncoder.encode(ao.getAuthCode(),"UTF-8"));
                    param.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext),"UTF-8"));
                    param.put("Device", cf.getDenominazionePuntoVendita());
                    param.put("FromDate", URLEncoder.encode(dal,"UTF-8"));
                    param.put("ToDate", URLEncoder.encode(dal,"UTF-8"));

                    HttpRequestMaker http = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    // A null response object, or a response without an integer code, makes the
                    // following lines throw, and the catch turns that into -2.
                    JSONObject json = http.makeJPostRequest(ApiController.getResyncWystat(), param, null).getJsonObject();

                    SyncServiceLogger.getInstance(mContext).writeLog("LANCIATO RESYNC RESULT :  " + json.getInt("code"));

                    // The local database is resynchronised only after the server accepted the
                    // request. If that local step reports failure, the server's 200 is replaced by
                    // -555, which org.json parses despite the unquoted key, so the user sees the
                    // local error instead of success.
                    if (json.getInt("code") == HttpURLConnection.HTTP_OK) {
                        if(!dbHandler.resyncScontriniByPeriod(dal,dal)){
                            return new JSONObject("{code : -555}"); //Errore locale
                        }
                    }

                    // Any other server code, such as 403 or 501, is returned unchanged for
                    // onPostExecute to map.
                    return json;

                } else {
                    return new JSONObject("{code : -3}");
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                SyncServiceLogger.getInstance(mContext).writeLog("Resync - " + e.getMessage());
                // Building even this fallback object can fail, in which case null is returned and
                // onPostExecute shows the internal error message.
                try {
                    return new JSONObject("{code : -2}");
                } catch (JSONException e1) {
                    DebugLogger.getInstance().writeException(e1);
                    return null;
                }
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if(pd.isShowing())
                pd.dismiss();

            try{
                if(result != null){
                    // Codes -555, -3 and -2 come from doInBackground and the rest from the server.
                    // An unrecognised code shows the server's message field when present,
                    // otherwise a generic error.
                    switch (result.getInt("code")){
                        case -555:
                            MessageController.generateMessage(mContext,null,DialogType.ERROR,mContext.getString(R.string.resyncLocalError), v -> dismiss());
                            break;
                        case HttpURLConnection.HTTP_OK:
                            MessageController.generateMessage(mContext,null,DialogType.SUCCESS,"Operazione effettuata correttamente", v -> dismiss());
                            break;
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            MessageController.generateMessage(mContext,null,DialogType.ERROR,"Non corrispondono i dati di accesso", v -> dismiss());
                            break;
                        case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                            MessageController.generateMessage(mContext,null,DialogType.ERROR,"Si è verificato un errore dal server remoto", v -> dismiss());
                            break;
                        case -3:
                            MessageController.generateMessage(mContext,null,DialogType.ERROR,"Si prega di verificare la connessione e riprovare!", v -> dismiss());
                            break;
                        case -2:
                            MessageController.generateMessage(mContext,null,DialogType.ERROR,"Si è verificato un errore interno!", v -> dismiss());
                            break;
                        default:
                            MessageController.generateMessage(mContext,null,DialogType.ERROR,result.has("message")?result.getString("message"):"Si è verificato un errore generico", v -> dismiss());
                            break;
                    }
                }else{
                    MessageController.generateMessage(mContext,null,DialogType.ERROR,"Si è verificato un errore interno!", v -> dismiss());
                }
            }catch (Exception e){
                // A JSONException while reading the result is only logged, so no message appears
                // and this dialog stays open.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
