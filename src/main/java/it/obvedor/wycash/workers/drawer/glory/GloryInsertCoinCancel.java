/*
 * Cancels a cash-in that GloryInsertCoinStart has begun on the Glory device, as a background task
 * launched from that task's progress dialog. onPreExecute locks the dialog's buttons and resolves
 * the cash register. doInBackground sends the cancel and release requests on the worker thread,
 * plus the session-closing requests when a session is in use. onPostExecute reports the outcome to
 * the InventoryDrawerOperation listener on the UI thread. The dialog and listener are shared with
 * the start and finish tasks, so a failed send leaves the dialog open with its buttons re-enabled
 * for another attempt.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCancelCashInRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCancelCashInResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

class GloryInsertCoinCancel extends AsyncTask<Void, Void, GloryCancelCashInResponse> {
    private final Context mContext;
    private final ProgressDialogCassetto pdc;
    private final GloryConfiguration configuration;
    private GloryCashRegister cashRegister;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final boolean whitSession;

    public GloryInsertCoinCancel(Context context, GloryConfiguration config, ProgressDialogCassetto pdc, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia, boolean whitSession) {
        this.mContext = context;
        this.pdc = pdc;
        this.configuration = config;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.whitSession = whitSession;
    }

    @Override
    protected void onPreExecute() {
        if (pdc != null && pdc.isShowing()) {
            pdc.setMessage("Invio in corso...");
            pdc.setTitle("Richiesta cancellazione");
            // Both operation buttons stay disabled while the request is in flight; only the
            // null-response branch of onPostExecute turns them back on.
            pdc.setBtOperation1Enable(false);
            pdc.setBtOperation2Enable(false);
        }

        // The cash register is resolved here because AsyncTask always runs onPreExecute before
        // doInBackground, which reads this field.
        cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        super.onPreExecute();
    }

    @Override
    protected GloryCancelCashInResponse doInBackground(Void... voids) {
        try {
            // Only the cancel reply is kept; the release and session replies are discarded. An
            // exception from any of these sends yields null, even if the cancel itself already
            // went through.
            GloryCancelCashInResponse response = (GloryCancelCashInResponse) cashRegister.sendData(new GloryCancelCashInRequest(Utils.getDeviceId(mContext)));
            cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
            // whitSession is the flag the start task was given, so a session opened there is
            // closed here.
            if(whitSession) {
                cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            }
            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(GloryCancelCashInResponse gloryEndCashInResponse) {
        if (gloryEndCashInResponse != null) {
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + gloryEndCashInResponse.getFullResponse());
            if (pdc != null && pdc.isShowing()) {
                pdc.dismiss();
            }
            if(inventoryDrawerTrasnferValigia!=null){
                // Result 0 counts as success; any other code is passed on as an error with the
                // code in its message.
                if(gloryEndCashInResponse.getResult()==0){
                    inventoryDrawerTrasnferValigia.CancelComunication("Operazione cancellata con successo");
                } else {
                    inventoryDrawerTrasnferValigia.ErrorComunication("Errore genierico Codice : "+gloryEndCashInResponse.getResult(),false,null);
                }
            }

        } else {
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
            // The dialog stays open with its buttons re-enabled, so the user can retry from the
            // same dialog.
            if (pdc != null && pdc.isShowing()) {
                pdc.setBtOperation1Enable(true);
                pdc.setBtOperation2Enable(true);
            }
            if(inventoryDrawerTrasnferValigia!=null){
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nell'invio del comando",false,null);
            }
        }
    }
}
