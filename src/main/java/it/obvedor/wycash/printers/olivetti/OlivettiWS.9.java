package it.obvedor.wycash.printers.olivetti;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentItem;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Olivetti printer driver that talks to the device through its web service protocol. Every print
 * method builds one non-fiscal document with OlivettiCommand and sends it in a single stampa call.
 */
public class OlivettiWS extends AbstractPrinter {
    private final WritePrinterParams myDoubleHeight;
    private final WritePrinterParams myDoubleHeightCenter;

    /**
     * Prints the stock list. total acts only as a switch for the value column and grand total; its
     * own value is never printed.
     */
    @Override
    public OlivettiWSResponse stampaScorte(ArrayList<Scorta> scorte, Cassiere cassiere, int total, boolean isSottoScorta) {
        try {
            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            // A non-null status means the device is not ready. That response is returned unchanged
            // and nothing is printed.
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();

            String cIntestazione = stampaIntestazione();
            if (cIntestazione != null) {
                command.addCommands(cIntestazione);
            }
            command.printNewLine();
            if (isSottoScorta) {
               command.printNonFiscalLine("STAMPA SOTTO SCORTA", myDoubleHeightCenter);  
            }else{
               command.printNonFiscalLine("STAMPA SCORTE", myDoubleHeightCenter);  
            }
            command.printNewLine();
            command.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            command.printNewLine();

            // Five spaces, the same width as "Tot.E", so the header columns line up whether or not
            // totals are shown.
            String sTot = "     ";
            if (total > 0) {
                sTot = "Tot.E";
            }
            String lineFormat;
            // The two layouts are 36 and 29 characters wide (12+1+13+10 and 10+10+9). The same
            // format is used for the header and the rows so they stay aligned.
            if (lineTextPrinterProcol(modello)) {
                lineFormat = "%12s %13s%10s";
            } else {
                lineFormat = "%10s%10s%9s";
            }
                // "Codice" plus five spaces is 11 characters, matching the %-11s code column
                // below.
                command.printNonFiscalLine("Codice     Descrizione", NO_PARAMS);
                command.printNonFiscalLine(String.format(lineFormat, "Sc.Min.", "Qta Scorta", sTot), NO_PARAMS);
            command.printNewLine();
            String tot = "";
            double totRow = 0.0;
            double totalValue = 0.0;
            for (Scorta s : scorte) {
                // Reset on every row, so a row with no product or zero value leaves the column
                // blank instead of repeating the previous amount.
                tot = "";
                if (s.getProdotto() != null) {
                    // For example, price 1.25 and stock 3 give 3.75. Rows worth zero are neither
                    // shown nor added to the total.
                    totRow = s.getProdotto().getPrezzo() * s.getScorta();
                    if (totRow != 0) {
                        tot = Utils.decimalFormat(Precision.round(totRow, 2, BigDecimal.ROUND_HALF_UP));
                        // Adds the unrounded row value, so the grand total can differ by a cent
                        // from the sum of the printed rounded rows.
                        totalValue = totalValue + totRow;
                    }
                        command.printNonFiscalLine(String.format("%-11s%s", s.getProdotto().getCodice(11), s.getProdotto().getDescrizione(countSub(11))), NO_PARAMS);
                }
                    // Printed for every Scorta, even one without a product, in which case no
                    // code/description line comes before it.
                    command.printNonFiscalLine(String.format(lineFormat, Precision.round(s.getScortaMinima(), 3, BigDecimal.ROUND_HALF_UP), Precision.round(s.getScorta(), 3, BigDecimal.ROUND_HALF_UP), tot), NO_PARAMS);
            }
            command.printNewLine();
            if (total > 0) {
                command.printNonFiscalLine(strFormatRow2(14, "TOTAL", Utils.decimalFormat(totalValue)), myDoubleHeight);
                command.printNewLine();
            }
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            // Any failure is logged as a connection error and reported with code 9998 and the
            // exception message.
            manageConnectionError("STAMPA SCORTE", ex);
            return new OlivettiWSResponse(9998, ex.getMessage(), "");
        }
    }

