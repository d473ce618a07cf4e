/*
 * Downloads a remote image backup archive and restores it into the app's image folder, showing
 * progress in a dialog. In the background it checks connectivity and activation, asks the server
 * for the backup's name, then streams the archive into tmp.zip under the main directory and asks
 * the server to delete its copy. The integer result goes to onPostExecute on the UI thread, which
 * either shows a message or clears the image folder and unzips the archive. The outputFile field
 * carries the downloaded archive from the background step to the UI step.
 */
package it.obvedor.wycash.workers.wybackup;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.common.collect.Collections2;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.ZipController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.RemoteBackupServiceLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Result codes: 0 means success, -3 means no internet, -6 means missing activation, response or
 * file, and -2 means an exception was thrown. Any other value is the server's non-200 code.
 */
public class DownloadAndRecoveryRemoteImgBackupWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context mContext;
    private final String fileName;
    private final View.OnClickListener handler;
    private final FileManagerController fileManagerController;
    private CustomProgressDialog progressDialog;
    /**
     * Stays null until doInBackground creates the temporary archive, and onPostExecute reads it
     * later.
     */
    private File outputFile;

    public DownloadAndRecoveryRemoteImgBackupWorker(Context context, String fileName, View.OnClickListener handler) {
        mContext = context;
        this.handler = handler;
        this.fileName = fileName;

        fileManagerController = FileManagerController.getInstance(context);
        outputFile = null;
    }

    @Override
    public void onPreExecute() {

        // The maximum of 100 matches the percentages sent through publishProgress.
        progressDialog = new CustomProgressDialog(mContext, 100);
        progressDialog.setTitle("Attendere");
        progressDialog.setMessage("Download backup immagini in corso...");
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is read, because every publishProgress call here passes a single
        // percentage.
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            if (!Utils.internetAvailability())
                return -3;

            ActivationObject ao = WycashApplication.getAo(mContext);
            if (ao == null)
                return -6;

            JSONObject jsonInput = new JSONObject();

            // The piva value and the file name are each base64-encoded and then URL-encoded before
            // being put into the JSON body.
            String tempString = Utils.base64Encode(ao.getPiva());
            jsonInput.put("piva", URLEncoder.encode(tempString, "UTF-8"));
            jsonInput.put("fileName", URLEncoder.encode(Utils.base64Encode(this.fileName), "UTF-8"));

            JSONObject response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getNewGetPhoto(), jsonInput, null).getJsonObject();
            if (response == null)
                return -6;
            // Any non-200 code is returned as the result. onPostExecute handles 500 and 501
            // specifically and sends the rest to the generic error.
            if (response.getInt("code") != 200)
                return response.getInt("code");

            // This local variable shadows the field. The server-returned name, not the constructor
            // argument, is used for the download URL and the later delete request.
            String fileName = response.getString("fileName");


            URL url = new URL(HttpRequestMaker.route(ApiController.getFileByName(fileName)));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // connect
            connection.connect();
            // HttpURLConnection returns -1 when the length is unknown. In that case the check
            // below skips the per-chunk progress updates.
            int fileLength = connection.getContentLength();
            File file = new File(fileManagerController.getMainDir());

            // The archive always uses the fixed name tmp.zip, so any leftover from an earlier run
            // is deleted first.
            outputFile = new File(file, "tmp.zip");
            if (outputFile.exists())
                outputFile.delete();

            try (FileOutputStream fos = new FileOutputStream(outputFile);
                 InputStream is = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len1 = 0;
                long progress = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    progress += len1;
                    if (fileLength > 0)
                        publishProgress((int) ((progress * 100L) / fileLength));
                    fos.write(buffer, 0, len1);
                }
            } finally {
                // Runs even if reading or writing throws, so the connection is released before the
                // exception reaches the outer catch.
                connection.disconnect();
            }

            if (!outputFile.exists())
                return -6;

            // Forces the dialog to 100 percent, including when the content length was unknown and
            // no progress was published.
            publishProgress(100);

            /* Ora eliminiamo il backup che abbiamo scaricato */
            JSONObject jsonInput2 = new JSONObject();
            jsonInput2.put("fileName", URLEncoder.encode(Utils.base64Encode(fileName), "UTF-8"));
            // The delete response is ignored. Only an exception here changes the result, and it
            // turns into -2 even though the archive is already on disk.
            HttpRequestMaker
                    .getInstance(DebugLogger.getInstance())
                    .makeJPostRequest(ApiController.getDeletePhoto(), jsonInput2, null)
                    .getJsonObject();

            /* Ritorno 0 perche se sono arrivato fino qui, tutto e andato a meraviglia */
            return 0;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Reached only through the catch block.
        return -2;
    }

    @Override
    protected void onPostExecute(Integer response) {

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // -3 and 500 show the same connectivity warning, while 501 reports that the backup was not
        // found.
        switch (response) {
            case -3:
            case 500:
            case 501:
                if (response == -3) {
                    MessageController.generateMessage(mContext,
                            null,
                            DialogType.WARNING,
                            "Verificare la connessione ad internet e riprovare.",
                            null);
                    return;
                }

                if (response == 500) {
                    MessageController.generateMessage(mContext,
                            null,
                            DialogType.WARNING,
                            "Verificare la connessione ad internet e riprovare.",
                            null);
                    return;
                }

                if (response == 501) {
                    MessageController.generateMessage(mContext,
                            null,
                            DialogType.WARNING,
                            "Backup non trovato!",
                            null);
                    return;
                }
                break;
            case 0:
            case 200:
                // Existing non-zip files in this directory are treated as images that the restore
                // will overwrite.
                String destDir = fileManagerController.getImage();
                File destFile = new File(destDir);
                if (destFile.exists()) {
                    // Keeps every entry whose name does not end in .zip, so zip archives in the
                    // folder are never deleted.
                    ArrayList<File> filesTodelete = new ArrayList<>(Collections2.filter(
                            Arrays.asList(destFile.listFiles()),
                            input -> !input.getName().endsWith(".zip")
                    ));

                    if (!filesTodelete.isEmpty()) {
                        ConfirmDialog dialog = new ConfirmDialog(
                                mContext,
                                "Attenzione",
                                "La cartella delle immagini contiene già delle immagini, continuando verranno eliminate e sovracritte dal backremoto.");
                        // Deletion and extraction happen only if the user confirms. Cancelling
                        // runs the handler and leaves tmp.zip on disk.
                        dialog.setPositiveButton("Continua", view -> {

                            for (File d : filesTodelete)
                                d.delete();

                            ZipController.unZip(destDir, outputFile);

                            RemoteBackupServiceLogger
                                    .getInstance(mContext)
                                    .writeLog("BACKUP RECOVERY AT " + DateController.internToday() + " FILENAME --> " + outputFile.getName());

                            // The archive is deleted after logging, because the log line reads its
                            // name.
                            outputFile.delete();

                            MessageController.generateMessage(mContext,
                                    null,
                                    DialogType.SUCCESS,
                                    "Ripristino effettuato correttamente!",
                                    handler);
                        });
                        dialog.setNegativeButton("Annulla", handler);
                        dialog.show();
                        return;
                    }
                }

                // This path is reached when the image folder does not exist or holds only .zip
                // files, so nothing needs confirming.
                ZipController.unZip(destDir, outputFile);

                RemoteBackupServiceLogger
                        .getInstance(mContext)
                        .writeLog("BACKUP RECOVERY AT " + DateController.internToday() + " FILENAME --> " + outputFile.getName());

                outputFile.delete();

                MessageController.generateMessage(mContext,
                        null,
                        DialogType.SUCCESS,
                        "Ripristino effettuato correttamente!",
                        handler);
                break;
            default:
                // Covers -2, -6 and any server code other than 500 and 501.
                MessageController.generateMessage(mContext,
                        null,
                        DialogType.ERROR,
                        "Si è verificato un errore. Riprovare.",
                        null);
                break;
        }
    }
}
