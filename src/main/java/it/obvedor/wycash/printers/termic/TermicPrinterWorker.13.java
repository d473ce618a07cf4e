package it.obvedor.wycash.printers.termic;

import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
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
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.util.ArrayList;

public class TermicPrinterWorker extends AbstractPrinter {

    /**
     * Manager object for the thermic printer
     */
    private final IWriteTermic iWriteTermic;

    /**
     * Prints the financial report section by section.
     * Status codes: 0 success, -2 generic error, -3 connection error.
     */
    @Override
    public TermicReplyPacketData stampaRapportoFinanziario(Cassiere cassiere,
                                                           FilterRapportoFinanziario filterRapportoFinanziario,
                                                           String totaleScontrini,
                                                           String totaleVendita,
                                                           String totalePezziVenduti,
                                                           String totaleSconti,
                                                           String totalePezziScontati,
                                                           String totaleResi,
                                                           String totalePezziRitornati,
                                                           String totaleMovimentoCassa,
                                                           String totaleInCassa,
                                                           String numeroFatture,
                                                           String totaleFatture,
                                                           String numeroCreditNote,
                                                           String totaleCreditNote,
                                                           String totaleFattNoScont,
                                                           ArrayList<RF_FormePagamento> listaFormePagamento,
                                                           ArrayList<RF_FormePagamento> listaFormePagamentoFatture,
                                                           ArrayList<MovimentiCassa> listaMovimenti,
                                                           ArrayList<RF_VenditaCassiere> listaCassieri,
                                                           ArrayList<RF_VenditaCameriere> listaCamerieri,
                                                           ArrayList<RF_AliquoteIva> listaIvaVendite,
                                                           ArrayList<RF_ItemCategorie> listaCategorie,
                                                           ArrayList<RF_ItemProdotti> listaProdotti,
                                                           boolean stampaCategorie,
                                                           boolean stampaProdotti,
                                                           boolean stampaCassieri,
                                                           boolean stampaCamerieri,
                                                           boolean stampaAcconti,
                                                           String totaleEuroAnnullati,
                                                           String totaleNumProdottiAnnullati,
                                                           String totaleScontriniAnnullati,
                                                           TreeNode<Categoria> categoriesTree,
                                                           RF_ItemAcconti totaliAcconti) {
        try {
            // The connection is checked inside the try so that the finally block still disables it
            // when opening fails.
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            stampaIntestazione();
            iWriteTermic.newLine();
            String finalPeriod;
            // Type 0 prints the filtered date range and hour range. Any other type prints a report
            // dated at the current moment.
            if (filterRapportoFinanziario.getTypeOfRapporto() == 0) {
                finalPeriod = "Periodo dal " + formatData.format(filterRapportoFinanziario.getTmpInizioDate()) + " al " + formatData.format(filterRapportoFinanziario.getTmpFineDate());
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar), NO_PARAMS);
                // Hours are zero-padded to two digits, so 7 prints as "07".
                finalPeriod = "Dall ora : " + String.format("%02d", filterRapportoFinanziario.getOraInizio()) + " all ora : " + String.format("%02d", filterRapportoFinanziario.getOraFine());
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            } else {
                finalPeriod = DateController.getInstance(mContext).todayCurrentPatternNoSec();
                iWriteTermic.writeText(Utils.centerString("Rapporto finanziario al", numChar), NO_PARAMS);
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar), NO_PARAMS);
            }
            if (cassiere.getFlagRapportoPerCassieri()) {
                // An idCassiere of 0 means all operators. Any other id is resolved to a name
                // through dbHandler.
                finalPeriod = "Operatore : " + (filterRapportoFinanziario.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiere(filterRapportoFinanziario.getIdCassiere(), null).getNominativo());
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            }
            if (cassiere.getFlagMovimentiGestionali()) {
                finalPeriod = "Tutti";
                // getTipoSearchMovimento must be non-null, because equals is called on it. Any
                // type other than the two handled here prints as "Tutti".
                if (filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE)) {
                    finalPeriod = "Solo movimenti gestionali";
                } else if (filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO)) {
                    finalPeriod = "Tutto tranne movimenti gestionali";
                }
                finalPeriod = "Tipo Movimento : " + finalPeriod;
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            }
            // The room line appears only when the filter targets a specific room, meaning a
            // nonzero id.
            if (filterRapportoFinanziario.getIdSala() != 0) {
                finalPeriod = "Sala : " + filterRapportoFinanziario.getNomeSala(dbHandler);
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            }
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("VENDITE", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            // The value is right-aligned in 12 characters. A longer string is not truncated by the
            // format and will push the row past that width.
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleVendita), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "SCONTRINI") + String.format("%12s", totaleScontrini), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi") + String.format("%12s", totalePezziVenduti), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO ANNULLATI") + String.format("%12s", totaleEuroAnnullati), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "SCONTRINI ANNULLATI") + String.format("%12s", totaleScontriniAnnullati), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi Annullati") + String.format("%12s", totaleNumProdottiAnnullati), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("SCONTI", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleSconti), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi") + String.format("%12s", totalePezziScontati), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("RESI", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleResi), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi") + String.format("%12s", totalePezziRitornati), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("FATTURE", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleFatture), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. fatture") + String.format("%12s", numeroFatture), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("NOTE DI CREDITO", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleCreditNote), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Note di Credito") + String.format("%12s", numeroCreditNote), NO_PARAMS);
            iWriteTermic.newLine();
            if (listaFormePagamento != null) {
                iWriteTermic.writeText("FORME PAGAMENTO", BOLD_PARAMS);
                // The eight spaces plus "Euro" make 12 characters, which matches the %12s value
                // column below.
                iWriteTermic.writeText(String.format(allignStart(12), "Pagamento") + "        Euro", NO_PARAMS);
                iWriteTermic.writeDividerLine();
                for (RF_FormePagamento item : listaFormePagamento) {
                    // Rows with a zero value are skipped in every list section, so a section may
                    // show only its header and dividers.
                    if (item.getValore() != 0)
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(item.getTipoPagamento(), countSub(12))) + String.format("%12s", Utils.decimalFormat(item.getValore())), NO_PARAMS);
                }
                iWriteTermic.writeDividerLine();
            }
            iWriteTermic.newLine();
            if (listaFormePagamentoFatture != null) {
                iWriteTermic.writeText("FORME PAGAMENTO FATTURE", BOLD_PARAMS);
                iWriteTermic.writeText(String.format(allignStart(12), "Pagamento") + "        Euro", NO_PARAMS);
                iWriteTermic.writeDividerLine();
                for (RF_FormePagamento item : listaFormePagamentoFatture) {
                    if (item.getValore() != 0)
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(item.getTipoPagamento(), countSub(12))) + String.format("%12s", Utils.decimalFormat(item.getValore())), NO_PARAMS);
                }
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
            }
            // The section total is summed here from every movement, including zero-valued ones
            // that are not printed, since they add nothing. It is separate from the
            // totaleMovimentoCassa string shown under TOTALI.
            double totMovimentiCassa = 0;
            if (listaMovimenti != null) {
                if (!listaMovimenti.isEmpty()) {
                    iWriteTermic.writeText("MOVIMENTI CASSA", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(12), "Descrizione") + "        Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (MovimentiCassa item : listaMovimenti) {
                        if (item.getValore() != 0)
                            iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(item.getOperazione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(item.getValore())), NO_PARAMS);
                        totMovimentiCassa += item.getValore();
                    }
                }
                // With a non-null but empty list, only the divider and a zero TOTAL row are
                // printed, without the section title.
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("TOTAL " + String.format(allignEnd(6), Utils.decimalFormat(totMovimentiCassa)), NO_PARAMS);
                iWriteTermic.newLine();
            }
            // The same applies to an empty VAT list: no title, just a divider and a blank line. A
            // null list prints nothing at all.
            if (listaIvaVendite != null) {
                if (!listaIvaVendite.isEmpty()) {
                    iWriteTermic.writeText("ALIQUOTE IVA", BOLD_PARAMS);
                    // "Scontrini        Euro" is 21 characters wide, matching the %9s count column
                    // plus the %12s amount column.
                    iWriteTermic.writeText(String.format(allignStart(21), "Aliquota") + "Scontrini        Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_AliquoteIva item : listaIvaVendite) {
                        if (item.getTotaleAliquota() != 0)
                            iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getDescrizioneAliquota(), countSub(21))) + String.format("%9s", item.getNumScontrini()) + String.format("%12s", Utils.decimalFormat(item.getTotaleAliquota())), NO_PARAMS);
                    }
                }
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
            }
            if (listaCassieri != null) {
                // Unlike the cash movements and VAT sections, cashiers and waiters are omitted
                // entirely when the list is empty or printing is not requested.
                if (!listaCassieri.isEmpty() && stampaCassieri) {
                    iWriteTermic.writeText("VENDITA PER CASSIERE", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "Descrizione") + "Scontrini        Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_VenditaCassiere item : listaCassieri) {
                        if (item.getValoreEuro() != 0)
                            iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getNominativoCassiere(), countSub(21))) + String.format("%9s", item.getNumeroScontrini()) + String.format("%12s", Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                }
            }
            if (listaCamerieri != null) {
                if (!listaCamerieri.isEmpty() && stampaCamerieri) {
                    iWriteTermic.writeText("VENDITA PER CAMERIERE", BOLD_PARAMS);
                    // " Coperti         Euro" splits as 8 + 13 characters, matching %8s and %13s
                    // in the rows.
                    iWriteTermic.writeText(String.format(allignStart(21), "Descrizione") + " Coperti         Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_VenditaCameriere item : listaCamerieri) {
                        if (item.getValoreEuro() != 0)
                            iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getNominativo(), countSub(21))) + String.format("%8s", item.getPzCoperto()) + String.format("%13s", Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                }
            }
            // Categories are skipped when stampaCategorie is false. When the flag is set and the
            // list is empty, a lone divider is still printed.
            if (listaCategorie != null && stampaCategorie) {
                if (!listaCategorie.isEmpty()) {
                    iWriteTermic.writeText("VENDUTO PER CATEGORIA", BOLD_PARAMS);
                    // The category block uses a fixed 42-character layout instead of numChar. The
                    // path goes on one line, then pieces and euros go on a second line in two
                    // right-aligned 21-character columns.
                    iWriteTermic.writeText(String.format("%-42s", "Descrizione"), NO_PARAMS);
                    iWriteTermic.writeText(String.format("%21s%21s", "Pezzi", "Euro"), NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_ItemCategorie item : listaCategorie) {
                        if (item.getTotale() != 0) {
                            // categoriesTree must be non-null whenever categories are printed and
                            // at least one has a nonzero total. Otherwise the lookup throws, and
                            // the whole report ends with status -2 after a partial printout.
                            TreeNode<Categoria> current = categoriesTree.getNodePositionBy(n -> n.getId() == item.getIdCat());
                            // The full category path is cut to 42 characters so it fits on a
                            // single line.
                            iWriteTermic.writeText(String.format("%-42s", Utils.substring(Utils.fixStringSf20(current.getPathAsString(Categoria::getDescrizione)), 42)), NO_PARAMS);
                            // A whole piece count is printed as an integer and a fractional one
                            // with three decimals. For example, 3.0 prints as "3", while 2.5 goes
                            // through threeDecimalFormat.
                            if (item.getPezzi() % 1 == 0) {
                                iWriteTermic.writeText(String.format("%21s%21s", (int) item.getPezzi(), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format("%21s%21s", Utils.threeDecimalFormat(item.getPezzi()), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                            }
                        }
                    }
                }
                iWriteTermic.writeDividerLine();
            }
            if (listaProdotti != null) {
                if (!listaProdotti.isEmpty() && stampaProdotti) {
                    iWriteTermic.writeText("VENDUTO PER PRODOTTO", BOLD_PARAMS);
                    // The header is 21 characters, aligned with the %9s pieces column and the %12s
                    // amount column.
                    iWriteTermic.writeText(String.format(allignStart(21), "Descrizione") + "Pezzi            Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_ItemProdotti item : listaProdotti) {
                        if (item.getTotale() != 0) {
                            if (item.getPezzi() % 1 == 0)
                                iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getDescrizione(), countSub(21))) + String.format("%9s", (int) item.getPezzi()) + String.format("%12s", Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                            else
                                iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getDescrizione(), countSub(21))) + String.format("%9s", Utils.threeDecimalFormat(item.getPezzi())) + String.format("%12s", Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                }
            }
            // The deposits section needs three things: the cashier flag, the caller's request, and
            // a non-null totals object.
            if (cassiere.getFlagGestioneAcconto() && stampaAcconti && totaliAcconti != null) {
                iWriteTermic.writeText("VENDUTO PER SOSPESI", BOLD_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText(String.format(allignStart(12), "Emessi") + String.format("%12s", Utils.decimalFormat(totaliAcconti.getTotEmessi())), NO_PARAMS);
                iWriteTermic.writeText(String.format(allignStart(12), "Incassati") + String.format("%12s", Utils.decimalFormat(totaliAcconti.getTotIncassati())), NO_PARAMS);
                iWriteTermic.writeText(String.format(allignStart(12), "Da incassare") + String.format("%12s", Utils.decimalFormat(totaliAcconti.getTotDaIncassare())), NO_PARAMS);
                iWriteTermic.writeDividerLine();
            }
            iWriteTermic.newLine();
            iWriteTermic.writeText("TOTALI", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(21), "Vendite") + String.format("%21s", totaleVendita), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(21), "Movimenti cassa") + String.format("%21s", totaleMovimentoCassa), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(21), "Fatture dirette") + String.format("%21s", totaleFattNoScont), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(21), "TOTAL IN CASSA") + String.format("%21s", totaleInCassa), NO_PARAMS);
            iWriteTermic.newLine();
            finalPeriod = "Stampato il " + DateController.getInstance(mContext).todayCurrentPatternNoSec();
            iWriteTermic.writeText(finalPeriod, NO_PARAMS);
            iWriteTermic.newLine();
            finalPeriod = "Operatore";
            iWriteTermic.writeText(finalPeriod, NO_PARAMS);
            // The operator id is left-padded with zeros to 8 characters, so 42 prints as
            // "00000042". Ids longer than 8 characters are printed in full.
            finalPeriod = String.format("%8s", cassiere.getId()).replace(' ', '0');
            iWriteTermic.writeText(finalPeriod, NO_PARAMS);
            // Four blank lines are fed before the paper is cut.
            iWriteTermic.newLine(4);
            iWriteTermic.cutPaper(false);
            // The success status is returned from inside the try, so the finally block still
            // disables the connection.
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            // Runs on every exit, including the early return when the connection fails and both
            // catch paths, so the printer connection is always released after a print attempt.
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

}
