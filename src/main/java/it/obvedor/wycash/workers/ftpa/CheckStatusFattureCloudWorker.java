/*
 * Checks the SDI delivery status of a list of invoices in the background, updates each saved
 * invoice, and reports to an ISendFattura callback. When the list arrives empty, it is first
 * filled from the database by id. The activation's invoice type then picks one of three flows:
 * type 3 polls the GYB controller once per invoice, type 1 sends every vrid in a single JSON
 * request, and type 2 queries the PADigitale controller once per invoice. All three flows share
 * the notCheked counter and the error list, which together set the final result code, and
 * onPostExecute maps that code to exactly one callback method.
 */
package it.obvedor.wycash.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceStatus;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.PADigitaleController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.loggers.ftpa.GYBLogger;
import it.obvedor.wycash.message.MessageFatturaS;
import it.obvedor.wycash.message.TraduceMessageBase;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Progress values are the invoice currently being checked; the Integer result is a status code
 * that onPostExecute turns into a callback.
 */
public class CheckStatusFattureCloudWorker extends AsyncTask<Void, Fattura, Integer> {

    private final Context mContext;
    private final ISendFattura iSendFattura;
    /**
     * Per-invoice problems found during the check; the list is handed to the callback both on
     * success (code 0) and when every checked invoice failed (-2).
     */
    private final ArrayList<ErroreFatturaItem> error;
    private final ArrayList<Fattura> fatture;
    /**
     * Database ids used only when the invoice list arrives empty; the loaded invoices are appended
     * to the same list object the caller passed in.
     */
    private final ArrayList<Integer> fattureId;
    /**
     * Counts invoices that were skipped instead of checked; the final result subtracts it from the
     * list size.
     */
    private int notCheked;
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    private final Configuration configuration;
    /**
     * Created in onPreExecute, which AsyncTask runs on the UI thread before onProgressUpdate and
     * onPostExecute, so both can use it.
     */
    private CustomProgressDialog pd;

    public CheckStatusFattureCloudWorker(Context mContext, ArrayList<Fattura> fattura, ArrayList<Integer> fattureId, ISendFattura iSendFattura){
        this.mContext = mContext;
        this.fatture = fattura;
        this.error = new ArrayList<>();
        this.notCheked = 0;
        this.iSendFattura = iSendFattura;
        this.fattureId = fattureId;

        dbHandler = DBHandler.getInstance(mContext);
        ao = WycashApplication.getAo(mContext);
        configuration = WycashApplication.getCf(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);

        // A single invoice is named up front; otherwise the generic text stays until a
        // publishProgress call replaces it, which the type 1 flow never makes.
        if (fatture != null && fatture.size() == 1) {
            pd.setMessage("Verifico Stato SDI Fattura (" + fatture.get(0).getSerieFattura() + "/" + fatture.get(0).getNumeroFattura() + ") in corso...");
        } else {
            pd.setMessage("Verifico Stato SDI...");
        }

        pd.show();
    }

