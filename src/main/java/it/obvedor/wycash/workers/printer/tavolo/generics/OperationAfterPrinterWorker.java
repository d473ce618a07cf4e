/*
 * Runs after a fiscal receipt. It records gift and prepaid card payments against the sale and
 * prints a tallon for each card whose profile asks for a summary. It may also reprint the
 * non-fiscal receipt. Where print runs depends on the printer from the factory: a non-USB printer
 * runs it in doInBackground, and a USB printer runs it in onPostExecute on the UI thread. With no
 * printer, the cards are only recorded, in doInBackground. onPostExecute then handles an Olivetti
 * paper end, shows any printer error and always ends by calling completeOperation(0, "").
 */
package it.obvedor.wycash.workers.printer.tavolo.generics;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.ProtocolPrinterException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;

/*
    WORKER PER REGISTRARE LE CARTE PAGATE E STAMPARE I TAGLIANDI DOPO LA STAMPA FISCALE
 */
public class OperationAfterPrinterWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;
    private final ItemStampaFiscale itemStampa;
    private final IOperation iOperation;
    private final Configuration configuration;
    /**
     * May be null. Every use checks it first, and null selects the record-only path.
     */
    private final AbstractPrinter printer;
    private final ModelPrinter modelloFiscale;

    public OperationAfterPrinterWorker(Context mContext, ItemStampaFiscale itemStampa, IOperation iOperation) {
        this.mContext = mContext;
        dbHandler = DBHandler.getInstance(mContext);
        this.itemStampa = itemStampa;
        this.iOperation = iOperation;
        this.configuration = WycashApplication.getCf(mContext);
        modelloFiscale = configuration.getModelloEcr();
        printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Stampa in corso...");
        pd.show();
    }

    @Override
    protected void onPostExecute(ReplyPacketData ret) {
        super.onPostExecute(ret);
        // For a USB printer, doInBackground did no work and returned status 0, so the result here
        // is replaced by print().
        if(printer != null && printer.isUsb()) {
            ret = print();
        }
        if (pd != null && pd.isShowing()) pd.dismiss();
        if(ret instanceof OlivettiWSResponse) {
            OlivettiWSResponse olivettiWSResponse = (OlivettiWSResponse) ret;
            // A paper end is not shown as an error. The recovery worker is started and the
            // response is marked successful.
            if(olivettiWSResponse.isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                olivettiWSResponse.setSuccess();
            }
        }
        if(!ret.isSuccess()) {
            // On failure, completeOperation runs only through the callback given to
            // showPrinterError.
            MessageController.showPrinterError(ret, mContext, l -> iOperation.completeOperation(0, ""));
        }else{
            iOperation.completeOperation(0,"");
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if(printer != null && !printer.isUsb()) {
            return print();
        }
        // Without a printer, the cards are recorded with printReceipt false, so no tallon is
        // attempted. A ProtocolPrinterException returns its own reply, and any other exception
        // becomes status -55002.
        if(printer == null) {
            try {
                insertPayedCards(itemStampa.getGiftPayment(), false);
                insertPayedCards(itemStampa.getPrepagataPayment(), false);
            }catch (ProtocolPrinterException e) {
                return e.getReplyPacketData();
            } catch (Exception e) {
                return new AxonMicrelecReplyPacketData(-55002, "");
            }
        }
        // Also reached for USB printers, whose printing happens later in onPostExecute.
        return new AxonMicrelecReplyPacketData(0, null);
    }

    private ReplyPacketData print() {
        // Starts from a status-0 reply, so with no cards and no reprint that reply is returned
        // unchanged.
        ReplyPacketData ret = new AxonMicrelecReplyPacketData(0, "");
        try {
            // Every step runs; the result returned is the first failure, or the last step's result.
            if (hasPayedCards(itemStampa.getGiftPayment())) {
                ret = firstFailure(ret, insertPayedCards(itemStampa.getGiftPayment(), true));
            }

            if (hasPayedCards(itemStampa.getPrepagataPayment())) {
                ret = firstFailure(ret, insertPayedCards(itemStampa.getPrepagataPayment(), true));
            }

            if (itemStampa.getVenban().isSegueFattura() && configuration.isDoppiaCopiaScontrinoNft()) {
                ret = firstFailure(ret, printer.ristampaScontrinoNonFiscale(itemStampa.getVenban().getId()));
            }
        } catch (ProtocolPrinterException e) {
            // An exception stops the remaining steps, and its reply replaces any earlier result,
            // even an earlier failure.
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            ret = new AxonMicrelecReplyPacketData(-55002, "");
        }
        return ret;
    }

    private boolean hasPayedCards(ArrayList<PayedCardBasic> payedCardBaseList) {
        return payedCardBaseList != null && !payedCardBaseList.isEmpty();
    }

    /**
     * Returns current once it has failed, else next. A failed gift result followed by a successful
     * prepaid one therefore keeps the gift failure.
     */
    private static ReplyPacketData firstFailure(ReplyPacketData current, ReplyPacketData next) {
        return current.isSuccess() ? next : current;
    }

    private ReplyPacketData insertPayedCards(ArrayList<PayedCardBasic> payedCardBaseList, boolean printReceipt) throws Exception {
        ReplyPacketData ret = new AxonMicrelecReplyPacketData(0, "");
        // A null or empty list returns a status-0 reply without touching the database.
        if (!hasPayedCards(payedCardBaseList)) return ret;

        // INSERISCO LE OPERAZIONI COLLEGATE AL NUOVO SALDO
        dbHandler.insertVenbanOperazionePayedCard(payedCardBaseList, itemStampa.getVenban().getId());
        if(printReceipt) {
            for (PayedCardBasic payedCardBasic : payedCardBaseList) {
                if (payedCardBasic.getProfilo().isRiepilogoScontrino()) {
                    // The balance is refreshed from the stored operations, which already include
                    // the ones just inserted, before the tallon is printed.
                    payedCardBasic.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasic.getId()));
                    // Only cards whose profile asks for a receipt summary get a tallon. ret keeps
                    // the first failed tallon's result, or else the last one's.
                    ret = firstFailure(ret, printer.stampaTallonsPayedCard(payedCardBasic, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, itemStampa.getCassiere()));
                }
            }
        }
        // Clearing the passed list means a second call with the same list finds it empty and
        // inserts nothing more.
        payedCardBaseList.clear();
        return ret;
    }

}
