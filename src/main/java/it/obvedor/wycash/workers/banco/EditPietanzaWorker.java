/*
 * Prints a change to one dish movement (mr with quantity qty) on the order printers allowed to
 * print its product, as an AsyncTask whose Boolean result goes to iGenericOp.operationComplete.
 * doInBackground resolves the table and room, falling back to a counter table and a takeaway room.
 * When print is true, it checks each printer with canPrintProduct. Allowed printers print at once,
 * unless they are flagged for background printing; those are queued in comandeDCR and printed in
 * onPostExecute. A reply status other than 0 or -4, a null printer entry, or an exception ends the
 * loop with false.
 */
package it.obvedor.wycash.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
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

public class EditPietanzaWorker extends AsyncTask<Void, Boolean, Boolean>{

    private final Context mContext;
    private final IGenericOp<Boolean> iGenericOp;
    private final DBHandler dbHandler;

    private final MovimentoRisto mr;
    private final double qty;

    private Tavolo tavolo;
    private final ArrayList<StpComanda> comandeDCR;
    /**
     * When false, no printer is checked and the result is true unless a lookup throws.
     */
    private final boolean print;
    private Sala sala;
    private CustomProgressDialog pd;
    private final Cassiere cassiere;

    public EditPietanzaWorker(Context mContext, MovimentoRisto mr, Cassiere cassiere, boolean isStampante, double qty, IGenericOp<Boolean> iGenericOp) {
        this.mContext = mContext;
        this.iGenericOp = iGenericOp;
        dbHandler = DBHandler.getInstance(mContext);

        this.mr = mr;
        this.qty = qty;
        this.comandeDCR = new ArrayList<>();
        this.print = isStampante;
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Operazione in corso...");
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            this.tavolo = dbHandler.getTavoloById(mr.getIdTavolo());
            if (tavolo == null) {
                // A movement with no stored table is printed against a counter table.
                tavolo = Tavolo.createBanco();
            }
            this.sala = dbHandler.getSalaById(mr.getIdSala());
            if (sala == null) {
                // The takeaway fallback uses the movement's price list id, so the room matches its
                // listino.
                this.sala = Sala.TypeSala.ASPORTO.getSala(mr.getIdListino());
            }


            if(print) {
                ArrayList<StpComanda> comande = dbHandler.getStpComande();

                // for menus ("ME") the products of all linked movements are checked
                ArrayList<Long> ids = new ArrayList<>();
                if (mr.getTipo().equalsIgnoreCase("ME")) {
                    for (MovimentoRisto m : dbHandler.getMovimentBy(mr).toValueList()) {
                        ids.add(Long.valueOf(m.getIdProdotto()));
                    }
                }
                for (StpComanda comanda : comande) {
                    if (comanda != null) {
                        // res stays 0 when the product is not printable or the printer is
                        // deferred, so neither case can fail the loop.
                        int res = 0;

                        boolean getProduct = false;
                        if (!mr.getTipo().equalsIgnoreCase("ME"))
                            getProduct = dbHandler.canPrintProduct(mr.getIdProdotto(), comanda.getId());
                        else
                            getProduct = dbHandler.canPrintProduct(ids, comanda.getId());
                        // An early return false skips the remaining printers, but printers already
                        // added to comandeDCR are still printed in onPostExecute.
                        if (getProduct) {
                            if (!comanda.getTypeStampante().isStampaOnBackGround()) {
                                TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, comanda);
                                TermicReplyPacketData erpd = tpw.stampaEditPietanza(cassiere, tavolo, sala, mr.getnConto(), mr, qty);
                                res = erpd.getStatus();
                                tpw.close();
                            } else
                                comandeDCR.add(comanda);
                        }

                        // -4: no printer found, not treated as a failure
                        if (res != 0 && res != -4)
                            return false;
                    } else
                        return false;
                }
            }

            return true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);

            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Deferred prints run whatever the background result was, and their replies are ignored,
        // so they never change the value passed to operationComplete.
        for (StpComanda comanda : comandeDCR) {
            TermicPrinterWorker tpw = new TermicPrinterWorker(mContext, comanda);
            tpw.stampaEditPietanza(cassiere,tavolo, sala, mr.getnConto(), mr, qty);
            tpw.close();
        }
        if(pd.isShowing())
            pd.dismiss();

        // Called only after deferred printing and dialog dismissal, so the caller resumes after
        // all printing is done.
        iGenericOp.operationComplete(aBoolean);
    }
}
