/*
 * Prints a deposit slip listing the sale rows behind it, then shows an error or runs the caller's
 * follow-up. For a completed deposit, doInBackground gathers the rows of each associated sale from
 * the database. Otherwise it gathers the movements of the takeaway table, or of a counter table
 * built from the deposit. Non-USB printers print on the background thread, while USB printers
 * print in onPostExecute on the main thread. With no rows nothing is printed and a status-0 Axon
 * reply is returned instead. Errors show a message, and the optional IOperation runs once that
 * message's callback fires.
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
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;
import java.util.List;

public class StampaAccontoWorker extends AsyncTask<Void, ReplyPacketData, ReplyPacketData> {

    private final IOperation iprinter;
    private final Context mContext;

    private final Acconto acconto;
    private final AbstractPrinter printer;
    private final ModelPrinter modelloAcconto;
    private final Cassiere cassiere;

    private DBHandler dbHandler;
    /**
     * Filled on the background thread and read again in onPostExecute; it holds both VenbanRow and
     * MovimentoRisto entries through their common RigaVenditaAbstract type.
     */
    private ArrayList<RigaVenditaAbstract> movimentoRistos;

    private CustomProgressDialog pd;

    /**
     * Without an IOperation, errors show the raw printer message and nothing runs after it.
     */
    public StampaAccontoWorker(Context mContext, Cassiere cassiere, ModelPrinter modelloAcconto, Acconto acconto) {
        this(mContext, cassiere, modelloAcconto, acconto, null);
    }

    public StampaAccontoWorker(Context mContext, Cassiere cassiere, ModelPrinter modelloAcconto, Acconto acconto, IOperation iprinter) {
        this.mContext = mContext;
        this.acconto = acconto;
        this.modelloAcconto = modelloAcconto;
        this.iprinter = iprinter;
        this.cassiere = cassiere;

        this.dbHandler = DBHandler.getInstance(this.mContext);
        this.movimentoRistos = new ArrayList<>();

        this.printer = AbstractPrinter.factoryPrinter(mContext, modelloAcconto);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa sospeso in corso...");
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if (acconto.getStato().equals(AccontoStato.COMPLETATO)) {
            if (acconto.getVenbansAssoc() != null) {
                for (Venban venban : acconto.getVenbansAssoc()) {
                    List<VenbanRow> venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false).toValueList();
                    for (VenbanRow row : venbanRows) {
                        // Rows whose product description begins with "ACCONTO" are left out of the
                        // printed list; the same filter applies in the other branch.
                        if (!row.getDescrizioneProdotto().startsWith("ACCONTO")) {
                            movimentoRistos.add(row);
                        }
                    }
                }
            }
        } else {
            // A non-zero takeaway id selects that table from the database; zero builds a counter
            // table from the deposit itself.
            Tavolo tavoloAcconto = acconto.getIdAsporto() != 0 ? dbHandler.getTavoloById((int) acconto.getIdAsporto()) : Tavolo.createBancoAcconto(acconto);
            // This local list shadows the field, which is why the loop adds through
            // this.movimentoRistos.
            List<MovimentoRisto> movimentoRistos = dbHandler.getMovimentBy(tavoloAcconto, MovTypeConto.ALL).toValueList();
            for (MovimentoRisto risto : movimentoRistos) {
                if (!risto.getDescrizioneProdotto().startsWith("ACCONTO")) {
                    this.movimentoRistos.add(risto);
                }
            }
        }

        ReplyPacketData response;
        // USB printers are skipped here and printed in onPostExecute instead; an empty row list
        // skips printing for every printer type.
        if (printer != null && !printer.isUsb() && !movimentoRistos.isEmpty()) {
            response = printer.stampaAcconto(acconto, cassiere, movimentoRistos);
        } else {
            response = new AxonMicrelecReplyPacketData(0, "");
        }

        return response;
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        super.onPostExecute(replyPacketData);
        // For a USB printer this replaces the background result, so the reply checked below comes
        // from this call.
        if (printer != null && printer.isUsb() && !movimentoRistos.isEmpty())
            replyPacketData = this.printer.stampaAcconto(this.acconto, this.cassiere, movimentoRistos);

        if (pd != null && pd.isShowing())
            pd.dismiss();

        if (replyPacketData instanceof OlivettiWSResponse) {
            OlivettiWSResponse packetData = (OlivettiWSResponse) replyPacketData;
            // On paper end, a separate worker is started for the printer and the reply is marked
            // successful, so the error branch below is not taken for it.
            if (packetData.isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloAcconto).execute();
                packetData.setSuccess();
            }
        }

        if (!replyPacketData.isSuccess()) {
            // With a caller, the message says the deposit was saved but printing failed, and
            // completeOp runs only from the message's view callback.
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, iprinter == null ? replyPacketData.getErrorMessage() : "Acconto salvato correttamente, ma si è verificato un problema durante la stampa.\n" + replyPacketData.getErrorMessage(), view -> completeOp());
        } else {
            completeOp();
        }
    }

    /**
     * Reports code 0 and an empty message to the caller, if one was given.
     */
    private void completeOp(){
        if (iprinter != null)
            iprinter.completeOperation(0, "");
    }
}
