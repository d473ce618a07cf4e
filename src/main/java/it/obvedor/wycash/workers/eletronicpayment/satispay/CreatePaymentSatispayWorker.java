/*
 * Creates a Satispay payment for a total in euro, shows its QR code to the customer, then hands
 * over to the status and cancel workers. On HTTP 200 with an unexpired payment, doInBackground
 * stores the payment in satispayItem and sends the QR to one of three places: an OlivettiWS
 * printer, an AxonPrinter display by way of a JPEG file, or DisplayController. onPostExecute reads
 * the same satispayItem to add a cancel button to the caller's progress dialog and start
 * PaymentSatispayStatusWorker. Otherwise it reports an error through PagamentoSatis. The dialog
 * belongs to the caller; this class neither shows nor dismisses it.
 */
package it.obvedor.wycash.workers.eletronicpayment.satispay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CodeController;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.satispay.SatisPayController;
import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.SatispayLogger;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;

public class CreatePaymentSatispayWorker extends AsyncTask<Void, Bitmap, HttpResponse> {

    private final Context mContext;
    private final CustomProgressDialog customProgressDialog;
    private final double totaleEuro;
    private final Configuration configuration;
    private final String keyId;
    private final PosController.PagamentoSatis pagamentoListner;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground has finished. It stays null when the create call does not return 200.
     */
    private SatispayItem satispayItem;
    /**
     * Set only on the non-Olivetti branch. The file-writing thread uses it after doInBackground
     * may already have returned.
     */
    private AxonPrinter axonPrinter = null;

