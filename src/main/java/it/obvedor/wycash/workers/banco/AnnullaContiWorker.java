/*
 * Cancels accounts 1 through 50 of one table. When requested it prints cancellation tickets for
 * accounts whose movements were already transmitted, and it resets every account's stored data.
 * Each account number is published as progress so the dialog shows which account is being
 * processed. Printers flagged for background printing are batched per account and posted to the
 * main looper, and that account is reset inside the posted block after its tickets print.
 * Otherwise the reset happens directly on the worker thread. The result is true only if every
 * direct print returned 0 or -4 and no exception was thrown; a failed print does not stop the
 * loop.
 */
package it.obvedor.wycash.workers.banco;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AnnullaContiWorker extends AsyncTask<Void,Integer,Boolean> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final Tavolo tavolo;
    private final IGenericOp<Boolean> iGenericOp;
    private final Cassiere cassiere;
    private final boolean print;
    private CustomProgressDialog pd;
    private Sala sala;

    public AnnullaContiWorker(Context mContext, Cassiere cassiere, boolean print, Tavolo tavolo, IGenericOp iGenericOp) {
        this.mContext = mContext;
        this.tavolo = tavolo;
        this.cassiere = cassiere;
        this.print = print;
        this.iGenericOp = iGenericOp;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Annulla conti in corso...");
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread for each publishProgress call; values[0] is the account number
        // from the loop.
        pd.setMessage("Annulla conti in corso...\nConto " + values[0].toString());
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean res = true;
        try {
            sala = dbHandler.getSalaById(tavolo.getIdSala());
            if (sala == null) {
                sala = Sala.TypeSala.ASPORTO.getSala(0);
            }
            // The printer list is read once and reused for all 50 accounts.
            ArrayList<StpComanda> listPrinterComande = dbHandler.getStpComande();
            // Account numbers 1 to 50 are all processed, whether or not they hold data.
            for (int conto = 1; conto <= 50; conto++) {
                publishProgress(conto);
                if (print) {
                    // Tickets are printed only for accounts with already transmitted movements.
                    // Other accounts are reset without printing.
                    if (this.dbHandler.checkMovimentiRistoAlredyTrasmit(this.tavolo, conto)) {
                        ArrayList<StpComanda> comandeDCR = new ArrayList<>();
                        for (StpComanda stmp : listPrinterComande) {
                            TermicReplyPacketData reply;
                            if (stmp != null) {
                                if (stmp.getTypeStampante().isStampaOnBackGround()) {
                                    comandeDCR.add(stmp);
                                } else {
                                    TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, stmp);
                                    // Passes null where the single-account worker passes the
                                    // table's e-store order.
                                    reply = tpw.stampaAnnulloComanda(cassiere, tavolo, sala, conto, null);
                                    // 0 = printed, -4 = nothing to print
                                    res = res && (reply.getStatus() == 0 || reply.getStatus() == -4);
                                    tpw.close();
                                }
                            }
                        }
                        // The lambda below needs an effectively final copy of the loop variable.
                        int finalConto = conto;
                        if (!comandeDCR.isEmpty()) {
                            // The posted block runs later on the main thread. For this account,
                            // both the deferred prints and the reset happen there, and their print
                            // results are not added to res.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                for (StpComanda stmp : comandeDCR) {
                                    TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, stmp);
                                    tpw.stampaAnnulloComanda(cassiere, tavolo, sala, finalConto, null);
                                    tpw.close();
                                }
                                resetConto(finalConto);
                            });
                        } else {
                            resetConto(finalConto);
                        }
                    } else {
                        resetConto(conto);
                    }
                } else {
                    resetConto(conto);
                }
            }
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            res = false;
        }
        return res;
    }

    /**
     * Clears one account: its movements for this table and room, its split-bill data and its
     * account state. It also calls deleteAvanzaTurni for the whole table on every call.
     */
    private void resetConto(int finalConto) {
        this.dbHandler.deleteAllMovimentiRistoBy(tavolo.getId(), tavolo.getIdSala(), finalConto);
        this.dbHandler.deleteOnCompleteContoRomana(tavolo, finalConto);
        this.dbHandler.resetConto(finalConto, tavolo.getId());
        this.dbHandler.deleteAvanzaTurni(tavolo);
    }

    @Override
    protected void onPostExecute(Boolean res) {
        if (pd.isShowing()){
            pd.dismiss();
        }
        iGenericOp.operationComplete(res);
    }
}
