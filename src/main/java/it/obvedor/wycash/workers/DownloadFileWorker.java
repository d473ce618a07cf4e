/*
 * Downloads a URL to a given local path and hands the result to an IDownloadFile callback. The
 * progress dialog is optional: when showDialog is false pd stays null, and the callback receives
 * that null dialog. onPostExecute does not dismiss the dialog itself, so the callback is where it
 * must be closed.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IDownloadFile;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFileWorker extends AsyncTask<Void, Integer, Boolean> {

    private final Context mContext;

    private File fileDownload;

    private CustomProgressDialog pd;

    private final String fileToDownload;

    private final String fileToSave;

    private final boolean showDialog;

    private final IDownloadFile operationDo;

    public DownloadFileWorker(Context context, String fileToDownload, String fileToSave, boolean showDialog, IDownloadFile operationDo) {
        this.mContext = context;
        this.fileToDownload = fileToDownload;
        this.operationDo = operationDo;
        this.fileToSave = fileToSave;
        this.showDialog = showDialog;
    }

    public void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Download in corso...");
            pd.show();
        }
    }

    public Boolean doInBackground(Void... params) {
        try {

            URL url = new URL(fileToDownload);
            HttpURLConnection c;
            // Only URLs starting with https or Https take the HttpsURLConnection branch; every
            // other string falls through to the plain HttpURLConnection cast.
            if (fileToDownload.startsWith("Https") || (fileToDownload.startsWith("https"))) {
                c = (HttpsURLConnection) url.openConnection();
            } else {
                c = (HttpURLConnection) url.openConnection();
            }

            c.setRequestMethod("GET");
            c.connect();

            int responseCode = c.getResponseCode();
            // Any status outside 200 to 299, such as 404, is turned into an IOException so it ends
            // in the catch and returns false.
            if (responseCode < 200 || responseCode >= 300)
                throw new IOException("HTTP response code " + responseCode);

            fileDownload = new File(fileToSave);
            if (fileDownload.exists())
                fileDownload.delete();

            FileOutputStream fos = new FileOutputStream(fileDownload);
            InputStream is = null;
            try {
                is = c.getInputStream();

                //Dimensione dello stream con dati file
                byte[] buffer = new byte[4096];
                int len1;
                // Sent once before copying; onProgressUpdate only changes the dialog text, so no
                // percentage is shown.
                publishProgress(0);
                while ((len1 = is.read(buffer)) != -1)
                    fos.write(buffer, 0, len1);
            } finally {
                //Chiudiamo gli stream
                fos.close();
                if (is != null)
                    is.close();
            }

            return true;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // The exception is written to both the debug log and the main log, stack trace
            // included.
            MainLogger.getInstance(mContext).writeLog("DOWNLOAD - Exception " + ex.getMessage() + " | " + Arrays.toString(ex.getStackTrace()));
            return false;
        }
    }

    protected void onProgressUpdate(Integer... values) {
        if (showDialog)
            pd.setMessage("Download del file in locale...");
    }

    public void onPostExecute(Boolean result) {
        // Boolean.TRUE.equals treats a null result as failure; the callback gets the file only on
        // success and null otherwise.
        operationDo.completeOperation(pd, Boolean.TRUE.equals(result) ? fileDownload : null);
    }
}
