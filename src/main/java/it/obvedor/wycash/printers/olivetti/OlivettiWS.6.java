package it.obvedor.wycash.printers.olivetti;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Printer for Olivetti devices driven through OlivettiWebServiceProtocol: receipt trailers are
 * built as command strings, and invoices are built with OlivettiCommand and sent per copy.
 */
public class OlivettiWS extends AbstractPrinter {
    private final WritePrinterParams myDoubleHeight;

    private final WritePrinterParams myDoubleHeightCenter;

    /**
     * Builds the non-fiscal lines printed at the foot of a receipt and returns them as one command
     * string, empty when no section applies. totaleEscluso is added back to the sale total only
     * for the per-person split.
     */
    private String printNonFiscalInScontrino(ItemStampaFiscale itemStampaFiscale, double totaleEscluso) {
        StringBuilder olivettiCommand = new StringBuilder();
        Tavolo tavolo = itemStampaFiscale.getTavolo();
        Sala sala = itemStampaFiscale.getSala();
        Cassiere cassiere = itemStampaFiscale.getCassiere();
        //STAMPA TAVOLO E SALA
        if (tavolo != null && tavolo.isTipoAspDom() && tavolo.getIdOrdineWydelivery() == 0) {
            // Type "A" prints ASPORTO and any other type prints DOMICILIO. This block is skipped
            // when the table is linked to a Wydelivery order (id not 0).
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine((!tavolo.getType().equalsIgnoreCase("A") ? "DOMICILIO" : "ASPORTO") + " NUM #" + tavolo.getNumeroAsporto(), NO_PARAMS, numChar));
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("CLIENTE " + tavolo.getDescrizione(), NO_PARAMS, numChar));
            if (tavolo.getClienteAsporto() != null && tavolo.getClienteAsporto().getNote() != null) {
                String note = stampaNoteTavolo(tavolo);
                if (note != null && !note.isEmpty()) olivettiCommand.append(note);
            }
        } else if (ao.isRistorazione() && (tavolo != null) && (sala != null) && (tavolo.getId() > 0) && (tavolo.getIdOrdineWydelivery() == 0) && configuration.getStampaTavoloSala()) {
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("TAVOLO-SALA", NO_PARAMS, numChar));
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(tavolo.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS, numChar));
        }
        //REGOLA TOTALE A PERSONA
        if (configuration.isContoRomana() && itemStampaFiscale.getNumeroCopertiRomana() > 1) {
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("Tot. a persona : " + Utils.decimalFormat((itemStampaFiscale.getVenban().getTotale() + totaleEscluso) / itemStampaFiscale.getNumeroCopertiRomana()) + " Euro", NO_PARAMS, numChar));
        }
        //STAMPA CLIENTE ASSOCIATO
        if (itemStampaFiscale.getVenban().getIdCliente() > 0) {
            Cliente cliente = dbHandler.getClienteById(itemStampaFiscale.getVenban().getIdCliente());
            if (cliente != null) {
                String s = stampaCliente(cliente, false);
                if (s != null && !s.isEmpty()) olivettiCommand.append(s);
            }
        }
        // INFO FIDELIY
        if (ao.CheckWyfidelityLicenceActivation() && itemStampaFiscale.getFidelity() != null && itemStampaFiscale.getFidelity().getProfilo().isRiepilogoScontrino() && !itemStampaFiscale.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) && !itemStampaFiscale.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)) {
            // Points are set on a new Fidelity built from the sale's one, using the final earned
            // points. This block is skipped for fixed and percentage discount profiles.
            Fidelity fidelity = new Fidelity(itemStampaFiscale.getFidelity());
            fidelity.setPuntiGuadagnati(itemStampaFiscale.getFidelity().getFinalPuntiGuadagnati());
            fidelity.setPuntiInUtilizzo(itemStampaFiscale.getFidelity().getPuntiInUtilizzo());
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            stampaStatoPuntiFidelity(true, fidelity, cassiere);
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        //########################CASSIERE
        if (configuration.getStampaCassiereAFineScontrino()) {
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("OPERATORE", NO_PARAMS, numChar));
            // The cashier id is left-padded with zeros to 8 characters, e.g. 42 becomes
            // "00000042". Longer ids are printed in full.
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS, numChar));
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        //SCONTRINO COMANDE
        String s = stampaPieScontrino();
        if (s != null) olivettiCommand.append(s);
        // The queue ticket applies only to a quick sale (table id 0) that is not takeaway/delivery
        // and has no Wydelivery order. Mode 1 prints a single ticket number, and any other
        // positive mode prints the numbering lines.
        if (configuration.getStampaTicketComande() > 0 && tavolo != null && tavolo.getId() == 0 && !tavolo.isTipoAspDom() && itemStampaFiscale.getOrdineWydelivery() == null && !tavolo.isTicketAccontoDisabled()) {
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            if (configuration.getStampaTicketComande() == 1) {
                olivettiCommand.append(OlivettiCommand.createNonFiscalLine("TICKET NUMERO", myDoubleHeightCenter, numChar));
                olivettiCommand.append(OlivettiCommand.createNonFiscalLine(String.valueOf(ComandeController.GetTicket(mContext, "")), myDoubleHeightCenter, numChar));
            } else {
                ArrayList<String> lines = ComandeController.GetNumerazioneComandeTicket(modello.getRowSize());
                // With no numbering lines, the header and footer texts are skipped too.
                if (!lines.isEmpty()) {
                    if (!configuration.getTextHeaderCoda().isEmpty()) {
                        // Configured text is split on newlines. In each line EURO and TOTALE are
                        // shortened to EUR and TOTAL before fixString.
                        String[] split = configuration.getTextHeaderCoda().split("\\n");
                        for (String line : split)
                            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), myDoubleHeightCenter, numChar));
                    }
                    for (String riga : lines) {
                        olivettiCommand.append(OlivettiCommand.createNonFiscalLine(riga, myDoubleHeightCenter, numChar));
                    }
                    if (!configuration.getTextFooterCoda().isEmpty()) {
                        olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
                        String[] split = configuration.getTextFooterCoda().split("\\n");
                        for (String line : split)
                            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), myDoubleHeightCenter, numChar));
                    }
                }
            }
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        // STAMPA NOTE SCONTRINO
        if (itemStampaFiscale.getNote() != null && !itemStampaFiscale.getNote().isEmpty()) {
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER, numChar));
            for (Nota nota : itemStampaFiscale.getNote()) {
                olivettiCommand.append(OlivettiCommand.createNonFiscalLine(nota.getLine().toUpperCase(), NO_PARAMS, numChar));
            }
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        // Two blank lines follow the barcode so it clears the cut.
        if (configuration.isStampaScontrinoBarcode()) {
            // STAMPA BARCODE
            olivettiCommand.append(OlivettiCommand.createCommandBarcode(getBarcodeVenbanEan13(itemStampaFiscale.getVenban().getId())));
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        return olivettiCommand.toString();
    }

    @Override
    public OlivettiWSResponse stampaFatturaRiepilogativa(ItemInvoicePrintable invoicePrintable, Fattura fattura, JSONArray jSONArray) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse statusDevice = checkDeviceStatus(protocol);
            if (statusDevice != null) {
                return statusDevice;
            }
            JSONArray jSONArray2;
            // Without a Fattura the sale ids come from the jSONArray argument. Otherwise they are
            // read from the invoice.
            if (fattura == null) {
                jSONArray2 = jSONArray;
            } else {
                jSONArray2 = new JSONArray(fattura.getListOfVenbanId());
            }

            OlivettiCommand command = new OlivettiCommand(numChar);
            for (int i = 0; i < invoicePrintable.getNumeroCopieFattura(); i++) {
                // STAMPA
                if (statusDevice == null || (statusDevice != null && statusDevice.isSuccess())) {
                    String s;
                    command.startNonFiscalPrint();
                    if ((s = stampaIntestazione()) != null) command.addCommands(s);
                    command.printNewLine();
                    // STAMPA CLIENTE
                    command.printNonFiscalLine("Spett.le", NO_PARAMS);
                    String ragioneSociale = invoicePrintable.getClienteFattura().getRagioneSociale();
                    // Subject type 1 replaces the company name with first name and surname.
                    if (invoicePrintable.getClienteFattura().getTipoSoggetto() == 1) { //PERSONA FISICA
                        ragioneSociale = invoicePrintable.getClienteFattura().getNome() + " " + invoicePrintable.getClienteFattura().getCognome();
                    }
                    command.printNonFiscalMultiLine(ragioneSociale, NO_PARAMS);
                    StringBuilder stringBuilder = new StringBuilder();
                    // City, CAP and province are joined with ", ". These getters must not return
                    // null, since trim is called on them directly.
                    if (!invoicePrintable.getClienteFattura().getCity().trim().isEmpty()) {
                        stringBuilder.append(invoicePrintable.getClienteFattura().getCity());
                    }
                    if (!invoicePrintable.getClienteFattura().getCap().trim().isEmpty()) {
                        stringBuilder.append(", ").append(invoicePrintable.getClienteFattura().getCap());
                    }
                    if (!invoicePrintable.getClienteFattura().getProvincia().trim().isEmpty()) {
                        stringBuilder.append(", ").append(invoicePrintable.getClienteFattura().getProvincia());
                    }
                    if (!stringBuilder.toString().trim().isEmpty()) {
                        command.printNonFiscalMultiLine(stringBuilder.toString().trim(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getIndirizzo().trim().isEmpty()) {
                        command.printNonFiscalLine(invoicePrintable.getClienteFattura().getIndirizzo().trim(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                        command.printNonFiscalLine("CF :" + invoicePrintable.getClienteFattura().getCf(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                        command.printNonFiscalLine("PIVA :" + invoicePrintable.getClienteFattura().getPiva(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getPhone().trim().isEmpty()) {
                        command.printNonFiscalLine("TEL :" + invoicePrintable.getClienteFattura().getPhone(), NO_PARAMS);
                    }
                    if (invoicePrintable.getDestinazione() != null && invoicePrintable.getDestinazione().getId() != 0) {
                        command.printNonFiscalLine(mContext.getString(R.string.destinazione), NO_PARAMS);
                        for (String linea : invoicePrintable.getDestinazione().getIndirizzoInfoToPrintArray(modello.getRowSize())) {
                            command.printNonFiscalLine(linea, NO_PARAMS);
                        }
                    }
                    // The administrative reference is printed only for subject type 4.
                    if (invoicePrintable.getClienteFattura().getTipoSoggetto() == 4) {
                        if (invoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                                command.printNonFiscalLine(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                            }
                            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                                command.printNonFiscalLine(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                            }
                        }
                    }
                    command.printNewLine(2);
                    String typeF = "FATTURA";
                    if (fattura != null && fattura.getNotaCredito() == 1) {
                        typeF = "NOTA DI CREDITO";
                    }
                    command.printNonFiscalLine(typeF + " NUM. " + invoicePrintable.getNumeroFattura() + configuration.getSerieFattura() + " DEL " + invoicePrintable.getDataFattura().replace("/", "-"), myDoubleHeight);
                    command.printNewLine(2);
                    // A blank line follows the order/CIG/CUP block only if at least one of its
                    // lines was printed.
                    boolean stampato = false;
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                        command.printNonFiscalLine("Rif. Ordine " + invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                        stampato = true;
                    }
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                        command.printNonFiscalLine("Data Ordine " + invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                        stampato = true;
                    }
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getCig())) {
                        command.printNonFiscalLine("Cig " + invoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                        stampato = true;
                    }
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getCup())) {
                        command.printNonFiscalLine("Cup " + invoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                        stampato = true;
                    }
                    if (stampato) {
                        command.printNewLine();
                    }
                    Date d;
                    // Column widths add up to 36 characters on the wider layout (11+15+10) and 29
                    // on the narrow one (10+12+7).
                    String format = lineTextPrinterProcol(modello) ? "%-11s%-15s%10s" : "%-10s%-12s%7s";
                    command.printNonFiscalLine(String.format(format, "DATA", "DESC.", "TOTAL"), NO_PARAMS);
                    //RIGA
                    command.printNewLine();
                    Map<Integer, ItemResocontoIva> idIvaMap = new HashMap<>();
                    // Ids with no sale are skipped. A sale whose date does not parse gets no line
                    // but still counts in the VAT summary. The printed total is the sale total
                    // minus the amount excluded from the fiscal receipt.
                    for (int x = 0; x < jSONArray2.length(); x++) {
                        Venban venban1 = dbHandler.getVenbanByIdVenban(jSONArray2.getLong(x));
                        if (venban1 != null) {
                            if ((d = parseFormat.parse(venban1.getData())) != null) {
                                command.printNonFiscalLine(
                                        String.format(format, formatData.format(d), "Sc. " + venban1.getNumero(), Utils.decimalFormat(Utils.substract(venban1.getTotale(), dbHandler.getTotaleEsclusoFiscale(venban1)))
                                        ), NO_PARAMS);
                            }
                            for (VenbanRow venbanRow : dbHandler.getVenbanRowsByVenbanId(venban1.getId(), false).toValueList()) {
                                // Rows of type "RE" and products excluded from the receipt add
                                // nothing to the VAT summary.
                                if (!venbanRow.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(venbanRow.getIdProdotto())) {
                                    if (!idIvaMap.containsKey(venbanRow.getIdIva())) {
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(venbanRow.getIdIva());
                                        if (aliquotaIva != null) {
                                            // Net is taken out of the gross row total, then
                                            // rounded to 6 decimals. Example: 12.20 at rate 22
                                            // gives 12.20 / 122 * 100 = 10.00 net and 2.20 VAT.
                                            double imponibile = Precision.round((venbanRow.getTotale() / (aliquotaIva.getAliquota() + 100) * 100.0), 6, 4);
                                            double iva = Precision.round((venbanRow.getTotale() - imponibile), 6, 4);
                                            // The first row for a VAT id creates its entry. Rows
                                            // whose rate cannot be found are left out.
                                            idIvaMap.put(venbanRow.getIdIva(), new ItemResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                                        }
                                    } else {
                                        ItemResocontoIva itemResocontoIva = idIvaMap.get(venbanRow.getIdIva());
                                        // Later rows with the same VAT id add their net and VAT to
                                        // the existing entry.
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(venbanRow.getIdIva());
                                        if (aliquotaIva != null) {
                                            double imponibile = Precision.round((venbanRow.getTotale() / (aliquotaIva.getAliquota() + 100) * 100.0), 6, 4);
                                            double iva = Precision.round((venbanRow.getTotale() - imponibile), 6, 4);
                                            if (itemResocontoIva != null) {
                                                itemResocontoIva.setImponibile(itemResocontoIva.getImponibile() + imponibile);
                                                itemResocontoIva.setIva(itemResocontoIva.getIva() + iva);
                                                idIvaMap.put(venbanRow.getIdIva(), itemResocontoIva);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    String riga;
                    if (lineTextPrinterProcol(modello)) {
                        riga = "%-16s%11s%9s";
                    } else {
                        riga = "%-11s%11s%7s";
                    }
                    // The description is cut to the width of the first column of riga: 16 wide, 11
                    // narrow.
                    int digitiDesc = 11;
                    if (lineTextPrinterProcol(modello)) {
                        digitiDesc = 16;
                    }
                    //TOTALI
                    command.printNewLine();
                    command.printNonFiscalLine(String.format(riga, "DESC.", "IMPONIBILE", "IVA"), NO_PARAMS);
                    double imponibile = 0d;
                    double iva = 0d;
                    command.printNewLine();
                    // Entries come from a HashMap, so rates are not printed in a fixed order.
                    for (Map.Entry<Integer, ItemResocontoIva> entry : idIvaMap.entrySet()) {
                        ItemResocontoIva itemResocontoIva = entry.getValue();
                        imponibile += itemResocontoIva.getImponibile();
                        iva += itemResocontoIva.getIva();
                        command.printNonFiscalLine(
                                String.format(riga,
                                        Utils.substring(itemResocontoIva.getDescrizioneIva(), digitiDesc),
                                        Utils.decimalFormat(itemResocontoIva.getImponibile()),
                                        Utils.decimalFormat(itemResocontoIva.getIva())
                                ), NO_PARAMS);
                    }
                    // Sums are rounded to 2 decimals only after adding the 6-decimal per-rate
                    // values. The invoice total is the sum of these two rounded figures.
                    imponibile = Precision.round(imponibile, 2, 4);
                    iva = Precision.round(iva, 2, 4);
                    command.printNewLine();
                    // With split payment the note is printed, the VAT is shown as reversed, and
                    // the amount due equals the net total.
                    if (invoicePrintable.isSplitPayment()) {
                        command.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER).printNewLine();
                    }
                    command.printNonFiscalLine(strFormatRow2(15, "IMPONIBILE:", Utils.decimalFormat(imponibile)), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(15, "IVA:", Utils.decimalFormat(iva)), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(15, "TOTALE FATTURA:", Utils.decimalFormat(iva + imponibile)), NO_PARAMS);
                    if (invoicePrintable.isSplitPayment()) {
                        command.printNonFiscalLine(strFormatRow2(15, "STORNO IVA:", Utils.decimalFormat(iva)), NO_PARAMS);
                        command.printNonFiscalLine(strFormatRow2(15, "A PAGARE:", Utils.decimalFormat(imponibile)), NO_PARAMS);
                    }
                    command.printNewLine();
                    if (invoicePrintable.getPagamentoFTPA() != null) {
                        // The payment description is cut to 14 characters to match the 14-wide
                        // label column.
                        command.printNonFiscalLine(strFormatRow2(14, "PAGAMENTO: ", invoicePrintable.getPagamentoFTPA().getDescrizione(14)), NO_PARAMS);
                        if (!StringUtils.isEmpty(invoicePrintable.getPagamentoFTPA().getIban())) {
                            command.printNonFiscalLine("IBAN:", NO_PARAMS);
                            command.printNonFiscalMultiLine(invoicePrintable.getPagamentoFTPA().getIban(), NO_PARAMS);
                        }
                    }
                    command.printNewLine(2);
                    //MESSAGGIO FISSO
                    command.printNonFiscalMultiLine("COPIA CARTACEA FATT. ELETTRONICA FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI COPIA CARTACEA SENZA VALIDITA' FISCALE", NO_PARAMS_CENTER);
                    command.printNewLine();
                    for (int x = 0; x < jSONArray2.length(); x++) {
                        // The notes list is created on first use, and then each sale's receipt
                        // notes are added to it.
                        if (invoicePrintable.getNote() == null)
                            invoicePrintable.setNote(new ArrayList<Nota>());
                        invoicePrintable.getNote().addAll(dbHandler.getNoteScontrinoByVenbanId(jSONArray2.getInt(x)));
                    }
                    if (invoicePrintable.getNote() != null && !invoicePrintable.getNote().isEmpty()) {
                        command.printNonFiscalLine("NOTE", NO_PARAMS);
                        for (Nota nota : invoicePrintable.getNote()) {
                            command.printNonFiscalMultiLine(nota.getLine(), NO_PARAMS);
                        }
                    }
                    // The recovery code is printed only when one exists and the invoice type is 3.
                    if (!StringUtils.isEmpty(invoicePrintable.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                        command.printNewLine(2);
                        command.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", myDoubleHeightCenter);
                        command.printNonFiscalLine(invoicePrintable.getGybRecoverCode(), myDoubleHeightCenter);
                        command.printNewLine(2);
                    }
                    command.finishNonFiscalPrint();
                    // Each copy goes out as its own print job, and its response is the status
                    // checked before the next copy.
                    statusDevice = protocol.stampa(command.getCommandAndReset());
                }
            }
            return statusDevice;
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }


}
