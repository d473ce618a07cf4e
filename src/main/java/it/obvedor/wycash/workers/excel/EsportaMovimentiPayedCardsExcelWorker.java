/*
 * Writes the ItemVenbanStoricoPayCard movements of one PayedCardBasic to an .xls file off the UI
 * thread and then offers the file to the user. A progress dialog covers the work from onPreExecute
 * until onPostExecute. doInBackground hands the movements, the card, dal and al to
 * ExcelController. Afterwards, an existing file leads to an export dialog for a pro activation or
 * a share prompt otherwise. A null or missing file shows an error message.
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
import it.obvedor.wycash.models.ItemVenbanStoricoPayCard;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

public class EsportaMovimentiPayedCardsExcelWorker extends AsyncTask<Void, Boolean, File> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final String filename;
    private final ArrayList<ItemVenbanStoricoPayCard> venbans;
    private final PayedCardBasic payedCardBasic;
    private final String dal;
    private final String al;
    /**
     * Only its pro flag is read, and only after the file has been written.
     */
    private final ActivationObject ao;

    public EsportaMovimentiPayedCardsExcelWorker(Context context, ActivationObject activationObject, ArrayList<ItemVenbanStoricoPayCard> venbans, PayedCardBasic payedCardBasic, String dal, String al) {
        this.mContext = context;
        this.venbans = venbans;
        this.payedCardBasic = payedCardBasic;
        this.dal = dal;
        this.al = al;
        this.ao = activationObject;
        // Uses the same pattern as the fidelity movements export, so card 456 gives
        // ElencoMovimenti_456_ followed by the todayFile() value and .xls.
        this.filename = "ElencoMovimenti_" + payedCardBasic.getNumCard() + "_" + DateController.todayFile() + ".xls";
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
            // dal and al go to ExcelController unchanged; this worker does not check them.
            return new ExcelController(mContext).esportaElencoMovimentiPayedCards(filename, venbans, payedCardBasic, dal, al);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Logged under the EsportaPayedCardsExcelWorker tag; the null result then drives the
            // error message.
            MainLogger.getInstance(mContext).writeLog("EsportaPayedCardsExcelWorker - Exception " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPostExecute(File result) {
        // pd is set only in onPreExecute, which must therefore have run.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Existence is checked as well as null, so a File that was never written still fails.
        if (result != null && result.exists()) {
            if (ao.isPro()) {
                MessageController.generateMessage(mContext, DialogType.SUCCESS,
                        "Il file movimenti è stato generato!", view -> {
                            // Opens the export dialog at the MOVIMENTI start location; the cast
                            // needs mContext to be a FragmentActivity.
                            ExportFileDialog dialogFragment = new ExportFileDialog(CondividiType.EXCEL, result.getAbsolutePath(), filename, FileFilterType.FOLDER, ExpolerStartType.MOVIMENTI);
                            dialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager());
                        });
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Operazione completata!");
                // The shown location is result's own absolute path, which is also what the share
                // step uses.
                confirmDialog.setSubtitle("Il file movimenti è disponibile " + result.getAbsolutePath() + ".\nVuoi condividere adesso il file excel ?");
                confirmDialog.setIcon(R.drawable.ic_dialog_ok);
                confirmDialog.setPositiveButton("Si, allega", view -> {
                    // Sharing starts only from the positive button; the negative button has no
                    // listener attached.
                    WycashController.condividiFile(mContext, result.getAbsolutePath(), filename, CondividiType.EXCEL);
                });
                confirmDialog.setNegativeButton("No", null);
                confirmDialog.show();
            }
        } else {
            // Reached when the export threw or produced no file on disk.
            MessageController.generateMessage(mContext, null,
                    DialogType.ERROR, "Si è verificato un errore. Riprovare.");
        }
    }
}
