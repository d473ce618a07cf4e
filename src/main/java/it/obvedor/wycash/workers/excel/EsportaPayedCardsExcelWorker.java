/*
 * Writes a list of PayedCardBasic cards of one FidelityProfilo type to an .xls file in the
 * background and then offers the file to the user. onPreExecute shows a progress dialog.
 * doInBackground passes the cards and the type to ExcelController. onPostExecute closes the dialog
 * and, if the file exists, shows an export flow for a pro activation or a share prompt otherwise.
 * A null result from an exception ends in an error message.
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
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

public class EsportaPayedCardsExcelWorker extends AsyncTask<Void, Boolean, File> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final String filename;
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final ActivationObject ao;
    /**
     * The type both picks the file name and is handed to ExcelController.
     */
    private final FidelityProfilo.FidelityType fidelityType;

    public EsportaPayedCardsExcelWorker(Context context, ActivationObject activationObject, ArrayList<PayedCardBasic> payedCardBasics, FidelityProfilo.FidelityType fidelityType) {
        this.mContext = context;
        this.ao = activationObject;
        this.payedCardBasics = payedCardBasics;
        this.fidelityType = fidelityType;
        // PREPAGATE gives ElencoCartePrepagate_ followed by the todayFile() value and .xls. Any
        // other value, null included, gives the ElencoGiftCard_ prefix.
        this.filename = "Elenco" + ((fidelityType == FidelityProfilo.FidelityType.PREPAGATE) ? "CartePrepagate" : "GiftCard") + "_" + DateController.todayFile() + ".xls";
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
            // The export's outcome is reported only through the returned File; exceptions are
            // caught just below.
            return new ExcelController(mContext).esportaElencoPayedCards(filename, payedCardBasics, fidelityType);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // A failure is logged to both loggers and becomes null, which onPostExecute turns into
            // the error message.
            MainLogger.getInstance(mContext).writeLog("EsportaPayedCardsExcelWorker - Exception " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPostExecute(File result) {
        // Depends on onPreExecute having created pd.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Checks existence too, so a File missing on disk also goes to the error branch.
        if (result != null && result.exists()) {
            if (ao.isPro()) {
                MessageController.generateMessage(mContext, DialogType.SUCCESS, "File movimenti è stato generato!", view -> {
                    // Opens the export dialog at the WYFIDELITY start location with a folder
                    // filter.
                    ExportFileDialog dialogFragment = new ExportFileDialog(CondividiType.EXCEL, result.getAbsolutePath(), filename, FileFilterType.FOLDER, ExpolerStartType.WYFIDELITY);
                    // The cast needs mContext to be a FragmentActivity, and it is checked only
                    // when this callback runs.
                    dialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager());
                });
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Operazione completata!");
                confirmDialog.setSubtitle("Il file movimenti è disponibile " + result.getAbsolutePath() + ".\nVuoi condividere adesso il file excel ?");
                confirmDialog.setIcon(R.drawable.ic_dialog_ok);
                confirmDialog.setPositiveButton("Si, allega", view -> {
                    // Passes both the file's absolute path and the bare filename to the share
                    // helper; nothing is shared unless the user accepts.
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
