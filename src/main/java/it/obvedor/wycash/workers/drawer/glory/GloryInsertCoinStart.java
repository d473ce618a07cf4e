/*
 * Begins a cash-in on the Glory device and wires the follow-up finish and cancel tasks to a
 * progress dialog it creates. On the worker thread it optionally opens a session, occupies the
 * device and, if the occupy result is accepted, starts the cash-in. When a step fails along that
 * path, it releases the device and closes the session itself. onPostExecute then does one of three
 * things: it turns the dialog into a control panel whose buttons launch GloryInsertCoinFinish or
 * GloryInsertCoinCancel, offers a retry through a ConfirmDialog, or shows an error. The finish and
 * cancel tasks can be reached only after a start result of 0. withSession is passed unchanged to
 * every task launched from here.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStartCashInRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStartCashInResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

public class GloryInsertCoinStart extends AsyncTask<Void, Void, GloryResponse> {
    private GloryCashRegister cashRegister;
    private ProgressDialogCassetto pdc;
    private final Context mContext;
    private final IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final GloryConfiguration configuration;
    private final boolean withSession;

    public GloryInsertCoinStart(Context context, GloryConfiguration config, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
        // Without the flag, no session is opened or closed; the device is only occupied and
        // released.
        this(context, config, inventoryDrawerTrasnferValigia, false);
    }

    public GloryInsertCoinStart(Context context, GloryConfiguration config, IDrawerInterface.InventoryDrawerOperation inventoryDrawerTrasnferValigia, boolean withSession) {
        this.mContext = context;
        this.withSession = withSession;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.configuration = config;
    }


    @Override
    protected void onPreExecute() {
        cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        // The dialog is created here, and the finish and cancel tasks receive and dismiss it.
        // onPostExecute acts only while the dialog is still showing.
        pdc = new ProgressDialogCassetto(mContext);
        pdc.setMessage("Invio richiesta...");
        pdc.setTitle("Inserimento monete/banconote");
        pdc.show();
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {
        try {
            if(withSession) {
                cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword()));
            }

            // Occupy is sent whether or not opening the session succeeded, because the
            // open-session reply is not checked.
            GloryOccupyResponse oresp = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
            // any other occupy result is handed back to the caller without starting the cash-in
            if (oresp != null && (oresp.getResult() == 0 || oresp.getResult() == 4)) {
                GloryStartCashInRequest startCashInRequest = new GloryStartCashInRequest(Utils.getDeviceId(mContext));
                // The request body is logged before it is sent; the reply is logged later, in
                // onPostExecute.
                GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST :" + startCashInRequest.getBodySoap());
                GloryResponse response = cashRegister.sendData(startCashInRequest);
                // only a started cash-in is left to the finish and cancel tasks; otherwise the
                // device is released and the session closed here, as they would
                if (response == null || response.getResult() != 0) {
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                    if (withSession)
                        cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
                }
                // The start reply is returned even on failure, so onPostExecute can tell it apart
                // from an occupy reply by its type.
                return response;
            }
            // the device was not occupied, so only a session opened here is closed
            if (withSession)
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            // Returning the occupy reply lets onPostExecute act on its code; for example, 3 or 17
            // leads to the retry prompt.
            return oresp;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Any exception ends in null, which onPostExecute reports as a generic request error.
            GloryLogger.getInstance(mContext).writeLog("GLORY EXCEPTION :" + e.getMessage());

        }
        return null;
    }

    @Override
    protected void onPostExecute(GloryResponse response) {
        // If the dialog was dismissed in the meantime, the result is dropped without any message.
        if (pdc != null && pdc.isShowing()) {
            if (response == null) {
                pdc.dismiss();
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore durante la fase di richiesta", null);
            } else {
                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                if (response instanceof GloryOccupyResponse) {
                    DebugLogger.getInstance().write("Response ", response.getFullResponse());
                    // Codes 3 and 17 get the same retry prompt as in the start-cash-in branch
                    // below.
                    if (response.getResult() == 3 || response.getResult() == 17) {
                        ConfirmDialog dialog = new ConfirmDialog(mContext, "Cassetto occupato", "Vuoi riprovare?");
                        dialog.setPositiveButton("Riprova", view -> {
                            // A retry runs a fresh task that builds its own dialog, so the current
                            // dialog is dismissed instead of reused.
                            new GloryInsertCoinStart(mContext, configuration, inventoryDrawerTrasnferValigia,withSession).execute();
                            pdc.dismiss();
                        });
                        dialog.setNegativeButton("Annulla", view -> {
                            pdc.dismiss();
                        });
                        dialog.show();
                    } else {
                        pdc.dismiss();
                        MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore generico codice :" + response.getResult(), null);
                    }
                } else if (response instanceof GloryStartCashInResponse) {
                    switch (response.getResult()) {
                        case 0:
                            // Each click creates a new task, so after a null reply re-enables the
                            // buttons, pressing one again sends the request again.
                            pdc.setBtOperation1("Fine operazione", view -> {
                                new GloryInsertCoinFinish(mContext, configuration, pdc, inventoryDrawerTrasnferValigia,withSession).execute();
                            });

                            pdc.setBtOperation2("Cancella operazione", view -> {
                                new GloryInsertCoinCancel(mContext, configuration, pdc, inventoryDrawerTrasnferValigia,withSession).execute();
                            });

                            pdc.setMessage("Inserire le banconote e monete.\nAppena effettuata l'operazione di inserimento cliccare su 'Fine operazione'");
                            break;
                        case 3:
                        case 17:
                            ConfirmDialog dialog = new ConfirmDialog(mContext, "Cassetto occupato", "Vuoi riprovare?");
                            dialog.setPositiveButton("Riprova", view -> {
                                new GloryInsertCoinStart(mContext, configuration, inventoryDrawerTrasnferValigia, withSession).execute();
                                pdc.dismiss();
                            });
                            dialog.setNegativeButton("Annulla", view -> {
                                pdc.dismiss();
                            });
                            dialog.show();
                            break;
                        default:
                            pdc.dismiss();
                            MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore generico codice :" + response.getResult(), null);
                            break;
                    }
                }
            }
        }
    }
}
