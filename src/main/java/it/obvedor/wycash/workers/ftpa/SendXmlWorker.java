/*
 * Packs invoice XML files from the invoices folder into exportData.zip in the main directory and
 * reports the zip path or an error to IExportFile. doInBackground zips either the given names or,
 * when none are given, every entry in the folder. onPostExecute treats a positive result as
 * success, 0 as nothing found and a negative one as a failure.
 */
package it.obvedor.wycash.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.ZipController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.explorer.IExportFile;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.ZipException;

public class SendXmlWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final IExportFile exportFile;
    private final ArrayList<String> nomeXml;
    private final FileManagerController fileManagerController;
    private final String zipFile;
    private CustomProgressDialog customProgressDialog;

    public SendXmlWorker(Context mContext, ArrayList<String> nomeXml, IExportFile exportFile) {
        this.mContext = mContext;
        this.exportFile = exportFile;
        this.nomeXml = nomeXml;
        this.fileManagerController = FileManagerController.getInstance(mContext);
        // The same path on every run. It is what completeOperation receives on success.
        this.zipFile = fileManagerController.getMainDir() + "exportData.zip";
    }

    @Override
    protected void onPreExecute() {
        customProgressDialog = new CustomProgressDialog(mContext);
        customProgressDialog.setTitle("Invio fatture XML");
        customProgressDialog.setMessage("Generazione file invio");
        customProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        customProgressDialog.dismiss();
        // The value is ZipController.zip's result, or 0 when the folder is missing or a
        // ZipException occurred, so these cases also show the nothing-found message.
        if (integer > 0) {
            exportFile.completeOperation(zipFile);
        } else if (integer == 0) {
            exportFile.errorResult("Nessun file xml trovato!");
        } else {
            exportFile.errorResult("Errore durante la generazione del file di invio!");
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int res = 0;
        // If the invoices folder does not exist, res stays 0.
        File f = new File(fileManagerController.getFatture());
        if (f.exists() && f.isDirectory()) {
            try {
                if (nomeXml == null || nomeXml.isEmpty()) {
                    // no selection given: zip every file in the invoices folder
                    ArrayList<String> tmp = new ArrayList<>();
                    for (File fil : Objects.requireNonNull(f.listFiles())) {
                        tmp.add(fil.getName());
                    }
                    res = ZipController.zip(f.getAbsolutePath() + File.separator, tmp, zipFile);
                } else {
                    res = ZipController.zip(f.getAbsolutePath() + File.separator, nomeXml, zipFile);
                }
            } catch (ZipException e) {
                DebugLogger.getInstance().writeException(e);
            } catch (IOException e) {
                res = -2;
                DebugLogger.getInstance().writeException(e);
            }
        }
        return res;
    }
}
