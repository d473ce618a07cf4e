/*
 * Runs one emptying command on the AutomaticCash device off the UI thread and reports the outcome
 * to an InventoryDrawerOperation callback. onPreExecute shows a circular progress dialog, and
 * doInBackground picks svuotaMonete or svuotaBanconote from the GenercicOperation value.
 * onPostExecute logs the reply and calls CompleteComunicatoin or ErrorComunication. The progress
 * dialog is shared by the UI callbacks: it is dismissed here on success and handed to
 * ErrorComunication on failure.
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

public class AzzeraOperationAutomaticCash extends AsyncTask<Void,Void,ACBasicResponse> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final Cassiere cassiere;
    private final AutomaticCash cashRegister;
    private final IDrawerInterface.GenercicOperation operation;
    /**
     * Inverted before it reaches the device: true sends 0 and false sends 1.
     */
    private final boolean full;

    public AzzeraOperationAutomaticCash(Context context,
                                        VneConfiguration configuration,
                                        Cassiere cassiere,
                                        IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia,
                                        IDrawerInterface.GenercicOperation operation,
                                        boolean full){
        this.mContext = context;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.cassiere = cassiere;
        // The device client is built from the configured IP once, when the task is constructed.
        this.cashRegister = new AutomaticCash(configuration.getIp());
        this.operation = operation;
        this.full = full;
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

            // Only AZZERAHOPPER and AZZERASTACKER send a command. Any other operation returns
            // null, which onPostExecute reports as a send error. An exception from the client is
            // logged and also yields null.
            switch (operation){
                case AZZERAHOPPER:
                    // Example: full = true passes 0 and full = false passes 1, together with the
                    // cashier name.
                    return this.cashRegister.svuotaMonete(cassiere.getNominativo(), !(this.full) ? 1 : 0);
                case AZZERASTACKER:
                    return this.cashRegister.svuotaBanconote(cassiere.getNominativo(), !(this.full) ? 1 : 0);
                default:
                    break;
            }
            return null;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse t) {
        // When the task was cancelled, neither callback runs and the dialog is left as it is.
        if (!isCancelled()) {
            if (t != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - AzzeraOperation : " + t.getMess());
                // Only req_status 1 counts as success, and the callback then receives 0.00 as the
                // amount.
                if (t.getReq_status() == 1) {
                    if (this.pd != null) {
                        if (this.pd.isShowing()) {
                            this.pd.dismiss();
                        }
                    }

                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(0.00);
                } else {
                    // The dialog is not dismissed here; it is passed to the callback together with
                    // the translated device message.
                    inventoryDrawerTrasnferValigia.ErrorComunication("Si è verificato un errore.\n" + ACTraduce.traudceMess(t.getMess()), false, this.pd);
                }
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - AzzeraOperation : " + "null");
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nell'invio del comando", false, this.pd);
            }
        }
    }

}
