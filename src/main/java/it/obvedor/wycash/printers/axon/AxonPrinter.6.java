package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.util.ArrayList;
import java.util.Iterator;

public class AxonPrinter extends AbstractPrinter {
    private final IAxonMicrelecProtocol instance;

    /**
     * When true, every document is wrapped in startQueuing, then stopQueing followed by
     * writeDoubleQ6. The field is public and mutable, so it affects every later call.
     */
    public boolean GESTIONE_ACCODAMENTO = false;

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
                    // Zero-total rows are dropped unless printing of zero prices is enabled, but
                    // "ME" rows are kept even at zero.
                    if (!configuration.isPrintPRZero() && rva.getTotale() == 0 && !rva.getTipo().equalsIgnoreCase("ME")) {
                        continue;
                    }
                    // "C" rows are neither printed nor added to the total.
                    if (rva.getTipo().equalsIgnoreCase("C"))
                        continue;

                    // Cover rows are only accumulated here. They are printed as one line after all
                    // other rows and still count toward the total.
                    if (rva.getTipo().equalsIgnoreCase("O")) {
                        numCoperti += rva.getQty();
                        totaleCoperti += rva.getTotale();
                    } else if (rva.getTipo().equalsIgnoreCase("SC")) {
                        instance.printNonFiscalLine(String.format(formatRow2(12), rva.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(rva.getTotale())), NO_PARAMS);
                    } else {
                        // se e' una riga di un prodotto allora ritorna 0 o 1 in base al controllo del parametro del prodotto a cui si riferisce
                        int escludi = dbHandler.getEscludiPrecontoByProductId(rva.getIdProdotto());
                        // An excluded product is neither printed nor added to the total. Only
                        // product rows can be excluded this way.
                        if (escludi != 0) {
                            skip = true;
                        } else {
                            // The amount shown is qty × list price rounded to 2 decimals, e.g. 3 ×
                            // 2.50 gives 7.5. The total below adds getTotale() instead, and any
                            // discount appears on its own line.
                            if (rva.getQty() == 1) {
                                instance.printNonFiscalLine(String.format(formatRow2(12), rva.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(rva.getQty() * rva.getPrezzo(), 2, 4))), NO_PARAMS);
                            } else {
                                if (rva.getQty() % 1 == 0) { //Intero
                                    // The unit price prints without sign; a negative value shows
                                    // only in the row amount.
                                    instance.printNonFiscalLine(((int) rva.getQty()) + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), NO_PARAMS);
                                } else {
                                    instance.printNonFiscalLine(rva.getQty() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), NO_PARAMS);
                                }

