/*
 * Prints the stub of a single paid card on the printer built from the configured ECR model, using
 * the card's own operation type. It shows no progress dialog and no error message. onPostExecute
 * acts only on an Olivetti paper-end reply: it launches the paper-end worker and marks the reply
 * successful. Both print paths turn a protocol exception into the printer reply it carries, and
 * any other exception into code -55002.
 */
package it.obvedor.wycash.workers.printer.tavolo.generics;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.ProtocolPrinterException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class PrinterPayedCardWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;
    private final PayedCardBasic payedCardBasic;
    private final Cassiere cassiere;
    /**
     * Kept so the paper-end worker receives the same model the printer was built from.
     */
    private final ModelPrinter modelloEcr;
    private final AbstractPrinter printer;

    public PrinterPayedCardWorker(Context context, PayedCardBasic payedCardBasic, Cassiere cassiere) {
        this.mContext = context;
        this.payedCardBasic = payedCardBasic;
        this.cassiere = cassiere;
        modelloEcr = WycashApplication.getCf(mContext).getModelloEcr();
        printer = AbstractPrinter.factoryPrinter(context, modelloEcr);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ReplyPacketData result) {
        super.onPostExecute(result);
        // USB printers are printed from here on the UI thread. Their reply replaces the
        // background result, and so does an exception's printer reply or -55002.
        try {
            if (printer != null && printer.isUsb())
                result = printer.stampaTallonsPayedCard(payedCardBasic, payedCardBasic.getTypeOperazione(), cassiere);
        } catch (ProtocolPrinterException exc) {
            result = exc.getReplyPacketData();
        } catch (Exception ex) {
            result = new AxonMicrelecReplyPacketData(-55002, "");
        }
        // Only the paper-end case is acted on; any other result, failing or not, ends here with no
        // further handling.
        if (result instanceof OlivettiWSResponse) {
            if (((OlivettiWSResponse) result).isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloEcr).execute();
                ((OlivettiWSResponse) result).setSuccess();
            }
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        try {
            // Non-USB printers print on the background thread. When printer is null or USB, the if
            // is skipped and control reaches the final return below the try.
            if (printer != null && !printer.isUsb())
                return printer.stampaTallonsPayedCard(payedCardBasic, payedCardBasic.getTypeOperazione(), cassiere);
        } catch (ProtocolPrinterException exc) {
            return exc.getReplyPacketData();
        } catch (Exception ex) {
            return new AxonMicrelecReplyPacketData(-55002, "");
        }
        // Success reply, returned when the printer is USB or none was built.
        return new TermicReplyPacketData(0, "");
    }
}
