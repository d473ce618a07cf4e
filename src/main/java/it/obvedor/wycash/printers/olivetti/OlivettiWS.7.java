package it.obvedor.wycash.printers.olivetti;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.EJPrintRequest;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.models.monitor.StatusMonitorFiscale;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This printer talks to the device through the Olivetti web-service protocol. Each operation
 * checks device status first and turns exceptions into a 9998 response.
 */
public class OlivettiWS extends AbstractPrinter {
    /**
     * These print params are used for the invoice number line and the GetYourBill recovery code.
     */
    private final WritePrinterParams myDoubleHeightCenter;

    @Override
    public OlivettiWSResponse stampaFattura(ItemInvoicePrintable itemInvoicePrintable, Fattura fattura, Venban venban, boolean ristampa, boolean isDiretta) {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            // A non-null status means the device is not ready, and that response is returned
            // without sending anything.
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }

            final TreeNode<VenbanRow> venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
            OlivettiCommand command = new OlivettiCommand(numChar);

            // If the copy count is 0 or less, no invoice is printed and stationeryResponse stays
            // null.
            for (int i = 1; i <= itemInvoicePrintable.getNumeroCopieFattura(); i++) {
                // This is null on the first pass, because a non-null status already returned.
                // After that, each copy prints only if the previous one succeeded, so once a copy
                // fails every later copy is skipped.
                if (stationeryResponse == null || stationeryResponse.isSuccess()) {
                    command.startNonFiscalPrint();

                    //Printing intestazione
                    String printIntestazione = stampaIntestazione();
                    if (printIntestazione != null) {
                        command.addCommands(printIntestazione);
                    }
                    command.printNewLine();

                    //Intestazione fattura
                    if (ristampa) {
                        command.printNonFiscalLine("RISTAMPA FATTURA", NO_PARAMS_CENTER);
                    } else if (i == 1) {
                        command.printNonFiscalLine("COPIA CLIENTE", NO_PARAMS_CENTER);
                    }

                    command.printNonFiscalLine("Spett.le", NO_PARAMS);
                    final String intestazioneCliente;
                    // Subject type 1 prints name and surname, and any other type prints the
                    // company name.
                    if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 1) {
                        intestazioneCliente = itemInvoicePrintable.getClienteFattura().getNome() + " " + itemInvoicePrintable.getClienteFattura().getCognome();
                    } else {
                        intestazioneCliente = itemInvoicePrintable.getClienteFattura().getRagioneSociale();
                    }
                    command.printNonFiscalMultiLine(intestazioneCliente, NO_PARAMS);
                    StringBuilder cityCapProv = new StringBuilder();
                    if (!itemInvoicePrintable.getClienteFattura().getCity().trim().isEmpty())
                        cityCapProv.append(itemInvoicePrintable.getClienteFattura().getCity());
                    if (!itemInvoicePrintable.getClienteFattura().getCap().trim().isEmpty())
                        cityCapProv.append(", ").append(itemInvoicePrintable.getClienteFattura().getCap());
                    if (!itemInvoicePrintable.getClienteFattura().getProvincia().trim().isEmpty())
                        cityCapProv.append(", ").append(itemInvoicePrintable.getClienteFattura().getProvincia());

                    if (!cityCapProv.toString().trim().isEmpty())
                        command.printNonFiscalMultiLine(cityCapProv.toString().trim(), NO_PARAMS);

                    if (!itemInvoicePrintable.getClienteFattura().getIndirizzo().trim().isEmpty()) {
                        command.printNonFiscalLine(itemInvoicePrintable.getClienteFattura().getIndirizzo(), NO_PARAMS);
                    }

                    if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                        command.printNonFiscalLine("CF :" + itemInvoicePrintable.getClienteFattura().getCf(), NO_PARAMS);
                    }

