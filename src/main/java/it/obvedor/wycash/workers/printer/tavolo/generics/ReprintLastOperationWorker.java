/*
 * Reprints an earlier sale operation chosen by a short code, as an AsyncTask with a progress
 * dialog on screen. The constructor fixes the sale id, using dbHandler.getLastVenbanId(true) when
 * no id is given. doInBackground maps code 05 to ristampaScontrinoNonFiscale and 06 to
 * stampaScontrinoCortesia and returns the printer reply. Code 07 instead sets venban and preconto
 * and returns null. onPostExecute reads those fields on the UI thread: a reply is checked for
 * paper end and error, otherwise a built preconto goes to StampaMovimentoGestionaleWorker, or a
 * warning dialog is shown.
 */
package it.obvedor.wycash.workers.printer.tavolo.generics;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.stampe.IStampaMovimentoGestionale;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.StampaMovimentoGestionaleWorker;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class ReprintLastOperationWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final String operazione;
    private final long idVen;
    private ItemStampaPreconto preconto;
    private Venban venban;
    private CustomProgressDialog pd;
    private ModelPrinter modelloFiscale;
    private final Cassiere cassiere;
    private final Configuration configuration;
    /**
     * Callback for the preconto print: completion does nothing, and only a failing reply is shown
     * as a printer error.
     */
    private final IStampaMovimentoGestionale precontoResult = new IStampaMovimentoGestionale() {

        @Override
        public void completeOperation(double _importo, long _idVen, String _report, boolean tipoDoc, DialogFragmentCustom dialogFragmentCustom) {

        }

        @Override
        public void ErrorOperation(ReplyPacketData error) {
            MessageController.showPrinterError(error, mContext, null);
        }
    };

    public ReprintLastOperationWorker(Context context, Cassiere cassiere, String operazione) {
        // -1 marks that no id was given, and the other constructor then substitutes the id from
        // getLastVenbanId(true).
        this(context, cassiere, operazione, -1);
    }

    public ReprintLastOperationWorker(Context context, Cassiere cassiere, String operazione, long id) {
        this.mContext = context;
        this.operazione = operazione;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.configuration = WycashApplication.getCf(mContext);
        preconto = null;
        // If the lookup also yields -1, doInBackground skips every case and returns null. With
        // preconto and venban both null, the user then sees the "Nessuna movimento da stampare"
        // warning.
        idVen = id == -1 ? dbHandler.getLastVenbanId(true) : id;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage("Stampa in corso ");
        pd.show();
    }

    @Override
    protected void onPostExecute(ReplyPacketData result) {
        super.onPostExecute(result);
        if (pd != null && pd.isShowing())
            pd.dismiss();
        try {
            // A null result means no printer reply: code 07, an unknown code, a missing printer
            // for 05 or 06, or an idVen of -1.
            if (result != null) {
                if (result instanceof OlivettiWSResponse) {
                    if (((OlivettiWSResponse) result).isPaperEnd()) {
                        new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                        ((OlivettiWSResponse) result).setSuccess();
                    }
                }
                if (!result.isSuccess()) {
                    MessageController.showPrinterError(result, mContext, null);
                }
            } else if (preconto != null)
                new StampaMovimentoGestionaleWorker(mContext, preconto, configuration.getModelloPreconto(), false, venban.getIdCliente(), "", null, precontoResult).execute();
            else if (venban != null)
                MessageController.generateMessage(mContext, null, DialogType.WARNING,
                        "Nessuna operazione scelta", null);
            else
                MessageController.generateMessage(mContext, null, DialogType.WARNING,
                        "Nessuna movimento da stampare", null);
        } catch (Exception ex) {
            // Exceptions from the reporting steps are only logged, so they do not propagate out of
            // onPostExecute.
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if (idVen != -1) {
            // Assigned here on the worker thread and read in onPostExecute for the paper-end
            // worker. It is always set before any non-null reply can be returned.
            modelloFiscale = configuration.getModelloEcr();
            AbstractPrinter printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
            // Each code is accepted in three spellings, for example "05", "0.05" or "0,05". Any
            // other code is ignored.
            switch (operazione) {
                case "05":
                case "0.05":
                case "0,05":
                    if (printer != null) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "Stampa rapida della copia scontrino non fiscale.");
                        return printer.ristampaScontrinoNonFiscale(idVen);
                    }
                    // With no printer, result and preconto stay null, which leads to the "no
                    // movement" warning.
                    break;
                case "06":
                case "0.06":
                case "0,06":
                    if (printer != null) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "Stampa rapida dello scontrino cortesia.");
                        // Without a printer, this case has no break and falls through into the 07
                        // case.
                        return printer.stampaScontrinoCortesia(idVen);
                    }
                    // without a fiscal printer, fall through to the gestionale movement print
                case "07":
                case "0.07":
                case "0,07":
                    // Without a configured preconto model, nothing is loaded and the 07 path ends
                    // with the "no movement" warning.
                    if (configuration.getModelloPreconto().isConfigured()) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "Stampa rapida Movimento gestionale.");
                        // The 07 path ignores idVen and loads the last gestionale sale straight
                        // from the database.
                        venban = dbHandler.getLastVenbanGestionale();
                        Tavolo tavolo;
                        Sala sala;
                        if (venban != null) {
                            tavolo = dbHandler.getTavoloById(venban.getIdTavolo());
                            // A missing table or room is replaced by Tavolo.createBanco() and by
                            // the ASPORTO sala from getSala(1), so the preconto can still be
                            // built.
                            if (tavolo == null)
                                tavolo = Tavolo.createBanco();
                            sala = dbHandler.getSalaById(venban.getIdSala());
                            if (sala == null)
                                sala = Sala.TypeSala.ASPORTO.getSala(1);

                            // Built from the sale's conto number and its rows. It is not printed
                            // here: onPostExecute prints it with the preconto model.
                            preconto = new ItemStampaPreconto(cassiere, tavolo, sala, venban.getNConto(), 0, 1, false, dbHandler.getVenbanRowsByVenbanId(venban.getId(), false));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }
}
