/*
 * Cancels one queued invoice on the remote platform chosen by ao.getFatturaTipo(), then clears the
 * invoice's local send state. onPreExecute shows a progress dialog. doInBackground makes the
 * platform call and sets both the integer result and the message field. onPostExecute dismisses
 * the dialog and routes the outcome to the IRemoveFatCoda callback. The message field links the
 * background and UI steps: it is written in the background and read only for the Error callback.
 * The local row is rewritten only when the result is SUCCESS or 0.
 */
package it.obvedor.wycash.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceResponse;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FatturaConMeController;
import it.obvedor.wycash.controllers.PADigitaleController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.fatture.IRemoveFatCoda;
import it.obvedor.wycash.loggers.ftpa.GYBLogger;
import it.obvedor.wycash.message.MessageFatturaS;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class RemoveFromCodaFatturaWorker extends AsyncTask<Void, Integer, Integer> {

    /**
     * Set on the background thread for every non-success path and read in onPostExecute only when
     * Error is called.
     */
    private String message;
    private final Fattura fattura;
    private final ActivationObject ao;
    private final DBHandler dbHandler;
    private final Context mContext;
    private final Configuration configuration;
    private final IRemoveFatCoda iRemoveFatCoda;
    /**
     * Created in onPreExecute and used in onPostExecute, so the task must be started through
     * execute() for it to be non-null.
     */
    private CustomProgressDialog pd;

    public RemoveFromCodaFatturaWorker(Context mContext, Fattura fattura, ActivationObject ao, IRemoveFatCoda iRemoveFatCoda) {
        this.mContext = mContext;
        this.fattura = fattura;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.ao = ao;
        this.iRemoveFatCoda = iRemoveFatCoda;
        this.configuration = WycashApplication.getCf(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Rimozione fattura dalla coda SDI in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {

            if (Utils.internetAvailability()) {
                int result = 0;
                // Default text. It is still set when the type is not 1, 2 or 3 (result 415), and
                // in the type-3 missing-auth case, where onPostExecute asks for a token instead of
                // showing it.
                message = "Piattaforma non configurata!";
                if (ao.getFatturaTipo() == 3) {
                    GYBController controller = new GYBController(GYBLogger.getInstance(mContext));
                    GYBAuth gybAuth = WycashApplication.getGYBAuth(mContext, configuration, dbHandler);
                    if (gybAuth != null) {
                        // The recover code is the one SendFatturaToCloudWorker fetches and stores
                        // before sending a type-3 invoice. Type 3 identifies the queued invoice by
                        // this code, not by vrid.
                        GYBInvoiceResponse response = controller.cancelInvoice(gybAuth, fattura.getGybRecoverCode());
                        if (response.isSuccess()) {
                            result = MessageFatturaS.SUCCESS;
                        } else {
                            // A 404 becomes CANT_DELETE with a fixed text. Any other failure
                            // passes the raw HTTP code and server message through, so the result
                            // can be, for example, 500.
                            if (response.getHttpCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                                result = MessageFatturaS.CANT_DELETE;
                                message = "Impossibile eliminare la fattura dalla coda.";
                            } else {
                                result = response.getHttpCode();
                                message = response.getMessage();
                            }
                        }
                    } else {
                        // For type 3, onPostExecute turns this into OperationRequestAuthToken
                        // rather than an error message.
                        result = MessageFatturaS.UNAUTHORIZED;
                    }
                } else if (ao.getFatturaTipo() == 1) {
                    JSONObject jsonObject = FatturaConMeController.getInstace(mContext).deleteInvoiceByIdCoda(String.valueOf(fattura.getVrid()), ao).getJsonObject();
                    // The server's "Code" is used directly as the result. If it equals SUCCESS or
                    // 0, the local reset below runs.
                    result = jsonObject.getInt("Code");
                    message = new MessageFatturaS().traduceMessage(result);
                } else if (ao.getFatturaTipo() == 2) {
                    // vrid holds the queue id that the send worker stores on success. A value of 0
                    // means there is nothing to address, so the method returns 304 before any call
                    // or database change.
                    if (fattura.getVrid() == 0) {
                        result = 304;
                        message = "Parametri non validi.\nSi prega di procedera sulla piattaforma di fatturazione!";
                        return result;
                    }
                    HttpResponse response = PADigitaleController.getInstace(ao.getUserFOnClick(), ao.getPassFOnClick()).deleteInvoiceByIdCoda(String.valueOf(fattura.getVrid()));
                    if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = response.getJsonObject().getJSONObject("result");
                        // The disabled-user text is checked before ErrorCode, so it maps to
                        // FATTURAONCLICK_SCADUTO even if an ErrorCode is also present.
                        if (jsonObject.has("Error") && jsonObject.getString("Error").contains("utente è disattivato!")) {
                            result = MessageFatturaS.FATTURAONCLICK_SCADUTO;
                            message = new MessageFatturaS().traduceMessage(result);
                            return result;
                        }
                        // An OK reply without ErrorCode leaves result at 0, which the check below
                        // and onPostExecute treat as success.
                        result = 0;
                        if (jsonObject.has("ErrorCode")) {
                            result = jsonObject.getInt("ErrorCode");
                        }
                        if (result != 0) {
                            if (jsonObject.has("ErrorMsg")) {
                                message = jsonObject.getString("ErrorMsg");
                            } else {
                                message = new MessageFatturaS().traduceMessage(result);
                                if (message.isEmpty()) {
                                    message = "Impossibile eliminare la fattura dalla coda.";
                                }
                            }
                        }
                    } else {
                        // For a non-200 reply the HTTP code is the result. If traduceMessage has
                        // no text for it, the server message is used.
                        result = response.getHttpCode();
                        message = new MessageFatturaS().traduceMessage(result);
                        if (message.isEmpty()) {
                            message = response.getMessage();
                        }
                    }
                } else {
                    result = 415;
                }
                // A successful removal zeroes vrid and blanks the SDI state, id, errors and XML
                // filename. The invoice then no longer carries queue data, and updateFattura
                // persists this.
                if (result == MessageFatturaS.SUCCESS || result == 0) {
                    fattura.setVrid(0);
                    fattura.setErroriSdi("");
                    fattura.setXMLFilename("");
                    fattura.setStatoConservazioneSdi("");
                    fattura.setIdSdi("");
                    fattura.setStatoInvioSdi("");
                    dbHandler.updateFattura(fattura);
                }
                return result;
            } else {
                message = new MessageFatturaS().traduceMessage(-3);
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            message = new MessageFatturaS().traduceMessage(-2);
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (pd.isShowing())
            pd.dismiss();
        // UNAUTHORIZED leads to a token request only for type 3. For other types it falls through
        // to Error with the current message.
        if (result == MessageFatturaS.UNAUTHORIZED && ao.getFatturaTipo() == 3) {
            iRemoveFatCoda.OperationRequestAuthToken();
        } else if (result == MessageFatturaS.SUCCESS || result == 0) {
            iRemoveFatCoda.Success();
        } else {
            iRemoveFatCoda.Error(message);
        }
    }
}