    @Override
    protected void onProgressUpdate(Fattura... values) {
        super.onProgressUpdate(values);
        // Only the first value is read, because each publishProgress call below passes exactly one
        // invoice.
        pd.setMessage("Verifico Stato SDI Fattura (" + values[0].getSerieFattura() + "/" + values[0].getNumeroFattura() + ") in corso...");
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try{
            // Without connectivity nothing is read or changed, and the result is -3, which
            // onPostExecute sends through its default branch to OperationError.
            if(Utils.internetAvailability()) {
                // A null invoice list throws here and ends the task as -6 through the catch.
                if(fatture.isEmpty() && !fattureId.isEmpty())
                    fatture.addAll(dbHandler.getFatturebyIds(fattureId));

                // Any invoice type other than 1, 2 or 3 checks nothing, so for a non-empty list
                // notCheked stays 0, error stays empty, and the result is 0.
                if (ao.getFatturaTipo() == 3) {
                    GYBController gybController = new GYBController(GYBLogger.getInstance(mContext));
                    GYBAuth gybAuth = WycashApplication.getGYBAuth(mContext, configuration, dbHandler);
                    // A missing token ends the whole check with UNAUTHORIZED; for this type,
                    // onPostExecute then asks for a new auth token instead of showing an error.
                    if (null == gybAuth) {
                        return MessageFatturaS.UNAUTHORIZED;
                    }
                    for(Fattura fatturaItem: fatture){
                        // Only invoices already sent and still in a retryable state are checked
                        if ((fatturaItem.getVrid() != 0 || !fatturaItem.getIdSdi().isEmpty()) && GYBInvoiceStatus.canRetry(fatturaItem.getVrid(), fatturaItem.getCliente().getTipoSoggetto() == 4)) {
                            publishProgress(fatturaItem);
                            // The status is looked up by the invoice's recover code, not by its
                            // vrid or SDI id.
                            GYBInvoiceStatus gybInvoiceStatus = gybController.getInvoiceStatus(gybAuth, fatturaItem.getGybRecoverCode());
                            if (gybInvoiceStatus != null) {
                                fatturaItem.setStatoInvioSdi(GYBInvoiceStatus.getStatoElaborazione(gybInvoiceStatus));
                                fatturaItem.setErroriSdi(GYBInvoiceStatus.getStatoErroreSdi(gybInvoiceStatus));
                                // A status with no SDI error string gets the synthetic id "SDI_"
                                // plus the local id, e.g. "SDI_42" for id 42; a status with an
                                // error clears the id.
                                fatturaItem.setIdSdi(StringUtils.isEmpty(GYBInvoiceStatus.getStatoErroreSdi(gybInvoiceStatus)) ? "SDI_" + fatturaItem.getId() : "");
                                // From here on, vrid holds the GYB elaboration state, which the
                                // canRetry test above reads on the next check.
                                fatturaItem.setVrid(gybInvoiceStatus.getElaborationState());
                                dbHandler.updateFattura(fatturaItem);
                            } else {
                                // A failed lookup is recorded with a generic retry message, and
                                // the stored invoice is left unchanged.
                                error.add(new ErroreFatturaItem(fatturaItem.getNumeroFattura(), fatturaItem.getSerieFattura(), fatturaItem.getDataFattura(), "Si è verificato un errore. Riprovare"));
                            }
                            // The 2-second pause depends on the list size counted before skips, so
                            // a list of two invoices with one skipped still pauses once.
                            if (fatture.size() > 1) {
                                Thread.sleep(2000L);
                            }
                        } else {
                            notCheked += 1;
                        }
                    }
                } else if (ao.getFatturaTipo() == 1) {
                    JSONObject object = new JSONObject();
                    // Both tokens are URL-encoded before they are placed in the JSON body.
                    object.put("devicetoken", URLEncoder.encode(Utils.getDeviceId(mContext), "UTF-8"));
                    object.put("authtoken", URLEncoder.encode(ao.getAuthCode(), "UTF-8"));
                    JSONArray arrayCodeFiscaleFrom = new JSONArray();
                    for (Fattura fat : fatture) {
                        // Invoices without a vrid are counted as skipped; the vrids of all the
                        // others form fidArray.
                        if (fat.getVrid() == 0) {
                            notCheked = notCheked + 1;
                            continue;
                        }
                        arrayCodeFiscaleFrom.put(fat.getVrid());
                    }
                    // Returning here avoids sending a request when every invoice was skipped.
                    if (notCheked == fatture.size()) return MessageFatturaS.NOT_UPDATED;
                    object.put("fidArray", arrayCodeFiscaleFrom);
                    HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    HttpResponse response = httpRequestMaker.makeJPostRequest("https://www.invoiceservice.example/api/obvedor.api.php/GetSDIResponseByFIDArray", object, null);
                    JSONObject jsonResponse = response.getJsonObject();
                    // Any non-200 Code in the body becomes the task result, which MessageFatturaS
                    // translates in onPostExecute; no invoice is saved in that case.
                    if (jsonResponse.getInt("Code") != 200) {
                        return jsonResponse.getInt("Code");
                    }

                    JSONArray jsonArray = jsonResponse.getJSONArray("Invoices");
                    // Each returned entry is matched to local invoices by comparing its Id with
                    // their vrid; entries with no match are ignored, and invoices missing from the
                    // response keep their stored state.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        for (Fattura fatt : fatture) {
                            if (fatt.getVrid() == 0) continue;
                            if (fatt.getVrid() == jsonArray.getJSONObject(i).getInt("Id")) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                fatt.setStatoInvioSdi(jsonObject.getString("SdiResponseDetails"));
                                // HasErrors 0 stores the preservation response and clears the
                                // errors, and an IdSdi of "0" leaves the stored id unchanged; any
                                // other value clears preservation and id and stores the SDI
                                // errors.
                                if (jsonObject.getInt("HasErrors") == 0) {
                                    fatt.setStatoConservazioneSdi(jsonObject.getString("PreservationResponse"));
                                    if (!jsonObject.getString("IdSdi").equalsIgnoreCase("0"))
                                        fatt.setIdSdi(jsonObject.getString("IdSdi"));
                                    fatt.setErroriSdi("");
                                } else {
                                    fatt.setStatoConservazioneSdi("");
                                    fatt.setIdSdi("");
                                    fatt.setErroriSdi(jsonObject.getString("SdiResponseErrors"));
                                }

                                // The invoice is saved before its notification details are parsed,
                                // so a parse failure below keeps this update but ends the task
                                // with -6 and skips the remaining entries.
                                dbHandler.updateFattura(fatt);

                                if(jsonObject.has("SdiResponse")){
                                    ErroreFatturaItem erroreFattura = null;
                                    ArrayList<ErroreFatturaItem> list = new ArrayList<>();
                                    String status = jsonObject.getString("SdiResponse");
                                    // NS carries an Info array with one detail item per element,
                                    // and MC carries a single Info object; any other SdiResponse
                                    // adds nothing to error, so the invoice counts as checked
                                    // without error.
                                    if(status.equalsIgnoreCase("NS")){
                                        JSONArray array = jsonObject.getJSONArray("Info");
                                        for(int k = 0; k < array.length(); k++){
                                            JSONObject obj = array.getJSONObject(k);
                                            list.add(new ErroreFatturaItem(obj.getString("Codice"),
                                                    obj.getString("Descrizione"),
                                                    "",
                                                    obj.has("Suggerimento") ? obj.getString("Suggerimento") : "",
                                                    ""));

                                        }

                                        erroreFattura = new ErroreFatturaItem(
                                                fatt.getNumeroFattura(),
                                                status,
                                                fatt.getSerieFattura(),
                                                fatt.getDataFattura(),
                                                "Notifica di scarto",
                                                list
                                        );

                                    } else if(status.equalsIgnoreCase("MC")){
                                        JSONObject obj = jsonObject.getJSONObject("Info");
                                        list.add(new ErroreFatturaItem(obj.getString("MessageId"),
                                                obj.getString("Descrizione"),
                                                obj.getString("DataMessaADisposizione"),
                                                "",
                                                obj.getString("Note")
                                        ));

                                        erroreFattura = new ErroreFatturaItem(
                                                fatt.getNumeroFattura(),
                                                status,
                                                fatt.getSerieFattura(),
                                                fatt.getDataFattura(),
                                                "Mancata consegna",
                                                list
                                        );
                                    }

                                    if(erroreFattura != null)
                                        error.add(erroreFattura);
                                }
                            }
                        }
                    }

                } else if (ao.getFatturaTipo() == 2) {
                    // The controller is obtained with the activation's stored user and password,
                    // and httpResponse is reassigned for each invoice.
                    PADigitaleController padController = PADigitaleController.getInstace(ao.getUserFOnClick(), ao.getPassFOnClick());
                    HttpResponse httpResponse = null;
                    for(Fattura fattura: fatture){
                        // An invoice is skipped only when it has neither a vrid nor an SDI id.
                        if(fattura.getVrid() == 0 && fattura.getIdSdi().isEmpty()){
                            notCheked += 1;
                            continue;
                        }

                        publishProgress(fattura);

                        // With no SDI id, the vrid is passed as a String; otherwise the SDI id is
                        // parsed as a long, so a non-numeric id throws and ends the task with -6.
                        if(fattura.getIdSdi().isEmpty())
                            httpResponse = padController.getStatusByIdCoda(String.valueOf(fattura.getVrid()));
                        else
                            httpResponse = padController.getStatusByIdCoda(Long.parseLong(fattura.getIdSdi()));
                        String message = "";
                        if (httpResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                            JSONObject jsonResponse = httpResponse.getJsonObject().getJSONObject("result");
                            if(jsonResponse.has("Error")){
                                // A deactivated-user error stops the whole loop: invoices already
                                // processed stay saved, and later ones are not checked.
                                if(jsonResponse.getString("Error").contains("utente è disattivato!")){
                                    return MessageFatturaS.FATTURAONCLICK_SCADUTO;
                                }
                            }
                            // A result with at most one field is treated as not found, and nothing
                            // is saved for that invoice.
                            if (jsonResponse.length() > 1) {
                                // An absent or "0" Id_SDI clears the stored id.
                                fattura.setIdSdi(jsonResponse.has("Id_SDI") && !jsonResponse.getString("Id_SDI").equalsIgnoreCase("0") ? jsonResponse.getString("Id_SDI") : "");
                                if(jsonResponse.has("CodiceStatoFattura"))
                                    fattura.setStatoInvioSdi(padController.getNotificaByCode(jsonResponse.getInt("CodiceStatoFattura")));
                                if(jsonResponse.has("CdanStatoFattura"))
                                    fattura.setStatoConservazioneSdi(jsonResponse.getString("CdanStatoFattura"));


                                // seq_NOTIFICA and CodiceStatoFattura are read unconditionally
                                // here, so a result lacking either one throws and ends the task
                                // with -6.
                                JSONArray seqNotificheJsonArr = jsonResponse.getJSONArray("seq_NOTIFICA");
                                // For state 3, message becomes the Note of the last NS
                                // notification in the sequence, or empty when that entry has no
                                // Note; an empty message adds no error.
                                if(jsonResponse.getInt("CodiceStatoFattura") == 3){
                                    for (int i = 0; i < seqNotificheJsonArr.length(); i++) {
                                        if(seqNotificheJsonArr.getJSONObject(i).has("TipoNotifica")) {
                                            if(seqNotificheJsonArr.getJSONObject(i).getString("TipoNotifica").equalsIgnoreCase("NS"))
                                                message = seqNotificheJsonArr.getJSONObject(i).has("Note") ? seqNotificheJsonArr.getJSONObject(i).getString("Note") : "";
                                        }
                                    }
                                }
                                dbHandler.updateFattura(fattura);
                            } else {
                                message = "Fattura non trovata";
                            }

                        } else if (httpResponse.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // Unauthorized stops the loop and returns the raw HTTP code for
                            // onPostExecute to map.
                            return httpResponse.getHttpCode();
                        } else {
                            // Any other HTTP code is translated to text and recorded as this
                            // invoice's error, and the loop moves on to the next invoice.
                            message = new TraduceMessageBase().traduceMessage(httpResponse.getHttpCode());
                        }

                        if (!message.isEmpty())
                            error.add(new ErroreFatturaItem(fattura.getNumeroFattura(), fattura.getSerieFattura(), fattura.getDataFattura(), message));
                    }

                }