                    if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                        command.printNonFiscalLine("PIVA :" + itemInvoicePrintable.getClienteFattura().getPiva(), NO_PARAMS);
                    }

                    if (!itemInvoicePrintable.getClienteFattura().getPhone().trim().isEmpty()) {
                        command.printNonFiscalLine("TEL :" + itemInvoicePrintable.getClienteFattura().getPhone(), NO_PARAMS);
                    }

                    // The destination block is printed only when a destination exists with a
                    // non-zero id.
                    if (itemInvoicePrintable.getDestinazione() != null && itemInvoicePrintable.getDestinazione().getId() != 0) {
                        command.printNonFiscalLine(mContext.getString(R.string.destinazione), NO_PARAMS);

                        final String buildDestinazione = itemInvoicePrintable.getDestinazione().toPrintNoRagione(true);
                        command.printNonFiscalMultiLine(buildDestinazione, NO_PARAMS);
                    }

                    // The administrative reference is printed only for subject type 4, and each of
                    // its fields only when non-empty.
                    if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 4
                            && itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                            command.printNonFiscalLine(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                        }
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            command.printNonFiscalLine(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }
                    }

                    command.printNewLine(2);
                    final String serieFattura = isDiretta ? configuration.getSerieFatturaDiretta() : configuration.getSerieFattura();
                    // On a reprint with a stored invoice, the stored series is used. Otherwise the
                    // configured series for direct or non-direct invoices is used. Slashes in the
                    // date become dashes.
                    final String rowHeaderTextFattura = "FATTURA NUM. " + itemInvoicePrintable.getNumeroFattura() + ((ristampa && fattura != null) ? fattura.getSerieFattura() : serieFattura) + " DEL " + itemInvoicePrintable.getDataFattura().replace("/", "-");
                    command.printNonFiscalLine(rowHeaderTextFattura, myDoubleHeightCenter);
                    command.printNewLine();

                    // A blank line follows the order/CIG/CUP block only if at least one of those
                    // lines was printed.
                    boolean isIntestazioneFilled = false;
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                        command.printNonFiscalLine("Rif. Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                        command.printNonFiscalLine("Data Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCig())) {
                        command.printNonFiscalLine("Cig " + itemInvoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCup())) {
                        command.printNonFiscalLine("Cup " + itemInvoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (isIntestazioneFilled) {
                        command.printNewLine();
                    }

                    String headerSchemeRow;
                    // There are two column layouts: 37 characters wide (7+1+14+1+9+5) or 29
                    // characters wide (6+10+9+4).
                    if (lineTextPrinterProcol(modello)) {
                        headerSchemeRow = "%7s %-14s %9s%5s";
                    } else {
                        headerSchemeRow = "%6s%-10s%9s%4s";
                    }

                    command.printNonFiscalLine(String.format(headerSchemeRow, "Q.TA", "DESC.", "TOTAL", "CI"), NO_PARAMS);

                    command.printNewLine();
                    // This must match the description column width in headerSchemeRow (14 or 10).
                    // The format pads but does not truncate, so longer text would shift the
                    // following columns.
                    final int descrLength = lineTextPrinterProcol(modello) ? 14 : 10;

                    // Only non-direct invoices refer back to the originating receipt.
                    if (!isDiretta) {
                        final String rigadiScontrinoDa = "Rif. scontrino num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()).replace("/", "-");
                        command.printNonFiscalLine(rigadiScontrinoDa, NO_PARAMS);
                    }
                    HashMap<Integer, ItemResocontoIva> tableResocontoIva = new HashMap<>();
                    for (VenbanRow row : venbanRows.toValueList()) {
                        // Rows of type "RE" and products excluded from the receipt are never
                        // printed or summed.
                        if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                            // Zero-priced rows are skipped unless printFiscalZero is set or the
                            // row type is "ME".
                            if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                                // Rows of type "SC" print as a SCONTO line with no quantity
                                // column.
                                if (row.getTipo().equalsIgnoreCase("SC")) {
                                    final String bodyRow = String.format(headerSchemeRow, "", "SCONTO", Utils.decimalFormat(row.getTotale()), row.getIdIva());
                                    command.printNonFiscalLine(bodyRow, NO_PARAMS);
                                } else {
                                    final String bodyRow = String.format(headerSchemeRow, row.getQtyToPrint(6), row.getDescrizioneProdottoEcr(descrLength), Utils.decimalFormat(row.getTotale()), row.getIdIva());
                                    command.printNonFiscalLine(bodyRow, NO_PARAMS);

                                    // An extra line with the discount amount appears only when the
                                    // list price differs from the discounted price.
                                    if (row.getPrezzo() != row.getPrezzoScontato()) {
                                        final String bodyRow2 = String.format(headerSchemeRow, "", "", Utils.decimalFormat(row.getScontoApplicato()), "");
                                        command.printNonFiscalLine(bodyRow2, NO_PARAMS);
                                    }
                                }
                                AliquotaIva aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());

                                // The summary is keyed by VAT id, and rows with the same id are
                                // added together. A row whose rate is not found in the database is
                                // printed but left out of the summary and the totals.
                                if (!tableResocontoIva.containsKey(row.getIdIva())) {
                                    if (aliquota != null) {
                                        // VAT is extracted from the gross row total. For example,
                                        // a total of 12.20 at rate 22 gives 12.20 / 122 * 100 =
                                        // 10.00 taxable and 2.20 VAT. Values keep 6 decimals while
                                        // they are summed so per-row rounding does not pile up.
                                        // Rounding to 2 happens only when printing and totalling.
                                        double Imponibile = Precision.round((row.getTotale() / (aliquota.getAliquota() + 100)) * 100, 6, 4);
                                        double Iva = Precision.round((row.getTotale() - Imponibile), 6, 4);
                                        tableResocontoIva.put(row.getIdIva(), new ItemResocontoIva(Imponibile, Iva, aliquota.getDescrizione()));
                                    }
                                } else {
                                    ItemResocontoIva oldItem = tableResocontoIva.get(row.getIdIva());
                                    if (aliquota != null && oldItem != null) {
                                        double Imponibile = Precision.round((row.getTotale() / (aliquota.getAliquota() + 100)) * 100, 6, 4);
                                        double Iva = Precision.round((row.getTotale() - Imponibile), 6, 4);
                                        oldItem.setImponibile(oldItem.getImponibile() + Imponibile);
                                        oldItem.setIva(oldItem.getIva() + Iva);
                                        dbHandler.isVebanOnlyRefund(venban.getId());
                                        tableResocontoIva.put(row.getIdIva(), oldItem);
                                    }
                                }
                            }
                        }
                    }
                    String headerResoconto;
                    if (lineTextPrinterProcol(modello)) {
                        headerResoconto = "%2s %-1s %10s%9s";
                    } else {
                        headerResoconto = "%2s %-10s%10s%6s";
                    }

                    final int strlen = lineTextPrinterProcol(modello) ? 13 : 10;
                    command.printNewLine();
                    command.printNonFiscalLine(String.format(headerResoconto, "CI", "DESC.", "IMPONIBILE", "IVA"), NO_PARAMS);
                    command.printNewLine();
                    double totImponibile = 0;
                    double totIva = 0;
                    // No sort is applied, so summary rows come out in HashMap order.
                    Iterator ite = tableResocontoIva.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry pair = (Map.Entry) ite.next();
                        ItemResocontoIva item = (ItemResocontoIva) pair.getValue();
                        totImponibile += item.getImponibile();
                        totIva += item.getIva();

                        // Descriptions are cut to strlen characters. Summary VAT is rounded to 2
                        // decimals here only for display.
                        final String bodyFattura = String.format(headerResoconto, pair.getKey(), Utils.substring(item.getDescrizioneIva(), strlen), Utils.decimalFormat(item.getImponibile()), Utils.decimalFormat(Precision.round(item.getIva(), 2, 4)));
                        command.printNonFiscalLine(bodyFattura, NO_PARAMS);

                    }
                    command.printNewLine();

                    if (itemInvoicePrintable.isSplitPayment()) {
                        command.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                        command.printNewLine();
                    }

                    // The totals are rounded to 2 decimals after summing. FATTURA is the sum of
                    // the two rounded values, so the three printed lines always add up.
                    final double imponibileOK = Precision.round(totImponibile, 2, 4);
                    final double rowIvaOK = Precision.round(totIva, 2, 4);
                    final String imponibileStr = "IMPONIBILE:";
                    command.printNonFiscalLine(strFormatRow2(12, imponibileStr, Utils.decimalFormat(imponibileOK)), NO_PARAMS);
                    final String ivaStr = "IVA:";
                    command.printNonFiscalLine(strFormatRow2(12, ivaStr, Utils.decimalFormat(rowIvaOK)), NO_PARAMS);
                    final String totaleFatturaStr = "FATTURA:";
                    command.printNonFiscalLine(strFormatRow2(12, totaleFatturaStr, Utils.decimalFormat(rowIvaOK + imponibileOK)), NO_PARAMS);

                    // With split payment the VAT is shown as reversed, and the amount due is the
                    // taxable amount alone.
                    if (itemInvoicePrintable.isSplitPayment()) {
                        final String stornoStr = "STORNO IVA:";
                        command.printNonFiscalLine(strFormatRow2(12, stornoStr, Utils.decimalFormat(rowIvaOK)), NO_PARAMS);
                        final String daPagareStr = "A PAGARE:";
                        command.printNonFiscalLine(strFormatRow2(12, daPagareStr, Utils.decimalFormat(imponibileOK)), NO_PARAMS);
                    }
                    command.printNewLine();

                    if (itemInvoicePrintable.getPagamentoFTPA() != null) {
                        final String pagamentoStr = "PAGAMENTO:";
                        // The payment description is cut to 14 characters to fit after the 12-wide
                        // label.
                        final String rigaTipopagamento = strFormatRow2(12, pagamentoStr, itemInvoicePrintable.getPagamentoFTPA().getDescrizione(14));
                        command.printNonFiscalLine(rigaTipopagamento, NO_PARAMS);
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getPagamentoFTPA().getIban())) {
                            command.printNonFiscalLine("IBAN:", NO_PARAMS);
                            command.printNonFiscalMultiLine(itemInvoicePrintable.getPagamentoFTPA().getIban(), NO_PARAMS);
                        }
                    }
                    command.printNewLine(2);
                    command.printNonFiscalLine("COPIA CARTACEA FATT. ELETTRONICA FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI COPIA CARTACEA SENZA VALIDITA' FISCALE", NO_PARAMS_CENTER);

                    command.printNewLine();

                    if (itemInvoicePrintable.getNote() != null && !itemInvoicePrintable.getNote().isEmpty()) {
                        command.printNonFiscalLine("NOTE", NO_PARAMS);
                        for (Nota note : itemInvoicePrintable.getNote()) {
                            command.printNonFiscalLine(note.getLine(), NO_PARAMS);
                        }
                    }

                    //Codice fattura per recupero GetYourBill
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getGybRecoverCode())
                            && ao.getFatturaTipo() == 3) {
                        // This is reached only when a recovery code is present and the invoice
                        // type is 3.
                        command.printNewLine(2);
                        command.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", myDoubleHeightCenter);
                        command.printNonFiscalLine(itemInvoicePrintable.getGybRecoverCode(), myDoubleHeightCenter);
                        command.printNewLine(2);
                    }

                    command.finishNonFiscalPrint();
                    // getCommandAndReset empties the buffer, so each copy is sent as its own job
                    // and the next one starts clean.
                    stationeryResponse = controller.stampa(command.getCommandAndReset());
                }
            }

            // POS receipt copies run whatever the invoice copies returned, and their response
            // replaces the invoice response.
            if (!StringUtils.isEmpty(itemInvoicePrintable.getRicevutaPos()) && itemInvoicePrintable.getCopiePos() > 0) {
                // Every POS copy is queued in the same command buffer and sent in one call after
                // the loop.
                for (int i = 0; i < itemInvoicePrintable.getCopiePos(); i++) {
                    command.startNonFiscalPrint();
                    command.printNewLine();
                    // Blocks are split on three newlines and then on single newlines, so a triple
                    // newline leaves no blank line. For example, "A\n\n\nB" prints A directly
                    // followed by B.
                    String[] splitRicevutaPos = itemInvoicePrintable.getRicevutaPos().split("\\n\\n\\n");
                    for (String paramRicevutaPos : splitRicevutaPos) {
                        String[] perLineParamRicevutaPos = paramRicevutaPos.split("\\n");
                        for (String item : perLineParamRicevutaPos) {
                            command.printNonFiscalLine(Utils.fixStringSf20(item), NO_PARAMS_CENTER);
                        }
                    }

                    command.finishNonFiscalPrint();
                }
                return controller.stampa(command.getCommandAndReset());
            }
            return stationeryResponse;
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA", e);
            // Any exception becomes response code 9998 carrying the exception message, so callers
            // always get a response object.
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    /**
     * This prints the electronic journal for the given request as a report, after the usual status
     * check.
     */
    public OlivettiWSResponse stampaGDFE(EJPrintRequest request) {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.eseguiReport(OlivettiWebServiceProtocol.printElectronicJournalCommand(request));
        } catch (Exception e) {
            manageConnectionError("CHIUSURA NON FISCALE", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    @Override
    public OlivettiWSResponse apriCassetto() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            // The drawer is opened by sending a command, so it follows the same status check as
            // printing.
            return controller.stampa(new OlivettiCommand(numChar).openDrawerCommand().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("APRI CASSETTO", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    /**
     * This runs the non-fiscal closure report after the status check.
     */
    public OlivettiWSResponse chiusuraNonFiscale() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.eseguiReport(OlivettiWebServiceProtocol.notFiscalClosureCommand());
        } catch (Exception e) {
            manageConnectionError("CHIUSURA NON FISCALE", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    public OlivettiWSResponse annullaOperazione() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.createCancelCommand()
                    .finishFiscalPrint();
            stationeryResponse = controller.stampa(command.getCommandAndReset());
            // If closing the cancelled document as fiscal fails, the cancel is retried closing it
            // as non-fiscal. Each attempt starts from a reset buffer.
            if (!stationeryResponse.isSuccess()) {
                command.createCancelCommand()
                        .finishNonFiscalPrint();
                stationeryResponse = controller.stampa(command.getCommandAndReset());
            }
            return stationeryResponse;
        } catch (Exception e) {
            manageConnectionError("CHIUSURA FISCALE", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    /**
     * This runs the fiscal closure report after the status check.
     */
    public OlivettiWSResponse chiusuraFiscale() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.eseguiReport(OlivettiWebServiceProtocol.fiscalClosureCommand());
        } catch (Exception e) {
            manageConnectionError("CHIUSURA FISCALE", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    public OlivettiWSResponse disableArrotondamentoDl() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.disableArrotondamentoDl();
        } catch (Exception e) {
            manageConnectionError("DISABILITO DL", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    @Override
    public OlivettiWSResponse writeOnDisplay(CommandMonitorFiscale commandMonitorFiscale) {
        // Unlike the other operations, this writes to the display without checking device status
        // first.
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiCommand command = new OlivettiCommand(numChar);

            if (commandMonitorFiscale instanceof TextMonitorFiscale) {
                // The EGO model shows both lines joined on the first line, with the second line
                // left empty.
                if (modello.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_EGO)) {
                    command.displayText(((TextMonitorFiscale) commandMonitorFiscale).getLineOne() + ((TextMonitorFiscale) commandMonitorFiscale).getLineTwo(), "");
                } else {
                    command.displayText(((TextMonitorFiscale) commandMonitorFiscale).getLineOne(), ((TextMonitorFiscale) commandMonitorFiscale).getLineTwo());
                }
                return controller.stampa(command.getCommandAndReset());
            } else if (commandMonitorFiscale instanceof StatusMonitorFiscale && modello.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_EGO)) {
                OlivettiWSResponse mCurrentErrorStatus = controller.changeDisplayStatusShow(((StatusMonitorFiscale) commandMonitorFiscale).isShow());
                return mCurrentErrorStatus;
            }
            // Other command types, and status commands on non-EGO models, return null, which
            // callers must handle.
            return null;
        } catch (Exception e) {
            manageConnectionError("WRITE ON DISPLAY", e);
            // The error message here also carries the full stack trace, joined after a "|".
            return new OlivettiWSResponse(9998, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()),"");
        }
    }

}