                                instance.printNonFiscalLine(String.format(formatRow2(12), rva.getDescrizioneProdottoEcr(35), Utils.decimalFormat(Precision.round(rva.getQty() * rva.getPrezzo(), 2, 4))), NO_PARAMS);
                            }
                            // The discount line appears only when the discounted price differs
                            // from the list price.
                            if (rva.getPrezzo() != rva.getPrezzoScontato()) {
                                instance.printNonFiscalLine(String.format(formatRow2(12), "SCONTO " + Utils.decimalFormat(rva.getSconto()) + " %", "-" + Utils.decimalFormat(rva.getScontoApplicato())), NO_PARAMS);
                            }
                        }
                    }
                    if(!skip){
                        totale += rva.getTotale();
                    }
                }

                // Covers are printed as an average unit price, e.g. 3 covers totalling 6.00 give
                // "3 x 2.00". If their total is 0, no line is printed, although the count below
                // still is.
                if (totaleCoperti != 0) {
                    instance.printNonFiscalLine(numCoperti + " x " + Utils.decimalFormat(totaleCoperti / numCoperti), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(formatRow2(12), Utils.substring(configuration.getDescrizioneCoperto(), countSub(12)), Utils.decimalFormat(totaleCoperti)), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(formatRow2(12), "TOTAL", Utils.decimalFormat(totale)), DHEIGHT_PARAMS);

                if (preconto.getPagamento() > 0) {
                    instance.printNonFiscalLine(String.format(formatRow2(12), "PAGAMENTO", Utils.decimalFormat(preconto.getPagamento())), NO_PARAMS);
                    double resto = Utils.substract(totale, preconto.getPagamento());
                    // Change is printed only when the difference is negative, as its absolute
                    // value. For example, a total of 18.50 with a payment of 20 gives RESTO 1.50.
                    if (resto < 0)
                        instance.printNonFiscalLine(String.format(formatRow2(12), "RESTO", Utils.decimalFormat(Math.abs(resto))), NO_PARAMS);

                }

                instance.printNonFiscalBreakLine();

                instance.printNonFiscalEmptyLine();
                if (numCoperti != 0) {
                    instance.printNonFiscalLine("Num. " + Utils.fixStringSf20(configuration.getDescrizioneCoperto()) + ": " + numCoperti, NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }
                // The per-person line needs at least two people. Here the total is divided by the
                // number of people, not by the covers count.
                if (configuration.isContoRomana() && preconto.getNumeroCopertiRomana() > 1) {
                    instance.printNonFiscalLine("Tot. a Persona:" + Utils.decimalFormat(totale / preconto.getNumeroCopertiRomana()) + " Euro", NO_PARAMS);
                }

                stampaPiePreconto();
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Operatore", NO_PARAMS);
                // The operator id is left-padded with zeros to 8 characters, e.g. 42 gives
                // "00000042". Longer ids are not cut.
                instance.printNonFiscalLine(String.format("%8s", preconto.getOperatore().getId()).replace(' ', '0'), NO_PARAMS);
                if (configuration.getStampaTicketComande() > 0 && !preconto.getTavolo().isTicketAccontoDisabled()) {
                    instance.printNonFiscalEmptyLine();
                    // A setting of 1 prints a single ticket number. Any other positive value
                    // prints the queue numbering lines, with optional header and footer text split
                    // on newlines.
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
                // The closing command must come after all the content and before the queue is
                // stopped.
                instance.writeCommand("m/");
                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    instance.writeDoubleQ6();
                }
            }
            return new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException e) {
            // Protocol exceptions carry the printer's own reply, which is returned unchanged. Any
            // other failure is logged and reported as -55003.
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA PRECONTO", e);
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The disconnect runs on every path, including after an error in the middle of a copy.
            instance.disconnect();
        }
    }

    @Override
    public AxonMicrelecReplyPacketData stampaStatoPuntiFidelity(boolean saldoPrecedente, Fidelity fidelity, Cassiere cassiere) throws Exception {

        if (!saldoPrecedente) {
            instanceAxon();
            instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }

            instance.printNonFiscalLine("SALDO PUNTI ", NO_PARAMS_CENTER);
        }


        instance.printNonFiscalEmptyLine();

        // Wide-line printers keep the name on one line and use 20+14 columns; the others split the
        // name and use 18+13.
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
            // Previous balance is points earned minus points used, e.g. 120 earned and 30 used
            // gives 90.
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
    }

    @Override
    public AxonMicrelecReplyPacketData stampaTraferimentoCard(PayedCardBasic cardDa, PayedCardBasic cardA, Cassiere cassiere) {
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            // The title follows the destination card's type. The amount printed is the source
            // card's saldoInConto.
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
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }

    }

    @Override
    public AxonMicrelecReplyPacketData stampaTallonsPayedCard(PayedCardBasic card, ItemStoricoPayedCard.TypeOperazione typeOperazione, Cassiere cassiere) throws Exception {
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
        // A tempoScadenza of -1 means the card has no expiry line.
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
        // The two barcode commands differ only in the third field, chosen by isShowNumCard. The
        // length field must equal the length of the fixed-up card number written after it.
        if (!card.getProfilo().isShowNumCard()) {
            comandoMostraNum = "[/60/2/0/73/" + Utils.fixStringSf20(card.getNumCard()).length() + "/";
        }
        instance.writeCommand(comandoMostraNum + Utils.fixStringSf20(card.getNumCard()) + "//");

        instance.printNonFiscalLine("Operatore", NO_PARAMS);
        instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
        // This is the same closing command written after each tallon block.
        instance.writeCommand("7/1/6//");
        if (!typeOperazione.equals(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)) {
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }

        }
        return new AxonMicrelecReplyPacketData(0, "");
    }


    @Override
    public void stampaTallonScontrino(Tavolo tavolo, Configuration configuration) throws Exception {
        ArrayList<ItemStampaTallon> listaStampa = dbHandler.getItemStampaTallon(tavolo);
        if (configuration.getStampaTallonSeparati()) {
            listaStampa = WycashController.expandRowTallon(listaStampa);
        }

        // A null or empty list prints nothing and never opens a queue.
        if (listaStampa != null && !listaStampa.isEmpty()) {
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            // The busy-retry allowance is raised by the number of rows about to be sent, so longer
            // jobs get more retries.
            instance.increaseRetryParametersIfBusy(listaStampa.size());
            // -2 marks "no header printed yet". It cannot clash with -1, which marks rows without
            // a tallon.
            int oldId = -2;
            for (ItemStampaTallon stampaTallon : listaStampa) {
                // Operator precedence makes this (id != -1 && id changed) || separate mode. In
                // grouped mode a header prints only when the tallon id changes, and rows with id
                // -1 never get one. In separate mode every row gets its own header.
                if (stampaTallon.getIdTallon() != -1 && oldId != stampaTallon.getIdTallon() || configuration.getStampaTallonSeparati()) {

                    // In grouped mode each new header first closes the previous block with a break
                    // line and the closing command. The first block has no predecessor, so it
                    // skips this.
                    if (oldId != -2 && !configuration.getStampaTallonSeparati()) {
                        instance.printNonFiscalBreakLine();
                        instance.writeCommand("7/1/6//");
                    }
                    oldId = stampaTallon.getIdTallon();
                    instance.printNonFiscalLine(Utils.fixStringSf20(stampaTallon.getDescrizioneTallon()), BOLD_CENTER_PARAMS);
                    instance.printNonFiscalBreakLine();
                }
                // Product rows "P" start at the margin with a quantity prefix, "RE" rows start
                // with "RESO ", and all other rows are indented four spaces.
                String preRow = "    ", preSub = "";
                if (stampaTallon.getTipo().equals("P")) preRow = "";
                if (stampaTallon.getTipo().equals("RE")) preRow = "RESO ";
                if (stampaTallon.getTipo().equals("P")) {
                    // A whole quantity prints without decimals, e.g. 2.0 gives "2 x". Otherwise it
                    // is rounded to three decimals, e.g. 1.25 gives "1.25 x". The prefix is cut to
                    // 9 characters.
                    preSub = stampaTallon.getQty() % 1 == 0 ? "" + (int) Precision.round(stampaTallon.getQty(), 0, 4) + " x" : "" + Precision.round(stampaTallon.getQty(), 3, 4) + " x";
                }

                instance.printNonFiscalLine(preRow + Utils.substring(preSub, 9) + " " + saleTextPrinterProtocol(Utils.fixStringSf20(stampaTallon.getDescrizione()), modello), NO_PARAMS);
                // con i talloni separati ogni riga viene chiusa e tagliata singolarmente
                if (configuration.getStampaTallonSeparati()) {
                    instance.printNonFiscalBreakLine();
                    instance.writeCommand("7/1/6//");
                }
            }
            // In grouped mode the last block has no following header, so it is closed once after
            // the loop.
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
}
