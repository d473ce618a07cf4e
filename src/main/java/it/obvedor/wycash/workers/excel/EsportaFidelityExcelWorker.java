/*
 * Writes a list of fidelity cards to an .xls file off the UI thread and then offers the file to
 * the user. onPreExecute shows a progress dialog, and doInBackground asks ExcelController to write
 * the file. onPostExecute closes the dialog. If the file exists, a pro activation gets a success
 * message leading to an export dialog, and any other activation gets a share prompt. A null result
 * from any exception ends in a generic error message.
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
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

public class EsportaFidelityExcelWorker extends AsyncTask<Void, Boolean, File> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final String filename;
    private final ArrayList<Fidelity> fidelities;
    private final ActivationObject ao;

    public EsportaFidelityExcelWorker(Context context, ActivationObject activationObject, ArrayList<Fidelity> fidelities) {
        this.mContext = context;
        this.fidelities = fidelities;
        this.ao = activationObject;
        // The name is fixed once here, so the file written and the name handed to the export and
        // share steps match.
        this.filename = "ElencoFidelityCard_" + DateController.todayFile() + ".xls";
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
        // Any exception is logged to both loggers and becomes a null result, which onPostExecute
        // treats as failure.
        try {
            return new ExcelController(mContext).esportaElencoFidelity(filename, fidelities);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("EsportaFidelityExcelWorker - Exception " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPostExecute(File result) {
        // pd exists only after onPreExecute, so this depends on that order.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Existence is checked as well as null, so a returned File that is missing on disk still
        // counts as a failure.
        if (result != null && result.exists()) {
            if (ao.isPro()) {
                MessageController.generateMessage(mContext, DialogType.SUCCESS,
                        "File fidelity generato", view -> {
                            // The export dialog opens at the WYFIDELITY start location with a
                            // folder filter.
                            ExportFileDialog dialogFragment = new ExportFileDialog(CondividiType.EXCEL, result.getAbsolutePath(), filename, FileFilterType.FOLDER, ExpolerStartType.WYFIDELITY);
                            // The cast needs mContext to be a FragmentActivity, and it is checked
                            // only when this callback runs.
                            dialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager());
                        });
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Operazione completata!");
                confirmDialog.setSubtitle("Il file movimenti è disponibile " + result.getAbsolutePath() + ".\nVuoi condividere adesso il file excel ?");
                confirmDialog.setIcon(R.drawable.ic_dialog_ok);
                // Sharing starts only from the positive button; the negative button has no
                // listener attached.
                confirmDialog.setPositiveButton("Si, allega", view -> {
                    WycashController.condividiFile(mContext, result.getAbsolutePath(), filename, CondividiType.EXCEL);
                });
                confirmDialog.setNegativeButton("No", null);
                confirmDialog.show();
            }
        } else {
            MessageController.generateMessage(mContext, null,
                    DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        }
    }
}
