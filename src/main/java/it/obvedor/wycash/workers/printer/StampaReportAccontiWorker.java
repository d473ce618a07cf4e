/*
 * Prints a report of the deposits still to be settled that match a FilterAcconto. The background
 * step loads those deposits from the database, sums their outstanding amounts, and sends them to a
 * non-USB printer together with the cashier, the total and the filter. A USB printer receives the
 * same call in onPostExecute. An empty result prints nothing and shows an informational message
 * instead. Otherwise the total is logged, and an error message appears only when the print fails.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;

public class StampaReportAccontiWorker extends AsyncTask<Void, ReplyPacketData,ReplyPacketData> {

    private Context mContext;
    private Cassiere cassiere;
    private final AbstractPrinter printer;
    private final ModelPrinter modelloAcconto;
    private DBHandler dbHandler;
    private ArrayList<Acconto> accontiDaSaldare;
    /**
     * A boxed running total that starts at 0.00 and is only ever added to. Reuse is not a concern,
     * because an AsyncTask can be executed once only.
     */
    private Double totaleSaldo;
    private CustomProgressDialog pd;
    private FilterAcconto filterAcconto;

    public StampaReportAccontiWorker (Context mContext, Cassiere cassiere, ModelPrinter modelloAcconto, FilterAcconto filter){
        this.mContext = mContext;
        // This empty list stands until doInBackground replaces it with the query result.
        this.accontiDaSaldare = new ArrayList<>();
        this.cassiere=cassiere;
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelloAcconto);
        dbHandler = DBHandler.getInstance(mContext);
        this.modelloAcconto=modelloAcconto;
        totaleSaldo = 0.00;
        filterAcconto=filter;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa report sospesi in corso...");
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        // The query runs on the background thread. onPostExecute reads the same field afterwards
        // to decide between the empty and non-empty paths.
        accontiDaSaldare =dbHandler.getAccontiDaSaldareByFilter(filterAcconto);

        // Each deposit adds its getDaSaldare amount; for example, outstanding amounts of 10.50 and
        // 4.50 give a totaleSaldo of 15.0.
        for(Acconto acconto:accontiDaSaldare)
            totaleSaldo+=acconto.getDaSaldare();

        // An empty list or a USB or null printer returns an AxonMicrelecReplyPacketData(0, "")
        // placeholder. For an empty list onPostExecute never reads it.
        if (printer != null && !printer.isUsb() && !accontiDaSaldare.isEmpty())
            return printer.stampaReportAcconti(accontiDaSaldare,cassiere,totaleSaldo,filterAcconto);
        else
            return new AxonMicrelecReplyPacketData(0, "");
    }

    @Override
    protected void onPostExecute(ReplyPacketData data) {
        super.onPostExecute(data);
        // The empty path dismisses the dialog and shows an info message. It skips logging and
        // paper-end handling.
        if(accontiDaSaldare.isEmpty()) {
            this.pd.dismiss();
            MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Non ci sono sospesi da stampare");
        }
        else {
            // USB printing happens here, on the UI thread, with the list and total computed in the
            // background.
            if (printer != null && printer.isUsb() && !accontiDaSaldare.isEmpty())
                data = printer.stampaReportAcconti(accontiDaSaldare,cassiere,totaleSaldo,filterAcconto);
            if (pd != null && pd.isShowing())
                pd.dismiss();

            if (data instanceof OlivettiWSResponse) {
                OlivettiWSResponse dOlivetti = (OlivettiWSResponse) data;
                // A paper-end reply starts a paper-end worker with the same model and is then
                // reported as success.
                if (dOlivetti.isPaperEnd()) {

                    new OlivettiWSPaperEndWorker(mContext, modelloAcconto).execute();
                    dOlivetti.setSuccess();

                }
            }

            // The total is logged whether or not the print succeeded.
            MainLogger.getInstance(mContext).writeLog("Totale saldo sospesi :"+totaleSaldo);
            // Only failures produce a message; a successful print shows nothing further.
            if (!data.isSuccess())
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, data.getErrorMessage());
        }
    }
}
