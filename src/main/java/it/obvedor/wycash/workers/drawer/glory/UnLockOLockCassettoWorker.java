/*
 * Unlocks a Glory drawer for the given deviceValigia value within one session: it opens the
 * session, occupies the drawer, sends the unlock request when the occupy result is 0 or 4, then
 * releases the drawer if it was occupied and closes the session. onPreExecute calls UpdateData on
 * the listener before any request is sent. onPostExecute calls CompleteOperation only for a reply
 * whose result is 0, and calls ErrorOperation with the same message in every other case, including
 * a null reply.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryUnLockRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.interfaces.drawer.IOperationDrawer;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

public class UnLockOLockCassettoWorker extends AsyncTask<Void, Void, GloryResponse> {
    private final Context mContext;
    /**
     * Passed unchanged into GloryUnLockRequest; this class does not check its value.
     */
    private final int deviceValigia;
    private final IOperationDrawer.InterfaceUnLockGlory interfaceUnLockGlory;
    private final GloryConfiguration configuration;
    private GloryCashRegister cashRegister;

    public UnLockOLockCassettoWorker(Context context, GloryConfiguration configuration, int deviceValigia, IOperationDrawer.InterfaceUnLockGlory interfaceUnLockGlory) {
        this.mContext = context;
        this.configuration = configuration;
        this.deviceValigia = deviceValigia;
        this.interfaceUnLockGlory = interfaceUnLockGlory;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before any drawer request is sent.
        interfaceUnLockGlory.UpdateData();
        cashRegister = GloryCashRegister.getIstance(configuration.getIp());
    }

    @Override
    protected GloryResponse doInBackground(Void... strings) {
        boolean occupied = false;
        try {
            //Inizio sessione
            GloryResponse gloryResponse = cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword()));
            //OCCUPO CASSETTO PER INIZIARE L'OPERAZIONE
            gloryResponse = cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));

            // As in the payment flow, the task proceeds on an occupy result of 0 or 4. Any other
            // occupy reply is returned unchanged.
            if (gloryResponse != null && (((GloryOccupyResponse) gloryResponse).getResult() == 0 || ((GloryOccupyResponse) gloryResponse).getResult() == 4)) {
                occupied = true;
                //Effetuo la richiesta di sbloccamento cassette
                GloryRequest unlockRequest = new GloryUnLockRequest(Utils.getDeviceId(mContext), deviceValigia);
                GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + unlockRequest.getBodySoap());
                gloryResponse = cashRegister.sendData(unlockRequest);
            }
            // Returns the unlock reply when the occupy was accepted, otherwise the occupy reply,
            // whose result is then neither 0 nor 4, so onPostExecute reports it as an error.
            return gloryResponse;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return null;
        } finally {
            // Close is sent on every path, including after an exception in the open or occupy
            // request; errors in this cleanup are only logged.
            try {
                if (occupied)
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    protected void onPostExecute(GloryResponse gloryResponse) {
        if (gloryResponse != null) {
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + gloryResponse.getFullResponse());
            // Any nonzero result, e.g. an occupy result of 3 or a rejected unlock, reaches
            // ErrorOperation with true as the second argument.
            if (gloryResponse.getResult() == 0) {
                interfaceUnLockGlory.CompleteOperation();
            } else {
                interfaceUnLockGlory.ErrorOperation(mContext.getString(R.string.errorsbloccaDrawer), true);
            }
        } else {
            interfaceUnLockGlory.ErrorOperation(mContext.getString(R.string.errorsbloccaDrawer), true);
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : NULL");
        }
    }

}
