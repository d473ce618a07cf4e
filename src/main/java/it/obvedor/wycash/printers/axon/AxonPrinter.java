/*
 * Drives a fiscal printer through one protocol object, chosen in the constructor among serial,
 * service and IP variants, by writing slash-delimited command strings. Most public operations call
 * instanceAxon(), check the status, write, and disconnect in a finally block; protocol errors come
 * back as the reply and other exceptions as CONNECTION_ERROR. With GESTIONE_ACCODAMENTO set, a
 * printout sits between startQueuing() and stopQueing() followed by writeDoubleQ6().
 * stampaScontrinoFiscale prints sale rows and payments adjusted for the excluded amount, reads
 * back the document number, then prints refund documents and slips. traduceFiscalCommand builds a
 * similar sequence into a JSON array without sending it.
 */
package it.obvedor.wycash.printers.axon;

import android.content.Context;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.interfaces.IAsyncLoading;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;
import org.apache.commons.lang3.StringUtils;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.cf.Intestazione;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentItem;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import java.util.Iterator;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import java.util.Calendar;
import java.util.Date;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import java.math.BigDecimal;
import java.util.List;
import org.json.JSONArray;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;
import it.obvedor.wycash.models.stats.RF_FormePagamento;
import it.obvedor.wycash.models.stats.RF_ItemAcconti;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.eletronicpayment.response.ElettronicChiusuraPosResponse;
import it.obvedor.wycash.models.ChiusuraFiscaleRT;
import java.net.SocketTimeoutException;


/**
 * mContext, modello, numChar, configuration, dbHandler, parseFormat, formatData and the NO_PARAMS,
 * BOLD_PARAMS and DHEIGHT_PARAMS print settings are not declared here, so they come from
 * AbstractPrinter. Helper printers called inside another print, such as stampaIntestazione,
 * stampaCliente or stampaTallonScontrino, neither connect nor disconnect. They rely on the caller
 * having run instanceAxon() and on the caller's finally block to close the link.
 */
public class AxonPrinter extends AbstractPrinter {

	/**
	 * Puts printouts into queued mode: startQueuing() before the content, then stopQueing() and
	 * writeDoubleQ6() at the end. The constructor overwrites the initial false with the model
	 * setting. instanceAxon() passes the current value to the serial and IP variants on every
	 * call, so a change to this public field affects the next operation. In stampaScontrinoFiscale
	 * it also decides where the document number is read from and when firstRowPrinted is set.
	 */
	public boolean GESTIONE_ACCODAMENTO = false;
    /**
     * Read only by instanceAxon(), which hands it to the IP variant's init; the serial and service
     * variants do not receive it.
     */
    public boolean SLOW_MODE;

    /**
     * Chosen once by getInstanceByModel and never replaced. Its settings are applied in
     * instanceAxon(), so each public method calls that first and starts from the current flags and
     * numChar.
     */
    private final IAxonMicrelecProtocol instance;
    /**
     * Refreshed from the device info at the start of each fiscal receipt and kept afterwards. When
     * true, the read-back command is X/; otherwise it is ,/105. The value also decides which reply
     * fields hold the document number. Older cores also have their serial and Z number queried
     * before printing.
     */
    public boolean isOlderFicalCore;

    /**
     * Re-runs init on each call with the current context, numChar and flags. The service and
     * serial variants also connect here. A failed connect is only logged, so the caller carries on
     * and meets the failure at its first write, where its own catch blocks turn it into a reply.
     * The serial variant also gets the queuing flag. Any other instance is treated as the IP
     * variant, which takes the model address, the queuing flag and SLOW_MODE and is only
     * initialised, with no connect call.
     */
    private void instanceAxon() {
        if (instance instanceof AxonMicrelecServiceProtocol) {
            ((AxonMicrelecServiceProtocol) instance).init(mContext, this.numChar);
            try {
                instance.connect();
            } catch (Exception e) {
                MainLogger.getInstance(mContext).writeLog("SERVICE AXON | " + e.getMessage());
                DebugLogger.getInstance().writeException(e);
            }
        } else if (instance instanceof AxonMicrelecSerialProtocol) {
            ((AxonMicrelecSerialProtocol) instance).init(mContext, GESTIONE_ACCODAMENTO, this.numChar);
            try {
                instance.connect();
            } catch (Exception e) {
                MainLogger.getInstance(mContext).writeLog("USB SERIAL AXON | " + e.getMessage());
                DebugLogger.getInstance().writeException(e);
            }
        } else {
            ((AxonMicrelecIpProtocol) instance).init(modello.getIp(), GESTIONE_ACCODAMENTO, SLOW_MODE, mContext, this.numChar);
        }
    }

    /**
     * Downloads the PDF of a stored receipt into path. The receipt is identified by the venban
     * date parsed with parseFormat, its Z closure and its number. No status check is made first.
     * Any exception, including a date parseFormat cannot read, is logged and gives null, and the
     * link is closed in every case.
     */
    @Override
    public File downloadPDFScontrino(String path, Venban venban, String regCode, IDownloadProgress progressDelegate) {
        instanceAxon();
        try {
            return instance.downloadPDFSontrino(path, parseFormat.parse(venban.getData()), venban.getzClosure(), venban.getNumero(), regCode, progressDelegate);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        } finally {
            instance.disconnect();
        }
    }

    /**
     * The row size of the base model goes to AbstractPrinter. The protocol object and both flags
     * come from the same base model. The flags are read only later, when instanceAxon() runs, so
     * assigning them after the instance is chosen is enough.
     */
    public AxonPrinter(Context context, ModelPrinter printModel) {
        super(context, printModel, printModel.getModelloBase().getRowSize());
        this.instance = getInstanceByModel(printModel);
        this.GESTIONE_ACCODAMENTO = printModel.getModelloBase().isGestioneAccodamento();
        this.SLOW_MODE = printModel.getModelloBase().isSlowMode();
    }

    /**
     * Checks in a fixed order. A model flagged isDcrFiscale() gets the serial variant even if it
     * is also flagged as service. A service model gets the service variant. Every other model
     * falls back to the IP variant.
     */
    private static IAxonMicrelecProtocol getInstanceByModel(ModelPrinter p) {
        if (p.getModelloBase().isDcrFiscale())
            return AxonMicrelecSerialProtocol.getInstance();
        if (p.getModelloBase().isServiceFiscale())
            return AxonMicrelecServiceProtocol.getInstance();
        return AxonMicrelecIpProtocol.getInstance();
    }

