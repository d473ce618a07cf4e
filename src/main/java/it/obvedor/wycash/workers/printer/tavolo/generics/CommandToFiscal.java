/*
 * Sends one simple command to the configured fiscal printer on a background thread and hands the
 * reply to an IOperationFiscal callback. The printer model from the configuration picks the path.
 * The Axon-protocol group of models goes through AxonPrinter, the two Olivetti web-service models
 * go through OlivettiWS, and any other model gets a status-0 reply with nothing sent.
 * Configuration and activation data are read once, in the constructor. A progress dialog is shown
 * before the work and cancelled after it, and during an Axon fiscal closure the dialog shows the
 * seconds passed to publishProgress.
 */
package it.obvedor.wycash.workers.printer.tavolo.generics;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;

/*
    VERY GENERIC WORKER
    USE FOR SIMPLE COMMANDS ON FISCAL
 */
public class CommandToFiscal extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;
    private final String commandType;
    private final String lineOne;
    private final ActivationObject ao;
    private final Configuration configuration;
    private final IOperationFiscal iOperation;

    public CommandToFiscal(Context mContext, String commandType, String lineOne, IOperationFiscal iOperation) {
        this.mContext = mContext;
        dbHandler = DBHandler.getInstance(mContext);
        this.commandType = commandType;
        this.lineOne = lineOne;
        ao = WycashApplication.getAo(mContext);
        configuration = WycashApplication.getCf(mContext);
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Operazione in corso...");
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the seconds count published by the Axon fiscal closure callback: 15 shows
        // "Trasmissione telematica .... Attendere 15 sec."
        pd.setMessage("Trasmissione telematica .... Attendere " + values[0] + " sec.");
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        ModelPrinter modelloFiscale = configuration.getModelloEcr();
        switch (modelloFiscale.getModelloBase()){
            case AXONSERVICE300:
            case AXONSERVICEAP100:
            case AXONSERVICE:
            case OLIVETTI_PRO:
            case AXONHYDRAIP:
            case HELIOS:
            case OLIVETTIPRINTO:
            case EDOPLUS:
            case AXONHYDRASERIALE:
                AxonPrinter printer = new AxonPrinter(mContext, modelloFiscale);
                switch (commandType) {
                    // For "CF", lineOne must hold an integer string, which is parsed and passed to
                    // the closure.
                    case "CF" :
                        // Both printer families prepare a closure the same way: the digital value
                        // is set to 1 and, on lite activations, deleteVenbanOld30Days is called
                        // with "CHIUSURA FISCALE".
                        ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                        if(ao.isLite()) {
                            dbHandler.deleteVenbanOld30Days("CHIUSURA FISCALE");
                        }
                        return printer.chiusuraFiscale(Integer.parseInt(lineOne), i -> publishProgress(i));
                    // Any other command code is sent as it is, together with lineOne.
                    default : return printer.sendCommandFiscale(commandType, lineOne);
                }
            case OLIVETTI_WS:
            case OLIVETTI_EGO:
                OlivettiWS olivettiWS = new OlivettiWS(mContext, modelloFiscale);
                switch (commandType) {
                    case "CF":
                        ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                        if(ao.isLite()) {
                            dbHandler.deleteVenbanOld30Days("CHIUSURA FISCALE");
                        }
                        // A lineOne of "0" selects a non-fiscal closure, and any other integer a
                        // fiscal one.
                        if(Integer.parseInt(lineOne) == 0) {
                            return olivettiWS.chiusuraNonFiscale();
                        }
                        return olivettiWS.chiusuraFiscale();
                    case "ANL": return olivettiWS.annullaOperazione();
                    case "APC": return olivettiWS.apriCassetto();
                    case "DL": return olivettiWS.disableArrotondamentoDl();
                    // Codes other than CF, ANL, APC and DL return status 1000 without a printer
                    // call.
                    default: return new OlivettiWSResponse(1000, "", "");
                }
            default:
                return new AxonMicrelecReplyPacketData(0, "");
        }
    }

    @Override
    protected void onPostExecute(ReplyPacketData result) {
        if(pd.isShowing()) pd.cancel();
        // The callback receives the result whether it succeeded or failed.
        iOperation.completeOperation(result);
    }

}
