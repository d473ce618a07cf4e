/*
 * Prints a stub for each paid card in a list on the printer built from the configured ECR model,
 * as an AsyncTask with a progress dialog on screen. Both constructors leave the same fields set;
 * the single-card one wraps its card in a new list and takes the operation type from that card.
 * print() refreshes each card's balance from its stored gift operations and prints the card,
 * stopping at the first failure. print() runs in doInBackground for non-USB printers and in
 * onPostExecute on the UI thread for USB ones. onPostExecute then handles an Olivetti paper-end
 * reply and shows any remaining error.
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
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;

public class PrintRiepilogoPayedCards extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final ItemStoricoPayedCard.TypeOperazione tipo;
    private final Configuration configuration;
    private final ModelPrinter modelloFiscale;
    private final AbstractPrinter printer;
    private CustomProgressDialog pd;
    private final Cassiere cassiere;

    public PrintRiepilogoPayedCards(Context mContext, Cassiere cassiere, PayedCardBasic payedCard) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        payedCardBasics = new ArrayList<>();
        payedCardBasics.add(payedCard);
        // The operation type comes from this one card, whereas the list constructor takes it as an
        // argument and uses it for every card.
        tipo = payedCard.getTypeOperazione();
        configuration = WycashApplication.getCf(mContext);
        modelloFiscale = configuration.getModelloEcr();
        printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
    }

    public PrintRiepilogoPayedCards(Context mContext, Cassiere cassiere, ArrayList<PayedCardBasic> payedCards, ItemStoricoPayedCard.TypeOperazione tipo) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        // The caller's list is stored by reference, so cards added to it or removed from it before
        // execution change what print() iterates.
        payedCardBasics = payedCards;
        this.tipo = tipo;
        configuration = WycashApplication.getCf(mContext);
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
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        super.onPostExecute(replyPacketData);
        // A USB printer prints here, on the UI thread, after doInBackground returned only a code-0
        // placeholder.
        if (printer != null && printer.isUsb())
            replyPacketData = print();
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (replyPacketData instanceof OlivettiWSResponse) {
            if (((OlivettiWSResponse) replyPacketData).isPaperEnd()) {
                // Paper end is reported by its own worker and the reply is then marked successful,
                // so showPrinterError below is skipped for it.
                new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                ((OlivettiWSResponse) replyPacketData).setSuccess();
            }
        }
        if (!replyPacketData.isSuccess()) {
            MessageController.showPrinterError(replyPacketData, mContext, null);
        }
    }

    /**
     * Returns the first failing reply, or a code-0 reply after every card is printed; an empty
     * list returns code 0 at once. For example, with three cards and a failing reply for the
     * second, the third card is neither updated nor printed. A null reply from the printer does
     * not stop the loop.
     */
    private ReplyPacketData print() {
        for (PayedCardBasic card : payedCardBasics) {
            // The balance is updated from the card's gift operations just before its own stub is
            // printed, not for all cards up front.
            card.updateSaldo(dbHandler.getGiftOperazioni(card.getId()));
            try {
                ReplyPacketData reply = printer.stampaTallonsPayedCard(card, tipo, cassiere);
                if (reply != null && !reply.isSuccess())
                    return reply;
            } catch (ProtocolPrinterException exc) {
                // A protocol error passes on the printer reply it carries, so the error dialog can
                // use it; any other exception becomes code -55002.
                return exc.getReplyPacketData();
            } catch (Exception ex) {
                return new AxonMicrelecReplyPacketData(-55002, "");
            }
        }
        return new AxonMicrelecReplyPacketData(0, null);
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        // USB printers skip printing here and return a placeholder, because they print in
        // onPostExecute.
        if (printer != null && !printer.isUsb())
            return print();
        return new AxonMicrelecReplyPacketData(0, null);
    }
}
