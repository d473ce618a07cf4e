/*
 * Prints the stock inventory as an AsyncTask. It reads the stock rows from the database and sends
 * them to the printer built for the configured management model, with a progress dialog shown from
 * onPreExecute until onPostExecute. Printers that are not USB print inside doInBackground. USB
 * printers print in onPostExecute on the main thread, reusing the list that doInBackground stored
 * in the scorte field. The reply then goes through a paper-end check for Olivetti responses, and
 * any failure left is shown as an error message.
 */
package it.obvedor.wycash.workers.printer;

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
import it.obvedor.wycash.evalue.OrderScorteType;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.filter.FilterScorta;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.util.ArrayList;

public class StampaScorteWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private CustomProgressDialog pd;
    /**
     * Written by doInBackground and read again in onPostExecute, which AsyncTask runs afterwards,
     * so the USB path prints the same list.
     */
    private ArrayList<Scorta> scorte;
    /**
     * idListino is 0 when the below-threshold constructor is used, and idCat is 0 when the
     * price-list constructor is used.
     */
    private final int idListino, idCat;
    private final boolean sottoScorta;
    private final ModelPrinter modelloGestionale;
    private final AbstractPrinter printer;

    /**
     * @param context Contesto
     * @param cash    Oggetto Cassiere
     * @param soto    Filtro sotto scorta
     * @param idcat   Filtro categoria
     */
    public StampaScorteWorker(Context context, Cassiere cash, boolean soto, int idcat) {
        this(context, 0, cash, soto, idcat);
    }

    /**
     * @param context Contesto
     * @param Id      Id listino
     * @param cash    Cassiere
     */
    public StampaScorteWorker(Context context, int Id, Cassiere cash) {
        // Passes sottoScorta false, so doInBackground reads the full list for this price list
        // rather than the below-threshold one.
        this(context, Id, cash, false, 0);
    }

    /**
     * @param context Contesto
     * @param Id      Id listino
     * @param cash    Cassiere
     * @param soto    Filtro sotto scorta
     * @param idcat   Filtro categoria
     */
    public StampaScorteWorker(Context context, int Id, Cassiere cash, boolean soto, int idcat) {
        mContext = context;
        dbHandler = DBHandler.getInstance(context);
        cassiere = cash;
        idListino = Id;
        modelloGestionale = WycashApplication.getCf(mContext).getModelloGestionale();
        sottoScorta = soto;
        idCat = idcat;
        // Can be null, which the later checks handle by returning a placeholder reply instead of
        // printing.
        printer = AbstractPrinter.factoryPrinter(mContext, modelloGestionale);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Stampa inventario scorte in corso");
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {
        // Below-threshold mode filters only by category. Otherwise the filter has empty text and
        // 0, is sorted by description ascending, and is scoped to idListino.
        if (sottoScorta)
            scorte = dbHandler.getScorteSottoScorte(idCat);
        else
            scorte = dbHandler.getScorte(new FilterScorta("", 0, OrderScorteType.DESCRZIONE_ASC), idListino);
        // Non-USB printers print here, off the main thread. A null or USB printer gets the
        // placeholder reply instead, and for USB that placeholder is replaced in onPostExecute.
        return printer != null && !printer.isUsb() ? printer.stampaScorte(scorte, cassiere, idListino, sottoScorta) : new AxonMicrelecReplyPacketData(0, "");
    }

    @Override
    protected void onPostExecute(ReplyPacketData risposta) {
        super.onPostExecute(risposta);
        // USB printing runs here on the main thread and overwrites the placeholder from
        // doInBackground.
        if (printer != null && printer.isUsb())
            risposta = printer.stampaScorte(scorte, cassiere, idListino, sottoScorta);
        if (pd != null && pd.isShowing())
            pd.dismiss();
        // A paper-end reply starts the separate paper-end worker and is then marked successful, so
        // the check below shows no error for it.
        if (risposta instanceof OlivettiWSResponse)
            if (((OlivettiWSResponse) risposta).isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloGestionale).execute();
                ((OlivettiWSResponse) risposta).setSuccess();
            }
        if (!risposta.isSuccess())
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, risposta.getErrorMessage(), null);
    }
}
