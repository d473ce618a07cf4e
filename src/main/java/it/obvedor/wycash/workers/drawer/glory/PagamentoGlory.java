/*
 * Runs one cash payment on a Glory drawer as an AsyncTask, and does no drawer work when
 * WycashApplication.gloryOnStart is set. onPreExecute shows the progress dialog and wires its
 * cancel button. doInBackground opens a session, checks status, occupies the drawer, recounts and
 * sends the change request for totale, then releases and closes. onPostExecute maps the returned
 * reply's result code to calls on the PagamentoListner. The cashRegister chosen in onPreExecute,
 * and the progress dialog whose inserted total and last change are read here, are shared by these
 * steps and by the cancel button's worker thread.
 */
package it.obvedor.wycash.workers.drawer.glory;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCancelChangeRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryChangeRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryInventoryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCancelChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.math.BigDecimal;

import javax.xml.transform.TransformerException;

public class PagamentoGlory extends AsyncTask<Void, Void, GloryResponse> {
    private final Context mContext;
    private final double totale;
    private final GloryConfiguration configuration;
    /**
     * Created in the constructor with the no-argument Handler, so it posts to the looper of the
     * thread that builds the task; the cancel button's error dialog depends on that being the UI
     * thread.
     */
    private final Handler btHander;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ProgressDialogCassetto progressDialogCassetto;
    /**
     * Used only by the cancel button, so the cancel-change network call runs off the UI thread
     * while doInBackground is still running.
     */
    private final ExecutorService executor;
    /**
     * Assigned in onPreExecute only when the task is not cancelled, then used by doInBackground
     * and the cancel handler.
     */
    private GloryCashRegister cashRegister;

    public PagamentoGlory(Context context, GloryConfiguration configuration, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressDialogCassetto progressDialogCassetto) {
        this.mContext = context;
        this.totale = totale;
        this.configuration = configuration;
        btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressDialogCassetto;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    @Override
    protected void onPreExecute() {
        // When gloryOnStart is set, no dialog is shown and onPostExecute reports CassettoNonPronto
        // instead.
        if (!WycashApplication.gloryOnStart) {
            if (!isCancelled()) {
                progressDialogCassetto.setTitle("Attende inserimento contanti");
                cashRegister = GloryCashRegister.getIstance(configuration.getIp());
                // The button disables itself at once, so a second tap cannot queue another cancel
                // request while the first is pending; it is enabled again only if the user
                // declines the error dialog.
                progressDialogCassetto.setBtOperation1("Annulla Operazione", view -> {
                    progressDialogCassetto.setBtOperation1Enable(false);
                    executor.submit(() -> {
                        try {
                            GloryCancelChangeRequest gloryCancelChangeRequest = new GloryCancelChangeRequest(Utils.getDeviceId(mContext));
                            GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + gloryCancelChangeRequest.getBodySoap());
                            GloryCancelChangeResponse response = (GloryCancelChangeResponse) cashRegister.sendData(gloryCancelChangeRequest);
                            if (response != null)
                                GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + response.getFullResponse());
                            else GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : null");
                            // A null reply or any nonzero result means the drawer did not accept
                            // the cancel; the dialog is posted through btHander because this code
                            // runs on an executor thread.
                            if (response == null || response.getResult() != 0) {
                                btHander.post(() -> {
                                    progressDialogCassetto.setFindError(true);
                                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Cassetto in errore.\nAnnullare l'operazione?");
                                    confirmDialog.setPositiveButton("Si, annulla operazione", v -> {
                                        // Cash already inserted is printed as an inventory error
                                        // before cancelling, e.g. 15.50 inserted prints 15.50 with
                                        // false as the flag; with nothing inserted only
                                        // CancelPagamento runs.
                                        if (progressDialogCassetto.getTotalAmountInserted() > 0)
                                            new StampaErroreInventario(mContext, progressDialogCassetto.getTotalAmountInserted(), false).execute();
                                        interfacciaCassetto.CancelPagamento();
                                    });
                                    confirmDialog.setNegativeButton("No", v -> progressDialogCassetto.setBtOperation1Enable(true));
                                    confirmDialog.show();
                                });
                            }
                        } catch (TransformerException e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    });

                });
            }
            // The cancel button starts disabled; doInBackground enables it after the occupy
            // request has been sent.
            progressDialogCassetto.show();
            progressDialogCassetto.setBtOperation1Enable(false);
        }
    }

