/*
 * Prints a stock-movement report for a cashier on the printer that AbstractPrinter.factoryPrinter
 * builds from the configured gestionale model, as an AsyncTask with a progress dialog on screen.
 * Where the print call runs depends on printer.isUsb(): other printers print in doInBackground,
 * and USB ones print in onPostExecute on the UI thread. The path that does not print returns a
 * code-0 reply. onPostExecute then dismisses the dialog, handles an Olivetti paper-end reply and
 * shows any remaining failure.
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
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;

public class PrintMovimentoScorteWorker extends AsyncTask<Void, Integer, ReplyPacketData> {
    private final Context mContext;
    private final ModelPrinter modelloGestionale;
    private final AbstractPrinter printer;
    private CustomProgressDialog pd;
    private final ArrayList<Scorta> scorte;
    private final Cassiere cassiere;
    /**
     * Passed unchanged to stampaMovimentiScarto together with the cashier and the stock list.
     */
    private final boolean typeOp;

    public PrintMovimentoScorteWorker(Context mContext, Cassiere cassiere, ArrayList<Scorta> scorte, boolean typeOp) {
        this.mContext = mContext;
        this.scorte = scorte;
        this.cassiere = cassiere;
        this.typeOp = typeOp;
        modelloGestionale = WycashApplication.getCf(mContext).getModelloGestionale();
        // The printer is built once, from the configuration read at construction, and is reused by
        // both print paths.
        printer = AbstractPrinter.factoryPrinter(mContext, modelloGestionale);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage("Stampa movimento in corso...");
        pd.show();
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        super.onPostExecute(replyPacketData);
        // A USB printer prints here, on the UI thread, and its reply replaces the code-0
        // placeholder from doInBackground.
        if (printer != null && printer.isUsb())
            replyPacketData = printer.stampaMovimentiScarto(cassiere, scorte, typeOp);
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (replyPacketData instanceof OlivettiWSResponse) {
            // The paper-end case is handed to its own worker, and the reply is then marked
            // successful so the generic printer error below is not also shown.
            if (((OlivettiWSResponse) replyPacketData).isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloGestionale).execute();
                ((OlivettiWSResponse) replyPacketData).setSuccess();
            }
        }
        if (!replyPacketData.isSuccess()) {
            MessageController.showPrinterError(replyPacketData, mContext, null);
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if (printer != null && !printer.isUsb())
            return printer.stampaMovimentiScarto(cassiere, scorte, typeOp);
        // A code-0 reply with an empty message, returned when a USB printer will print in
        // onPostExecute or when the factory built no printer.
        return new AxonMicrelecReplyPacketData(0, "");
    }
}
