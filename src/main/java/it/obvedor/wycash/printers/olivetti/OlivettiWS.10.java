package it.obvedor.wycash.printers.olivetti;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.util.ArrayList;
import java.util.Arrays;

public class OlivettiWS extends AbstractPrinter {
    private final WritePrinterParams myDoubleHeight;
    private final WritePrinterParams myDoubleHeightCenter;

    /**
     * Only the OLIVETTI_EGO model gives false; every other base model gives true.
     */
    public static boolean lineTextPrinterProcol(ModelPrinter modelPrinter) {
        switch (modelPrinter.getModelloBase()) {
            case OLIVETTI_EGO:
                return false;
            default:
                return true;
        }
    }

    @Override
    public OlivettiWSResponse stampaGybWebCodes(GYBWebCodes gybWebCodes) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            // A non-null status means the device check did not pass, so it is returned as is and
            // nothing is printed.
            OlivettiWSResponse status = checkDeviceStatus(protocol);
            if (status != null) {
                return status;
            }
            OlivettiCommand cmd = new OlivettiCommand(numChar);
            cmd.startNonFiscalPrint();
            cmd.printNonFiscalLine("CODICI WEB GET YOUR BILL", NO_PARAMS_CENTER);
            cmd.printNewLine(2);
            cmd.printNonFiscalLine("Codice Terminale", NO_PARAMS);
            cmd.printNonFiscalLine(gybWebCodes.getCode(), NO_PARAMS);
            cmd.printNewLine(2);
            cmd.printNonFiscalLine("Codice Licenza", NO_PARAMS);
            cmd.printNonFiscalLine(gybWebCodes.getLicense(), NO_PARAMS);
            cmd.printNewLine(2);
            cmd.printNonFiscalLine("Id Esercente", NO_PARAMS);
            cmd.printNonFiscalLine(gybWebCodes.getLocationId(), NO_PARAMS);
            cmd.printNewLine(2);
            return protocol.stampa(cmd.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("stampaGybWebCodes", e);
            // Exceptions are not rethrown; they come back as a response with code 9998, carrying
            // the message and stack trace.
            return new OlivettiWSResponse(9998, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()), "");
        }
    }

    @Override
    public OlivettiWSResponse stampaPreconto(ItemStampaPreconto itemStampaPreconto, int numeroCopie) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();

            OlivettiWSResponse status = checkDeviceStatus(protocol);
            if (status != null) {
                return status;
            }
            OlivettiCommand cmd = new OlivettiCommand(numChar);
            // One request is sent per copy. If numeroCopie is zero or less, nothing is sent and
            // the null status from the device check is returned.
            for (int i = 0; i < numeroCopie; i++) {
                // Status is null on the first pass. After a failed copy, the remaining copies are
                // skipped and the failing response is returned.
                if(status == null || status.isSuccess()){
                    cmd.startNonFiscalPrint();
                    String intestazione = stampaIntestazione();
                    if (intestazione != null) {
                        cmd.addCommands(intestazione);
                    }
                    cmd.printNewLine(2);

                    if (itemStampaPreconto.getTavolo().isTipoAspDom()) {
                        // Type "A" prints ASPORTO; any other type prints DOMICILIO.
                        cmd.printNonFiscalLine("DATI " + (itemStampaPreconto.getTavolo().getType().equalsIgnoreCase("A") ? "ASPORTO" : "DOMICILIO") + " NUM #" + itemStampaPreconto.getTavolo().getNumeroAsporto(), myDoubleHeightCenter);
                        cmd.printNonFiscalLine("CLIENTE", NO_PARAMS);
                        cmd.printNonFiscalLine(itemStampaPreconto.getTavolo().getDescrizione(), NO_PARAMS_CENTER);
                        cmd.printNonFiscalMultiLine(itemStampaPreconto.getTavolo().getNote(), NO_PARAMS);
                        cmd.printNonFiscalLine("DATA E ORA CONSEGNA", NO_PARAMS_CENTER);
                        cmd.printNonFiscalLine(itemStampaPreconto.getTavolo().getDataoraConsegnaFormattato(mContext), NO_PARAMS_CENTER);
                    } else {
                        //tavolo e sala solo nella ristorazione
                        if (ao.isRistorazione()) {
                            cmd.printNonFiscalLine("Tavolo: " + itemStampaPreconto.getTavolo().getDescrizione(), NO_PARAMS);
                            cmd.printNonFiscalLine("Sala: " + itemStampaPreconto.getSala().getDescrizione(), NO_PARAMS);
                        }

                        Conto conto = dbHandler.getContoTavolo(itemStampaPreconto.getNConto(), itemStampaPreconto.getTavolo().getId());
                        if (conto != null) {
                            cmd.printNonFiscalLine(conto.getDescrizione(), NO_PARAMS);
                        } else {
                            cmd.printNonFiscalLine("Conto num: " + itemStampaPreconto.getNConto(), NO_PARAMS);
                        }
                    }
                    cmd.printNewLine().printBreakLine();

                    Double totaleCop = 0d;
                    int copert = 0;
                    double totale = 0;
                    for (RigaVenditaAbstract rigaVendita : itemStampaPreconto.getMovimentRisto()) {
                        //Controllo se stampare i prezzi a zero
                        if (!configuration.isPrintPRZero() && rigaVendita.getTotale() == 0 && !rigaVendita.getTipo().equalsIgnoreCase("ME")) {
                            continue;
                        }

                        // "C" rows are neither printed nor added to the total.
                        if (rigaVendita.getTipo().equalsIgnoreCase("C")) {
                            continue;
                        }

                        // Cover rows are added to the total here but printed later as one
                        // aggregated line.
                        if (rigaVendita.getTipo().equalsIgnoreCase("O")) {  //Calcolo coperto
                            copert += rigaVendita.getQty();
                            totaleCop += rigaVendita.getTotale();
                            totale += rigaVendita.getTotale();
                            continue;
                        }

                        // "SC" rows print only their total and bypass the per-product preconto
                        // exclusion below.
                        if (rigaVendita.getTipo().equalsIgnoreCase("SC")) {
                            String prdInitLine = strFormatRow2(14, rigaVendita.getDescrizioneProdottoEcr(countSub(14)),Utils.decimalFormat(rigaVendita.getTotale()));
                            cmd.printNonFiscalLine(prdInitLine, NO_PARAMS);
                            totale += rigaVendita.getTotale();
                            continue;
                        } else if (dbHandler.getEscludiPrecontoByProductId(rigaVendita.getIdProdotto()) != 0) {
                            continue;
                        }

                        if (rigaVendita.getQty() != 1) {
                            cmd.printNonFiscalLine(rigaVendita.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(rigaVendita.getPrezzo())), NO_PARAMS);
                        }
                        // The amount shown is qty × list price, before any discount. The discount
                        // follows on its own line, while the total uses getTotale().
                        String desProd = strFormatRow2(14, rigaVendita.getDescrizioneProdottoEcr(countSub(14)),Utils.decimalFormat(rigaVendita.getQty() * rigaVendita.getPrezzo()));
                        cmd.printNonFiscalLine(desProd, NO_PARAMS);
                        //Stampo lo sconto applicato
                        if (rigaVendita.getPrezzo() != rigaVendita.getPrezzoScontato()) {
                            String discount = strFormatRow2(14, "SCONTO " + Utils.decimalFormat(rigaVendita.getSconto()) + " %", "-" + Utils.decimalFormat(rigaVendita.getScontoApplicato()));
                            cmd.printNonFiscalLine(discount, NO_PARAMS);
                        }
                        totale += rigaVendita.getTotale();
                    }

                    if (!(totaleCop==0)) { //Stampo coperti
                        // Average price per cover, e.g. 3 covers totalling 6.00 print "3 x 2.00".
                        double unit = totaleCop / copert;
                        cmd.printNonFiscalLine(copert + " x " + Utils.decimalFormat(unit), NO_PARAMS);
                        cmd.printNonFiscalLine(strFormatRow2(14, configuration.getDescrizioneCoperto(countSub(14)),Utils.decimalFormat(totaleCop)), NO_PARAMS);
                    }

                    cmd.printNewLine();
                    cmd.printNonFiscalLine(strFormatRow2(14,"TOTAL",Utils.decimalFormat(totale)),myDoubleHeight);
                    if (itemStampaPreconto.getPagamento() > 0) {
                        cmd.printNonFiscalLine(strFormatRow2(14,"PAGAMENTO",Utils.decimalFormat(itemStampaPreconto.getPagamento())),myDoubleHeight);
                        // Change is printed only when the payment exceeds the total, e.g. total
                        // 18.50 paid with 20.00 gives -1.50 and prints 1.50.
                        double resto = Utils.substract(totale, itemStampaPreconto.getPagamento());
                        if (resto < 0 ) {
                            cmd.printNonFiscalLine(strFormatRow2(14,"RESTO",Utils.decimalFormat(Math.abs(resto))),myDoubleHeight);
                        }
                    }
                    cmd.printNewLine();
                    if (!(copert==0)) {
                        cmd.printNonFiscalLine("Num. " + Utils.fixStringSf20(configuration.getDescrizioneCoperto()) + ": " + String.valueOf(copert), NO_PARAMS_CENTER);
                        cmd.printNewLine();
                    }
                    if (configuration.isContoRomana() && itemStampaPreconto.getNumeroCopertiRomana() > 1) {
                        // This runs after TOTAL and PAGAMENTO are printed, so the division only
                        // affects the per-person line, e.g. 60.00 over 4 people gives 15.00.
                        totale = totale / itemStampaPreconto.getNumeroCopertiRomana();
                        cmd.printNonFiscalLine("Tot. a Persona:" + Utils.decimalFormat(totale) + " Euro", NO_PARAMS_CENTER);
                    }

                    //aggiunta piede preconto
                    String words = stampaPiePreconto();
                    if (words != null) {
                        cmd.addCommands(words);
                    }
                    cmd.printNewLine();
                    cmd.printNonFiscalLine("Operatore", NO_PARAMS);
                    // The operator id is left-padded with zeros to 8 characters, e.g. 42 becomes
                    // "00000042". Any spaces inside the id also turn into zeros, and longer ids
                    // are not cut.
                    cmd.printNonFiscalLine(String.format("%8s", itemStampaPreconto.getOperatore().getId()).replace(' ', '0'), NO_PARAMS);

                    //Ticket comande o progressivo
                    if (configuration.getStampaTicketComande() > 0 && !itemStampaPreconto.getTavolo().isTicketAccontoDisabled()) {
                        //Stampo ticket/numerico comande
                        cmd.printNewLine();
                        // A value of 1 prints the progressive ticket. Any other positive value
                        // prints the order numbering.
                        if (configuration.getStampaTicketComande() == 1) {//Stampo progressivo
                            cmd.printNonFiscalLine("TICKET NUMERO", NO_PARAMS_CENTER);
                            cmd.printNonFiscalLine(String.valueOf(ComandeController.GetTicket(mContext, "")), myDoubleHeightCenter);
                        } else {
                            ArrayList<String> stampaNumerico = ComandeController.GetNumerazioneComandeTicket((modello.getRowSize()));
                            // The header and footer are printed only when there is numbering to
                            // show. They are split into lines on '\n'.
                            if (!stampaNumerico.isEmpty()) {
                                //Stampo l'header
                                if (!(configuration.getTextHeaderCoda().isEmpty())) {
                                    for (String wrd : configuration.getTextHeaderCoda().split("\\n")) {
                                        cmd.printNonFiscalLine(Utils.fixStringSf20(wrd), NO_PARAMS_CENTER);
                                    }
                                }

                                for (String wrd : stampaNumerico) {
                                    cmd.printNonFiscalLine(Utils.fixStringSf20(wrd), NO_PARAMS_CENTER);
                                }

                                //Stampo il footer
                                if (!(configuration.getTextFooterCoda().isEmpty())) {
                                    cmd.printNewLine();
                                    for (String wrd : configuration.getTextFooterCoda().split("\\n")) {
                                        cmd.printNonFiscalLine(Utils.fixStringSf20(wrd), NO_PARAMS_CENTER);
                                    }
                                }
                            }
                        }
                        cmd.printNewLine();
                    }

                    // The same builder is reused for every copy; each copy is sent as its own
                    // print request.
                    status = protocol.stampa(cmd.finishNonFiscalPrint().getCommandAndReset());
                }

            }
            return status;
        } catch (Exception e) {
            manageConnectionError("STAMPA PRECONTO", e);
            return new OlivettiWSResponse(9998, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()), "");
        }
    }

    /**
     * The error is written to both the debug log and the main log.
     */
    private void manageConnectionError(String methodName, Exception e) {
        DebugLogger.getInstance().writeException(e);
        MainLogger.getInstance(mContext).writeLog("Errore di comunicazione durante l'operazione : " + methodName.trim() + " " + e.getMessage());
    }
}
