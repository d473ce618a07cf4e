/*
 * Shows a wait dialog, then on a background thread polls an Olivetti web-service fiscal printer
 * until it no longer reports paper end, and sends it the paper-end recovery print command. The
 * polling, the logging and the final command all share one protocol object built from the printer
 * model passed in. When the work ends, onPostExecute dismisses the dialog. It shows an error
 * dialog only when the response is not successful, with the message looked up from the response
 * status.
 */
package it.obvedor.wycash.workers.printer.olivetti;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.olivetti.OlivettiWSErrors;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.DeviceInfo;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;

public class OlivettiWSPaperEndWorker extends AsyncTask<Void, OlivettiWSResponse, OlivettiWSResponse> {
    private final Context mContext;
    private CustomProgressDialog pd;
    private final ModelPrinter modelloStampante;

    public OlivettiWSPaperEndWorker(Context mContext, ModelPrinter modelloStampante) {
        this.mContext = mContext;
        this.modelloStampante = modelloStampante;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Ripristino automatico fine carta in corso...");
        pd.show();
    }
    @Override
    public OlivettiWSResponse doInBackground(Void... params) {
        try {
            OlivettiWebServiceProtocol olivettiWebServiceProtocol = new OlivettiWS(
                    mContext,
                    modelloStampante
            ).getWebProtocol();
            MainLogger.getInstance(mContext).writeLog("OlivettiWS >> Paper End....waiting for recovery.....");
            boolean isFineCarta;
            // Polls every 500 ms while fineCarta stays true. The loop ends only when fineCarta
            // reads false, a status read returns null, or an exception is thrown.
            do {
                DeviceInfo deviceInfo = olivettiWebServiceProtocol.getPrinterStatus();
                // A null status becomes a failed response with status 9997 and the connection
                // message, which onPostExecute turns into an error dialog.
                if(deviceInfo == null) return new OlivettiWSResponse(9997, "Si è verificato un errore. Verificare la connessione con la stampante fiscale e riprovare.", "");
                MainLogger.getInstance(mContext).writeLog("OlivettiWS >> Paper End >> "+deviceInfo.fineCarta);
                isFineCarta = deviceInfo.fineCarta;
                Thread.sleep(500);
            } while(isFineCarta);

            // Waits two more seconds after the flag clears before sending the recovery command.
            Thread.sleep(2000);
            MainLogger.getInstance(mContext).writeLog("OlivettiWS >> Paper End >> Sent recovery command!");
            return olivettiWebServiceProtocol.stampa(OlivettiWebServiceProtocol.printRecoveryPaperEndCommand());
        } catch (Exception e) {
            // Any exception, an interrupted sleep included, becomes status 9998 carrying the
            // exception message.
            return new OlivettiWSResponse(9998, "Si è verificato un errore "+e.getMessage(), "");
        }
    }

    @Override
    public void onPostExecute(OlivettiWSResponse response) {
        // The progress dialog is closed before any error dialog is shown.
        if(pd.isShowing()) pd.dismiss();
        if(!response.isSuccess()) {
            MessageController.generateMessage(
                    mContext, DialogType.ERROR,
                    OlivettiWSErrors.getErrorMessage(response.getStatus()),
                    null
            );
        }
    }

}
