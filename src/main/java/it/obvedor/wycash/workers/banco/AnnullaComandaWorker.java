/*
 * Cancels one account (conto) of a table. When requested it prints a cancellation ticket on every
 * order printer, then clears that account's stored data. doInBackground resolves the room and
 * prints on printers that are not flagged for background printing. Flagged printers are collected
 * into comandeDCR and printed in onPostExecute on the main thread. onPostExecute then deletes the
 * table's movements, resets the table description if no movements remain, removes split-bill data,
 * resets the account and passes the print result to the callback. The database cleanup in
 * onPostExecute runs whether the result is true or false.
 */
package it.obvedor.wycash.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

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

public class AnnullaComandaWorker extends AsyncTask<Void,Boolean,Boolean> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final Tavolo tavolo;
    private final int conto;
    private final IGenericOp<Boolean> iGenericOp;
    private final Cassiere cassiere;
    private final boolean print;
    /**
     * Holds printers whose tickets must be printed on the main thread; filled in doInBackground,
     * read in onPostExecute.
     */
    private final ArrayList<StpComanda> comandeDCR;
    private CustomProgressDialog pd;
    private Sala sala;

    public AnnullaComandaWorker(Context mContext, Cassiere cassiere, boolean print, Tavolo tavolo, int conto, IGenericOp iGenericOp) {
        this.mContext = mContext;
        this.conto = conto;
        this.tavolo = tavolo;
        this.cassiere = cassiere;
        this.print = print;
        this.comandeDCR = new ArrayList<>();
        this.iGenericOp = iGenericOp;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Annulla comanda in corso ...");
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // A table without a stored room falls back to the take-away room built with 0.
            sala = dbHandler.getSalaById(tavolo.getIdSala());
            if (sala == null) {
                sala = Sala.TypeSala.ASPORTO.getSala(0);
            }
            if (print) {
                for (StpComanda stmp : dbHandler.getStpComande()){
                    if (stmp != null) {
                        TermicReplyPacketData reply;
                        // Deferred printers get a synthetic status-0 reply so the status check
                        // below lets the loop continue.
                        if (stmp.getTypeStampante().isStampaOnBackGround()){
                            this.comandeDCR.add(stmp);
                            reply = new TermicReplyPacketData(0,"");
                        }
                        else {
                            TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, stmp);
                            reply = tpw.stampaAnnulloComanda(cassiere,tavolo,sala,conto, tavolo.getOrdineWydelivery());
                            tpw.close();
                        }
                        // 0 = printed, -4 = nothing to print
                        if (reply.getStatus() != 0 && reply.getStatus() != -4) {
                            // Returning here skips the remaining printers. Deferred printers
                            // collected before this point are still printed in onPostExecute.
                            return false;
                        }
                    }
                }
            }
            return true;
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean res) {
        if (pd.isShowing()){
            pd.dismiss();
        }
        // Deferred tickets are printed here, after the dialog is closed, and their results are not
        // checked.
        for (StpComanda stmp : this.comandeDCR){
            TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, stmp);
            tpw.stampaAnnulloComanda(cassiere,tavolo,sala,conto, tavolo.getOrdineWydelivery());
            tpw.close();
        }
        this.dbHandler.deleteAllMovimentiRistoBy(tavolo);
        // The description is reset only when no movements of this table are left. For a joined
        // table, both the destination and the source table ids are reset instead of this table.
        if (!this.dbHandler.containMovimentiTavolo(tavolo.getId())) {
            if (tavolo.getIdUnitoDestinatario() != 0) {
                this.dbHandler.resetDescTavolo(tavolo.getIdUnitoDestinatario());
                this.dbHandler.resetDescTavolo(tavolo.getIdUnitoSorgente());
            } else {
                this.dbHandler.resetDescTavolo(tavolo);
            }
        }
        this.dbHandler.deleteOnCompleteContoRomana(tavolo,conto);
        this.dbHandler.resetConto(conto,tavolo.getId());
        // The callback receives the result of the printing step only; the database calls above
        // report nothing back.
        iGenericOp.operationComplete(res);
    }
}
