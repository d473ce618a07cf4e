/*
 * Prints an invoice on the printer built from the given model, showing a progress dialog while it
 * runs and always handing the printer's reply to the IOperationFattura callback. Non-USB printers
 * are driven from doInBackground. A USB printer is driven from onPostExecute instead, and its
 * reply replaces the placeholder the background step returned. When an Olivetti reply reports
 * paper end, a separate paper-end worker is started and the reply is marked successful before the
 * callback sees it.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.fatture.IOperationFattura;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaFatturaWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final ItemInvoicePrintable itemInvoicePrintable;
    private final Venban venban;
    /**
     * Both flags go straight to stampaFattura, but in the order isReprint, isDiretta, which is the
     * reverse of the constructor's parameter order.
     */
    private final boolean isDiretta,isReprint;
    private final ModelPrinter modelloFattura;
    private final IOperationFattura iOperationFattura;
    private final AbstractPrinter printer;
    private final Fattura fattura;
    private CustomProgressDialog pd;

    /**
     * Delegates with a null Fattura, so stampaFattura receives null for that argument.
     */
    public StampaFatturaWorker(Context mContext, ModelPrinter modelloPreconto, ItemInvoicePrintable itemInvoicePrintable, Venban venban, boolean isDiretta,
                               boolean isRistampa, IOperationFattura iOperationFattura) {
        this(mContext, modelloPreconto, itemInvoicePrintable, venban, null, isDiretta, isRistampa, iOperationFattura);
    }

    public StampaFatturaWorker(Context mContext, ModelPrinter modelloPreconto, ItemInvoicePrintable itemInvoicePrintable, Venban venban, Fattura fattura,
                                boolean isDiretta, boolean isRistampa, IOperationFattura iOperationFattura) {
        this.mContext = mContext;
        this.itemInvoicePrintable = itemInvoicePrintable;
        this.venban = venban;
        this.isDiretta = isDiretta;
        this.isReprint=isRistampa;
        this.modelloFattura = modelloPreconto;
        this.iOperationFattura = iOperationFattura;
        this.fattura = fattura;
        // The printer is resolved once, on the thread that builds the worker. It may be null, and
        // every later use checks for that.
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelloFattura);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(mContext.getResources().getString(R.string.rf35));
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... params) {
        // With a null or USB printer this returns a placeholder TermicReplyPacketData(0, ""). For
        // USB the placeholder is overwritten in onPostExecute; for a null printer it reaches the
        // callback unchanged.
        if (printer != null && !printer.isUsb())
            return printer.stampaFattura(itemInvoicePrintable, fattura, venban, isReprint, isDiretta);
        else return new TermicReplyPacketData(0, "");
    }

    @Override
    protected void onPostExecute(ReplyPacketData data) {

        //Stampo usb
        if (printer != null && printer.isUsb())
            data = printer.stampaFattura(itemInvoicePrintable, fattura, venban, isReprint, isDiretta);

        // The dialog is dismissed before the paper-end worker starts and before the callback runs.
        close();

        if (data instanceof OlivettiWSResponse) {
            OlivettiWSResponse dOlivetti = (OlivettiWSResponse) data;
            // A paper-end reply starts OlivettiWSPaperEndWorker with the same printer model, then
            // setSuccess makes the callback treat the print as completed.
            if (dOlivetti.isPaperEnd()) {

                new OlivettiWSPaperEndWorker(mContext, modelloFattura).execute();
                dOlivetti.setSuccess();

            }
        }

        // Called whether the print succeeded or failed; the callback must inspect data itself.
        iOperationFattura.completeOperation(venban, itemInvoicePrintable, data);
    }

    private void close() {
        try {
            // pd is checked for null. Any exception from dismiss is logged and swallowed, so the
            // callback still runs.
            if (pd != null && pd.isShowing())
                pd.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

}
