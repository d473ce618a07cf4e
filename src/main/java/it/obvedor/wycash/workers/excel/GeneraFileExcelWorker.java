/*
 * Generates a dated .xls financial report off the UI thread and hands the result to the user. The
 * progress dialog shown in onPreExecute is closed in onPostExecute, which then branches on the
 * file. Pro activations get a success message that opens an export dialog, and the rest get a
 * confirm dialog offering to share. When the file is missing, the user sees the message
 * TraduceMessageBase gives for code -6. The filter, cashier and report item given to the
 * constructor are passed unchanged to ExcelController.rapportoFinanziario in doInBackground.
 */
package it.obvedor.wycash.workers.excel;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ExcelController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.message.TraduceMessageBase;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.stats.ItemCompleteRapportoFinanziario;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;

public class GeneraFileExcelWorker extends AsyncTask<Void, Integer, File> {

    /**
     * Public and not final, so callers can replace the filter after construction. The background
     * step reads whatever value is set when it runs.
     */
    public FilterRapportoFinanziario filterRapportoFinanziario;

    private final Context mContext;
    private final String fileName;
    private final ItemCompleteRapportoFinanziario itemRapporto;

    private final Cassiere cassiere;
    private final ActivationObject ao;
    private CustomProgressDialog pd;

    public GeneraFileExcelWorker(Context mContext, ActivationObject ao, Cassiere cassiere, FilterRapportoFinanziario filterRapportoFinanziario, ItemCompleteRapportoFinanziario itemRapporto) {
        this.mContext = mContext;
        // Built once, so the generated file and the name passed to the export and share dialogs
        // match.
        this.fileName = "RapportoF_" + DateController.todayFile() + ".xls";
        this.cassiere = cassiere;
        this.ao = ao;
        this.itemRapporto = itemRapporto;
        this.filterRapportoFinanziario = filterRapportoFinanziario;
    }

    @Override
    protected void onPreExecute() {
        // Unlike the stock worker, this override does not call super first.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Generazione file excel in corso...");
        pd.show();
    }

    @Override
    public File doInBackground(Void... params) {
        try {
            // A null or nonexistent file returned here is handled the same way as an exception in
            // onPostExecute.
            return new ExcelController(mContext).rapportoFinanziario(fileName, filterRapportoFinanziario, cassiere, itemRapporto);
        } catch (Exception e) {
            // Only the debug logger records the failure here. The null return drives the error
            // message.
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Guarded with isShowing so the dialog is only dismissed when it is still visible.
        if (pd.isShowing())
            pd.dismiss();

        // Both a null file and one absent from disk take the else path, which shows the translated
        // error for -6.
        if (file != null && file.exists()) {

            if (ao.isPro()) {
                // The cast to FragmentActivity happens when the message action is tapped, so the
                // context must be one by then.
                MessageController.generateMessage(mContext, DialogType.SUCCESS, "File statistiche è stato generato!", view -> new ExportFileDialog(CondividiType.EXCEL, file.getAbsolutePath(), fileName, FileFilterType.FOLDER, ExpolerStartType.RAPFIN).show(((FragmentActivity) mContext).getSupportFragmentManager()));
                // Returning here keeps pro users from also getting the share confirmation.
                return;
            }

            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Operazione completata!");

            confirmDialog.setSubtitle("Il file statistiche è disponibile " + file.getAbsolutePath() + ".\nVuoi condividere adesso il file excel ?");
            confirmDialog.setIcon(R.drawable.ic_dialog_ok);
            // Sharing uses the same absolute path and file name that were shown in the subtitle.
            confirmDialog.setPositiveButton("Si, allega", view -> WycashController.condividiFile(mContext, file.getAbsolutePath(), fileName, CondividiType.EXCEL));
            confirmDialog.setNegativeButton("No", null);

            confirmDialog.show();

        } else MessageController.generateMessage(mContext, DialogType.ERROR, new TraduceMessageBase().traduceMessage(-6));


    }
}
