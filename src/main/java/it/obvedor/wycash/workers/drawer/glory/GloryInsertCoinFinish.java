/*
 * Ends a cash-in begun by GloryInsertCoinStart and reports the amount the Glory device counted. It
 * follows the same sequence as the cancel task. onPreExecute locks the shared progress dialog and
 * resolves the cash register. doInBackground sends the end-cash-in and release requests, plus the
 * session-closing requests when a session is in use. onPostExecute turns the reply into a total
 * for the InventoryDrawerOperation listener, or into an error. Only a null reply keeps the dialog
 * open for a retry.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryEndCashInRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryEndCashInResponse;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GloryInsertCoinFinish extends AsyncTask<Void, Void, GloryEndCashInResponse> {
    private GloryCashRegister cashRegister;
    private final ProgressDialogCassetto pdc;
    private final GloryConfiguration configuration;
    private final Context mContext;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final boolean whitSession;

    public GloryInsertCoinFinish(Context context, GloryConfiguration config, ProgressDialogCassetto pdc, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia, boolean whitSession) {
        this.mContext = context;
        this.pdc = pdc;
        this.configuration = config;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.whitSession = whitSession;
    }

    @Override
    protected void onPreExecute() {
        if (pdc != null && pdc.isShowing()) {
            pdc.setMessage("Ricezione monete/banconote inserite in corso...");
            pdc.setTitle("Termine richiesta ");
            pdc.setBtOperation1Enable(false);
            pdc.setBtOperation2Enable(false);
        }

        cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        super.onPreExecute();
    }

    @Override
    protected GloryEndCashInResponse doInBackground(Void... voids) {
        try {
            // Only the end-cash-in reply is returned, since it carries the denominations read by
            // the device; the release and session replies are discarded.
            GloryEndCashInResponse response = (GloryEndCashInResponse) cashRegister.sendData(new GloryEndCashInRequest(Utils.getDeviceId(mContext)));
            cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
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
    protected void onPostExecute(GloryEndCashInResponse gloryEndCashInResponse) {
        if (gloryEndCashInResponse != null) {
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + gloryEndCashInResponse.getFullResponse());
            // A nonzero result closes the dialog and reports the code, and no total is computed.
            if (gloryEndCashInResponse.getResult() != 0) {
                if (pdc != null && pdc.isShowing()) {
                    pdc.dismiss();
                }
                if(inventoryDrawerTrasnferValigia!=null){
                    this.inventoryDrawerTrasnferValigia.ErrorComunication("Errore genierico Codice : "+gloryEndCashInResponse.getResult(),false,null);
                }
            } else {
                ArrayList<Denomination> denominationsIn = gloryEndCashInResponse.getDenominations();

                if (pdc != null && pdc.isShowing()) {
                    pdc.dismiss();
                }
                // The total stays 0 when the device reports no denominations, so the listener then
                // receives 0.0.
                double total = 0;
                if (denominationsIn != null && (!denominationsIn.isEmpty())) {
                    for (Denomination d : denominationsIn) {
                        // Each denomination adds its piece count times its value, divided by 100.
                        // For example, 3 pieces of value 200 and 2 of value 50 give 6.0 + 1.0 =
                        // 7.0. Multiplying by 1.0 first makes this double arithmetic, so 1 piece
                        // of value 5 adds 0.05 instead of the 0 that integer division would give.
                        total += ((1.0 * d.getPiece()) * d.getValue()) / 100;
                    }
                    // Rounding half up to two decimals removes the floating-point residue left by
                    // the summing; for example, a sum of 0.30000000000000004 becomes 0.3.
                    total = Precision.round(total,2, BigDecimal.ROUND_HALF_UP);
                }
                if(inventoryDrawerTrasnferValigia!=null){
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(total);
                }
            }

        } else {
            // On a null reply the log line is written only while the dialog is showing. The
            // buttons are re-enabled so the user can press finish or cancel again.
            if (pdc != null && pdc.isShowing()) {
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
                pdc.setBtOperation1Enable(true);
                pdc.setBtOperation2Enable(true);
            }
            if(inventoryDrawerTrasnferValigia!=null){
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore nell'invio del comando",false,null);
            }
        }
    }
}
