/*
 * Sends a restart command to a PagAmico drawer off the UI thread, with a progress dialog shown
 * while it runs and a success or error message afterwards. onPreExecute creates and shows the
 * dialog on the UI thread. doInBackground calls riavvia and turns any exception into false after
 * disconnecting. onPostExecute closes the dialog and reports the outcome, unlike the clear-display
 * worker, which reports only when given a dialog.
 */
package it.obvedor.wycash.workers.drawer.pagamico;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.PagaAmicoLogger;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

public class LaunchRiavviaWorker extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private final PagAmico pagaAmico;
    /**
     * Not final because it is created in onPreExecute rather than in the constructor.
     */
    private CustomProgressDialog pd;

    public LaunchRiavviaWorker(Context mContext, PagamicoConfiguration pagamicoConfiguration) {
        this.mContext = mContext;
        this.pagaAmico = new PagAmico(pagamicoConfiguration.getIp(),pagamicoConfiguration.getPorta(),PagaAmicoLogger.getInstance(mContext));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Riavvio del cassetto...");
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            PagaAmicoLogger.getInstance(mContext).writeLog("SEND RIAVVIA ");
            pagaAmico.riavvia();
            return true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            PagaAmicoLogger.getInstance(mContext).writeLog("SEND RIAVVIA | EXCEPTION " + e.getMessage());
            pagaAmico.disconnect();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The isShowing check means a dialog the user has already closed is not dismissed again.
        if(pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (aBoolean) {
            MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Operazione avvenuta con successo",null);
        } else {
            MessageController.generateMessage(mContext, null, DialogType.ERROR, "La comunicazione non è andata a buon fine.",null);
        }
    }
}
