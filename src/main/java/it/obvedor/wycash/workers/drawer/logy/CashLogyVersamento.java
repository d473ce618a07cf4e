/*
 * Runs one cash-insertion request against the cash device at the configured IP and port as an
 * AsyncTask. onPreExecute shows a progress dialog with a cancel button. doInBackground opens a
 * CashlogyProtocol connection, sends an OP_PAYMENT command for importInsert and disconnects in
 * every case. onPostExecute dismisses the dialog and turns the reply status into a recorded
 * operation on the owning dialog or a user message. The cancel button sends OP_CANCEL on a
 * separate executor thread through the same cashlogyProtocol field that doInBackground assigns, so
 * the two requests share one connection object.
 */
package it.obvedor.wycash.workers.drawer.logy;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.cashlogy.CashlogyProtocol;
import it.brasabex.cashlogy.CashlogyReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.fiscal.OperazioniCassaDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.CashlogyLogger;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.drawer.CashLogyConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CashLogyVersamento extends AsyncTask<Void, Void, CashlogyReplyPacketData> {
    private final Context mContext;
    private final double importInsert;
    private final Dialog dialog;
    private final ExecutorService executor;
    private final Causale causale;
    private final Cassiere cassiere;
    /**
     * Today's date, fixed at construction so that the payment and cancel commands carry the same
     * date string.
     */
    private final String data;
    private final String type;
    /**
     * Handler bound to the looper of the constructing thread; the cancel path posts its confirm
     * dialog through it.
     */
    private final Handler btHander;
    private CashlogyProtocol cashlogyProtocol;
    private ProgressDialogCassetto pdc;
    private final CashLogyConfiguration configuration;

    public CashLogyVersamento(Context mContext, CashLogyConfiguration configuration, Cassiere cassiere, Dialog dialog, Causale causale, String type, double importInsert) {
        this.mContext = mContext;
        this.dialog = dialog;
        this.importInsert = importInsert;
        this.cassiere = cassiere;
        this.causale = causale;
        this.data = DateController.internToday();
        this.type = type;
        btHander = new Handler();
        this.configuration = configuration;
        // Cached pool that runs only the cancel requests, so they can block on writeCommand while
        // doInBackground is still waiting on its own writeCommand.
        executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    @Override
    protected void onPreExecute() {
        pdc = new ProgressDialogCassetto(mContext);
        pdc.setMessage("Invio richiesta...");
        pdc.setBtOperation1("Annulla Operazione", view -> {
            // Disabled at once so repeated taps do not queue several cancel commands.
            pdc.setBtOperation1Enable(false);
            executor.submit(() -> {
                try {
                    // The cancel command is built with the same fields as the payment in
                    // doInBackground (type, amount, date, tax id, cashier, one CASH payment), with
                    // only the operation code changed.
                    ArrayList<CashlogyModels.Payment> payments = new ArrayList<>();
                    payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, importInsert));

                    // Wire format is the operation code, a pipe, the model's JSON and a trailing
                    // newline, e.g. OP_CANCEL + "|" + {...} + "\n".
                    String com = CashlogyProtocol.OP_CANCEL + "|" + CashlogyModels.getInstance(
                            CashlogyProtocol.OP_CANCEL,
                            CashlogyModels.TP_RECEIPT,
                            importInsert,
                            data,
                            WycashApplication.getAo(mContext).getPiva(),
                            cassiere.getNominativo(),
                            payments
                    ).getJSONObj() + "\n";
                    CashlogyReplyPacketData result = cashlogyProtocol.writeCommand(com);
                    // A non-zero status means the device did not accept the cancel. The user then
                    // chooses to drop the progress dialog or to re-enable the cancel button and
                    // try again.
                    if (result.getStatus() != 0) {
                        btHander.post(() -> {
                            try {
                                ConfirmDialog dial = new ConfirmDialog(mContext, "Attenzione", "Messaggio di errore : " + result.getReceivedString() + "\nAnnullare l'operazione?");
                                dial.setPositiveButton("Si, annulla operazione", view1 -> pdc.dismiss());
                                dial.setNegativeButton("No", view1 -> pdc.setBtOperation1Enable(true));
                                dial.show();
                            } catch (Exception ex) {
                                DebugLogger.getInstance().writeException(ex);
                                CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + ex.getMessage());
                                // Failure to show the dialog on the handler thread closes the
                                // shared connection.
                                cashlogyProtocol.disconnect();
                            }
                        });
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + ex.getMessage());
                    // Any failure while sending the cancel also closes the shared connection,
                    // which ends the pending payment write as well.
                    cashlogyProtocol.disconnect();
                }
                pdc.setBtOperation1Enable(false);
            });
        });
        pdc.setTitle("Inserimento monete/banconote");
        pdc.show();
    }

    @Override
    protected CashlogyReplyPacketData doInBackground(Void... params) {
        try {
            cashlogyProtocol = new CashlogyProtocol(CashlogyLogger.getInstance(mContext), this.configuration.getIp(), this.configuration.getPorta());
            // Enables cancel only after the connection exists, since the cancel handler writes
            // through cashlogyProtocol.
            Runnable run = () -> pdc.setBtOperation1Enable(true);
            run.run();

            ArrayList<CashlogyModels.Payment> payments = new ArrayList<>();
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, importInsert));

            String com = CashlogyProtocol.OP_PAYMENT + "|"
                    + CashlogyModels.getInstance(
                    CashlogyProtocol.OP_PAYMENT,
                    CashlogyModels.TP_RECEIPT,
                    importInsert,
                    data,
                    WycashApplication.getAo(mContext).getPiva(),
                    cassiere.getNominativo(),
                    payments
            ).getJSONObj() + "\n";

            // writeCommand blocks until the device replies; the reply is handed to onPostExecute.
            return this.cashlogyProtocol.writeCommand(com);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + ex.getMessage());
        } finally {
            // Runs after the return value has been computed or an exception caught. The null check
            // covers a failure inside the CashlogyProtocol constructor.
            if (this.cashlogyProtocol != null) {
                this.cashlogyProtocol.disconnect();
            }
        }
        // Reached only after an exception; onPostExecute treats null as a generic error.
        return null;
    }

    @Override
    protected void onPostExecute(final CashlogyReplyPacketData result) {
        if (pdc != null && pdc.isShowing()) {
            pdc.dismiss();
        }

        // A null result means the request never produced a reply, so no status can be read.
        if (result == null) {
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Attenzione si è verificato un errore", null);
            return;
        }

        try {
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY RESULT : " + result.getStatus() + "|" + result.getReceivedString());
            switch (result.getStatus()) {
                // Status 0 means the insertion succeeded. The status codes 1 to 3 map to user
                // cancel, device error and cancellation, and any other value is reported with its
                // number.
                case 0:
                    // Adds the change the device reports to the requested amount, e.g. 20.0
                    // requested with 0.5 returned gives 20.5.
                    double newTotal = importInsert + result.getResto();
                    pdc.setImportInserted(newTotal);
                    // When present, dialog must be an OperazioniCassaDialog. It records
                    // importInsert, the requested amount, not newTotal.
                    if (dialog != null) {
                        ((OperazioniCassaDialog) dialog).writeOperation(mContext, causale, importInsert, type);
                    }
                    break;
                case 1:
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Transazione annullata dall'utente ", null);
                    break;
                case 2:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Attenzione si è verificato un errore", null);
                    break;
                case 3:
                    MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Transazione annullata", null);
                    break;
                default:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore generico codice : " + result.getStatus(), null);
                    break;
            }
        } catch (Exception ex) {
            // Exceptions raised while handling the reply are only logged, and nothing is shown to
            // the user.
            DebugLogger.getInstance().writeException(ex);
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY RESULT : " + ex.getMessage());
        }
    }
}
