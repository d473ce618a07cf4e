package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;
import it.obvedor.wycash.models.stats.RF_FormePagamento;
import it.obvedor.wycash.models.stats.RF_ItemAcconti;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.Iterator;

public class AxonPrinter extends AbstractPrinter {

    /**
     * When true, the report is wrapped in the printer's queuing commands.
     */
    public boolean GESTIONE_ACCODAMENTO;
    private final IAxonMicrelecProtocol instance;

    /**
     * Prints the financial report as non-fiscal lines over the Axon Micrelec protocol. It returns
     * a reply with code 0 and an empty message on success. A protocol exception returns the
     * printer's own reply packet. Any other exception returns code -55003 with a null message. The
     * connection is closed on every path.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaRapportoFinanziario(Cassiere cassiere, FilterRapportoFinanziario filter, String TotaleScontrini, String TotaleEuroScontrini, String TotalePezziScontrini, String TotaleEuroSconti, String TotaleScontiPezzi, String Totale25Resi, String Resi25PPezzi, String TotaleEuroMovimentiCassa, String TotaleCassa, String TotaleNumFatture, String TotaleEuroFatture, String TotaleNumNoteCredito, String TotaleEuroNoteCredito, String TotaleFatturEdirette, ArrayList<RF_FormePagamento> formePagamentoList, ArrayList<RF_FormePagamento> formePagamentoFattureList, ArrayList<MovimentiCassa> movimentiList, ArrayList<RF_VenditaCassiere> venditaList, ArrayList<RF_VenditaCameriere> venditaCamerieriList, ArrayList<RF_AliquoteIva> aliquoteList, ArrayList<RF_ItemCategorie> categorieList, ArrayList<RF_ItemProdotti> prodottiList, boolean showCategorie, boolean showProdotti, boolean showCassieri, boolean showCamerieri, boolean showAcconti, String TotaleAnnullati, String PezziAnnullati, String TotaleScontriAnnullati, TreeNode<Categoria> albero, RF_ItemAcconti acconti) {
        instanceAxon();
        AxonMicrelecReplyPacketData result;
        try {
            // This runs before queuing starts and before any line is sent to the printer.
            instance.checkPrinterStatus();

            // When queuing is on, the whole report is sent between startQueuing and stopQueing.
            if (GESTIONE_ACCODAMENTO)
                instance.startQueuing();

            // more rows to print means more retries while the printer is busy
            instance.increaseRetryParametersIfBusy(10 + (showCategorie ? categorieList.size() : 0) + venditaList.size() + formePagamentoFattureList.size() + formePagamentoList.size() + aliquoteList.size() + (showProdotti ? prodottiList.size() : 0));

            stampaIntestazione();

            // Type 0 is a period report, and its header shows the date range and the active
            // filters. Any other type prints only the current date and time.
            if (filter.getTypeOfRapporto() == 0) {
                instance.printNonFiscalEmptyLine();
                // Wide-layout printers fit the whole period on one line. Other printers split it
                // into three centred lines.
                if (lineTextPrinterProcol(modello))
                    instance.printNonFiscalLine("Periodo dal " + formatData.format(filter.getTmpInizioDate()) + " al " + formatData.format(filter.getTmpFineDate()), AbstractPrinter.NO_PARAMS);
                else {
                    instance.printNonFiscalLine("Periodo", AbstractPrinter.NO_PARAMS_CENTER);
                    instance.printNonFiscalLine("dal " + formatData.format(filter.getTmpInizioDate()), AbstractPrinter.NO_PARAMS_CENTER);
                    instance.printNonFiscalLine(" al " + formatData.format(filter.getTmpFineDate()), AbstractPrinter.NO_PARAMS_CENTER);
                }

                // An end hour of 0 means no hour filter, so this line is skipped. Hours are
                // zero-padded to two digits, so 8 and 14 print as "Dall ora : 08 all ora : 14".
                if (filter.getOraFine() > 0)
                    instance.printNonFiscalLine("Dall ora : " + String.format("%02d", filter.getOraInizio()) + " all ora : " + String.format("%02d", filter.getOraFine()), AbstractPrinter.NO_PARAMS);

                // A cashier id of 0 in the filter means every operator. Any other id is resolved
                // by name through dbHandler.
                if (cassiere.getFlagRapportoPerCassieri())
                    instance.printNonFiscalLine("Operatore : " + (filter.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiere(filter.getIdCassiere(), null).getNominativo()), AbstractPrinter.NO_PARAMS);

                if (cassiere.getFlagMovimentiGestionali()) {
                    String tipoMovimento = "Tutti";
                    // Any search type other than the two checked here is printed as "Tutti".
                    if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE))
                        tipoMovimento = "Solo movimenti gestionali";
                    else if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO))
                        tipoMovimento = "Tutto tranne movimenti gestionali";

                    instance.printNonFiscalLine("Tipo Movimento : " + tipoMovimento, AbstractPrinter.NO_PARAMS);
                }
                // The room line appears only when the filter names a room; 0 means none.
                if (filter.getIdSala() != 0)
                    instance.printNonFiscalLine("Sala : " + filter.getNomeSala(dbHandler), AbstractPrinter.NO_PARAMS);

                instance.printNonFiscalBreakLine();
            } else {
                instance.printNonFiscalLine("Rapporto finanziario al", AbstractPrinter.NO_PARAMS_CENTER);
                instance.printNonFiscalLine(printCurrentDataTime(mContext), AbstractPrinter.NO_PARAMS_CENTER);
            }

            instance.printNonFiscalLine("Operatore: " + cassiere.getNominativo(), AbstractPrinter.NO_PARAMS);

            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("VENDITE", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            // This is a label column left-aligned and a value column right-aligned. That gives
            // 17+14 = 31 characters on the narrow layout and 34+14 = 48 on the wide one. The same
            // format is reused for the TOTALI block at the end.
            String strFormat = "%-17s%14s";
            if (lineTextPrinterProcol(modello)) {
                strFormat = "%-34s%14s";
            }

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroScontrini), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "SCONTRINI", TotaleScontrini), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Pezzi", TotalePezziScontrini), NO_PARAMS);

            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL ANNULLATI", TotaleAnnullati), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "SC. ANNULLATI", TotaleScontriAnnullati), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "PEZZI ANNULLATI", PezziAnnullati), NO_PARAMS);

            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("SCONTI", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroSconti), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Num. Pezzi", TotaleScontiPezzi), NO_PARAMS);

            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("RESI", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", Totale25Resi), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Num. Pezzi", Resi25PPezzi), NO_PARAMS);

            instance.printNonFiscalEmptyLine();
            // Invoices and credit notes are printed only when no hour filter is set (oraFine is
            // 0). The invoice payment and cash movement sections below follow the same rule.
            if (filter.getOraFine() == 0) {
                instance.printNonFiscalLine("FATTURE", AbstractPrinter.BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroFatture), NO_PARAMS);
                instance.printNonFiscalLine(String.format(strFormat, "Num.", TotaleNumFatture), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine("NOTE DI CREDITO", AbstractPrinter.BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(strFormat, "TOTAL EURO", TotaleEuroNoteCredito), NO_PARAMS);
                instance.printNonFiscalLine(String.format(strFormat, "Num.", TotaleNumNoteCredito), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
            }

            if (!formePagamentoList.isEmpty()) {
                instance.printNonFiscalLine("FORME PAGAMENTO", AbstractPrinter.BOLD_PARAMS);
                // switch_riga matches the label column width. It is passed to the item so its text
                // fits in that column: 20 on narrow printers, 34 on wide ones.
                String mStrFormat = "%-20s%11s";
                int switch_riga = 20;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-34s%14s";
                    switch_riga = 34;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Pagamento", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_FormePagamento item;
                Iterator<RF_FormePagamento> iterator = formePagamentoList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    // Payment types with a zero value are skipped, so the section can end up as
                    // only its header.
                    if (item.getValore() != 0)
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getTipoPagamentoPrint(switch_riga), Utils.decimalFormat(item.getValore())), NO_PARAMS);

                }
                instance.printNonFiscalEmptyLine();
            }

            if (!formePagamentoList.isEmpty() && filter.getOraFine() == 0) {
                instance.printNonFiscalLine("FORME PAGAMENTO FATTURE", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-20s%11s";
                int switch_riga = 20;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-34s%14s";
                    switch_riga = 34;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Pagamento", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_FormePagamento item;
                Iterator<RF_FormePagamento> iterator = formePagamentoFattureList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getValore() != 0)
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getTipoPagamentoPrint(switch_riga), Utils.decimalFormat(item.getValore())), NO_PARAMS);

                }
                instance.printNonFiscalEmptyLine();
            }

            if (movimentiList != null && filter.getOraFine() == 0) {
                if (!movimentiList.isEmpty()) {
                    instance.printNonFiscalLine("MOVIMENTI CASSA", AbstractPrinter.BOLD_PARAMS);
                    String mStrFormat = "%-20s%11s";
                    int switch_riga = 20;
                    if (lineTextPrinterProcol(modello)) {
                        mStrFormat = "%-34s%14s";
                        switch_riga = 34;
                    }
                    instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione", "Euro"), NO_PARAMS);

                    instance.printNonFiscalBreakLine();
                    // Only the non-zero movements that were printed are added to the total.
                    // Skipped rows are zero, so they would not change the sum anyway.
                    double totale = 0;
                    MovimentiCassa item;
                    Iterator<MovimentiCassa> iterator = movimentiList.iterator();
                    while (iterator.hasNext()) {
                        item = iterator.next();
                        if (item.getValore() != 0) {
                            instance.printNonFiscalLine(String.format(mStrFormat, item.getOperazionePrint(switch_riga), Utils.decimalFormat(item.getValore())), NO_PARAMS);
                            totale += item.getValore();
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(formatRow2(20), "TOTAL", Utils.decimalFormat(totale)), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }
            }

            if (!aliquoteList.isEmpty()) {
                instance.printNonFiscalLine("ALIQUOTE IVA", AbstractPrinter.BOLD_PARAMS);
                // This is three columns: description, receipt count and amount. They add up to
                // 12+9+11 = 32 characters narrow and 25+9+14 = 48 wide, and the description is cut
                // to the first width.
                String mStrFormat = "%-12s%9s%11s";
                int switch_riga = 12;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-25s%9s%14s";
                    switch_riga = 25;
                }
                instance.printNonFiscalLine(String.format(mStrFormat, "Aliquota", "Scontrini", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_AliquoteIva item;
                Iterator<RF_AliquoteIva> iterator = aliquoteList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getTotaleAliquota() != 0) {
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getDescrizioneAliquotaPrint(switch_riga), item.getNumScontrini(), Utils.decimalFormat(item.getTotaleAliquota())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            if (!venditaList.isEmpty() && showCassieri) {
                instance.printNonFiscalLine("VENDITA PER CASSIERE", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-12s%9s%11s";
                int switch_riga = 12;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-25s%9s%14s";
                    switch_riga = 25;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione", "Scontrini", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_VenditaCassiere item;
                Iterator<RF_VenditaCassiere> iterator = venditaList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getValoreEuro() != 0) {
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getNominativoCassiere(switch_riga), item.getNumeroScontrini(), Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            if (!venditaCamerieriList.isEmpty() && showCamerieri) {
                instance.printNonFiscalLine("VENDITA PER CAMERIERI", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-12s%9s%11s";
                int switch_riga = 12;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-25s%9s%14s";
                    switch_riga = 25;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione", "Coperti", "Euro"), NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_VenditaCameriere item;
                Iterator<RF_VenditaCameriere> iterator = venditaCamerieriList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getValoreEuro() != 0) {
                        instance.printNonFiscalLine(String.format(mStrFormat, item.getNominativo(switch_riga), item.getPzCoperto(), Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            if (categorieList != null && showCategorie && !categorieList.isEmpty()) {
                instance.printNonFiscalLine("VENDUTO PER CATEGORIA", AbstractPrinter.BOLD_PARAMS);
                // Each category takes two lines. The first is its full path in the category tree,
                // cut to the line width. The second holds pieces and euros in two equal halves:
                // 16+16 narrow, 24+24 wide.
                String mStrFormat = "%-32s";
                String mStrFormat2 = "%16s%16s";
                int switch_riga = 32;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-48s";
                    mStrFormat2 = "%24s%24s";
                    switch_riga = 48;
                }
                instance.printNonFiscalLine(String.format(mStrFormat, "Descrizione"), NO_PARAMS);
                instance.printNonFiscalLine(String.format(mStrFormat2, "Pezzi", "Euro"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                Iterator<RF_ItemCategorie> iterator = categorieList.iterator();
                while (iterator.hasNext()) {
                    RF_ItemCategorie item = iterator.next();
                    if (item.getTotale() != 0) {
                        // The category node is found in albero by id, and its path is built from
                        // the descriptions of the nodes along it.
                        TreeNode<Categoria> temp = albero.getNodePositionBy(cat -> cat.getId() == item.getIdCat());
                        String gerachia = temp.getPathAsString(Categoria::getDescrizione);

                        instance.printNonFiscalLine(String.format(mStrFormat, Utils.substring(Utils.fixStringSf20(gerachia), switch_riga)), NO_PARAMS);
                        // A whole piece count such as 2.0 has no fractional part, so it is printed
                        // as the integer 2. Fractional counts such as 1.25, for goods sold by
                        // weight or measure, go through the three-decimal formatter instead.
                        if (item.getPezzi() % 1 == 0)
                            instance.printNonFiscalLine(String.format(mStrFormat2, (int) item.getPezzi(), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                        else
                            instance.printNonFiscalLine(String.format(mStrFormat2, Utils.threeDecimalFormat(item.getPezzi()), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine();
            }

            // Sold-on-account totals need three things: the cashier's deposit flag, the caller's
            // showAcconti switch, and a non-null acconti.
            if (cassiere.getFlagGestioneAcconto() && showAcconti) {
                if (acconti != null) {
                    instance.printNonFiscalLine("VENDUTO PER SOSPESI", AbstractPrinter.BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();

                    String mStrFormat = "%-17s%14s";
                    if (lineTextPrinterProcol(modello)) {
                        mStrFormat = "%-34s%14s";
                    }

                    instance.printNonFiscalLine(String.format(mStrFormat, "Emessi", Utils.decimalFormat(acconti.getTotEmessi())), NO_PARAMS);

                    instance.printNonFiscalLine(String.format(mStrFormat, "Incassati", Utils.decimalFormat(acconti.getTotIncassati())), NO_PARAMS);

                    instance.printNonFiscalLine(String.format(mStrFormat, "Da incassare", Utils.decimalFormat(acconti.getTotDaIncassare())), NO_PARAMS);

                    instance.printNonFiscalEmptyLine();
                }
            }

            if (prodottiList != null && !prodottiList.isEmpty() && showProdotti) {
                instance.printNonFiscalLine("VENDUTO PER PRODOTTO", AbstractPrinter.BOLD_PARAMS);
                String mStrFormat = "%-10s%10s%11s";
                int switch_riga = 10;
                if (lineTextPrinterProcol(modello)) {
                    mStrFormat = "%-20s%14s%14s";
                    switch_riga = 20;
                }

                instance.printNonFiscalLine(String.format(mStrFormat, "Codice", "Pezzi", "Euro"), NO_PARAMS);
                instance.printNonFiscalLine("Descrizione", NO_PARAMS);

                instance.printNonFiscalBreakLine();
                RF_ItemProdotti item;
                Iterator<RF_ItemProdotti> iterator = prodottiList.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next();
                    // Every product is printed, including those with a zero total, unlike the
                    // other sections. Each one takes a code/pieces/euro line followed by a
                    // description line.
                    instance.printNonFiscalLine(String.format(mStrFormat, item.getCodice(switch_riga), item.getPezziPrint(), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                    instance.printNonFiscalLine(saleTextPrinterProtocol(Utils.fixStringSf20(item.getDescrizione()), modello), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine(2);
            }

            instance.printNonFiscalLine("TOTALI", AbstractPrinter.BOLD_PARAMS);
            instance.printNonFiscalBreakLine();

            if (lineTextPrinterProcol(modello))
                strFormat = "%-34s%14s";

            instance.printNonFiscalLine(String.format(strFormat, "Vendite", TotaleEuroScontrini), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Movimenti cassa", TotaleEuroMovimentiCassa), NO_PARAMS);
            instance.printNonFiscalLine(String.format(strFormat, "Fatture dirette", TotaleFatturEdirette), NO_PARAMS);

            instance.printNonFiscalBreakLine();

            instance.printNonFiscalLine(String.format(strFormat, "TOTAL IN CASSA", TotaleCassa), NO_PARAMS);

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Stampato il " + this.printCurrentDataTime(mContext), AbstractPrinter.NO_PARAMS);

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("OPERATORE", AbstractPrinter.NO_PARAMS);
            // The cashier id is padded to eight characters, and the padding spaces are turned into
            // zeros. For example, id 42 prints as 00000042.
            instance.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), AbstractPrinter.NO_PARAMS);
            instance.writeCommand("m/");

            // Queuing is closed and writeDoubleQ6 is sent only when queuing was opened at the
            // start.
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }

            result = new AxonMicrelecReplyPacketData(0, "");

        } catch (AxonMicrelecProtocolException exception) {
            // The printer's own reply is returned unchanged, so the caller sees the device error
            // code.
            result = exception.getReplyPacketData();
        } catch (Exception exception) {
            manageConnectionError("STAMPA RAPPORTO FINANZIARIO ", exception);
            // Non-protocol failures are reported through manageConnectionError and collapse to the
            // single code -55003.
            result = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The connection is closed whether printing succeeded or failed.
            instance.disconnect();
        }

        return result;
    }
}
