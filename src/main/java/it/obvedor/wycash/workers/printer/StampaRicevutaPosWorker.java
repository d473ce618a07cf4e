/*
 * Prints the receipt for the electronic payments collected in a map on the fiscal printer named by
 * the configuration's ECR model. A non-USB printer prints in doInBackground, optionally after a
 * short pause. A USB printer prints in onPostExecute. In both paths a ProtocolPrinterException
 * yields the packet it carries, and any other exception yields a CONNECTION_ERROR packet. The
 * background step returns status -550021 when it did not print. onPostExecute shows a success or
 * error message unless that status survives, so a null printer produces no message at all.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.ProtocolPrinterException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.HashMap;

public class StampaRicevutaPosWorker extends AsyncTask<Void, ReplyPacketData, ReplyPacketData> {

    private final Context mContext;
    private final boolean wait;
    /**
     * The whole map is handed to stampaRicevutaPos, always with true as the second argument.
     */
    private final HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private final AbstractPrinter printer;
    private final ModelPrinter modelloFiscale;
    private final Cassiere cassiere;
    private CustomProgressDialog pd;

    public StampaRicevutaPosWorker(Context mContext, Configuration cf, HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid, Cassiere cassiere) {
        // A pause before printing is added whenever getGestioneDisplay() is above zero.
        this.wait = (cf.getGestioneDisplay() > 0);
        // The ECR model drives both the printer factory and the paper-end worker.
        this.modelloFiscale = cf.getModelloEcr();
        this.mContext = mContext;
        this.electronicPaymentsPaid = electronicPaymentsPaid;
        this.cassiere = cassiere;
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa ricevuta POS in corso ...");
        pd.show();
    }

    @Override
    public void onPostExecute(ReplyPacketData data) {

        // The USB path applies the same exception mapping as the background path and replaces the
        // -550021 placeholder.
        try {
            if (printer != null && printer.isUsb())
                data = printer.stampaRicevutaPos(electronicPaymentsPaid, true);

        } catch (ProtocolPrinterException e) {
            data = e.getReplyPacketData();
        } catch (Exception e) {
            data = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, "");
        }

        if (pd.isShowing())
            pd.dismiss();

        // The status is read before setSuccess may be applied, so the check below compares the
        // status as the printer or placeholder returned it.
        int codice = data.getStatus();

        if (data instanceof OlivettiWSResponse) {
            OlivettiWSResponse dOlivetti = (OlivettiWSResponse) data;
            if (dOlivetti.isPaperEnd()) {
                // Paper end starts the paper-end worker and marks the reply successful, so the
                // success message follows.
                if (dOlivetti.isPaperEnd()) {
                    new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                    dOlivetti.setSuccess();
                }
            }
        }

        // -550021 remains only when the printer is null. For a USB printer the reply has already
        // been replaced, so exactly one message is shown.
        if (codice != -550021) {
            if (data.isSuccess()) {
                // Shown on success, and also after a paper end was turned into success.
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Chiusura effettuata correttamente", null);
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, data.getErrorMessage(), null);
            }
        }
    }

    @Override
    public ReplyPacketData doInBackground(Void... params) {
        ReplyPacketData packetData;

        try {

            // The 300 ms sleep runs on the background thread. If it is interrupted, the generic
            // catch below turns that into a CONNECTION_ERROR reply.
            if (wait)
                Thread.sleep(300);

            if (printer != null && !printer.isUsb()) //Stampo registratore
                packetData = printer.stampaRicevutaPos(electronicPaymentsPaid, true);
            else
                packetData = new AxonMicrelecReplyPacketData(-550021, ""); // EVITA DOPPIO MESSAGGIO CON EVENTUALE USB

        } catch (ProtocolPrinterException e) {
            // The printer's own error reply travels inside the exception and is returned as is.
            packetData = e.getReplyPacketData();

        } catch (Exception e) {
            // Any other failure, including a runtime error from the printer call, is reported as a
            // connection error with an empty message.
            packetData = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, "");
        }

        return packetData;

    }

}