    @Override
    protected GloryResponse doInBackground(Void... strings) {
        if (!WycashApplication.gloryOnStart) {
            // These flags tell the finally block what cleanup to send: close only once the session
            // was opened, and release as well once the drawer was occupied.
            boolean sessioneAperta = false;
            boolean occupato = false;
            try {
                // Built before the session opens because the status check needs it to decide
                // whether the drawer can serve this amount.
                GloryChangeRequest gloryChangeRequest = new GloryChangeRequest(Utils.getDeviceId(mContext), totale);
                //Inizio sessione
                GloryResponse gloryResponse = cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword()));
                // The open-session reply is not inspected; reaching this line only means sendData
                // did not throw.
                sessioneAperta = true;
                //VERIFICO STATO DEL CASSETTO
                gloryResponse = cashRegister.sendData(new GloryStatusRequest(Utils.getDeviceId(mContext)));
                GloryStatusResponse gloryStatusResponse = (GloryStatusResponse) gloryResponse;
                // A status reply returned here is neither an occupy nor a change reply, so
                // onPostExecute reports it with the generic retrieval error; the finally block
                // still closes the session.
                if (!gloryStatusResponse.isAvaibleForOperation(gloryChangeRequest))
                    return gloryStatusResponse;
                //OCCUPO CASSETTO PER INIZIARE L'OPERAZIONE
                gloryResponse = cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));

                //RESET DELL'IMPORTO ATTUALE
                progressDialogCassetto.setLastResto(0);
                // Clears the last change and the error flag left by an earlier operation, since
                // onPostExecute's default case prints an inventory error whenever lastResto is
                // positive.
                progressDialogCassetto.setFindError(false);

                ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));

                // The task goes on when the occupy reply's result is 0 or 4. Any other occupy
                // reply is returned for onPostExecute to map.
                if (gloryResponse != null && (gloryResponse.getResult() == 0 || gloryResponse.getResult() == 4)) {
                    // Set before the inventory request, so if it or the change request throws, the
                    // finally block still releases the drawer.
                    occupato = true;
                    //Effettuo la riconta
                    gloryResponse = cashRegister.sendData(new GloryInventoryRequest(Utils.getDeviceId(mContext), GloryInventoryRequest.OPTION_ALL));
                    //Effetuo la richiesta del pagamento
                    GloryLogger.getInstance(mContext).writeLog("GLORY REQUEST : " + gloryChangeRequest.getBodySoap());
                    // The inventory reply is overwritten without being checked; only this change
                    // reply reaches onPostExecute.
                    gloryResponse = cashRegister.sendData(gloryChangeRequest);
                    // On this path release and close are sent after the change request
                    // returns; other paths leave them to the finally block. Their replies are
                    // not checked; the change reply is what gets returned.
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                    cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
                    // Cleared so the finally block does not send release and close a second time.
                    sessioneAperta = false;
                    return gloryResponse;
                } else {
                    return gloryResponse;
                }

            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                // A null result makes onPostExecute show the generic retrieval error.
                return null;
            } finally {
                // Cleanup failures are only logged, so they cannot replace the value already
                // returned by the try or catch block.
                if (sessioneAperta) {
                    try {
                        if (occupato)
                            cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                        cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                }
            }
        } else
            return null;
    }

    @Override
    protected void onPostExecute(GloryResponse gloryResponse) {
        // When gloryOnStart is set here, the listener gets CassettoNonPronto and no reply handling
        // runs.
        if (!WycashApplication.gloryOnStart) {
            if (!this.isCancelled()) {
                if (gloryResponse != null) {
                    GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + gloryResponse.getFullResponse());
                    // This branch handles the occupy reply returned when its result was neither 0
                    // nor 4.
                    if (gloryResponse instanceof GloryOccupyResponse) {
                        GloryOccupyResponse gloryOccupyResponse = (GloryOccupyResponse) gloryResponse;
                        switch (gloryOccupyResponse.getResult()) {
                            case 1:
                            case 0x9:
                                interfacciaCassetto.CancelPagamento();
                                break;
                            case 0x2:
                                interfacciaCassetto.ErrorPagamento("Inserimento contante annullato.\nReset del cassetto.", DialogType.WARNING, false);
                                break;
                            case 0x11:
                            case 0x3: //En curso
                                // Only the busy results set the error flag and pass true as the
                                // last argument, alongside the message asking whether to retry.
                                progressDialogCassetto.setFindError(true);
                                interfacciaCassetto.ErrorPagamento("Il cassetto è occupato da un'altra operazione.\nVuoi riprovare?", null, true);
                                break;
                            case 0x16:
                            case 0x15:
                            case 0x14://CORROTTA
                                interfacciaCassetto.ErrorPagamento("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", DialogType.ERROR, false);
                                break;
                            default:
                                // Any other code is shown with its number and the text from
                                // GloryCashRegister.traduceResponse, e.g. a result of 7 shows as
                                // "Glory (7) : " followed by that text.
                                interfacciaCassetto.ErrorPagamento("Glory (" + gloryOccupyResponse.getResult() + ") : " + GloryCashRegister.traduceResponse(gloryOccupyResponse.getResult()), DialogType.ERROR, false);
                                break;
                        }
                    } else if (gloryResponse instanceof GloryChangeResponse) {
                        GloryChangeResponse gloryChangeResponse = (GloryChangeResponse) gloryResponse;
                        GloryLogger.getInstance(mContext).writeLog("GLORY RESPONSE : " + gloryChangeResponse.getFullResponse());
                        switch (gloryChangeResponse.getResult()) {
                            // Result 0 only logs the inserted total; unlike 0xa it calls no
                            // listener method.
                            case 0:
                                //successo
                                DebugLogger.getInstance().write("TOTAL AMOUNT INSERTED", Utils.decimalFormat(progressDialogCassetto.getTotalAmountInserted()));
                                break;
                            case 1:
                                interfacciaCassetto.CancelPagamento();
                                break;
                            case 0x2:
                                interfacciaCassetto.ErrorPagamento("Inserimento contante annullato.\nReset del cassetto.", DialogType.WARNING, false);
                                break;
                            case 0x11:
                            case 0x3: //En curso
                                progressDialogCassetto.setFindError(true);
                                interfacciaCassetto.ErrorPagamento("Il cassetto è occupato da un'altra operazione.\nVuoi riprovare?", null, true);
                                break;
                            case 0x16:
                            case 0x15:
                            case 0x14://CORROTTA
                                interfacciaCassetto.ErrorPagamento("Sessione Corrotta.\nRiavviare l'applicazione e riprovare", DialogType.ERROR, false);
                                break;
                            case 0x9: //CANCEL
                                interfacciaCassetto.CancelPagamento();
                                break;
                            case 0xa:
                                // Completes with the inserted total rounded half-up to two
                                // decimals, e.g. 7.499 becomes 7.5, and with 0 as the second
                                // argument.
                                interfacciaCassetto.CompletePagamento(Precision.round(progressDialogCassetto.getTotalAmountInserted(), 2, BigDecimal.ROUND_HALF_UP), 0);
                                DebugLogger.getInstance().write("TOTAL AMOUNT INSERTED", Utils.decimalFormat(progressDialogCassetto.getTotalAmountInserted()));
                                break;
                            // The inventory print also needs a configured ECR model and passes
                            // true as its flag, unlike the cancel button's print, which passes
                            // false; the error call follows whether or not it printed.
                            default:
                                //SE C'E' UN RESTO IN SOSPESO STAMPO L'ERRORE DI INVENTARIO
                                if (progressDialogCassetto.getLastResto() > 0 && WycashApplication.getCf(mContext).getModelloEcr().isConfigured())
                                    new StampaErroreInventario(mContext, progressDialogCassetto.getLastResto(), true).execute();
                                interfacciaCassetto.ErrorPagamento("Glory (" + gloryChangeResponse.getResult() + ") : " + GloryCashRegister.traduceResponse(gloryChangeResponse.getResult()), DialogType.ERROR, false);
                                break;
                        }
                    } else
                        interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta", DialogType.ERROR, false);
                } else
                    interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta", DialogType.ERROR, false);
            }
        } else
            interfacciaCassetto.CassettoNonPronto();
    }


}