                // The result is -2 when every invoice that was checked produced an error. For
                // example, with 5 invoices, 2 skipped and 3 errors, the result is -2; with 2
                // errors it is 0. If all invoices are skipped (or the list is empty), the result is
                // 300, as in the type 1 flow.
                if (notCheked == fatture.size()) return MessageFatturaS.NOT_UPDATED;
                if(error.size() == fatture.size() - notCheked) return -2;
                else return 0;
            } else return -3;
        }catch (Exception ex){
            DebugLogger.getInstance().writeException(ex);
            return -6;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // The dialog is closed before any callback, whatever the code.
        if (pd.isShowing()) pd.dismiss();

        // 0 and SUCCESS both report success with the collected errors, and -2 reports that every
        // checked invoice failed; UNAUTHORIZED asks for a token only for type 3, and every other
        // code, such as -3 or -6, is translated into a message.
        switch (integer){
            case 0:
            case MessageFatturaS.SUCCESS:
                iSendFattura.OperationSuccess(error);
                break;
            case -2:
                iSendFattura.OperationGenericError(error);
                break;
            case MessageFatturaS.UNAUTHORIZED:
                if (ao.getFatturaTipo() == 3) {
                    iSendFattura.OperationRequestAuthToken();
                } else {
                    iSendFattura.OperationError(new MessageFatturaS().traduceMessage(integer));
                }
                break;
            default:
                iSendFattura.OperationError(new MessageFatturaS().traduceMessage(integer));
                break;
        }
    }
}
