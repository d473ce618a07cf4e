/*
 * Checks a Glory register's status without opening a session, decides whether to start a
 * ResetOperationGloryWorker, then starts CloseSessionGlory. doInBackground logs the request and
 * the response and returns null on a TransformerException. onPostExecute resets on a null
 * response, on result 99, or on result 0 when either device status is outside the accepted set.
 * Other results cause no reset.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import javax.xml.transform.TransformerException;

public class CheckStatusLoginGlory extends AsyncTask<Void, Void, GloryStatusResponse> {
    private final Context mContext;
    private final GloryConfiguration configuration;

    public CheckStatusLoginGlory(Context mContext, GloryConfiguration configuration) {
        this.mContext = mContext;
        this.configuration = configuration;
    }

    @Override
    protected GloryStatusResponse doInBackground(Void... voids) {
        GloryCashRegister cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        try {
            GloryStatusRequest gloryStatusRequest = new GloryStatusRequest(Utils.getDeviceId(mContext), 1, 1);
            GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + gloryStatusRequest.getBodySoap());
            GloryStatusResponse resultGlory = (GloryStatusResponse) cashRegister.sendData(gloryStatusRequest);
            if (resultGlory != null)
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + resultGlory.getFullResponse());
            return resultGlory;
        } catch (TransformerException e) {
            DebugLogger.getInstance().writeException(e);
            GloryLogger.getInstance(mContext).writeLog("GLORY EXCEPTION : " + e.getMessageAndLocation());
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryStatusResponse resultGlory) {
        try {
            if (resultGlory == null) {
                new ResetOperationGloryWorker(mContext, configuration).execute();
            } else {
                switch (resultGlory.getResult()) {
                    case 0:
                        // The accepted values are 0, 1000, 1500, 5000, 8000 and 8100, tested for
                        // device 2 first and then device 1. The else below pairs with the device 2
                        // test, so either device outside the set triggers a reset, for example
                        // device 1 at 1000 and device 2 at 2000.
                        if (resultGlory.getDevice2Status() == 0
                                || resultGlory.getDevice2Status() == 1000
                                || resultGlory.getDevice2Status() == 5000
                                || resultGlory.getDevice2Status() == 1500
                                || resultGlory.getDevice2Status() == 8100
                                || resultGlory.getDevice2Status() == 8000)
                            if (resultGlory.getDevice1Status() == 0
                                || resultGlory.getDevice1Status() == 1000
                                || resultGlory.getDevice1Status() == 5000
                                || resultGlory.getDevice1Status() == 1500
                                || resultGlory.getDevice1Status() == 8100
                                || resultGlory.getDevice1Status() == 8000) {
                                // Both devices are in an accepted state: no reset needed
                            } else {
                                new ResetOperationGloryWorker(mContext, configuration).execute();
                            }
                        else
                            new ResetOperationGloryWorker(mContext, configuration).execute();
                        break;
                    // Result 99 always resets. Any result other than 0 or 99 falls out of the
                    // switch with no reset.
                    case 99:
                        new ResetOperationGloryWorker(mContext, configuration).execute();
                }

            }
            // Started for every outcome after any reset task has been started, unless something
            // above throws first, in which case the exception is only logged.
            new CloseSessionGlory(mContext, configuration).execute();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            GloryLogger.getInstance(mContext).writeLog("GLORY EXCEPTION : " + e.getMessage());
        }
    }
}
