package it.obvedor.wycash.printers.olivetti;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * Printer driver that builds non-fiscal deposit slips and reports as Olivetti commands and sends
 * them through the web service protocol.
 */
public class OlivettiWS extends AbstractPrinter {

    //stampa del sospeso, una volta per ogni copia configurata
    @Override
    public ReplyPacketData stampaAcconto(Acconto acconto, Cassiere cassiere, ArrayList<RigaVenditaAbstract> righe) {
        OlivettiWebServiceProtocol wsPrinter;
        OlivettiCommand command;
        ReplyPacketData reply;

        try {
            wsPrinter = getWebProtocol();

            reply = checkDeviceStatus(wsPrinter);

            // A non-null reply from the status check means the device cannot print, and it is
            // returned unchanged.
            if (reply != null) return reply;

            if (acconto != null && configuration.getCopieAcconto() != 0) {
                command = new OlivettiCommand(this.numChar);
                // These totals are declared outside the copy loop, so they keep accumulating from
                // one copy to the next.
                int numeroCoperti = 0;
                double totCoperti = 0;

                for (int copie = 0; copie < configuration.getCopieAcconto(); copie++) {

                    command.startNonFiscalPrint();
                    command.printNewLine();
                    command.printNonFiscalLine("SOSPESO", DHEIGHT_CENTER_PARAMS);
                    command.printNonFiscalLine(printCurrentDataTime(mContext), NO_PARAMS_CENTER);
                    command.printBreakLine();
                    command.printNonFiscalLine("NOME COGNOME", NO_PARAMS);
                    command.printNonFiscalLine(acconto.getDescrizione(), BOLD_PARAMS);

                    // The phone value must not be null here; an empty phone suppresses both lines.
                    if (!acconto.getTelefono().isEmpty()) {
                        command.printNonFiscalLine("TELEFONO", NO_PARAMS);
                        command.printNonFiscalLine(acconto.getTelefono(), BOLD_PARAMS);
                    }

                    command.printNonFiscalLine("DATA SCADENZA", NO_PARAMS);

                    //stampo la data di scadenza
                    String dateEndTitle = (acconto.getDataScadenza() != null && !acconto.getDataScadenza().isEmpty() ?
                            DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataScadenza()).replace("/", "-")
                            : "ILLIMITATA");
                    // A missing or empty expiry date prints as ILLIMITATA; otherwise slashes
                    // become dashes.
                    command.printNonFiscalLine(dateEndTitle, BOLD_PARAMS);

                    command.printBreakLine();

                    if (!righe.isEmpty()) {
                        // Header widths follow the printer model, with 36 columns on one line
                        // protocol and 29 on the other.
                        command.printNonFiscalLine(String.format((lineTextPrinterProcol(modello) ? "%-18s%18s" : "%-15s%14s"), "DESCRIZIONE", "TOTAL"), BOLD_PARAMS);
                        command.printNewLine();
                        for (RigaVenditaAbstract rva : righe) {
                            // Zero-total rows are skipped unless zero-price printing is enabled or
                            // the row is of type ME; rows of type C are always skipped.
                            if (!((!configuration.isPrintPRZero() && rva.getTotale() == 0 && !rva.getTipo().equalsIgnoreCase("ME")) || rva.getTipo().equalsIgnoreCase("C"))) {
                                // Type O rows get no line of their own; their quantity and total
                                // are summed into the cover block printed after the item list.
                                if (rva.getTipo().equalsIgnoreCase("O")) {
                                    numeroCoperti += rva.getQty();
                                    totCoperti += rva.getTotale();
                                } else if (rva.getTipo().equalsIgnoreCase("SC")) {
                                    command.printNonFiscalLine(strFormatRow2(14, rva.getDescrizioneProdottoEcr(countSub(14)), Utils.decimalFormat(rva.getTotale())), NO_PARAMS);
                                } else {
                                    if (rva.getQty() != 1) {
                                        // The quantity line is printed only when quantity is not
                                        // 1, and it always shows the unit price without its sign.
                                        command.printNonFiscalLine(rva.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), NO_PARAMS);
                                    }
                                    command.printNonFiscalLine(strFormatRow2(14, rva.getDescrizioneProdottoEcr(countSub(14)), Utils.decimalFormat(rva.getQty() * rva.getPrezzo())), NO_PARAMS);
                                    // A discount line is added only when the discounted price
                                    // differs from the list price.
                                    if (rva.getPrezzo() != rva.getPrezzoScontato())
                                        command.printNonFiscalLine(strFormatRow2(14, "SCONTO " + Utils.decimalFormat(rva.getSconto()) + " %", "-" + Utils.decimalFormat(rva.getScontoApplicato())), NO_PARAMS);

                                }
                            }
                        }
                        command.printBreakLine();
                    }
                    if (totCoperti != 0) {
                        command.printNonFiscalLine(numeroCoperti + " x " + Utils.decimalFormat(totCoperti / numeroCoperti), NO_PARAMS);
                        command.printNonFiscalLine(strFormatRow2(14, configuration.getDescrizioneCoperto(countSub(14)), Utils.decimalFormat(totCoperti)), NO_PARAMS);
                        command.printBreakLine();
                    }
                    if (numeroCoperti != 0) {
                        command.printNonFiscalLine("Num. " + Utils.fixStringSf20(configuration.getDescrizioneCoperto()) + ": " + numeroCoperti, NO_PARAMS_CENTER);
                        command.printBreakLine();
                    }

                    command.printNonFiscalLine(strFormatRow2(14, "TOTAL SOSPESO :", Utils.decimalFormat(acconto.getTotale())), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(14, "SALDATO :", Utils.decimalFormat(acconto.getSaldato())), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(14, "SALDO :", Utils.decimalFormat(acconto.getDaSaldare())), NO_PARAMS);
                    command.printBreakLine();

                    command.printNewLine();
                    command.printNonFiscalLine("Operatore", NO_PARAMS);
                    // The cashier id is left-padded with zeros to eight characters, e.g. 42
                    // becomes "00000042".
                    command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
                    if (configuration.isStampaAccontoBarcode())
                        command.printBarcode(String.format("%013d", acconto.getId()));
                    command.printNonFiscalLine(String.format("%013d", acconto.getId()), NO_PARAMS);

                    if (configuration.getHeaderAcconto() != null && !configuration.getHeaderAcconto().isEmpty()) {
                        command.printBreakLine();
                        command.printNonFiscalMultiLine(configuration.getHeaderAcconto(), NO_PARAMS_CENTER);
                    }
                    command.finishNonFiscalPrint();
                }
                //Invio gli ordini alla stampante
                return wsPrinter.stampa(command.getCommandAndReset());
            }
        } catch (Exception e) {
            manageConnectionError("STAMPA ACCONTO", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }

        // Reached when the deposit is null or no copies are configured, so the caller gets 9999 in
        // both cases; exceptions return 9998.
        return new OlivettiWSResponse(9999, "Acconto non trovato", "");
    }

    @Override
    public ReplyPacketData stampaReportAcconti(ArrayList<Acconto> acconti, Cassiere cassiere, Double tot, FilterAcconto fa) {
        OlivettiWebServiceProtocol wsPrinter;
        ReplyPacketData reply;
        OlivettiCommand command;

        try {
            wsPrinter = getWebProtocol();
            reply = checkDeviceStatus(wsPrinter);
            command = new OlivettiCommand(this.numChar);

            if (reply != null) return reply;
            if (acconti != null && !acconti.isEmpty()) {

                command.startNonFiscalPrint();

                command.printNonFiscalLine("REPORT SOSPESI", DHEIGHT_CENTER_PARAMS);
                command.printNewLine();
                command.printNonFiscalLine((fa.isDataCreazione() ? "Filtrato per data emissione " : "Filtrato per data scadenza "), NO_PARAMS_CENTER);
                command.printNonFiscalLine("dal " + DateController.getInstance(mContext).toCurrentPatternData(fa.getDataDal()) + " al " + DateController.getInstance(mContext).toCurrentPatternData(fa.getDataAl()), NO_PARAMS_CENTER);
                command.printBreakLine();

                command.printNonFiscalLine("Data emissione", BOLD_PARAMS);
                command.printNonFiscalLine(String.format(formatRow2(14), "Cliente", "Saldo"), BOLD_PARAMS);
                command.printBreakLine();

                String currData, oldData = "";
                for (int i = 0; i < acconti.size(); i++) {
                    currData = acconti.get(i).getDataCreazione();

                    // Rows are grouped by formatted creation date, and a new header is printed
                    // whenever it changes, so the list must already be sorted by that date.
                    // Because oldData starts empty, the first row gets a header unless its own
                    // date is empty too.
                    if (!DateController.getInstance(mContext).toCurrentPatternData(currData).equals(DateController.getInstance(mContext).toCurrentPatternData(oldData))) {
                        // The blank line separates date groups and is not printed before the first
                        // group.
                        if (i != 0) command.printNewLine();
                        command.printNonFiscalLine(!currData.isEmpty() ? DateController.getInstance(mContext).toCurrentPatternData(currData).replace("/", "-") : " DATA ILLIMITATA", BOLD_PARAMS);
                        command.printNewLine();
                    }
                    command.printNonFiscalLine(String.format(formatRow2(14), acconti.get(i).getDescrizione(), Utils.decimalFormat(acconti.get(i).getDaSaldare())), NO_PARAMS);

                    oldData = currData;

                }

                command.printBreakLine();
                command.printNonFiscalLine(String.format(formatRow2(14), "TOTAL", Utils.decimalFormat(tot)), NO_PARAMS);
                command.printNewLine();

                command.printNonFiscalLine("Stampato il " + DateController.getInstance(mContext).todayCurrentPattern().replace("/", "-"), NO_PARAMS);
                command.printNewLine();
                command.printNonFiscalLine("Operatore", NO_PARAMS);
                command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);

            }
            //Invio gli ordini alla stampante
            return wsPrinter.stampa(command.finishNonFiscalPrint().getCommandAndReset());

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    public int getZClosure() {
        try {
            return getWebProtocol().getDocumentInfo().getCurrentZNumber();
        } catch (Exception e) {
            manageConnectionError("GET Z CLOSURE", e);
            // A failed request also returns 0, so callers cannot tell it apart from a real closure
            // number of 0.
            return 0;
        }
    }

    @Override
    public File downloadPDFScontrino(String folder, Venban venban, String descriptionFileInStorage, IDownloadProgress dp) {
        try {
            OlivettiWebServiceProtocol wsPrinter = getWebProtocol();

            // Both parts are left-padded with zeros to four characters, e.g. closure 12 and number
            // 7 give "00120007". Longer values are not truncated.
            String docId = String.format("%4s%4s", venban.getzClosure(), venban.getNumero()).replace(' ', '0');

            ReplyPacketData reply = wsPrinter.exportDigitalTicket(docId);

            if (reply.isSuccess()) {
                String token = wsPrinter.getTokenScDigitale(venban.getMatricola(), venban.getMatricola());

                if (token != null && !token.isEmpty()) {
                    HttpResponse res = wsPrinter.getListOfScDigitale(token);

                    if (res.getHttpCode() == 200) {
                        // Only the first entry of the returned data list is downloaded; an empty
                        // list throws and ends in the null return.
                        String filename = res.getJsonObject().getJSONArray("data").getJSONObject(0).getString("filename");

                        dp.downloadStart(0);

                        File scDig = wsPrinter.downloadScDigitale(token, filename, folder);

                        return scDig;
                    }
                }
            }
        } catch (Exception e) {
            manageConnectionError("Download SC. DIGITALE", e);
        }
        // Null means the export, the token, the listing or the download did not succeed.
        return null;
    }
}
