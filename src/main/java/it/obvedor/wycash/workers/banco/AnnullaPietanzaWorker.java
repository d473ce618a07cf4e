/*
 * Cancels a single restaurant movement (one dish, or a whole menu when its type is "ME"). When
 * requested it prints a cancellation ticket on each printer allowed to print the involved
 * products, then deletes the movement. doInBackground resolves the table and room, filters
 * printers with canPrintProduct and prints on non-background printers. Background-flagged printers
 * are collected in comandeDCR and printed in onPostExecute on the main thread. onPostExecute then
 * deletes the movement, combines that result with the print result, closes the dialog and notifies
 * the callback.
 */
package it.obvedor.wycash.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.IGenericOp;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AnnullaPietanzaWorker extends AsyncTask<Void,Boolean,Boolean> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final MovimentoRisto mr;
    private final IGenericOp<Boolean> iGenericOp;
    private final ArrayList<StpComanda> comandeDCR;
    private final boolean print;
    private final Cassiere cassiere;
    private CustomProgressDialog pd;
    private Tavolo tavolo;
    private Sala sala;

    public AnnullaPietanzaWorker(Context mContext, MovimentoRisto mr, Cassiere cassiere, boolean print, IGenericOp iGenericOp) {
        this.mContext = mContext;
        this.iGenericOp = iGenericOp;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.mr = mr;
        this.comandeDCR = new ArrayList<>();
        this.print = print;
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Operazione in corso ...");
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // A movement with no stored table uses a counter table from Tavolo.createBanco().
            tavolo = dbHandler.getTavoloById(mr.getIdTavolo());
            if (tavolo == null) {
                tavolo = Tavolo.createBanco();
            }
            sala = dbHandler.getSalaById(mr.getIdSala());
            if (sala == null) {
                // The take-away fallback room is built with the movement's price-list id.
                sala = Sala.TypeSala.ASPORTO.getSala(mr.getIdListino());
            }
            if (print) {
                ArrayList<StpComanda> comande = dbHandler.getStpComande();
                ArrayList<Long> listProductIn  = new ArrayList<>();
                // For a menu movement, the printer check uses the product ids of every movement
                // returned by getMovimentBy for it, not the movement's own product.
                if (mr.getTipo().equalsIgnoreCase("ME")) {
                    ArrayList<MovimentoRisto> listMenu = dbHandler.getMovimentBy(mr).toValueList();
                    for (MovimentoRisto movimentoRisto : listMenu) {
                        listProductIn.add(movimentoRisto.getIdProdotto());
                    }
                }
                for (StpComanda stmp : comande){
                    // Starts at 0 so skipped and deferred printers pass the status check below.
                    int status = 0;
                    if (stmp != null) {
                        if (mr.getTipo().equalsIgnoreCase("ME")) {
                            if (!dbHandler.canPrintProduct(listProductIn, stmp.getId())) {
                                // Printers not allowed to print any of the menu's products are
                                // skipped without affecting the result.
                                continue;
                            }
                        } else {
                            if (!dbHandler.canPrintProduct(this.mr.getIdProdotto(), stmp.getId())) {
                                continue;
                            }
                        }
                        if (!stmp.getTypeStampante().isStampaOnBackGround()){
                            TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, stmp);
                            status = tpw.stampaAnnulloPietanza(cassiere, tavolo, sala, mr.getnConto(), mr.getRiferimento(), mr.getId()).getStatus();
                            tpw.close();
                        }
                        else {
                            // Deferred printers are printed in onPostExecute, and their results
                            // are not checked.
                            comandeDCR.add(stmp);
                        }
                        // 0 = printed, -4 = nothing to print
                        if (status != 0 && status != -4) {
                            // Returning false here stops the loop; deferred printers already
                            // collected are still printed in onPostExecute.
                            return false;
                        }
                    } else {
                        // A null entry in the printer list ends the task with false.
                        return false;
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
        for (StpComanda stmp : this.comandeDCR){
            TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, stmp);
            tpw.stampaAnnulloPietanza(cassiere, tavolo, sala, mr.getnConto(), mr.getRiferimento(), mr.getId());
            tpw.close();
        }
        // The non-short-circuit & means the movement is deleted even when printing failed, and a
        // failed delete also makes the result false.
        res = res & this.dbHandler.deleteMovimentoRisto(this.mr);
        // The dialog stays open until the deferred tickets are printed and the movement is
        // deleted.
        if (pd.isShowing()){
            pd.dismiss();
        }
        iGenericOp.operationComplete(res);
    }
}
