/*
 * Prints a POS closing report on an Axon fiscal printer in the background and tells the cashier
 * whether it worked. doInBackground builds an AxonPrinter for the configured ECR model and sends
 * it the electronic payment closing response. onPostExecute closes the progress dialog shown in
 * onPreExecute. It then shows a success message when the reply status is 0, or otherwise the error
 * text the library maps from that status.
 */
package it.obvedor.wycash.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicChiusuraPosResponse;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.axon.AxonPrinter;

public class PrintChiusuraPosWorker extends AsyncTask<Void, AxonMicrelecReplyPacketData, AxonMicrelecReplyPacketData> {

    private final Context mContext;
    private final Cassiere cassiere;
    private final Configuration configuration;
    private final ElettronicChiusuraPosResponse elettronicChiusuraPosResponse;

    private CustomProgressDialog pd;

    public PrintChiusuraPosWorker(Context mContext, Configuration configuration, ElettronicChiusuraPosResponse elettronicChiusuraPosResponse, Cassiere cassiere) {
        this.configuration = configuration;
        this.mContext = mContext;
        this.elettronicChiusuraPosResponse = elettronicChiusuraPosResponse;
        this.cassiere = cassiere;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa chiusura POS in corso ...");
        pd.show();
    }

    @Override
    public void onPostExecute(AxonMicrelecReplyPacketData axonMicrelecReplyPacketData) {
        if (pd.isShowing())
            pd.dismiss();

        // Status 0 means success, and any other value is looked up through
        // AxonMicrelecReplyPacketData.getErrors; the reply is dereferenced here, so doInBackground
        // must return a non-null one.
        if (axonMicrelecReplyPacketData.getStatus() == 0)
            MessageController.generateMessage(mContext, this.cassiere, DialogType.SUCCESS, "Chiusura effettuata correttamente", null);
        else
            MessageController.generateMessage(mContext, this.cassiere, DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(axonMicrelecReplyPacketData.getStatus()), null);
    }

    @Override
    public AxonMicrelecReplyPacketData doInBackground(Void... voids) {
        AxonMicrelecReplyPacketData response;

        // A new printer object is created on the background thread on each run, using the ECR
        // model from the configuration passed to the constructor.
        AxonPrinter printer = new AxonPrinter(mContext, this.configuration.getModelloEcr());
        response = printer.stampaChiusuraPos(this.elettronicChiusuraPosResponse);

        return response;
    }
}