    /**
     * Sends configuration to the printer, with a command prefix chosen by type. INTESTAZIONE, PIE
     * and PARAMETRIS send config.get(0) once and return that reply. LOGO sends every entry as
     * given, and IVA sends one entry. REPARATI and PAGAMENTI send exactly twenty entries, so
     * config must hold at least twenty; otherwise an IndexOutOfBoundsException escapes after the
     * finally block disconnects. The multi-write cases return a zero-status reply once every write
     * has succeeded.
     */
    public AxonMicrelecReplyPacketData writeConfiguration(AxonOpType type, IAsyncLoading<Integer> loading, ArrayList<String> config) {
        ArrayList<AxonMicrelecReplyPacketData> list = new ArrayList<>();
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            switch (type) {
                case INTESTAZIONE:
                    return instance.writeCommand("L/" + config.get(0));
                case PIE:
                    return instance.writeCommand("#/" + config.get(0));
                case LOGO:
                    // Each logo entry is already a full command and is sent without a prefix, with
                    // a 100 ms pause before each write.
                    for (int i = 0; i < config.size(); i++) {
                        Thread.sleep(100);
                        list.add(instance.writeCommand(config.get(i)));
                    }
                    break;
                case REPARATI:
                    // Progress is reported as i + 1, so a loading listener sees 1 through 20,
                    // while the pause before each write spaces the commands.
                    for (int i = 0; i < 20; i++) {
                        if (loading != null) loading.update(i + 1);
                        Thread.sleep(100);
                        list.add(instance.writeCommand("N/" + config.get(i)));
                    }
                    break;
                case PAGAMENTI:
                    for (int i = 0; i < 20; i++) {
                        if (loading != null) loading.update(i + 1);
                        Thread.sleep(100);
                        list.add(instance.writeCommand("E/" + config.get(i)));
                    }
                    break;
                case IVA:
                    list.add(instance.writeCommand("b/" + config.get(0)));
                    break;
                case PARAMETRIS:
                    return instance.writeCommand("&/" + config.get(0));
            }
        } catch (IOException | InterruptedException e) {
            // A transport failure or an interrupted pause is logged and returned as
            // CONNECTION_ERROR with the exception message. A protocol error from any write stops
            // the sequence and returns the printer's own reply.
            manageConnectionError("SCRITTURA DELLE CONFIGURAZIONE", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, e.getMessage());
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } finally {
            instance.disconnect();
        }
        // Reached by LOGO, REPARATI, PAGAMENTI and IVA after their writes, and by any type that no
        // case handles.
        return new AxonMicrelecReplyPacketData(0, "");
    }

    /**
     * Reads configuration back as a list of replies, one per command sent. Unlike
     * writeConfiguration, a transport or interruption failure is thrown as a protocol exception
     * carrying CONNECTION_ERROR. A protocol error from the printer propagates unchanged after the
     * link is closed. A type with no case returns an empty list.
     */
    public ArrayList<AxonMicrelecReplyPacketData> readConfiguration(AxonOpType type, IAsyncLoading<Integer> loading) throws AxonMicrelecProtocolException {
        ArrayList<AxonMicrelecReplyPacketData> list = new ArrayList<>();
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            switch (type) {
                case INTESTAZIONE:
                    list.add(instance.writeCommand("O/"));
                    break;
                case PIE:
                    list.add(instance.writeCommand("f/"));
                    break;
                case PARAMETRIS:
                    list.add(instance.writeCommand("|/"));
                    break;
                case PAGAMENTI:
                    // Entries are numbered from 1 to 20 inside the command, for example {/7/ for
                    // the seventh, and the progress value equals that number.
                    for (int i = 1; i <= 20; i++) {
                        if (loading != null) loading.update(i);
                        Thread.sleep(100);
                        list.add(instance.writeCommand("{/" + i + "/"));
                    }
                    break;
                case REPARATI:
                    for (int i = 1; i <= 20; i++) {
                        if (loading != null) loading.update(i);
                        Thread.sleep(100);
                        list.add(instance.writeCommand(":/" + i + "/"));
                    }
                    break;
                case IVA:
                    list.add(instance.writeCommand("e/"));
                    break;
                default:
                    break;
            }
        } catch (IOException | InterruptedException e) {
            manageConnectionError("LETTURA DELLE CONFIGURAZIONE", e);
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, e.getMessage()));
        } finally {
            instance.disconnect();
        }
        return list;
    }

    /**
     * Returns the device info after a status check. For STATE_DOCUMENT_OPEN, STATE_NON_FISCAL_OPEN
     * and STATE_ERROR it sends +/ and checks again. Any other status failure is caught without a
     * rethrow, so the info is still requested. Any exception after that, including one from the
     * second check, is logged and gives null.
     */
    public InfoDeviceAxon getInfoPrinter() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                if (e.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_DOCUMENT_OPEN || e.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_NON_FISCAL_OPEN || e.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_ERROR) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            return instance.getInfoDeviceAxon();
        } catch (Exception e) {
            manageConnectionError("INFO DIPOSITIVO", e);
            return null;
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Uses the same status recovery as getInfoPrinter, then asks the protocol object whether
     * digital receipts are possible. Every failure counts as false, so a caller cannot tell an
     * unreachable printer from one without the feature.
     */
    public boolean candDoScontrinoDigitale() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                if (e.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_DOCUMENT_OPEN || e.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_NON_FISCAL_OPEN || e.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_ERROR) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            return instance.canDoDigital();
        } catch (Exception e) {
            manageConnectionError("INFO DIPOSITIVO", e);
            return false;
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints one fiscal receipt and everything after it: status recovery, sale rows, payments,
     * read-back of the document number, refund documents, category summary, POS receipts, change
     * ticket, tallons and card slips. synchronized keeps two receipts on this printer object from
     * interleaving their commands. The result holds the reply and the number when one was read
     * back. It also holds firstRowPrinted, which says the receipt may be stored despite an error,
     * and the amount paid back for returned goods.
     */
    @Override
    public synchronized ItemResponseFiscal stampaScontrinoFiscale(final ItemStampaFiscale fiscale, boolean isSpesa) {
        // Starts as unprinted with number 0 and a placeholder reply. Every exit path replaces the
        // reply, and the number is set only when a positive value is read back.
        final ItemResponseFiscal response = new ItemResponseFiscal(false, 0, 0, new AxonMicrelecReplyPacketData(0, null));
        // The invoice credit wins when positive: a credit of 5 with an invoice credit of 8 uses 8.
        // This local value is consumed step by step by the credit payment split further down.
        double CREDITO_IMPORTO_VALUE = fiscale.getCredito();
        if (fiscale.getCreditoFattura() > 0)
            CREDITO_IMPORTO_VALUE = fiscale.getCreditoFattura();
        // One builder is reused for every command and cleared with setLength(0) before each new
        // command is built.
        final StringBuilder sb = new StringBuilder();
        instanceAxon();
        // The customer display is blocked before any printer traffic and released only in the
        // finally block. Every return path, including the early returns in the queue handling,
        // therefore unblocks it.
        DisplayController.getInstance().setBlocked(true);
        String serialNumber = "";
        // Filled before printing on older cores, or from the read-back reply. The error path fills
        // them as well, since it may still find the stored number.
        int fiscalNumberExt = 0, zClosure = 0;
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException aex) {
                // Con gli stati 20, 21 e 94 si ripristina la stampante e si ricontrolla lo stato
                if (aex.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_DOCUMENT_OPEN || aex.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_NON_FISCAL_OPEN || aex.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.STATE_ERROR) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                } else {
                    // Any other status jumps to the outer handler without touching the printer.
                    // firstRowPrinted is still false there, so no read-back is tried.
                    throw aex;
                }
            }
            // Queried on each receipt and kept in the public field, where the read-back and the
            // error path consult it.
            isOlderFicalCore = instance.getInfoDeviceAxon().haveOldFiscalCore();
            // Unless ao.isPro() holds, one of two fixed setting commands is sent before the
            // receipt. The second is used when isHydraDado() or isServiceFiscale() is true for the
            // model.
            if (!ao.isPro()) {
                if (!modello.getModelloBase().isHydraDado() && !modello.getModelloBase().isServiceFiscale()) {
                    instance.writeCommand(")/118/0");
                } else {
                    instance.writeCommand(")/9/0");
                }
            }

            //Lettura numero di serie e numero di z closure stampante fiscale
            if (isOlderFicalCore) {
                // Older cores do not return these values in the read-back reply, so they are
                // queried here, before anything is printed.
                serialNumber = instance.getSerialNumber();
                zClosure = instance.getZReportNumber();
            }

            // Filled by checkAndCreateResoArray with refund rows grouped under Long keys. Each
            // entry later becomes its own refund document. It stays empty when isSpesa is true
            // because the fill is skipped.
            final HashMap<Long, ArrayList<VenbanRow>> mapRefund = new HashMap<>();
            final ArrayList<Integer> aliquoteEffettive = new ArrayList<>();
            AliquotaIva aliquota;
            int CLASSIFICAZIONE_ALIQUOTA;
            // Starts true and turns false at the first row for which isNotReso() is true. If no
            // row qualifies, it stays true and the whole sale document section below is skipped,
            // leaving only refund documents.
            boolean printNonFiscal = true;
            // One pass serves two purposes. When getIsG100() is true, the loop stops at the first
            // sale row, since only printNonFiscal is needed there. Otherwise, when
            // configuration.isXml70() holds, it collects each distinct rate among
            // service-classified VAT entries.
            for (final VenbanRow row : fiscale.getVenbanRows().toValueList()) {
                if (row.isNotReso()) {
                    printNonFiscal = false;
                    if (instance.getIsG100())
                        break;
                }
                // Raccolta delle aliquote di servizio distinte presenti nelle righe
                if (!instance.getIsG100() && configuration.isXml70()) {
                    // A missing VAT record defaults to BENE. The SERVIZIO branch below therefore
                    // runs only with a non-null aliquota, and its getAliquota() call cannot hit
                    // null.
                    aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());
                    CLASSIFICAZIONE_ALIQUOTA = AliquotaIva.CLASSIFICAZIONE.BENE.ordinal();
                    if (aliquota != null)
                        CLASSIFICAZIONE_ALIQUOTA = aliquota.getClassificazione();
                    if (CLASSIFICAZIONE_ALIQUOTA == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal()) {
                        if (!aliquoteEffettive.contains(aliquota.getAliquota()))
                            aliquoteEffettive.add(aliquota.getAliquota());
                    }
                }
            }

            // On models flagged isDcrFiscale(), a receipt with a cash payment first sends q/1/.
            // This is the same command apriCassetto() sends through sendCommandFiscale.
            if (modello.getModelloBase().isDcrFiscale()) {
                if (fiscale.containsPaymentContanti()) {
                    instance.writeCommand("q/1/");
                }
            }
            // Verifica della configurazione dei reparti 1..20 sulla stampante
            if (!instance.getIsG100() && aliquoteEffettive.size() > 1 && configuration.isXml70()) {
                for (int i = 1; i <= 20; i++) {
                    sb.setLength(0);
                    sb.append("{/").append(i).append("/");
                    final AxonMicrelecReplyPacketData res = instance.writeCommand(sb.toString());
                    final String[] data = res.getReceivedString().split("/");
                    if (Integer.parseInt(data[7]) == 2 && (Integer.parseInt(data[11]) == 0 && Integer.parseInt(String.valueOf(data[9].charAt(0))) == 1))
                        throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(-5500100, ""));
                }
            }

            // Refund grouping is skipped for isSpesa. Otherwise refTotDesc receives the total
            // computed by checkAndCreateResoArray and becomes pagatoResoMerce. That amount later
            // drives the 5/9/ payment line, payment type 11 and the refund documents.
            if (!isSpesa) {
                final AtomicDouble refTotDesc = new AtomicDouble();
                checkAndCreateResoArray(refTotDesc, fiscale.getVenbanRows().toValueList(), mapRefund);
                response.setPagatoResoMerce(refTotDesc.get());
            }
            if (!printNonFiscal) {
                // With queuing on, the queue opens before W/ and closes only after the receipt's
                // closing command and read-back, so the whole sale document is queued as one unit.
                if (GESTIONE_ACCODAMENTO)
                    instance.startQueuing();
                instance.writeCommand("W/");

                // For a digital receipt, the value returned by digitalScIncrementa is written as
                // an I/ line before the rows.
                if (!fiscale.getEmailPerScDigitale().isEmpty()) {
                    instance.writeCommand("I/" + ItemStampaFiscale.digitalScIncrementa(mContext) + "/0/");
                }

                // Running totals for the payment split. ALIQUOTA_MERCE follows the printed sale
                // rows. totalNotFiscal gathers the negative PP and GF rows that are not printed as
                // discounts. ALIQUOTA_SERVICE and ALIQUOTA_BENE sum row totals by VAT
                // classification, leaving out MG, SC, SGF and SPP rows.
                double ALIQUOTA_MERCE = 0.0, totalNotFiscal = 0.0, ALIQUOTA_SERVICE = 0.0, ALIQUOTA_BENE = 0.0;
                // isBuonoPrePrepagatoFiscale is set when a variant line is printed and is
                // overwritten later for paper receipts. printBuonoActived is set by SPP, SGF and
                // single-use card rows and cleared by every payment line written. It only reaches
                // the zero-cash decision at the end when no payment line came out.
                boolean isBuonoPrePrepagatoFiscale = false, printBuonoActived = false;
                if (fiscale.getVoceGenerica() == null) {

                    // Retries while the printer is busy are raised in proportion to the number of
                    // rows in the receipt.
                    instance.increaseRetryParametersIfBusy(fiscale.getVenbanRows().getCurrentSize());

                    for (final VenbanRow row : fiscale.getVenbanRows().toValueList()) {
                        sb.setLength(0);
                        // Refund rows are not part of the sale document; they are printed later as
                        // separate refund documents built from mapRefund.
                        if (!row.isNotReso())
                            continue;
                        // A zero-priced row is left out unless isPrintFiscalZero() allows it; ME
                        // rows are kept even at zero.
                        if (!configuration.isPrintFiscalZero() && row.getPrezzo() == 0 && !row.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        // Variant rows never add to any total. When variants are printed, the text
                        // is indented by three spaces and cut to 39 characters, or to 29 where
                        // lineTextPrinterProcol is false, and isBuonoPrePrepagatoFiscale is set.
                        if (row.getTipo().equalsIgnoreCase("V")) {
                            // Riga variante stampata come testo sotto il prodotto
                            if (configuration.isStampaVariantiFiscale()) {
                                sb.append("7/1/1/");
                                sb.append(String.format("%-3s%-39s", "", row.getDescrizioneProdottoEcr(39))).append("/");
                                if (!lineTextPrinterProcol(modello)) {
                                    sb.setLength(0);
                                    sb.append("7/1/1/");
                                    sb.append(String.format("%-3s%-29s", "", row.getDescrizioneProdottoEcr(29))).append("/");
                                }
                                instance.writeCommand(sb.toString());
                                isBuonoPrePrepagatoFiscale = true;
                            }
                            continue;
                        }
                        // Rows priced at zero or above are sales. Products flagged as excluded
                        // from the receipt are skipped before they touch any total.
                        if (row.getPrezzo() >= 0) {
                            final boolean escludi = dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto());
                            if (escludi)
                                continue;
                            ALIQUOTA_MERCE += (row.getTotale());
                            // Every sold row needs a VAT record here. getClassificazione() and
                            // getReparto() are called on it with no null check, so a missing
                            // record ends in the generic handler as CONNECTION_ERROR.
                            aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());
                            CLASSIFICAZIONE_ALIQUOTA = aliquota.getClassificazione();

                            // MG, SC, SGF and SPP rows are kept out of the goods and service
                            // totals that later split a credit between goods and services.
                            if (CLASSIFICAZIONE_ALIQUOTA == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal()) {
                                if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                    ALIQUOTA_SERVICE += row.getTotale();
                            } else if (CLASSIFICAZIONE_ALIQUOTA == AliquotaIva.CLASSIFICAZIONE.BENE.ordinal()) {
                                if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                    ALIQUOTA_BENE += row.getTotale();
                            }
                            // MG rows print as a 4/ line with the row total and the trailing flags
                            // 1/1/1. Every other sale uses a 3/S/ line.
                            if (row.getTipo().equalsIgnoreCase("MG")) {
                                sb.append("4/").append(row.getTotale()).append("/").append(discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello)).append("//").append("1/1/1/");
                            } else {
                                final boolean service = modello.getModelloBase().isServiceFiscale();

                                // The description is cut into chunks of getRowSaleSize characters
                                // by a split with a \G lookbehind. The first chunk is the main
                                // text, and the second, cut to 20, fills the next field. For
                                // example, a 45-character description with size 30 gives 30
                                // characters of main text and the remaining 15 as second text. Any
                                // chunk after the second is dropped.
                                final String[] data = row.getDescrizioneProdottoEcr().split("(?<=\\G.{" + getRowSaleSize(modello) + "})");
                                String DESCRIZIONE_WITH_QTY = data[0], HYDRA_PREFISSO_DESTRA = "";
                                if (data.length > 1) {
                                    if (!data[1].isEmpty())
                                        HYDRA_PREFISSO_DESTRA = Utils.substring(data[1], 20);
                                }
                                // Service models override that split. Descriptions of 21 to 30
                                // characters keep the whole text with . as second text. Longer
                                // ones use the first 30 characters plus up to 20 more.
                                // Descriptions of up to 20 characters keep the result of the
                                // generic split.
                                if (service) {
                                    if ((row.getDescrizioneProdottoEcr().length() > 20 && row.getDescrizioneProdottoEcr().length() <= 30)) {
                                        DESCRIZIONE_WITH_QTY = row.getDescrizioneProdottoEcr();
                                        HYDRA_PREFISSO_DESTRA = ".";
                                    } else if ((row.getDescrizioneProdottoEcr().length() > 30)) {
                                        final String[] dataSR = row.getDescrizioneProdottoEcr().split("(?<=\\G.{30})");
                                        DESCRIZIONE_WITH_QTY = dataSR[0];
                                        HYDRA_PREFISSO_DESTRA = ".";
                                        if (dataSR.length > 1) {
                                            if (!dataSR[1].isEmpty())
                                                HYDRA_PREFISSO_DESTRA = Utils.substring(dataSR[1], 20);
                                        }
                                    }
                                }
                                // The fields are description, second text, quantity, unit price
                                // and the department of the VAT record. Under isXml70 the line is
                                // rebuilt with three extra empty trailing fields instead of the
                                // two that end the basic form.
                                sb.append("3/S/").append(DESCRIZIONE_WITH_QTY).append("/").append(HYDRA_PREFISSO_DESTRA).append("/").append(row.getQtyFixFiscal()).append("/").append(row.getRowPrezzoFixFiscal()).append("/").append(aliquota.getReparto()).append("//");
                                if (configuration.isXml70()) {
                                    sb.setLength(0);
                                    sb.append("3/S/").append(DESCRIZIONE_WITH_QTY).append("/").append(HYDRA_PREFISSO_DESTRA).append("/").append(row.getQtyFixFiscal()).append("/").append(row.getRowPrezzoFixFiscal()).append("/").append(aliquota.getReparto()).append("/////");
                                }
                            }
                            if (sb.length() > 0)
                                instance.writeCommand(sb.toString());
                            // Riga di sconto percentuale sul prodotto
                            if (row.getSconto() != 0 && row.getPrezzo() > 0) {
                                // A percentage discount prints as its own 4/ line worth the
                                // rounded difference between the list amount and the discounted
                                // amount. For example, quantity 3 at 2.50 discounted to 2.25 gives
                                // 7.50 minus 6.75, so 0.75. It is labelled with the first five
                                // characters of the percentage, such as SCONTO 10.0 %.
                                sb.setLength(0);
                                sb.append("4/").append(Utils.substract(Precision.round(row.getQty() * row.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(row.getQty() * row.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP))).append("/SCONTO ").append(Utils.substring(String.valueOf(row.getSconto()), 5)).append(" %//0/0/1/");
                                instance.writeCommand(sb.toString());
                            }
                        } else if (row.getPrezzo() < 0) {
                            // Negative rows print as a discount after U/, except PP and GF rows
                            // under isXml70. Without isXml70, every negative row takes this path,
                            // and SPP and SGF rows also set printBuonoActived.
                            if (!configuration.isXml70() || (!row.getTipo().equalsIgnoreCase("PP") && !row.getTipo().equalsIgnoreCase("GF"))) {
                                ALIQUOTA_MERCE -= (row.getTotale());
                                if (row.getTipo().equalsIgnoreCase("SPP") || row.getTipo().equalsIgnoreCase("SGF")) {
                                    printBuonoActived = true;
                                }
                                instance.writeCommand("U/");
                                // The discount amount is the absolute row total rounded to two
                                // decimals. discoutTextPrinterProtocol cuts its text to 15 or 20
                                // characters depending on the model.
                                instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                                continue;
                            } else if (row.isCardMonoUso()) {
                                // Under isXml70, a PP or GF row for which isCardMonoUso() is true
                                // prints as a 3/M/ line with absolute quantity and price and the
                                // row's own department. It is not added to totalNotFiscal.
                                instance.writeCommand("3/M/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//" + Math.abs(row.getQtyFixFiscal()) + "/" + Math.abs(row.getRowPrezzoFixFiscal()) + "/" + row.getReparto() + "/////");
                                printBuonoActived = true;
                                continue;
                            }
                            // The remaining PP and GF rows print nothing here. Their absolute
                            // values are collected and later paid as a single 5/8/ payment line.
                            totalNotFiscal += Math.abs(row.getTotale());
                        }
                    }
                } else {
                    // Voce generica: l'intero scontrino viene stampato come un'unica vendita
                    response.setPagatoResoMerce(0.0);
                    // Reduces the whole sale to one generic item. The loop collects non-single-use
                    // PP and GF rows into totalNotFiscal and rebuilds pagatoResoMerce from zero.
                    // RE rows add their absolute total. Discount rows with negative quantity add
                    // it when MG and subtract it otherwise. For example, an RE row of -10 and an
                    // SC row of quantity -1 and total 2 give 10 - 2 = 8.
                    for (final VenbanRow row : fiscale.getVenbanRows().toValueList()) {
                        boolean cardMonoUso = row.isCardMonoUso();
                        if (!cardMonoUso && (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF"))) {
                            totalNotFiscal += Math.abs(row.getTotale());
                        }
                        if (row.getTipo().equalsIgnoreCase("RE")) {
                            response.setPagatoResoMerce(response.getPagatoResoMerce() + Math.abs(row.getTotale()));
                        }
                        if (row.isRowSconto()) {
                            if (row.getQty() < 0.0) {
                                double TOT_PLUS = row.getTipo().equalsIgnoreCase("MG") ? 1.0 : -1.0;
                                response.setPagatoResoMerce(response.getPagatoResoMerce() + (Math.abs(row.getTotale()) * TOT_PLUS));
                            }
                        }
                    }
                    // The printed value adds back the part to be paid as non-fiscal. A total of 40
                    // with 10 of PP rows prints 50, and the 10 is covered later by the 5/8/
                    // payment.
                    final double TOTAL_WITHOUT_EXCLUDE = Precision.round(fiscale.getVenban().getTotale() + totalNotFiscal, 2, BigDecimal.ROUND_HALF_UP);
                    // A quantity of one needs no rounding and prints the whole value as the unit
                    // price.
                    if (fiscale.getVoceGenerica().getQta() == 1) {
                        instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + TOTAL_WITHOUT_EXCLUDE + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                    } else {
                        // For several items, the unit price is rounded. When quantity times unit
                        // price misses the venban total, the last item absorbs the difference. For
                        // example, a total of 10.00 over 3 items with nothing non-fiscal gives a
                        // unit of 3.33 and 9.99, a difference of -0.01. That prints two items at
                        // 3.33 and one at 3.34.
                        double PREZZO_MERCE_UNIT_VALUE = Precision.round(TOTAL_WITHOUT_EXCLUDE / fiscale.getVoceGenerica().getQta(), 2, BigDecimal.ROUND_HALF_UP), FISCAL_TOTAL = PREZZO_MERCE_UNIT_VALUE * fiscale.getVoceGenerica().getQta();
                        double TOTAL_DIFFERENCE = Utils.substract(FISCAL_TOTAL, fiscale.getVenban().getTotale());
                        if (TOTAL_DIFFERENCE != 0) {
                            //CORREZIONE DELTA TO PREZZO MEDIO
                            instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + (fiscale.getVoceGenerica().getQta() - 1) + "/" + PREZZO_MERCE_UNIT_VALUE + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                            instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + 1 + "/" + Utils.substract(PREZZO_MERCE_UNIT_VALUE, TOTAL_DIFFERENCE) + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                        } else {
                            instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + PREZZO_MERCE_UNIT_VALUE + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                        }
                    }
                }

                // Where protocolOld is true, which is every model except the two it lists, a paper
                // receipt gets }/ after the rows. Digital receipts never do.
                if (protocolOld(modello) && fiscale.getEmailPerScDigitale().isEmpty()) {
                    instance.writeCommand("}/");
                }
                // L'importo non fiscale riduce prima i beni e poi i servizi non riscossi
                double residuoNonFiscale = totalNotFiscal;
                // For example, totalNotFiscal 30 with 20 of goods and 50 of services leaves goods
                // at 0, a residue of 10, and services at 40.
                if (totalNotFiscal > 0 && ALIQUOTA_BENE > 0) {
                    final double differenza = ALIQUOTA_BENE - totalNotFiscal;
                    if (differenza >= 0) {
                        ALIQUOTA_BENE = differenza;
                        residuoNonFiscale = 0;
                    } else {
                        residuoNonFiscale = totalNotFiscal - ALIQUOTA_BENE;
                        ALIQUOTA_BENE = 0;
                    }
                }
                if (residuoNonFiscale > 0 && ALIQUOTA_SERVICE > 0) {
                    ALIQUOTA_SERVICE -= residuoNonFiscale;
                    // The negated comparison resets NaN to zero as well as negative values.
                    if (!(ALIQUOTA_SERVICE >= 0))
                        ALIQUOTA_SERVICE = 0.0;
                }
                // Any amount paid back for returned goods switches the venban to payment type 11;
                // traduceFiscalCommand does the same.
                if (response.getPagatoResoMerce() > 0)
                    fiscale.getVenban().setTipoPagamento(11);

                // Amount of this sale excluded from the fiscal total, looked up for the venban.
                // The first payment larger than a non-zero excluded amount is printed reduced by
                // it, and escludiApplicato stops later card, credit, cheque and custom lines from
                // being reduced again. For example, excluded 5 with cards 20 and cheques 10 prints
                // cards 15 and cheques 10.
                final double TOTALE_FROM_DINAMICA_REPARTI = dbHandler.getTotaleEsclusoFiscale(fiscale.getVenban());
                //STAMPA CODICE AGGIUNTIVO
                if (!fiscale.getCodiceAggiuntivo().trim().isEmpty())
                    instance.writeCommand("I/" + fiscale.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()) + "/0/");

                // Digital receipts get the non-fiscal extras before the payment lines. Paper
                // receipts get them after the payments, further down.
                if (!fiscale.getEmailPerScDigitale().isEmpty())
                    printNonFiscalInScontrino(fiscale, totalNotFiscal);

                // L'importo escluso dal fiscale viene sottratto da un solo pagamento
                boolean escludiApplicato = false;
                // Payments run in their own try so a failure can flag the receipt as possibly
                // stored before the error reaches the outer handler.
                try {
                    if (totalNotFiscal > 0) {
                        // For example, totalNotFiscal 15 with 5 excluded prints 5/8/10.0 and marks
                        // the exclusion as applied. When the excluded amount is zero or not
                        // smaller, the full value is printed and a later payment may still take
                        // the reduction.
                        if (TOTALE_FROM_DINAMICA_REPARTI != 0 && totalNotFiscal > TOTALE_FROM_DINAMICA_REPARTI) {
                            instance.writeCommand("5/8/" + Precision.round(Utils.substract(totalNotFiscal, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            escludiApplicato = true;
                        } else {
                            instance.writeCommand("5/8/" + Precision.round(totalNotFiscal, 2, BigDecimal.ROUND_HALF_UP) + "////");
                            escludiApplicato = false;
                        }
                        printBuonoActived = false;
                    }
                    // Card payments use code 4 and carry the suffix from checkPaymentPos(4). The
                    // suffix is empty unless the model reports isXml11() and the POS payment for
                    // code 4 is disabled.
                    if (fiscale.getCarte() != 0) {
                        if (fiscale.getCarte() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            // For example, cards of 20 with 5 excluded and not yet applied print
                            // 5/4/15.0 with the POS suffix.
                            instance.writeCommand("5/4/" + Precision.round(Utils.substract(fiscale.getCarte(), TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP) + "//" + checkPaymentPos(4) + "//");
                            escludiApplicato = true;
                        } else {
                            instance.writeCommand("5/4/" + fiscale.getCarte() + "//" + checkPaymentPos(4) + "//");
                        }
                        printBuonoActived = false;
                    }
                    sb.setLength(0);
                    // Credit is printed in one of three ways. When the venban is followed by an
                    // invoice, it is one 5/6/ line with NR/SF. Otherwise, under isXml70, it is a
                    // goods part 5/3/ NR/AL and a service part 5/5/ NR/SE. Without isXml70 it is a
                    // single plain 5/3/. The outer branch additionally subtracts the excluded
                    // amount from each printed value.
                    if (CREDITO_IMPORTO_VALUE != 0) {
                        if (CREDITO_IMPORTO_VALUE > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            if (configuration.isXml70()) {
                                if (fiscale.getVenban().isSegueFattura()) {
                                    sb.append("5/6/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/SF//");
                                    instance.writeCommand(sb.toString());
                                } else {
                                    // The goods part takes at most ALIQUOTA_BENE, and the service
                                    // part at most ALIQUOTA_SERVICE of what remains. With neither
                                    // a goods nor a service total, no credit line is printed on
                                    // this path.
                                    if (ALIQUOTA_BENE > 0) {
                                        sb.setLength(0);
                                        if (ALIQUOTA_BENE > CREDITO_IMPORTO_VALUE) {
                                            sb.append("5/3/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/AL//");
                                            CREDITO_IMPORTO_VALUE = 0.0;
                                        } else {
                                            sb.append("5/3/").append(Precision.round(Utils.substract(ALIQUOTA_BENE, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/AL//");
                                            CREDITO_IMPORTO_VALUE -= ALIQUOTA_BENE;
                                        }
                                        instance.writeCommand(sb.toString());
                                        sb.setLength(0);
                                    }
                                    if (ALIQUOTA_SERVICE > 0 && CREDITO_IMPORTO_VALUE > 0) {
                                        if (ALIQUOTA_SERVICE > CREDITO_IMPORTO_VALUE) {
                                            sb.append("5/5/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/SE//");
                                            // The item's own credit is updated together with the
                                            // local value, so after printing it holds what the
                                            // service part did not cover.
                                            fiscale.setCredito(0.0);
                                        } else {
                                            sb.append("5/5/").append(Precision.round(Utils.substract(ALIQUOTA_SERVICE, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/SE//");
                                            fiscale.setCredito(Utils.substract(fiscale.getCredito(), ALIQUOTA_SERVICE));
                                        }
                                        instance.writeCommand(sb.toString());
                                        sb.setLength(0);
                                    }
                                }
                            } else {
                                instance.writeCommand("5/3/" + Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            }
                            escludiApplicato = true;
                        } else if (configuration.isXml70()) {
                            sb.setLength(0);
                            if (fiscale.getVenban().isSegueFattura()) {
                                sb.append("5/6/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/SF//");
                                instance.writeCommand(sb.toString());
                            } else {
                                // For example, credit 30 with goods 20 and services 15 prints
                                // 5/3/20.0 NR/AL and leaves 10. It then prints 5/5/10.0 NR/SE and
                                // sets the item's credit to 0.
                                if (ALIQUOTA_BENE > 0) {
                                    if (ALIQUOTA_BENE > CREDITO_IMPORTO_VALUE) {
                                        sb.append("5/3/").append(Precision.round(CREDITO_IMPORTO_VALUE, 2, BigDecimal.ROUND_HALF_UP)).append("////NR/AL//");
                                        fiscale.setCredito(0.0);
                                        CREDITO_IMPORTO_VALUE = 0.0;
                                    } else {
                                        sb.append("5/3/").append(Precision.round(ALIQUOTA_BENE, 2, BigDecimal.ROUND_HALF_UP)).append("////NR/AL//");
                                        fiscale.setCredito(Utils.substract(fiscale.getCredito(), ALIQUOTA_BENE));
                                        CREDITO_IMPORTO_VALUE -= ALIQUOTA_BENE;
                                    }
                                    instance.writeCommand(sb.toString());
                                    sb.setLength(0);
                                }
                                if (ALIQUOTA_SERVICE > 0 && CREDITO_IMPORTO_VALUE > 0) {
                                    if (ALIQUOTA_SERVICE > CREDITO_IMPORTO_VALUE) {
                                        sb.append("5/5/").append(Precision.round(CREDITO_IMPORTO_VALUE, 2, BigDecimal.ROUND_HALF_UP)).append("////NR/SE//");
                                        fiscale.setCredito(0.0);
                                    } else {
                                        sb.append("5/5/").append(Precision.round(ALIQUOTA_SERVICE, 2, BigDecimal.ROUND_HALF_UP)).append("////NR/SE//");
                                        fiscale.setCredito(Utils.substract(fiscale.getCredito(), ALIQUOTA_SERVICE));
                                    }
                                    instance.writeCommand(sb.toString());
                                    sb.setLength(0);
                                }
                            }
                        } else {
                            instance.writeCommand("5/3/" + Precision.round(CREDITO_IMPORTO_VALUE, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        }
                        printBuonoActived = false;
                    }
                    // Cheques use code 2 and follow the same excluded-amount rule as cards.
                    if (fiscale.getAssegni() != 0) {
                        if (fiscale.getAssegni() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            instance.writeCommand("5/2/" + Precision.round(Utils.substract(fiscale.getAssegni(), TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            escludiApplicato = true;
                        } else {
                            instance.writeCommand("5/2/" + fiscale.getAssegni() + "////");
                        }
                        printBuonoActived = false;
                    }
                    // Custom payments print with their own ECR code and POS suffix. Under isXml70,
                    // a ticket-type payment prints the minimum denomination and a count with
                    // NR/TKT instead of an amount.
                    for (VenbanPayments payments : fiscale.getVenban().getCustomPayments()) {
                        sb.setLength(0);
                        if (payments.getTotale() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            if (configuration.isXml70()) {
                                if (payments.getTipo() != FormaPagamento.TipoPagamentoTicket) {
                                    sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(Utils.substract(payments.getTotale(), TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("//").append(checkPaymentPos(payments)).append("//");
                                    instance.writeCommand(sb.toString());
                                } else {
                                    // Ticket: numero di tagli minimi necessari a coprire l'importo
                                    final int numeroTicket = (int) Precision.round(Utils.substract(payments.getTotale(), TOTALE_FROM_DINAMICA_REPARTI) / payments.getTaglioMinimo(), 2, BigDecimal.ROUND_HALF_UP);
                                    sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(Utils.substract(payments.getTaglioMinimo(), TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/TKT/").append(numeroTicket).append("/");
                                    instance.writeCommand(sb.toString());
                                }
                            } else {
                                sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(Utils.substract(payments.getTotale(), TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP)).append("//").append(checkPaymentPos(payments)).append("//");
                                instance.writeCommand(sb.toString());
                            }
                            escludiApplicato = true;
                        } else if (configuration.isXml70()) {
                            if (payments.getTipo() != FormaPagamento.TipoPagamentoTicket) {
                                sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(payments.getTotale(), 2, BigDecimal.ROUND_HALF_UP)).append("//").append(checkPaymentPos(payments)).append("//");
                                instance.writeCommand(sb.toString());
                            } else {
                                final int numeroTicket = (int) Precision.round(payments.getTotale() / payments.getTaglioMinimo(), 2, BigDecimal.ROUND_HALF_UP);
                                sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(payments.getTaglioMinimo(), 2, BigDecimal.ROUND_HALF_UP)).append("////NR/TKT/").append(numeroTicket).append("/");
                                instance.writeCommand(sb.toString());
                            }
                        } else {
                            sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(payments.getTotale(), 2, BigDecimal.ROUND_HALF_UP)).append("//").append(checkPaymentPos(payments)).append("//");
                            instance.writeCommand(sb.toString());
                        }
                        printBuonoActived = false;
                    }
                    // The returned-goods amount prints as payment 9 before cash, so the cash line
                    // is always the last payment written.
                    if (response.getPagatoResoMerce() > 0) {
                        instance.writeCommand("5/9/" + Precision.round(response.getPagatoResoMerce(), 2, BigDecimal.ROUND_HALF_UP) + "////");
                    }
                    // Cash is printed last. With payment type 1 and isArrotondamentoDL(), the
                    // item's cash is first increased by getRestoValue(), and the changed value
                    // stays in the item.
                    if (fiscale.getContanti() != 0) {
                        if (fiscale.getVenban().getTipoPagamento() == 1 && configuration.isArrotondamentoDL()) {
                            fiscale.setContanti(fiscale.getContanti() + fiscale.getRestoValue());
                        }
                        if (fiscale.getContanti() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            instance.writeCommand("5/1/" + Precision.round(Utils.substract(fiscale.getContanti(), TOTALE_FROM_DINAMICA_REPARTI), 2, BigDecimal.ROUND_HALF_UP) + "////");
                        } else {
                            instance.writeCommand("5/1/" + Precision.round(fiscale.getContanti(), 2, BigDecimal.ROUND_HALF_UP) + "////");
                        }
                    } else {
                        // With no cash, a zero cash line closes the payment block in two cases.
                        // The first is gift or prepaid cards paid with a zero total outside
                        // isXml70. The second is a zero total, or a zero venban total while
                        // printBuonoActived survives, as long as nothing was paid back and
                        // totalNotFiscal stays below ALIQUOTA_MERCE.
                        final boolean pagatoConCarte = (fiscale.getGiftPayment() != null && !fiscale.getGiftPayment().isEmpty())
                                || (fiscale.getPrepagataPayment() != null && !fiscale.getPrepagataPayment().isEmpty());
                        if (pagatoConCarte && fiscale.getThisTotale() == 0 && !configuration.isXml70()) {
                            instance.writeCommand("5/1/" + Precision.round(0.0, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        } else if ((fiscale.getThisTotale() == 0 || fiscale.getVenban().getTotale() == 0 && printBuonoActived)
                                && (response.getPagatoResoMerce() == 0 && totalNotFiscal < ALIQUOTA_MERCE)) {
                            instance.writeCommand("5/1/" + Precision.round(0.0, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        }
                    }
                } catch (AxonMicrelecProtocolException payEx) {
                    // Errore -55006 durante i pagamenti: la prima riga risulta già stampata, salvo codice 16
                    if (!GESTIONE_ACCODAMENTO && payEx.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.PRINTER_ERROR
                            && !payEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("16"))
                        response.setFirstRowPrinted(true);
                    // Rethrown so the outer handler, seeing firstRowPrinted, tries to read back
                    // the stored document number before reporting the error.
                    throw payEx;
                }

                // Without queuing, reaching here means every payment line was accepted, so a later
                // failure triggers the read-back in the outer handler. In queued mode the flag is
                // set just before the queue is flushed.
                if (!GESTIONE_ACCODAMENTO)
                    response.setFirstRowPrinted(true);

                // Paper receipts print the extras now. The return value, true when any extra
                // section applies, picks the closing command below.
                if (fiscale.getEmailPerScDigitale().isEmpty())
                    isBuonoPrePrepagatoFiscale = printNonFiscalInScontrino(fiscale, totalNotFiscal);
                //Send command print and close fiscal receipt
                if (fiscale.getEmailPerScDigitale().isEmpty() && (isBuonoPrePrepagatoFiscale || protocolOld(modello))) {
                    // Paper receipts that printed extras, or that use the old protocol, close with
                    // 7/1/6//. All others close with m/, including every digital receipt.
                    instance.writeCommand("7/1/6//");
                } else {
                    instance.writeCommand("m/");
                }
                // Read-back of the last stored document. In queued mode this reply is replaced by
                // the one writeDoubleQ6 returns.
                AxonMicrelecReplyPacketData axonResponse = instance.writeCommand(isOlderFicalCore ? "X/" : ",/105");
                final String[] replyData;
                // Queued mode flushes here, and firstRowPrinted is set before the flush is
                // attempted.
                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    response.setFirstRowPrinted(true);
                    try {
                        axonResponse = instance.writeDoubleQ6();
                    } catch (AxonMicrelecProtocolException queueEx) {
                        // The error reply is split on '/'. When getIsG100() is false, two replies
                        // wait for the printer, send +/ and return status -550019: a four-field
                        // reply with 06 in field 2, or a longer reply with 06 in field 7. Any
                        // other error is returned unchanged.
                        final String[] queueData = queueEx.getReplyPacketData().getReceivedString().split("/");
                        if (!instance.getIsG100()) {
                            if (queueData.length == 4) {
                                if (queueData[2].equalsIgnoreCase("06")) {
                                    // Attesa finché la stampante non torna allo stato "00"
                                    boolean inAttesa = true;
                                    // This loop has no limit. It ends when checkPrinterStatus
                                    // returns, or throws with a reply whose first field is "00".
                                    while (inAttesa) {
                                        try {
                                            instance.checkPrinterStatus();
                                            inAttesa = false;
                                        } catch (AxonMicrelecProtocolException statusEx) {
                                            if (statusEx.getReplyPacketData().getReceivedString().split("/")[0].equalsIgnoreCase("00"))
                                                inAttesa = false;
                                        }
                                    }
                                    // After the wait, the printer gets +/ and the receipt is
                                    // reported with status -550019. The finally block still runs,
                                    // disconnecting again and unblocking the display.
                                    instance.writeCommand("+/");
                                    instance.disconnect();
                                    response.setResponseData(new AxonMicrelecReplyPacketData(-550019, null));
                                    return response;
                                }
                            } else if (queueData.length > 4 && queueData[7].equalsIgnoreCase("06")) {
                                // Attesa dello stato "00" per al massimo 200 controlli
                                boolean inAttesa = true;
                                int tentativi = 0;
                                // Bounded to 200 iterations. A check that succeeds only counts as
                                // one try; the loop ends early only on a failure whose first field
                                // is 00.
                                while (inAttesa && tentativi < 200) {
                                    try {
                                        instance.checkPrinterStatus();
                                    } catch (AxonMicrelecProtocolException statusEx) {
                                        if (statusEx.getReplyPacketData().getReceivedString().split("/")[0].equalsIgnoreCase("00"))
                                            inAttesa = false;
                                    }
                                    tentativi++;
                                }
                                instance.writeCommand("+/");
                                instance.disconnect();
                                response.setResponseData(new AxonMicrelecReplyPacketData(-550019, null));
                                return response;
                            }
                        }
                        // Any other queue error, or any error when getIsG100() is true, returns
                        // the printer's reply with no read-back.
                        instance.disconnect();
                        response.setResponseData(queueEx.getReplyPacketData());
                        return response;
                    }
                    // In queued mode the number is in field 10 of the flushed reply. Newer cores
                    // also take the Z closure from field 9 and the serial number from field 13.
                    replyData = axonResponse.getReceivedString().split("/");
                    if (isOlderFicalCore) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[10]);
                    } else if (replyData.length >= 13) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[10]);
                        zClosure = Utils.zeroIfNullOrEmptyToIntWClear(replyData[9]);
                        serialNumber = replyData[13];
                    }
                } else {
                    // Without queuing, older cores read the number from field 4. Newer cores read
                    // the Z closure from field 4, the number from field 5 and the serial number
                    // from field 8. Null or empty fields become 0 through
                    // zeroIfNullOrEmptyToIntWClear.
                    replyData = axonResponse.getReceivedString().split("/");
                    if (isOlderFicalCore) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[4]);
                    } else if (replyData.length >= 8) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[5]);
                        zClosure = Utils.zeroIfNullOrEmptyToIntWClear(replyData[4]);
                        serialNumber = replyData[8];
                    }
                }

                MainLogger.getInstance(mContext).writeLog("AXON HYDRA - STAMPATO SCONTRINO Num. " + fiscalNumberExt + " totale € " + fiscale.getVenban().getTotale());
                // Only a positive number marks the venban as printed and stores its Z closure and
                // serial number. A zero read-back leaves the venban unmarked.
                if (fiscalNumberExt > 0) {
                    response.setNumOperazione(fiscalNumberExt);
                    fiscale.getVenban().setzClosure(zClosure);
                    fiscale.getVenban().setMatricola(serialNumber);
                    fiscale.getVenban().setFiscaleStampato(true);
                }
            }
            // Refund documents follow the sale, one per mapRefund entry, and only when an amount
            // was paid back and isSpesa is false. A reply with 06 in field 2 is tolerated at every
            // step. Any other error returns at once with that reply.
            if (response.getPagatoResoMerce() > 0 && !mapRefund.isEmpty() && !isSpesa) {
                // Un documento di reso per ogni chiave; gli errori "06" vengono ignorati
                for (Map.Entry<Long, ArrayList<VenbanRow>> entry : mapRefund.entrySet()) {
                    if (!fiscale.getEmailPerScDigitale().isEmpty()) {
                        // When the receipt is digital, each refund document gets its own counter
                        // line.
                        instance.writeCommand("I/" + ItemStampaFiscale.digitalScIncrementa(mContext) + "/0/");
                    }
                    // KEY starts at 0, so the first row writes the refund header. Afterwards it
                    // equals the entry key, so later rows skip the header. A group whose key is 0
                    // writes the header again on every row.
                    long KEY = 0;
                    int idx = 1;
                    double totaleGruppo = 0;
                    for (final VenbanRow row : entry.getValue()) {
                        sb.setLength(0);
                        try {
                            if (KEY != entry.getKey() || entry.getKey() == 0) {
                                // The full reference form, with date, Z closure, number and
                                // serial, is used for commercial-document refunds, for an
                                // 11-character serial, or whenever isXml70 is false. Otherwise
                                // only the date is sent with a POS, VR or ND tag, and an
                                // unrecognised type falls back to ND.
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || (row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())) {
                                    instance.writeCommand("-/" + DateController.SF20Date(row.getDateReso()) + "/" + row.getzClosureReso() + "/" + row.getNumeroReso() + "/" + row.getMatricolaReso() + "/");
                                } else {
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                        sb.append("-/").append(DateController.SF20Date(row.getDateReso())).append("/////POS/");
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                        sb.append("-/").append(DateController.SF20Date(row.getDateReso())).append("/////VR/");
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()) || sb.length() == 0)//PER EVITARE SB VUOTO
                                        sb.append("-/").append(DateController.SF20Date(row.getDateReso())).append("/////ND/");
                                    instance.writeCommand(sb.toString());
                                }
                            }
                        } catch (AxonMicrelecProtocolException refundEx) {
                            if (!refundEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                response.setResponseData(refundEx.getReplyPacketData());
                                return response;
                            }
                        }

                        try {
                            final AliquotaIva aliquotaReso = dbHandler.getAliquotaIvaById(row.getIdIva());
                            // Ordinary refund rows print as 3/N/ with quantity 1 and the absolute
                            // row total. Discount rows print U/ and then a 4/ line, with flags
                            // 1/1/1 for MG and 0/0/1 for the others.
                            if (!row.isRowSconto()) {
                                instance.writeCommand("3/N/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/" + Math.abs(row.getTotale()) + "/" + aliquotaReso.getReparto() + "//");
                            } else {
                                try {
                                    instance.writeCommand("U/");
                                } catch (AxonMicrelecProtocolException subtotalEx) {
                                    if (!subtotalEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                        instance.disconnect();
                                        response.setResponseData(subtotalEx.getReplyPacketData());
                                        return response;
                                    }
                                }
                                if (row.getTipo().equalsIgnoreCase("MG")) {
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/1/1/");
                                } else
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                            }
                        } catch (AxonMicrelecProtocolException refundEx) {
                            if (!refundEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                response.setResponseData(refundEx.getReplyPacketData());
                                return response;
                            }
                        }

                        // Group total: RE rows and rows where isRowMag() holds add their absolute
                        // value, and every other row subtracts it. For example, an RE row of 20
                        // and an SC row of 5 give 15.
                        totaleGruppo += (row.getTipo().equalsIgnoreCase("RE") || row.isRowMag() ? 1 : -1) * Math.abs(row.getTotale());
                        try {
                            KEY = entry.getKey();
                            // Pagamento del reso dopo l'ultima riga del documento: the group's share of the refund
                            if (idx == entry.getValue().size())
                                instance.writeCommand("5/1/" + Precision.round(totaleGruppo, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        } catch (AxonMicrelecProtocolException refundEx) {
                            if (!refundEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                response.setResponseData(refundEx.getReplyPacketData());
                                return response;
                            }
                        }
                        // The row is marked as refunded after its commands, including when an 06
                        // error was tolerated.
                        dbHandler.setRefundVenbanRows(row);
                        idx++;
                    }
                }
            }

            // An attached delivery order has its status updated once the fiscal part is done.
            if (fiscale.getOrdineWydelivery() != null) {
                WycashController.UpdateInConsegnaOrdineWydelivery(mContext, fiscale.getCassiere(), fiscale.getOrdineWydelivery().getId());
            }
            // The category summary is a separate non-fiscal print and is skipped for isSpesa. Each
            // row shows the category total and its share of the venban total plus gift and prepaid
            // card payments: 25 out of 100 shows 25.0. When that sum is 0, every row shows 1.0.
            // totPerc accumulates category totals, so the TOTAL line prints their rounded sum.
            if (configuration.getStampaResocontoCategorie() && !isSpesa) {
                if (GESTIONE_ACCODAMENTO)
                    instance.startQueuing();
                instance.printNonFiscalEmptyLine();
                // Category totals for this venban are read from the database.
                final ArrayList<RF_ItemCategorie> itemsRes = dbHandler.getRescontoVenbanCategoria(fiscale.getVenban().getId());
                instance.printNonFiscalLine("STAMPA RESOCONTO CATEGORIE", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalBreakLine();
                double totPerc = 0.0;
                // Wide models use columns of 25, 14 and 9 characters, narrow ones 14, 10 and 7.
                // Descriptions are cut to the first column's width.
                final String rowFormat = lineTextPrinterProcol(modello) ? "%-25s%14s%9s" : "%-14s%10s%7s";
                final int substrPos = lineTextPrinterProcol(modello) ? 25 : 14;
                instance.printNonFiscalLine(String.format(rowFormat, "Categoria", "TOTAL", "%"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                double rowPerc;
                // The reference sum adds gift and prepaid card payments to the venban total.
                final double TOTAL_CON_INCASSI = fiscale.getVenban().getTotale() + fiscale.getTotaleGiftPayment() + fiscale.getTotalePrepagatePayment();
                for (final RF_ItemCategorie itemCat : itemsRes) {
                    totPerc += itemCat.getTotale();
                    if (TOTAL_CON_INCASSI == 0) {
                        rowPerc = 1.0;
                    } else {
                        rowPerc = itemCat.getTotale() * 100.0 / TOTAL_CON_INCASSI;
                    }
                    instance.printNonFiscalLine(String.format(rowFormat, Utils.substring(itemCat.getDescrizione(), substrPos), Utils.decimalFormat(itemCat.getTotale()), Utils.decimalFormat(rowPerc)), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(formatRow2(20), "TOTAL", Utils.decimalFormat(Precision.round(totPerc, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.writeCommand("7/1/6//");
                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    instance.writeDoubleQ6();
                }
            }

            // POS receipts print inside the current session. Passing false means no extra connect
            // and no disconnect, and errors propagate to this method's handlers.
            if (fiscale.getElectronicPaymentsPaid() != null && !fiscale.getElectronicPaymentsPaid().isEmpty())
                stampaRicevutaPos(fiscale.getElectronicPaymentsPaid(), false);

            // The change slip shows the number read back above, padded to four digits. It shows
            // 0000 when no number was read.
            if (fiscale.getImportoTicketResto() > 0)
                stampaRestoTicket(fiscale.getImportoTicketResto(), response.getNumOperazione());

            // A tallon slip is printed only for a sale that meets all of these: table id 0, not
            // takeaway or delivery, not isSpesa, tallon management on, stored tallon movements,
            // and no delivery order.
            if (!isSpesa && fiscale.getTavolo().getId() == 0 && !fiscale.getTavolo().isTipoAspDom() && configuration.isGestioneTallon() && dbHandler.checkExistsMovimentoWithTallon(fiscale.getTavolo()) && fiscale.getOrdineWydelivery() == null)
                stampaTallonScontrino(fiscale.getTavolo(), configuration);

            // Gift card payments are stored against the venban first. Each card whose profile asks
            // for it then gets a summary slip with its refreshed balance. The list is cleared
            // afterwards so this item cannot store or print the same payments twice.
            if (fiscale.getGiftPayment() != null && !fiscale.getGiftPayment().isEmpty()) {
                dbHandler.insertVenbanOperazionePayedCard(fiscale.getGiftPayment(), fiscale.getVenban().getId());

                //stampo i tag gift
                for (PayedCardBasic card : fiscale.getGiftPayment()) {
                    if (card.getProfilo().isRiepilogoScontrino()) {
                        card.updateSaldo(dbHandler.getGiftOperazioni(card.getId()));
                        stampaTallonsPayedCard(card, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, fiscale.getCassiere());
                    }
                }
                //reset tmp elements
                fiscale.getGiftPayment().clear();
            }
            if (fiscale.getPrepagataPayment() != null && !fiscale.getPrepagataPayment().isEmpty()) {
                //inserire l'operazione del prepagato
                dbHandler.insertVenbanOperazionePayedCard(fiscale.getPrepagataPayment(), fiscale.getVenban().getId());
                //stampare ricevuta
                for (PayedCardBasic card : fiscale.getPrepagataPayment()) {
                    if (card.getProfilo().isRiepilogoScontrino()) {
                        card.updateSaldo(dbHandler.getGiftOperazioni(card.getId()));
                        stampaTallonsPayedCard(card, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, fiscale.getCassiere());
                    }
                }
                //reset tmp elements
                fiscale.getPrepagataPayment().clear();
            }

            // Reached only when every step above succeeded.
            response.setResponseData(new AxonMicrelecReplyPacketData(0, ""));
        } catch (AxonMicrelecProtocolException ex) {
            //Controllo ultima riga in memoria fiscale stampata in precedenza
            if (!GESTIONE_ACCODAMENTO && response.isFirstRowPrinted()) {
                // Only without queuing and only once firstRowPrinted is set, the number of the
                // last stored document is read back, because a failure during payments or closing
                // may still leave the receipt stored. The venban is updated, but the response
                // keeps the original error.
                try {
                    final AxonMicrelecReplyPacketData axonResponse = instance.writeCommand(isOlderFicalCore ? "X/" : ",/105");
                    if (axonResponse.getStatus() == 0) {
                        final String[] data = axonResponse.getReceivedString().split("/");
                        if (isOlderFicalCore && data.length > 5)
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                        else if (data.length >= 8) {
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[5]);
                            zClosure = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                            serialNumber = data[8];
                        }
                    }
                } catch (AxonMicrelecProtocolException retryEx) {
                    // A PRINTER_ERROR reply may still carry the fields, so it is parsed the same
                    // way: older cores need more than five fields, newer ones at least eight.
                    if (retryEx.getReplyPacketData().getStatus() == AxonMicrelecReplyPacketData.PRINTER_ERROR) {
                        final String[] data = retryEx.getReplyPacketData().getReceivedString().split("/");
                        if (isOlderFicalCore && data.length > 5)
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                        else if (data.length >= 8) {
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[5]);
                            zClosure = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                            serialNumber = data[8];
                        }
                    }
                } catch (Exception ignored) {
                    // numero scontrino non leggibile: resta l'errore originale
                }
                if (fiscalNumberExt > 0) {
                    response.setNumOperazione(fiscalNumberExt);
                    fiscale.getVenban().setzClosure(zClosure);
                    fiscale.getVenban().setMatricola(serialNumber);
                    fiscale.getVenban().setFiscaleStampato(true);
                }
            }
            response.setResponseData(ex.getReplyPacketData());
        } catch (Exception e) {
            // Non-protocol exceptions become CONNECTION_ERROR with no read-back, whatever
            // firstRowPrinted says.
            manageConnectionError("STAMPA SCONTRINO FISCALE", e);
            response.setResponseData(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null));
        } finally {
            instance.disconnect();
            DisplayController.getInstance().setBlocked(false);
        }
        return response;
    }

	/**
	 * Prints the non-fiscal extras inside the open receipt, in this order: takeaway or table
	 * details, per-person share, customer, fidelity points, operator, footer, ticket number, notes
	 * and barcode. The sconto argument is the non-fiscal total, added back before the per-person
	 * split. The return value is true when at least one optional section applies, and
	 * stampaScontrinoFiscale uses it to pick the closing command.
	 */
	private boolean printNonFiscalInScontrino(ItemStampaFiscale isp, double sconto) throws AxonMicrelecProtocolException, Exception {
		Cliente c;
		if (isp.getVenban().getIdCliente() > 0) {
			// The customer is looked up here only to decide the return value; its block is printed
			// from a second lookup further down.
			c = dbHandler.getClienteById(isp.getVenban().getIdCliente());
		} else {
			c = null;
		}

		Tavolo t = isp.getTavolo();
		Sala sala = isp.getSala();

		Cassiere cassiere = isp.getCassiere();

		// True when at least one of these applies: takeaway or delivery with no delivery order id,
		// a per-person split over more than one cover, a customer, a fidelity summary for a
		// profile that is not a fixed or percentage discount, a ticket number, notes, or a
		// barcode.
		boolean readTimeOffServiceAfterLoad = (t != null && t.isTipoAspDom() && t.getIdOrdineWydelivery() == 0)
				||
				(configuration.isContoRomana() && isp.getNumeroCopertiRomana() > 1)
				||
				c != null
				||
				//Fidelity
				(ao.CheckWyfidelityLicenceActivation() && isp.getFidelity() != null
				&& isp.getFidelity().getProfilo().isRiepilogoScontrino()
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC))
				||
				//Ticket comande
				(configuration.getStampaTicketComande() > 0 && t != null && t.getId() == 0 && !t.isTipoAspDom() && isp.getOrdineWydelivery() == null)
					//Note Scontrino
				|| ( isp.getNote() != null && !isp.getNote().isEmpty() )
				||
				//Stampa Barcode nello scontrino
				configuration.isStampaScontrinoBarcode();

		// Digital receipts frame the extras with a break line before and after, but only when one
		// of the sections applies.
		if (readTimeOffServiceAfterLoad && !isp.getEmailPerScDigitale().isEmpty()) {
			//stampo una riga di stacco documento
			instance.printNonFiscalBreakLine();
		}

		if((t != null && t.isTipoAspDom() && t.getIdOrdineWydelivery() == 0)){
			// A table of type A is labelled ASPORTO and any other takeaway type DOMICILIO,
			// followed by the takeaway number.
			instance.printNonFiscalLine(
							(t.getType().equalsIgnoreCase("A") ? "ASPORTO": "DOMICILIO")
									+ " NUM #"+ t.getNumeroAsporto(),NO_PARAMS);
			instance.printNonFiscalLine(
							"CLIENTE " + saleTextPrinterProtocol(t.getDescrizione(), modello),NO_PARAMS);
			// Notes are printed only when the takeaway customer and its note exist;
			// stampaNoteTavolo then skips a blank note.
			if(t.getClienteAsporto() != null && t.getClienteAsporto().getNote() != null){
				stampaNoteTavolo(t);
			}
		}else if (isp.getEmailPerScDigitale().isEmpty() && ao.isRistorazione() && t != null && sala != null && t.getId() > 0 && t.getIdOrdineWydelivery() == 0 && configuration.getStampaTavoloSala()) {
			// Table and room are printed only when all of these hold: a paper receipt, restaurant
			// mode, a table with positive id, no delivery order, and the table-room option on.
			instance.printNonFiscalLine("TAVOLO-SALA", NO_PARAMS);
			instance.printNonFiscalLine(t.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS);
		}

		if (configuration.isContoRomana() && isp.getNumeroCopertiRomana() > 1) {
			instance.printNonFiscalEmptyLine();
			// For example, a total of 80 with 10 non-fiscal and 3 covers prints 30 per person.
			instance.printNonFiscalLine(
					"Tot. a persona : " + Utils.decimalFormat((isp.getVenban().getTotale() + sconto) / isp.getNumeroCopertiRomana()) + " Euro"
					,NO_PARAMS);
		}

		//Stampo i dati cliente
		if (isp.getVenban().getIdCliente() > 0) {
			// The customer block uses stampaCliente without the signature area.
			Cliente cl = dbHandler.getClienteById(isp.getVenban().getIdCliente());
			if (cl != null) {
				stampaCliente(cl, false);
			}
		}

		////////////////////////////////////////////////////////////
		//STAMPO IL RIEPILOGO DEI PUNTI WYFIDELITY SU SCONTRINO - inizio
		////////////////////////////////////////////////////////////
		if (ao.CheckWyfidelityLicenceActivation()
				&& isp.getFidelity() != null
				&& isp.getFidelity().getProfilo().isRiepilogoScontrino()
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)) {
			//copio i dati del fidelity
			Fidelity fidelityUpdated
					= new Fidelity(isp.getFidelity());
			// A copy is printed so the item's own fidelity object stays unchanged. Passing true
			// makes stampaStatoPuntiFidelity print the previous-balance layout inside this
			// session, with no connect or disconnect.
			fidelityUpdated.setPuntiGuadagnati(
					isp.getFidelity().getFinalPuntiGuadagnati());//imposto il totale dopo la validazione scontrino
			fidelityUpdated.setPuntiInUtilizzo(isp.getFidelity().getPuntiInUtilizzo());
			instance.printNonFiscalEmptyLine();
			stampaStatoPuntiFidelity(
					true,
					fidelityUpdated,
					cassiere);
			instance.printNonFiscalEmptyLine();
		}
		////////////////////////////////////////////////////////////
		//STAMPO IL RIEPILOGO DEI PUNTI WYFIDELITY SU SCONTRINO - fine
		////////////////////////////////////////////////////////////
		if (isp.getEmailPerScDigitale().isEmpty()) {
			if (configuration.getStampaCassiereAFineScontrino()) {
				instance.printNonFiscalEmptyLine();
				instance.printNonFiscalLine("OPERATORE", NO_PARAMS);
				// The operator id is left-padded with zeros to eight characters, so 42 becomes
				// 00000042.
				instance.printNonFiscalLine(
						String.format("%8s", cassiere.getId()).replace(' ', '0'),NO_PARAMS);
				instance.printNonFiscalEmptyLine();
			}
		}


		if (isp.getEmailPerScDigitale().isEmpty()) {
			// The configured footer rows print only on paper receipts.
			stampaPieScontrino();
		}

		//STAMPO il numero ticket per le vendite senza tavolo, non asporto/domicilio e non Wydelivery
		if (configuration.getStampaTicketComande() > 0 && t != null && t.getId() == 0 && !t.isTipoAspDom() && isp.getOrdineWydelivery() == null ) {

			//no ticket se esplicitamente richiesto dal tavolo acconto -> true
			if (!t.isTicketAccontoDisabled()) {

				// Ticket numbers are printed for counter sales with table id 0, not takeaway or
				// delivery, no delivery order, and ticket printing enabled. Setting 1 prints one
				// big number. Any other positive setting prints the numbering lines from
				// ComandeController, framed by the configured header and footer text.
				instance.printNonFiscalEmptyLine();

				if (configuration.getStampaTicketComande() == 1) {

					instance.printNonFiscalLine("TICKET NUMERO",new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					instance.printNonFiscalLine(
							String.valueOf(ComandeController.GetTicket(mContext, "")),
							DHEIGHT_CENTER_PARAMS);

				} else {

					ArrayList<String> numeriComandaBig = ComandeController.GetNumerazioneComandeTicket(modello.getModelloBase().getRowSize());

					if (!numeriComandaBig.isEmpty()) {

						if (!configuration.getTextHeaderCoda().isEmpty()) {
							for (String s : configuration.getTextHeaderCoda().split("\\n")) {
								instance.printNonFiscalLine(Utils.fixStringSf20(s),DHEIGHT_CENTER_PARAMS);
							}
						}

						for (String s : numeriComandaBig) {
							// Each numbering line is cut to the length lenHeaderDisplay gives for
							// the model.
							instance.printNonFiscalLine(
									Utils.substring(s, lenHeaderDisplay(modello)),
									new WritePrinterParams(false, true));
						}

						if (!configuration.getTextFooterCoda().isEmpty()) {
							instance.printNonFiscalEmptyLine();
							for (String s : configuration.getTextFooterCoda().split("\\n")) {
								instance.printNonFiscalLine(Utils.fixStringSf20(s), NO_PARAMS_CENTER);
							}
						}

					}
				}

				instance.printNonFiscalEmptyLine();
			}

		}

		////////////////////////////////////////////////////////////
		//Stampo le annotazioni scontrino -  Inizio
		////////////////////////////////////////////////////////////
		if ( isp.getNote() != null && !isp.getNote().isEmpty() ) {
			// Each note line may wrap, so printNonFiscalMultiLine is used.
			instance.printNonFiscalEmptyLine();
			instance.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER);
			for(Nota n : isp.getNote()){
				instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
			}
			instance.printNonFiscalEmptyLine();
		}
		////////////////////////////////////////////////////////////
		//Stampo le annotazioni scontrino -  Fine
		////////////////////////////////////////////////////////////

		//Stampa barcode sullo scontrino.
		if (configuration.isStampaScontrinoBarcode()) {
				if (isp.getEmailPerScDigitale().isEmpty()) {
					// Paper receipts print a barcode of the venban id left-padded with zeros to 13
					// digits, so id 1234 becomes 0000000001234.
					instance.writeCommand(
							"[/60/2/2" +
									"/73/13/"
									+ StringUtils.leftPad(String.valueOf(isp.getVenban().getId()), 13, "0")
									+ "//");

					//due righe vuote dopo il barcode se la stampante non usa il protocollo a riga
					if (!lineTextPrinterProcol(modello)) {
						instance.printNonFiscalEmptyLine(2);
					}
				} else {
					// Digital receipts carry the same padded id as a plain text line instead of
					// the barcode command.
					instance.printNonFiscalLine("BARCODE DOC " + StringUtils.leftPad(String.valueOf(isp.getVenban().getId()), 13, "0"), NO_PARAMS_CENTER);
				}
		}

		if (readTimeOffServiceAfterLoad && !isp.getEmailPerScDigitale().isEmpty()) {
			//stampo una riga di stacco documento
			instance.printNonFiscalBreakLine();
		}

		return readTimeOffServiceAfterLoad;
	}

	/**
	 * Prints a courtesy receipt: a non-fiscal list of items without prices, then the receipt
	 * number, date, operator, footers, notes and barcode. It sends ,/10 before queuing starts and
	 * ends with m/. Rows are skipped for RE type, a price at or below zero, or an excluded
	 * product. Because of the price test, a zero-priced row is skipped even when
	 * isPrintFiscalZero() is set.
	 */
	@Override
	public AxonMicrelecReplyPacketData stampaScontrinoCortesia(long idVenban) {
		Venban venban = dbHandler.getVenbanByIdVenban(idVenban);

		TreeNode<VenbanRow> nodes = dbHandler.getVenbanRowsByVenbanId(idVenban,false);

		instanceAxon();

		AxonMicrelecReplyPacketData axonMicrelecReplyPacketData;
		try {
			instance.checkPrinterStatus();

			instance.writeCommand(",/10");

			if(GESTIONE_ACCODAMENTO){
				instance.startQueuing();
			}

			// Retries while busy scale with the number of rows in the venban.
			instance.increaseRetryParametersIfBusy(nodes.getCurrentSize());
			//STAMPO L'INTESTAZIONE DEL NEGOZIO
			stampaIntestazione();

			instance.writeCommand("W/");

			instance.printNonFiscalLine("SCONTRINO CORTESIA", NO_PARAMS);

			instance.printNonFiscalEmptyLine();

			for (VenbanRow row : nodes.toValueList()) {
				//ESCLUDO LE RIGHE RE, quelle a prezzo zero (se non richieste) o negativo e i prodotti esclusi dallo scontrino
				if (((row.getTipo().equalsIgnoreCase("RE")) || ((!configuration.isPrintFiscalZero() && (row.getPrezzo() == 0)) && !row.getTipo().equalsIgnoreCase("ME")))
						|| row.getPrezzo() <= 0
						|| dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
					continue;
				}
				Prodotto prodotto = dbHandler.getProduct(new GetById(row.getIdProdotto()));
				if (prodotto != null) {
					// Weighted products print the quantity with three decimals and a comma, so
					// 0.25 shows as 0,250 kg X followed by the description. Narrow models split
					// this over two lines.
					if (prodotto.getaPeso()) {

						if (lineTextPrinterProcol(modello)) {
							instance.printNonFiscalLine(
									String.format("%-5s", Utils.replaceChar(String.format("%.3f", row.getQty()), ".", ",")) + " kg X " + String.format("%-36s", row.getDescrizioneProdottoEcr(36)),NO_PARAMS);
						} else {
							instance.printNonFiscalLine(
									String.format("%-12s", Utils.replaceChar(String.format("%.3f", row.getQty()) + " kg", ".", ",")),NO_PARAMS);
							instance.printNonFiscalLine(
									String.format("%-23s", " X " + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello)),NO_PARAMS);
						}

					} else {
						// Other products print the quantity cast to int, so 2.5 shows as 2. The
						// description is requested with 40 or 20 characters depending on the
						// model.
						if (lineTextPrinterProcol(modello)) {
							instance.printNonFiscalLine(
									String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-40s", row.getDescrizioneProdottoEcr(40)),NO_PARAMS);
						} else {
							instance.printNonFiscalLine(
									String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-20s", row.getDescrizioneProdottoEcr(20)),NO_PARAMS);

						}
					}
				} else {
					// A row whose product is no longer found uses the same layout as a
					// non-weighted product.
					if (lineTextPrinterProcol(modello)) {
						instance.printNonFiscalLine(
								String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-40s", row.getDescrizioneProdottoEcr(40)),NO_PARAMS);
					} else {
						instance.printNonFiscalLine(
								String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-20s", row.getDescrizioneProdottoEcr(20)),NO_PARAMS);
					}
				}
			}

			instance.printNonFiscalEmptyLine(2);

			// The reference uses the stored venban number and date string as they are.
			instance.printNonFiscalLine("NUM SCONTRINO : " + venban.getNumero(), NO_PARAMS);
			instance.printNonFiscalLine("DATA E ORA :" + venban.getData(), NO_PARAMS);

			if (configuration.getStampaCassiereAFineScontrino()) {
				instance.printNonFiscalLine("OPERATORE", NO_PARAMS);
				instance.printNonFiscalLine(
						String.format("%8s", venban.getIdCassiere()).replace(' ', '0'),NO_PARAMS);
			}

			stampaPieScontrino();

			ArrayList<Nota> note_scontrino = dbHandler.getNoteScontrinoByVenbanId(idVenban);
			if (note_scontrino != null && !note_scontrino.isEmpty()) {
				instance.printNonFiscalEmptyLine();
				instance.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER);
				for (Nota n : note_scontrino) {
					instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
				}

				instance.printNonFiscalEmptyLine();
			}

			//Stampa barcode sullo scontrino.
			if (configuration.isStampaScontrinoBarcode()) {
				// The barcode pads the requested id to 13 digits, the same form as on fiscal
				// receipts.
				instance.writeCommand(
						"[/60/2/2" +
								"/73/13/"
								+ StringUtils.leftPad(String.valueOf(idVenban), 13, "0")
								+ "//");
			}

			stampaPieNonFiscali();

			//STAMPO UNA LINEA VUOTA
			instance.printNonFiscalEmptyLine();

			instance.writeCommand("m/");

			if(GESTIONE_ACCODAMENTO){
				instance.stopQueing();
				instance.writeDoubleQ6();
			}

			axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(0, "");

		} catch (AxonMicrelecProtocolException e) {
			axonMicrelecReplyPacketData = e.getReplyPacketData();
		} catch (Exception e) {
			manageConnectionError("STAMPA SCONTRINO CORTESIA", e);

			axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
		} finally {
			instance.disconnect();
		}

		return axonMicrelecReplyPacketData;
	}
    
    /**
     * Reprints a stored receipt as a non-fiscal copy with prices, payments and total. The venban
     * and its rows are read before the link is opened. It prints the header and W/, then the rows,
     * the payment lines, the total, and the reference, customer, table and note blocks, and ends
     * with m/.
     */
    @Override
    public AxonMicrelecReplyPacketData ristampaScontrinoNonFiscale(long idVenban) {
        AxonMicrelecReplyPacketData data;
        Venban venban = dbHandler.getVenbanByIdVenban(idVenban);
        TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(idVenban, false);
        instanceAxon();
        try {
            this.instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) {
                this.instance.startQueuing();
            }
            this.instance.increaseRetryParametersIfBusy(rows.getCurrentSize());
            //ristampo l'intestazione
            this.stampaIntestazione();
            //start scontrino non fiscale
            instance.writeCommand("W/");
            // A spoken receipt text, when present, is printed in upper case using the default
            // locale.
            if (!venban.getScontrinoParlante().trim().isEmpty()) {
                this.instance.printNonFiscalLine(venban.getScontrinoParlante().toUpperCase(Locale.getDefault()), NO_PARAMS);
            }
            for (VenbanRow row : rows.toValueList()) {
                // SC rows print as a SCONTO line with their total. Other rows print when they have
                // a price, are ME rows, or isPrintFiscalZero() is set. RE rows are not filtered
                // here.
                if (row.getTipo().equalsIgnoreCase("SC")) {
                    this.instance.printNonFiscalLine(String.format(formatRow2(14), "SCONTO", Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                } else if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                    Prodotto prod = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                    if (prod != null) {
                        // Weighted products take three lines: the description, the net weight, and
                        // the weight times the discounted unit price next to the row total.
                        if (prod.getaPeso()) {
                            this.instance.printNonFiscalLine(saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello), NO_PARAMS);
                            String peso = "Netto " + Utils.threeDecimalFormat(row.getQty()) + " kg";
                            this.instance.printNonFiscalLine(peso, NO_PARAMS);
                            this.instance.printNonFiscalLine(String.format(formatRow2(12), Utils.threeDecimalFormat(row.getQty()) + " kg x " + Utils.decimalFormat(Math.abs(row.getPrezzoScontato())), Utils.decimalFormat(Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                        } else {
                            // A quantity other than 1 gets its own line first. Whole quantities
                            // print without decimals, as in 3 x followed by the price; fractional
                            // ones print the raw double.
                            if (row.getQty() != 1) {
                                if ((row.getQty() % 1) == 0) {
                                    this.instance.printNonFiscalLine(((int) row.getQty()) + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                                } else {
                                    this.instance.printNonFiscalLine(row.getQty() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                                }
                            }
                            this.instance.printNonFiscalLine(String.format(formatRow2(12), row.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                        }
                    } else {
                        if (row.getQty() != 1) {
                            if ((row.getQty() % 1) == 0) {
                                this.instance.printNonFiscalLine(((int) row.getQty()) + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                            } else {
                                this.instance.printNonFiscalLine(row.getQty() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                            }
                        }
                        this.instance.printNonFiscalLine(String.format(formatRow2(12), row.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                    }
                    // A discounted row adds a line with the percentage and the applied discount
                    // shown as negative.
                    if (row.getPrezzo() != row.getPrezzoScontato()) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(12), "SCONTO " + Utils.decimalFormat(row.getSconto()) + " %", "-" + Utils.decimalFormat(Precision.round(row.getScontoApplicato(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                    }
                }
            }
            this.instance.printNonFiscalEmptyLine();

            // The amount excluded from the fiscal total is subtracted from at most one payment
            // line: the first one greater than it. esclusoSottratto records that the subtraction has been
            // done. Example: excluded 10, cash 30, cards 15 prints cash 20 and cards 15. When the
            // excluded amount is 0, nothing is subtracted.
            double totaleEsclusoFiscale = dbHandler.getTotaleEsclusoFiscale(venban);
            // Movement type PR prints only the paga10 amount. It is reduced by the excluded amount
            // when it is larger than a non-zero exclusion.
            if (venban.getTipoMovimento().equalsIgnoreCase("PR")) {
                if ((venban.getPaga10() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0) {
                    this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(Utils.substract(venban.getPaga10(), totaleEsclusoFiscale))), NO_PARAMS);
                } else {
                    this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(venban.getPaga10())), NO_PARAMS);
                }
            } else {
                boolean esclusoSottratto = false;
                if (venban.getPaga1() != 0) {
                    if ((venban.getPaga1() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(Utils.substract(venban.getPaga1(), totaleEsclusoFiscale))), NO_PARAMS);
                        esclusoSottratto = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(venban.getPaga1())), NO_PARAMS);
                    }
                }
                if (venban.getPaga2() != 0) {
                    if ((venban.getPaga2() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CARTE ", Utils.decimalFormat(Utils.substract(venban.getPaga2(), totaleEsclusoFiscale))), NO_PARAMS);
                        esclusoSottratto = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CARTE ", Utils.decimalFormat(venban.getPaga2())), NO_PARAMS);
                    }
                }
                if (venban.getPaga3() != 0) {
                    if ((venban.getPaga3() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "ASSEGNI ", Utils.decimalFormat(Utils.substract(venban.getPaga3(), totaleEsclusoFiscale))), NO_PARAMS);
                        esclusoSottratto = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "ASSEGNI ", Utils.decimalFormat(venban.getPaga3())), NO_PARAMS);
                    }
                }
                // The credit label names invoices when isXml70 holds and the venban is followed by
                // an invoice.
                if (venban.getPaga4() != 0) {
                    String desc;
                    if (configuration.isXml70() && venban.isSegueFattura()) {
                        desc = "NON RISCOSSO FATTURE";
                    } else {
                        desc = "NON RISCOSSO";
                    }
                    if ((venban.getPaga4() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), desc, Utils.decimalFormat(Utils.substract(venban.getPaga4(), totaleEsclusoFiscale))), NO_PARAMS);
                        esclusoSottratto = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), desc, Utils.decimalFormat(venban.getPaga4())), NO_PARAMS);
                    }
                }
                //customPayment
                if (venban.getPaga5() != 0) {
                    // Payment slots 5 to 8 take their label from the matching payment form. A slot
                    // whose form is missing is not printed at all.
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(5);

                    if (pagamento != null) {
                        if ((venban.getPaga5() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga5(), totaleEsclusoFiscale))), NO_PARAMS);
                            esclusoSottratto = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga5())), NO_PARAMS);
                        }
                    }
                }

                if (venban.getPaga6() != 0) {
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(6);

                    if (pagamento != null) {
                        if ((venban.getPaga6() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga6(), totaleEsclusoFiscale))), NO_PARAMS);
                            esclusoSottratto = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga6())), NO_PARAMS);
                        }
                    }
                }

                if (venban.getPaga7() != 0) {
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(7);

                    if (pagamento != null) {
                        if ((venban.getPaga7() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga7(), totaleEsclusoFiscale))), NO_PARAMS);
                            esclusoSottratto = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga7())), NO_PARAMS);
                        }
                    }
                }

                if (venban.getPaga8() != 0) {
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(8);

                    if (pagamento != null) {
                        if ((venban.getPaga8() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga8(), totaleEsclusoFiscale))), NO_PARAMS);
                            esclusoSottratto = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga8())), NO_PARAMS);
                        }
                    }
                }

                //pagamenti custom
                for (VenbanPayments s : venban.getCustomPayments()) {
                    if ((s.getTotale() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !esclusoSottratto) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), s.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(s.getTotale(), totaleEsclusoFiscale))), NO_PARAMS);
                        esclusoSottratto = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), s.getDescrizione(countSub(14)), Utils.decimalFormat(s.getTotale())), NO_PARAMS);
                    }
                }
            }

            // The total adds paga1 through paga9 and subtracts the excluded amount: cash 30 and
            // cards 15 with 10 excluded print 35. paga10, printed for PR movements, is not part of
            // this sum.
            this.instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4() + venban.getPaga1() + venban.getPaga3() + venban.getPaga2() + venban.getPaga5() + venban.getPaga6() + venban.getPaga7() + venban.getPaga8() + venban.getPaga9(), totaleEsclusoFiscale), 2, BigDecimal.ROUND_HALF_UP))), DHEIGHT_PARAMS);
            this.instance.printNonFiscalEmptyLine();
            this.instance.printNonFiscalLine("NUM SCONTRINO : " + venban.getNumero(), NO_PARAMS);
            this.instance.printNonFiscalLine("DATA E ORA :" + venban.getData(), NO_PARAMS);

            // When the venban is followed by an invoice, the customer block includes room for a
            // signature.
            if (venban.isSegueFattura() && venban.getIdCliente() > 0) {
                Cliente cliente = dbHandler.getClienteById(venban.getIdCliente());
                if (cliente != null) {
                    this.stampaCliente(cliente, true);
                }
            }

            if (configuration.getStampaCassiereAFineScontrino()) {
                this.instance.printNonFiscalLine("OPERATORE", NO_PARAMS);
                this.instance.printNonFiscalLine(String.format("%" + 8 + "s", venban.getIdCassiere()).replace(' ', '0'), NO_PARAMS);
            }

            this.stampaPieNonFiscali();

            // The table and room block needs both ids set, both records found, and the table-room
            // option on.
            if (venban.getIdTavolo() != 0 && venban.getIdSala() != 0 && configuration.getStampaTavoloSala()) {
                Tavolo tavolo = dbHandler.getTavoloById(venban.getIdTavolo());
                Sala sala = dbHandler.getSalaById(venban.getIdSala());
                if (tavolo != null && sala != null) {
                    this.instance.printNonFiscalEmptyLine();
                    this.instance.printNonFiscalLine(saleTextPrinterProtocol("TAVOLO-SALA", modello), NO_PARAMS);
                    this.instance.printNonFiscalLine(saleTextPrinterProtocol(tavolo.getDescrizione() + "-" + sala.getDescrizione(), modello), NO_PARAMS);
                }
            }

            //annotazioni dello scontrino
            ArrayList<Nota> annotazioni = dbHandler.getNoteScontrinoByVenbanId(idVenban);
            if (annotazioni != null && !annotazioni.isEmpty()) {
                this.instance.printNonFiscalEmptyLine();
                this.instance.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER);
                for (Nota a : annotazioni) {
                    this.instance.printNonFiscalMultiLine(Utils.fixStringSf20(a.getLine()), NO_PARAMS);
                }
                this.instance.printNonFiscalEmptyLine();
            }

            if (configuration.isStampaScontrinoBarcode()) {
                instance.writeCommand("[/60/2/2/73/13/" + StringUtils.leftPad(String.valueOf(idVenban), 13, "0") + "//");
                this.instance.printNonFiscalEmptyLine();
            }

            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                this.instance.stopQueing();
                this.instance.writeDoubleQ6();
            }
            data = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            data = e.getReplyPacketData();
        } catch (Exception e) {
            this.manageConnectionError("RISTAMPA SCONTRINO NON FISCALE", e);
            data = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            this.instance.disconnect();
        }
        return data;
    }
    
    /**
     * Prints a customer block inside an already open print; it neither connects nor closes.
     * Subject type 1 shows first and last name, and any other type shows the company name. The
     * name is cut into pieces of the model row size, so a 40-character name on a 32-column model
     * prints as 32 and 8 characters. Empty phone, tax code and VAT number lines are skipped. firma
     * adds blank lines around a FIRMA CLIENTE label.
     */
    public void stampaCliente(Cliente cliente, boolean firma) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("RIFERIMENTO RIEPILOGATIVO", NO_PARAMS_CENTER);
        instance.printNonFiscalEmptyLine();
        String name = cliente.getRagioneSociale();
        if (cliente.getTipoSoggetto() == 1) {
            name = cliente.getNome() + " " + cliente.getCognome();
        }
        for (String row : name.split("(?<=\\G.{" + modello.getRowSize() + "})")) {
            instance.printNonFiscalLine(Utils.fixStringSf20(row), NO_PARAMS_CENTER);
        }
        for (String info : cliente.getIndirizzoInfoToPrintArray(modello.getRowSize())) {
            instance.printNonFiscalLine(Utils.fixStringSf20(info), NO_PARAMS_CENTER);
        }
        if (!cliente.getPhone().trim().isEmpty()) {
            instance.printNonFiscalLine(Utils.fixStringSf20(cliente.getPhone()), NO_PARAMS_CENTER);
        }
        if (!cliente.getCf().trim().isEmpty()) {
            instance.printNonFiscalLine(Utils.fixStringSf20(cliente.getCf()), NO_PARAMS_CENTER);
        }
        if (!cliente.getPiva().trim().isEmpty()) {
            instance.printNonFiscalLine(Utils.fixStringSf20(cliente.getPiva()), NO_PARAMS_CENTER);
        }
        if (firma) {
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("FIRMA CLIENTE", NO_PARAMS);
            instance.printNonFiscalEmptyLine(4);
        }
        instance.printNonFiscalEmptyLine();
    }
    
    /**
     * Returns the Z report number from the printer, or 0 after any failure. Protocol errors are
     * also logged with the received string.
     */
    public int getZClosure() {
        instanceAxon();
        try {
            this.instance.checkPrinterStatus();
            return this.instance.getZReportNumber();
        } catch (AxonMicrelecProtocolException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("GET Z CLOUSE - " + e.getReplyPacketData().getReceivedString());
            return 0;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return 0;
        } finally {
            this.instance.disconnect();
        }

    }
    
    /**
     * Prints up to seven centred header rows from the stored heading, skipping empty ones. Nothing
     * is printed when no heading is stored. Runs inside the caller's session.
     */
    private void stampaIntestazione() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione header = dbHandler.getIntestazione();
        if (header != null) {
            if (!StringUtils.isEmpty(header.getRow1())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow1()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow2())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow2()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow3())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow3()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow4())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow4()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow5())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow5()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow6())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow6()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow7())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow7()), NO_PARAMS_CENTER);
            }
        }
    }

    /**
     * Prints the five pre-bill footer rows from the stored heading, skipping empty ones, inside
     * the caller's session.
     */
    private void stampaPiePreconto() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione intestazione = dbHandler.getIntestazione();
        if (intestazione != null) {
            if (!StringUtils.isEmpty(intestazione.getPiepr1()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr1()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr2()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr2()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr3()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr3()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr4()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr4()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr5()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr5()), NO_PARAMS_CENTER);
        }
    }

    /**
     * Prints the five receipt footer rows from the stored heading, skipping empty ones, inside the
     * caller's session.
     */
    private void stampaPieScontrino() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione intestazione = dbHandler.getIntestazione();
        if (intestazione != null) {
            if (!StringUtils.isEmpty(intestazione.getPie1()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie1()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie2()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie2()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie3()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie3()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie4()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie4()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie5()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie5()), NO_PARAMS_CENTER);
        }
    }

    /**
     * Prints the five non-fiscal footer rows only when onePieNFIssIsFill() is true, skipping empty
     * ones.
     */
    private void stampaPieNonFiscali() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione intestazione = dbHandler.getIntestazione();
        if (intestazione != null && intestazione.onePieNFIssIsFill()) {
            if (!StringUtils.isEmpty(intestazione.getPienf1()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf1()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf2()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf2()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf3()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf3()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf4()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf4()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf5()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf5()), NO_PARAMS_CENTER);
        }
    }

    /**
     * Sends 7/0/4/ followed by the given payload, with no status check. Protocol errors return the
     * printer's reply, and other exceptions return status -55002.
     */
    public AxonMicrelecReplyPacketData showImageOnDisplay(String command) {
        instanceAxon();
        try {
            instance.writeCommand("7/0/4/" + command + "/");
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new AxonMicrelecReplyPacketData(-55002, "");
        } finally {
            instance.disconnect();
        }
    }

    /**
     * @return restituisce il codice di errore; in caso di OK msg = '' (stringa vuota)
     */
    @Override
    public AxonMicrelecReplyPacketData writeOnDisplay(CommandMonitorFiscale commandMonitorFiscale) {
        // Writes two display lines with 7/0/1/ and 7/0/2/. A command that is not a text command
        // sends nothing and still returns status 0. Errors come back as in showImageOnDisplay.
        instanceAxon();
        try {
            if (commandMonitorFiscale instanceof TextMonitorFiscale) {
                instance.writeCommand("7/0/1/" + ((TextMonitorFiscale) commandMonitorFiscale).getLineOne() + "/");
                instance.writeCommand("7/0/2/" + ((TextMonitorFiscale) commandMonitorFiscale).getLineTwo() + "/");
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            instance.disconnect();
            return e.getReplyPacketData();
        } catch (Exception e) {
            instance.disconnect();
            DebugLogger.getInstance().writeException(e);
        }
        return new AxonMicrelecReplyPacketData(-55002, "");
    }

    /**
     * Prints a discount voucher for change inside the caller's session. It shows the amount, the
     * current time, and the document number padded with zeros to four digits, so 7 prints as 0007.
     * It closes with 7/1/6// and queues only when GESTIONE_ACCODAMENTO is set.
     */
    private void stampaRestoTicket(double resto, int documentNumber) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (GESTIONE_ACCODAMENTO)
            instance.startQueuing();
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("BUONO SCONTO", DHEIGHT_CENTER_PARAMS);
        instance.printNonFiscalLine(String.format("Importo Euro  %7s", Utils.decimalFormat(resto)), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("Riferimento doc. commerciale :", NO_PARAMS_CENTER);
        instance.printNonFiscalLine(DateController.internTodayNoSec(), NO_PARAMS_CENTER);
        instance.printNonFiscalLine("Numero doc. " + Utils.addCharFirst(String.valueOf(documentNumber), 4, '0'), NO_PARAMS_CENTER);
        instance.writeCommand("7/1/6//");
        if (GESTIONE_ACCODAMENTO) {
            instance.stopQueing();
            instance.writeDoubleQ6();
        }
    }

    /**
     * @param cassiere    cassiere che ha effettuato il movimento
     * @param scortas     lista di scorte da stampare
     * @param is_carico   se è in carico o scarico
     * @return restituisce il codice di errore; in caso di OK msg = '' (stringa vuota)
     */
    @Override
    public AxonMicrelecReplyPacketData stampaMovimentiScarto(Cassiere cassiere, ArrayList<Scorta> scortas, boolean is_carico) {
        // Prints a stock load or unload list. Codes are cut to 8 characters and descriptions to 30
        // or 13. Quantities are shown as absolute values rounded to three decimals, so an unload
        // of -2.5 prints 2.5. Entries without a product are skipped.
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");
            if (GESTIONE_ACCODAMENTO)
                instance.startQueuing();

            stampaIntestazione();
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("STAMPA MOVIMENTO SCORTE", BOLD_CENTER_PARAMS);
            instance.printNonFiscalEmptyLine();
            if (is_carico)
                instance.printNonFiscalLine("Carico scorte", BOLD_PARAMS);
            else
                instance.printNonFiscalLine("Scarico scorte", BOLD_PARAMS);
            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            instance.printNonFiscalEmptyLine();

            String textLine = lineTextPrinterProcol(modello) ? "%-8s%-30s%10s" : "%-8s%-13s%10s";
            instance.printNonFiscalLine(String.format(textLine, "Codice", "Descrizione", "Q.ta Scorta"), BOLD_PARAMS);
            int sizeDescr = lineTextPrinterProcol(modello) ? 30 : 13;
            instance.printNonFiscalEmptyLine();
            for (Scorta scorta : scortas) {
                if (scorta.getProdotto() != null) {
                    instance.printNonFiscalLine(
                            String.format(textLine, Utils.substring(scorta.getProdotto().getCodice(), 8),
                                    scorta.getProdotto().getDescrizione(sizeDescr),
                                    Utils.substring(String.valueOf(Precision.round((scorta.getScorta() < 0 ? -scorta.getScorta() : scorta.getScorta()), 3, BigDecimal.ROUND_HALF_UP)), 9)), NO_PARAMS);
                }
            }

            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA MOVIMENTI SCARTO",e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints POS receipts for every printable item, once per requested copy. boolean_check_status
     * decides who owns the link. With true, it connects, checks the status, returns errors as
     * replies and disconnects. With false, it works in the caller's open session and rethrows
     * errors to the caller. The result is status -550021 when nothing was printable and 0
     * otherwise.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaRicevutaPos(HashMap<String, ElectronicPaymentStructure> mRisultatiTransazione, boolean boolean_check_status) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        boolean isPrinted = false;
        try {
            if (boolean_check_status) {
                instanceAxon();
                instance.checkPrinterStatus();
            }
            for (Map.Entry<String, ElectronicPaymentStructure> entry : mRisultatiTransazione.entrySet()) {
                for (ElectronicPaymentItem electronicPaymentItem : entry.getValue().getElectronicPaymentItems()) {
                    if (electronicPaymentItem.canPrint()) {
                        if (GESTIONE_ACCODAMENTO)
                            instance.startQueuing();
                        for (int indexCopiedRicevute = 0; indexCopiedRicevute < electronicPaymentItem.getPaymentResponse().getCopie(); indexCopiedRicevute++) {
                            instance.printNonFiscalEmptyLine();
                            // The receipt text is split into blocks on three newlines and then
                            // into single lines, each centred to the model row size; each copy
                            // ends with 7/1/6//.
                            String[] brokenReceiptRows = electronicPaymentItem.getPaymentResponse().getRicevuta().split("\\n\\n\\n");
                            for (String brokenText : brokenReceiptRows) {
                                String[] brokenRows = brokenText.split("\\n");
                                for (String brokenRow : brokenRows) {
                                    instance.printNonFiscalLine(Utils.centerString(Utils.fixStringSf20(brokenRow), modello.getModelloBase().getRowSize()), NO_PARAMS);
                                }
                            }
                            instance.writeCommand("7/1/6//");
                        }
                        if (GESTIONE_ACCODAMENTO) {
                            instance.stopQueing();
                            instance.writeDoubleQ6();
                        }
                        isPrinted = true;
                    }
                }
            }
        } catch (AxonMicrelecProtocolException e) {
            if (!boolean_check_status)
                throw e;
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError(" STAMPA RICEVUTA POS",e);
            if (!boolean_check_status)
                throw e;
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            if (boolean_check_status)
                instance.disconnect();
        }
        return new AxonMicrelecReplyPacketData(!isPrinted ? -550021 : 0, "");
    }

    /**
     * Prints the terminal code, licence and location id from the given codes object. Here queuing
     * starts before the status check, whereas the other prints check first.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaGybWebCodes(GYBWebCodes gybWebCodes) {
        instanceAxon();
        try {
            if (GESTIONE_ACCODAMENTO)
                instance.startQueuing();
            instance.checkPrinterStatus();
            instance.printNonFiscalLine("CODICI WEB GET YOUR BILL", NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Codice Terminale", NO_PARAMS);
            instance.printNonFiscalLine(gybWebCodes.getCode(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Codice Licenza", NO_PARAMS);
            instance.printNonFiscalLine(gybWebCodes.getLicense(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Id Esercente", NO_PARAMS);
            instance.printNonFiscalLine(gybWebCodes.getLocationId(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("stampaGybWebCodes",e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints a pre-bill, repeating the whole printout for each copy, each with its own queue.
     * Takeaway tables show customer, notes and delivery time. Other tables show table and room in
     * restaurant mode, then the account name. Cover rows O are gathered into one line after the
     * others and C rows are dropped. Products excluded from the pre-bill are neither printed nor
     * totalled.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaPreconto(ItemStampaPreconto preconto, int copie) {
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            for (int copia = 0; copia < copie; copia++) {
                if (GESTIONE_ACCODAMENTO) {
                    instance.startQueuing();
                }
                stampaIntestazione();
                instance.printNonFiscalEmptyLine(2); // fare prima linea vuota con due spaziature

                if (preconto.getTavolo().isTipoAspDom()) {
                    instance.printNonFiscalLine("DATI " + (preconto.getTavolo().getType().equalsIgnoreCase("A") ? "ASPORTO" : "DOMICILIO") + " NUM #" + preconto.getTavolo().getNumeroAsporto(),
                            NO_PARAMS_CENTER);
                    instance.printNonFiscalLine("CLIENTE", NO_PARAMS);
                    instance.printNonFiscalLine(preconto.getTavolo().getDescrizione(), NO_PARAMS_CENTER);
                    instance.printNonFiscalMultiLine(Utils.fixStringSf20(preconto.getTavolo().getNote()), NO_PARAMS);
                    instance.printNonFiscalLine("DATA E ORA CONSEGNA", NO_PARAMS_CENTER);
                    instance.printNonFiscalLine(preconto.getTavolo().getDataoraConsegnaFormattato(mContext).replace("/", "-"), NO_PARAMS);
                } else {
                    if (ao.isRistorazione()) {
                        instance.printNonFiscalLine("Tavolo: " + preconto.getTavolo().getDescrizione(), NO_PARAMS);
                        instance.printNonFiscalLine("Sala: " + preconto.getSala().getDescrizione(), NO_PARAMS);
                    }

                    // The account name comes from the stored account of this table when one is
                    // found; otherwise Conto num is printed with the number.
                    Conto contoTavolo = dbHandler.getContoTavolo(preconto.getNConto(), preconto.getTavolo().getId());
                    if (contoTavolo != null) {
                        instance.printNonFiscalLine(contoTavolo.getDescrizione(), NO_PARAMS);
                    } else {
                        instance.printNonFiscalLine("Conto num: " + preconto.getNConto(), NO_PARAMS);
                    }
                }

                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalBreakLine();
                // i coperti vengono raggruppati e stampati dopo le altre righe
                boolean skip = false;
                double totale = 0, totaleCoperti = 0;
                int numCoperti = 0;
                for (Iterator<? extends RigaVenditaAbstract> iterator = preconto.getMovimentRisto().iterator(); iterator.hasNext(); ) {
                    skip = false;
                    RigaVenditaAbstract rva = iterator.next();
                    // A row with total 0 is skipped unless isPrintPRZero() is set or it is an ME
                    // row.
                    if (!configuration.isPrintPRZero() && rva.getTotale() == 0 && !rva.getTipo().equalsIgnoreCase("ME")) {
                        continue;
                    }
                    if (rva.getTipo().equalsIgnoreCase("C"))
                        continue;

                    // For example, cover rows of quantity 2 worth 4 and quantity 1 worth 2 give 3
                    // covers and 6, printed later as 3 x 2.00 and a cover line of 6.
                    if (rva.getTipo().equalsIgnoreCase("O")) {
                        numCoperti += rva.getQty();
                        totaleCoperti += rva.getTotale();
                    } else if (rva.getTipo().equalsIgnoreCase("SC")) {
                        instance.printNonFiscalLine(String.format(formatRow2(12), rva.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(rva.getTotale())), NO_PARAMS);
                    } else {
                        // se e' una riga di un prodotto allora ritorna 0 o 1 in base al controllo del parametro del prodotto a cui si riferisce
                        int escludi = dbHandler.getEscludiPrecontoByProductId(rva.getIdProdotto());
                        if (escludi != 0) {
                            skip = true;
                        } else {
                            // A single item prints on one line. Several items print a quantity
                            // line first, then a description requested with 35 characters.
                            if (rva.getQty() == 1) {
                                instance.printNonFiscalLine(String.format(formatRow2(12), rva.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(rva.getQty() * rva.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                            } else {
                                if (rva.getQty() % 1 == 0) { //Intero
                                    instance.printNonFiscalLine(((int) rva.getQty()) + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), NO_PARAMS);
                                } else {
                                    instance.printNonFiscalLine(rva.getQty() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), NO_PARAMS);
                                }

                                instance.printNonFiscalLine(String.format(formatRow2(12), rva.getDescrizioneProdottoEcr(35), Utils.decimalFormat(Precision.round(rva.getQty() * rva.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                            }
                            if (rva.getPrezzo() != rva.getPrezzoScontato()) {
                                instance.printNonFiscalLine(String.format(formatRow2(12), "SCONTO " + Utils.decimalFormat(rva.getSconto()) + " %", "-" + Utils.decimalFormat(rva.getScontoApplicato())), NO_PARAMS);
                            }
                        }
                    }
                    if(!skip){
                        totale += rva.getTotale();
                    }
                }

                if (totaleCoperti != 0) {
                    instance.printNonFiscalLine(numCoperti + " x " + Utils.decimalFormat(totaleCoperti / numCoperti), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(formatRow2(12), Utils.substring(configuration.getDescrizioneCoperto(), countSub(12)), Utils.decimalFormat(totaleCoperti)), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(formatRow2(12), "TOTAL", Utils.decimalFormat(totale)), DHEIGHT_PARAMS);

                // When a payment is given, change is printed only if the payment exceeds the
                // total. For example, a total of 37.50 paid with 50 prints change of 12.50.
                if (preconto.getPagamento() > 0) {
                    instance.printNonFiscalLine(String.format(formatRow2(12), "PAGAMENTO", Utils.decimalFormat(preconto.getPagamento())), NO_PARAMS);
                    double resto = Utils.substract(totale, preconto.getPagamento());
                    if (resto < 0)
                        instance.printNonFiscalLine(String.format(formatRow2(12), "RESTO", Utils.decimalFormat(Math.abs(resto))), NO_PARAMS);

                }

                instance.printNonFiscalBreakLine();

                instance.printNonFiscalEmptyLine();
                if (numCoperti != 0) {
                    instance.printNonFiscalLine("Num. " + Utils.fixStringSf20(configuration.getDescrizioneCoperto()) + ": " + numCoperti, NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }
                // The per-person share divides the printed total by the number of split covers.
                if (configuration.isContoRomana() && preconto.getNumeroCopertiRomana() > 1) {
                    instance.printNonFiscalLine("Tot. a Persona:" + Utils.decimalFormat(totale / preconto.getNumeroCopertiRomana()) + " Euro", NO_PARAMS);
                }

                stampaPiePreconto();
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Operatore", NO_PARAMS);
                instance.printNonFiscalLine(String.format("%8s", preconto.getOperatore().getId()).replace(' ', '0'), NO_PARAMS);
                // Ticket numbers follow the same rules as on receipts and are skipped when the
                // table has ticket printing disabled.
                if (configuration.getStampaTicketComande() > 0 && !preconto.getTavolo().isTicketAccontoDisabled()) {
                    instance.printNonFiscalEmptyLine();
                    if (configuration.getStampaTicketComande() == 1) {
                        instance.printNonFiscalLine("TICKET NUMERO", BOLD_CENTER_PARAMS);
                        instance.printNonFiscalLine(String.valueOf(ComandeController.GetTicket(mContext, "")), DHEIGHT_CENTER_PARAMS);
                    } else {
                        ArrayList<String> numerazioneComandeTicket = ComandeController.GetNumerazioneComandeTicket(modello.getModelloBase().getRowSize());
                        if (!numerazioneComandeTicket.isEmpty()) {
                            if (!configuration.getTextHeaderCoda().isEmpty()) {
                                for (String riga : configuration.getTextHeaderCoda().split("\\n")) {
                                    instance.printNonFiscalLine(Utils.fixStringSf20(riga), DHEIGHT_CENTER_PARAMS);
                                }
                            }
                            for (String riga : numerazioneComandeTicket) {
                                instance.printNonFiscalLine(Utils.substring(riga, lenHeaderDisplay(modello)), new WritePrinterParams(false, true));
                            }
                            if (!configuration.getTextFooterCoda().isEmpty()) {
                                instance.printNonFiscalEmptyLine();
                                for (String riga : configuration.getTextFooterCoda().split("\\n")) {
                                    instance.printNonFiscalLine(Utils.fixStringSf20(riga), NO_PARAMS_CENTER);
                                }
                            }

                        }

                    }
                    instance.printNonFiscalEmptyLine();
                }
                instance.writeCommand("m/");
                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    instance.writeDoubleQ6();
                }
            }
            return new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA PRECONTO", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints a fidelity points summary. With saldoPrecedente true, it runs inside the caller's
     * receipt and shows previous balance, used, earned and available points. With false, it opens
     * its own session, prints taken, used and available points and the operator, ends with m/, and
     * disconnects in the finally block. Protocol errors are not caught here and reach the caller.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaStatoPuntiFidelity(boolean saldoPrecedente, Fidelity fidelity, Cassiere cassiere) throws Exception {
        try {

        if (!saldoPrecedente) {
            instanceAxon();
            instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }

            instance.printNonFiscalLine("SALDO PUNTI ", NO_PARAMS_CENTER);
        }


        instance.printNonFiscalEmptyLine();

        if (lineTextPrinterProcol(modello)) {
            instance.printNonFiscalLine("NOMINATIVO : " + fidelity.getNome() + " " + fidelity.getCognome(), NO_PARAMS);
        } else {
            instance.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
            instance.printNonFiscalLine(fidelity.getNome() + " " + fidelity.getCognome(), NO_PARAMS);
        }
        String formato;
        if (lineTextPrinterProcol(modello)) {
            formato = "%-20s%14s";
        } else {
            formato = "%-18s%13s";
        }
        instance.printNonFiscalLine(String.format("%-13s%s", "NUM. CARD : ", fidelity.getFidelityCard()), NO_PARAMS);
        if (saldoPrecedente) {
            // The previous balance is points taken minus points used: 120 taken and 20 used gives
            // 100.
            instance.printNonFiscalLine(String.format(formato, "SALDO PRECEDENTE :", (fidelity.getPuntiPresi() - fidelity.getPuntiUsati())), NO_PARAMS);
            instance.printNonFiscalLine(String.format(formato, "UTILIZZATI :", fidelity.getPuntiInUtilizzo()), NO_PARAMS);
            instance.printNonFiscalLine(String.format(formato, "GUADAGNATI :", fidelity.getPuntiGuadagnati()), NO_PARAMS);
            instance.printNonFiscalLine(String.format(formato, "DISPONIBILI : ", fidelity.getPuntiUtilizzabili()), NO_PARAMS);
        } else {
            instance.printNonFiscalLine(String.format(formato, "PRESI :", fidelity.getPuntiPresi()), NO_PARAMS);
            instance.printNonFiscalLine(String.format(formato, "UTILIZZATI :", fidelity.getPuntiUsati()), NO_PARAMS);
            instance.printNonFiscalLine(String.format(formato, "DISPONIBILI :", fidelity.getPuntiDisponibli()), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Operatore", NO_PARAMS);
            instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
        }

        return new AxonMicrelecReplyPacketData(0, "");
        } finally {
            if (!saldoPrecedente)
                instance.disconnect();
        }
    }

    /**
     * Prints a credit transfer slip. The amount shown is the source card's balance in account. The
     * gift card or prepaid label comes from the destination card.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaTraferimentoCard(PayedCardBasic cardDa, PayedCardBasic cardA, Cassiere cassiere) {
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            instance.printNonFiscalLine("TRASFERIMENTO CREDITO  ".concat(cardA.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("IMPORTO TRASFERITO EURO : ", NO_PARAMS);
            instance.printNonFiscalLine(Utils.decimalFormat(cardDa.getSaldoInConto()), NO_PARAMS);
            instance.printNonFiscalLine("DALLA CARD: ", NO_PARAMS);
            instance.printNonFiscalLine(Utils.fixStringSf20(cardDa.getNumCard()), NO_PARAMS);
            instance.printNonFiscalLine(Utils.fixStringSf20(cardDa.getNome() + " " + cardDa.getCognome()), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("ALLA CARD: ", NO_PARAMS);
            instance.printNonFiscalLine(Utils.fixStringSf20(cardA.getNumCard()), NO_PARAMS);
            instance.printNonFiscalLine(cardA.getNome() + " " + cardA.getCognome(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Operatore", NO_PARAMS);
            instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }

            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA TRASFERIMENTO CARD", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }

    }

    /**
     * Prints a gift or prepaid card slip. For PAGAMENTO it runs inside the caller's receipt with
     * no connect, queue or disconnect. Every other type opens its own session and closes it in the
     * finally block. Errors are not caught, so they reach the caller.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaTallonsPayedCard(PayedCardBasic card, ItemStoricoPayedCard.TypeOperazione typeOperazione, Cassiere cassiere) throws Exception {
        try {
        if (!typeOperazione.equals(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)) {
            instanceAxon();
            instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }

        }

        switch (typeOperazione) {
            case RICARICA:
                instance.printNonFiscalLine("RICARICA ".concat(card.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
                break;
            case CREAZIONE:
                instance.printNonFiscalLine("RILASCIO ".concat(card.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
                break;
            case PAGAMENTO:
            case GENERICA_POSITIVA:
            case GENERICA_NEGATIVA:
                instance.printNonFiscalLine("RIEPILOGO ".concat(card.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
                break;
        }

        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
        instance.printNonFiscalLine(card.getNome() + " " + card.getCognome(), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
        // The expiry date is shown unless the profile's expiry time is -1.
        if (card.getProfilo().getTempoScadenza() != -1) {
            instance.printNonFiscalLine("VALIDA FINO AL : ", NO_PARAMS);
            instance.printNonFiscalLine(card.getDataScadenza(mContext).replace("/", "-"), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
        }

        switch (typeOperazione) {
            case RICARICA:
            case CREAZIONE:
                instance.printNonFiscalLine(String.format(formatRow2(16), "IMPORTO EURO : ", Utils.decimalFormat(card.getSaldoDisponibile())), NO_PARAMS);
                break;
            case PAGAMENTO:
            case GENERICA_POSITIVA:
            case GENERICA_NEGATIVA:
                instance.printNonFiscalLine(String.format(formatRow2(16), "RESIDUO EURO : ", Utils.decimalFormat(card.getSaldoDisponibile())), NO_PARAMS);
                break;
        }

        //BARCODE SHOW CARD NUM
        String comandoMostraNum = "[/60/2/2/73/" + Utils.fixStringSf20(card.getNumCard()).length() + "/";
        // The barcode command includes the card number's length. Its third field is 2 when the
        // profile shows the card number and 0 otherwise, so a number ABC123 gives
        // [/60/2/2/73/6/ABC123//.
        if (!card.getProfilo().isShowNumCard()) {
            comandoMostraNum = "[/60/2/0/73/" + Utils.fixStringSf20(card.getNumCard()).length() + "/";
        }
        instance.writeCommand(comandoMostraNum + Utils.fixStringSf20(card.getNumCard()) + "//");

        instance.printNonFiscalLine("Operatore", NO_PARAMS);
        instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
        // The slip is closed with 7/1/6// whatever the operation type.
        instance.writeCommand("7/1/6//");
        if (!typeOperazione.equals(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)) {
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }

        }
        return new AxonMicrelecReplyPacketData(0, "");
        } finally {
            if (!typeOperazione.equals(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO))
                instance.disconnect();
        }
    }


    /**
     * Prints tallon slips for a table inside the caller's session. Rows are grouped by tallon id,
     * and each group gets a bold title and is closed with a break line and 7/1/6//. With separate
     * tallons, every row becomes its own slip. Nothing is printed for an empty or null list.
     */
    @Override
    public void stampaTallonScontrino(Tavolo tavolo, Configuration configuration) throws Exception {
        ArrayList<ItemStampaTallon> listaStampa = dbHandler.getItemStampaTallon(tavolo);
        if (configuration.getStampaTallonSeparati()) {
            listaStampa = WycashController.expandRowTallon(listaStampa);
        }

        if (listaStampa != null && !listaStampa.isEmpty()) {
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            instance.increaseRetryParametersIfBusy(listaStampa.size());
            // oldId starts at -2, so the first group opens without closing a previous one. Without
            // separate tallons, rows with id -1 never open a new group and print under the current
            // one. For example, ids 3, 3, 5 give two slips: the title of 3 with two rows, then the
            // title of 5 with one row.
            int oldId = -2;
            for (ItemStampaTallon stampaTallon : listaStampa) {
                if (stampaTallon.getIdTallon() != -1 && oldId != stampaTallon.getIdTallon() || configuration.getStampaTallonSeparati()) {

                    if (oldId != -2 && !configuration.getStampaTallonSeparati()) {
                        instance.printNonFiscalBreakLine();
                        instance.writeCommand("7/1/6//");
                    }
                    oldId = stampaTallon.getIdTallon();
                    instance.printNonFiscalLine(Utils.fixStringSf20(stampaTallon.getDescrizioneTallon()), BOLD_CENTER_PARAMS);
                    instance.printNonFiscalBreakLine();
                }
                // P rows have no indent and a quantity prefix: whole numbers without decimals, as
                // in 2 x, and others rounded to three decimals. Other rows are indented by four
                // spaces, and RE rows are prefixed with RESO.
                String preRow = "    ", preSub = "";
                if (stampaTallon.getTipo().equals("P")) preRow = "";
                if (stampaTallon.getTipo().equals("RE")) preRow = "RESO ";
                if (stampaTallon.getTipo().equals("P")) {
                    preSub = stampaTallon.getQty() % 1 == 0 ? "" + (int) Precision.round(stampaTallon.getQty(), 0, BigDecimal.ROUND_HALF_UP) + " x" : "" + Precision.round(stampaTallon.getQty(), 3, BigDecimal.ROUND_HALF_UP) + " x";
                }

                // Each line is the prefix, the quantity text cut to 9 characters, and the
                // description cut by saleTextPrinterProtocol.
                instance.printNonFiscalLine(preRow + Utils.substring(preSub, 9) + " " + saleTextPrinterProtocol(Utils.fixStringSf20(stampaTallon.getDescrizione()), modello), NO_PARAMS);
                // con i talloni separati ogni riga viene chiusa e tagliata singolarmente
                if (configuration.getStampaTallonSeparati()) {
                    instance.printNonFiscalBreakLine();
                    instance.writeCommand("7/1/6//");
                }
            }
            // Without separate tallons, the last group is closed here after the loop.
            if (!configuration.getStampaTallonSeparati()) {
                instance.printNonFiscalBreakLine();
                instance.writeCommand("7/1/6//");
            }
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
        }

    }

    /**
     * Prints a drawer error slip, either change not dispensed or a hardware error, with the amount
     * and a document reference. synchronized shares the monitor with stampaScontrinoFiscale, so
     * the two cannot interleave on the same object.
     */
    @Override
    public synchronized AxonMicrelecReplyPacketData stampaErroreInventarioDrawer(double importo, boolean nonErogato) {
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");

            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            instance.printNonFiscalEmptyLine();
            if (nonErogato) {
                instance.printNonFiscalLine("Resto non erogato", BOLD_CENTER_PARAMS);
            } else {
                instance.printNonFiscalLine("Errore Hardware", BOLD_CENTER_PARAMS);
            }
            instance.printNonFiscalEmptyLine(2);
            String text = nonErogato ? "IMPORTO NON EROGATO:" : "IMPORTO VERSATO :";

            instance.printNonFiscalLine(String.format(formatRow2(12), text, Utils.decimalFormat(importo)), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            // The number printed is the last venban number minus one, with today's date formatted
            // by formatData.
            instance.printNonFiscalLine("DOCUMENTO N : " + (dbHandler.getLastVenbanNumber() - 1) + " DEL " + formatData.format(Calendar.getInstance().getTime()), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA FATT RIEPILOGATIVA AXON HYDRA - " + e.getReplyPacketData().getReceivedString());
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA FATT RIEPILOGATIVA", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints the drawer inventory. Denomination values are in cents. For each inventory entry, the
     * drawer entry with the same value gives the pieces in the drawer, and the rest count under
     * the entry's own type. For example, value 500 with 10 pieces in inventory and 4 in the drawer
     * prints a CA line of 4 pieces for 20.00 and a line of 6 pieces for 30.00.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaInventarioCassettoAutomatico(Cassiere c, ArrayList<ItemDenominationStampa> itemsInventario, ArrayList<ItemDenominationStampa> itemsCassetto) {
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Stampa inventario", BOLD_CENTER_PARAMS);
            instance.printNonFiscalEmptyLine();
            String day = "Data : ";
            instance.printNonFiscalLine(day + printCurrentDataTime(mContext), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Cassiere : " + c.getNominativo(), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            String format = "%-20s%-4s%17s%7s";
            if (!lineTextPrinterProcol(modello)) {
                format = "%-13s%-5s%8s%5s";
            }
            instance.printNonFiscalLine(String.format(format, "Descrizione", "Pz.", "Total", "Tipo"), BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            double totaleValigia = 0, totaleOf = 0, totaleCassetto = 0;
            int totPezzi = 0, totCassetto = 0, totValigia = 0, totOf = 0;
            for (ItemDenominationStampa item : itemsInventario) {
                //Prende l'elemento del cassetto che mi interessa
                ItemDenominationStampa itemDrawer = null;
                // The first drawer entry with an equal value is used; when none matches, the
                // drawer holds 0 pieces of that denomination.
                for (ItemDenominationStampa i : itemsCassetto) {
                    if (i.getValue() == item.getValue()) {
                        itemDrawer = i;
                        break;
                    }
                }
                int pezziCassetto = 0;
                if (itemDrawer != null) {
                    pezziCassetto = itemDrawer.getPezzi();
                }
                totCassetto += pezziCassetto;

                int pezziValigia = item.getPezzi() - pezziCassetto;
                totPezzi += item.getPezzi();

                // Row amounts convert cents to currency with a double division and two-decimal
                // rounding: 500 cents times 3 pieces gives 15.00.
                double totRigaCassetto = Precision.round(item.getValue() * (double) pezziCassetto / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                double totRigaValigia = Precision.round(item.getValue() * (double) pezziValigia / 100.0, 2, BigDecimal.ROUND_HALF_UP);

                //Controllo se è overflow o valigia
                if (item.getTipo().equals("OF")) {
                    // Pieces outside the drawer go to the overflow totals for OF entries and to
                    // the case totals otherwise.
                    totOf += pezziValigia;
                    totaleOf += (item.getValue() / 100) * pezziValigia;
                } else {
                    totValigia += pezziValigia;
                    totaleValigia += (item.getValue() / 100) * pezziValigia;
                }
                totaleCassetto += (item.getValue() / 100) * pezziCassetto;

                //Stampa denominazione per il cassetto
                if (pezziCassetto != 0) {
                    instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(item.getValue() / (double) 100), pezziCassetto, Utils.decimalFormat(totRigaCassetto), "CA"), NO_PARAMS);
                }
                //Stampa denominazione per il resto
                if (pezziValigia != 0) {

                    instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(item.getValue() / (double) 100), pezziValigia, Utils.decimalFormat(totRigaValigia), item.getTipo()), NO_PARAMS);
                }
            }
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("LEGENDA", BOLD_PARAMS);
            instance.printNonFiscalLine("CA = CASSETTO", NO_PARAMS);
            instance.printNonFiscalLine("OF = OVERFLOW", NO_PARAMS);
            instance.printNonFiscalLine("VA = VALIGIA", NO_PARAMS);
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("SUBTOTAL", BOLD_PARAMS);
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(format, "CASSETTO", totCassetto, Precision.round(totaleCassetto, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
            instance.printNonFiscalLine(String.format(format, "VALIGIA", totValigia, Precision.round(totaleValigia, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
            instance.printNonFiscalLine(String.format(format, "OVERFLOW", totOf, Precision.round(totaleOf, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
            instance.printNonFiscalBreakLine();
            // The grand total counts all inventory pieces and adds the three money totals, rounded
            // to two decimals.
            instance.printNonFiscalLine(String.format(format, "TOTAL", totPezzi, Precision.round((totaleCassetto + totaleOf + totaleValigia), 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);

            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");

        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA INVENTARIO CASSETTO", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints a case slip with the amount and the current time. tipoStampa 1 selects the banknote
     * archiving title, and any other value the case-removed title.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaImportoFunzioniGlory(double importo, int tipoStampa) {
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            instance.printNonFiscalEmptyLine();
            if (tipoStampa != 1) {
                instance.printNonFiscalLine("VALIGIA RIMOSSA", BOLD_CENTER_PARAMS);
            } else {
                instance.printNonFiscalLine("ARCHIVIAZIONE BANCONOTE", BOLD_CENTER_PARAMS);
            }
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine(String.format(formatRow2(12), "IMPORTO VALIGIA", Utils.decimalFormat(importo)), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine(DateController.internTodayNoSec(), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA IMPORTO FUNZIONI GLORY", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints the stock list or the below-minimum list. Retries are raised before the status check,
     * which uses checkPrinterStatus(false). Each product's value is price times stock, so 2.50
     * times 4 gives 10.00. Zero values print blank and are left out of the total, which is printed
     * only when stampaTotale is positive.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaScorte(ArrayList<Scorta> scorte, Cassiere cassiere, int stampaTotale, boolean sottoScorta) {
        instanceAxon();
        try {
            instance.increaseRetryParametersIfBusy(scorte.size());
            instance.checkPrinterStatus(false);

            instance.writeCommand(",/10");
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            stampaIntestazione();
            instance.printNonFiscalEmptyLine();
            String TIPO = "STAMPA SCORTE";
            if (sottoScorta) {
                TIPO = "STAMPA SOTTO SCORTA";
            }
            instance.printNonFiscalLine(TIPO, BOLD_CENTER_PARAMS);

            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            instance.printNonFiscalBreakLine();
            String total = "     ";
            if (stampaTotale > 0) {
                total = "Tot.E";
            }
            if (lineTextPrinterProcol(modello)) {
                instance.printNonFiscalLine("Codice     Descrizione                          ", BOLD_PARAMS);
                instance.printNonFiscalLine("           Qt.a Sc.Minima Qt.a Scorta      " + total, BOLD_PARAMS);
            } else {
                instance.printNonFiscalLine("Codice     Descrizione         ", BOLD_PARAMS);
                instance.printNonFiscalLine("Qta Sc.Min.  Qta Scorta   " + total, BOLD_PARAMS);
            }
            instance.printNonFiscalBreakLine();
            double tot2 = 0.0;
            for (Scorta scorta : scorte) {
                String TotItem2 = "";
                // An entry without a product prints only its quantity line, with an empty value
                // column.
                if (scorta.getProdotto() != null) {

                    double TotItem = scorta.getProdotto().getPrezzo() * scorta.getScorta();
                    if (TotItem != 0) {
                        TotItem2 = Utils.decimalFormat(Precision.round(TotItem, 2, BigDecimal.ROUND_HALF_UP));
                        tot2 += TotItem;
                    }

                    if (lineTextPrinterProcol(modello)) {
                        TotItem2 = String.format("%11s", TotItem2);
                        instance.printNonFiscalLine(String.format("%-12s", Utils.substring(scorta.getProdotto().getCodice(), 11))
                                        + String.format("%-35s", Utils.substring(StringUtils.stripAccents(scorta.getProdotto().getDescrizione()), 35))
                                , NO_PARAMS);
                    } else {
                        TotItem2 = String.format("%8s", TotItem2);
                        instance.printNonFiscalLine(String.format("%-10s", Utils.substring(scorta.getProdotto().getCodice(), 9))
                                        + String.format("%-19s", Utils.substring(StringUtils.stripAccents(scorta.getProdotto().getDescrizione()), 19))
                                , NO_PARAMS);
                    }
                }
                if (lineTextPrinterProcol(modello)) {
                    instance.printNonFiscalLine(String.format("%25s", Precision.round(scorta.getScortaMinima(), 3, BigDecimal.ROUND_HALF_UP))
                            + String.format("%12s", Precision.round(scorta.getScorta(), 3, BigDecimal.ROUND_HALF_UP)) + TotItem2
                            , NO_PARAMS);
                } else {
                    instance.printNonFiscalLine(String.format("%11s", Precision.round(scorta.getScortaMinima(), 3, BigDecimal.ROUND_HALF_UP))
                            + String.format("%12s", Precision.round(scorta.getScorta(), 3, BigDecimal.ROUND_HALF_UP)) + TotItem2
                            , NO_PARAMS);
                }
            }
            instance.printNonFiscalBreakLine();
            if (stampaTotale > 0) {
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL", Utils.decimalFormat(tot2)), DHEIGHT_PARAMS);
                instance.printNonFiscalBreakLine();
            }
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA SCORTE", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Prints the summary of one table account: rows grouped under their insertion date, the cover
     * count, the total and the pieces. C and O rows are skipped. SC rows count toward the total
     * but not the pieces. A protocol error returns immediately, and the finally block still
     * disconnects.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaRescontoTavolo(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int conto) {
        instanceAxon();
        AxonMicrelecReplyPacketData packetData;
        try {
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            // Movements and covers are read for the table, room and account; retries scale with
            // the number of movements.
            TreeNode<MovimentoRisto> listaConti = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), conto);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), conto);

            instance.increaseRetryParametersIfBusy(listaConti.getSize());

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("RESCONTO TAVOLO", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalLine(tavolo.getDescrizione() + " - " + sala.getDescrizione() + ((tavolo.getConti().size() > 1) ? " - C : " + conto : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine((operatore instanceof Cassiere) ? "Operatore: " + operatore.getNominativo() : "Cameriere: " + operatore.getNominativo(), NO_PARAMS);
            // Covers are shown unless the table is takeaway or delivery with no delivery order id.
            if (!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0) {
                instance.printNonFiscalLine(configuration.getDescrizioneCoperto() + " num: " + coperti, NO_PARAMS);
            }
            instance.printNonFiscalBreakLine();
            if (lineTextPrinterProcol(modello)) {
                instance.printNonFiscalLine("PRODOTTO                          QTA       EURO", new WritePrinterParams(true));
            } else {
                instance.printNonFiscalLine("PRODOTTO            QTA    EURO", new WritePrinterParams(true));
            }
            instance.printNonFiscalBreakLine();
            WritePrinterParams params = new WritePrinterParams();
            double total = 0;
            double qta = 0;
            Date data = null;
            for (MovimentoRisto mp : listaConti.toValueList()) {
                // A new date heading is printed when a P or ME row has an insertion date different
                // from the previous heading's date.
                if ((mp.getTipo().equalsIgnoreCase("P") || mp.getTipo().equalsIgnoreCase("ME")) && (data == null || !data.equals(parseFormat.parse(mp.getDataIns())))) {
                    data = parseFormat.parse(mp.getDataIns());
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine(formatData.format(data), new WritePrinterParams(true));
                }
                if (!mp.getTipo().equalsIgnoreCase("C") && !mp.getTipo().equalsIgnoreCase("O")) {
                    if (mp.getTipo().equalsIgnoreCase("SC")) {
                        instance.printNonFiscalLine(
                                String.format(formatRow2(14), mp.getDescrizioneProdottoEcr(countSub(14)), Utils.decimalFormat(mp.getTotale())), params
                        );
                    } else {
                        qta += mp.getQty();
                        if (lineTextPrinterProcol(modello)) {
                            instance.printNonFiscalLine(
                                    String.format("%-26s", mp.getDescrizioneProdottoEcr(26)) +
                                            String.format("%11s", (mp.getQty() % 1 == 0) ? (int) mp.getQty() : Utils.threeDecimalFormat(mp.getQty())) +
                                            String.format("%11s", Utils.decimalFormat(mp.getTotale())), params
                            );
                        } else {
                            instance.printNonFiscalLine(
                                    String.format("%-15s", mp.getDescrizioneProdottoEcr(15)) +
                                            String.format("%8s", (mp.getQty() % 1 == 0) ? (int) mp.getQty() : Utils.threeDecimalFormat(mp.getQty())) +
                                            String.format("%8s", Utils.decimalFormat(mp.getTotale())), params
                            );
                        }
                    }
                    total += mp.getTotale();
                }
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL ", Utils.decimalFormat(total + 0)), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine();

            String pezzi = Utils.threeDecimalFormat(qta) + " pezzi";
            if (qta % 1 == 0) {
                pezzi = (int) qta + " pezzi";
            }
            // When the count cast to int is 1, pezzi becomes pezzo by replacing i with o, so 1
            // pezzi prints as 1 pezzo.
            if ((int) qta == 1) {
                pezzi = pezzi.replace("i", "o");
            }
            instance.printNonFiscalLine(pezzi, NO_PARAMS);
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA RESCONTO", e);
            packetData = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    /**
     * Prints invoice copies as non-fiscal documents, each ending with m/. Each copy has the
     * header, customer, optional destination and the references for subject type 4, then the
     * title, rows, VAT summary, totals, payment, legal text and notes. Only the first copy is
     * marked as the customer's copy. The queue covers all copies. A POS receipt, when given, is
     * printed afterwards in its own queue.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaFattura(ItemInvoicePrintable itemInvoicePrintable, Fattura fattura,
            Venban venban, boolean isReprint, boolean isDirectInvoice) {
        this.instanceAxon();
        AxonMicrelecReplyPacketData res;
        try {
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");
            TreeNode<VenbanRow> vtn = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            // Retries scale with rows times copies.
            instance.increaseRetryParametersIfBusy(vtn.getCurrentSize() * itemInvoicePrintable.getNumeroCopieFattura());
            for (int i = 1; i <= itemInvoicePrintable.getNumeroCopieFattura(); i++) {
                String tmp = "";
                String serieFattura;

                stampaIntestazione();

                instance.printNonFiscalEmptyLine();

                if (i == 1) {
                    instance.printNonFiscalLine("COPIA CLIENTE", NO_PARAMS_CENTER);
                }

                //Cliente
                instance.printNonFiscalLine("Spett.le", NO_PARAMS);
                tmp = itemInvoicePrintable.getClienteFattura().getRagioneSociale();
                if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 1) {
                    tmp = itemInvoicePrintable.getClienteFattura().getNome() + " " + itemInvoicePrintable.getClienteFattura().getCognome();
                }

                // The customer name is cut into pieces of the model row size, as in stampaCliente.
                for (String line : tmp.split("(?<=\\G.{" + modello.getRowSize() + "})")) {
                    instance.printNonFiscalLine(Utils.fixStringSf20(line), NO_PARAMS);
                }

                for (String tref : itemInvoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(modello.getRowSize())) {
                    instance.printNonFiscalLine(Utils.fixStringSf20(tref), NO_PARAMS);
                }
                if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                    instance.printNonFiscalLine("CF: " + Utils.fixStringSf20(itemInvoicePrintable.getClienteFattura().getCf()), NO_PARAMS);
                }
                if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                    instance.printNonFiscalLine("PIVA: " + Utils.fixStringSf20(itemInvoicePrintable.getClienteFattura().getPiva()), NO_PARAMS);
                }
                if (!itemInvoicePrintable.getClienteFattura().getPhone().trim().isEmpty()) {
                    instance.printNonFiscalLine("TEL: " + Utils.fixStringSf20(itemInvoicePrintable.getClienteFattura().getPhone()), NO_PARAMS);
                }
                //Indirizzo destinazione
                if (itemInvoicePrintable.getDestinazione() != null && itemInvoicePrintable.getDestinazione().getId() != 0) {
                    instance.printNonFiscalLine(mContext.getString(R.string.destinazione), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(Utils.fixStringSf20(itemInvoicePrintable.getDestinazione().toPrint(true)), NO_PARAMS);
                }
                //FTPA
                if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 4 && itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                        instance.printNonFiscalLine(Utils.fixStringSf20(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione()), NO_PARAMS);
                    }
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                        instance.printNonFiscalLine(Utils.fixStringSf20(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()), NO_PARAMS);
                    }
                }

                instance.printNonFiscalEmptyLine(2);

                // The series comes from the direct-invoice or normal-invoice setting. On a reprint
                // it is replaced by the stored invoice's own series.
                serieFattura = isDirectInvoice ? configuration.getSerieFatturaDiretta() : configuration.getSerieFattura();
                if (isReprint && fattura != null) {
                    serieFattura = fattura.getSerieFattura();
                }

                String tipoDocumentoFiscale = "FATTURA NUM. ";
                if (fattura != null && fattura.getNotaCredito() == 1) {
                    tipoDocumentoFiscale = "NOTA CREDITO NUM. ";
                }
                if (isReprint) {
                    instance.printNonFiscalLine("RISTAMPA", DHEIGHT_PARAMS);
                }
                instance.printNonFiscalLine(tipoDocumentoFiscale + itemInvoicePrintable.getNumeroFattura() + serieFattura + " DEL " + itemInvoicePrintable.getDataFattura().replace("/", "-"), DHEIGHT_PARAMS);
                instance.printNonFiscalEmptyLine();
                boolean hasFtpa = false;
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                    instance.printNonFiscalLine("Rif. Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                    hasFtpa = true;
                }
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                    instance.printNonFiscalLine("Data Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                    hasFtpa = true;
                }
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCig())) {
                    instance.printNonFiscalLine("Cig " + itemInvoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                    hasFtpa = true;
                }
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCup())) {
                    instance.printNonFiscalLine("Cup " + itemInvoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                    hasFtpa = true;
                }
                if (hasFtpa) {
                    instance.printNonFiscalEmptyLine();
                }

                if (lineTextPrinterProcol(modello)) {
                    instance.printNonFiscalLine("  Q.TA DESCRIZIONE                    TOTAL   CI", NO_PARAMS);
                } else {
                    instance.printNonFiscalLine("DESCRIZIONE", NO_PARAMS);
                    instance.printNonFiscalLine(String.format("%22s%9s", "CI", "TOTAL"), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();

                // The source receipt reference is printed only for an invoice that is not direct
                // and not a credit note.
                if (!isDirectInvoice && fattura != null && fattura.getNotaCredito() == 0) {
                    instance.printNonFiscalLine("Rif. scontrino num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()).replace("/", "-"), NO_PARAMS);
                }

                HashMap<Integer, ItemResocontoIva> righe = new HashMap<>();
                ItemResocontoIva riepilogoTemp;
                for (RigaVenditaAbstract riga : vtn.toValueList()) {
                    // RE rows, products excluded from the receipt, and zero-priced rows are left
                    // out of both the lines and the VAT summary. Zero-priced rows are kept only
                    // with isPrintFiscalZero() or for ME type.
                    if (!riga.getTipo().equalsIgnoreCase("RE") && (!dbHandler.getEscludiScontrinoByProductId(riga.getIdProdotto())) && (configuration.isPrintFiscalZero() || riga.getPrezzo() != 0 || riga.getTipo().equalsIgnoreCase("ME"))) {
                        if (riga.getTipo().equalsIgnoreCase("SC")) {
                            if (lineTextPrinterProcol(modello)) {
                                instance.printNonFiscalLine(String.format("%6s %-28s %8s%4s", "", "SCONTO", Utils.decimalFormat(riga.getTotale()), riga.getIdIva()), NO_PARAMS);
                            } else {
                                tmp = String.format("%-15s", "SCONTO ") + String.format("%16s", Utils.decimalFormat(riga.getTotale()));
                                instance.printNonFiscalLine(tmp, NO_PARAMS);
                            }
                        } else {
                            if ((riga.getQty() % 1) == 0) {
                                if (lineTextPrinterProcol(modello)) {
                                    instance.printNonFiscalLine(String.format("%6s %-28s %8s%4s",
                                            (int) riga.getQty(),
                                            riga.getDescrizioneProdottoEcr(28),
                                            Utils.decimalFormat(riga.getTotale()),
                                            riga.getIdIva()),
                                            NO_PARAMS);
                                } else {
                                    if (riga.getQty() > 1) {
                                        instance.printNonFiscalLine("* "
                                                + (int) riga.getQty() + " X "
                                                + Utils.decimalFormat(riga.getPrezzo()),
                                                NO_PARAMS);
                                    }
                                    instance.printNonFiscalLine(riga.getDescrizioneProdottoEcr(28), NO_PARAMS);
                                    instance.printNonFiscalLine(
                                            String.format("%22s%9s",
                                                    riga.getIdIva(),
                                                    Utils.decimalFormat(riga.getTotale())),
                                            NO_PARAMS);
                                }

                            } else {
                                if (lineTextPrinterProcol(modello)) {
                                    instance.printNonFiscalLine(String.format("%6s %-28s%9s%4s",
                                            riga.getQty(),
                                            riga.getDescrizioneProdottoEcr(28),
                                            Utils.decimalFormat(riga.getTotale()),
                                            riga.getIdIva()),
                                            NO_PARAMS);
                                } else {
                                    instance.printNonFiscalLine("* "
                                            + riga.getQty() + " X "
                                            + Utils.decimalFormat(riga.getPrezzo()),
                                            NO_PARAMS);
                                    instance.printNonFiscalLine(riga.getDescrizioneProdottoEcr(28), NO_PARAMS);
                                    instance.printNonFiscalLine(
                                            String.format("%22s%9s",
                                                    riga.getIdIva(),
                                                    Utils.decimalFormat(riga.getTotale())),
                                            NO_PARAMS);
                                }
                            }

                            if (riga.getPrezzo() != riga.getPrezzoScontato()) {
                                if (lineTextPrinterProcol(modello)) {
                                    instance.printNonFiscalLine(String.format("%7s%8s",
                                            "",
                                            "-" + Utils.decimalFormat(riga.getScontoApplicato())),
                                            NO_PARAMS);
                                } else {
                                    instance.printNonFiscalLine(String.format("%5s%6s",
                                            "",
                                            "-" + Utils.decimalFormat(riga.getScontoApplicato())),
                                            NO_PARAMS);
                                }
                            }
                        }

                        // The VAT summary is keyed by VAT id. The taxable part is the total
                        // divided by rate plus 100, times 100, rounded to six decimals, and the
                        // tax is the remainder: 12.20 at rate 22 gives 10.00 taxable and 2.20 tax.
                        // A VAT id with no record is not summarised, and HashMap order sets the
                        // print order.
                        AliquotaIva ali = dbHandler.getAliquotaIvaById(riga.getIdIva());
                        if (!righe.containsKey(riga.getIdIva())) {
                            if (ali != null) {
                                double imponibile;
                                double iva;

                                imponibile = Precision.round((riga.getTotale() / (ali.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                iva = Precision.round(riga.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);

                                riepilogoTemp = new ItemResocontoIva(imponibile, iva, ali.getDescrizione());
                                righe.put(riga.getIdIva(), riepilogoTemp);
                            }

                        } else {
                            riepilogoTemp = righe.get(riga.getIdIva());

                            if (ali != null && riepilogoTemp != null) {
                                double imponibile;
                                double iva;

                                imponibile = Precision.round((riga.getTotale() / (ali.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                iva = Precision.round(riga.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);

                                riepilogoTemp.setImponibile(riepilogoTemp.getImponibile() + imponibile);
                                riepilogoTemp.setIva(riepilogoTemp.getIva() + iva);

                                dbHandler.isVebanOnlyRefund(venban.getId());

                                righe.put(riga.getIdIva(), riepilogoTemp);
                            }
                        }
                    }
                }
                tmp = "%4s %-23s %10s%9s";
                instance.printNonFiscalEmptyLine();
                int length;
                if (!lineTextPrinterProcol(modello)) {
                    tmp = "%2s %-12s %10s %5s";
                    length = 12;
                } else {
                    length = 23;
                }
                instance.printNonFiscalLine(String.format(tmp, "CI", "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalBreakLine();

                //Raggruppo aliquota iva
                Iterator<Map.Entry<Integer, ItemResocontoIva>> it = righe.entrySet().iterator();
                Map.Entry<Integer, ItemResocontoIva> pairs;
                ItemResocontoIva ri;
                double totaleImponibile = 0;
                double totaleIva = 0;

                while (it.hasNext()) {
                    pairs = it.next();
                    ri = pairs.getValue();
                    totaleImponibile += ri.getImponibile();
                    totaleIva += ri.getIva();
                    instance.printNonFiscalLine(
                            String.format(
                                    tmp,
                                    pairs.getKey(),
                                    Utils.substring(ri.getDescrizioneIva(), length),
                                    Utils.decimalFormat(ri.getImponibile()),
                                    Utils.decimalFormat(Precision.round(ri.getIva(), 2, BigDecimal.ROUND_HALF_UP))),
                            NO_PARAMS);
                }

                instance.printNonFiscalBreakLine();

                // Split payment adds a note about VAT paid by the client before the totals.
                if (itemInvoicePrintable.isSplitPayment()) {
                    tmp = "IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72";
                    instance.printNonFiscalMultiLine(tmp, NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                }

                // Totals are rounded to two decimals before printing, and the total is the sum of
                // the rounded parts. With split payment, the VAT is shown as reversed and the
                // taxable amount as payable.
                double totaleImponibileArrotondato = Precision.round(totaleImponibile, 2, BigDecimal.ROUND_HALF_UP);
                double totaleIvaArrotondato = Precision.round(totaleIva, 2, BigDecimal.ROUND_HALF_UP);
                instance.printNonFiscalLine(String.format(formatStartRow2(11), "IMPONIBILE:", Utils.decimalFormat(totaleImponibileArrotondato)), NO_PARAMS);
                instance.printNonFiscalLine(String.format(formatStartRow2(11), "IVA:", Utils.decimalFormat(totaleIvaArrotondato)), NO_PARAMS);
                instance.printNonFiscalLine(String.format(formatStartRow2(11), "TOTAL:", Utils.decimalFormat(totaleIvaArrotondato + totaleImponibileArrotondato)), false, itemInvoicePrintable.isSplitPayment(), false, false);
                if (itemInvoicePrintable.isSplitPayment()) {
                    instance.printNonFiscalLine(String.format(formatStartRow2(11), "STORNO IVA:", Utils.decimalFormat(totaleIvaArrotondato)), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(formatStartRow2(11), "A PAGARE:", Utils.decimalFormat(totaleImponibileArrotondato)), DHEIGHT_PARAMS);
                }
                instance.printNonFiscalEmptyLine();

                if (itemInvoicePrintable.getPagamentoFTPA() != null) {
                    instance.printNonFiscalLine(String.format(formatStartRow2(11), "PAGAMENTO:", itemInvoicePrintable.getPagamentoFTPA().getDescrizione(countSub(11))), DHEIGHT_PARAMS);
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getPagamentoFTPA().getIban())) {
                        instance.printNonFiscalLine("IBAN: ", NO_PARAMS);
                        instance.printNonFiscalMultiLine(itemInvoicePrintable.getPagamentoFTPA().getIban(numChar), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine(2);
                instance.printNonFiscalLine("COPIA CARTACEA FATT. ELETTRONICA", BOLD_CENTER_PARAMS);
                instance.printNonFiscalMultiLine("GENERATA IN FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI", NO_PARAMS_CENTER);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalMultiLine("COPIA CARTACEA SENZA VALIDITA' FISCALE", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalEmptyLine();

                if (itemInvoicePrintable.getNote() != null && !itemInvoicePrintable.getNote().isEmpty()) {
                    instance.printNonFiscalLine("NOTE", NO_PARAMS_CENTER);
                    for (Nota n : itemInvoicePrintable.getNote()) {
                        instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
                    }
                }

                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                    instance.printNonFiscalLine(itemInvoicePrintable.getGybRecoverCode(), NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }

                instance.writeCommand("m/");

            }

            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }

            //PARTE RICEVUTA POS
            if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getRicevutaPos()) && itemInvoicePrintable.getCopiePos() > 0) {
                // The POS receipt copies print after the invoices. Each line is centred and each
                // copy is closed with m/.
                if (GESTIONE_ACCODAMENTO) {
                    instance.startQueuing();
                }
                for (int i = 0; i < itemInvoicePrintable.getCopiePos(); i++) {
                    instance.printNonFiscalEmptyLine();
                    for (String s : itemInvoicePrintable.getRicevutaPos().split("\\n\\n\\n")) {
                        for (String ss : s.split("\\n")) {
                            instance.printNonFiscalLine(Utils.centerString(Utils.fixStringSf20(ss), modello.getModelloBase().getRowSize()), NO_PARAMS);
                        }
                    }
                    instance.writeCommand("m/");
                }

                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    instance.writeDoubleQ6();
                }
            }

            res = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException se) {
            res = se.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA ", e);
            res = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }

        return res;
    }

    /**
     * Prints summary invoice copies covering several receipts. When a stored invoice is given, its
     * own receipt id list replaces the argument. Each copy lists every receipt with its date,
     * number and total less the excluded amount. Then come a VAT summary over all their rows, the
     * totals, payment, notes and recovery code.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable fattura, Fattura ftx, JSONArray listofVenbanId) {
        instanceAxon();
        AxonMicrelecReplyPacketData apd;
        // The receipts' notes are printed from this copy of the invoice's notes, so its own
        // list, which the caller saves as the invoice's notes, is left as given.
        ArrayList<Nota> noteStampa = new ArrayList<>(fattura.getNote());
        try {
            if (ftx == null)
                listofVenbanId = listofVenbanId;
            else
                listofVenbanId = new JSONArray(ftx.getListOfVenbanId());
            instance.checkPrinterStatus();
            if(GESTIONE_ACCODAMENTO)
                instance.startQueuing();

            for (int index=0; index < fattura.getNumeroCopieFattura(); index++){
                stampaIntestazione();
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Spett.le", NO_PARAMS);
                String ragioneSociale = fattura.getClienteFattura().getRagioneSociale();
                if(fattura.getClienteFattura().getTipoSoggetto() == 1)
                    ragioneSociale = fattura.getClienteFattura().getNome() + " " + fattura.getClienteFattura().getCognome();
                String[] string40occorrenze = ragioneSociale.split("(?<=\\G.{"+modello.getRowSize()+"})");
                for (String string40occorrenza : string40occorrenze)
                    instance.printNonFiscalLine(Utils.fixStringSf20(string40occorrenza), NO_PARAMS);
                String[] indirizzo = fattura.getClienteFattura().getIndirizzoInfoToPrintArray(modello.getRowSize());
                for (String str : indirizzo)
                    instance.printNonFiscalLine(Utils.fixStringSf20(str), NO_PARAMS);
                if (!fattura.getClienteFattura().getCf().trim().isEmpty())
                    instance.printNonFiscalLine("CF: " + Utils.fixStringSf20(fattura.getClienteFattura().getCf()), NO_PARAMS);
                if (!fattura.getClienteFattura().getPiva().trim().isEmpty())
                    instance.printNonFiscalLine("PIVA: " + Utils.fixStringSf20(fattura.getClienteFattura().getPiva()), NO_PARAMS);
                if (!fattura.getClienteFattura().getPhone().trim().isEmpty())
                    instance.printNonFiscalLine("TEL: " + Utils.fixStringSf20(fattura.getClienteFattura().getPhone()), NO_PARAMS);
                if(fattura.getDestinazione() != null && fattura.getDestinazione().getId() != 0){
                    instance.printNonFiscalLine(mContext.getString(R.string.destinazione),BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(fattura.getDestinazione().toPrint(true),NO_PARAMS);
                }
                if (fattura.getClienteFattura().getTipoSoggetto() == 4){
                    if (fattura.getFtPaData().getRiferimentoAmministrativo() != null){
                        if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione()))
                            instance.printNonFiscalLine(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS_CENTER);
                        if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento()))
                            instance.printNonFiscalLine(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS_CENTER);
                    }
                }
                instance.printNonFiscalEmptyLine(2);
                String title_fattura = "FATTURA RIEPILOGATIVA";
                if(ftx != null)
                    if(ftx.getNotaCredito() == 1){
                        title_fattura = "NOTA DI CREDITO";
                    }

                // The title uses the normal invoice series from the configuration, with the number
                // and the date in dashed form.
                instance.printNonFiscalLine(title_fattura + " NUM. "+ fattura.getNumeroFattura() + configuration.getSerieFattura() + " DEL " + fattura.getDataFattura().replace("/", "-"), DHEIGHT_PARAMS);
                instance.printNonFiscalEmptyLine();
                boolean stampatoQualcosa = false;
                if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                    instance.printNonFiscalLine("Rif. Ordine " + fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                    instance.printNonFiscalLine("Data Ordine " + fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if (!StringUtils.isEmpty(fattura.getFtPaData().getCig())) {
                    instance.printNonFiscalLine("Cig " + fattura.getFtPaData().getCig(), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if (!StringUtils.isEmpty(fattura.getFtPaData().getCup())) {
                    instance.printNonFiscalLine("Cup " + fattura.getFtPaData().getCup(), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if(stampatoQualcosa)
                    instance.printNonFiscalEmptyLine();
                if (AxonPrinter.lineTextPrinterProcol(modello))
                    instance.printNonFiscalLine("DATA        DESCRIZIONE               TOTAL     ",NO_PARAMS);
                else
                    instance.printNonFiscalLine("DATA    DESCRIZIONE       TOTAL",NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                HashMap<Integer, ItemResocontoIva> resocontoIvaHashMap = new HashMap<>();
                // Receipts that cannot be found are skipped. For found ones, the listing line
                // needs a parsed date, but the rows feed the VAT summary regardless.
                for(int i=0; i<listofVenbanId.length(); i++){
                    Venban venban = dbHandler.getVenbanByIdVenban(listofVenbanId.getLong(i));
                    if(venban != null){
                        Date date = parseFormat.parse(venban.getData());
                        if(date != null)
                            if (AxonPrinter.lineTextPrinterProcol(modello))
                                instance.printNonFiscalLine(String.format("%-12s%-26s%10s", formatData.format(date), "Sc. num. "+venban.getNumero(), Precision.round((venban.getTotale()-dbHandler.getTotaleEsclusoFiscale(venban)),2, BigDecimal.ROUND_HALF_UP)), NO_PARAMS);
                            else
                                instance.printNonFiscalLine(String.format("%-11s%-13s%7s", formatData.format(date), "Sc.num. "+venban.getNumero(), Precision.round((venban.getTotale()-dbHandler.getTotaleEsclusoFiscale(venban)),2, BigDecimal.ROUND_HALF_UP)), NO_PARAMS);
                        List<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false).toValueList();
                        for (VenbanRow r : rows){
                            // RE rows and excluded products stay out of the VAT summary, which is
                            // computed as in stampaFattura from the rate of each row.
                            if(!r.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(r.getIdProdotto())){
                                if(!resocontoIvaHashMap.containsKey(r.getIdIva())){
                                    AliquotaIva iva = dbHandler.getAliquotaIvaById(r.getIdIva());
                                    if (iva != null){
                                        double imponibileRiga = Precision.round((r.getTotale()/(iva.getAliquota()+100))*100.0, 6, BigDecimal.ROUND_HALF_UP);
                                        double ivaRiga = Precision.round((r.getTotale()-imponibileRiga),6, BigDecimal.ROUND_HALF_UP);
                                        resocontoIvaHashMap.put(r.getIdIva(), new ItemResocontoIva(imponibileRiga, ivaRiga, iva.getDescrizione()));
                                    }
                                }else{
                                    ItemResocontoIva ritornato = resocontoIvaHashMap.get(r.getIdIva());
                                    AliquotaIva iva = dbHandler.getAliquotaIvaById(r.getIdIva());
                                    if (iva != null){
                                        double imponibileRiga = Precision.round((r.getTotale()/(iva.getAliquota()+100))*100.0, 6, BigDecimal.ROUND_HALF_UP);
                                        double ivaRiga = Precision.round((r.getTotale()-imponibileRiga),6, BigDecimal.ROUND_HALF_UP);
                                        if(ritornato != null){
                                            ritornato.setImponibile(ritornato.getImponibile()+imponibileRiga);
                                            ritornato.setIva(ritornato.getIva()+ivaRiga);
                                            resocontoIvaHashMap.put(r.getIdIva(), ritornato);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                String formatPrint = "%-26s %11s %9s";
                instance.printNonFiscalEmptyLine();
                int lunghezza = 26;
                if(!AxonPrinter.lineTextPrinterProcol(modello)){
                    lunghezza = 14;
                    formatPrint = "%-14s %10s %5s";
                }
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine(String.format(formatPrint, "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                double value_sumImponibili=0,value_sumIva=0;
                Iterator<Map.Entry<Integer, ItemResocontoIva>> it = resocontoIvaHashMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, ItemResocontoIva> pair = it.next();
                    ItemResocontoIva iva = pair.getValue();
                    value_sumImponibili += iva.getImponibile();
                    value_sumIva += iva.getIva();
                    instance.printNonFiscalLine(String.format(formatPrint, Utils.substring(iva.getDescrizioneIva(), lunghezza), Utils.decimalFormat(iva.getImponibile()), Utils.decimalFormat(iva.getIva())), NO_PARAMS);
                }
                double value_TotaleImponibile = Precision.round(value_sumImponibili,2,BigDecimal.ROUND_HALF_UP);
                double value_TotaleIva = Precision.round(value_sumIva,2,BigDecimal.ROUND_HALF_UP);
                instance.printNonFiscalEmptyLine();
                if(fattura.isSplitPayment()){
                    instance.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL IMPONIBILE :", Utils.decimalFormat(value_TotaleImponibile)), NO_PARAMS);
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL IVA :", Utils.decimalFormat(value_TotaleIva)), NO_PARAMS);
                // The invoice total is printed with the split-payment flag passed as a print
                // option. With split payment, the reversed VAT and the payable taxable amount
                // follow.
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL FATTURA :", Utils.decimalFormat(value_TotaleIva+value_TotaleImponibile)), false,  fattura.isSplitPayment(), false,false);
                if(fattura.isSplitPayment()){
                    instance.printNonFiscalLine(String.format(formatRow2(14), "STORNO IVA :", Utils.decimalFormat(value_TotaleIva)), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL A PAGARE :", Utils.decimalFormat(value_TotaleImponibile)),DHEIGHT_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                if (fattura.getPagamentoFTPA() != null){
                    instance.printNonFiscalLine(String.format(formatRow2(14),"PAGAMENTO :", fattura.getPagamentoFTPA().getDescrizione(14)), DHEIGHT_PARAMS);
                    if (!StringUtils.isEmpty(fattura.getPagamentoFTPA().getIban())){
                        instance.printNonFiscalLine("IBAN:", NO_PARAMS);
                        instance.printNonFiscalMultiLine(fattura.getPagamentoFTPA().getIban(numChar), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine(2);
                instance.printNonFiscalLine("COPIA CARTACEA FATT. ELETTRONICA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalMultiLine("GENERATA IN FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI", NO_PARAMS_CENTER);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("COPIA CARTACEA", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalLine("SENZA VALIDITA' FISCALE", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalEmptyLine();
                // Receipt notes are appended to the printed notes on the first copy only.
                for(int x = 0; index == 0 && x < listofVenbanId.length(); x++){
                    noteStampa.addAll(dbHandler.getNoteScontrinoByVenbanId(listofVenbanId.getInt(x)));
                }
                if(!noteStampa.isEmpty()){
                    instance.printNonFiscalLine("NOTE", NO_PARAMS_CENTER);
                    for(Nota n : noteStampa){
                        instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
                    }
                }
                if(!StringUtils.isEmpty(fattura.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                    instance.printNonFiscalLine(fattura.getGybRecoverCode(), NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }
                instance.writeCommand("m/");
            }
            if(GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            apd = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            apd = e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA RIEPILOGATIVA ", e);
            apd = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        }finally {
            instance.disconnect();
        }
        return apd;
    }

    /**
     * Reprints the refund part of a stored receipt as refund documents, one per group built by
     * checkAndCreateResoArray. It returns the reply of the final X/, with the document number
     * taken from field 4. A manual refund replaces each group's reference with its own type, date
     * and number. The outer catch rethrows any Throwable through rethrow$, so checked exceptions
     * pass without a throws clause.
     */
    public AxonMicrelecReplyPacketData ristampaResoFiscale(long id_fiscale, ManualRefund manualRefund, ItemDigitalVenban digitalVenban) {
        try {
            AxonMicrelecReplyPacketData replyPacketData = null;
            Venban venban = dbHandler.getVenbanByIdVenban(id_fiscale);
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(id_fiscale, false);
            instanceAxon();
            try {
                AtomicDouble totAuto = new AtomicDouble();
                HashMap<Long, ArrayList<VenbanRow>> elencoReso = new HashMap<>();
                // Fills elencoReso, which drives the loop below; each group pays its own share.
                checkAndCreateResoArray(totAuto,rows.toValueList(),elencoReso);
                instance.checkPrinterStatus();
                StringBuilder builder = new StringBuilder();

                // For a digital receipt the counter line is sent, and digitalScIncrementa is
                // called again to fill the digital receipt's number.
                if (digitalVenban != null && !digitalVenban.getEmail().isEmpty()){
                    instance.writeCommand("I/"+ItemStampaFiscale.digitalScIncrementa(mContext)+"/0/");
                    digitalVenban.setNumeroDigitale(ItemStampaFiscale.digitalScIncrementa(mContext));
                }

                for (Map.Entry<Long, ArrayList<VenbanRow>> reso : elencoReso.entrySet()) {
                    int i = 1;
                    long id = 0;
                    double totaleGruppo = 0;
                    for (VenbanRow row : reso.getValue()) {
                        // header of the refunded document, written once per group
                        if (id != reso.getKey().longValue() || reso.getKey().longValue() == 0) {
                            builder.setLength(0);
                            // Without a manual refund, the full reference is used for a
                            // commercial-document refund, an 11-character serial, or when isXml70
                            // is off. A venban already printed fiscally sends a fixed serial
                            // literal instead of the row's own.
                            if (manualRefund == null && (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) ||
                                    row.getMatricolaReso().trim().length()==11 || !configuration.isXml70())) { //RESO CONSOLIDATO
                                if (venban.getFiscaleStampato()) {
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/");
                                    builder.append(row.getzClosureReso());
                                    builder.append("/");
                                    builder.append(row.getNumeroReso());
                                    builder.append("/99MEX999999/"); //matricola fiscale

                                } else {
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/");
                                    builder.append(row.getzClosureReso());
                                    builder.append("/");
                                    builder.append(row.getNumeroReso());
                                    builder.append("/");
                                    builder.append(row.getMatricolaReso());
                                    builder.append("/");
                                }
                            }else{
                                // The manual refund type indexes TIPO_RESO.values(), so it must be
                                // a valid ordinal. The row is updated in memory with the manual
                                // date and number before the ND, POS or VR reference is built.
                                row.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());
                                row.setDateReso(manualRefund.getDataDocumento());
                                row.setNumeroReso(manualRefund.getNumeroDocumento());
                                if ((row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()))) { //RESO CON ND
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/////ND/");
                                }
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString())) { //RESO CON POS
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/////POS/");
                                }
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString())) { //RESO CON VUOTI
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/////VR/");
                                }
                            }
                            try {
                                instance.writeCommand(builder.toString());
                            } catch (AxonMicrelecProtocolException e) {
                                // An 06 code in field 2 is tolerated. Any other header error is
                                // rethrown and becomes the method's reply through the catch below.
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    throw new AxonMicrelecProtocolException(e.getReplyPacketData());
                                }
                            }
                        }
                        AliquotaIva iva = dbHandler.getAliquotaIvaById(row.getIdIva());
                        // Refund lines take the same forms as in stampaScontrinoFiscale. A
                        // tolerated 06 error skips only that line.
                        if (!row.isRowSconto()) {
                            try {
                                instance.writeCommand("3/N/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(),modello) + "//1/" + Math.abs(row.getTotale()) + "/" + iva.getReparto() + "//");
                            } catch (AxonMicrelecProtocolException e) {
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    return e.getReplyPacketData();
                                }
                            }

                        } else {
                            try {
                                instance.writeCommand("U/");
                            } catch (AxonMicrelecProtocolException e) {
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    return e.getReplyPacketData();
                                }
                            }
                            try {
                                if (row.getTipo().equalsIgnoreCase("MG")) {
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(),modello) + "//1/1/1/");
                                } else {
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(),modello) + "//0/0/1/");
                                }
                            } catch (AxonMicrelecProtocolException e) {
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    return e.getReplyPacketData();
                                }
                            }
                        }
                        // Group total as in stampaScontrinoFiscale: RE rows and rows where
                        // isRowMag() holds add, and others subtract.
                        totaleGruppo += (row.getTipo().equalsIgnoreCase("RE") || row.isRowMag() ? 1 : -1) * Math.abs(row.getTotale());
                        try {
                            // The closing total command is sent only on the group's last row, when
                            // i equals the group size. The first branch also covers a group
                            // holding a single row. The amount is the group's share of the refund,
                            // rounded half-up to 2 decimals, for example 12.345 becomes 12.35.
                            if(id !=reso.getKey().longValue()) {
                                id = reso.getKey().longValue();
                                if(id== reso.getKey().longValue() && i== reso.getValue().size()){
                                    instance.writeCommand("5/1/" + Precision.round(totaleGruppo, 2, BigDecimal.ROUND_HALF_UP) + "////");
                                }
                            }else if(id== reso.getKey().longValue() && i== reso.getValue().size()){
                                instance.writeCommand("5/1/" + Precision.round(totaleGruppo, 2, BigDecimal.ROUND_HALF_UP) + "////");
                            }
                        } catch (AxonMicrelecProtocolException e) {
                            if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                return e.getReplyPacketData();
                            }
                        }
                        i++;

                    }
                }

                try {
                    // Read-back of the stored document. An error with 06 in field 2 keeps the
                    // error reply and carries on, so that reply's status decides the number below.
                    replyPacketData = instance.writeCommand("X/");
                } catch (AxonMicrelecProtocolException e) {
                    String[] lista = e.getReplyPacketData().getReceivedString().split("/");
                    replyPacketData = e.getReplyPacketData();
                    if (!lista[2].equalsIgnoreCase("06")) {
                        instance.disconnect();
                        return replyPacketData;
                    }
                }
                // A zero status takes the document number from field 4; any other status stores
                // -1.
                replyPacketData.setNumeroOperazione(replyPacketData.getStatus() == 0 ? Integer.parseInt(replyPacketData.getReceivedString().split("/")[4]) : -1);
            } catch (AxonMicrelecProtocolException e) {
                replyPacketData = e.getReplyPacketData();
            } catch (Exception ex) {
                manageConnectionError("RISTAMPA SCONTRINO RESO", ex);
                replyPacketData = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
            } finally {
                instance.disconnect();
            }
            return replyPacketData;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }




    /**
     * Sends APC through sendCommandFiscale, which writes q/1/ and treats status -550018 as
     * success.
     */
    @Override
    public AxonMicrelecReplyPacketData apriCassetto() {
        return sendCommandFiscale("APC", "");
    }

    /**
     * Esegue il comando che gli viene passato
     *
     * @param command   Comando da eseguire
     * @param parameter Valore da inviare al comando
     * @return ReplyPacketData Risposta della stampante
     */
    public AxonMicrelecReplyPacketData sendCommandFiscale(String command, String parameter) {
        // Command names map to fixed printer commands, and an unknown name returns status -55005.
        // Protocol errors return the printer's reply and other exceptions return CONNECTION_ERROR,
        // with the link closed in every case.
        instanceAxon();
        AxonMicrelecReplyPacketData micrelecReplyPacketData;
        try {
            switch (command) {
                case "ANL":
                    micrelecReplyPacketData = instance.writeCommand("+/");
                    break;
                case "ERF":
                    int azzeraVoceFattura = 0;
                    // The parameter is the invoice series cut to three characters and right-padded
                    // with spaces, followed by six zeros: series A gives A, two spaces and 000000.
                    String parametro = StringUtils.rightPad(Utils.substring(configuration.getSerieFattura(), 3), 3, " ") + StringUtils.leftPad(String.valueOf(azzeraVoceFattura), 6, "0");
                    micrelecReplyPacketData = instance.writeCommand("I/" + parametro + "/1/");
                    break;
                case "RCFNUM":
                    // The status reply is what the caller gets. The command itself is sent without
                    // waiting for a response, with the parameter placed in two fields.
                    AxonMicrelecReplyPacketData checkStatus = instance.checkPrinterStatus();
                    instance.writeCommandWithoutResponse("@/6/" + parameter + "/" + parameter + "/////1/");
                    micrelecReplyPacketData = checkStatus;
                    break;
                case "RCFDATA":
                    AxonMicrelecReplyPacketData checkStatus1 = instance.checkPrinterStatus();
                    instance.writeCommandWithoutResponse("@/7/////" + parameter + "/" + parameter + "/1/");
                    micrelecReplyPacketData = checkStatus1;
                    break;
                case "VERS":
                case "FNDCS": {
                    AxonMicrelecProtocolException exception;
                    // Three steps: 6/0/, then the amount as the absolute value of the parameter,
                    // then a zero cash line. Statuses 0, -550013, -550014, -550015 and -550016
                    // from the first two steps are tolerated; any other status stops and returns
                    // that reply. A parameter of -12.5 writes 5/1/12.5////.
                    try {
                        instance.writeCommand("6/0/");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    try {
                        instance.writeCommand("5/1/" + Math.abs(Utils.zeroIfNullOrEmptyWClear(parameter)) + "////");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    micrelecReplyPacketData = instance.writeCommand("5/1/0////");
                break;
                }
                case "APC":
                    micrelecReplyPacketData = instance.writeCommand("q/1/");
                    break;
                case "CL":
                    // Two commands are sent, and the reply of the second is returned.
                    instance.writeCommand(")/118/0");
                    micrelecReplyPacketData = instance.writeCommand(")/28/1/");
                    break;
                case "DL":
                    micrelecReplyPacketData = instance.writeCommand("\\/" + 96 + "/0///1234567890//////////////");
                    break;
                case "GDFE":
                    instance.checkPrinterStatus();
                    micrelecReplyPacketData = instance.writeCommand("@/3/////" + parameter + "/1/");
                    break;
                case "PRLV":
                    AxonMicrelecProtocolException exception;
                    // Same three steps as VERS and FNDCS, but opened with 6/1/.
                    try {
                        instance.writeCommand("6/1/");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    try {
                        instance.writeCommand("5/1/" + Math.abs(Utils.zeroIfNullOrEmptyWClear(parameter)) + "////");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    micrelecReplyPacketData = instance.writeCommand("5/1/0////");
                    break;
                default:
                    micrelecReplyPacketData = new AxonMicrelecReplyPacketData(-55005, null);
                    break;
            }
            return micrelecReplyPacketData;
        } catch (AxonMicrelecProtocolException ex) {
            // A -550018 status on APC counts as success; every other protocol error is returned as
            // is.
            return command.equalsIgnoreCase("APC") && ex.getReplyPacketData().getStatus() == -550018 ? new AxonMicrelecReplyPacketData(0, "") : ex.getReplyPacketData();
        } catch (Exception ex) {
            manageConnectionError("INVIO COMANDO FISCALE " + command, ex);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * Checks the printer at start-up. An inactive-period status triggers a fiscal closure and
     * resets the digital counter to 1; any other status error ends the check. When getIsG100() is
     * false, ,/10 is sent, falling back to ,/11 on status -120. Under isXml70 it returns true when
     * field 3 of the ,/96 reply is 1 and isArrotondamentoDL() is off. Every other outcome,
     * failures included, returns false.
     */
    public boolean checkStampanteOnAvvio() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException ex) {
                // isInactivePeriod decides which statuses count as an inactive period; only those
                // lead to the closure here.
                if (AxonMicrelecReplyPacketData.isInactivePeriod(ex.getReplyPacketData().getStatus())) {
                    instance.printChiusuraFiscale();
                    ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                } else {
                    throw ex;
                }
            }
            if (!instance.getIsG100()) {
                try {
                    instance.writeCommand(",/10");
                } catch (AxonMicrelecProtocolException ex) {
                    if (ex.getReplyPacketData().getStatus() == -120) {
                        instance.writeCommand(",/11");
                    }
                }
            }
            if (configuration.isXml70()) {
                // The reply is split on '/' and field 3 is parsed as an int. A missing or
                // non-numeric field is caught by the generic handler, and the method returns
                // false.
                AxonMicrelecReplyPacketData pDataECR = instance.writeCommand(",/96");
                String[] data = pDataECR.getReceivedString().split("/");
                int isECROpen = Integer.parseInt(data[3]);
                if (isECROpen == 1 && !configuration.isArrotondamentoDL()) {
                    return true;
                }
            }
        } catch (AxonMicrelecProtocolException ex) {
            MainLogger.getInstance(mContext).writeLog("PRINTER COMMUNICATION ERROR - " + ex.getReplyPacketData().getReceivedString());
        } catch (Exception ex) {
            manageConnectionError("VERIFICA SCONTRINO AVVIO", ex);
        } finally {
            instance.disconnect();
        }
        return false;
    }


    /**
     * Leggo la data dalla stampante fiscale
     *
     * @return Data contenuta nel dispositivo
     */
    public Date letturaDataDispositivo() {
        // Reads the date and time from the printer, recovering from an inactive period as at
        // start-up. Fields 3 and 4 of the t/ reply are joined and parsed as ddMMyy followed by
        // HHmmss, a twelve-digit string. On any failure, the local time taken at the start is
        // returned.
        instanceAxon();
        // The socket timeout is raised to 60000, in the protocol object's units, before any
        // traffic.
        instance.increaseSoTimeout(60000);
        Date ret = Calendar.getInstance().getTime();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException x) {
                if (AxonMicrelecReplyPacketData.isInactivePeriod(x.getReplyPacketData().getStatus())) {
                    instance.printChiusuraFiscale();
                    ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                } else {
                    throw x;
                }
            }
            if (!instance.getIsG100()) {
                try {
                    instance.writeCommand(",/10");
                } catch (AxonMicrelecProtocolException ex) {
                    if (ex.getReplyPacketData().getStatus() == -120) {
                        instance.writeCommand(",/11");
                    }
                }
            }
            AxonMicrelecReplyPacketData result = instance.writeCommand("t/");
            String received = result.getReceivedString();
            String[] dateTime = received.split("/");
            return DateController.getInternationalPattern().parse(DateController.traduceDate(dateTime[3] + dateTime[4], "ddMMyyHHmmss", DateController.getInternationalPattern().toPattern()));
        } catch (AxonMicrelecProtocolException ex) {
            MainLogger.getInstance(mContext).writeLog("PRINTER COMMUNICATION ERROR - " + ex.getReplyPacketData().getReceivedString());
        } catch (Exception ex) {
            manageConnectionError("Check data dispositivo", ex);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Verifica il cambio data del fiscal core
     *
     * @return True se la stampante lo segnala, False altrimenti
     */
    public boolean fiscalCoreChangeDate() {
        // Returns true when field 3 of the ,/125 reply is 1. No status check is made, and any
        // failure returns false.
        instanceAxon();
        boolean ret = false;
        try {
            AxonMicrelecReplyPacketData packet = instance.writeCommand(",/125");
            String responseString = packet.getReceivedString();
            String[] dateTime = responseString.split("/");
            if (Integer.parseInt(dateTime[3]) == 1) {
                ret = true;
            }
        } catch (AxonMicrelecProtocolException ex) {
            MainLogger.getInstance(mContext).writeLog("PRINTER COMMUNICATION ERROR - " + ex.getReplyPacketData().getReceivedString());
        } catch (Exception ex) {
            manageConnectionError("Check Fiscal core change data", ex);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Prints an error text from the POS. The text is split into blocks on three newlines. Each
     * block's lines are centred, and each block is closed with its own m/.
     */
    public AxonMicrelecReplyPacketData stampaErrorePos(String data) {
        String[] data_array = data.split("\\n\\n\\n");
        instanceAxon();
        try {
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            instance.printNonFiscalEmptyLine();

            for (String row : data_array) {
                String[] rows = row.split("\\n");
                for (String rowWithLimit : rows) {
                    String toPrint = Utils.centerString(Utils.fixStringSf20(rowWithLimit), modello.getModelloBase().getRowSize());
                    instance.printNonFiscalLine(toPrint, NO_PARAMS);

                }
                instance.writeCommand("m/");
            }
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException ex) {
            return ex.getReplyPacketData();
        } catch (Exception ex) {
            manageConnectionError("STAMPA ERRORE POS", ex);
        } finally {
            instance.disconnect();}
        return null;
    }

    /**
     * Prints the financial report from precomputed strings and lists. The invoice, credit note,
     * invoice payment and cash movement sections appear only when no end hour is set. Categories,
     * products, cashiers, waiters and deposits follow their show flags. Zero-valued entries are
     * skipped in every list except products.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaRapportoFinanziario(Cassiere cassiere, FilterRapportoFinanziario filter, String TotaleScontrini, String TotaleEuroScontrini, String TotalePezziScontrini, String TotaleEuroSconti, String TotaleScontiPezzi, String Totale25Resi, String Resi25PPezzi, String TotaleEuroMovimentiCassa, String TotaleCassa, String TotaleNumFatture, String TotaleEuroFatture, String TotaleNumNoteCredito, String TotaleEuroNoteCredito, String TotaleFatturEdirette, ArrayList<RF_FormePagamento> formePagamentoList, ArrayList<RF_FormePagamento> formePagamentoFattureList, ArrayList<MovimentiCassa> movimentiList, ArrayList<RF_VenditaCassiere> venditaList, ArrayList<RF_VenditaCameriere> venditaCamerieriList, ArrayList<RF_AliquoteIva> aliquoteList, ArrayList<RF_ItemCategorie> categorieList, ArrayList<RF_ItemProdotti> prodottiList, boolean showCategorie, boolean showProdotti, boolean showCassieri, boolean showCamerieri, boolean showAcconti, String TotaleAnnullati, String PezziAnnullati, String TotaleScontriAnnullati, TreeNode<Categoria> albero, RF_ItemAcconti acconti) {
        instanceAxon();
        AxonMicrelecReplyPacketData result;
        try {
            instance.checkPrinterStatus();

            if (GESTIONE_ACCODAMENTO)
                instance.startQueuing();

            // more rows to print means more retries while the printer is busy
            instance.increaseRetryParametersIfBusy(10 + (showCategorie ? categorieList.size() : 0) + venditaList.size() + formePagamentoFattureList.size() + formePagamentoList.size() + aliquoteList.size() + (showProdotti ? prodottiList.size() : 0));

            stampaIntestazione();

            // Report type 0 prints the filter period and, when the operator's flags allow, the
            // cashier, movement type and room. Any other type prints the current date.
            if (filter.getTypeOfRapporto() == 0) {
                instance.printNonFiscalEmptyLine();
                if (lineTextPrinterProcol(modello))
                    instance.printNonFiscalLine("Periodo dal " + formatData.format(filter.getTmpInizioDate()) + " al " + formatData.format(filter.getTmpFineDate()), AbstractPrinter.NO_PARAMS);
                else {
                    instance.printNonFiscalLine("Periodo", AbstractPrinter.NO_PARAMS_CENTER);
                    instance.printNonFiscalLine("dal " + formatData.format(filter.getTmpInizioDate()), AbstractPrinter.NO_PARAMS_CENTER);
                    instance.printNonFiscalLine(" al " + formatData.format(filter.getTmpFineDate()), AbstractPrinter.NO_PARAMS_CENTER);
                }

                // An end hour above 0 prints the hour range with two-digit hours, such as 08 and
                // 14.
                if (filter.getOraFine() > 0)
                    instance.printNonFiscalLine("Dall ora : " + String.format("%02d", filter.getOraInizio()) + " all ora : " + String.format("%02d", filter.getOraFine()), AbstractPrinter.NO_PARAMS);

                // A cashier filter of 0 prints Tutti; otherwise the cashier's name is looked up by
                // id.
                if (cassiere.getFlagRapportoPerCassieri())
                    instance.printNonFiscalLine("Operatore : " + (filter.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiere(filter.getIdCassiere(), null).getNominativo()), AbstractPrinter.NO_PARAMS);

                if (cassiere.getFlagMovimentiGestionali()) {
                    String tipoMovimento = "Tutti";
                    if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE))
                        tipoMovimento = "Solo movimenti gestionali";
                    else if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO))
                        tipoMovimento = "Tutto tranne movimenti gestionali";

                    instance.printNonFiscalLine("Tipo Movimento : " + tipoMovimento, AbstractPrinter.NO_PARAMS);
                }
                if (filter.getIdSala() != 0)
                    instance.printNonFiscalLine("Sala : " + filter.getNomeSala(dbHandler), AbstractPrinter.NO_PARAMS);

                instance.printNonFiscalBreakLine();
            } else {
                instance.printNonFiscalLine("Rapporto finanziario al", AbstractPrinter.NO_PARAMS_CENTER);
                instance.printNonFiscalLine(printCurrentDataTime(mContext), AbstractPrinter.NO_PARAMS_CENTER);
            }

            instance.printNonFiscalLine("Operatore: " + cassiere.getNominativo(), AbstractPrinter.NO_PARAMS);

            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("VENDITE", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            String strFormat = "%-17s%14s";
            if (lineTextPrinterProcol(modello)) {
                strFormat = "%-34s%14s";
            }

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroScontrini), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "SCONTRINI", TotaleScontrini), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Pezzi", TotalePezziScontrini), NO_PARAMS);

            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL ANNULLATI", TotaleAnnullati), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "SC. ANNULLATI", TotaleScontriAnnullati), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "PEZZI ANNULLATI", PezziAnnullati), NO_PARAMS);

            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("SCONTI", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroSconti), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Num. Pezzi", TotaleScontiPezzi), NO_PARAMS);

            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("RESI", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", Totale25Resi), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Num. Pezzi", Resi25PPezzi), NO_PARAMS);

            instance.printNonFiscalEmptyLine();
            if (filter.getOraFine() == 0) {
                instance.printNonFiscalLine("FATTURE", AbstractPrinter.BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroFatture), NO_PARAMS);
                instance.printNonFiscalLine(String.format(strFormat, "Num.", TotaleNumFatture), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine("NOTE DI CREDITO", AbstractPrinter.BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroNoteCredito), NO_PARAMS);
                instance.printNonFiscalLine(String.format(strFormat, "Num.", TotaleNumNoteCredito), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
            }

            if (!formePagamentoList.isEmpty()) {
                instance.printNonFiscalLine("FORME PAGAMENTO", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-20s%11s";
                int switch_riga = 20;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-34s%14s";
                    switch_riga = 34;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Pagamento", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_FormePagamento item;
                Iterator<RF_FormePagamento> iterator = formePagamentoList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getValore() != 0)
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getTipoPagamentoPrint(switch_riga), Utils.decimalFormat(item.getValore())), NO_PARAMS);

                }
                instance.printNonFiscalEmptyLine();
            }

            if (!formePagamentoFattureList.isEmpty() && filter.getOraFine() == 0) {
                instance.printNonFiscalLine("FORME PAGAMENTO FATTURE", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-20s%11s";
                int switch_riga = 20;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-34s%14s";
                    switch_riga = 34;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Pagamento", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_FormePagamento item;
                Iterator<RF_FormePagamento> iterator = formePagamentoFattureList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getValore() != 0)
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getTipoPagamentoPrint(switch_riga), Utils.decimalFormat(item.getValore())), NO_PARAMS);

                }
                instance.printNonFiscalEmptyLine();
            }

            if (movimentiList != null && filter.getOraFine() == 0) {
                if (!movimentiList.isEmpty()) {
                    instance.printNonFiscalLine("MOVIMENTI CASSA", AbstractPrinter.BOLD_PARAMS);
                    String mStrFormat = "%-20s%11s";
                    int switch_riga = 20;
                    if (lineTextPrinterProcol(modello)) {
                        mStrFormat = "%-34s%14s";
                        switch_riga = 34;
                    }
                    instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione", "Euro"), NO_PARAMS);

                    instance.printNonFiscalBreakLine();
                    double totale = 0;
                    MovimentiCassa item;
                    Iterator<MovimentiCassa> iterator = movimentiList.iterator();
                    while (iterator.hasNext()) {
                        item = iterator.next();
                        if (item.getValore() != 0) {
                            instance.printNonFiscalLine(String.format(mStrFormat, item.getOperazionePrint(switch_riga), Utils.decimalFormat(item.getValore())), NO_PARAMS);
                            totale += item.getValore();
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(formatRow2(20), "TOTAL", Utils.decimalFormat(totale)), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }
            }

            if (!aliquoteList.isEmpty()) {
                instance.printNonFiscalLine("ALIQUOTE IVA", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-12s%9s%11s";
                int switch_riga = 12;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-25s%9s%14s";
                    switch_riga = 25;
                }
                instance.printNonFiscalLine(String.format(mStrFormat, "Aliquota", "Scontrini", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_AliquoteIva item;
                Iterator<RF_AliquoteIva> iterator = aliquoteList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getTotaleAliquota() != 0) {
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getDescrizioneAliquotaPrint(switch_riga), item.getNumScontrini(), Utils.decimalFormat(item.getTotaleAliquota())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            if (!venditaList.isEmpty() && showCassieri) {
                instance.printNonFiscalLine("VENDITA PER CASSIERE", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-12s%9s%11s";
                int switch_riga = 12;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-25s%9s%14s";
                    switch_riga = 25;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione", "Scontrini", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_VenditaCassiere item;
                Iterator<RF_VenditaCassiere> iterator = venditaList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getValoreEuro() != 0) {
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getNominativoCassiere(switch_riga), item.getNumeroScontrini(), Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            if (!venditaCamerieriList.isEmpty() && showCamerieri) {
                instance.printNonFiscalLine("VENDITA PER CAMERIERI", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-12s%9s%11s";
                int switch_riga = 12;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-25s%9s%14s";
                    switch_riga = 25;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione", "Coperti", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_VenditaCameriere item;
                Iterator<RF_VenditaCameriere> iterator = venditaCamerieriList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getValoreEuro() != 0) {
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getNominativo(switch_riga), item.getPzCoperto(), Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            if (categorieList != null && showCategorie && !categorieList.isEmpty()) {
                instance.printNonFiscalLine("VENDUTO PER CATEGORIA", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-32s";
                String mStrFormat2 = "%16s%16s";
                int switch_riga = 32;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-48s";
                    mStrFormat2 = "%24s%24s";
                    switch_riga = 48;
                }
                instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione"), NO_PARAMS);
                instance.printNonFiscalLine(String.format(mStrFormat2, "Pezzi", "Euro"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                Iterator<RF_ItemCategorie> iterator = categorieList.iterator();
                while (iterator.hasNext()) {
                    RF_ItemCategorie item = iterator.next();
                    if (item.getTotale() != 0) {
                        // Each category is printed with its full path in the tree, found by id and
                        // cut to the line width.
                        TreeNode<Categoria> temp = albero.getNodePositionBy(cat -> cat.getId() == item.getIdCat());
                        String gerachia = temp.getPathAsString(Categoria::getDescrizione);

                        instance.printNonFiscalLine(String.format(mStrFormat, Utils.substring(Utils.fixStringSf20(gerachia), switch_riga)), NO_PARAMS);
                        // Whole piece counts print without decimals, others with three.
                        if (item.getPezzi() % 1 == 0)
                            instance.printNonFiscalLine(String.format(mStrFormat2, (int) item.getPezzi(), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                        else
                            instance.printNonFiscalLine(String.format(mStrFormat2, Utils.threeDecimalFormat(item.getPezzi()), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            // The deposits section needs the cashier's deposit flag, showAcconti, and a non-null
            // summary.
            if (cassiere.getFlagGestioneAcconto() && showAcconti) {
                if (acconti != null) {
                    instance.printNonFiscalLine("VENDUTO PER SOSPESI", AbstractPrinter.BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();

                    String mStrFormat = "%-17s%14s";
                    if (lineTextPrinterProcol(modello)) {
                        mStrFormat = "%-34s%14s";
                    }

                    instance.printNonFiscalLine(String.format(mStrFormat, "Emessi", Utils.decimalFormat(acconti.getTotEmessi())), NO_PARAMS);

                    instance.printNonFiscalLine(String.format(mStrFormat, "Incassati", Utils.decimalFormat(acconti.getTotIncassati())), NO_PARAMS);

                    instance.printNonFiscalLine(String.format(mStrFormat, "Da incassare", Utils.decimalFormat(acconti.getTotDaIncassare())), NO_PARAMS);

                    instance.printNonFiscalEmptyLine();
                }
            }

            if (prodottiList != null && !prodottiList.isEmpty() && showProdotti) {
                instance.printNonFiscalLine("VENDUTO PER PRODOTTO", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-10s%10s%11s";
                int switch_riga = 10;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-20s%14s%14s";
                    switch_riga = 20;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Codice", "Pezzi", "Euro"), NO_PARAMS);
                instance.printNonFiscalLine("Descrizione", NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_ItemProdotti item;
                Iterator<RF_ItemProdotti> iterator = prodottiList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    instance.printNonFiscalLine(String.format(mStrFormat, item.getCodice(switch_riga), item.getPezziPrint(), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                    instance.printNonFiscalLine(saleTextPrinterProtocol(Utils.fixStringSf20(item.getDescrizione()), modello), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine(2);
            }

            instance.printNonFiscalLine("TOTALI", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            if (lineTextPrinterProcol(modello))
                strFormat = "%-34s%14s";

            instance.printNonFiscalLine(String.format(strFormat, "Vendite", TotaleEuroScontrini), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Movimenti cassa", TotaleEuroMovimentiCassa), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Fatture dirette", TotaleFatturEdirette), NO_PARAMS);

            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL IN CASSA", TotaleCassa), NO_PARAMS);

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Stampato il " + this.printCurrentDataTime(mContext), AbstractPrinter.NO_PARAMS);

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("OPERATORE", AbstractPrinter.NO_PARAMS);
            instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), AbstractPrinter.NO_PARAMS);
            instance.writeCommand("m/");

            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }

            result = new AxonMicrelecReplyPacketData(0, "");

        } catch (AxonMicrelecProtocolException exception) {
            result = exception.getReplyPacketData();
        } catch (Exception exception) {
            manageConnectionError("STAMPA RAPPORTO FINANZIARIO ", exception);
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }

        return result;
    }

    /**
     * Prints a deposit slip for each configured copy. A null deposit or zero copies prints nothing
     * and still returns status 0. Cover rows are gathered into one line and C rows are dropped.
     * Zero-total rows are skipped unless isPrintPRZero() is set or they are ME rows.
     */
    @Override
    public ReplyPacketData stampaAcconto(Acconto acconto, Cassiere cassiere, ArrayList<RigaVenditaAbstract> righeVenditaAbstract) {
        instanceAxon();
        try {
            instance.checkPrinterStatus();

            if(GESTIONE_ACCODAMENTO){
                instance.startQueuing();
            }

            if(acconto != null){
                if(configuration.getCopieAcconto() != 0)
                {
                    for (int i = 0; i < configuration.getCopieAcconto(); i++) {
                        if (GESTIONE_ACCODAMENTO && i > 0) {
                            instance.startQueuing();
                        }
                        instance.printNonFiscalLine("SOSPESO",DHEIGHT_CENTER_PARAMS);
                        instance.printNonFiscalLine(printCurrentDataTime(mContext),NO_PARAMS_CENTER);

                        instance.printNonFiscalBreakLine();

                        instance.printNonFiscalLine("NOME COGNOME", NO_PARAMS);
                        instance.printNonFiscalLine(acconto.getDescrizione(), BOLD_PARAMS);

                        if (!acconto.getTelefono().isEmpty()) {
                            instance.printNonFiscalLine("TELEFONO", NO_PARAMS);
                            instance.printNonFiscalLine(acconto.getTelefono(), BOLD_PARAMS);
                        }

                        instance.printNonFiscalLine("DATA SCADENZA", NO_PARAMS);
                        // An empty or missing expiry prints ILLIMITATA; otherwise the date is
                        // printed in the current pattern with dashes.
                        instance.printNonFiscalLine((acconto.getDataScadenza() != null && !acconto.getDataScadenza().isEmpty()) ? DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataScadenza()).replace("/", "-") : "ILLIMITATA", BOLD_PARAMS);

                        double totCoperto = 0;
                        int qtaCoperto = 0;

                        // The item list is printed only when rows are given, with covers gathered
                        // as on the pre-bill.
                        if(!righeVenditaAbstract.isEmpty()){
                            instance.printNonFiscalBreakLine();

                            String spaziString = lineTextPrinterProcol(modello) ? "%-24s%24s" : "%-16s%16s";

                            instance.printNonFiscalLine(String.format(spaziString, "DESCRIZIONE", "TOTAL"), BOLD_PARAMS);
                            instance.printNonFiscalEmptyLine();

                            for (RigaVenditaAbstract rigaVendita : righeVenditaAbstract) {
                                if ((!configuration.isPrintPRZero()) && (rigaVendita.getTotale() == 0) && !(rigaVendita.getTipo().equalsIgnoreCase("ME"))) {
                                    continue;
                                }
                                if(rigaVendita.getTipo().equalsIgnoreCase("C")){
                                    continue;
                                }
                                if (rigaVendita.getTipo().equalsIgnoreCase("O")) {
                                    qtaCoperto += rigaVendita.getQty();
                                    totCoperto += rigaVendita.getTotale();
                                } else if(rigaVendita.getTipo().equalsIgnoreCase("SC")){
                                    instance.printNonFiscalLine(String.format(formatRow2(12), rigaVendita.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(rigaVendita.getTotale())), NO_PARAMS);
                                }
                                else {
                                    if (rigaVendita.getQty() == 1) {
                                        instance.printNonFiscalLine(String.format(formatRow2(12), rigaVendita.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(rigaVendita.getQty() * rigaVendita.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                                    } else {
                                        if ((rigaVendita.getQty() % 1) == 0) {
                                            instance.printNonFiscalLine((int) rigaVendita.getQty() + " x " + Utils.decimalFormat(Math.abs(rigaVendita.getPrezzo())), NO_PARAMS);
                                        } else {
                                            instance.printNonFiscalLine(rigaVendita.getQty() + " x " + Utils.decimalFormat(Math.abs(rigaVendita.getPrezzo())), NO_PARAMS);
                                        }

                                        instance.printNonFiscalLine(String.format(formatRow2(12), rigaVendita.getDescrizioneProdottoEcr(35), Utils.decimalFormat(Precision.round(rigaVendita.getQty() * rigaVendita.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                                    }

                                    if (rigaVendita.getPrezzo() != rigaVendita.getPrezzoScontato()) {
                                        instance.printNonFiscalLine(String.format(formatRow2(12), "SCONTO " + Utils.decimalFormat(rigaVendita.getSconto()) + " %", "-" + Utils.decimalFormat(rigaVendita.getScontoApplicato())), NO_PARAMS);
                                    }
                                }
                            }
                            instance.printNonFiscalBreakLine();
                        }

                        // For example, cover rows of quantity 2 and 1, worth 6 in all, print 3 x
                        // 2.00 and a cover line of 6.
                        if(totCoperto != 0) {
                            instance.printNonFiscalLine(qtaCoperto + " x " + Utils.decimalFormat(totCoperto / qtaCoperto), NO_PARAMS);
                            instance.printNonFiscalLine(String.format(formatRow2(12), Utils.substring(configuration.getDescrizioneCoperto(), countSub(12)), Utils.decimalFormat(totCoperto)), NO_PARAMS);
                            instance.printNonFiscalBreakLine();
                        }

                        if (qtaCoperto != 0) {
                            instance.printNonFiscalLine("Num. " + Utils.fixStringSf20(configuration.getDescrizioneCoperto()) + ": " + qtaCoperto, NO_PARAMS);
                            instance.printNonFiscalBreakLine();
                        }

                        instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL SOSPESO :", Utils.decimalFormat(acconto.getTotale())), NO_PARAMS);
                        instance.printNonFiscalLine(String.format(formatRow2(14), "SALDATO :", Utils.decimalFormat(acconto.getSaldato())), NO_PARAMS);
                        instance.printNonFiscalLine(String.format(formatRow2(14), "SALDO :", Utils.decimalFormat(acconto.getDaSaldare())), NO_PARAMS);

                        instance.printNonFiscalBreakLine();
                        instance.printNonFiscalEmptyLine();
                        instance.printNonFiscalLine("Operatore", NO_PARAMS);
                        instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);

                        if(configuration.isStampaAccontoBarcode()){
                            // raw printer command for a 13-digit barcode of the deposit id
                            instance.writeCommand("[/60/2/2/73/13/" + String.format("%013d", acconto.getId()) + "//");
                        }

                        // A configured deposit text is printed at the end of each copy, wrapped as
                        // needed.
                        if (configuration.getHeaderAcconto() != null && !configuration.getHeaderAcconto().isEmpty()) {
                            instance.printNonFiscalBreakLine();
                            instance.printNonFiscalMultiLine(configuration.getHeaderAcconto(), NO_PARAMS_CENTER);
                        }

                        instance.writeCommand("m/");

                        // Runs at the end of every copy, and queuing is started again before
                        // each later copy.
                        if(GESTIONE_ACCODAMENTO){
                            instance.stopQueing();
                            instance.writeDoubleQ6();
                        }
                    }
                }
            }

            return new AxonMicrelecReplyPacketData(0,"");
        } catch (AxonMicrelecProtocolException e){
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA ACCONTO", e);
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR,null);
        } finally {
            instance.disconnect();
        }

    }

    /**
     * Prints the deposits report grouped by creation date, each line with customer and balance,
     * then the given total. An empty or null list prints nothing and still returns status 0.
     */
    @Override
    public ReplyPacketData stampaReportAcconti(ArrayList<Acconto> acconti, Cassiere cassiere, Double totale, FilterAcconto filter) {
        ReplyPacketData replyPacketData;
        instanceAxon();

        try {
            instance.checkPrinterStatus();

            if(GESTIONE_ACCODAMENTO){
                instance.startQueuing();
            }

            if((acconti != null) && !acconti.isEmpty()){
                instance.printNonFiscalLine("REPORT SOSPESI", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine(filter.isDataCreazione() ? "Filtrato per data emissione " : "Filtrato per data scadenza ", NO_PARAMS_CENTER);
                instance.printNonFiscalLine("dal " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDataDal()).replace("/", "-") + " al " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDataAl()).replace("/", "-"), NO_PARAMS_CENTER);
                instance.printNonFiscalBreakLine();

                instance.printNonFiscalLine("Data emissione", BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(formatRow2(14), "Cliente", "Saldo"), BOLD_PARAMS);

                instance.printNonFiscalBreakLine();

                String lastDay = "";

                for (int i = 0; i < acconti.size(); i++) {
                    String data = acconti.get(i).getDataCreazione();

                    // A date heading is printed whenever the creation date, in the current
                    // pattern, differs from the previous entry's date. An empty date prints DATA
                    // ILLIMITATA.
                    if(!DateController.getInstance(mContext).toCurrentPatternData(data).equals(DateController.getInstance(mContext).toCurrentPatternData(lastDay))){
                        if(i != 0) {
                            instance.printNonFiscalEmptyLine();
                        }
                        instance.printNonFiscalLine(((!data.isEmpty()) ? DateController.getInstance(mContext).toCurrentPatternData(data).replace("/", "-") : " DATA ILLIMITATA"), BOLD_PARAMS);
                        instance.printNonFiscalEmptyLine();
                    }

                    instance.printNonFiscalLine(String.format(formatRow2(14), acconti.get(i).getDescrizione(), Utils.decimalFormat(acconti.get(i).getDaSaldare())), NO_PARAMS);

                    lastDay = data;
                }

                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL", Utils.decimalFormat(totale.doubleValue())), NO_PARAMS);

                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Stampato il " + printCurrentDataTime(mContext), NO_PARAMS);

                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Operatore", NO_PARAMS);
                instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);

                instance.writeCommand("m/");

                if(GESTIONE_ACCODAMENTO){
                    instance.stopQueing();
                    instance.writeDoubleQ6();
                }
            }

            replyPacketData = new AxonMicrelecReplyPacketData(0,"");
        } catch (AxonMicrelecProtocolException e){
            replyPacketData = e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA REPORT ACCONTO", e);
            replyPacketData = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR,null);
        } finally {
            instance.disconnect();
        }

        return replyPacketData;
    }

    /**
     * Builds the command sequence of a fiscal receipt as a JSON array of strings instead of
     * sending it. It runs only when getNoEscludiFiscale is true for the venban or a card is
     * attached; otherwise the array is empty. It still has side effects: payment type 11 on the
     * venban, refund rows marked in the database, and a delivery order update. Any exception is
     * logged and the array built so far is returned.
     */
    public JSONArray traduceFiscalCommand(final ItemStampaFiscale fiscale) {
        JSONArray rootObject = new JSONArray();
        try {
            if (dbHandler.getNoEscludiFiscale(fiscale.getVenban().getId()) || fiscale.getCardBasic() != null) {
                AtomicDouble valueStorno = new AtomicDouble();
                double valueCont = fiscale.getContanti();
                double valueCarte = fiscale.getCarte();
                // Credit uses the invoice credit when positive, as in stampaScontrinoFiscale.
                double valueBuono = fiscale.getCreditoFattura() > 0 ? fiscale.getCreditoFattura() : fiscale.getCredito();

                // The array opens with ?/ before any read or sale command.
                rootObject.put("?/");

                HashMap<Long, ArrayList<VenbanRow>> dataReso = new HashMap<>();
                double valueCorrReal = 0;
                double valCorrText = 0;
                ArrayList<Integer> ivaSum = new ArrayList<>();

                List<VenbanRow> rowsIva = fiscale.getVenbanRows().toValueList();
                // Under isXml70, goods and service totals are gathered without MG, SC, SGF and SPP
                // rows, and distinct service rates are collected.
                for (VenbanRow row : rowsIva) {
                    AliquotaIva ivatemp = dbHandler.getAliquotaIvaById(row.getIdIva());
                    int CLASSIFICAZIONE = AliquotaIva.CLASSIFICAZIONE.BENE.ordinal();
                    if (ivatemp != null)
                        CLASSIFICAZIONE = ivatemp.getClassificazione();
                    if (configuration.isXml70()) { // serve solo su fiscale xml
                        if (CLASSIFICAZIONE == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal() && !row.getTipo().equalsIgnoreCase("MG")&& !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                            valCorrText += row.getTotale();
                        if (CLASSIFICAZIONE == AliquotaIva.CLASSIFICAZIONE.BENE.ordinal() && !row.getTipo().equalsIgnoreCase("MG")&& !row.getTipo().equalsIgnoreCase("SC")&& !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                            valueCorrReal += row.getTotale();
                        if (CLASSIFICAZIONE == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal() && !ivaSum.contains(ivatemp.getAliquota())) {
                            ivaSum.add(ivatemp.getAliquota());
                        }
                    }
                }

                // Fills dataReso and valueStorno. When it returns true, the sale block below is
                // left out and only refund commands follow.
                boolean checkStorno = checkAndCreateResoArray(valueStorno, fiscale.getVenbanRows().toValueList(), dataReso);

                if (valueStorno.get() > 0)
                    fiscale.getVenban().setTipoPagamento(11);

                // With more than one service rate, the twenty {/i/ reads are added, as on the
                // printing path.
                if (ivaSum.size() > 1 && configuration.isXml70()) {
                    for (int i = 1; i <= 20; i++) {
                        rootObject.put("{/" + i + "/");
                    }
                }

                // Fixed preamble sent before the sale document in every case.
                rootObject.put(",/10");
                rootObject.put("a");
                rootObject.put("i/");

                if (!checkStorno) { // ticket non di storno

                    // Queued mode is written as q/4/ here and closed with q/5/ and q/6/ at the
                    // end.
                    if (GESTIONE_ACCODAMENTO)
                        rootObject.put("q/4/");
                    rootObject.put("W/");

                    // sconti assorbiti dai pagamenti invece di essere stampati come righe
                    double valueSconti = 0;
                    boolean gruppoPS = false;
                    if (fiscale.getVoceGenerica() == null) {
                        List<VenbanRow> rows = fiscale.getVenbanRows().toValueList();
                        for (VenbanRow row : rows) {
                            // Only rows for which isNotReso() is true, with a price, ME type or
                            // isPrintFiscalZero(), are translated; excluded products add nothing.
                            if (row.isNotReso() && (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME"))) { // selezioni solo le normali vendite e disabilitate dgli omaggi
                                if (row.getTipo().equalsIgnoreCase("V")) {
                                    if (configuration.isStampaVariantiFiscale()) {
                                        rootObject.put("7/1/1/" + String.format("%-3s%-39s", "", row.getDescrizioneProdottoEcr(39)) + "/");

                                        if (!lineTextPrinterProcol(modello)) {
                                            rootObject.put("7/1/1/" + String.format("%-3s%-29s", "", row.getDescrizioneProdottoEcr(29)) + "/");
                                        }
                                    }
                                } else if (row.getPrezzo() >= 0) {

                                    if (!dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                                        // The department comes from the VAT record, looked up
                                        // without a null check as on the printing path.
                                        AliquotaIva tempAliquota = dbHandler.getAliquotaIvaById(row.getIdIva());

                                        if (!(row.getTipo().equalsIgnoreCase("MG"))) {
                                            if (configuration.isXml70()) {
                                                rootObject.put("3/S/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//" + row.getQtyFixFiscal() + "/" + row.getRowPrezzoFixFiscal() + "/" + tempAliquota.getReparto() + "/////");
                                            } else {
                                                rootObject.put("3/S/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//" + row.getQtyFixFiscal() + "/" + row.getRowPrezzoFixFiscal() + "/" + tempAliquota.getReparto() + "//");
                                            }
                                        } else {
                                            rootObject.put("4/" + row.getTotale() + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/1/1/");
                                        }

                                        // Any non-zero percentage adds a discount line worth the
                                        // rounded difference, as on the printing path, here
                                        // without the positive-price test.
                                        if (row.getSconto() != 0) {
                                            double subRow = Precision.round(row.getQty() * row.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP);
                                            double subRowSconto = Precision.round(row.getQty() * row.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP);
                                            double d = Utils.substract(subRow, subRowSconto);

                                            rootObject.put("4/" + d + "/SCONTO " + Utils.substring(String.valueOf(row.getSconto()), 5) + " %//0/0/1/");
                                        }
                                    }

                                } else if (row.getPrezzo() < 0) {
                                    // Under isXml70, a negative row is absorbed into valueSconti
                                    // and paid later as 5/8/ in two cases. The first is a PP or GF
                                    // row. The second is a venban not followed by an invoice, with
                                    // some goods or service total and a credit. Other negative
                                    // rows become U/ and a 4/ discount.
                                    if (configuration.isXml70() && ((!fiscale.getVenban().isSegueFattura() && (valCorrText > 0 || valueCorrReal > 0) && valueBuono > 0) || (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF")))) {
                                        valueSconti += Math.abs(row.getTotale());
                                    } else {
                                        if (row.getTipo().equalsIgnoreCase("SPP") || row.getTipo().equalsIgnoreCase("SGF"))
                                            gruppoPS = true;
                                        rootObject.put("U/");
                                        rootObject.put("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                                    }
                                }
                            }

                        }

                    } else {
                        List<VenbanRow> rows = fiscale.getVenbanRows().toValueList();
                        for (VenbanRow row : rows) {
                            if ((row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF"))) {
                                valueSconti += Math.abs(row.getTotale());
                            }
                        }
                        // The generic item uses the same last-item correction as the printing
                        // path: a total of 10.00 over 3 items gives two at 3.33 and one at 3.34.
                        double valUnitFor = Precision.round(fiscale.getVenban().getTotale() + valueSconti, 2, BigDecimal.ROUND_HALF_UP);
                        if (fiscale.getVoceGenerica().getQta() == 1)
                            rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + valUnitFor + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                        else {
                            double valUnitTemp1 = Precision.round(valUnitFor / fiscale.getVoceGenerica().getQta(), 2, BigDecimal.ROUND_HALF_UP);
                            double valUnitTemp2 = fiscale.getVoceGenerica().getQta() * valUnitTemp1;
                            double diff1 = Utils.substract(valUnitTemp2, fiscale.getVenban().getTotale());
                            if (diff1 == 0)
                                rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + valUnitTemp1 + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                            else {
                                rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + (fiscale.getVoceGenerica().getQta() - 1) + "/" + valUnitTemp1 + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                                rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//1/" + Utils.substract(valUnitTemp1, diff1) + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                            }
                        }
                    }

                    // }/ is added for every model here. The printing path sends it only for paper
                    // receipts where protocolOld is true.
                    rootObject.put("}/");

                    // gli sconti assorbiti riducono prima i beni, il residuo i servizi
                    double residuoSconti = valueSconti;
                    // For example, absorbed discounts of 30 with 20 of goods and 50 of services
                    // leave goods at 0 and services at 40.
                    if (valueSconti > 0 && valueCorrReal > 0) {
                        double valDub = valueCorrReal - valueSconti;
                        if (valDub >= 0) {
                            valueCorrReal = valDub;
                            residuoSconti = 0;
                        } else {
                            residuoSconti = valueSconti - valueCorrReal;
                            valueCorrReal = 0;
                        }
                    }

                    if (residuoSconti > 0 && valCorrText > 0) {
                        valCorrText = valCorrText - residuoSconti;
                        if (!(valCorrText >= 0))
                            valCorrText = 0;
                    }

                    double valueTotalEscluso = dbHandler.getTotaleEsclusoFiscale(fiscale.getVenban());

                    if (!fiscale.getCodiceAggiuntivo().trim().isEmpty()) {
                        rootObject.put("I/" + fiscale.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()) + "/0/");
                    }

                    if (valueSconti > 0) {
                        rootObject.put("5/8/" + Precision.round(valueSconti, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        gruppoPS = false;
                    }

                    // setFisso is the inverse of escludiApplicato: it stays true until the
                    // excluded amount has been subtracted from one payment.
                    boolean setFisso = true;

                    if (valueCarte != 0) { // bancoMat
                        // For example, cards of 20 with 5 excluded give 5/4/15.0, and later
                        // payments keep their full amounts.
                        if (valueCarte > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            double diff = Utils.substract(valueCarte, valueTotalEscluso);
                            rootObject.put("5/4/" + Precision.round(diff, 2, BigDecimal.ROUND_HALF_UP) + "//" + checkPaymentPos(4) + "//");
                            setFisso = false;
                        } else
                            rootObject.put("5/4/" + valueCarte + "//" + checkPaymentPos(4) + "//");
                        gruppoPS = false;
                    }

                    // Credit is split as in stampaScontrinoFiscale, except that the item's own
                    // credit is not updated.
                    if (valueBuono != 0) {
                        if (valueBuono > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            if (configuration.isXml70()) {
                                if (fiscale.getVenban().isSegueFattura()) {
                                    rootObject.put("5/6/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SF//");
                                } else {
                                    if (valueCorrReal > 0) {
                                        if (valueCorrReal > valueBuono) {
                                            rootObject.put("5/3/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                            valueBuono = 0;
                                        } else {
                                            rootObject.put("5/3/" + Precision.round(Utils.substract(valueCorrReal, valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                            valueBuono = valueBuono - valueCorrReal;
                                        }
                                    }

                                    if (valCorrText > 0 && valueBuono > 0) {
                                        if (valCorrText > valueBuono) {
                                            rootObject.put("5/5/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                        } else {
                                            rootObject.put("5/5/" + Precision.round(Utils.substract(valCorrText, valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                        }
                                    }
                                }
                            } else
                                rootObject.put("5/3/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            setFisso = false;
                        } else if (!configuration.isXml70()) {
                            rootObject.put("5/3/" + valueBuono + "////");
                        } else if (fiscale.getVenban().isSegueFattura()) {
                            rootObject.put("5/6/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SF//");
                        } else {
                            if (valueCorrReal > 0) {
                                if (valueCorrReal > valueBuono) {
                                    rootObject.put("5/3/" + Precision.round(valueBuono, 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                    valueBuono = 0;
                                } else {
                                    rootObject.put("5/3/" + Precision.round(valueCorrReal, 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                    valueBuono = valueBuono - valueCorrReal;
                                }
                            }

                            if (valCorrText > 0 && valueBuono > 0) {
                                if (valCorrText > valueBuono) {
                                    rootObject.put("5/5/" + Precision.round(valueBuono, 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                } else {
                                    rootObject.put("5/5/" + Precision.round(valCorrText, 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                }

                            }
                        }
                        gruppoPS = false;
                    }

                    if (fiscale.getAssegni() != 0) {
                        if (fiscale.getAssegni() > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            double diff = Utils.substract(fiscale.getAssegni(), valueTotalEscluso);
                            rootObject.put("5/2/" + Precision.round(diff, 2, BigDecimal.ROUND_HALF_UP) + "////");
                            setFisso = false;
                        } else
                            rootObject.put("5/2/" + fiscale.getAssegni() + "////");
                        gruppoPS = false;
                    }

                    // Custom payments follow the printing path's rules, including the ticket count
                    // truncated by the int cast.
                    if (!fiscale.getVenban().getCustomPayments().isEmpty()) {
                        for (VenbanPayments p : fiscale.getVenban().getCustomPayments()) {
                            if (p.getTotale() > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                                double diff = Utils.substract(p.getTotale(), valueTotalEscluso);
                                if (configuration.isXml70()){
                                    if (p.getTipo() != FormaPagamento.TipoPagamentoTicket)
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(diff, 2, BigDecimal.ROUND_HALF_UP) + "//" + checkPaymentPos(p) + "//");
                                    else{
                                        int ticketInt = (int) Precision.round(diff / p.getTaglioMinimo(), 2, BigDecimal.ROUND_HALF_UP);
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(Utils.substract(p.getTaglioMinimo(), valueTotalEscluso), 2, BigDecimal.ROUND_HALF_UP) + "////NR/TKT/" + ticketInt + "/");
                                    }
                                }else
                                    rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(diff, 2, BigDecimal.ROUND_HALF_UP) + "//" + checkPaymentPos(p) + "//");

                                setFisso = false;
                            } else {
                                if (configuration.isXml70()){
                                    if (p.getTipo() != FormaPagamento.TipoPagamentoTicket)
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(p.getTotale(), 2, BigDecimal.ROUND_HALF_UP) + "//" + checkPaymentPos(p) + "//");
                                    else {
                                        int ticketInt = (int) Precision.round(p.getTotale() / p.getTaglioMinimo(), 2, BigDecimal.ROUND_HALF_UP);
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(p.getTaglioMinimo(), 2, BigDecimal.ROUND_HALF_UP) + "////NR/TKT/" + ticketInt + "/");
                                    }
                                }else
                                    rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(p.getTotale(), 2, BigDecimal.ROUND_HALF_UP) + "//" + checkPaymentPos(p) + "//");
                            }
                            gruppoPS = false;
                        }
                    }

                    if (valueCont != 0) {//ricordarsi di mettere i contanti allultimo != da 0
                        // Rounding adds getRestoValue() to a local copy, so the item keeps its
                        // cash value.
                        if (fiscale.getVenban().getTipoPagamento() == 1 && configuration.isArrotondamentoDL()) {
                            valueCont += fiscale.getRestoValue();
                        }
                        if (valueCont > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            double diff = Utils.substract(valueCont, valueTotalEscluso);
                            rootObject.put("5/1/" + Precision.round(diff, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        } else
                            rootObject.put("5/1/" + Precision.round(valueCont, 2, BigDecimal.ROUND_HALF_UP) + "////");
                    } else if(fiscale.getGiftPayment() != null && !fiscale.getGiftPayment().isEmpty() && fiscale.getThisTotale() == 0 && !configuration.isXml70()){
                        rootObject.put("5/1/" + Precision.round(0, 2, BigDecimal.ROUND_HALF_UP) + "////");
                    }else if(fiscale.getPrepagataPayment() != null && !fiscale.getPrepagataPayment().isEmpty() && fiscale.getThisTotale() == 0 && !configuration.isXml70()){
                        rootObject.put("5/1/" + Precision.round(0, 2, BigDecimal.ROUND_HALF_UP) + "////");
                    } else if(fiscale.getThisTotale()==0 || (fiscale.getVenban().getTotale()==0 && gruppoPS))
                        rootObject.put("5/1/" + Precision.round(0, 2, BigDecimal.ROUND_HALF_UP) + "////");

                    // The paid-back amount is added after the cash line here, while the printing
                    // path writes it before cash.
                    if (valueStorno.get() > 0)
                        rootObject.put("5/9/" + Precision.round(valueStorno.get(), 2, BigDecimal.ROUND_HALF_UP) + "////");

                    // Table and room are added as text lines whenever the option is on, without
                    // the takeaway and restaurant checks of the printing path.
                    if (configuration.getStampaTavoloSala()) {
                        rootObject.put("7/1/1/TAVOLO-SALA/");
                        rootObject.put("7/1/1/" + headerTextPrinterProtocol(fiscale.getTavolo().getDescrizione() + "-" + fiscale.getSala().getDescrizione(), modello) + "/");

                        if (configuration.isContoRomana() && fiscale.getNumeroCopertiRomana() > 1) {
                            rootObject.put("7/1/1//");
                            rootObject.put("7/1/1/" + headerTextPrinterProtocol("Tot. a persona : " + Utils.decimalFormat((fiscale.getVenban().getTotale() + valueSconti) / fiscale.getNumeroCopertiRomana()) + " Euro", modello) + "/");
                        }
                    }

                    if (configuration.getStampaCassiereAFineScontrino()) {
                        rootObject.put("7/1/1//");
                        rootObject.put("7/1/1/OPERATORE/");
                        rootObject.put("7/1/1/" + String.format("%8s", fiscale.getOperatore().getId()).replace(' ', '0') + "/");
                        rootObject.put("7/1/1//");
                    }

                    // Footer rows are trimmed and centred with headerTextPrinterProtocolCenter.
                    Intestazione intestazione = dbHandler.getIntestazione();
                    if (intestazione != null) {
                        if (!StringUtils.isEmpty(intestazione.getPie1().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie1().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie2().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie2().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie3().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie3().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie4().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie4().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie5().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie5().trim()),modello) + "/");
                    }


                    // Ticket lines use 7/1/2/. In header and footer lines, EURO is shortened to
                    // EUR and TOTALE to TOTAL, so TOTALE EURO becomes TOTAL EUR.
                    if (configuration.getStampaTicketComande() > 0 && (fiscale.getTavolo().getId() == 0 && !fiscale.getTavolo().isTipoAspDom() && fiscale.getOrdineWydelivery() == null) && !fiscale.getTavolo().isTicketAccontoDisabled()) {
                        rootObject.put("7/1/1//");

                        if (configuration.getStampaTicketComande() == 1) {
                            rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter("TICKET NUMERO", modello) + "/");
                            rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter(String.valueOf(ComandeController.GetTicket(mContext, "")), modello) + "/");
                        } else {
                            ArrayList<String> arrayHeader = ComandeController.GetNumerazioneComandeTicket(modello.getModelloBase().getRowSize());

                            if (!arrayHeader.isEmpty()) {
                                if (!configuration.getTextHeaderCoda().isEmpty()) {
                                    //set text header
                                    String[] headerCode = configuration.getTextHeaderCoda().split("\\n");
                                    for (String line : headerCode) {
                                        rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), modello) + "/");
                                    }
                                }
                                for (String line : arrayHeader) {
                                    rootObject.put("7/1/2/" + Utils.substring(line, lenHeaderDisplay(modello)) + "/");
                                }
                                if (!configuration.getTextFooterCoda().isEmpty()) {
                                    rootObject.put("7/1/1//");
                                    String[] headerCode = configuration.getTextFooterCoda().split("\\n");
                                    for (String line : headerCode) {
                                        rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), modello) + "/");
                                    }
                                }
                            }
                        }

                        rootObject.put("7/1/1//");
                    }

                    // Notes are upper-cased with the default locale and cut to the row width.
                    if (fiscale.getNote() != null && !fiscale.getNote().isEmpty()) {
                        rootObject.put("7/1/1//");
                        rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter("ANNOTAZIONI",modello) + "/");
                        for (Nota nota : fiscale.getNote()) {
                            rootObject.put("7/1/1/" + headerTextPrinterProtocol(Utils.fixStringSf20(nota.getLine().toUpperCase(Locale.getDefault())),modello) + "/");
                        }
                        rootObject.put("7/1/1//");
                    }

                    // Barcode of the venban id padded to 13 digits, as on printed receipts.
                    if (configuration.isStampaScontrinoBarcode()) {
                        rootObject.put("[/60/2/2/73/13/" + StringUtils.leftPad(String.valueOf(fiscale.getVenban().getId()), 13, "0") + "//");
                    }

                    rootObject.put("7/1/6//");

                    // Queued mode ends with X/ and the two closing queue commands; otherwise the
                    // sale block ends with X written without a slash.
                    if(GESTIONE_ACCODAMENTO) {
                        rootObject.put("X/");
                        rootObject.put("q/5/");
                        rootObject.put("q/6/");
                    }else
                        rootObject.put("X");

                }

                if (valueStorno.get() > 0 && !dataReso.isEmpty()) {

                    // Each refund group gets its header once, or on every row when its key is 0,
                    // followed by its rows. On the group's last row, a cash line carries the whole
                    // valueStorno amount.
                    for (Map.Entry<Long, ArrayList<VenbanRow>> entry : dataReso.entrySet()) {

                        Iterator<VenbanRow> iterator = entry.getValue().iterator();
                        long check = 0;
                        int index = 1;
                        while (iterator.hasNext()) {
                            VenbanRow row = iterator.next();
                            if (check != entry.getKey() || entry.getKey() == 0) {
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || (row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())) {
                                    rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/" + row.getzClosureReso() + "/" + row.getNumeroReso() + "/" + row.getMatricolaReso() + "/");
                                } else {
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString())) {
                                        rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/////ND/");
                                    }
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                        rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/////POS/");
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                        rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/////VR/");

                                }
                            }

                            AliquotaIva ivatemp = dbHandler.getAliquotaIvaById(row.getIdIva());

                            // Each refund row becomes 3/N/ with quantity 1, or U/ and a 4/
                            // discount with flags 1/1/1 for MG and 0/0/1 for the others.
                            if (!row.isRowSconto())
                                rootObject.put("3/N/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/" + Math.abs(row.getTotale()) + "/" + ivatemp.getReparto() + "//");
                            else {

                                rootObject.put("U/");
                                if (row.getTipo().equalsIgnoreCase("MG")) {
                                    rootObject.put("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/1/1/");
                                } else {
                                    rootObject.put("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                                }
                            }

                            check = entry.getKey();

                            if(check != entry.getKey() || (check == entry.getKey() && index == entry.getValue().size())) {
                                // totale rimborsato
                                double rtot = Precision.round(valueStorno.get(), 2, BigDecimal.ROUND_HALF_UP);
                                rootObject.put("5/1/" + rtot + "////");
                            }
                            // Rows are marked as refunded in the database even though this method
                            // prints nothing.
                            dbHandler.setRefundVenbanRows(row);
                            index++;
                        }
                    }
                }

                // POS receipts are appended line by line, each copy closed with 7/1/6//. In queued
                // mode they sit between q/4/ and q/5/, q/6/.
                if(fiscale.getElectronicPaymentsPaid() != null) {
                    for (Map.Entry<String, ElectronicPaymentStructure> structure : fiscale.getElectronicPaymentsPaid().entrySet()) {
                        Iterator<ElectronicPaymentItem> electronicPaymentItems = structure.getValue().getElectronicPaymentItems().iterator();
                        while (electronicPaymentItems.hasNext()) {
                            ElectronicPaymentItem electronicPaymentItem = electronicPaymentItems.next();
                            if (electronicPaymentItem.canPrint()) {
                                if(GESTIONE_ACCODAMENTO)
                                    rootObject.put("q/4/");
                                for (int i = 0; i < electronicPaymentItem.getPaymentResponse().getCopie(); i++) {
                                    rootObject.put("7/1/1//");

                                    String[] ricevuta = electronicPaymentItem.getPaymentResponse().getRicevuta().split("\\n\\n\\n");
                                    for (String ric : ricevuta) {
                                        String[] split = ric.split("\\n");
                                        for (String s : split) {
                                            rootObject.put("7/1/1/" + Utils.centerString(Utils.fixStringSf20(s), modello.getModelloBase().getRowSize()) + "/");
                                        }
                                    }

                                    rootObject.put("7/1/6//");
                                }
                                if(GESTIONE_ACCODAMENTO){
                                    rootObject.put("q/5/");
                                    rootObject.put("q/6/");
                                }
                            }
                        }
                    }
                }

                if(fiscale.getOrdineWydelivery() != null){
                    // The delivery order is updated here as well, after the array is built.
                    WycashController.UpdateInConsegnaOrdineWydelivery(mContext,fiscale.getCassiere(),fiscale.getOrdineWydelivery().getId());
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return rootObject;
    }

    /**
     * Prints the takeaway customer's note, trimmed, inside the caller's session; a blank note
     * prints nothing. The takeaway customer and its note must not be null.
     */
    public void stampaNoteTavolo(Tavolo tavolo) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (!tavolo.getClienteAsporto().getNote().trim().isEmpty()) {
            instance.printNonFiscalMultiLine(Utils.fixStringSf20(tavolo.getClienteAsporto().getNote().trim()), NO_PARAMS);
        }
    }

    /**
     * After a status check, sends +/1/ with the venban date, Z closure and number, and returns
     * status 0 when accepted.
     */
    @Override
    public AxonMicrelecReplyPacketData eliminaScontrino(Venban venban) {
        instanceAxon();
        AxonMicrelecReplyPacketData reply;
        try {
            instance.checkPrinterStatus();
            instance.writeCommand("+/1/" + DateController.SF20Date(venban.getData()) + "/" + venban.getzClosure() + "/" + venban.getNumero() + "/");
            reply = new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException ape) {
            reply = ape.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("ELIMINA SCONTRINO ", e);
            reply = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
        return reply;
    }

    /**
     * Runs a daily report or a fiscal closure. Type 0 prints only x/1/// and pauses 1.5 seconds.
     * Other types print the VAT and department reports when configured, then the closure, unless
     * the inactive-period recovery already printed it. A successful closure is recorded. When
     * getIsG100() is false, loading then counts down from 40 to 1 over forty seconds. Finally the
     * ticket and numbering counters are reset.
     */
    public AxonMicrelecReplyPacketData chiusuraFiscale(int type, final IAsyncLoading<Integer> loading) {
        instanceAxon();
        AxonMicrelecReplyPacketData reply = new AxonMicrelecReplyPacketData(0, "");
        try {
            try {
                AxonMicrelecReplyPacketData replyInternal = null;
                try {
                    // The timeout is raised to 40000 and the status is checked with
                    // checkPrinterStatus(false).
                    instance.increaseSoTimeout(40000);
                    instance.checkPrinterStatus(false);
                } catch (AxonMicrelecProtocolException se) {
                    // during an inactive period the closure is printed right away
                    if (!AxonMicrelecReplyPacketData.isInactivePeriod(se.getReplyPacketData().getStatus())) {
                        throw se;
                    }
                    replyInternal = instance.printChiusuraFiscale();
                    ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                }
                // Type 0 stops after the daily report; the closure branch is not entered.
                if (type == 0) {
                    instance.writeCommand("x/1///");
                    Thread.sleep(1500);
                } else {
                    if (configuration.isGiornalieroIva()) {
                        instance.writeCommand("x/1///");
                    }
                    if (configuration.isGiornaLieroReparti()) {
                        instance.writeCommand("x/4///");
                    }
                    // replyInternal is non-null only when the inactive-period recovery already
                    // printed the closure.
                    if (replyInternal == null) {
                        replyInternal = instance.printChiusuraFiscale();
                    }
                    // A failed closure reply becomes the method's reply, and nothing is recorded
                    // or reset.
                    if (replyInternal.getStatus() != 0) {
                        reply = replyInternal;
                    } else {
                        // The record stores the closure number from the reply.
                        dbHandler.newChiusuraFiscaleRT(new ChiusuraFiscaleRT(9, DateController.SF20Date(null), replyInternal.getNumChiusura(), 0, "", 0));
                        if (!instance.getIsG100()) {
                            // loading must not be null on this path; it is updated from 40 down to
                            // 1, one step per second.
                            for (int i = 40; i >= 1; i--) {
                                loading.update(i);
                                Thread.sleep(1000);
                            }
                        }
                        // After the closure, the ticket counters are reset, takeaway numbering
                        // restarts at 1, and incremental order numbering at 0.
                        ComandeController.AzzeraContatoriTicket(mContext);
                        Utils.SavePreference("NUMERAZIONE_ASPORTO", 1, mContext);
                        Utils.SavePreference("NUMERAZIONE_COMANDE_INCREMENTALE", 0, mContext);
                    }
                }
            } catch (AxonMicrelecProtocolException ape) {
                reply = ape.getReplyPacketData();
            }
        } catch (SocketTimeoutException e) {
            // a timeout is reported as a successful closure
        } catch (Exception e) {
            manageConnectionError("CHIUSURA FISCALE", e);
            reply = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, "");
        } finally {
            instance.disconnect();
        }
        return reply;
    }

    /**
     * Prints the POS closure receipt after the header, with each line centred, then two blank
     * lines and m/.
     */
    public AxonMicrelecReplyPacketData stampaChiusuraPos(ElettronicChiusuraPosResponse response) {
        instanceAxon();
        AxonMicrelecReplyPacketData reply = null;
        try {
            instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) instance.startQueuing();
            stampaIntestazione();
            String[] rows = response.getReceipt().split("\\n\\n\\n");
            for (String row : rows) {
                String[] innerRows = row.split("\\n");
                for (String innerRow : innerRows) {
                    instance.printNonFiscalLine(Utils.centerString(Utils.fixStringSf20(innerRow), modello.getModelloBase().getRowSize()), NO_PARAMS);
                }
            }
            instance.printNonFiscalEmptyLine(2);
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            reply = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException ape) {
            reply = ape.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA CHIUSURE POS", e);
            reply = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null);
        } finally {
            instance.disconnect();
        }
        return reply;
    }

    /*******************************************************************************************
     *
     * Utility functions
     *
     ******************************************************************************************/

    public static String headerTextPrinterProtocolCenter(String string, ModelPrinter model) {
        // Centres text on the row width by padding r spaces on both sides and keeping the middle r
        // characters. For example, with r 10 and ABCD, the padded string has 24 characters.
        // Characters 7 to 16 give three spaces, ABCD and three spaces.
        int r = model.getModelloBase().getRowSize();

        String tried = headerTextPrinterProtocol(string, model);

        String spaces = String.format("%" + r + "s%s%" + r + "s", "", tried, "");
        int start = (int) ((float) spaces.length() / 2 - (float) r / 2);
        int end = (int) ((float) spaces.length() / 2 + (float) r / 2);
        return spaces.substring(start, end);
    }

    /**
     * False for the six model cases listed and true for every other model. True selects the wide
     * layouts and formats used throughout the class.
     */
    public static boolean lineTextPrinterProcol(ModelPrinter model) {
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
            case AXONSERVICEAP100:
            case OLIVETTI_EGO:
                return false;
        }
        return true;
    }

    /**
     * True for every model except the two cases listed. On paper receipts it adds }/ after the
     * rows and selects the 7/1/6// closing.
     */
    public static boolean protocolOld(ModelPrinter model) {
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
                return false;
        }
        return true;
    }

    /**
     * Cuts the text to the model row size.
     */
    public static String headerTextPrinterProtocol(String string, ModelPrinter model) {
        return Utils.substring(string, model.getModelloBase().getRowSize());
    }

    /**
     * Trims the text, cuts it to 20 characters on the four listed models and to 30 on the rest,
     * then trims again, so trailing spaces left by the cut are dropped.
     */
    public static String saleTextPrinterProtocol(String desc, ModelPrinter model) {
        String res;
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
                res = Utils.substring(desc.trim(), 20).trim();
                break;
            default:
                res = Utils.substring(desc.trim(), 30).trim();
        }
        return res;
    }

    /**
     * The chunk width used to split sale descriptions, with the same models and widths as
     * saleTextPrinterProtocol.
     */
    public static int getRowSaleSize(ModelPrinter model) {
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
                return 20;
            default:
                return 30;
        }
    }

    /**
     * Cuts discount text to 15 characters on the four listed models and to 20 otherwise, without
     * trimming.
     */
    public static String discoutTextPrinterProtocol(String desc, ModelPrinter model) {
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
                return Utils.substring(desc, 15);
            default:
                return Utils.substring(desc, 20);
        }
    }

    /**
     * Logs the exception and a line naming the operation, with the label trimmed.
     */
    private void manageConnectionError(String msg, Exception e) {
        DebugLogger.getInstance().writeException(e);
        MainLogger.getInstance(mContext).writeLog("Errore di connessione durante l'operazione : " + msg.trim() + " " + e.getMessage());
    }

    /**
     * Only electronic payment types get a POS suffix; others get an empty string.
     */
    private String checkPaymentPos(VenbanPayments payment) {
        if (payment.getTipo() == FormaPagamento.TipoPagamentoElettronico) {
            return checkPaymentPos(payment.getCodiceEcr());
        }
        return "";
    }

    private String checkPaymentPos(FormaPagamento pos) {
        if (pos.getTipo() == FormaPagamento.TipoPagamentoElettronico) {
            return checkPaymentPos(pos.getCodiceEcr());
        }
        return "";
    }

    /**
     * On models where isXml11() holds and the POS payment with this code is disabled, the suffix
     * is the current time as ddMMyyyyHHmmss followed by six zeros, twenty characters in all.
     * Otherwise it is empty.
     */
    private String checkPaymentPos(int codiceECR) {
        if (modello.getModelloBase().isXml11()) {
            if (dbHandler.isPamentoPosDisabled(codiceECR)) {
                return DateController.todayFile("ddMMyyyyHHmmss") + "000000";
            }
        }
        return "";
    }

    /**
     * Throws any Throwable unchanged. The unchecked cast to T lets a checked exception leave
     * without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow$(t), so the compiler treats the path as ended; the method itself never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T) t;
    }
}
