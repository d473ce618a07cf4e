/*
 * Prints a demo receipt for a table on a thermal printer, then opens the cash drawer when needed
 * and reports the result through IStampaScontrinoResult. onPreExecute shows a progress dialog.
 * doInBackground may first generate a ticket, and for a non-USB printer it also prints the receipt
 * and an optional tallon. For a USB printer the same printing is done in onPostExecute on the main
 * thread instead. The isNoEscludi flag is filled by whichever path printed, and onPostExecute
 * reads it to decide on the drawer.
 */
package it.obvedor.wycash.workers.printer.tavolo.receipt;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;

public class StampaDemoScontrinoTermica80mm extends AsyncTask<Void, Integer, ReplyPacketData> {
    private final Context mContext;
    private final Configuration configuration;
    private final ItemStampaFiscale itemStampaFiscale;
    private final Tavolo tavolo;
    private final Sala sala;
    private CustomProgressDialog pd;
    /**
     * Built from the configured ECR model, and its isUsb result decides whether printing happens
     * in the background or on the main thread.
     */
    private final TermicPrinterWorker epsonPrinterWorker;
    private final IStampaScontrinoResult iStampaScontrinoResult;
    /**
     * Stays false if printing throws before it is loaded, so in that case the drawer opens only
     * when a card basic is present.
     */
    private boolean isNoEscludi;

    /**
     * Passing a null dialog makes onPreExecute create its own CustomProgressDialog.
     */
    public StampaDemoScontrinoTermica80mm(Context mContext, ItemStampaFiscale itemStampaFiscale, Tavolo tavolo, Sala sala, IStampaScontrinoResult iStampaScontrinoResult) {
        this(mContext, null, itemStampaFiscale, tavolo, sala, iStampaScontrinoResult);
    }

    public StampaDemoScontrinoTermica80mm(Context mContext, CustomProgressDialog customProgressDialog, ItemStampaFiscale itemStampaFiscale, Tavolo tavolo, Sala sala, IStampaScontrinoResult iStampaScontrinoResult) {
        this.mContext = mContext;
        this.configuration = WycashApplication.getCf(mContext);
        this.itemStampaFiscale = itemStampaFiscale;
        this.tavolo = tavolo;
        this.sala = sala;
        this.iStampaScontrinoResult = iStampaScontrinoResult;
        this.pd = customProgressDialog;
        this.epsonPrinterWorker = new TermicPrinterWorker(mContext, configuration.getModelloEcr());
    }

    @Override
    public void onPreExecute() {
        // A dialog from the caller is reused and only shown if it isn't already visible, so two
        // dialogs are never stacked.
        if (pd == null) {
            pd = new CustomProgressDialog(mContext);
        }
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.rf35);
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        try {
            // This runs before the USB check, so both paths generate the ticket when
            // chiusura-scontrino is on, the ticket setting is 2 and the table doesn't disable it;
            // an exception here becomes status -2.
            if (configuration.isComandaChiusuraScontrino() && configuration.getStampaTicketComande() == 2) {
                if (!tavolo.isTicketAccontoDisabled()) {
                    ComandeController.GenerateTicketBeforeReceipt(mContext, tavolo, itemStampaFiscale.getTypeConto());
                }
            }
            // For a USB printer nothing is printed here, and the placeholder reply (0, "")
            // returned below is replaced in onPostExecute.
            if (!epsonPrinterWorker.isUsb()) {
                ReplyPacketData replyPacketData = epsonPrinterWorker.stampaDemoScontrinoNuovo(itemStampaFiscale, tavolo, sala, configuration);
                // A tallon is printed only for a sale with idTavolo 0, after a successful receipt,
                // with tallon management enabled.
                if (itemStampaFiscale.getVenban().getIdTavolo() == 0 && replyPacketData.isSuccess() && configuration.isGestioneTallon()) {
                    epsonPrinterWorker.stampaTallonScontrino(tavolo, configuration);
                }
                isNoEscludi = DBHandler.getInstance(mContext).getNoEscludiFiscale(itemStampaFiscale.getVenban().getId());
                return replyPacketData;
            }
        } catch (Exception ex) {
            // Any failure is turned into a reply with status -2 carrying the exception message,
            // which onPostExecute sends to OnError when it is not a success.
            return new TermicReplyPacketData(-2, ex.getMessage());
        }
        return new TermicReplyPacketData(0, "");
    }

    @Override
    protected void onPostExecute(ReplyPacketData escReplyPacketData) {
        ReplyPacketData replyPacketData = escReplyPacketData;
        // The USB path repeats the same print, tallon and flag steps on the main thread, and it
        // overwrites the background placeholder.
        if (epsonPrinterWorker.isUsb()) {
            try {
                replyPacketData = epsonPrinterWorker.stampaDemoScontrinoNuovo(itemStampaFiscale, tavolo, sala, configuration);
                if (itemStampaFiscale.getVenban().getIdTavolo() == 0 && replyPacketData.isSuccess() && configuration.isGestioneTallon()) {
                    epsonPrinterWorker.stampaTallonScontrino(tavolo, configuration);
                }
                isNoEscludi = DBHandler.getInstance(mContext).getNoEscludiFiscale(itemStampaFiscale.getVenban().getId());
            } catch (Exception ex) {
                replyPacketData = new TermicReplyPacketData(-2, ex.getMessage());
            }
        }
        // && binds tighter than ||, so a card basic always opens the drawer. Otherwise the drawer
        // opens only on a printer600 model with isNoEscludi set. isNoEscludi is loaded after
        // printing on both the USB and the non-USB path.
        if (configuration.getModelloEcr().isPrinter600() && isNoEscludi || itemStampaFiscale.getCardBasic() != null) {
            CashBoxUtils.getInstance().openDrawer();
        }
        // pd is never null here because onPreExecute always assigns it.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (replyPacketData.isSuccess()) {
            // The demo always reports operation number 1 on success.
            iStampaScontrinoResult.Success(itemStampaFiscale, 1);
        } else {
            iStampaScontrinoResult.OnError(itemStampaFiscale, replyPacketData);
        }
    }
}
