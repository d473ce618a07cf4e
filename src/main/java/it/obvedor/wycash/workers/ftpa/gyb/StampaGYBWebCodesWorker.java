/*
 * Prints a set of web codes on the printer built from the given printer model, behind a progress
 * dialog. Network printers print in doInBackground and USB printers in onPostExecute. In either
 * path the printer's reply decides whether an error message is shown, and a paper-end
 * OlivettiWSResponse starts a separate paper-end worker.
 */
package it.obvedor.wycash.workers.ftpa.gyb;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaGYBWebCodesWorker extends AsyncTask<Void, Boolean, ReplyPacketData> {

    private final Context mContext;

    private final AbstractPrinter printer;

    /**
     * Holds the constructor's modelloScontrino, which is also passed on to the paper-end worker.
     */
    private final ModelPrinter modelloPreconto;
    private final GYBWebCodes gybWebCodes;

    private CustomProgressDialog pd;

    public StampaGYBWebCodesWorker(Context context, ModelPrinter modelloScontrino, GYBWebCodes gybWebCodes) {
        this.mContext = context;
        this.modelloPreconto = modelloScontrino;
        this.gybWebCodes = gybWebCodes;
        // Both print paths check printer for null before using it.
        this.printer = AbstractPrinter.factoryPrinter(context, modelloScontrino);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa in corso...");
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if (printer != null && !printer.isUsb())
            return printer.stampaGybWebCodes(gybWebCodes);

        // For USB or missing printers, a placeholder reply with code 0 and empty text is returned;
        // onPostExecute either replaces it with the USB result or keeps it.
        return new TermicReplyPacketData(0, "");
    }

    @Override
    public void onPostExecute(ReplyPacketData replyPacketData) {
        ReplyPacketData response = replyPacketData;
        // USB printers print here, on the main thread, instead of in doInBackground
        if (printer != null && printer.isUsb())
            response = printer.stampaGybWebCodes(gybWebCodes);

        if (pd.isShowing())
            pd.dismiss();

        if (response instanceof OlivettiWSResponse) {
            OlivettiWSResponse wsResponse = (OlivettiWSResponse) response;
            // On paper end, the paper-end worker is started and the reply is marked successful, so
            // no error message is shown as well.
            if (wsResponse.isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloPreconto).execute();
                wsResponse.setSuccess();
            }
        }
        // Any other failed reply shows its error message in an error dialog.
        if (!response.isSuccess())
            MessageController.generateMessage(mContext, DialogType.ERROR, response.getErrorMessage(), null);
    }
}
