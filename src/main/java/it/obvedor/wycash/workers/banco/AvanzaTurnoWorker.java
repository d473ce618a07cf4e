/*
 * Prints the current course of a table's bill on every configured order printer as an AsyncTask,
 * then optionally records the advanced course in the database and shows a result dialog.
 * doInBackground loads the room and prints directly on printers not flagged for background
 * printing. Printers flagged for background printing are queued in comandeDCR and printed in
 * onPostExecute on the main thread. Failed replies, other than status -4, are collected in errors
 * by printer description and shown together as one error message. The dismiss callback of each
 * dialog shown calls iGenericOp.operationComplete(null).
 */
package it.obvedor.wycash.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AvanzaTurnoWorker extends AsyncTask<Void, Integer, Integer> {

    private Context mContext;
    private DBHandler dbHandler;
    private final IGenericOp<Void> iGenericOp;

    /**
     * Course number that is printed and, when updateCurrentTurno is true, saved as the table's
     * advanced course after a successful run.
     */
    private int CurrentTurno;
    private final boolean updateCurrentTurno;
    private Tavolo tavolo;
    private Cassiere cassiere;
    /**
     * Keyed by printer description, so two printers sharing a description keep only the last
     * failed reply.
     */
    private HashMap<String, TermicReplyPacketData> errors;

    private Configuration configuration;
    /**
     * Printers whose printing is deferred to onPostExecute; filled during doInBackground and read
     * afterwards on the main thread.
     */
    private ArrayList<StpComanda> comandeDCR;
    private Sala sala;
    private CustomProgressDialog pd;

    public AvanzaTurnoWorker(Context context, Cassiere c, Tavolo tavolo, int turno, boolean updateCurrentTurno, IGenericOp iGenericOp) {
        this.mContext = context;
        this.iGenericOp = iGenericOp;
        this.CurrentTurno = turno;
        this.updateCurrentTurno = updateCurrentTurno;
        this.cassiere = c;

        dbHandler = DBHandler.getInstance(mContext);
        this.configuration = WycashApplication.getCf(context);

        this.tavolo = tavolo;
    }

    @Override
    protected void onPreExecute() {
        // Created on the main thread before the background work starts, and dismissed at the start
        // of onPostExecute.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Avanzamento turno " + CurrentTurno + " in corso...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Returns only 0 when the loop finishes or -2 on any exception; comandeDCR and errors keep
        // whatever was gathered before an exception.
        try {
            this.errors = new HashMap<>();
            comandeDCR = new ArrayList<>();
            this.sala = dbHandler.getSalaById(tavolo.getIdSala());
            if (sala == null) {
                // A room id with no stored room falls back to the takeaway room for index 0, so
                // printing still has a room to show.
                this.sala = Sala.TypeSala.ASPORTO.getSala(0);
            }

            ArrayList<StpComanda> comande = dbHandler.getStpComande();

            for (StpComanda comanda : comande) {
                TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, comanda);
                TermicReplyPacketData res = null;
                // Background printers are queued for onPostExecute and given a status 0 reply, so
                // they add to errors only when printed there.
                if (comanda.getTypeStampante().isStampaOnBackGround()) {
                    // printed later on the main thread
                    comandeDCR.add(comanda);
                    res = new TermicReplyPacketData(0, "");
                } else
                    res = tpw.stampaTurno(cassiere,tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);

                // -4: no printer found, not reported as an error
                if(!res.isSuccess() && res.getStatus() != -4) {
                    // Stored rather than returned, so one failing printer does not stop the
                    // remaining printers from printing the course.
                    errors.put(comanda.getDescrizione(), res);
                }

                // Each worker is closed right after its own reply, before the next printer is
                // handled.
                tpw.close();

            }

            return 0;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // The dialog is closed first, so deferred main-thread prints run after it has gone.
        if (pd.isShowing())
            pd.dismiss();

        // Runs for every result code, so printers queued before an exception still print, and
        // their failures join errors as in doInBackground.
        for (StpComanda comanda : comandeDCR) {
            TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, comanda);
            TermicReplyPacketData res = tpw.stampaTurno(cassiere,tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);
            if(!res.isSuccess() && res.getStatus() != -4)
                errors.put(comanda.getDescrizione(), res);

            tpw.close();
        }

        switch (integer) {
            case 0:
                // Database updates happen only on result 0 and only when requested; the printed
                // flag is set only if the configuration enables course order printing.
                if (updateCurrentTurno) {
                    dbHandler.updateAvanzaTurnoByTavoloAndNConto(tavolo, CurrentTurno);
                    if (configuration.getStampaComandaTurni()) {
                        dbHandler.updateStampatoComandaByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), true);
                    }
                }
                if(!errors.isEmpty()){
                    // Builds one line per failed printer as "description - message", e.g. "Cucina
                    // - Carta esaurita", trimmed before display.
                    StringBuilder err = new StringBuilder();
                    for (Map.Entry<String, TermicReplyPacketData> entry : errors.entrySet()) {
                        err.append(entry.getKey()).append(" - ").append(entry.getValue().getErrorMessage()).append("\n");
                    }
                    if(err.toString().trim().isEmpty())
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS,
                                "Turno stampato correttamente!", view -> iGenericOp.operationComplete(null));
                    else
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, err.toString().trim(), view -> iGenericOp.operationComplete(null));
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS,
                            "Turno stampato correttamente!", view -> iGenericOp.operationComplete(null));
                }

                break;
            // Each listed code maps to a fixed message; a code not listed shows no dialog and so
            // never calls operationComplete.
            case -1:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR,
                        "Errore di autenticazione con il Server. Riprovare.", view -> iGenericOp.operationComplete(null));
                break;
            case -2:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR,
                        "Si è verificata una eccezione. Riprovare.", view -> iGenericOp.operationComplete(null));

                break;
            case -3:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR,
                        "Verificare lo stato della stampante e riprovare.", view -> iGenericOp.operationComplete(null));
                break;
            case -4:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR,
                        "Nessuna stampante di comanda configurata. Riprovare.", view -> iGenericOp.operationComplete(null));
                break;
            case -6:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR,
                        "Si è verificato un errore. Riprovare.", view -> iGenericOp.operationComplete(null));
                break;
            case -14:
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR,
                        "Carta esaurita o Cover aperta.", view -> iGenericOp.operationComplete(null));
                break;
        }
    }
}
