package it.obvedor.wycash.printers.axon;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe per la gestione della stampante Axon Micrelec
 */
public class AxonPrinter extends AbstractPrinter {
    private final IAxonMicrelecProtocol instance;
    /**
     * When true, each print wraps its body in startQueuing, then stopQueing and writeDoubleQ6
     * after the closing command.
     */
    public boolean GESTIONE_ACCODAMENTO;

    @Override
    public synchronized AxonMicrelecReplyPacketData stampaErroreInventarioDrawer(double importo, boolean nonErogato) {
        // instanceAxon runs outside the try block. Anything it throws propagates to the caller,
        // and disconnect is not reached.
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
            // The label depends on nonErogato and matches the heading chosen above.
            String text = nonErogato ? "IMPORTO NON EROGATO:" : "IMPORTO VERSATO :";

            instance.printNonFiscalLine(String.format(formatRow2(12), text, Utils.decimalFormat(importo)), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            // The printed document number is one below the value getLastVenbanNumber returns.
            instance.printNonFiscalLine("DOCUMENTO N : " + (dbHandler.getLastVenbanNumber() - 1) + " DEL " + formatData.format(Calendar.getInstance().getTime()), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            // Result codes follow one rule across the class. 0 with an empty string means success.
            // A protocol exception returns the printer's own reply. Any other exception returns
            // -55003 with a null string. The finally block disconnects on every path once the try
            // is entered.
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA FATT RIEPILOGATIVA AXON HYDRA - " + e.getReplyPacketData().getReceivedString());
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA FATT RIEPILOGATIVA", e);
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

    /**
     * This prints drawer pieces (CA) and the remainder (valigia or OF) per denomination, then
     * subtotals for each group and an overall total.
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
            // The wide layout is 20+4+17+7 = 48 columns. The narrow one is 13+5+8+5 = 31 columns.
            // Headers, rows and subtotals all share this format.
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
                for (ItemDenominationStampa i : itemsCassetto) {
                    // Denominations are matched by exact value equality, and the first match wins.
                    // An inventory item with no drawer counterpart counts 0 drawer pieces.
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

                // Drawer pieces are subtracted from the inventory count. The rest goes to the
                // overflow or valigia group. For example, 10 pieces with 4 in the drawer gives 6
                // pieces in the second group.
                int pezziValigia = item.getPezzi() - pezziCassetto;
                totPezzi += item.getPezzi();

                // Values are in cents, so they are divided by 100. For example, a value of 500
                // with 3 pieces gives 15.00. The row figure is rounded to two decimals, but the
                // running totals below add unrounded amounts and are rounded only when printed.
                double totRigaCassetto = Precision.round(item.getValue() * (double) pezziCassetto / 100.0, 2, 4);
                double totRigaValigia = Precision.round(item.getValue() * (double) pezziValigia / 100.0, 2, 4);

                //Controllo se è overflow o valigia
                if (item.getTipo().equals("OF")) {
                    totOf += pezziValigia;
                    totaleOf += ((double) item.getValue() / 100) * pezziValigia;
                } else {
                    totValigia += pezziValigia;
                    totaleValigia += ((double) item.getValue() / 100) * pezziValigia;
                }
                totaleCassetto += ((double) item.getValue() / 100) * pezziCassetto;

                //Stampa denominazione per il cassetto
                if (pezziCassetto != 0) {
                    // The denomination is shown in currency units and the row total is already
                    // rounded. Rows with zero pieces are skipped.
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
            // Subtotals pass the rounded double straight to the format. They do not go through
            // decimalFormat like the row figures.
            instance.printNonFiscalLine(String.format(format, "CASSETTO", totCassetto, Precision.round(totaleCassetto, 2, 4), ""), NO_PARAMS);
            instance.printNonFiscalLine(String.format(format, "VALIGIA", totValigia, Precision.round(totaleValigia, 2, 4), ""), NO_PARAMS);
            instance.printNonFiscalLine(String.format(format, "OVERFLOW", totOf, Precision.round(totaleOf, 2, 4), ""), NO_PARAMS);
            instance.printNonFiscalBreakLine();
            // The overall total sums the three unrounded group totals before rounding. It can
            // differ from adding the printed subtotals.
            instance.printNonFiscalLine(String.format(format, "TOTAL", totPezzi, Precision.round((totaleCassetto + totaleOf + totaleValigia), 2, 4), ""), NO_PARAMS);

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
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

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
            // Any tipoStampa other than 1 prints the valigia-removed heading.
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
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

    @Override
    public AxonMicrelecReplyPacketData stampaScorte(ArrayList<Scorta> scorte, Cassiere cassiere, int stampaTotale, boolean sottoScorta) {
        instanceAxon();
        try {
            // This is called before any output, with the number of rows about to be printed.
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
            // stampaTotale > 0 switches on the header label and the final TOTAL line only. Per-row
            // totals are printed either way.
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
                // A scorta without a product prints no code/description line. Its quantity line
                // has an empty total and adds nothing to tot2.
                if (scorta.getProdotto() != null) {

                    double TotItem = scorta.getProdotto().getPrezzo() * scorta.getScorta();
                    // A zero line total leaves the column blank. tot2 sums unrounded line totals.
                    if (TotItem != 0) {
                        TotItem2 = Utils.decimalFormat(Precision.round(TotItem, 2, 4));
                        tot2 += TotItem;
                    }

                    if (lineTextPrinterProcol(modello)) {
                        // Wide rows use 12+35 = 47 columns for code and description and 25+12+11 =
                        // 48 for quantities. Narrow rows use 10+19 = 29 and 11+12+8 = 31.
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
                    instance.printNonFiscalLine(String.format("%25s", Precision.round(scorta.getScortaMinima(), 3, 4))
                            + String.format("%12s", Precision.round(scorta.getScorta(), 3, 4)) + TotItem2
                            , NO_PARAMS);
                } else {
                    instance.printNonFiscalLine(String.format("%11s", Precision.round(scorta.getScortaMinima(), 3, 4))
                            + String.format("%12s", Precision.round(scorta.getScorta(), 3, 4)) + TotItem2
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
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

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
            // These reads happen after queuing has started. A failure here ends in the generic
            // catch with -55003.
            TreeNode<MovimentoRisto> listaConti = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), conto);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), conto);

            // This is scaled by the number of movements read for this table, sala and conto.
            instance.increaseRetryParametersIfBusy(listaConti.getSize());

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("RESCONTO TAVOLO", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            // The conto number is shown only when the table has more than one conto.
            instance.printNonFiscalLine(tavolo.getDescrizione() + " - " + sala.getDescrizione() + ((tavolo.getConti().size() > 1) ? " - C : " + conto : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            // The label depends only on whether the operatore is a Cassiere.
            instance.printNonFiscalLine((operatore instanceof Cassiere) ? "Operatore: " + operatore.getNominativo() : "Cameriere: " + operatore.getNominativo(), NO_PARAMS);
            // The coperti line is skipped only when isTipoAspDom is true and getIdOrdineWydelivery
            // is 0.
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
                // A date heading is printed only for tipo P or ME, and only when dataIns differs
                // from the last date printed. A parse failure goes to the generic catch and
                // returns -55003.
                if ((mp.getTipo().equalsIgnoreCase("P") || mp.getTipo().equalsIgnoreCase("ME")) && (data == null || !data.equals(parseFormat.parse(mp.getDataIns())))) {
                    data = parseFormat.parse(mp.getDataIns());
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine(formatData.format(data), new WritePrinterParams(true));
                }
                // Tipo C and O movements are neither printed nor added to the total. SC rows print
                // description and amount only, add to total but not to qta.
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
                    // SC amounts are added here along with product rows, so discounts or
                    // surcharges carried in getTotale affect the printed TOTAL.
                    total += mp.getTotale();
                }
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL ", Utils.decimalFormat(total + 0)), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine();

            // The word is made singular whenever the integer part is 1. Because the cast
            // truncates, both 1 and 1.5 become "pezzo".
            String pezzi = Utils.threeDecimalFormat(qta) + " pezzi";
            if (qta % 1 == 0) {
                pezzi = (int) qta + " pezzi";
            }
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
            // Protocol errors return at once. The other paths set packetData and return after
            // disconnect.
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA RESCONTO", e);
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }
}
