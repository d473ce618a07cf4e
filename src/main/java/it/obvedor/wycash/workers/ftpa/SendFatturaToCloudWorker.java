/*
 * Sends a batch of invoices to the platform chosen by ao.getFatturaTipo() and records each
 * accepted one as queued in the local database. For each eligible invoice, doInBackground builds
 * the XML with XMLBuilder and sends it through GYBController (type 3), FatturaConMeController
 * (type 1), or PADigitaleController as verify then send (type 2). It then publishes progress and
 * appends any failure to the shared error list. onPostExecute maps the returned code to one
 * ISendFattura callback and passes that list. A missing GYB auth, an HTTP 401 or a disabled-user
 * reply stops the loop at once; invoices already handled keep their updates.
 */
package it.obvedor.wycash.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoice;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceResponse;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FatturaConMeController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.PADigitaleController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.ftpa.XMLBuilder;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.loggers.ftpa.GYBLogger;
import it.obvedor.wycash.message.MessageFatturaS;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class SendFatturaToCloudWorker extends AsyncTask<Void, Integer, Integer> {

    /**
     * Processed in order. Its size is also the progress dialog's maximum.
     */
    private final ArrayList<Fattura> fatture;
    private final ActivationObject ao;
    private final DBHandler dbHandler;
    private final ISendFattura iSendFattura;
    private final Context mContext;
    /**
     * Per-invoice failures gathered across the loop. Its size is compared with the processed count
     * to tell a total failure from a partial one, and it is passed to the callbacks.
     */
    private final ArrayList<ErroreFatturaItem> error;
    private final Configuration configuration;
    private final FileManagerController fileManagerController;
    private CustomProgressDialog pd;

    public SendFatturaToCloudWorker(Context mContext, ArrayList<Fattura> fatture, ISendFattura iSendFattura) {
        this.mContext = mContext;
        this.fatture = fatture;
        this.iSendFattura = iSendFattura;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.ao = WycashApplication.getAo(mContext);
        this.configuration = WycashApplication.getCf(mContext);
        this.fileManagerController = FileManagerController.getInstance(mContext);
        this.error = new ArrayList<>();
    }


    @Override
    protected void onPreExecute() {
        // The bar's maximum counts every invoice, eligible or not, while progress is only
        // published for eligible ones that reach the send step.
        pd = new CustomProgressDialog(mContext, fatture.size());
        pd.setTitle(R.string.waiting);
        pd.setMessage("Invio Fattura Elettronica in corso...");
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pd.setProgress(values[0]);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            if (Utils.internetAvailability()) {
                // i counts processed invoices, including those skipped by continue. sended
                // counts every eligible invoice.
                int i = 0, sended = 0;
                HttpResponse response;
                String xml;
                for (Fattura fat : fatture) {
                    // only unsent, rejected or not validated invoices are (re)sent
                    if (!fat.isSend(ao) || (fat.getStatoInvioSdi().equalsIgnoreCase("Notifica di scarto") || fat.getStatoInvioSdi().equalsIgnoreCase("Non Validata") || fat.getStatoInvioSdi().contains("Non Validata"))) {
                        sended++;
                        // Sentinel code -6. It survives when the type is not 1, 2 or 3, or when
                        // the type-3 send returns null, so control reaches the not-OK branch
                        // below.
                        response = new HttpResponse(-6, "");
                        fat.setIdSdi("");
                        // For types other than 3, the returned string is prefixed with the
                        // invoices folder and the later type-1/2 calls receive that path. For type
                        // 3, the string goes into GYBInvoice as produced.
                        xml = XMLBuilder.getInstance(mContext).InvoiceToXML(fat, true, (ao.getFatturaTipo() != 3));
                        if (ao.getFatturaTipo() != 3) {
                            xml = fileManagerController.getFatture() + xml;
                        }
                        if (ao.getFatturaTipo() == 3) {
                            // A not-validated invoice gets a fresh transaction id, stored
                            // immediately, before it is resent.
                            if (fat.getStatoInvioSdi().equalsIgnoreCase("Non Validata") || fat.getStatoInvioSdi().contains("Non Validata")) {
                                fat.setTransactionIdGyb(GYBController.generateTransactionId());
                                dbHandler.updateFattura(fat);
                            }
                            GYBController controller = new GYBController(GYBLogger.getInstance(mContext));
                            GYBAuth gybAuth = WycashApplication.getGYBAuth(mContext, configuration, dbHandler);
                            if (gybAuth == null) {
                                // Returning here abandons the rest of the batch. onPostExecute
                                // then requests a token for type 3.
                                return MessageFatturaS.UNAUTHORIZED;
                            }
                            // The recover code is fetched once and stored. If that fails, the
                            // invoice is recorded as an error and skipped, still advancing i.
                            if (fat.getGybRecoverCode().isEmpty()) {
                                GYBInvoiceResponse recoverResponse = controller.getInvoiceRecoverCode(gybAuth, fat.getNumeroFattura());
                                if (recoverResponse != null && recoverResponse.isSuccess()) {
                                    fat.setGybRecoverCode(recoverResponse.getMessage());
                                    dbHandler.updateFattura(fat);
                                } else {
                                    error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), "Errore nel recupero del codice di ripristino"));
                                    i++;
                                    continue;
                                }
                            }
                            // The document number is the series concatenated with the number, for
                            // example "A" and "12" give "A12". The boolean flag is true only when
                            // the customer's subject type is 4.
                            GYBInvoice inv = new GYBInvoice(fat.getTransactionIdGyb(), fat.getGybRecoverCode(), fat.getNumeroFattura(), fat.getSerieFattura() + fat.getNumeroFattura(), DateController.getInstance(mContext).toInternationalData(fat.getDataFattura()), "", String.valueOf(GYBController.getGybFtpaType(fat)), (fat.getCliente().getTipoSoggetto() == 4), fat.getCliente().getGybCode(), xml, fat.getTotalePagare());
                            // A credit note with a reference carries the original invoice's
                            // number, date and transaction id. If the referenced row is not found,
                            // these fields are left unset.
                            if (fat.getNotaCredito() == 1 && fat.getRefNotaCredito() != 0) {
                                Fattura fattRef = dbHandler.getFatturabyId(fat.getRefNotaCredito());
                                if (fattRef != null) {
                                    inv.setReversedDocNumber(fattRef.getSerieFattura() + fattRef.getNumeroFattura());
                                    inv.setReverseDocDate(DateController.getInstance(mContext).toInternationalData(fattRef.getDataFattura()));
                                    inv.setReversedDocTransactionId(fattRef.getTransactionIdGyb());
                                }
                            }
                            GYBInvoiceResponse invoiceResponse = controller.sendInvoice(gybAuth, inv);
                            // A non-200 reply is recorded here. When the reply is null, the error
                            // uses the sentinel -6 and response stays -6. For type 3 the not-OK
                            // branch below adds nothing more, so each failure is recorded once.
                            if (invoiceResponse != null) {
                                response = new HttpResponse(invoiceResponse.getHttpCode(), invoiceResponse.getMessage());
                                if (response.getHttpCode() != HttpURLConnection.HTTP_OK) {
                                    error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), response.getMessage()));
                                }
                            } else {
                                error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), response.getHttpCode()));
                            }
                            // Each GYB send is followed by a 2-second pause, but only in batches
                            // of more than one invoice.
                            if (fatture.size() > 1) {
                                Thread.sleep(2000);
                            }
                        } else if (ao.getFatturaTipo() == 1) {
                            response = FatturaConMeController.getInstace(mContext).sendXML(fat, xml, ao);
                        } else if (ao.getFatturaTipo() == 2) {
                            response = PADigitaleController.getInstace(ao.getUserFOnClick(), ao.getPassFOnClick()).verifyXML(xml);
                        }
                        // Reports i before it is incremented, so the first sent invoice publishes
                        // 0. Invoices skipped by continue publish nothing.
                        publishProgress(i);
                        // HTTP 200 only means the transport worked. Types 1 and 2 still check the
                        // body before marking the invoice queued.
                        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                            if (ao.getFatturaTipo() == 3) {
                                if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                                    fat.setStatoInvioSdi("In coda di elaborazione");
                                    // Type 3 stores 1 rather than a server id, since no queue id
                                    // comes back. Removal for type 3 uses the recover code, not
                                    // vrid.
                                    fat.setVrid(1);
                                    fat.setChecked(false);
                                    // The filename comes from XMLBuilder's state after the
                                    // InvoiceToXML call above, so that call must precede this one.
                                    fat.setXMLFilename(fileManagerController.getFatture() + XMLBuilder.getInstance(mContext).getFilename());
                                    dbHandler.updateFattura(fat);
                                } else {
                                    error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), response.getMessage()));
                                }
                            } else if (ao.getFatturaTipo() == 1) {
                                if (response.getJsonObject().getInt("Code") == 200) {
                                    fat.setStatoInvioSdi("In coda di elaborazione");
                                    // The server's Fid becomes vrid, which
                                    // RemoveFromCodaFatturaWorker later sends as the queue id.
                                    fat.setVrid(response.getJsonObject().getInt("Fid"));
                                    fat.setChecked(false);
                                    fat.setXMLFilename(xml);
                                    dbHandler.updateFattura(fat);
                                } else {
                                    error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), response.getJsonObject().getInt("Code")));
                                }
                            } else if (ao.getFatturaTipo() == 2) {
                                JSONObject jsonObject = response.getJsonObject().getJSONObject("result");
                                if (jsonObject.has("Valido") && jsonObject.getString("Valido").equalsIgnoreCase("OK")) {
                                    // The real send happens only after verification returns Valido
                                    // OK. Success requires Valido OK, VerificaInvioRes ok and an
                                    // absent or empty Error, and then idCodaInvio_1 is stored as
                                    // vrid.
                                    response = PADigitaleController.getInstace(ao.getUserFOnClick(), ao.getPassFOnClick()).sendXML(xml);
                                    jsonObject = response.getJsonObject().getJSONObject("result");
                                    if (jsonObject.has("Valido") && jsonObject.getString("Valido").equalsIgnoreCase("OK") && jsonObject.has("VerificaInvioRes") && jsonObject.getString("VerificaInvioRes").equalsIgnoreCase("ok") && (!jsonObject.has("Error") || jsonObject.getString("Error").isEmpty())) {
                                        fat.setStatoInvioSdi("In coda di elaborazione");
                                        fat.setVrid(response.getJsonObject().getJSONObject("result").getInt("idCodaInvio_1"));
                                        fat.setChecked(false);
                                        fat.setXMLFilename(xml);
                                        dbHandler.updateFattura(fat);
                                    } else {
                                        error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), (jsonObject.has("Error") ? jsonObject.getString("Error") : "")));
                                    }
                                } else {
                                    // A disabled-user reply during verification ends the whole
                                    // batch with FATTURAONCLICK_SCADUTO.
                                    if (jsonObject.has("Error") && jsonObject.getString("Error").contains("utente è disattivato!"))
                                        return MessageFatturaS.FATTURAONCLICK_SCADUTO;
                                    error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), (jsonObject.has("Error") ? jsonObject.getString("Error") : "")));
                                }
                            }
                        } else {
                            // A 401 from any platform ends the batch. Type-3 failures were already
                            // recorded in the branch above, so only types 1 and 2 add an error
                            // here.
                            if (response.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                                return MessageFatturaS.UNAUTHORIZED;
                            if (ao.getFatturaTipo() != 3)
                                error.add(new ErroreFatturaItem(fat.getNumeroFattura(), fat.getSerieFattura(), fat.getDataFattura(), response.getHttpCode()));
                        }
                        i++;
                        // A 200 ms pause follows every invoice that reached the send step, in
                        // addition to the type-3 pause.
                        Thread.sleep(200);
                    }
                }
                // -20 means no invoice was eligible. onPostExecute reports it as success with an
                // empty error list.
                if (sended == 0) return -20;
                // Skipped invoices count in both error.size() and i. For example, 3
                // processed invoices with 3 errors give -6, while 3 processed with 1 error give 0,
                // and that error goes to OperationSuccess.
                if (error.size() == i) return -6;
                return 0;
            } else {
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (pd.isShowing()) pd.dismiss();
        // -3, -2, FATTURAONCLICK_SCADUTO and any other code go to the default branch and show
        // traduceMessage's text.
        switch (result) {
            case -20:
                iSendFattura.OperationSuccess(new ArrayList<>());
                break;
            case -6:
                iSendFattura.OperationGenericError(error);
                break;
            case 0:
            case MessageFatturaS.SUCCESS:
                iSendFattura.OperationSuccess(error);
                break;
            case MessageFatturaS.UNAUTHORIZED:
                if (ao.getFatturaTipo() == 3) {
                    iSendFattura.OperationRequestAuthToken();
                } else {
                    iSendFattura.OperationError(new MessageFatturaS().traduceMessage(result));
                }
                break;
            default:
                iSendFattura.OperationError(new MessageFatturaS().traduceMessage(result));
        }
    }
}
