/*
 * Clears stored invoice XML files in the background while a progress dialog is shown. When the
 * activation's invoice type is above 0, the whole invoice folder is deleted; otherwise only files
 * older than a 90-day cutoff are removed. Failures are logged, and the task always returns -2,
 * which onPostExecute ignores apart from closing the dialog.
 */
package it.obvedor.wycash.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;

public class DeleteFattureWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final FileManagerController fileManagerController;
    private final ActivationObject ao;

    public DeleteFattureWorker(Context mContext, ActivationObject ao){
        this.mContext = mContext;
        this.ao = ao;
        this.fileManagerController = FileManagerController.getInstance(mContext);
    }

    @Override
    public void onPreExecute(){
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ft18);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... params){
        try {
            if (ao.getFatturaTipo() > 0) {
                Utils.deleteDirectory(new File(fileManagerController.getFatture()));
                fileManagerController.getFatture();
                MainLogger.getInstance(mContext).writeLog("Fatture - Svuotata la cartella xml");
            } else {
                // A file is selected when its last-modified time is earlier than the instant
                // returned by todayAppendsDay(-90); newer files are kept.
                File[] files = new File(fileManagerController.getFatture()).listFiles(f -> f.lastModified() < DateController.todayAppendsDay(-90).getTime());
                if (files.length > 0) {
                    for (File f : files) {
                        f.delete();
                    }
                    // The log records how many files matched the filter; nothing is logged when
                    // none matched.
                    MainLogger.getInstance(mContext).writeLog("Fatture - Eliminate gli xml precendti a 90 giorni - Sono state eliminati : " + files.length + " xml.");
                }
            }
        } catch (Exception e) {
            // Errors go to both the debug log and the main log, and the task still returns -2
            // normally.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("Fatture - Errore durante l'eliminazione dei file xml!");
        }
        return -2;
    }

    @Override
    public void onPostExecute(Integer result){
        if(pd.isShowing()) pd.dismiss();
    }
}
