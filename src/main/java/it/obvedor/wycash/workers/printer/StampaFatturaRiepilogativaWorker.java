/*
 * Prints a summary invoice covering a set of sales and reports the result, the invoice data, the
 * total and the sale ids to an IStampaFattRiep callback. doInBackground sums the totals and
 * collects the ids of the sales in venbanCheck, and assigns the next invoice number when none is
 * set. It then prints unless the printer is USB or missing. A USB printer prints in onPostExecute
 * on the main thread. After that the dialog is closed, and an Olivetti paper-end reply is handed
 * to a separate worker and marked successful. The callback runs in every case, including failures.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.stampe.IStampaFattRiep;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;

import org.json.JSONArray;

public class StampaFatturaRiepilogativaWorker extends AsyncTask<Void, ReplyPacketData, ReplyPacketData> {

    private final Context mContext;

    private final AbstractPrinter printer;
    private final ModelPrinter modelloFattura;
    private final ItemInvoicePrintable itemInvoicePrintable;
    private final Fattura fattura;
    /**
     * Filled from venbanCheck on the background thread and passed both to the printer and to the
     * callback; it stays empty when venbanCheck is null or empty.
     */
    private final JSONArray venbansIds;
    private final ArrayList<Venban> venbanCheck;
    private final IStampaFattRiep iStampaFattRiep;
    private final DBHandler dbHandler;
    private final Configuration configuration;

    private CustomProgressDialog pd;
    /**
     * Sum of the selected sales' totals, 0.0 when none were passed; for example, two sales of
     * 12.50 and 7.50 give 20.0.
     */
    private double totale;


    public StampaFatturaRiepilogativaWorker(Context mContext, ModelPrinter modelloFattura,
                                            ItemInvoicePrintable itemInvoicePrintable, Fattura fattura,
                                            IStampaFattRiep iStampaFattRiep) {
        // With no sale list, the ids stay empty and totale stays 0.0.
        this(mContext, modelloFattura, itemInvoicePrintable, fattura, null, iStampaFattRiep);
    }

    public StampaFatturaRiepilogativaWorker(Context mContext, ModelPrinter modelloFattura,
                                            ItemInvoicePrintable itemInvoicePrintable, Fattura fattura,
                                            ArrayList<Venban> venbanCheck,
                                            IStampaFattRiep iStampaFattRiep) {
        this.mContext = mContext;
        this.itemInvoicePrintable = itemInvoicePrintable;
        this.fattura = fattura;

        this.venbansIds = new JSONArray();
        this.venbanCheck = venbanCheck;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.configuration = WycashApplication.getCf(mContext);

        this.totale = 0.0;
        this.modelloFattura = modelloFattura;
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelloFattura);
        this.iStampaFattRiep = iStampaFattRiep;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa fattura riepilogativa in corso...");
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {

        if (venbanCheck != null && !venbanCheck.isEmpty()) {
            for (Venban venban : venbanCheck) {
                venbansIds.put(venban.getId());
                totale += venban.getTotale();
            }
        }

        // A zero number means none is assigned yet, so the series counter is read and the number
        // is set one above it: a counter of 41 gives invoice 42. When getContatoreFattura returns
        // null, the number becomes 0 + 1 = 1.
        if (itemInvoicePrintable.getNumeroFattura() == 0) {
            Contatore contatoreFattura = dbHandler.getContatoreFattura(this.configuration.getSerieFattura());
            if (contatoreFattura != null) {
                itemInvoicePrintable.setNumeroFattura(contatoreFattura.getContatore());
            }
            itemInvoicePrintable.setNumeroFattura((itemInvoicePrintable.getNumeroFattura() + 1));
        }

        ReplyPacketData replyPacketData;
        //Non posso stampare se la stampante è di tipo usb
        if (printer != null && !printer.isUsb()) {
            replyPacketData = this.printer.stampaFatturaRiepilogativa(itemInvoicePrintable, fattura, venbansIds);
        } else {
            replyPacketData = new AxonMicrelecReplyPacketData(0, "");
        }

        return replyPacketData;
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {

        // USB printers print here on the main thread, replacing the background reply and using the
        // ids and the number prepared in doInBackground.
        if (printer != null && printer.isUsb())
            replyPacketData = this.printer.stampaFatturaRiepilogativa(itemInvoicePrintable, fattura, venbansIds);

        if (pd != null && pd.isShowing())
            pd.dismiss();

        if (replyPacketData instanceof OlivettiWSResponse) {
            OlivettiWSResponse packetData = (OlivettiWSResponse) replyPacketData;
            if (packetData.isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloFattura).execute();
                packetData.setSuccess();
            }
        }

        // The assigned invoice number reaches the callback through itemInvoicePrintable, on which
        // it was set.
        this.iStampaFattRiep.completeOperation(itemInvoicePrintable, totale, venbansIds, replyPacketData);
    }
}
