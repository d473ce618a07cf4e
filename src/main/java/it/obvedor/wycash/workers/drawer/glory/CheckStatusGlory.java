/*
 * Asks a Glory cash register for its status inside an open/close session and reports the outcome.
 * doInBackground returns the status response, or null if any request throws. onPostExecute shows a
 * message only when a CustomProgressDialog was passed and always logs the response. It also clears
 * WycashApplication.gloryOnStart when the task was created with firstTime set.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

public class CheckStatusGlory extends AsyncTask<Void, Void, GloryStatusResponse> {
    private final Context mContext;
    private final String ip;
    private final String password;
    private final String user;
    private final boolean firstTime;
    private GloryCashRegister cashRegister;
    /**
     * Set only by the five-argument constructor, which also fixes firstTime to false. The
     * configuration constructor leaves it null, so no message is shown.
     */
    private CustomProgressDialog customProgressDialog;

    public CheckStatusGlory(Context mContext, String ip, String password, String username, CustomProgressDialog customProgressDialog) {
        this.mContext = mContext;
        this.firstTime = false;
        this.customProgressDialog = customProgressDialog;
        this.password = password;
        this.ip = ip;
        this.user = username;
    }

    public CheckStatusGlory(Context mContext, GloryConfiguration configuration, boolean firstTime) {
        this.mContext = mContext;
        this.firstTime = firstTime;
        this.ip = configuration.getIp();
        this.password = configuration.getPassword();
        this.user = configuration.getUsername();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The register is looked up on the UI thread before doInBackground uses it.
        cashRegister = GloryCashRegister.getIstance(ip);
    }

    @Override
    protected GloryStatusResponse doInBackground(Void... voids) {
        try {
            // The open-session reply is not checked. Once the session is open, the close request
            // below is sent even if the status request throws.
            cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), user, password));
            try {
                GloryStatusRequest statusRequest = new GloryStatusRequest(Utils.getDeviceId(mContext), 1, 1);
                // If the reply is not a GloryStatusResponse, the cast throws ClassCastException,
                // which the outer catch turns into null.
                GloryStatusResponse response = (GloryStatusResponse) cashRegister.sendData(statusRequest);
                GloryLogger.getInstance(mContext).writeLog("VERIFIY- GLORY REQUEST : " + statusRequest.getBodySoap());
                return response;
            } finally {
                // If this close request throws, the exception replaces the pending return, so a
                // status already received is lost and the task returns null.
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryStatusResponse resultGlory) {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            if (resultGlory == null) {
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "La comunicazione non è andata a buon fine.", null);
            } else {
                // Result 0 is the only value shown as success. Any other value gives a warning,
                // while the error message is kept for a null response.
                if (resultGlory.getResult() == 0) {
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Operazione avvenuta con successo", null);
                } else {
                    MessageController.generateMessage(mContext, null, DialogType.WARNING, "La comunicazione non è andata a buon fine.", null);
                }
            }
        }

        if (resultGlory != null) {
            GloryLogger.getInstance(mContext).writeLog("MAINACITVITY START - GLORY RESPONSE : " + resultGlory.getFullResponse() + " | FIRST TIME " + firstTime);
        } else {
            GloryLogger.getInstance(mContext).writeLog("MAINACITVITY START - GLORY RESPONSE : null" + " | FIRST TIME " + firstTime);
        }
        if (firstTime) {
            // Cleared for any outcome, including a null response.
            WycashApplication.gloryOnStart = false;
        }
    }
}
