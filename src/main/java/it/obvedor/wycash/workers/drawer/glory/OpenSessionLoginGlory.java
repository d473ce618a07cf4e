/*
 * Opens a session on the Glory device with the configured username and password and, when the
 * reply is accepted, chains to CheckStatusLoginGlory. The request is sent on the worker thread.
 * onPostExecute runs on the UI thread and does nothing for a null reply.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOpenSessionResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import javax.xml.transform.TransformerException;

public class OpenSessionLoginGlory extends AsyncTask<Void, Void, GloryOpenSessionResponse> {
    private final Context mContext;
    private final GloryConfiguration configuration;

    public OpenSessionLoginGlory(Context context, GloryConfiguration configuration) {
        this.mContext = context;
        this.configuration = configuration;
    }

    @Override
    protected GloryOpenSessionResponse doInBackground(Void... voids) {
        GloryCashRegister gcr = GloryCashRegister.getIstance(configuration.getIp());
        try {
            GloryOpenSessionRequest gor = new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(),configuration.getPassword());
            // A TransformerException while the request is built or sent is logged and produces
            // null.
            return (GloryOpenSessionResponse) gcr.sendData(gor);
        } catch (TransformerException e) {
            DebugLogger.getInstance().writeException( e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(GloryOpenSessionResponse res) {
        if (res != null){
            try{
                int resultCode = res.getResult();
                // Results 0 and 20 are both accepted; any other code ends the flow without a
                // message.
                if (resultCode == 0 || resultCode == 20) {
                    new CheckStatusLoginGlory(mContext, configuration).execute();
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
