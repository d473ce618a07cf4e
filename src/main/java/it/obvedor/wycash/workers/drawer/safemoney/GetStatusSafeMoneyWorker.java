/*
 * Queries a SafeMoney drawer's status over HTTP in the background and turns the reply into a user
 * message and a log line. A caller may pass a progress dialog already on screen; otherwise
 * onPreExecute creates one, and onPostExecute closes whichever is showing. doInBackground returns
 * the appStatus reply, or null on exception, and disconnects in every case. onPostExecute branches
 * first on the HTTP code, then, for 200, on the device result code.
 */
package it.obvedor.wycash.workers.drawer.safemoney;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DStatusResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.SafeMoneyLogger;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;

public class GetStatusSafeMoneyWorker extends AsyncTask<Void, Void, SafeMoneyRes<DStatusResponse>> {

    private final Context mContext;
    private final SafeMoney cashRegister;
    /**
     * Not final because onPreExecute replaces a null dialog with a new one.
     */
    private CustomProgressDialog pdc;

    public GetStatusSafeMoneyWorker(Context context, SafeMoneyConfiguration configuration, CustomProgressDialog pdc) {
        this.mContext = context;
        this.pdc = pdc;
        this.cashRegister = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
    }

    public GetStatusSafeMoneyWorker(Context context, String ip, String userName, String password, CustomProgressDialog pdc) {
        this.mContext = context;
        this.pdc = pdc;
        this.cashRegister = new SafeMoney(ip, userName, password);
    }

    @Override
    protected void onPreExecute() {
        // A dialog is created only when the caller supplied none, so a dialog already on screen is
        // reused rather than stacked.
        if (pdc == null) {
            pdc = new CustomProgressDialog(mContext);
            pdc.setMessage("Invio richiesta...");
            pdc.setTitle("Operazione in corso");
            pdc.show();
        }
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<DStatusResponse> dStatusResponse) {
        if (pdc != null && pdc.isShowing()) {
            pdc.dismiss();
        }
        if (dStatusResponse != null) {
            // HTTP 200 with result 0 gives success; 200 with result 5 gives a warning quoting 5
            // and its description; 401 means authentication failed; 403 points to the request
            // parameters; any other code, such as 500, gives a generic error quoting it.
            switch (dStatusResponse.getResChiamata()) {
                case HttpURLConnection.HTTP_OK: {
                    if (dStatusResponse.getResponse().getResult() == 0) {
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, "Operazione completata");
                    } else {
                        MessageController.generateMessage(mContext, DialogType.WARNING, "Verificare safemoney codice errore ( " + dStatusResponse.getResponse().getResult() + " ) - " + dStatusResponse.getResponse().getResDesc());
                    }
                }
                break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    MessageController.generateMessage(mContext, DialogType.ERROR, "Autenticazione fallita");
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    MessageController.generateMessage(mContext, DialogType.ERROR, "Verificare i parametri delle richiesta");
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, "Errore connessione risposta http (" + dStatusResponse.getResChiamata());
                    break;
            }
            // Logged for every non-null reply, whatever the HTTP code.
            SafeMoneyLogger.getInstance(mContext).writeLog("Get Status - HTTP : " + dStatusResponse.getResChiamata() + " - RES " + dStatusResponse.getResponse().getResDesc());
        } else {
            // A null reply means appStatus threw, so this is reported as a connection error.
            MessageController.generateMessage(mContext, DialogType.ERROR, "Errore di connessione con il cassetto");
            SafeMoneyLogger.getInstance(mContext).writeLog("Get Status - RESULT : null ");
        }
    }

    @Override
    protected SafeMoneyRes<DStatusResponse> doInBackground(Void... voids) {
        try {
            return cashRegister.appStatus();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        } finally {
            // Runs whether appStatus returned or threw, so the connection is released before
            // either return.
            cashRegister.disconnect();
        }
        return null;
    }
}
