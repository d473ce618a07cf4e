/*
 * Builds a dated .xls stock report on a background thread and then offers the file to the user.
 * onPreExecute shows a progress dialog. doInBackground optionally loads product prices for the
 * chosen price list and passes the stock list to ExcelController. onPostExecute closes the dialog
 * and chooses the follow-up: pro activations get a success message whose action opens an export
 * dialog, and others get a confirm dialog that offers to share the file. The pd field is created
 * in onPreExecute and read in onPostExecute, so the task has to be started through execute.
 */
package it.obvedor.wycash.workers.excel;

import android.content.Context;
import android.os.AsyncTask;
import android.util.LongSparseArray;

import androidx.fragment.app.FragmentActivity;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ExcelController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

public class EsportaScorteExcelWorker extends AsyncTask<Void, Boolean, File> {

    private final Context mContext;
    private final ArrayList<Scorta> scorte;
    /**
     * A value of zero or less skips the price lookup, and ExcelController then receives null
     * prices.
     */
    private final int idListino;
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    /**
     * Fixed once at construction, so the file written in the background and the name later shown
     * or shared are the same.
     */
    private final String filename;
    private CustomProgressDialog pd;

    public EsportaScorteExcelWorker(Context mContext, ActivationObject ao, ArrayList<Scorta> scorte, int idListino) {
        this.mContext = mContext;
        this.ao = ao;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.idListino = idListino;
        this.scorte = scorte;
        filename = "Scorte_" + DateController.todayFile() + ".xls";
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
    public File doInBackground(Void... voids) {
        try {
            // Stays null unless a price list was given.
            LongSparseArray prezziProd = null;
            if (this.idListino > 0)
                prezziProd = dbHandler.getPrezziProd(Utils.joinString(",", scorte, scorta -> String.valueOf(scorta.getProdotto().getId())), idListino);
            return new ExcelController(mContext).listaScorta(scorte, filename, prezziProd);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("EsportaScorteExcelWorker - Exception " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPostExecute(File file) {
        // The progress dialog is closed before any result dialog appears, on success and on
        // failure alike.
        if (pd.isShowing())
            pd.dismiss();

        // A null result and a path whose file was not actually created both fall through to the
        // error message.
        if (file != null && file.exists()) {

            if (ao.isPro()) {
                // The cast is only evaluated when the message action runs, so mContext must be a
                // FragmentActivity by then or it throws ClassCastException.
                MessageController.generateMessage(mContext, DialogType.SUCCESS, "File scorte è stato generato!", view -> new ExportFileDialog(CondividiType.EXCEL, file.getAbsolutePath(), filename, FileFilterType.FOLDER, ExpolerStartType.SCORTE).show(((FragmentActivity) mContext).getSupportFragmentManager()));
                // Pro users never see the share confirmation below.
                return;
            }

            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Operazione completata!");

            confirmDialog.setSubtitle("Il file è disponibile " + file.getAbsolutePath() + ".\nVuoi condividere adesso il file excel ?");
            confirmDialog.setIcon(R.drawable.ic_dialog_ok);
            confirmDialog.setPositiveButton("Si, allega", view -> WycashController.condividiFile(mContext, file.getAbsolutePath(), filename, CondividiType.EXCEL));
            // A null listener leaves "No" with no action beyond whatever ConfirmDialog does by
            // default.
            confirmDialog.setNegativeButton("No", null);

            confirmDialog.show();

        } else {
            MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        }
    }
}