    /**
     * Prints today's stock movements. f true means a load ("Carico"), false an unload.
     */
    @Override
    public OlivettiWSResponse stampaMovimentiScarto(Cassiere cassiere, ArrayList<Scorta> todayRestockingArticles, boolean f) {
        try {
            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();

            String cIntestazione = stampaIntestazione();
            if (cIntestazione != null) {
                command.addCommands(cIntestazione);
            }

            command.printNewLine();
            command.printNonFiscalLine("STAMPA MOVIMENTO SCORTE", myDoubleHeightCenter);
            command.printNewLine();
            command.printNonFiscalLine((f) ? "Carico scorte" : "Scarico scorte", NO_PARAMS_CENTER);
            command.printNewLine();
            command.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS_CENTER);
            command.printNewLine();
            command.printNonFiscalLine("Operatore : " + cassiere.getNominativo(), NO_PARAMS_CENTER);
            command.printNewLine();

            String format;
            // 36 or 29 characters wide. getCodice and getDescrizione are truncated to the matching
            // column width (10/15 or 8/10) so long values cannot push the quantity out of line.
            if (lineTextPrinterProcol(modello)) {
                format = "%-10s%15s%11s";
            } else {
                format = "%-8s%10s%11s";
            }
            command.printNonFiscalLine(String.format(format, "Codice", "Desc.", "Q.ta Scorta"), NO_PARAMS);
            command.printNewLine();
            // Entries without a product are skipped entirely.
            for (Scorta s : todayRestockingArticles) {
                if (s.getProdotto() != null) {
                    command.printNonFiscalLine(
                            String.format(format,
                            s.getProdotto().getCodice(lineTextPrinterProcol(modello) ? 10 : 8),
                            s.getProdotto().getDescrizione(lineTextPrinterProcol(modello) ? 15 : 10),
                            Precision.round(s.getScorta() < 0 ? -s.getScorta() : s.getScorta(), 3, BigDecimal.ROUND_HALF_UP)),
                            NO_PARAMS);
                }
            }
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("Stampa Movimenti Scarto", ex);
            return new OlivettiWSResponse(9998, ex.getMessage(), "");
        }
    }

    /**
     * Prints the receipts of the electronic payments that can be printed.
     */
    @Override
    public OlivettiWSResponse stampaRicevutaPos(HashMap<String, ElectronicPaymentStructure> electronicPaymentStructures, boolean printTrxPos) throws Exception {

        // Becomes true once any item is sent. It decides the final code no matter what the device
        // answered.
        boolean stampato = false;
        OlivettiWebServiceProtocol webProtocol = getWebProtocol();
        OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
        if (verificaTemp != null) {
            return verificaTemp;
        }

        // One command buffer is shared by every item. getCommandAndReset empties it after each
        // send, so one item's copies never leak into the next item's call.
        OlivettiCommand command = new OlivettiCommand(numChar);
        for (Map.Entry<String, ElectronicPaymentStructure> entry : electronicPaymentStructures.entrySet()) {
            for (ElectronicPaymentItem item : entry.getValue().getElectronicPaymentItems()) {
                if (item.canPrint()) {
                    // Each copy is its own start/finish non-fiscal document, and all copies of one
                    // item go out in a single call. If getCopie() is 0, stampa still runs and the
                    // item still counts as printed.
                    for (int i = 0; i < item.getPaymentResponse().getCopie(); i++) {
                        command.startNonFiscalPrint();
                        command.printNewLine();
                        // Splitting on three newlines and then on one means every source line
                        // prints centred. The blank lines made by the triple separators are
                        // dropped, while an empty line made by a double newline inside a block
                        // still prints.
                        String[] rmultiline = item.getPaymentResponse().getRicevuta().split("\\n\\n\\n");
                        for (String rcentro : rmultiline) {
                            for (String r : rcentro.split("\\n")) {
                                command.printNonFiscalLine(Utils.fixStringSf20(r), NO_PARAMS_CENTER);
                            }
                        }
                        command.finishNonFiscalPrint();
                    }
                    // The device response is ignored here. This method has no catch, so a failure
                    // reaches the caller and ends the loop part way.
                    webProtocol.stampa(command.getCommandAndReset());
                    stampato = true;
                }
            }
        }
        // 1000 if at least one receipt was sent, -550021 if no item could be printed, including an
        // empty map.
        return new OlivettiWSResponse((stampato) ? 1000 : -550021, "", "");
    }

    /**
     * Prints a discount voucher without a device status check or a catch. Exceptions reach the
     * caller, and the device response is discarded.
     */
    public void stampaRestoTicket(double valore, int idOperazione) {
        OlivettiWebServiceProtocol webProtocol = getWebProtocol();
        OlivettiCommand command = new OlivettiCommand(numChar);
        command.startNonFiscalPrint();
        command.printNonFiscalLine("BUONO SCONTO", myDoubleHeightCenter);
        command.printNonFiscalLine(String.format("Importo Euro %15s",
                Utils.decimalFormat(valore)), NO_PARAMS);
        command.printNewLine();
        command.printNonFiscalLine("Riferimento doc. commerciale:", NO_PARAMS);
        command.printNonFiscalLine(DateController.internTodayNoSec(), NO_PARAMS);
        // Padded to four digits with leading zeros, e.g. 7 prints as 0007.
        command.printNonFiscalLine("Numero doc. " + Utils.addCharFirst(String.valueOf(idOperazione), 4, '0'), NO_PARAMS);
        webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
    }

    @Override
    public OlivettiWSResponse stampaTraferimentoCard(PayedCardBasic ccDa, PayedCardBasic ccA, Cassiere cassiere) {
        try {
            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();
            // The card kind in the title comes from the destination card.
            String descrizione = "TRASF. CREDITO  " + ((ccA.getFidelityType()== (FidelityProfilo.FidelityType.GIFT_CARD)) ? "GIFT CARD" : "PREPAGATA");
            command.printNonFiscalLine(descrizione, NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("IMPORTO TRASFERITO EURO : ", NO_PARAMS);
            // The amount shown is the source card's saldo in conto, not a separate transfer
            // amount.
            command.printNonFiscalLine(Utils.decimalFormat(ccDa.getSaldoInConto()), NO_PARAMS);
            command.printNonFiscalLine("DALLA CARD: ", NO_PARAMS);
            command.printNonFiscalLine(ccDa.getNumCard(), NO_PARAMS);
            command.printNonFiscalLine(ccDa.getNome() + " " + ccDa.getCognome(), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("ALLA CARD: ", NO_PARAMS);
            command.printNonFiscalLine(ccA.getNumCard(), NO_PARAMS);
            command.printNonFiscalLine(ccA.getNome() + " " + ccA.getCognome(), NO_PARAMS);
            command.printNewLine(2);
            command.printNonFiscalLine("Operatore", NO_PARAMS);
            // Right-aligned to 8 characters, then the spaces become zeros, e.g. id 42 prints as
            // 00000042.
            command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("Stampa Trasferiemento Card", ex);
            return new OlivettiWSResponse(9998, ex.getMessage(), "");
        }
    }

    /**
     * Prints the card slip for a top-up, issue or balance summary. Any other operation prints no
     * title and no amount line.
     */
    @Override
    public OlivettiWSResponse stampaTallonsPayedCard(PayedCardBasic card, ItemStoricoPayedCard.TypeOperazione operazione, Cassiere operatore) {
        try {

            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }

            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();
            String descrizione = "";

            switch (operazione) {
                case RICARICA:
                    descrizione = "RICARICA " + ((card.getFidelityType()!= (FidelityProfilo.FidelityType.GIFT_CARD)) ? "PREPAGATA" : "GIFT CARD");
                    break;
                case CREAZIONE:
                    descrizione = "RILASCIO " + ((card.getFidelityType()!= (FidelityProfilo.FidelityType.GIFT_CARD)) ? "PREPAGATA" : "GIFT CARD");
                    break;
                case PAGAMENTO:
                case GENERICA_POSITIVA:
                case GENERICA_NEGATIVA:
                    descrizione = "RIEPILOGO " + ((card.getFidelityType()!= (FidelityProfilo.FidelityType.GIFT_CARD)) ? "PREPAGATA" : "GIFT CARD");
                    break;
                default:
                    break;
            }

            // no title line for other operations
            if (!descrizione.isEmpty()) {
                command.printNonFiscalLine(descrizione, NO_PARAMS);
            }
            command.printNewLine();

            command.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
            command.printNonFiscalLine(card.getNome() + " " + card.getCognome(), NO_PARAMS);
            command.printNewLine();

            // -1 means the profile has no expiry, so the expiry line is left out.
            if (card.getProfilo().getTempoScadenza() != -1) {
                command.printNonFiscalLine("VALIDA FINO AL : ", NO_PARAMS);
                command.printNonFiscalLine(card.getDataScadenza(mContext).replace("/", "-"), NO_PARAMS);
                command.printNewLine();
            }
            switch (operazione) {
                case RICARICA:
                case CREAZIONE:
                    command.printNonFiscalLine(strFormatRow2(14, "IMPORTO EURO :", Utils.decimalFormat(card.getSaldoDisponibile())), NO_PARAMS);
                    break;
                case PAGAMENTO:
                case GENERICA_POSITIVA:
                case GENERICA_NEGATIVA:
                    command.printNonFiscalLine(strFormatRow2(14, "RESIDUO EURO :", Utils.decimalFormat(card.getSaldoDisponibile())), NO_PARAMS);
                    break;
                default:
                    break;
            }
            command.printNewLine();
            command.printNonFiscalLine(strFormatRow2(14, "Num. Card :", card.getNumCard()), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("Operatore", NO_PARAMS);
            command.printNonFiscalLine(String.format("%8s", operatore.getId()).replace(' ', '0'), NO_PARAMS);
            command.printNewLine();
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("STAMPA TALLONS PAYED CARD", ex);
            // Unlike the other methods, the message also carries the stack trace.
            return new OlivettiWSResponse(9998, "Exception " + ex.getMessage() + "|" + Arrays.toString(ex.getStackTrace()), "");
        }
    }

    /**
     * Returns null when no header record exists. Otherwise it returns only the non-empty footer
     * rows, centred, which may be an empty command.
     */
    public String stampaPieScontrino() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null) {
            if (!StringUtils.isEmpty(cf.getPie1())) {
                cmd.printNonFiscalLine(cf.getPie1(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie2())) {
                cmd.printNonFiscalLine(cf.getPie2(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie3())) {
                cmd.printNonFiscalLine(cf.getPie3(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie4())) {
                cmd.printNonFiscalLine(cf.getPie4(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie5())) {
                cmd.printNonFiscalLine(cf.getPie5(), NO_PARAMS_CENTER);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }

    /**
     * Same rules as the receipt footer, but the lines are left-aligned.
     */
    public String stampaPiePreconto() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null) {
            if (!StringUtils.isEmpty(cf.getPiepr1())) {
                cmd.printNonFiscalLine(cf.getPiepr1(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr2())) {
                cmd.printNonFiscalLine(cf.getPiepr2(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr3())) {
                cmd.printNonFiscalLine(cf.getPiepr3(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr4())) {
                cmd.printNonFiscalLine(cf.getPiepr4(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr5())) {
                cmd.printNonFiscalLine(cf.getPiepr5(), NO_PARAMS);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }

    /**
     * Every field read with trim() must be non-null. tipoSoggetto 1 prints first and last name,
     * any other value the company name. f adds a signature line.
     */
    public String stampaCliente(Cliente cliente, boolean f) {
        OlivettiCommand cmd = new OlivettiCommand(numChar);

        cmd.printNewLine();
        cmd.printNonFiscalLine("RIFERIMENTO RIEPILOGATIVO", NO_PARAMS_CENTER);
        cmd.printNewLine();
        String ragioneSociale = cliente.getRagioneSociale();
        cmd.printNonFiscalMultiLine((cliente.getTipoSoggetto() == 1) ? cliente.getNome() + " " + cliente.getCognome() : ragioneSociale, NO_PARAMS);

        String str = "";
        if (!cliente.getCity().trim().isEmpty()) {
            str += cliente.getCity();
        }
        if (!cliente.getCap().trim().isEmpty()) {
            str += ", " + cliente.getCap();
        }
        if (!cliente.getProvincia().trim().isEmpty()) {
            str += ", " + cliente.getProvincia();
        }
        if (!str.trim().isEmpty()) {
            cmd.printNonFiscalMultiLine(str.trim(), NO_PARAMS);
        }
        if (!cliente.getIndirizzo().trim().isEmpty()) {
            cmd.printNonFiscalMultiLine(cliente.getIndirizzo().trim(), NO_PARAMS);
        }
        if (!cliente.getPhone().trim().isEmpty()) {
            cmd.printNonFiscalLine(cliente.getPhone(), NO_PARAMS);
        }
        if (!cliente.getCf().trim().isEmpty()) {
            cmd.printNonFiscalLine(cliente.getCf(), NO_PARAMS);
        }
        if (!cliente.getPiva().trim().isEmpty()) {
            cmd.printNonFiscalLine(cliente.getPiva(), NO_PARAMS);
        }

        if (f) {
            cmd.printNewLine();
            cmd.printNonFiscalLine("FIRMA CLIENTE", NO_PARAMS);
            cmd.printNewLine();
        }
        cmd.printNewLine();
        return cmd.getCommand();
    }

    /**
     * Returns null without a header record. The first row is printed double height and the others
     * centred in normal size.
     */
    public String stampaIntestazione() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null) {
            if (!StringUtils.isEmpty(cf.getRow1())) {
                cmd.printNonFiscalLine(cf.getRow1(), myDoubleHeightCenter);
            }
            if (!StringUtils.isEmpty(cf.getRow2())) {
                cmd.printNonFiscalLine(cf.getRow2(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow3())) {
                cmd.printNonFiscalLine(cf.getRow3(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow4())) {
                cmd.printNonFiscalLine(cf.getRow4(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow5())) {
                cmd.printNonFiscalLine(cf.getRow5(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow6())) {
                cmd.printNonFiscalLine(cf.getRow6(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow7())) {
                cmd.printNonFiscalLine(cf.getRow7(), NO_PARAMS_CENTER);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }

    /**
     * Returns null unless the header exists and onePieNFIssIsFill() reports at least one filled
     * row.
     */
    public String stampaPieNonFiscali() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null && cf.onePieNFIssIsFill()) {
            if (!StringUtils.isEmpty(cf.getPienf1())) {
                cmd.printNonFiscalLine(cf.getPienf1(), myDoubleHeightCenter);
            }
            if (!StringUtils.isEmpty(cf.getPienf2())) {
                cmd.printNonFiscalLine(cf.getPienf2(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPienf3())) {
                cmd.printNonFiscalLine(cf.getPienf3(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPienf4())) {
                cmd.printNonFiscalLine(cf.getPienf4(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPienf5())) {
                cmd.printNonFiscalLine(cf.getPienf5(), NO_PARAMS_CENTER);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }
}
