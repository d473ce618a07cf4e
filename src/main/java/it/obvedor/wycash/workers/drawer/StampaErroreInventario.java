/*
 * Prints a cash-drawer inventory error slip for an absolute amount on the fiscal printer
 * configured as the ECR model, then reports the outcome. Non-USB printers print in doInBackground.
 * USB printers get a status-0 placeholder there and print in onPostExecute on the main thread
 * instead. An Olivetti paper-end reply starts OlivettiWSPaperEndWorker and is marked successful.
 * Any other failure goes to showPrinterError; on success with isResto, an info dialog shows the
 * amount.
 */
package it.obvedor.wycash.workers.drawer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaErroreInventario extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final ModelPrinter modelloFiscale;
    private final AbstractPrinter printer;
    private final double importo;
    private final boolean isResto;

    public StampaErroreInventario(Context context, double importo, boolean isResto) {
        this.mContext = context;
        // Sign is dropped, so an amount of -2.50 is printed and shown as 2.50.
        this.importo = Math.abs(importo);
        this.isResto = isResto;
        this.modelloFiscale = WycashApplication.getCf(mContext).getModelloEcr();
        this.printer = AbstractPrinter.factoryPrinter(mContext, this.modelloFiscale);
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {
        // USB printers are driven from the main thread in onPostExecute
        if (printer != null && !printer.isUsb()) {
            return printer.stampaErroreInventarioDrawer(importo, this.isResto);
        } else
            return new TermicReplyPacketData(0, "");
    }

    @Override
    protected void onPostExecute(ReplyPacketData res) {
        // The USB reply replaces the placeholder; with no printer the placeholder stays, so the
        // flow continues as a success.
        if (printer != null && printer.isUsb()) {
            res = printer.stampaErroreInventarioDrawer(importo, this.isResto);
        }
        if (res instanceof OlivettiWSResponse) {
            OlivettiWSResponse erpd = (OlivettiWSResponse) res;
            if (erpd.isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                // Marking the reply successful keeps a paper-end condition from also reaching
                // showPrinterError below.
                erpd.setSuccess();
            }
        }

        if (!res.isSuccess()) {
            MessageController.showPrinterError(res,mContext,null);
        } else {
            if (isResto) {
                // Shown only when isResto is true: the formatted absolute amount as change that
                // was not dispensed.
                MessageController.generateMessage(mContext,null,DialogType.INFO,"Importo non erogato : " + Utils.decimalFormat(importo) + " €", null);
            }
        }
    }
}
