package it.obvedor.wycash.printers.termic;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.RPD_Prodotti;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Prints deposit ("sospeso") receipts, deposit reports, delivery article summaries and fidelity
 * point balances through IWriteTermic. Each public entry point opens the connection itself and
 * releases it in its finally block.
 */
public class TermicPrinterWorker extends AbstractPrinter {
    private final IWriteTermic iWriteTermic;
    private StpComanda stpComanda;

    @Override
    public ReplyPacketData stampaAcconto(Acconto acconto, Cassiere cassiere, ArrayList<RigaVenditaAbstract> prodotti) {
        try {
            // The connection is opened before the null and zero-copy checks, so those early
            // returns still go through the finally block that disables it.
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            if (acconto == null || configuration.getCopieAcconto() == 0)
                return getStatusBy(0);
            // Each copy is a complete receipt with its own cut, so N copies produce N separate
            // slips.
            for (int i = 0; i < configuration.getCopieAcconto(); i++) {
                iWriteTermic.writeText("SOSPESO", DHEIGHT_CENTER_PARAMS);
                iWriteTermic.writeText(printCurrentDataTime(mContext), NO_PARAMS_CENTER);
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("NOME COGNOME");
                iWriteTermic.writeText(acconto.getDescrizione(), BOLD_PARAMS);
                // getTelefono() must not be null here; an empty phone number omits the whole
                // TELEFONO block.
                if (!acconto.getTelefono().isEmpty()) {
                    iWriteTermic.writeText("TELEFONO");
                    iWriteTermic.writeText(acconto.getTelefono(), BOLD_PARAMS);
                }
                iWriteTermic.writeText("DATA SCADENZA");
                // A null or empty expiry date prints ILLIMITATA instead of a formatted date.
                iWriteTermic.writeText((acconto.getDataScadenza() != null && !acconto.getDataScadenza().isEmpty()) ?
                        DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataScadenza()) : "ILLIMITATA", BOLD_PARAMS);
                iWriteTermic.writeDividerLine();
                int num_coperti = 0;
                double totaleCoperto = 0, qtaPizze = 0.0;
                if (!prodotti.isEmpty()) {
                    iWriteTermic.writeText(String.format(formatRow2(14), "DESCRIZIONE", "TOTALE"), BOLD_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RigaVenditaAbstract rva : prodotti) {
                        // Because && binds tighter than ||, a row is skipped when it has a zero
                        // total, is not "ME" and zero-price printing is off. Rows of type "C" are
                        // skipped in every case.
                        if (!configuration.isPrintPRZero() && rva.getTotale() == 0 && !rva.getTipo().equalsIgnoreCase("ME") || rva.getTipo().equalsIgnoreCase("C"))
                            continue;
                        // Cover rows ("O") are not printed here. Their quantity and total are
                        // summed and printed once after the list.
                        if (rva.getTipo().equalsIgnoreCase("O")) {
                            num_coperti += rva.getQty();
                            totaleCoperto += rva.getTotale();
                        } else if (rva.getTipo().equalsIgnoreCase("SC")) {
                            iWriteTermic.writeText(String.format(allignStart(13), rva.getDescrizioneProdottoEcrNoClear(countSub(13))) + " " +
                                    String.format("%12s", Utils.decimalFormat(rva.getTotale())), stpComanda.getParamsPietanze());
                        } else {
                            // Every printed row that is neither a cover nor "SC" adds its quantity
                            // to the piece count shown later.
                            qtaPizze += rva.getQty();
                            WritePrinterParams writePrinterParamsFinal;
                            if (rva.getTipo().equalsIgnoreCase("V"))
                                writePrinterParamsFinal = stpComanda.getParamsVarCom();
                            else
                                writePrinterParamsFinal = stpComanda.getParamsPietanze();
                            // The "qty x price" line appears only when the quantity is not 1. A
                            // whole quantity such as 2.0 prints as "2". A fractional one such as
                            // 0.25 prints with three decimals.
                            if (rva.getQty() != 1) {
                                if (rva.getQty() % 1 == 0) {
                                    iWriteTermic.writeText((int) rva.getQty() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), writePrinterParamsFinal);
                                } else
                                    iWriteTermic.writeText(Utils.threeDecimalFormat(rva.getQty()) + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), writePrinterParamsFinal);
                            }
                            printPietanzaCustomPrinter(false, writePrinterParamsFinal, rva, true, true);
                            // The discount line depends on an exact double comparison, so any
                            // difference between list and discounted price prints it.
                            if (rva.getPrezzo() != rva.getPrezzoScontato()) {
                                iWriteTermic.writeText(formatFiscaleRigo("SCONTO " + Utils.decimalFormat(rva.getSconto()) + "%", -rva.getScontoApplicato(), writePrinterParamsFinal), writePrinterParamsFinal);
                            }
                        }
                    }
                }
                iWriteTermic.writeDividerLine();
                if (totaleCoperto != 0 && stpComanda.getCopertoActive()) {
                    // Shows the average price per cover. For example, 3 covers totalling 6 print
                    // as "3 x 2".
                    iWriteTermic.writeText(num_coperti + " x " + Utils.decimalFormat(totaleCoperto / num_coperti), stpComanda.getParamsCoperto());
                    iWriteTermic.writeText(String.format(allignStart(13), configuration.getDescrizioneCoperto()) + " " +
                            String.format("%12s", Utils.decimalFormat(totaleCoperto)), stpComanda.getParamsCoperto());
                }
                if (stpComanda.getDataPezziActive() && stpComanda.getNumPezzi()) {
                    iWriteTermic.writeText(writeNumPezzi(qtaPizze), stpComanda.getParamsData());
                    iWriteTermic.newLine();
                }
                if (num_coperti != 0 && stpComanda.getCopertoActive()) {
                    iWriteTermic.writeText("Num. " + configuration.getDescrizioneCoperto() + ": " + num_coperti, stpComanda.getParamsCoperto());
                    iWriteTermic.newLine();
                }
                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE SOSPESO :", Utils.decimalFormat(acconto.getTotale())));
                iWriteTermic.writeText(String.format(formatRow2(14), "SOSPESO :", Utils.decimalFormat(acconto.getSaldato())));
                iWriteTermic.writeText(String.format(formatRow2(14), "SALDO :", Utils.decimalFormat(acconto.getDaSaldare())));
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                iWriteTermic.writeText("Operatore", NO_PARAMS);
                // Left-pads the cashier id to eight characters with zeros, so id 42 prints as
                // 00000042.
                iWriteTermic.writeText(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
                if (configuration.isStampaAccontoBarcode()) {
                    // The deposit id is zero-padded to 13 digits, so id 123 becomes 0000000000123.
                    String barcode = String.format("%013d", acconto.getId());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.stampaBarcode(barcode, 73);
                    // Alignment is restored so that the lines after the barcode are not centred.
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                }
                iWriteTermic.writeDividerLine();
                if (configuration.getHeaderAcconto() != null && !configuration.getHeaderAcconto().isEmpty())
                    iWriteTermic.writeText(configuration.getHeaderAcconto(), NO_PARAMS_CENTER);
                iWriteTermic.newLine(6);
                iWriteTermic.cutPaper();
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } finally {
            // Runs on every exit path, including the early returns and the error returns.
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        // Status 0 is returned both after printing and when there was nothing to print. Connection
        // failures and exceptions return -3.
        return getStatusBy(0);
    }

