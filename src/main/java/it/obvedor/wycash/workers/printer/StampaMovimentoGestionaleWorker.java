/*
 * Prints a movement document through stampaPreconto and reports the outcome to an
 * IStampaMovimentoGestionale callback. For a counter table (isBanco) with tallon management
 * enabled, it then checks the database for a movement with a tallon and, if one exists, prints the
 * tallon receipt too. Non-USB printers run this sequence in doInBackground, while a USB printer
 * runs the same sequence in onPostExecute on the UI thread. Any exception becomes a reply with
 * status -2 and the exception message. A successful reply leads to completeOperation, and anything
 * else leads to ErrorOperation.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.interfaces.stampe.IStampaMovimentoGestionale;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaMovimentoGestionaleWorker extends AsyncTask<Void, Boolean, ReplyPacketData> {

    private final Context mContext;
    private final ItemStampaPreconto stampaPreconto;
    private final ModelPrinter modelloPreconto;
    private final boolean inConto;
    /**
     * idCliente, codiceAggiuntivo and myDialog play no part in printing; they are only passed back
     * to completeOperation on success.
     */
    private final long idCliente;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    private final String codiceAggiuntivo;
    private final DialogFragmentCustom myDialog;

    private final IStampaMovimentoGestionale iStampaMovimentoGestionale;

    private CustomProgressDialog pd;
    private AbstractPrinter printer;

    public StampaMovimentoGestionaleWorker(Context mContext, ItemStampaPreconto stampaMovimentoGestionale, ModelPrinter modelloPreconto, boolean inConto, IStampaMovimentoGestionale iStampaMovimentoGestionale) {
        // The short form supplies -1 for the client id, an empty code and no dialog.
        this(mContext, stampaMovimentoGestionale, modelloPreconto, inConto, -1, "", null, iStampaMovimentoGestionale);
    }

    public StampaMovimentoGestionaleWorker(Context mContext, ItemStampaPreconto stampaMovimentoGestionale, ModelPrinter modelloPreconto,
                                           boolean inConto, long idCliente, String code, DialogFragmentCustom fm, IStampaMovimentoGestionale iStampaMovimentoGestionale) {
        this.mContext = mContext;
        this.stampaPreconto = stampaMovimentoGestionale;
        this.idCliente = idCliente;
        this.codiceAggiuntivo = code;
        this.myDialog = fm;
        this.modelloPreconto = modelloPreconto;
        this.inConto = inConto;
        // The database handler and configuration are fetched on the constructing thread and later
        // used from both the background and UI threads.
        dbHandler = DBHandler.getInstance(mContext);
        configuration = WycashApplication.getCf(mContext);

        this.iStampaMovimentoGestionale = iStampaMovimentoGestionale;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa movimento in corso...");
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {

        // This placeholder is returned when the printer is null or USB.
        ReplyPacketData packet = new TermicReplyPacketData(0, "");
        // The printer is built here, on the background thread, so the field cannot be final.
        // onPostExecute reads it only after this method has finished.
        printer = AbstractPrinter.factoryPrinter(mContext, modelloPreconto);
        if (printer != null) {
            try {
                if (!printer.isUsb()) {
                    packet = printer.stampaPreconto(stampaPreconto);

                    // The tallon step runs only after a successful preconto print. packet keeps
                    // the preconto reply, because the tallon print does not replace it.
                    if (packet.isSuccess() && stampaPreconto.getTavolo().isBanco() && configuration.isGestioneTallon()) {
                        boolean isTallon = dbHandler.checkExistsMovimentoWithTallon(stampaPreconto.getTavolo());
                        if (isTallon)
                            printer.stampaTallonScontrino(stampaPreconto.getTavolo(), configuration);
                    }

                }
            } catch (Exception e) {
                // This also catches failures in the tallon step. A successful preconto followed by
                // a throwing stampaTallonScontrino is therefore reported as status -2.
                packet = new TermicReplyPacketData(-2, e.getMessage());
            }
        }

        return packet;
    }

    @Override
    public void onPostExecute(ReplyPacketData data) {

        // The same print, tallon check and exception mapping as the background path, this time for
        // USB printers on the UI thread, including the database lookup.
        if (printer != null && printer.isUsb()) {
            try {
                data = printer.stampaPreconto(stampaPreconto);

                if (data.isSuccess() && stampaPreconto.getTavolo().isBanco() && configuration.isGestioneTallon()) {
                    boolean isTallon = dbHandler.checkExistsMovimentoWithTallon(stampaPreconto.getTavolo());
                    if (isTallon)
                        printer.stampaTallonScontrino(stampaPreconto.getTavolo(), configuration);
                }

            } catch (Exception e) {
                data = new TermicReplyPacketData(-2, e.getMessage());
            }
        }
        // The dialog is closed before paper-end handling and before either callback.
        close();

        if (data instanceof OlivettiWSResponse) {
            OlivettiWSResponse dOlivetti = (OlivettiWSResponse) data;
            // On paper end, a paper-end worker is started with the same model and the reply is
            // forced to success, so completeOperation is called instead of ErrorOperation.
            if (dOlivetti.isPaperEnd()) {

                new OlivettiWSPaperEndWorker(mContext, modelloPreconto).execute();
                dOlivetti.setSuccess();

            }
        }
        if (data.isSuccess())
            iStampaMovimentoGestionale.completeOperation(stampaPreconto.getResto(), idCliente, codiceAggiuntivo, inConto, myDialog);
        else
            iStampaMovimentoGestionale.ErrorOperation(data);
    }

    private void close() {
        try {
            // Unlike the invoice worker, this does not test pd for null; it relies on onPreExecute
            // having run. Exceptions are logged.
            if (pd.isShowing())
                pd.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
