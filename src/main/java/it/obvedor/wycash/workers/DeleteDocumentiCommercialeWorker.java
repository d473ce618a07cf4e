/*
 * Cancels a list of sales movements in the background. For each Venban it either marks the record
 * cancelled in the database directly or, for receipts, first asks the fiscal printer to void it
 * and then marks it. A progress dialog is opened in onPreExecute and closed in onPostExecute, so
 * the task must run through execute for that dialog field to exist. Failures are gathered per
 * movement in listErrors instead of stopping the loop, and onPostExecute turns that map into one
 * success or error message whose button calls the IOperation callback.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;

import java.util.ArrayList;
import java.util.HashMap;

public class DeleteDocumentiCommercialeWorker extends AsyncTask<Void, Integer, Boolean> {

    private final Context mContext;

    private final DBHandler dbHandler;

    private final ArrayList<Venban> venbans;

    /**
     * Keyed by movement, so a second failure for the same key replaces the first message; HashMap
     * iteration also means the final error list need not follow the input order.
     */
    private final HashMap<Venban, String> listErrors;

    private final Configuration configuration;

    private final ModelPrinter modelloFiscale;

    private final Cassiere cassiere;

    private CustomProgressDialog pd;

    private final IOperation iOperation;

    /**
     * Uses a no-op callback, so the closing message still works when the caller needs no
     * notification.
     */
    public DeleteDocumentiCommercialeWorker(Context ctx, Cassiere cassiere, ArrayList<Venban> venbans) {
        this(ctx, cassiere, venbans, (id, error) -> {});
    }

    public DeleteDocumentiCommercialeWorker(Context ctx, Cassiere cassiere, ArrayList<Venban> venbans, IOperation iOperation) {
        this.cassiere = cassiere;
        mContext = ctx;
        configuration = WycashApplication.getCf(ctx);
        modelloFiscale = configuration.getModelloEcr();
        dbHandler = DBHandler.getInstance(ctx);
        this.venbans = venbans;
        this.iOperation = iOperation;
        listErrors = new HashMap<>();
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage("Elimina movimenti in corso...");
        pd.show();
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        // The result of factoryPrinter is null-checked below; when it is null, receipts skip the
        // printer call and are judged only on the default reply.
        AbstractPrinter mAbstractPrinter = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
        ReplyPacketData replyPacketData = new AxonMicrelecReplyPacketData(0, "");
        for (Venban venban : venbans) {
            MainLogger.getInstance(mContext).writeLog(cassiere, "ELIMINAZIONE MOVIMENTO : " + venban.getNumero());
            // Movements of any type other than the two handled here are only logged and left
            // untouched, with no error recorded.
            if (venban.getTipoMovimento().equalsIgnoreCase(Venban.TIPO_MOVIMENTO_GESTIONALE)) {
                if (dbHandler.setAnnullatoVenban(venban)) {
                    // The sync flag is the negation of getSyncMovGest, so with movement sync
                    // enabled in the configuration this passes false.
                    dbHandler.aggiornaVenbanAnnullati(venban, cassiere, !configuration.getSyncMovGest(), Venban.TIPO_MOVIMENTO_GESTIONALE);
                } else {
                    listErrors.put(venban, "Si è verificato un errore durante la fase dell'eliminazione del movimento");
                }
            } else if (venban.getTipoMovimento().equalsIgnoreCase(Venban.TIPO_SCONTRINO)) {
                // Reset for each receipt so the previous movement's printer reply cannot decide
                // this one's outcome.
                replyPacketData = new AxonMicrelecReplyPacketData(0, "");
                // The printer is asked to void only when the database does not exclude this
                // movement from fiscal handling and a printer was built; otherwise the default
                // reply made above is what isSuccess tests.
                if (dbHandler.getNoEscludiFiscale(venban.getId()) && mAbstractPrinter != null) {
                    replyPacketData = mAbstractPrinter.eliminaScontrino(venban);
                    // For an Olivetti web-service printer, end-of-paper is reset and the reply is
                    // forced to success, so the receipt is marked cancelled whatever the device
                    // answered.
                    if (replyPacketData instanceof OlivettiWSResponse) {
                        if (mAbstractPrinter instanceof OlivettiWS) {
                            /* se esiste il fine carta nello scontrino lo risettiamo*/
                            ((OlivettiWS) mAbstractPrinter).resetFineCarta();
                            /* forziamo il valore dello scontrino success = true*/
                            ((OlivettiWSResponse) replyPacketData).setSuccess();
                        }
                    }
                }
                if (replyPacketData != null && replyPacketData.isSuccess()) {
                    dbHandler.setAnnullatoVenban(venban);
                    // Receipts are always updated with sync flag false, independent of the
                    // configuration.
                    dbHandler.aggiornaVenbanAnnullati(venban, cassiere, false, Venban.TIPO_SCONTRINO);
                } else {
                    if(replyPacketData != null) {
                        listErrors.put(venban, "Si è verificato un errore durante la fase dell'eliminazione del movimento : " + replyPacketData.getErrorMessage());
                    } else {
                        listErrors.put(venban, "Si è verificato un errore durante la fase dell'eliminazione del movimento");
                    }
                }
            }
        }
        // Always true; the real outcome is read from listErrors in onPostExecute.
        return true;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        if (pd.isShowing())
            pd.dismiss();

        if (listErrors.isEmpty()) {
            MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Movimenti eliminati correttamente", v -> iOperation.completeOperation(0, ""));
        } else {
            StringBuilder sb = new StringBuilder();
            // Each failed movement becomes one line of the form number : message.
            for (Venban msg : listErrors.keySet()) {
                sb.append(msg.getNumero()).append(" : ").append(listErrors.get(msg)).append("\n");
            }
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante la fase dell'eliminazione dei movimenti.\nLista errori :" + sb, v -> iOperation.completeOperation(0, ""));
        }
    }
}
