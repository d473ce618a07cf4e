/*
 * Resets a Glory drawer within one session: it opens the session, occupies the drawer, sends a
 * reset request only when the occupy result is 0, then releases the drawer if it was occupied and
 * closes the session. onPostExecute maps the reset or occupy reply to a user message and offers a
 * retry when the drawer is busy. It then passes the raw result code to the optional callback, or
 * 100 when no reply was obtained.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryResetRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResetResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;

public class ResetOperationGloryWorker extends AsyncTask<Void, Integer, GloryResponse> {

    private final Context mContext;
    private final IGenericOp<Integer> statusResetInterface;
    private final GloryConfiguration configuration;
    private GloryCashRegister cashRegister;


    public ResetOperationGloryWorker(Context context, GloryConfiguration configuration) {
        this(context, configuration, null);
    }

    /**
     * Takes a raw IGenericOp; a null callback, as passed by the two-argument constructor, means no
     * result code is reported.
     */
    public ResetOperationGloryWorker(Context context, GloryConfiguration configuration, IGenericOp statusResetInterface) {
        this.mContext = context;
        this.statusResetInterface = statusResetInterface;
        this.configuration = configuration;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Resolved on the main thread before doInBackground uses it.
        cashRegister = GloryCashRegister.getIstance(configuration.getIp());
    }

    @Override
    protected GloryResponse doInBackground(Void... strings) {
        boolean occupied = false;
        try {
            //Inizio sessione
            GloryResponse gloryResponse = cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword()));
            //OCCUPO CASSETTO PER INIZIARE L'OPERAZIONE
            gloryResponse = cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));

            // Only an occupy result of exactly 0 proceeds; the payment and unlock workers also
            // accept 4, which here is returned as an occupy reply and leads to the retry dialog.
            if (gloryResponse != null && ((GloryOccupyResponse) gloryResponse).getResult() == 0) {
                occupied = true;
                //Effetuo la richiesta di annulla cassetto
                GloryResetRequest resetRequest = new GloryResetRequest(Utils.getDeviceId(mContext));
                GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + resetRequest.getBodySoap());
                //RESET DELL'IMPORTO ATTUALE
                gloryResponse = cashRegister.sendData(resetRequest);
            }
            // Returns the reset reply when the reset was sent, otherwise the occupy reply itself,
            // and that reply type decides how onPostExecute branches.
            return gloryResponse;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        } finally {
            // Errors from release or close are only logged, so the reply or null already chosen
            // still reaches onPostExecute.
            try {
                // Release is sent only after the occupy was accepted; the session is closed either way.
                if (occupied)
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    protected void onPostExecute(GloryResponse gloryResponse) {
        if (gloryResponse != null) {
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + gloryResponse.getFullResponse());
            // Read before branching so the callback gets the code whatever the reply type, e.g. a
            // busy occupy result of 3 is passed on as 3.
            int cod_reso = gloryResponse.getResult();
            if (gloryResponse instanceof GloryResetResponse) {
                switch (gloryResponse.getResult()) {
                    // A successful reset shows no message; the callback still receives 0.
                    case 0x0:
                        //OK ALLES
                        break;
                    case 0x14:
                    case 0x15:
                    case 0x16://CORROTTA
                        MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore Reset", "Errore di sessione.", null);
                        break;
                    default:
                        MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore reset", "Controllare il cassetto automatico", null);
                        break;
                }
            } else if (gloryResponse instanceof GloryOccupyResponse) {
                switch (gloryResponse.getResult()) {
                    // Occupy results 0x11, 3 and 4 count as busy. The retry builds a fresh worker
                    // with the two-argument constructor, so the retry's outcome is not reported to
                    // statusResetInterface.
                    case 0x11:
                    case 0x3: //En curso
                    case 0x4:
                        //CASSETTO GIA' OCCUPATO
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Il cassetto è occupato da un'altra operazione.\nVuoi riprovare?");
                        confirmDialog.setPositiveButton("riprova", v -> {
                            new ResetOperationGloryWorker(mContext, configuration).execute();
                        });
                        confirmDialog.setNegativeButton("annulla", null);
                        confirmDialog.show();
                        break;
                    case 0x14:
                    case 0x15:
                    case 0x16://CORROTTA
                        MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore Reset", "Errore di sessione.", null);
                        break;
                    default:
                        MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore reset", "Controllare il cassetto automatico", null);
                        break;
                }
            }
            // Runs right after any dialog is shown, so the callback does not wait for the user's
            // retry choice.
            if (statusResetInterface != null)
                statusResetInterface.operationComplete(cod_reso);
        } else {
            GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
            // 100 is the code passed when doInBackground produced no reply, whether because of an
            // exception or a null reply from sendData.
            if (statusResetInterface != null)
                statusResetInterface.operationComplete(100);
        }
    }
}
