/*
 * Sends one clear-monitor command to a PagAmico drawer on a background thread, then closes a
 * progress dialog and shows a success or error message if a dialog was supplied. Either
 * constructor builds the drawer connection up front, from an address and port or from a
 * PagamicoConfiguration. doInBackground reports true only when cancellaMonitor returns without
 * throwing. The configuration constructor passes no dialog, so that path leaves only log entries.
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

public class LaunchClearDisplayWorker extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private final PagAmico pagaAmico;
    /**
     * Null when built from a PagamicoConfiguration; onPostExecute treats null as the signal to
     * show nothing.
     */
    private final CustomProgressDialog customProgressDialog;

    public LaunchClearDisplayWorker(Context mContext, String ip, int porta, CustomProgressDialog customProgressDialog) {
        this.mContext = mContext;
        this.pagaAmico = new PagAmico(ip,porta,PagaAmicoLogger.getInstance(mContext));
        this.customProgressDialog = customProgressDialog ;
    }

    public LaunchClearDisplayWorker(Context mContext, PagamicoConfiguration pagamicoConfiguration) {
        this.mContext = mContext;
        this.pagaAmico = new PagAmico(pagamicoConfiguration.getIp(),pagamicoConfiguration.getPorta(),PagaAmicoLogger.getInstance(mContext));
        this.customProgressDialog = null ;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            PagaAmicoLogger.getInstance(mContext).writeLog("SEND CLEAR CL");
            pagaAmico.cancellaMonitor();
            return true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            PagaAmicoLogger.getInstance(mContext).writeLog("SEND CLEAR CL | EXCEPTION " + e.getMessage());
            pagaAmico.disconnect();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Both the dismissal and the user message depend on the dialog, so without one the outcome
        // is visible only in the logs.
        if(customProgressDialog != null) {
            customProgressDialog.dismiss();
            if (aBoolean) {
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Operazione avvenuta con successo", null);
            } else {
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "La comunicazione non è andata a buon fine.Riprovare", null);
            }
        }
    }
}
