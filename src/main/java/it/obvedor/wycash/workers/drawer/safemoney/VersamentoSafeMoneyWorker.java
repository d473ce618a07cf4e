/*
 * Runs a cash deposit session on a SafeMoney drawer off the UI thread and reports the deposited
 * total to an inventory listener. onPreExecute shows a progress dialog, creating one if none was
 * given. doInBackground blocks on the device's deposit call: when the device starts, a "Fine
 * operazione" button is added that ends the session, and on completion that button is disabled.
 * onPostExecute dismisses the dialog, then maps the HTTP code and device result to an error or
 * completion callback. The Context must be an Activity, because the callbacks cast it to post UI
 * work.
 */
package it.obvedor.wycash.workers.drawer.safemoney;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.interfaces.UpdateAmountInsert;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DInventoryResponse;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.SafeMoneyLogger;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;

public class VersamentoSafeMoneyWorker extends AsyncTask<Void, Void, SafeMoneyRes<DInventoryResponse>> {

    private final Context mContext;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    /**
     * This field is not final because onPreExecute creates a dialog when the constructor received
     * null.
     */
    private ProgressDialogCassetto pdc;
    private final SafeMoney cashRegister;

    public VersamentoSafeMoneyWorker(Context context, SafeMoneyConfiguration safeMoneyConfiguration, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia, ProgressDialogCassetto pdc) {
        this.mContext = context;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.pdc = pdc;
        this.cashRegister = new SafeMoney(safeMoneyConfiguration.getIp(), safeMoneyConfiguration.getUserName(), safeMoneyConfiguration.getPassword());
    }

    /**
     * The dialog is left null here and is built later in onPreExecute.
     */
    public VersamentoSafeMoneyWorker(Context context, SafeMoneyConfiguration safeMoneyConfiguration, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
        this(context, safeMoneyConfiguration, inventoryDrawerTrasnferValigia, null);
    }

    @Override
    protected void onPreExecute() {
        // The dialog must exist before doInBackground starts, since the device callbacks use pdc
        // without a null check.
        if (pdc == null)
            pdc = new ProgressDialogCassetto(mContext);
        pdc.setMessage("Invio richiesta...");
        pdc.setTitle("Inserimento monete/banconote");
        pdc.show();
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<DInventoryResponse> result) {
        // The dialog is closed before the listener runs, so the listener can show its own UI.
        if(pdc!=null && pdc.isShowing())
            pdc.dismiss();

        if(result == null) {
            inventoryDrawerTrasnferValigia.ErrorComunication("Errore nel recupero della risposta", false, null);
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Versamento - RESULT : null ");
            return;
        }

        switch(result.getResChiamata()) {
            case HttpURLConnection.HTTP_OK:
                // A non-zero device result counts as an error even with HTTP 200.
                if(result.getResponse().getResult() != 0)
                    inventoryDrawerTrasnferValigia.ErrorComunication("Verificare safemoney codice errore ( "+result.getResponse().getResult() + " ) - "+ result.getResponse().getResDesc(), false, null);
                else
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(result.getResponse().getTotal());
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                inventoryDrawerTrasnferValigia.ErrorComunication("Autenticazione fallita", false, null);
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                inventoryDrawerTrasnferValigia.ErrorComunication("Verificare i parametri delle richiesta", false, null);
                break;
            default:
                inventoryDrawerTrasnferValigia.ErrorComunication("Errore connessione risposta http (" + result.getResChiamata() + ")", false, null);
        }
        // This is logged for every non-null result, after the listener has been called.
        SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Versamento - HTTP : "+result.getResChiamata() + " - RES "+result.getResponse().getResDesc());
    }

    @Override
    protected SafeMoneyRes<DInventoryResponse> doInBackground(Void... voids) {
        try {
            // Blocks for the whole deposit session; the session ends when the user presses the
            // stop button and the device completes.
            return cashRegister.versamento(new UpdateAmountInsert() {
                @Override
                public void startOperation() {
                    ((Activity)mContext).runOnUiThread(() -> {
                        // The stop button is installed only once the device has signalled the
                        // start, so it is never offered before a session exists.
                        pdc.setBtOperation1("Fine operazione", view -> cashRegister.stopVersamento());
                        pdc.setMessage("Inserire le banconote e monete.\nAppena effettuata l'operazione di inserimento cliccare su 'Fine operazione'");
                    });
                }

                // Running amounts are ignored, so the dialog shows no live total during the
                // deposit.
                @Override
                public void updateStatusAmount(double amount) {

                }

                @Override
                public void completeOperation() {
                    ((Activity)mContext).runOnUiThread(() -> {
                        pdc.setBtOperation1Enable(false);
                        pdc.setMessage("Operazione completata");
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions go only to the debug log; the resulting null makes onPostExecute report a
            // retrieval error.
            DebugLogger.getInstance().writeException(e);
            return null;
        } finally {
            // The connection is closed on success and on failure alike.
            cashRegister.disconnect();
        }
    }
}