    public CreatePaymentSatispayWorker(Context mContext, String keyId, double totaleEuro, CustomProgressDialog customProgressDialog, PosController.PagamentoSatis pagamentoListner) {
        this.mContext = mContext;
        this.keyId = keyId;
        // Read once here. onPostExecute uses its ECR model to put the total back on the display
        // after a cancel.
        this.configuration = WycashApplication.getCf(mContext);
        this.totaleEuro = totaleEuro;
        this.customProgressDialog = customProgressDialog;
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (response == null) {
            pagamentoListner.ErroreCheckFiscal("Errore nel recupero della risposta");
        } else {
            switch (response.getHttpCode()) {
                case HttpURLConnection.HTTP_OK:
                    try {
                        // Checked again on the UI thread. If the item reports itself expired, no
                        // cancel button or status worker is set up.
                        if (!satispayItem.isExpired()) {
                            // Cancel sends a CANCEL update. Its callback puts the total back on
                            // the customer display, clears the QR, and reports the end through
                            // ErrorPagamento with empty texts.
                            customProgressDialog.setActionButton(mContext.getString(R.string.cancel), view1 -> {
                                // Using THREAD_POOL_EXECUTOR lets this request run while
                                // PaymentSatispayStatusWorker is still busy. A plain execute()
                                // would queue it behind that worker on the serial executor.
                                new UpdatePaymentSatispayWorker(mContext, keyId, satispayItem.getId(), SatisPayController.PaymentAction.CANCEL, (httpCode, action) -> {
                                    DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(configuration.getModelloEcr(), totaleEuro));
                                    DisplayController.getInstance().writeBitmapQrCode(null);
                                    pagamentoListner.ErrorPagamento("", "", false, false);
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // Disabled right after the cancel worker starts, so repeated taps
                                // do not send further CANCEL requests.
                                customProgressDialog.disableActionButton();
                                customProgressDialog.setMessage("Annullamento del pagamento in corso");
                            });
                            // The status worker receives the payment id and the flag true, and
                            // reports through the same listener.
                            new PaymentSatispayStatusWorker(mContext, keyId, satispayItem.getId(), true, pagamentoListner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            pagamentoListner.ErroreCheckFiscal("Il pagamento è scaduto");
                        }
                    } catch (Exception e) {
                        // Any exception in this branch, including one from the listener or the
                        // dialog, ends as the "Errore interno" error.
                        DebugLogger.getInstance().writeException(e);
                        MainLogger.getInstance(mContext).writeLog("Errore traduzione pagamento satispay  | " + e.getMessage());
                        pagamentoListner.ErroreCheckFiscal("Errore interno");
                    }
                    break;
                // 409 and 400 share one message.
                case HttpURLConnection.HTTP_CONFLICT:
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    pagamentoListner.ErroreCheckFiscal("Errore nella richiesta!");
                    break;
                case -55005:
                    // For this code, a known payment is cancelled before the error is reported, so
                    // the customer display goes back to the total. With no item there is nothing
                    // to cancel.
                    if (satispayItem == null) {
                        pagamentoListner.ErroreCheckFiscal("Errore durante visualizzazione QrCode");
                        break;
                    }
                    new UpdatePaymentSatispayWorker(mContext, keyId, satispayItem.getId(), SatisPayController.PaymentAction.CANCEL, (httpCode, action) -> {
                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(configuration.getModelloEcr(), totaleEuro));
                        DisplayController.getInstance().writeBitmapQrCode(null);
                        pagamentoListner.ErroreCheckFiscal("Errore durante visualizzazione QrCode");
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case -55003:
                    // For this code, the response's own message is passed on as the error text.
                    pagamentoListner.ErroreCheckFiscal(response.getMessage());
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    pagamentoListner.ErroreCheckFiscal("Errore nei dati di autenticazione. Contattare l'assistenza!");
                    break;
                default:
                    pagamentoListner.ErroreCheckFiscal("Errore generico Satispay(" + response.getHttpCode() + ")");
                    break;
            }
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            ModelPrinter modelloEcr = configuration.getModelloEcr();
            // Posts a request built from keyId and the total. An exception anywhere below,
            // including JSON parsing and file creation, makes the method return null.
            HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(SatisPayController.CREATE_PAYMENT, SatisPayController.bodyCreatePayment(keyId, totaleEuro), new HashMap<>());
            SatispayLogger.getInstance(mContext).writeLog("LANCIATO Stato pagamento Satispay | "+ response.getJsonObject());
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                // Built from the "payment" object of the body. A body without that object throws,
                // and the task returns null.
                satispayItem = new SatispayItem(response.getJsonObject().getJSONObject("payment"));
                if (!satispayItem.isExpired()) {
                    // There are three outputs. isFiscalEgo printers get the code identifier
                    // directly. Service-fiscale printers get an image file. All others get the
                    // bitmap through DisplayController.
                    if (modelloEcr.isFiscalEgo()) {
                        OlivettiWS printer = new OlivettiWS(mContext, modelloEcr);
                        printer.showQrcode(satispayItem.getCodeIdentifier());
                    } else {
                        axonPrinter = new AxonPrinter(mContext, modelloEcr);
                        // A compact QR is used for service-fiscale models or when wycashType()
                        // returns 600. Both size arguments then become 100; otherwise both are
                        // 300, giving a 300 by 300 code.
                        boolean compactQr = modelloEcr.isServiceFiscale() || WycashModels.wycashType() == 600;
                        Bitmap qrCode = CodeController.getIstance(mContext).generateQrCode(satispayItem.getCodeIdentifier(), mContext.getColor(R.color.WhiteSmoke), compactQr ? 100 : 300, !compactQr ? 300 : 100);
                        Bitmap bm = WycashController.generateTemplateSatisPay(mContext, qrCode, totaleEuro, compactQr);
                        if (modelloEcr.isServiceFiscale()) {
                            FileOutputStream out;
                            // Any existing file is deleted and recreated, so an old QR image under
                            // the same name is not reused.
                            String path = FileManagerController.getInstance(mContext).getImage800() + "qrCode.jpg";
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            out = new FileOutputStream(file);
                            // The open stream is handed to a separate thread. That thread
                            // compresses the JPEG at quality 90 and closes the stream, and only
                            // then asks the printer to show the file. doInBackground does not wait
                            // for that thread.
                            final FileOutputStream finalOut = out;
                            new Thread(() -> {
                                try (FileOutputStream closingOut = finalOut) {
                                    bm.compress(Bitmap.CompressFormat.JPEG, 90, closingOut);
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                                axonPrinter.showImageOnDisplay("qrCode.jpg");
                            }).start();
                        } else {
                            DisplayController.getInstance().writeBitmapQrCode(bm);
                        }
                    }
                }
            }
            // Non-200 responses are returned unchanged, for onPostExecute to map to a message.
            return response;
        } catch (Exception e) {
            // The stack trace is written to the Satispay log as text, next to the exception
            // message.
            SatispayLogger.getInstance(mContext).writeLog("Errore aggiornamento Pagamento satispay "+e.getMessage() + " | "+ Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }
}
