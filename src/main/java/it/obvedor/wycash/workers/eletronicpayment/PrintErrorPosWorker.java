/*
 * Prints a POS error receipt on an Axon printer from a background task. The receipt text and the
 * configuration are captured in the constructor. doInBackground then builds an AxonPrinter for the
 * configured ECR model and passes it the text.
 */
package it.obvedor.wycash.workers.eletronicpayment;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.printers.axon.AxonPrinter;

public class PrintErrorPosWorker extends AsyncTask<Void, AxonMicrelecReplyPacketData,AxonMicrelecReplyPacketData> {
    private final Context mContext;
    private final Configuration configuration;
    private final String ricevuta;

    public PrintErrorPosWorker(Context mContext,String ricevuta) {
        this.mContext = mContext;
        this.ricevuta = ricevuta;
        // Configuration is looked up on the constructing thread, and doInBackground reads only its
        // ECR model.
        configuration = WycashApplication.getCf(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AxonMicrelecReplyPacketData repl) {
        super.onPostExecute(repl);
    }

    @Override
    protected AxonMicrelecReplyPacketData doInBackground(Void... strings) {
        AxonPrinter axonPrinter = new AxonPrinter(mContext, configuration.getModelloEcr());
        // The printer reply goes to onPostExecute, which only calls super, so no caller acts on
        // it.
        return axonPrinter.stampaErrorePos(ricevuta);
    }
}
