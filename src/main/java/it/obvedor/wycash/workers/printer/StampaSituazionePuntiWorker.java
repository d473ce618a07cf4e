/*
 * Prints a fidelity card's points status on the printer built for the configured ECR model, behind
 * a progress dialog. As with the stock worker, non-USB printers print in doInBackground and USB
 * printers print in onPostExecute on the main thread. Both paths turn a ProtocolPrinterException
 * into the reply packet it carries, and any other exception into a CONNECTION_ERROR packet. A
 * paper-end Olivetti reply is routed to the paper-end worker and cleared, and any remaining
 * failure is shown as an error.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.ProtocolPrinterException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaSituazionePuntiWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private CustomProgressDialog customProgressDialog;
    /**
     * Passed unchanged to stampaStatoPuntiFidelity on both paths; what it changes in the output is
     * decided by the printer class.
     */
    private final boolean OnlyReport;
    private final Fidelity fidelity;
    private final AbstractPrinter printer;
    private final Cassiere cassiere;
    private final Context mContext;
    private final ModelPrinter modelloFiscale;

    public StampaSituazionePuntiWorker(Context context, Fidelity fidelity, Cassiere cassiere, boolean onlyReport) {
        mContext = context;
        this.fidelity = fidelity;
        OnlyReport = onlyReport;
        this.cassiere = cassiere;
        // Uses the ECR model, not the management model used by the stock worker.
        modelloFiscale = WycashApplication.getCf(mContext).getModelloEcr();
        printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
    }

    @Override
    protected void onPreExecute() {
        customProgressDialog = new CustomProgressDialog(mContext, "Attendere", "Stampa situazione punti");
        customProgressDialog.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {
        try {
            // A null or USB printer yields a placeholder reply here; the USB case prints later in
            // onPostExecute.
            return printer != null && !printer.isUsb() ? printer.stampaStatoPuntiFidelity(OnlyReport, fidelity, cassiere) : new AxonMicrelecReplyPacketData(0, "");
        } catch (ProtocolPrinterException ex) {
            return ex.getReplyPacketData();
        } catch (Exception e) {
            // Any other failure is reported as a connection error, whatever its actual cause.
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, "");
        }
    }

    @Override
    protected void onPostExecute(ReplyPacketData obj) {
        // Same exception mapping as doInBackground, applied to the USB print on the main thread.
        if (printer != null && printer.isUsb())
            try {
                obj = printer.stampaStatoPuntiFidelity(OnlyReport, fidelity, cassiere);
            } catch (ProtocolPrinterException ex) {
                obj = ex.getReplyPacketData();
            } catch (Exception e) {
                obj = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, "");
            }
        if (customProgressDialog != null && customProgressDialog.isShowing())
            customProgressDialog.dismiss();
        // A paper-end reply launches the paper-end worker and is marked successful, so no error
        // dialog follows for it.
        if (obj instanceof OlivettiWSResponse)
            if (((OlivettiWSResponse) obj).isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                ((OlivettiWSResponse) obj).setSuccess();
            }
        if (!obj.isSuccess())
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, obj.getErrorMessage(), null);
    }
}
