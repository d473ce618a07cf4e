/*
 * Prints a preconto on the printer built from the given model while showing a progress dialog.
 * Non-USB printers print in doInBackground, and a USB printer prints in onPostExecute. Olivetti
 * paper-end replies start a paper-end worker and are treated as success. Either way the IOperation
 * callback ends up with completeOperation(0, ""); on failure this happens only after the user
 * closes an error dialog.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaPrecontoWorker extends AsyncTask<Void, Boolean, ReplyPacketData> {

    private final Context mContext;
    private final ItemStampaPreconto stampaPreconto;
    private final ModelPrinter modelloPreconto;
    private final IOperation iOperation;
    private final AbstractPrinter printer;

    private CustomProgressDialog pd;

    public StampaPrecontoWorker(Context context, ModelPrinter modelloPreconto, ItemStampaPreconto stampaMovimentoGestionale, IOperation iOperation) {
        mContext = context;
        this.modelloPreconto = modelloPreconto;
        this.stampaPreconto = stampaMovimentoGestionale;
        this.iOperation = iOperation;
        // Resolved once at construction. It may be null, in which case the placeholder reply from
        // doInBackground decides the outcome.
        printer = AbstractPrinter.factoryPrinter(context, modelloPreconto);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa Preconto in corso...");
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {

        // A null or USB printer yields a TermicReplyPacketData(0, "") placeholder.
        if (printer != null && !printer.isUsb())
            return printer.stampaPreconto(stampaPreconto);
        else return new TermicReplyPacketData(0, "");
    }

    @Override
    public void onPostExecute(ReplyPacketData data) {

        // A USB print runs on the UI thread and replaces the placeholder.
        if (printer != null && printer.isUsb())
            data = printer.stampaPreconto(stampaPreconto);

        if (pd.isShowing())
            pd.dismiss();

        if (data instanceof OlivettiWSResponse) {
            OlivettiWSResponse dOlivetti = (OlivettiWSResponse) data;
            // A paper-end reply is turned into success after starting the paper-end worker with
            // the same model.
            if (dOlivetti.isPaperEnd()) {

                new OlivettiWSPaperEndWorker(mContext, modelloPreconto).execute();
                dOlivetti.setSuccess();

            }
        }
        // The success path continues immediately with fixed arguments 0 and "".
        if (data.isSuccess())
            iOperation.completeOperation(0, "");
        else {
            // The error message from the reply is shown, and the same completeOperation(0, "")
            // runs from the dialog's listener, so the caller proceeds only once the dialog is
            // acted on.
            MessageController.generateMessage(mContext, DialogType.ERROR, data.getErrorMessage(), v -> iOperation.completeOperation(0, ""));
        }
    }

}
