/*
 * Sends a close-session request to the Glory register at the configured address on a background
 * thread. The response, or null after a TransformerException, is returned, but no onPostExecute
 * reads it, so callers only start the task.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCloseSessionResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import javax.xml.transform.TransformerException;

public class CloseSessionGlory extends AsyncTask<Void, Void, GloryCloseSessionResponse> {
    private final Context mContext;
    private final GloryConfiguration configuration;

    public CloseSessionGlory(Context mContext, GloryConfiguration configuration) {
        this.mContext = mContext;
        this.configuration = configuration;
    }

    @Override
    protected GloryCloseSessionResponse doInBackground(Void... voids) {
        // The register is looked up from the configured IP inside doInBackground, so the task
        // holds only the context and configuration.
        GloryCashRegister cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        try {
            GloryCloseSessionRequest gloryCloseSessionRequest = new GloryCloseSessionRequest(Utils.getDeviceId(mContext));
            return (GloryCloseSessionResponse) cashRegister.sendData(gloryCloseSessionRequest);
        } catch (TransformerException e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }
}
