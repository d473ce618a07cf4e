package it.obvedor.wycash.printers.termic;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Each print method opens the connection and returns 0 on success. It returns -3 when the
 * connection fails or an IOException occurs, and -2 for any other exception. The connection is
 * disabled in every case.
 */
public class TermicPrinterWorker extends AbstractPrinter {
    private final IWriteTermic iWriteTermic;
    private StpComanda stpComanda;

    @Override
    public TermicReplyPacketData stampaPreconto(ItemStampaPreconto preconto, int nCopie) {
        try {
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }
            // The layout is loaded once per call and shared by all copies.
            stpComanda = dbHandler.getStpComandaByType(TypePrinter.PRECONTO, modello.getModelloBase());
            WritePrinterParams print_params_header = stpComanda.getParamsIntestazione();
            WritePrinterParams print_params_footer = stpComanda.getParamsPiePagina();
            // With nCopie of zero or less, nothing is printed, yet the status is still 0.
            for (int num = 0; num < nCopie; num++) {
                iWriteTermic.newLine(stpComanda.getSpaceStart());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                stampaIntestazione(print_params_header);

                // Precedence: a delivery order wins first. Then comes takeaway or home delivery
                // without a delivery id. Otherwise table and room are printed.
                if (preconto.getTavolo().getOrdineWydelivery() != null) {
                    iWriteTermic.writeText("ORDINE WYDELIVERY #" + preconto.getTavolo().getOrdineWydelivery().getId(), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    // The delivery date and time are printed only when getTipoDelivery() is 0.
                    if (preconto.getTavolo().getOrdineWydelivery().getTipoDelivery() == 0) {
                        iWriteTermic.writeText("CONSEGNA " + preconto.getTavolo().getOrdineWydelivery().getDataConsegna() + " " + preconto.getTavolo().getOrdineWydelivery().getOraConsegna(), stpComanda.getParamsAsporto());
                    }
                } else if (preconto.getTavolo().isTipoAspDom() && preconto.getTavolo().getIdOrdineWydelivery() == 0) {
                    // Only type "A" reads ASPORTO. Any other type reads DOMICILIO.
                    iWriteTermic.writeText((preconto.getTavolo().getType().equalsIgnoreCase("A") ? "ASPORTO" : "DOMICILIO") + " NUM # " + preconto.getTavolo().getNumeroAsporto(), stpComanda.getParamsAsporto(WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.writeText("CLIENTE :", BOLD_PARAMS);
                    iWriteTermic.writeText(preconto.getTavolo().getDescrizione(), stpComanda.getParamsAsporto());

                    if (!StringUtils.isEmpty(preconto.getTavolo().getNote())) {
                        iWriteTermic.writeText("NOTE :", BOLD_PARAMS);
                        iWriteTermic.writeTextMultiline(preconto.getTavolo().getNote(), stpComanda.getParamsAsporto());
                    }

                    iWriteTermic.writeText("DATA E ORA CONSEGNA :", BOLD_PARAMS);
                    iWriteTermic.writeText(preconto.getTavolo().getDataoraConsegnaFormattato(mContext), stpComanda.getParamsAsporto());

                } else {
                    if (stpComanda.getTavSalaActive() && ao.isRistorazione()) {
                        iWriteTermic.writeText("Tavolo : " + preconto.getTavolo().getDescrizione(), stpComanda.getParamsSalaTav());
                        iWriteTermic.writeText("Sala : " + preconto.getSala().getDescrizione(), stpComanda.getParamsSalaTav());
                        if (preconto.getTavolo().numConti() > 0) {
                            iWriteTermic.writeText(descConto(preconto.getTavolo(), preconto.getNConto()), stpComanda.getParamsSalaTav());
                        }
                    }
                }
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                // The counters are reset inside the copy loop, so each copy recomputes the same
                // totals.
                int coperti = 0;
                double qtaTotale = 0.0, totaleConto = 0.0, totaleCoperto = 0;
                for (RigaVenditaAbstract rva : preconto.getMovimentRisto()) {
                    // A line is considered only if zero-price printing is enabled, its total is
                    // nonzero, or its type is "ME".
                    if (configuration.isPrintPRZero() || rva.getTotale() != 0 || rva.getTipo().equalsIgnoreCase("ME")) {
                        boolean skipRiga = false;
                        // Lines of type "C" print nothing and add nothing to the totals. They
                        // still get the optional blank line below, because that check sits outside
                        // this branch.
                        if (!rva.getTipo().equalsIgnoreCase("C")) {
                            if (rva.getTipo().equalsIgnoreCase("O")) {
                                // Covers (type "O") are not printed here. They are summed and
                                // printed after the list. Their amount still reaches totaleConto,
                                // because skipRiga stays false.
                                coperti += rva.getQty();
                                totaleCoperto += rva.getTotale();
                            } else {
                                if (rva.getTipo().equalsIgnoreCase("SC")) {
                                    // A line of type "SC" prints its description in a 13-wide
                                    // aligned column and its amount right-aligned in 12
                                    // characters. It counts toward totaleConto but not toward
                                    // qtaTotale.
                                    iWriteTermic.writeText(String.format(allignStart(13), rva.getDescrizioneProdottoEcrNoClear(countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(rva.getTotale())), stpComanda.getParamsPietanze());
                                } else {
                                    qtaTotale += rva.getQty();
                                    // The quantity is added to qtaTotale before this check, so a
                                    // product excluded from the preconto still counts in the piece
                                    // total. It is neither printed nor added to totaleConto.
                                    if (dbHandler.getEscludiPrecontoByProductId(rva.getIdProdotto()) == 0) {
                                        WritePrinterParams varCommParams = stpComanda.getParamsPietanze();
                                        if (rva.getTipo().equalsIgnoreCase("V")) {
                                            varCommParams = stpComanda.getParamsVarCom();
                                        }
                                        // A quantity row appears only when the quantity is not 1.
                                        // Whole quantities print without decimals (2.0 becomes "2
                                        // x"), fractional ones with three decimals. The price is
                                        // shown as its absolute value.
                                        if (rva.getQty() != 1) {
                                            if (rva.getQty() % 1 == 0) {
                                                iWriteTermic.writeText((int) rva.getQty() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), varCommParams);
                                            } else {
                                                iWriteTermic.writeText(Utils.threeDecimalFormat(rva.getQty()) + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), varCommParams);
                                            }
                                        }
                                        printPietanzaCustomPrinter(false, varCommParams, rva, true, true);
                                        // When the discounted price differs, a discount row
                                        // follows with the applied discount as a negative amount.
                                        if (rva.getPrezzo() != rva.getPrezzoScontato()) {
                                            iWriteTermic.writeText(formatFiscaleRigo("SCONTO " + Utils.decimalFormat(rva.getSconto()) + "%", -rva.getScontoApplicato(), varCommParams), varCommParams);
                                        }
                                    } else {
                                        skipRiga = true;
                                    }
                                }
                            }
                            if (!skipRiga) {
                                totaleConto += rva.getTotale();
                            }
                        }
                        if (stpComanda.getRigaVuota()) {
                            iWriteTermic.newLine();
                        }
                    }
                }
                if (totaleCoperto != 0 && stpComanda.getCopertoActive()) {
                    // The unit price comes from the summed cover amount. For example, 4 covers
                    // totalling 10.00 print as "4 x 2.50".
                    iWriteTermic.writeText(coperti + " x " + Utils.decimalFormat(totaleCoperto / coperti), stpComanda.getParamsCoperto());
                    iWriteTermic.writeText(String.format(allignStart(13), configuration.getDescrizioneCoperto()) + " " + String.format("%12s", Utils.decimalFormat(totaleCoperto)), stpComanda.getParamsCoperto());
                }

                iWriteTermic.writeDividerLine();
                //stampa Totale
                iWriteTermic.writeText(String.format(formatRow2(12), "TOTALE", Utils.decimalFormat(totaleConto)), new WritePrinterParams(true, true));
                if (preconto.getPagamento() > 0) {
                    iWriteTermic.writeText(String.format(formatRow2(12), "PAGAMENTO", Utils.decimalFormat(preconto.getPagamento())), NO_PARAMS);
                    // resto is the total minus the payment, and it is printed only when negative,
                    // that is when the payment exceeds the total. For example, a total of 18.50
                    // and a payment of 20 give -1.50, printed as 1.50.
                    double resto = Utils.substract(totaleConto, preconto.getPagamento());
                    if (resto < 0)
                        iWriteTermic.writeText(String.format(formatRow2(12), "RESTO", Utils.decimalFormat(Math.abs(resto))), NO_PARAMS);
                }

                iWriteTermic.writeDividerLine();

                if (stpComanda.getDataPezziActive()) {
                    if (stpComanda.getNumPezzi()) {
                        iWriteTermic.writeText(writeNumPezzi(qtaTotale), stpComanda.getParamsData());
                        iWriteTermic.newLine();
                    }
                    iWriteTermic.writeText(String.format(allignEnd(0), DateController.getInstance(mContext).todayCurrentPatternNoSec()), NO_PARAMS);
                }
                iWriteTermic.newLine();
                if (coperti != 0 && stpComanda.getCopertoActive()) {
                    iWriteTermic.writeText("Num. " + configuration.getDescrizioneCoperto() + ": " + coperti, stpComanda.getParamsCoperto());
                    iWriteTermic.newLine();
                }

                if (configuration.isContoRomana() && preconto.getNumeroCopertiRomana() > 1) {
                    // The per-person share divides the full total, covers included. For example,
                    // 60.00 over 3 covers prints 20.00.
                    iWriteTermic.writeText("Tot. a Persona:" + Utils.decimalFormat(totaleConto / preconto.getNumeroCopertiRomana()) + " Euro", NO_PARAMS);
                }

                if (stpComanda.getOperatorActive()) {
                    iWriteTermic.writeText(preconto.getOperatore() instanceof Cassiere ? "OPERATORE" : "CAMERIERE", stpComanda.getParamsOperatore());
                    // The id is left-padded with zeros to 8 characters, so id 42 prints as
                    // 00000042.
                    iWriteTermic.writeText(String.format("%8s", preconto.getOperatore().getId()).replace(' ', '0'), stpComanda.getParamsOperatore());
                }

                stampaPiePreconto(print_params_footer);

                // The queue ticket is printed only for a plain order: table id 0, no takeaway or
                // home delivery, no delivery order, and tickets not disabled. Mode 1 prints one
                // ticket number. Any other positive mode prints the separated numbering, each
                // entry cut to numChar.
                if (configuration.getStampaTicketComande() > 0 && preconto.getTavolo().getId() == 0 && !preconto.getTavolo().isTipoAspDom() && preconto.getTavolo().getOrdineWydelivery() == null && !preconto.getTavolo().isTicketAccontoDisabled()) {
                    iWriteTermic.newLine();
                    if (configuration.getStampaTicketComande() == 1) {
                        iWriteTermic.writeText("TICKET NUMERO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.writeText(String.valueOf(ComandeController.GetTicket(mContext, "")), DHEIGHT_CENTER_PARAMS);
                    } else {
                        ArrayList<String> ticketSeparati = ComandeController.GetNumerazioneComandeTicket(numChar);
                        if (!ticketSeparati.isEmpty()) {
                            if (!configuration.getTextHeaderCoda().isEmpty()) {
                                // The header text is printed one line per newline-separated part.
                                String[] tmpHeaderCoda = configuration.getTextHeaderCoda().split("\\n");
                                for (String s : tmpHeaderCoda)
                                    iWriteTermic.writeText(Utils.fixString(s), DHEIGHT_CENTER_PARAMS);
                            }
                            for (String s : ticketSeparati)
                                iWriteTermic.writeText(Utils.substring(s, numChar), DHEIGHT_PARAMS);
                            if (!configuration.getTextFooterCoda().isEmpty()) {
                                iWriteTermic.newLine(1);
                                String[] tmpFooterCoda = configuration.getTextFooterCoda().split("\\n");
                                for (String s : tmpFooterCoda)
                                    iWriteTermic.writeText(Utils.fixString(s), NO_PARAMS_CENTER);
                            }
                        }
                    }
                    iWriteTermic.newLine(1);
                }
                // KozenPrinter skips the footer logo and its extra feed.
                if (!(iWriteTermic instanceof KozenPrinter)) {
                    iWriteTermic.newLine(1);
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                    iWriteTermic.newLine(3);
                }
                // This feeds two lines beyond the configured end spacing before cutting.
                iWriteTermic.newLine(stpComanda.getSpaceEnd() + 2);
                iWriteTermic.cutPaper(false);
            }
            return getStatusBy(0);
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            // The finally block also runs after the early return on a failed connection.
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData stampaGybWebCodes(GYBWebCodes codes) {
        try {
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            iWriteTermic.writeText("CODICI WEB GET YOUR BILL", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.newLine();
            iWriteTermic.newLine();
            iWriteTermic.writeText("Codice Terminale");
            iWriteTermic.writeText(codes.getCode());
            iWriteTermic.newLine();
            iWriteTermic.writeText("Codice Licenza");
            iWriteTermic.writeText(codes.getLicense());
            iWriteTermic.newLine();
            iWriteTermic.writeText("Id Esercente");
            iWriteTermic.writeText(codes.getLocationId());
            iWriteTermic.newLine(4);
            iWriteTermic.cutPaper(false);

            return getStatusBy(0);
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }
}
