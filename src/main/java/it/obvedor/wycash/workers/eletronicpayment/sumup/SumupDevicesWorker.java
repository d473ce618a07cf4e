/*
 * Wraps the superclass's SumUp device-list request in a progress dialog. onPreExecute builds and
 * shows the dialog, and onPostExecute closes it before passing the response to the superclass's
 * own handling. pd is created only in onPreExecute, so onPostExecute relies on that call having
 * run first.
 */
package it.obvedor.wycash.workers.eletronicpayment.sumup;

import android.content.Context;

import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.workers.SumupDevicesListWorker;
import it.brasabex.library.network.HttpResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.pos.SumUpCf;

public class SumupDevicesWorker extends SumupDevicesListWorker {

    private final Context mContext;
    private CustomProgressDialog pd;

    /**
     * The same context is used for the dialog and for the shared MainLogger instance that is
     * passed up to the superclass.
     */
    public SumupDevicesWorker(Context context, SumUpCf sumUpCf, SumupDevicesListHandler sumupDevicesListHandler) {
        super(sumUpCf, MainLogger.getInstance(context), sumupDevicesListHandler);
        this.mContext = context;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setIndeterminate(true);
        pd.setMessage("Caricamento in corso...");
        pd.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (pd.isShowing())
            pd.dismiss();
        super.onPostExecute(response);
    }
}
