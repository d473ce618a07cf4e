/*
 * Writes the sale movements of one fidelity card to an .xls file in the background and then offers
 * the file to the user. onPreExecute shows a progress dialog. doInBackground hands the movements,
 * the card, dal and al to ExcelController. onPostExecute closes the dialog and branches on whether
 * the file exists and on the activation's pro flag. A pro activation gets an export dialog, any
 * other activation gets a share prompt, and a missing file gets an error message.
 */
package it.obvedor.wycash.workers.excel;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ExcelController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

public class EsportaMovimentiFidelityExcelWorker extends AsyncTask<Void, Boolean, File> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final String filename;
    private final ArrayList<Venban> venbans;
    private final Fidelity fidelity;
    /**
     * dal and al are only passed through to ExcelController; this worker never reads them itself.
     */
    private final String dal;
    private final String al;
    private final ActivationObject ao;

    public EsportaMovimentiFidelityExcelWorker(Context context, ActivationObject activationObject, ArrayList<Venban> venbans, Fidelity fidelity, String dal, String al) {
        this.mContext = context;
        this.venbans = venbans;
        this.fidelity = fidelity;
        this.dal = dal;
        this.al = al;
        this.ao = activationObject;
        // The card number goes into the name, so card 123 gives ElencoMovimenti_123_ followed by
        // the todayFile() value and .xls.
        this.filename = "ElencoMovimenti_" + fidelity.getNumCard() + "_" + DateController.todayFile() + ".xls";
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Generazione file excel in corso...");
        pd.show();
    }

    @Override
    public File doInBackground(Void... params) {
        try {
            return new ExcelController(mContext).esportaElencoMovimentiFidelity(filename, venbans, fidelity, dal, al);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // The log line here carries the EsportaFidelityExcelWorker tag, so search for that
            // text when tracing this export's failures.
            MainLogger.getInstance(mContext).writeLog("EsportaFidelityExcelWorker - Exception " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPostExecute(File result) {
        // Depends on onPreExecute having created pd.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (result != null && result.exists()) {
            if (ao.isPro()) {
                MessageController.generateMessage(mContext, DialogType.SUCCESS,
                        "Il file movimento fidelity è stato generato!", view -> {
                            // Opens the export dialog at the MOVIMENTI start location; the cast
                            // needs mContext to be a FragmentActivity.
                            ExportFileDialog dialogFragment = new ExportFileDialog(CondividiType.EXCEL, result.getAbsolutePath(), filename, FileFilterType.FOLDER, ExpolerStartType.MOVIMENTI);
                            dialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager());
                        });
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Operazione completata!");
                // The location shown here is built from FileManagerController's root name, a
                // backslash-separated Documents folder and the filename. The share step below uses
                // result's absolute path instead.
                confirmDialog.setSubtitle("Il file movimenti è disponibile " + FileManagerController.getInstance(mContext).getNameRoot() + "\\Documents\\" + filename + ".\nVuoi condividere adesso il file excel ?");
                confirmDialog.setIcon(R.drawable.ic_dialog_ok);
                confirmDialog.setPositiveButton("Si, allega", view -> {
                    // Passes both the file's absolute path and the bare filename to the share
                    // helper.
                    WycashController.condividiFile(mContext, result.getAbsolutePath(), filename, CondividiType.EXCEL);
                });
                confirmDialog.setNegativeButton("No", null);
                confirmDialog.show();
            }
        } else {
            // Reached when ExcelController threw or the file is not on disk.
            MessageController.generateMessage(mContext, null,
                    DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        }
    }
}
