/*
 * Uploads a file as a multipart form to the upload URL from ApiController, with a token header and
 * a hashed file name, and turns the "endpoint" string the server returns into a QR code on the
 * configured device. doInBackground always returns an HttpResponse except in one case, where it
 * returns null. onPostExecute takes one branch for null, one for a non-200 code and one for
 * success. On success an Olivetti fiscal printer receives the string itself, an Axon device
 * receives a JPEG written to disk and shown from a separate thread, and any other device receives
 * the bitmap through DisplayController. The progress dialog may come from the caller or be created
 * here, and every outcome dismisses it.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.MultiPartUtility;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.CodeController;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class QrCodeDigitalVenbanWorker extends AsyncTask<Void, Void, HttpResponse> {

    private CustomProgressDialog customProgressDialog;

    /**
     * Allows this worker to create its own dialog, but only when no dialog was passed in and a
     * callback exists.
     */
    private final boolean show;
    /**
     * Mixed into the upload name, so uploads in the same second with different numbers get
     * different names.
     */
    private final int numberoSc;

    private final File file;
    private final IOperation iOperation;

    private final Context mContext;

    private final Configuration configuration;

    public QrCodeDigitalVenbanWorker(Context mContext, File file, int numberoSc, CustomProgressDialog customProgressDialog, boolean show, IOperation iOperation) {
        this.file = file;
        this.mContext = mContext;
        this.configuration = WycashApplication.getCf(mContext);
        this.iOperation = iOperation;
        this.numberoSc = numberoSc;
        this.show = show;
        this.customProgressDialog = customProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (show && iOperation != null && this.customProgressDialog == null)
            customProgressDialog = new CustomProgressDialog(mContext);

        if (this.customProgressDialog != null) {
            this.customProgressDialog.setMessage("Creazione qrcode in corso...");
            if (!this.customProgressDialog.isShowing()) this.customProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // The dialog is dismissed before the branches run, so every outcome closes it, including
        // exceptions in the success branch.
        if (this.customProgressDialog != null) this.customProgressDialog.dismiss();
        // Null is returned only when the server reply has neither an "endpoint" key nor a "status"
        // key.
        if (response == null) {
            if (iOperation != null)
                iOperation.completeOperation(-2, "Si \u00e8 verificato un errore durante la creazione del qrcode");
        } else if (response.getHttpCode() != HttpURLConnection.HTTP_OK) {
            if (iOperation != null) {
                iOperation.completeOperation(response.getHttpCode(), "");
            }
            MainLogger.getInstance(mContext).writeLog("Errore durante l'invio dell'email - response request (" + response.getHttpCode() + ") -> " + response.getMessage());
        } else {
            try {
                ModelPrinter modelPrinter = configuration.getModelloEcr();
                // The fiscal printer is checked first, so it takes precedence over the
                // service-fiscale path below.
                if (modelPrinter.isFiscalEgo()) {
                    OlivettiWS olivetti = new OlivettiWS(mContext, modelPrinter);
                    olivetti.showQrcode(response.getMessage());
                    MainLogger.getInstance(mContext).writeLog("INVIO QRCODE SCDIGITALE  : (" + response.getHttpCode() + ") -> " + response.getJsonObject());
                    if (iOperation != null)
                        iOperation.completeOperation(-20, "Operazione completata");
                } else {

                    // Service-fiscale devices and wycash type 600 get a 150x150 QR code; all
                    // others get 300x300.
                    boolean isPOS = modelPrinter.isServiceFiscale() || WycashModels.wycashType() == 600;
                    Bitmap bitmap = CodeController.getIstance(mContext).generateQrCode(response.getMessage(), mContext.getColor(R.color.WhiteSmoke), (isPOS ? 150 : 300), (isPOS ? 150 : 300));
                    Bitmap templateImg = WycashController.generateTemplateScDigital(mContext, bitmap, isPOS);

                    if (modelPrinter.isServiceFiscale()) {
                        //qrcode monitor
                        AxonPrinter axonPrinter = new AxonPrinter(mContext, modelPrinter);
                        // The image goes into the image800 folder, and the display call below
                        // names it only as "qrCode.jpg". The file is deleted and recreated so the
                        // new image replaces the old one.
                        String nomeFile = FileManagerController.getInstance(mContext).getImage800() + "qrCode.jpg";
                        File file = new File(nomeFile);
                        if (file.exists()) file.delete();
                        file.createNewFile();
                        // The stream is opened on the main thread and handed to the worker thread,
                        // which closes it through try-with-resources.
                        FileOutputStream out = new FileOutputStream(file);
                        // Compression and the device call run off the main thread. The callback
                        // arrives only after onPostExecute has returned, because the result is
                        // posted back to the main looper.
                        new Thread(() -> {
                            try (FileOutputStream stream = out) {
                                templateImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            } catch (IOException e) {
                                MainLogger.getInstance(mContext).writeLog("Errore durante la scrittura del qrcode - " + e.getMessage());
                            }
                            // Runs even when compression failed, because that catch only logs the
                            // error.
                            AxonMicrelecReplyPacketData replyPacketData = axonPrinter.showImageOnDisplay("qrCode.jpg");
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // A non-zero device status is reported as -20 with the text from
                                // getErrors; zero is reported as 0.
                                if (replyPacketData.getStatus() != 0) {
                                    MainLogger.getInstance(mContext).writeLog("INVIO QRCODE SCDIGITALE: (" + response.getHttpCode() + ") -> " + response.getJsonObject());
                                    if (iOperation != null)
                                        iOperation.completeOperation(-20, AxonMicrelecReplyPacketData.getErrors(replyPacketData.getStatus()));
                                } else {
                                    if (iOperation != null)
                                        iOperation.completeOperation(0, "Operazione completata");
                                }
                                MainLogger.getInstance(mContext).writeLog("INVIO QRCODE SCDIGITALE COMPLETATO : (" + response.getHttpCode() + ") -> " + response.getJsonObject());
                            });
                        }).start();
                    } else {
                        DisplayController.getInstance().writeBitmapQrCode(templateImg);
                        MainLogger.getInstance(mContext).writeLog("INVIO QRCODE SCDIGITALE  : (" + response.getHttpCode() + ") -> " + response.getJsonObject());
                        if (iOperation != null)
                            iOperation.completeOperation(-20, "Operazione completata");
                    }
                }
            } catch (Exception e) {
                // Catches exceptions in this branch, such as file creation or QR generation
                // failing, and reports -20. Exceptions thrown inside the worker thread do not
                // reach this catch.
                MainLogger.getInstance(mContext).writeLog("INVIO QRCODE SCDIGITALE : (" + response.getHttpCode() + ") -> " + response.getJsonObject());
                if (iOperation != null)
                    iOperation.completeOperation(-20, "Si \u00e8 verificato un eccezzione.");
            }
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            String token = ApiController.getToken();

            // With no token, 401 is returned without any network call.
            if (StringUtils.isEmpty(token)) {
                return new HttpResponse(HttpURLConnection.HTTP_UNAUTHORIZED, "Errore autenticazione token");
            } else {

                // The name is the "yyyyMMddHHmmss" timestamp, then "_", then numberoSc (for
                // example "…_12"); it is MD5-hashed and URL-encoded before it is sent.
                String nomeFile = DateController.todayFile("yyyyMMddHHmmss") + "_" + numberoSc;

                nomeFile = URLEncoder.encode(Utils.md5FromString(nomeFile));

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Token", token);

                MultiPartUtility multipart = new MultiPartUtility(ApiController.getLoadFile(), "UTF-8", true, headers);

                multipart.addFormField("filename", nomeFile);

                multipart.addFilePart("sc_digitale", file);

                JSONObject response = multipart.finish();
                // An "endpoint" reply becomes 200 with the endpoint as the message, and
                // onPostExecute uses that message as the QR content. A "status" reply carries its
                // code and message through. A reply with neither key falls through to the null
                // return.
                if (response.has("endpoint"))
                    return new HttpResponse(HttpURLConnection.HTTP_OK, response.getString("endpoint"));
                else if (response.has("status"))
                    return new HttpResponse(response.getInt("status"), response.getString("message"));
            }
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("Errore durante il caricamento del pdf - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            // Any exception becomes 500, so onPostExecute takes the non-200 branch.
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "Errore durante il caricamento del pdf - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }
        return null;
    }
}
