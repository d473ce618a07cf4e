/*
 * Sends one of three control commands (reboot, power off or reset) to a SafeMoney drawer in the
 * background and passes one integer outcome to an IGenericOp callback. A progress dialog is shown
 * in onPreExecute and closed in onPostExecute. doInBackground picks the SafeMoney call from the
 * enum and disconnects afterwards, whether or not the call threw. onPostExecute folds the HTTP
 * code and the device result into the single value given to the callback.
 */
package it.obvedor.wycash.workers.drawer.safemoney;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DitronResponse;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.loggers.drawers.SafeMoneyLogger;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;

public class OperationSafeMoneyWorker extends AsyncTask<Void, Void, SafeMoneyRes<DitronResponse>> {

    private final Context mContext;
    private final SafeMoney cashRegister;
    private CustomProgressDialog pdc;
    private final OperationSafeMoney operationSafeMoney;
    /**
     * Receives 200 on success, the device result when it is non-zero, the HTTP code when it is not
     * 200, or -1 when there was no reply.
     */
    private final IGenericOp<Integer> iGenericOp;

    public OperationSafeMoneyWorker(Context context, SafeMoneyConfiguration configuration, OperationSafeMoney operationSafeMoney, IGenericOp iGenericOp) {
        this.mContext = context;
        this.iGenericOp = iGenericOp;
        this.operationSafeMoney = operationSafeMoney;
        this.cashRegister = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
    }

    @Override
    protected void onPreExecute() {
        pdc = new CustomProgressDialog(mContext);
        pdc.setMessage("Invio richiesta...");
        pdc.setTitle("Operazione in corso");
        pdc.show();
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<DitronResponse> dStatusResponse) {
        if (pdc != null && pdc.isShowing()) {
            pdc.dismiss();
        }
        if (dStatusResponse != null) {
            // HTTP 200 with result 0 passes 200; HTTP 200 with result 3 passes 3; HTTP 401 passes
            // 401; an exception, which leaves the reply null, passes -1.
            switch (dStatusResponse.getResChiamata()) {
                case HttpURLConnection.HTTP_OK:
                    if (dStatusResponse.getResponse().getResult() == 0) {
                        iGenericOp.operationComplete(200);
                    } else {
                        iGenericOp.operationComplete(dStatusResponse.getResponse().getResult());
                    }
                    break;
                default:
                    iGenericOp.operationComplete(dStatusResponse.getResChiamata());
                    break;
            }
            // The enum constant's name goes into the log so each line shows which command was
            // sent.
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione " + operationSafeMoney.name() + " - HTTP : " + dStatusResponse.getResChiamata() + " - RES " + dStatusResponse.getResponse().getResDesc());
        } else {
            iGenericOp.operationComplete(-1);
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione - " + operationSafeMoney.name() + " - RESULT : null ");
        }
    }

    @Override
    protected SafeMoneyRes<DitronResponse> doInBackground(Void... voids) {
        try {
            // Each case returns the library reply directly; the finally block still disconnects
            // before the value is returned.
            switch (operationSafeMoney) {
                case REBOOT:
                    return cashRegister.reboot();
                case POWEROFF:
                    return cashRegister.powerOff();
                case RESET:
                    return cashRegister.reset();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        } finally {
            cashRegister.disconnect();
        }
        // Reached after an exception, which leads onPostExecute to pass -1.
        return null;
    }

    /**
     * The constant chosen at construction decides which SafeMoney call doInBackground makes.
     */
    public enum OperationSafeMoney {
        REBOOT, POWEROFF, RESET
    }
}
