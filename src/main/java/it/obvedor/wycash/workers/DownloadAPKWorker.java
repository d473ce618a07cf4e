/*
 * Downloads an application package over HTTPS from a fixed base address plus the given fileName,
 * saves it in the main directory under the apkName resource, and then opens the system installer
 * on it. doInBackground reports percent progress to the dialog created in onPreExecute, and
 * onPostExecute dismisses that dialog before acting on the Boolean result. Only the failure paths
 * call the IDownLoadApk callback, through the button of the message shown.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IDownLoadApk;
import it.obvedor.wycash.message.TraduceMessageBase;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadAPKWorker extends AsyncTask<Void, Integer, Boolean> {

    private final Context context;

    private final FileManagerController fileManagerController;

    private final IDownLoadApk iDownLoadApk;

    private CustomProgressDialog pd;

    private final String fileName;

    public DownloadAPKWorker(Context context, String fileName) {
        this(context, fileName, () -> {});
    }

    public DownloadAPKWorker(Context context, String fileName, IDownLoadApk iDownLoadApk) {
        this.context = context;
        fileManagerController = FileManagerController.getInstance(context);
        this.fileName = fileName;
        this.iDownLoadApk = iDownLoadApk;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(context, 100);
        pd.setTitle("Attendere");
        pd.setMessage("Download aggiornamento " + context.getResources().getString(R.string.app_name) + " in corso...");
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (pd.isShowing())
            pd.dismiss();
        if (result) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From Android N a file URI cannot be handed to another app, so the file is shared
                // through FileProvider with the package name plus .provider as authority and a
                // read grant; older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(fileManagerController.getMainDir() + context.getString(R.string.apkName)));
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(fileManagerController.getMainDir() + context.getString(R.string.apkName))), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(context, null, DialogType.SUCCESS, "Il setup dell'applicazione è stato scaricato in " + fileManagerController.getNameRoot() + File.separator + context.getString(R.string.apkName), v -> iDownLoadApk.OnGenericError());
            }
        } else {
            MessageController.generateMessage(context, null, DialogType.ERROR, new TraduceMessageBase().traduceMessage(-6), v -> iDownLoadApk.OnGenericError());
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            URL url = new URL("https://cloud.downloads.example/assets/downloads/" + fileName);
            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            // getContentLength returns -1 when the server sends no length, which the check in the
            // loop uses to skip progress updates.
            int lenghtOfFile = c.getContentLength();

            //Creiamo il file di destinazione
            File dirToWrite = new File(fileManagerController.getMainDir());
            // The saved name comes from the apkName resource, not from fileName, so onPostExecute
            // can find the file again by the same resource; any earlier copy is deleted first.
            File outputFile = new File(dirToWrite, context.getString(R.string.apkName));
            if (outputFile.exists())
                outputFile.delete();
            try (FileOutputStream fos = new FileOutputStream(outputFile);
                 InputStream is = c.getInputStream()) {

                //Dimensione dello stream con dati file
                int size = 4096;
                byte[] buffer = new byte[size];
                int len1;
                long total = 0;

                while ((len1 = is.read(buffer)) != -1) {
                    // total is a long so total * 100 cannot overflow for large files; for example,
                    // with 200000 bytes announced and 40960 read, 40960 * 100 / 200000 publishes
                    // 20.
                    total += len1;
                    if (lenghtOfFile > 0)
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    fos.write(buffer, 0, len1);
                }
            }

            // Any exception, from connecting to writing, ends in false and the generic error
            // message.
            return true;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return false;
        }
    }
}
