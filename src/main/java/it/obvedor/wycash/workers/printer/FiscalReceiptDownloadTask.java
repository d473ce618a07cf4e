/*
 * Downloads the PDF of a digital receipt from a fiscal printer into a file on a background thread
 * and hands the result to an IDownloadFile callback. The printer object comes from
 * AbstractPrinter.factoryPrinter for the given model. A download is attempted only for Axon fiscal
 * or Olivetti models; for any other model, a null printer, or an exception, fileDownload stays
 * null. onPreExecute optionally shows a progress dialog, and onPostExecute passes that dialog and
 * the file to the callback; this task never dismisses the dialog itself.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.Implement.IDownloadProgress;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IDownloadFile;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.Arrays;

public class FiscalReceiptDownloadTask extends AsyncTask<Void, Integer, Void> {

    private final Context mContext;
    private final ModelPrinter modelloFiscale;
    private final IDownloadFile operationDo;
    private final ItemDigitalVenban itemDigitalVenban;
    private final String fileToSave;
    private final boolean showDialog;

    private CustomProgressDialog pd;

    /**
     * Written on the background thread and read in onPostExecute; null means no file was produced.
     */
    private File fileDownload;

    public FiscalReceiptDownloadTask(Context mContext, ModelPrinter modelloFiscale, ItemDigitalVenban itemDigitalVenban, String fileToSave, boolean showDialog, IDownloadFile operationDo) {
        this.mContext = mContext;
        this.itemDigitalVenban = itemDigitalVenban;
        this.modelloFiscale = modelloFiscale;
        this.operationDo = operationDo;
        this.fileToSave = fileToSave;
        this.showDialog = showDialog;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (showDialog) {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Generazione file pdf in corso...");
            pd.show();
        }
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            AbstractPrinter printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
            if (printer != null) {
                if (modelloFiscale.isAxonFiscal() || modelloFiscale.isOlivetti()) {
                    // The sale header and its digital number identify the receipt, and fileToSave
                    // names the destination given to the printer.
                    fileDownload = printer.downloadPDFScontrino(fileToSave, itemDigitalVenban.getVenban(), itemDigitalVenban.getNumeroDigitale(), new IDownloadProgress() {
                        @Override
                        public void downloadStart(int fileLen) {
                            // Progress is published once at the start and never afterwards;
                            // onProgressUpdate ignores it, so nothing visible changes.
                            publishProgress(0);
                        }

                        @Override
                        public void downloadProgress(int progress) {

                        }

                        @Override
                        public void writeExcption(Exception e) {
                            DebugLogger.getInstance().writeException(e);
                            MainLogger.getInstance(mContext).writeLog("DOWNLOAD - Exception " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
                        }
                    });
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("DOWNLOAD - Exception " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // pd is null when showDialog was false, and the callback receives it as is, together with
        // a possibly null file.
        operationDo.completeOperation(pd, fileDownload);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }
}
