/*
 * Prints the electronic journal (GDFE) for a date range chosen in the superclass date-picker
 * dialog, on either an Olivetti or an Axon fiscal printer. The constructor picks the date pattern
 * for the range bounds from the printer kind, and launchOperation sends the bounds to the matching
 * worker. The Olivetti worker goes through the OlivettiWS web-service client in two requests. The
 * Axon worker sends one GDFE command through AxonPrinter. Each worker shows a progress dialog
 * while it runs and a success or error message when done.
 */
package it.obvedor.wycash.dialogs.fiscal;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.EJPrintRequest;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomOpDatePickerDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

class StampaGDFEDialog extends CustomOpDatePickerDialog {

    //Models
    private final ModelPrinter modelloFiscale;

    public StampaGDFEDialog(Context context, ModelPrinter modelloFiscale) {
        // Olivetti printers take the range bounds as ddMMyyyy, with a four-digit year; the others
        // take ddMMyy.
        super(context, "Stampa del giornale di fondo elettronico", "", "Stampa", modelloFiscale.getModelloBase().isOlivetti() ? "ddMMyyyy" : "ddMMyy");
        this.modelloFiscale = modelloFiscale;
    }

    @Override
    public void launchOperation(String dal, String al) {
        // The same printer-kind check as in the constructor picks the worker, so the date format
        // always matches the printer that gets it.
        if (modelloFiscale.getModelloBase().isOlivetti()) {
            new StampaOlivettiGDFEWorker(getMContext(), dal, al).execute();
        } else {
            new StampaAxonGDFEWorker(getMContext(), "GDFE", dal, al).execute();
        }
    }

    /**
     * Sends the Olivetti journal print as two requests over the same range, with the third
     * EJPrintRequest argument set to 1 and then 2.
     */
    protected class StampaOlivettiGDFEWorker extends AsyncTask<Void, Integer, OlivettiWSResponse> {
        private final Context mContext;
        private final String dal;
        private final String al;
        private CustomProgressDialog pd;

        public StampaOlivettiGDFEWorker(Context mContext, String dal, String al) {
            this.mContext = mContext;
            this.dal = dal;
            this.al = al;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(mContext.getResources().getString(R.string.operazione_incorso));
            pd.show();
        }

        @Override
        protected OlivettiWSResponse doInBackground(Void... params) {
            // The second request runs only if the first succeeds. The returned result is therefore
            // the first failure, or else the second reply.
            OlivettiWSResponse result = new OlivettiWS(mContext, modelloFiscale).stampaGDFE(new EJPrintRequest(dal, al, 1));
            if (result.isSuccess()) {
                result = new OlivettiWS(mContext, modelloFiscale).stampaGDFE(new EJPrintRequest(dal, al, 2));
            }
            return result;
        }

        @Override
        public void onPostExecute(OlivettiWSResponse result) {
            if (pd.isShowing())
                pd.dismiss();
            // Running out of paper starts OlivettiWSPaperEndWorker and marks the result as a
            // success, so the user gets the success message and not an error.
            if (result.isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                result.setSuccess();
            }
            if (result.isSuccess()) {
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Stampa effettuata correttamente", null);
            } else {
                MessageController.generateMessage(mContext, null, DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(result.getStatus()), null);
            }
        }
    }

    /**
     * Sends one Axon fiscal command whose filter is the two bounds joined by a slash.
     */
    protected class StampaAxonGDFEWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {
        private final Context mContext;
        private final String tipoComando;
        private final String dal;
        private final String al;
        private CustomProgressDialog pd;

        public StampaAxonGDFEWorker(Context mContext, String tipoComando, String dal, String al) {
            this.mContext = mContext;
            this.dal = dal;
            this.al = al;
            this.tipoComando = tipoComando;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(mContext.getResources().getString(R.string.operazione_incorso));
            pd.show();
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... params) {
            AxonPrinter axonPrinter = new AxonPrinter(mContext, modelloFiscale);
            // With ddMMyy bounds the filter takes the form ddMMyy/ddMMyy, start date first.
            return axonPrinter.sendCommandFiscale(tipoComando, dal + "/" + al);
        }

        @Override
        public void onPostExecute(AxonMicrelecReplyPacketData result) {
            if (pd.isShowing())
                pd.dismiss();
            // Status 0 means the printer accepted the command; any other value is shown as text
            // from getErrors.
            if (result.getStatus() == 0) {
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Stampa effettuata correttamente", null);
            } else {
                MessageController.generateMessage(mContext, null, DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(result.getStatus()), null);
            }
        }
    }
}
