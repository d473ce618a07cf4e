/*
 * Tests the link to an AutomaticCash device by sending login, logout, or both in sequence for a
 * cashier, then shows a success or error message through MessageController. The progress dialog is
 * supplied by the caller and may be null. onPreExecute configures and shows it, and onPostExecute
 * dismisses it before the message. Only the reply to the last command sent decides the outcome.
 */
package it.obvedor.wycash.workers.drawer.automaticcash;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.AutomaticCashLogger;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class LogInLogOutAutomaticCash extends AsyncTask<Void,Void,ACBasicResponse> {

    private final Context mContext;
    /**
     * Owned by the caller; every use here is guarded against null.
     */
    private final CustomProgressDialog pd;
    private final Cassiere cassiere;
    private final AutomaticCash cashRegister;
    private final LoginType typeLogin;

    public LogInLogOutAutomaticCash(Context context,
                                    Cassiere cassiere,
                                    String ip,LoginType typeLogin,CustomProgressDialog pd){
        this.mContext = context;
        this.pd = pd;
        this.cassiere = cassiere;
        this.cashRegister = new AutomaticCash(ip);
        this.typeLogin = typeLogin;
    }

    @Override
    protected void onPreExecute() {
        if(this.pd != null) {
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Verifica connessione in corso...");
            if(!pd.isShowing())
                pd.show();
        }
    }

    @Override
    protected ACBasicResponse doInBackground(Void... voids) {
        try {

            // A null typeLogin makes the switch throw. The exception is caught below and turns
            // into a null result.
            switch (this.typeLogin){
                case LOGIN:{
                    return this.cashRegister.login(cassiere.getNominativo());
                }
                case LOGOUT:{
                    return this.cashRegister.logout(cassiere.getNominativo());
                }
                // default shares the ENTRABI branch, so any value not listed runs the full
                // login-then-logout cycle.
                default:
                case ENTRABI:{
                    // The login reply is discarded and only the logout reply is returned. The 500
                    // ms pause separates the two commands, and an interrupt during it is caught
                    // below and yields null.
                    this.cashRegister.login(cassiere.getNominativo());
                    Thread.sleep(500);
                    return this.cashRegister.logout(cassiere.getNominativo());
                }
            }

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse t) {
        if(!this.isCancelled()) {
            if (t != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Login/Logout : " + t.getMess());
                // Status 1 is success; any other status shows the translated device message as an
                // error.
                if(t.getReq_status() == 1){
                    if (this.pd != null) {
                        if (this.pd.isShowing()) {
                            this.pd.dismiss();
                        }
                    }

                   MessageController.generateMessage(mContext,null, DialogType.SUCCESS,"Operazione avvenuta con successo",null);
                }else{
                    if (this.pd != null) {
                        if (this.pd.isShowing()) {
                            this.pd.dismiss();
                        }
                    }
                    MessageController.generateMessage(mContext,null, DialogType.ERROR,"Si è vericato un errore : "+ACTraduce.traudceMess(t.getMess()),null);

                }
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Login/Logout : " + "null");
                // With a null result, the connection error message appears only when a dialog was
                // supplied and is still showing. Otherwise the log line is the only record of the
                // failure.
                if (this.pd != null) {
                    if(this.pd.isShowing()) {
                        this.pd.dismiss();
                        MessageController.generateMessage(mContext,null, DialogType.ERROR,"Si è verificato un errore di connessione!",null);
                    }
                }
            }
        }
    }

    /**
     * Selects the commands sent: LOGIN and LOGOUT send one each, and ENTRABI sends both.
     */
    public enum LoginType{
        LOGIN,
        LOGOUT,
        ENTRABI
    }

}
