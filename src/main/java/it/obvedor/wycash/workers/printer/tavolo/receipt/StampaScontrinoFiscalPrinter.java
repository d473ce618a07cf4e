/*
 * Prints a fiscal receipt through the printer that AbstractPrinter.factoryPrinter builds for the
 * configured ECR model, or opens the drawer instead when the sale is not sent to the fiscal
 * printer, and then routes the outcome to IStampaScontrinoResult. onPreExecute shows either the
 * drawer dialog or a progress dialog. doInBackground may first generate a ticket, then prints or
 * opens the drawer. onPostExecute closes the dialogs and copies the reso-merce amount onto the
 * sale. It then handles Olivetti paper-end and maps the reply to one of four callbacks: Success,
 * NeedClousureFiscal, OnErrorAndSave or OnError. Which one is called depends on the reply status,
 * on whether a first row was printed, and on the bloccaScontrino setting. modelloFiscale is
 * written in the background and read afterwards.
 */
package it.obvedor.wycash.workers.printer.tavolo.receipt;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

public class StampaScontrinoFiscalPrinter extends AsyncTask<Void, Integer, ItemResponseFiscal> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final ItemStampaFiscale itemStampaFiscale;
    private final ProgressDialogCassetto progressDialogCassetto;
    private CustomProgressDialog pd;
    private final IStampaScontrinoResult iStampaScontrinoResult;
    /**
     * Assigned in doInBackground and read in onPostExecute for the paper-end worker, so it is null
     * until the task has run.
     */
    private ModelPrinter modelloFiscale;
    private final Configuration configuration;

    /**
     * Passing no dialogs makes onPreExecute create and show its own CustomProgressDialog.
     */
    public StampaScontrinoFiscalPrinter(Context mContext, ItemStampaFiscale itemStampaFiscale, IStampaScontrinoResult iStampaScontrinoResult) {
        this(mContext, null, null, itemStampaFiscale, iStampaScontrinoResult);
    }

    public StampaScontrinoFiscalPrinter(Context mContext, CustomProgressDialog customProgressDialog, ProgressDialogCassetto progressDialogCassetto, ItemStampaFiscale itemStampaFiscale, IStampaScontrinoResult iStampaScontrinoResult) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.itemStampaFiscale = itemStampaFiscale;
        this.progressDialogCassetto = progressDialogCassetto;
        this.pd = customProgressDialog;
        this.iStampaScontrinoResult = iStampaScontrinoResult;
        this.configuration = WycashApplication.getCf(mContext);
    }

    @Override
    protected void onPreExecute() {
        try {
            // When the drawer dialog is already visible, it is retitled and any progress dialog is
            // closed, so only one dialog stays on screen.
            if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                progressDialogCassetto.setTitle("Stampa scontrino in corso...");
            } else {
                if (pd == null) pd = new CustomProgressDialog(mContext);
                pd.setTitle("Attendere");
                pd.setMessage("Stampa scontrino in corso...");
                if (!pd.isShowing()) pd.show();
            }
        } catch (Exception ex) {
            // Dialog errors are only logged, so the print still goes ahead.
            DebugLogger.getInstance().writeException(ex);
        }

    }

    @Override
    protected ItemResponseFiscal doInBackground(Void... voids) {
        modelloFiscale = configuration.getModelloEcr();
        // Unlike the demo task, there is no try/catch here, so an exception from ticket generation
        // or printing is not turned into a reply.
        if (configuration.isComandaChiusuraScontrino() && configuration.getStampaTicketComande() == 2) {
            if (!itemStampaFiscale.getTavolo().isTicketAccontoDisabled()) {
                ComandeController.GenerateTicketBeforeReceipt(mContext, itemStampaFiscale.getTavolo(), itemStampaFiscale.getTypeConto());
            }
        }
        // This default is returned when no printer is built or no fiscal print is done. Its Axon
        // reply means any non-success result goes through the Axon status switch in onPostExecute.
        ItemResponseFiscal itemResponseFiscal = new ItemResponseFiscal(false, 0, 0.00, new AxonMicrelecReplyPacketData(0, null));
        AbstractPrinter printer = AbstractPrinter.factoryPrinter(mContext, modelloFiscale);
        if (printer != null) {
            // A fiscal print happens only when the sale is marked noEscludi or carries a card
            // basic. Otherwise at most the drawer is opened and the default response is returned.
            if (dbHandler.getNoEscludiFiscale(itemStampaFiscale.getVenban().getId()) || itemStampaFiscale.getCardBasic() != null) {
                return printer.stampaScontrinoFiscale(itemStampaFiscale, false);
            } else {
                if (checkOpenFiscalDrawer()) {
                    // Only the reply is replaced, so isFirstRowPrinted, the operation number and
                    // the reso-merce amount keep their default values of false, 0 and 0.00.
                    itemResponseFiscal.setResponseData(printer.apriCassetto());
                }
            }
        }
        return itemResponseFiscal;
    }

    /**
     * Returns true only when no drawer is configured and either cash is above zero or the payment
     * type is 0. For example, cash 0 with payment type 1 gives false, so the drawer stays closed.
     * The 100 ms pause runs before returning true.
     */
    private boolean checkOpenFiscalDrawer() {
        if (configuration.getDrawer() == null
                && (itemStampaFiscale.getContanti() > 0 || itemStampaFiscale.getVenban().getTipoPagamento() == 0)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the method still returns true.
                DebugLogger.getInstance().writeException(e);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(ItemResponseFiscal itemResponseFiscal) {
        // Both dialogs are closed before any callback, so a ConfirmDialog shown below is not
        // covered by them.
        try {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        // This is copied whatever the outcome, including after an error.
        itemStampaFiscale.getVenban().setPagaResoMerce(itemResponseFiscal.getPagatoResoMerce());
        if (itemResponseFiscal.getReplyPacketData() instanceof OlivettiWSResponse) {
            OlivettiWSResponse rsp = (OlivettiWSResponse) itemResponseFiscal.getReplyPacketData();
            // The paper-end worker starts on every paper end. Forcing success only when a row was
            // printed lets the isSuccess check below report Success.
            if (rsp.isPaperEnd()) {
                new OlivettiWSPaperEndWorker(mContext, modelloFiscale).execute();
                if (itemResponseFiscal.isFirstRowPrinted()) {//se è stata stampata almeno una riga dò successo
                    rsp.setSuccess();
                }
            }
        }
        if (itemResponseFiscal.getReplyPacketData().isSuccess()) {
            // The operation number reported comes from the printer response.
            iStampaScontrinoResult.Success(itemStampaFiscale, itemResponseFiscal.getNumOperazione());
        } else if (itemResponseFiscal.getReplyPacketData() instanceof AxonMicrelecReplyPacketData) {
            // For these three statuses a printed first row counts as success, and otherwise the
            // caller is asked for a fiscal closure.
            if (itemResponseFiscal.getReplyPacketData().getStatus() == -550020
                    || itemResponseFiscal.getReplyPacketData().getStatus() == 120
                    || itemResponseFiscal.getReplyPacketData().getStatus() == 167) {
                if (itemResponseFiscal.isFirstRowPrinted()) {
                    iStampaScontrinoResult.Success(itemStampaFiscale, itemResponseFiscal.getNumOperazione());
                } else {
                    iStampaScontrinoResult.NeedClousureFiscal(itemStampaFiscale);
                }
            } else {
                switch (itemResponseFiscal.getReplyPacketData().getStatus()) {
                    // A printed first row counts as success. Otherwise, with bloccaScontrino off
                    // the sale is saved with the error through OnErrorAndSave, and with it on
                    // OnError is called.
                    case AxonMicrelecReplyPacketData.PRINTER_ERROR:
                    case AxonMicrelecReplyPacketData.BUSY:
                    case -5500555:
                        if (itemResponseFiscal.isFirstRowPrinted()) {//è stata stampata almeno una riga
                            iStampaScontrinoResult.Success(itemStampaFiscale, itemResponseFiscal.getNumOperazione());
                        } else {
                            if (!configuration.isBloccaScontrino()) {
                                iStampaScontrinoResult.OnErrorAndSave(itemStampaFiscale, itemResponseFiscal.getReplyPacketData(), itemResponseFiscal.getNumOperazione());
                            } else {
                                iStampaScontrinoResult.OnError(itemStampaFiscale, itemResponseFiscal.getReplyPacketData());
                            }
                        }
                        break;
                    case AxonMicrelecReplyPacketData.NO_REPLY:
                    case AxonMicrelecReplyPacketData.CONNECTION_ERROR:
                    case -55002:
                        // mancata risposta della stampante con blocco scontrino attivo: decide l'operatore
                        if (itemResponseFiscal.isFirstRowPrinted() && configuration.isBloccaScontrino()) {
                            MainLogger.getInstance(mContext).writeLog("MANCATA RISPOSTA DELLA STAMPANTE FISCALE SF20 AL COMANDO CONTROLLO STATO q/6");
                            MainLogger.getInstance(mContext).writeLog("BLOCCO SCONTRINO ATTIVATO,q/5 ESEGUITO CORRETTAMENTE,CHIEDO ALL'OPERATORE COME PROCEDERE");
                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                            confirmDialog.setTitle(R.string.warning);
                            confirmDialog.setSubtitle("Mancata risposta della stampante fiscale\nSe lo scontrino è stato emesso correttamente,si consiglia di salvare il movimento. Altrimenti,verificare le righe di vendita e riprovare.\nSeleziona come procedere:");
                            confirmDialog.setPositiveButton("Salva scontrino", view -> {
                                MainLogger.getInstance(mContext).writeLog((Cassiere) itemStampaFiscale.getOperatore(), "HA DECISO DI SALVARE LO SCONTRINO " + itemStampaFiscale.getVenban().getNumero() + " del " + itemStampaFiscale.getVenban().getData() + " di euro " + itemStampaFiscale.getVenban().getTotale());
                                iStampaScontrinoResult.Success(itemStampaFiscale, itemResponseFiscal.getNumOperazione());
                            });
                            confirmDialog.setNegativeButton("Non salvare scontrino e mantieni la vendita aperta", view -> {
                                MainLogger.getInstance(mContext).writeLog((Cassiere) itemStampaFiscale.getOperatore(), "HA DECISO DI NON SALVARE LO SCONTRINO E MANTENERE LA VENDITA APERTA");
                                iStampaScontrinoResult.OnError(itemStampaFiscale, itemResponseFiscal.getReplyPacketData());
                            });
                            confirmDialog.show();
                        } else if (itemResponseFiscal.isFirstRowPrinted()) {
                            iStampaScontrinoResult.Success(itemStampaFiscale, itemResponseFiscal.getNumOperazione());
                        } else if (!configuration.isBloccaScontrino()) {
                            iStampaScontrinoResult.OnErrorAndSave(itemStampaFiscale, itemResponseFiscal.getReplyPacketData(), itemResponseFiscal.getNumOperazione());
                        } else {
                            iStampaScontrinoResult.OnError(itemStampaFiscale, itemResponseFiscal.getReplyPacketData());
                        }
                        break;
                    // Any other Axon status skips the first-row check and only bloccaScontrino
                    // chooses between saving with the error and OnError.
                    default:
                        if (!configuration.isBloccaScontrino()) {
                            iStampaScontrinoResult.OnErrorAndSave(itemStampaFiscale, itemResponseFiscal.getReplyPacketData(), itemResponseFiscal.getNumOperazione());
                        } else {
                            iStampaScontrinoResult.OnError(itemStampaFiscale, itemResponseFiscal.getReplyPacketData());
                        }
                        break;
                }
            }
        } else {
            // A failed reply that is not an Axon packet always goes to OnError, whatever
            // bloccaScontrino is set to.
            iStampaScontrinoResult.OnError(itemStampaFiscale, itemResponseFiscal.getReplyPacketData());
        }
    }
}
