/*
 * Prints the stampaRescontoTavolo output for one table, room and conto number, on the printer
 * built from the configured gestionale model, with a progress dialog on screen. Non-USB printers
 * print in doInBackground and USB ones in onPostExecute on the UI thread. The skipped path returns
 * a code-0 reply. Failures are shown through MessageController.generateMessage as an error dialog
 * that carries the reply's own error message and the cashier.
 */
package it.obvedor.wycash.workers.printer.tavolo.generics;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaResocontoTavoloWorker extends AsyncTask<Void, Integer, ReplyPacketData> {
    private final Context mContext;
    private final Cassiere cassiere;
    private final ModelPrinter modelloGestionale;
    private final Tavolo tavolo;
    private final Sala sala;
    /**
     * Passed unchanged, together with tavolo and sala, to stampaRescontoTavolo on whichever thread
     * prints.
     */
    private final int nConto;
    private final AbstractPrinter printer;
    private CustomProgressDialog pd;

    public StampaResocontoTavoloWorker(Context context, Cassiere cassiere, Tavolo tavolo, Sala sala, int nConto) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
        modelloGestionale = WycashApplication.getCf(mContext).getModelloGestionale();
        // Built once here. If the factory returns null, neither path prints and doInBackground
        // returns the code-0 reply.
        printer = AbstractPrinter.factoryPrinter(context, modelloGestionale);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Stampa resconto tavolo");
        pd.show();
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        super.onPostExecute(replyPacketData);
        // A USB printer prints here, on the UI thread, and its reply replaces the placeholder from
        // doInBackground.
        if (printer != null && printer.isUsb())
            replyPacketData = printer.stampaRescontoTavolo(cassiere, tavolo, sala, nConto);
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (replyPacketData instanceof OlivettiWSResponse) {
            // Paper end is reported by its own worker and then marked successful, so the error
            // dialog below is not shown for it.
            if (((OlivettiWSResponse) replyPacketData).isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloGestionale).execute();
                ((OlivettiWSResponse) replyPacketData).setSuccess();
            }
        }
        if (!replyPacketData.isSuccess()) {
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, replyPacketData.getErrorMessage(), null);
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if (printer != null && !printer.isUsb())
            return printer.stampaRescontoTavolo(cassiere, tavolo, sala, nConto);
        // A code-0 reply with an empty message, returned for USB printers, which print later, and
        // when no printer was built.
        return new AxonMicrelecReplyPacketData(0, "");
    }
}