    @Override
    public ReplyPacketData stampaReportAcconti(ArrayList<Acconto> lista, Cassiere cassiere, Double totale, FilterAcconto filtroData) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            if (lista == null || lista.isEmpty())
                return getStatusBy(0);
            iWriteTermic.writeText("REPORT SOSPESI", DHEIGHT_CENTER_PARAMS);
            iWriteTermic.newLine();
            // filtroData must not be null. It selects both the filter caption and the date range
            // shown.
            iWriteTermic.writeText(filtroData.isDataCreazione() ? "Filtrato per data emissione " : "Filtrato per data scadenza ", NO_PARAMS_CENTER);
            iWriteTermic.writeText("dal " + DateController.getInstance(mContext).toCurrentPatternData(filtroData.getDataDal()) + " al " +
                    DateController.getInstance(mContext).toCurrentPatternData(filtroData.getDataAl()), NO_PARAMS_CENTER);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("Data emissione", BOLD_PARAMS);
            iWriteTermic.writeText(String.format(formatRow2(14), "Cliente", "Saldo"), BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            String lastData = "";
            // Rows are grouped under a date heading. A new heading is printed whenever the
            // formatted creation date changes. The list must already be ordered by that date, or
            // the same date is printed more than once.
            for (int i = 0; i < lista.size(); i++) {
                String data = lista.get(i).getDataCreazione();
                if (!DateController.getInstance(mContext).toCurrentPatternData(data).equals(DateController.getInstance(mContext).toCurrentPatternData(lastData))) {
                    // The blank separator goes between date groups, never before the first one.
                    if (i != 0)
                        iWriteTermic.newLine();
                    // An empty creation date prints " DATA ILLIMITATA". Otherwise slashes in the
                    // formatted date become dashes.
                    iWriteTermic.writeText(!data.isEmpty() ? DateController.getInstance(mContext).toCurrentPatternData(data).replace("/", "-") : " DATA ILLIMITATA", BOLD_PARAMS);
                    iWriteTermic.newLine();
                }
                iWriteTermic.writeText(String.format(formatRow2(14), lista.get(i).getDescrizione(), Utils.decimalFormat(lista.get(i).getDaSaldare())), NO_PARAMS);
                lastData = data;
            }
            iWriteTermic.writeDividerLine();
            // The total comes from the caller and is not summed from the printed rows.
            iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE", Utils.decimalFormat(totale.doubleValue())), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Stampato il " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Operatore", NO_PARAMS);
            iWriteTermic.writeText(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            iWriteTermic.newLine(6);
            iWriteTermic.cutPaper();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Failures in this report return -2, not the -3 used for deposit receipts.
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    public TermicReplyPacketData stampaRaggruppamentoArticoloWyDelivery(Cassiere cassiere,
                                                                        ArrayList<RPD_Prodotti> articoli, String dataInizio, String dataFine, int statoOrdine,
                                                                        int tipoOrdine) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            stampaIntestazione();
            iWriteTermic.newLine();
            iWriteTermic.writeText("Analisi Categorie Wydelivery", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("Operatore " + cassiere.getNominativo(), NO_PARAMS);
            // A single-day range, compared case-insensitively, prints "Data X" instead of "Dal X
            // al Y".
            if (!dataInizio.equalsIgnoreCase(dataFine)) {
                iWriteTermic.writeText("Dal " + dataInizio + " al " + dataFine, NO_PARAMS);
            } else
                iWriteTermic.writeText("Data " + dataInizio, NO_PARAMS);
            iWriteTermic.writeText("Stato " + WycashController.traduceStatoOrdineWyDelivery(mContext, statoOrdine), NO_PARAMS);
            iWriteTermic.writeText("Tipo " + WycashController.traduceTipoOrdineWyDelivery(mContext, tipoOrdine), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            double totale = 0;
            double totaleQta = 0;
            for (RPD_Prodotti rpd_prodotto : articoli) {
                iWriteTermic.writeText(Utils.substring(rpd_prodotto.getDescrizione(), numChar), NO_PARAMS);
                // Columns: article code in 17 characters, quantity in 5 and total in 12. Each
                // row's quantity is cast to int, while totaleQta keeps fractions until its own
                // cast at the end.
                iWriteTermic.writeText(String.format(allignStart(17), Utils.substring(rpd_prodotto.getCodArticolo(), countSub(17))) +
                        String.format("%5s", (int) rpd_prodotto.getQty()) + String.format("%12s", Utils.decimalFormat(rpd_prodotto.getPrezzoTotale())), BOLD_PARAMS);
                totaleQta = totaleQta + rpd_prodotto.getQty();
                totale = totale + rpd_prodotto.getPrezzoTotale();
            }
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("Totale " + String.format(allignEnd(7), Utils.decimalFormat(totale)), BOLD_PARAMS);
            iWriteTermic.writeText("Qt.a " + String.format(allignStart(5), (int) totaleQta), BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.newLine();
            iWriteTermic.writeText("Stampato il " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine(5);
            iWriteTermic.cutPaper(false);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(0);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    /**
     * The caller must already hold an open connection. This method neither opens nor releases it,
     * and write errors propagate to the caller.
     */
    private TermicReplyPacketData stampaStatoPuntiFidelityInternal(boolean movimenti, Fidelity fidelity, Cassiere cassiere) throws Exception {
        // With movimenti, the slip shows previous balance, points in use, points earned and points
        // available. Without it, the slip shows lifetime points taken, points used and points
        // available.
        if (!movimenti)
            iWriteTermic.writeText("SALDO PUNTI", NO_PARAMS_CENTER);
        //CORPO
        iWriteTermic.writeDividerLine();
        iWriteTermic.writeText(Utils.substring(String.format("%-13s", "NOMINATIVO : ") + fidelity.getNome() + " " + fidelity.getCognome(), numChar), NO_PARAMS);
        iWriteTermic.writeText(Utils.substring(String.format("%-13s", "NUM. CARD : ") + fidelity.getFidelityCard(), numChar), NO_PARAMS);
        if (movimenti) {
            // The previous balance is derived as points taken minus points used. For example, 150
            // taken and 40 used prints 110.
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI SALDO PRECEDENTE : ") + String.format("%7s", String.valueOf(fidelity.getPuntiPresi() - fidelity.getPuntiUsati())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI UTILIZZATI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiInUtilizzo())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI GUADAGNATI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiGuadagnati())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI DISPONIBILI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiUtilizzabili())), numChar),
                            NO_PARAMS);
        } else {
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-20s", "PUNTI PRESI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiPresi())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-20s", "PUNTI UTILIZZATI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiUsati())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-20s", "PUNTI DISPONIBILI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiDisponibli())), numChar),
                            NO_PARAMS);
        }
        iWriteTermic.writeDividerLine();
        iWriteTermic.newLine();
        // cassiere may be null on this path, in which case the operator block is omitted.
        if (cassiere != null) {
            iWriteTermic.writeText("Operatore", NO_PARAMS);
            iWriteTermic.writeText(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
        }
        iWriteTermic.newLine(4);
        iWriteTermic.cutPaper(false);
        return getStatusBy(0);
    }

    @Override
    public TermicReplyPacketData stampaStatoPuntiFidelity(boolean movimenti, Fidelity fidelity, Cassiere cassiere) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            // The finally block still disables the connection after this return.
            return stampaStatoPuntiFidelityInternal(movimenti, fidelity, cassiere);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }
}
