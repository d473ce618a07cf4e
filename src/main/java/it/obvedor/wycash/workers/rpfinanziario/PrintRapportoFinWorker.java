/*
 * Prints a financial report on the configured printer while a progress dialog is shown, then
 * reports the outcome through a message dialog. The printer is built by the factory in
 * doInBackground and kept in a field so onPostExecute can reuse it. A non-USB printer prints on
 * the background thread, while a USB printer prints in onPostExecute on the main thread, after the
 * dialog is gone. Both paths send the same arguments. Counts are formatted as they are, euro
 * amounts are rounded half-up to 2 decimals and piece quantities to 3 decimals.
 */
package it.obvedor.wycash.workers.rpfinanziario;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stats.ItemCompleteRapportoFinanziario;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.math.BigDecimal;

public class PrintRapportoFinWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

    /**
     * Set in doInBackground and read again in onPostExecute, which uses it to decide whether the
     * USB print still has to run.
     */
    private AbstractPrinter printer;
    /**
     * Either supplied by the caller, so one dialog can span several tasks, or created in
     * onPreExecute when null.
     */
    private CustomProgressDialog pd;
    private final Context mContext;
    private final Cassiere cassiere;
    private final ModelPrinter modelloStampante;
    /**
     * Passed only to the warning and success messages, so the caller's continuation does not run
     * after a printer error.
     */
    private final View.OnClickListener onComplete;
    private final ItemCompleteRapportoFinanziario itemRapporto;
    private final FilterRapportoFinanziario filterRapportoFinanziario;
    /**
     * Section switches forwarded unchanged to the printer to choose which optional blocks of the
     * report are printed.
     */
    private final boolean stampaCategoria, stampaProdotti, stampaCassieri, stampaCamerieri, stampaSospesi;


    /**
     * Convenience form without an external dialog or completion listener, so onPreExecute creates
     * its own dialog and the final message gets a null listener.
     */
    public PrintRapportoFinWorker(Context context,
                                  Cassiere cassiere,
                                  ItemCompleteRapportoFinanziario itemRapporto,
                                  FilterRapportoFinanziario filterRapportoFinanziario,
                                  boolean stampaCategoria,
                                  boolean stampaProdotti,
                                  boolean stampaCassieri,
                                  boolean stampaCamerieri,
                                  boolean stampaSospesi,
                                  ModelPrinter modelloStampante) {
        this(context,
                null,
                cassiere,
                itemRapporto,
                filterRapportoFinanziario,
                stampaCategoria,
                stampaProdotti,
                stampaCassieri,
                stampaCamerieri,
                stampaSospesi,
                modelloStampante,
                null);
    }


    /**
     * Only stores the arguments; nothing is printed until the task is executed.
     */
    public PrintRapportoFinWorker(Context context,
                                  CustomProgressDialog pd,
                                  Cassiere cassiere,
                                  ItemCompleteRapportoFinanziario itemRapporto,
                                  FilterRapportoFinanziario filterRapportoFinanziario,
                                  boolean stampaCategoria,
                                  boolean stampaProdotti,
                                  boolean stampaCassieri,
                                  boolean stampaCamerieri,
                                  boolean stampaSospesi,
                                  ModelPrinter modelloStampante,
                                  View.OnClickListener onComplete) {
        this.pd = pd;
        this.mContext = context;
        this.modelloStampante = modelloStampante;
        this.itemRapporto = itemRapporto;
        this.stampaCategoria = stampaCategoria;
        this.stampaProdotti = stampaProdotti;
        this.stampaCamerieri = stampaCamerieri;
        this.stampaCassieri = stampaCassieri;
        this.stampaSospesi = stampaSospesi;
        this.cassiere = cassiere;
        this.filterRapportoFinanziario = filterRapportoFinanziario;
        this.onComplete = onComplete;
    }

    @Override
    public void onPreExecute() {
        // A dialog passed in by the caller keeps its own title; only a newly created one gets the
        // waiting title.
        if(pd == null) {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
        }
        // The message is replaced even on a reused dialog so it always describes the report
        // printing.
        pd.setMessage(mContext.getResources().getString(R.string.rf35));
        // Skips show() when a reused dialog is already visible, so a dialog carried over from an
        // earlier task is not shown a second time.
        if (!pd.isShowing())
            pd.show();
    }


    @Override
    protected ReplyPacketData doInBackground(Void... params) {
        // The factory may return null, for example when no printer can be built for the model;
        // that case falls through to the null return and ends as a warning.
        printer = AbstractPrinter.factoryPrinter(mContext, modelloStampante);
        // USB printers are skipped here and return null, so a null result alone does not mean
        // failure; onPostExecute prints for them. The grand-total argument adds cash movements,
        // receipt euros and direct-invoice euros before rounding, e.g. 50 + 120.40 + 30 = 200.40.
        // Rounding to 2 decimals turns 3.14159 into 3.14.
        if (printer != null && !printer.isUsb())
            return printer.stampaRapportoFinanziario(
                    cassiere,
                    filterRapportoFinanziario,
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleNumeroScontrini()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroScontrini(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotalePezzi(), 3, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroSconti(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleMovimentiSconti()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroReso(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleMovimentiReso()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleMovimentiCassa()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleMovimentiCassa() + itemRapporto.getTotaleEuroScontrini() + itemRapporto.getTotaleEuroFattureDirette(), 2, BigDecimal.ROUND_HALF_UP)),
                    String.valueOf(itemRapporto.getNumFatture()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleEuroFatture()),
                    String.valueOf(itemRapporto.getNumNoteCredito()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleEuroNoteCredito()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleEuroFattureDirette()),
                    itemRapporto.getRfFormePagamento(),
                    itemRapporto.getRfFormePagamentoFattura(),
                    itemRapporto.getMovimentiCassa(),
                    itemRapporto.getRfVenditaCassieri(),
                    itemRapporto.getRfVenditaCamerieri(),
                    itemRapporto.getRfAliquoteIva(),
                    itemRapporto.getRfCategorieSelected(),
                    itemRapporto.getRfProdottiFilteredByCat(),
                    stampaCategoria,
                    stampaProdotti,
                    stampaCassieri,
                    stampaCamerieri,
                    stampaSospesi,
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroAnnullato(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotalePezziAnnullato(), 3, BigDecimal.ROUND_HALF_UP)),
                    String.valueOf(itemRapporto.getScontriniAnnullati()),
                    itemRapporto.getAlberoCat(),
                    itemRapporto.getRfItemAcconti()
            );
        else
            return null;
    }

    /**
     * Runs on the main thread, where the USB print happens before the result message is chosen.
     */
    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        // The dialog is dismissed before a USB print, which blocks the main thread until the
        // printer call returns.
        if (pd.isShowing())
            pd.dismiss();
        ReplyPacketData reply = replyPacketData;
        // Replaces the background result, which is always null for USB printers, with the reply of
        // the print done here.
        if (printer != null && printer.isUsb()) {
            reply = printer.stampaRapportoFinanziario(
                    cassiere,
                    filterRapportoFinanziario,
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleNumeroScontrini()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroScontrini(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotalePezzi(), 3, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroSconti(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleMovimentiSconti()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroReso(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleMovimentiReso()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleMovimentiCassa()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleMovimentiCassa() + itemRapporto.getTotaleEuroScontrini() + itemRapporto.getTotaleEuroFattureDirette(), 2, BigDecimal.ROUND_HALF_UP)),
                    String.valueOf(itemRapporto.getNumFatture()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleEuroFatture()),
                    String.valueOf(itemRapporto.getNumNoteCredito()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleEuroNoteCredito()),
                    it.brasabex.utilslibrary.Utils.decimalFormat(itemRapporto.getTotaleEuroFattureDirette()),
                    itemRapporto.getRfFormePagamento(),
                    itemRapporto.getRfFormePagamentoFattura(),
                    itemRapporto.getMovimentiCassa(),
                    itemRapporto.getRfVenditaCassieri(),
                    itemRapporto.getRfVenditaCamerieri(),
                    itemRapporto.getRfAliquoteIva(),
                    itemRapporto.getRfCategorieSelected(),
                    itemRapporto.getRfProdottiFilteredByCat(),
                    stampaCategoria,
                    stampaProdotti,
                    stampaCassieri,
                    stampaCamerieri,
                    stampaSospesi,
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotaleEuroAnnullato(), 2, BigDecimal.ROUND_HALF_UP)),
                    it.brasabex.utilslibrary.Utils.decimalFormat(Precision.round(itemRapporto.getTotalePezziAnnullato(), 3, BigDecimal.ROUND_HALF_UP)),
                    String.valueOf(itemRapporto.getScontriniAnnullati()),
                    itemRapporto.getAlberoCat(),
                    itemRapporto.getRfItemAcconti()
            );
        }
        // A null reply here means no printer was built, or the printer returned no reply. The user
        // gets a warning and the completion listener still runs.
        if (reply == null) {
            MessageController.generateMessage(
                    mContext,
                    cassiere,
                    DialogType.WARNING,
                    mContext.getString(R.string.dm23),
                    onComplete
            );
            return;
        }
        // On failure the printer's own error text is shown with no listener, so onComplete is not
        // called.
        if (reply.isSuccess()) {
            MessageController.generateMessage(
                    mContext,
                    cassiere,
                    DialogType.SUCCESS,
                    mContext.getString(R.string.completed),
                    onComplete
            );
        } else
            MessageController.generateMessage(
                    mContext,
                    cassiere,
                    DialogType.ERROR,
                    reply.getErrorMessage(),
                    null
            );
    }
}
