package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.util.ArrayList;

/**
 * Prints deposit ("SOSPESO") slips and deposit reports as non-fiscal text through the Axon
 * Micrelec protocol. Every call ends by disconnecting the printer.
 */
public class AxonPrinter extends AbstractPrinter {
    private final IAxonMicrelecProtocol instance;
    /**
     * When true, output sits between startQueuing and stopQueing, followed by writeDoubleQ6.
     */
    public boolean GESTIONE_ACCODAMENTO;

    @Override
    public ReplyPacketData stampaAcconto(Acconto acconto, Cassiere cassiere, ArrayList<RigaVenditaAbstract> righeVenditaAbstract) {
        instanceAxon();
        try {
            // Runs before anything is printed, so a status failure returns its reply without
            // printing any text.
            instance.checkPrinterStatus();

            if(GESTIONE_ACCODAMENTO){
                instance.startQueuing();
            }

            if(acconto != null){
                // With zero copies, or a null deposit, nothing is printed but the reply still
                // reports success (0).
                if(configuration.getCopieAcconto() != 0)
                {
                    for (int i = 0; i < configuration.getCopieAcconto(); i++) {
                        instance.printNonFiscalLine("SOSPESO",DHEIGHT_CENTER_PARAMS);
                        instance.printNonFiscalLine(printCurrentDataTime(mContext),NO_PARAMS_CENTER);

                        instance.printNonFiscalBreakLine();

                        instance.printNonFiscalLine("NOME COGNOME", NO_PARAMS);
                        instance.printNonFiscalLine(acconto.getDescrizione(), BOLD_PARAMS);

                        // The phone number must not be null. A NullPointerException here ends in
                        // the generic catch with -55003.
                        if (!acconto.getTelefono().isEmpty()) {
                            instance.printNonFiscalLine("TELEFONO", NO_PARAMS);
                            instance.printNonFiscalLine(acconto.getTelefono(), BOLD_PARAMS);
                        }

                        instance.printNonFiscalLine("DATA SCADENZA", NO_PARAMS);
                        // A null or empty due date prints "ILLIMITATA". Date separators '/' become
                        // '-'.
                        instance.printNonFiscalLine((acconto.getDataScadenza() != null && !acconto.getDataScadenza().isEmpty()) ? DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataScadenza()).replace("/", "-") : "ILLIMITATA", BOLD_PARAMS);

                        // Reset for every copy, so each copy totals its own cover rows.
                        double totCoperto = 0;
                        int qtaCoperto = 0;

                        if(!righeVenditaAbstract.isEmpty()){
                            instance.printNonFiscalBreakLine();

                            // Two columns of 24 or 16 characters, giving 48- or 32-character lines
                            // depending on the model.
                            String spaziString = lineTextPrinterProcol(modello) ? "%-24s%24s" : "%-16s%16s";

                            instance.printNonFiscalLine(String.format(spaziString, "DESCRIZIONE", "TOTAL"), BOLD_PARAMS);
                            instance.printNonFiscalEmptyLine();

                            for (RigaVenditaAbstract rigaVendita : righeVenditaAbstract) {
                                // Zero-total rows are dropped unless isPrintPRZero, but "ME" rows
                                // always pass this check.
                                if ((!configuration.isPrintPRZero()) && (rigaVendita.getTotale() == 0) && !(rigaVendita.getTipo().equalsIgnoreCase("ME"))) {
                                    continue;
                                }
                                // "C" rows never appear on the slip.
                                if(rigaVendita.getTipo().equalsIgnoreCase("C")){
                                    continue;
                                }
                                // "O" (cover) rows are not printed one by one. They are summed and
                                // printed once after the list.
                                if (rigaVendita.getTipo().equalsIgnoreCase("O")) {
                                    qtaCoperto += rigaVendita.getQty();
                                    totCoperto += rigaVendita.getTotale();
                                } else if(rigaVendita.getTipo().equalsIgnoreCase("SC")){
                                    // "SC" rows print only their description and total, with no
                                    // quantity or discount line.
                                    instance.printNonFiscalLine(String.format(formatRow2(12), rigaVendita.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(rigaVendita.getTotale())), NO_PARAMS);
                                }
                                else {
                                    // A quantity of exactly 1 fits on one line. Any other quantity
                                    // prints a "qty x price" line first, with the description cut
                                    // to 35 instead of countSub(12).
                                    if (rigaVendita.getQty() == 1) {
                                        instance.printNonFiscalLine(String.format(formatRow2(12), rigaVendita.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(rigaVendita.getQty() * rigaVendita.getPrezzo(), 2, 4))), NO_PARAMS);
                                    } else {
                                        // A whole quantity drops its decimals, e.g. 3.0 prints as
                                        // "3". The unit price is shown unsigned, while the line
                                        // total keeps its sign.
                                        if ((rigaVendita.getQty() % 1) == 0) {
                                            instance.printNonFiscalLine((int) rigaVendita.getQty() + " x " + Utils.decimalFormat(Math.abs(rigaVendita.getPrezzo())), NO_PARAMS);
                                        } else {
                                            instance.printNonFiscalLine(rigaVendita.getQty() + " x " + Utils.decimalFormat(Math.abs(rigaVendita.getPrezzo())), NO_PARAMS);
                                        }

                                        instance.printNonFiscalLine(String.format(formatRow2(12), rigaVendita.getDescrizioneProdottoEcr(35), Utils.decimalFormat(Precision.round(rigaVendita.getQty() * rigaVendita.getPrezzo(), 2, 4))), NO_PARAMS);
                                    }

                                    // Exact double comparison: any difference between list and
                                    // discounted price prints a discount line.
                                    if (rigaVendita.getPrezzo() != rigaVendita.getPrezzoScontato()) {
                                        instance.printNonFiscalLine(String.format(formatRow2(12), "SCONTO " + Utils.decimalFormat(rigaVendita.getSconto()) + " %", "-" + Utils.decimalFormat(rigaVendita.getScontoApplicato())), NO_PARAMS);
                                    }
                                }
                            }
                            instance.printNonFiscalBreakLine();
                        }

                        if(totCoperto != 0) {
                            // Shows the average cover price, e.g. 2 covers totalling 5.00 give a
                            // unit price of 2.50.
                            instance.printNonFiscalLine(qtaCoperto + " x " + Utils.decimalFormat(totCoperto / qtaCoperto), NO_PARAMS);
                            instance.printNonFiscalLine(String.format(formatRow2(12), Utils.substring(configuration.getDescrizioneCoperto(), countSub(12)), Utils.decimalFormat(totCoperto)), NO_PARAMS);
                            instance.printNonFiscalBreakLine();
                        }

                        // Printed even when the covers total zero, so free covers are still
                        // counted.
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
                        // Pads the cashier id to 8 characters with zeros, e.g. 42 becomes
                        // "00000042". Longer ids are not cut.
                        instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);

                        // The id is zero-padded to 13 digits, e.g. 1234 becomes "0000000001234".
                        if(configuration.isStampaAccontoBarcode()){
                            // raw printer command for a 13-digit barcode of the deposit id
                            instance.writeCommand("[/60/2/2/73/13/" + String.format("%013d", acconto.getId()) + "//");
                        }

                        if (configuration.getHeaderAcconto() != null && !configuration.getHeaderAcconto().isEmpty()) {
                            instance.printNonFiscalBreakLine();
                            instance.printNonFiscalMultiLine(configuration.getHeaderAcconto(), NO_PARAMS_CENTER);
                        }

                        instance.writeCommand("m/");

                        // Runs at the end of every copy, while queuing is started only once,
                        // before the loop.
                        if(GESTIONE_ACCODAMENTO){
                            instance.stopQueing();
                            instance.writeDoubleQ6();
                        }
                    }
                }
            }

            return new AxonMicrelecReplyPacketData(0,"");
        } catch (AxonMicrelecProtocolException e){
            // Protocol errors return the printer's own reply. Any other exception maps to -55003.
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA ACCONTO", e);
            return new AxonMicrelecReplyPacketData(-55003,null);
        } finally {
            // Always runs, on success and on every error path.
            instance.disconnect();
        }

    }

    @Override
    public ReplyPacketData stampaReportAcconti(ArrayList<Acconto> acconti, Cassiere cassiere, Double totale, FilterAcconto filter) {
        ReplyPacketData replyPacketData;

        try {
            instance.checkPrinterStatus();

            if(GESTIONE_ACCODAMENTO){
                instance.startQueuing();
            }

            // An empty or null list prints nothing and reports success. In that case filter and
            // totale are never read.
            if((acconti != null) && !acconti.isEmpty()){
                instance.printNonFiscalLine("REPORT SOSPESI", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine(filter.isDataCreazione() ? "Filtrato per data emissione " : "Filtrato per data scadenza ", NO_PARAMS_CENTER);
                instance.printNonFiscalLine("dal " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDataDal()).replace("/", "-") + " al " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDataAl()).replace("/", "-"), NO_PARAMS_CENTER);
                instance.printNonFiscalBreakLine();

                instance.printNonFiscalLine("Data emissione", BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(formatRow2(14), "Cliente", "Saldo"), BOLD_PARAMS);

                instance.printNonFiscalBreakLine();

                // A date header is printed whenever a row's formatted creation date differs from
                // the previous row's. The list should be ordered by creation date, or the same day
                // gets more than one header.
                String lastDay = "";

                for (int i = 0; i < acconti.size(); i++) {
                    String data = acconti.get(i).getDataCreazione();

                    if(!DateController.getInstance(mContext).toCurrentPatternData(data).equals(DateController.getInstance(mContext).toCurrentPatternData(lastDay))){
                        // Blank line between day groups, never before the first one.
                        if(i != 0) {
                            instance.printNonFiscalEmptyLine();
                        }
                        // An empty creation date prints " DATA ILLIMITATA".
                        instance.printNonFiscalLine(((!data.isEmpty()) ? DateController.getInstance(mContext).toCurrentPatternData(data).replace("/", "-") : " DATA ILLIMITATA"), BOLD_PARAMS);
                        instance.printNonFiscalEmptyLine();
                    }

                    instance.printNonFiscalLine(String.format(formatRow2(14), acconti.get(i).getDescrizione(), Utils.decimalFormat(acconti.get(i).getDaSaldare())), NO_PARAMS);

                    lastDay = data;
                }

                instance.printNonFiscalBreakLine();
                // A null totale throws here and the method returns -55003.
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
            replyPacketData = new AxonMicrelecReplyPacketData(-55003,null);
        } finally {
            instance.disconnect();
        }

        return replyPacketData;
    }
}
