/*
 * Sends cancellaStacker to the AutomaticCash device for the given cashier and tipo in the
 * background, with a circular progress dialog shown from onPreExecute until a reply arrives.
 * onPostExecute logs the reply. A req_status of 1 dismisses the dialog and calls
 * CompleteComunicatoin with 0.00. Any other status, a null reply or a thrown exception ends in
 * ErrorComunication, with the still-open dialog passed along.
 */
package it.obvedor.wycash.workers.drawer.automaticcash;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.AutomaticCashLogger;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class CancellaContenutoStackerAutomatic extends AsyncTask<Void,Void,ACBasicResponse> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final Cassiere cassiere;
    private final AutomaticCash cashRegister;
    /**
     * Passed unchanged to cancellaStacker; it is not checked here.
     */
    private final int tipo;

    public CancellaContenutoStackerAutomatic(Context context,
                                             VneConfiguration configuration,
                                             Cassiere cassiere,
                                             IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia,
                                             int tipo){
        this.mContext = context;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.cassiere = cassiere;
        this.cashRegister = new AutomaticCash(configuration.getIp());
        this.tipo = tipo;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Azzeramento in corso..");
        if(!pd.isShowing())
            pd.show();
    }

    @Override
    protected ACBasicResponse doInBackground(Void... voids) {
        try {
            // Any exception from the client is logged and turned into a null result.
            return this.cashRegister.cancellaStacker(cassiere.getNominativo(),tipo);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse t) {
        // A cancelled task skips both callbacks.
        if (!isCancelled()) {
            if (t != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - CancellaStacker : " + t.getMess());
                if (t.getReq_status() == 1) {
                    if (this.pd != null) {
                        if (this.pd.isShowing()) {
                            this.pd.dismiss();
                        }
                    }

                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(0.00);
                } else {
                    // ACTraduce.traudceMess converts the device message before it is appended to
                    // the error text shown to the user.
                    inventoryDrawerTrasnferValigia.ErrorComunication("Si è verificato un errore.\n" + ACTraduce.traudceMess(t.getMess()), false, this.pd);
                }
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash -  CancellaStacker : " + "null");
                // Null means the call either threw or returned nothing, and both cases get the
                // same generic message.
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nell'invio del comando", false, this.pd);
            }
        }
    }

}
