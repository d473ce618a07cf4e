/*
 * Prints kitchen order tickets (comande) for a table, room and bill, each ticket going to its own
 * thermal printer. The ticket list comes from the item's reprint list when one is set, otherwise
 * from the database, keyed in both cases by the ids the database returns for the table.
 * doInBackground prints the tickets flagged for background printing and defers the rest to
 * comandeDCR, which onPostExecute prints on the UI thread. Failures from both phases collect in
 * errors. onPostExecute reports the outcome once to the item's IOperation callback after
 * dismissing the progress dialog.
 */
package it.obvedor.wycash.workers.printer.tavolo.comande;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.stampa.ItemStampaComanda;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrintComandaWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context mContext;
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;
    private final ItemStampaComanda itemStampaComanda;
    /**
     * True only when the table id and the room id are both nonzero, the job is not a reprint and
     * the configuration enables shift printing on tickets. It is fixed at construction and passed
     * to every print call.
     */
    private final boolean stampaTurni;
    /**
     * Failed print results keyed by ticket. doInBackground fills it first, then onPostExecute adds
     * to it. A result with status -4 is never stored.
     */
    private final HashMap<StpComanda, TermicReplyPacketData> errors;
    /**
     * Tickets not flagged for background printing, held here until onPostExecute prints them.
     */
    private final ArrayList<StpComanda> comandeDCR;

    public PrintComandaWorker(Context mContext, ItemStampaComanda itemStampaComanda) {
        this.mContext = mContext;
        this.itemStampaComanda = itemStampaComanda;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.errors = new HashMap<>();
        this.comandeDCR = new ArrayList<>();
        this.stampaTurni = itemStampaComanda.getTavolo().getId() != 0 &&
                itemStampaComanda.getTavolo().getIdSala() != 0 &&
                !itemStampaComanda.isRistampa() &&
                WycashApplication.getCf(mContext).getStampaComandaTurni();
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Stampa della comanda in corso...");
        pd.show();
    }

    /*
            RESULT CODE
            0           :   Success
            -2          :   exception
            -4          :   Nessuna comanda da stampare
     */
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            ArrayList<Integer> idSTPComande = dbHandler.getIdSTPComande(
                    itemStampaComanda.getTavolo().getId(),
                    itemStampaComanda.getSala().getId(),
                    itemStampaComanda.getNConto(),
                    itemStampaComanda.getTypeConto()
            );

            ArrayList<StpComanda> comande;

            // A non-empty reprint list replaces the database lookup, but it is still filtered
            // through idSTPComande.
            if (itemStampaComanda.getComandeRistampa() != null && !itemStampaComanda.getComandeRistampa().isEmpty()) {
                comande = itemStampaComanda.getComandeRistampa(idSTPComande);
            } else {
                comande = dbHandler.getStpComande(idSTPComande);
            }
            // Either an empty ticket list or an empty id list ends the job with -4, which
            // onPostExecute reports as completed with nothing to print.
            if (comande.isEmpty() || idSTPComande.isEmpty()) return -4;

            for (StpComanda stpComanda : comande) {

                if(stpComanda.isStampaOnBackGround()) {
                    MainLogger.getInstance(mContext).writeLog("Avvio stampa comanda "+ stpComanda.getDescrizione());
                    TermicPrinterWorker printerWorker = new TermicPrinterWorker(mContext, stpComanda);
                    TermicReplyPacketData result;
                    // The printer worker is closed even when stampaComanda throws. The exception
                    // then reaches the outer catch, which returns -2 and skips the remaining
                    // tickets.
                    try {
                    result = printerWorker.stampaComanda(
                            itemStampaComanda.getOperatore(),
                            itemStampaComanda.getTavolo(),
                            itemStampaComanda.getSala(),
                            itemStampaComanda.getNConto(),
                            itemStampaComanda.getSelectedOrdineWydelivery(),
                            itemStampaComanda.isRistampa(),
                            itemStampaComanda.getTypeConto(),
                            stampaTurni
                    );
                    MainLogger.getInstance(mContext).writeLog("Completata stampa comanda - " + " result "+result.getStatus());
                    } finally {
                        printerWorker.close();
                    }
                    // A failed result with status -4 is not counted. Any other failure is stored
                    // under its ticket: two tickets, one printed and one failing, leave one entry.
                    if (!result.isSuccess() && result.getStatus() != -4) errors.put(stpComanda, result);
                } else comandeDCR.add(stpComanda);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("Errore stampa comanda - " + e.getMessage());
            return -2;
        }
        // Returns 0 even when some prints failed, because those failures travel through errors
        // instead.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        try {
            // Deferred tickets print on the UI thread before the dialog is dismissed. Their
            // failures are kept in errors like the background ones. They also run after an
            // exception, for whatever was collected before it.
            for(StpComanda stpComanda : comandeDCR) {
                MainLogger.getInstance(mContext).writeLog("Avvio stampa comanda DCR " + stpComanda.getDescrizione());
                TermicPrinterWorker printerWorker = new TermicPrinterWorker(mContext, stpComanda);
                // An exception from this call goes to the catch below, which dismisses the dialog
                // and reports a generic error instead of the per-printer list.
                TermicReplyPacketData result = printerWorker.stampaComanda(
                        itemStampaComanda.getOperatore(),
                        itemStampaComanda.getTavolo(),
                        itemStampaComanda.getSala(),
                        itemStampaComanda.getNConto(),
                        itemStampaComanda.getSelectedOrdineWydelivery(),
                        itemStampaComanda.isRistampa(),
                        itemStampaComanda.getTypeConto(),
                        stampaTurni
                );
                MainLogger.getInstance(mContext).writeLog("Completata stampa comanda DCR ");
                printerWorker.close();
                if (!result.isSuccess() && result.getStatus() != -4) errors.put(stpComanda, result);
            }
            // The dialog closes only after every deferred ticket has been attempted.
            if (pd.isShowing()) pd.dismiss();
            switch (integer) {
                default:
                    // Result 0 lands here. The outcome then depends only on whether any print
                    // failed.
                    if (!errors.isEmpty()) {
                        // Qualche stampante ha dato problemi
                        StringBuilder mesg = new StringBuilder("Si sono verificati problemi durante la stampa della comanda sulle seguenti stampanti : \n");
                        // Adds one line per failed ticket as "description - error message".
                        // HashMap iteration gives no fixed order between printers, and trim drops
                        // the final newline.
                        for (Map.Entry<StpComanda, TermicReplyPacketData> stampaComandaTERPDEntry : errors.entrySet()) {
                            StpComanda stpComanda = stampaComandaTERPDEntry.getKey();
                            TermicReplyPacketData termicReplyPacketData = stampaComandaTERPDEntry.getValue();
                            mesg.append(stpComanda.getDescrizione()).append(" - ").append(termicReplyPacketData.getErrorMessage()).append("\n");
                        }
                        // The failed tickets are handed over as a new list rather than as the live
                        // key set of errors.
                        itemStampaComanda.getiOperation().someErrorOperation(mesg.toString().trim(), new ArrayList<>(errors.keySet()));
                    } else {
                        // Passes false here, while the nothing-to-print case passes true.
                        itemStampaComanda.getiOperation().completeOperation(false, "Comanda stampata correttamente!");
                    }
                    break;
                case -2:   // Exception
                    itemStampaComanda.getiOperation().errorOperation("Si è verificato un'eccezzione. Riprovare");
                    break;
                case -4:   // Nessuna comanda da stampare
                    itemStampaComanda.getiOperation().completeOperation(true,"Nessuna comanda da stampare o stampanti di comande configurate");
                    break;
                case -3:
                    itemStampaComanda.getiOperation().errorOperation("Verificare lo stato della stampante e riprovare.");
                    break;
                case -6:
                    itemStampaComanda.getiOperation().errorOperation("Si è verificato un'eccezzione. Riprovare");
                    break;
                case -14:
                    itemStampaComanda.getiOperation().errorOperation("Carta esaurita o cover della stampante aperta.");
                    break;
            }
        } catch (Exception e) {
            // Any exception while printing deferred tickets or notifying the callback ends here.
            // The dialog is dismissed if still showing, and a generic error is reported.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("Errore stampa comanda - " + e.getMessage());
            if (pd.isShowing()) pd.dismiss();
            itemStampaComanda.getiOperation().errorOperation("Si è verificato un'eccezzione. Riprovare");
        }
    }
}
