/*
 * Asks for a date period and deletes the receipts and invoices inside it in the background,
 * logging the deletion under the given cashier. The base date-picker dialog hands the two bounds
 * to launchOperation, which starts EreaseFromPeriod. That task shows a progress dialog, calls
 * ereaseVenbanFatturePerPeriodo, writes a log line with both bounds converted by
 * toInternationalData, and then reports success or error.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomOpDatePickerDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class EreaseFattureEScontriniPeriodDialog extends CustomOpDatePickerDialog {
    private final Cassiere cassiere;

    public EreaseFattureEScontriniPeriodDialog(Context mContext, Cassiere cassiere) {
        // Period bounds arrive as text in the device's date pattern, the one toInternationalData reads.
        super(mContext, mContext.getResources().getString(R.string.dl_18), "", "Azzera", DateController.getInstance(mContext).getStrCurrPatternData());
        this.cassiere = cassiere;
    }

    /**
     * Receives the bounds as entered, in the device date pattern, and passes them on unchanged.
     */
    @Override
    public void launchOperation(String dal, String al) {
        new EreaseFromPeriod(getMContext(), dal, al).execute();
    }

    private class EreaseFromPeriod extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private final String dal, al;

        public EreaseFromPeriod(Context mContext, String dal, String al) {
            this.mContext = mContext;
            this.dal = dal;
            this.al = al;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.dl_20);
            // The message repeats both bounds exactly as entered.
            pd.setMessage(mContext.getResources().getString(R.string.mcl25) + " " + mContext.getResources().getString(R.string.rf1) + " " + this.dal + " " + mContext.getResources().getString(R.string.rf2) + " " + this.al);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // An exception here or in the log write ends up in the catch, so a failed log line
                // also reports an error even if the deletion finished.
                dbHandler.ereaseVenbanFatturePerPeriodo(dal, al);
                MainLogger.getInstance(mContext).writeLog(cassiere, "SCONTRINI E FATTURE ELIMINATE DAL " + DateController.getInstance(mContext).toInternationalData(dal) + " AL " + DateController.getInstance(mContext).toInternationalData(al));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed before any message, whatever the result.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (result) {
                MessageController.generateMessage(mContext, DialogType.SUCCESS, "Azzeramento movimenti effettuato correttamente");
            } else {
                MessageController.generateMessage(mContext, DialogType.ERROR, "Si è verificato un errore. Riprovare.");
            }
        }
    }
}
