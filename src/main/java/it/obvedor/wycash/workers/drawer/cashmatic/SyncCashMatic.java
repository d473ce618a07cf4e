/*
 * Sends a sync command to a CashMatic machine in the background and logs the byte it returns. When
 * built with a CustomProgressDialog it also dismisses that dialog and shows a success or error
 * message.
 */
package it.obvedor.wycash.workers.drawer.cashmatic;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.CMProtocolLogger;
import it.obvedor.wycash.loggers.drawers.CashMaticLogger;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

public class SyncCashMatic extends AsyncTask<Void, Void, Byte> {

    private final Context mContext;
    private final String ip;
    private final String password;
    /**
     * Stays null with the configuration constructor, so that path only logs and shows no message.
     */
    private CustomProgressDialog customProgressDialog;

    public SyncCashMatic(Context mContext, CashMaticConfiguration configuration) {
        this.mContext = mContext;
        this.ip = configuration.getIp();
        this.password = configuration.getPassword();
    }

    public SyncCashMatic(Context mContext, String ip, String password, CustomProgressDialog customProgressDialog) {
        this.mContext = mContext;
        this.ip = ip;
        this.password = password;
        this.customProgressDialog = customProgressDialog;
    }

    @Override
    protected Byte doInBackground(Void... voids) {
        try {
            CashMaticLogger.getInstance(mContext).writeLog("AVVIO APP - SEND SYNC");
            // A new client is created for each run. Any exception yields null, which onPostExecute
            // logs as "null" and treats as a failure.
            return new CashMatic(ip, password, CMProtocolLogger.getInstance(mContext)).sync();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            CashMaticLogger.getInstance(mContext).writeLog("AVVIO APP - EXCEPTION " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Byte byte_) {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            // Only a returned -16 shows the success message; null and every other byte show the
            // error.
            if (byte_ != null && -16 == byte_)
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Operazione avvenuta con successo", null);
            else
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "La comunicazione non è andata a buon fine.", null);
        }
        CashMaticLogger.getInstance(mContext).writeLog("AVVIO APP - RESULT SYNC " + ((byte_ == null) ? "null" : byte_.toString()));
    }
}
