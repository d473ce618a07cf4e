package it.obvedor.wycash.printers.termic;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes receipts to a thermal printer through IWriteTermic; isKozen only changes how many lines
 * are fed before the drawer opens and the paper is cut.
 */
public class TermicPrinterWorker extends AbstractPrinter {

    private final boolean isKozen;
    private final IWriteTermic iWriteTermic;

    /**
     * Prints a non-fiscal receipt for item's sale, then a separate reso slip if any rows were
     * returned. Returns status 0 on success, -3 when the printer can't connect or an IOException
     * occurs, and -2 for any other exception.
     */
    public TermicReplyPacketData stampaDemoScontrinoNuovo(ItemStampaFiscale item, Tavolo tavolo, Sala sala, Configuration config) {
        try {
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(item.getVenban().getId(), false);
            // When this check is false nothing is printed here, but the POS receipt below is still
            // printed and 0 is returned.
            if (dbHandler.getNoEscludiFiscale(item.getVenban().getId())) {
                if (iWriteTermic.connection()) {
                    // Trial 0 prints the normal header; any other trial value replaces it with the
                    // demo banner, and the same rule applies to the footer.
                    if (ao.getTrial() == 0) {
                        stampaIntestazione();
                    } else {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("*** VERSIONE DIMOSTRATIVA ***", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.newLine();
                    }
                    iWriteTermic.newLine();
                    iWriteTermic.writeText("DOCUMENTO NON FISCALE", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.newLine();
                    iWriteTermic.writeText(String.format(allignStart(12), "DESCRIZIONE") + "   PREZZO(E)", BOLD_PARAMS);
                    // Width used both to cut the description and to right-align the price column
                    // on item rows.
                    int scontochar = 12;
                    double totaleReso = 0;
                    double totaleT = 0;
                    // rows returned (with a reso reference) are printed later in a separate document
                    ArrayList<VenbanRow> reso = new ArrayList<>();
                    for (VenbanRow mcart : rows.toValueList()) {
                        // Zero-price rows are skipped unless the configuration asks for them or
                        // the row type is "ME".
                        if (config.isPrintFiscalZero() || !(mcart.getPrezzo() == 0) || mcart.getTipo().equalsIgnoreCase("ME")) {
                            AliquotaIva mAliquotaIva = dbHandler.getAliquotaIvaById(mcart.getIdIva());
                            // Rows with no product record take the else branch and never go to the
                            // reso slip.
                            if (dbHandler.getProduct(new GetById(mcart.getIdProdotto())) != null) {
                                // A row counts as a sale only when both reso fields are empty.
                                // Otherwise it goes to totaleReso and the reso slip and is left
                                // out of totaleT.
                                if (mcart.getMatricolaReso().trim().isEmpty() && mcart.getDateReso().isEmpty()) {
                                    if (mcart.getSconto() > 0) {
                                        this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getPrezzo() * mcart.getQty())), NO_PARAMS);
                                        // In the discounted branch a whole quantity always gets
                                        // its "* n X price" line, even when n is 1. A fractional
                                        // quantity prints it with decimals.
                                        if (mcart.getQty() % 1 == 0) {
                                            this.iWriteTermic.writeText(String.format(allignStart(0), "* " + ((int) mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                        } else if (mcart.getQty() != 1) {
                                            this.iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                        }
                                        // The discount amount is (prezzo - prezzoScontato) * qty.
                                        // For example, prezzo 10, prezzoScontato 8 and qty 3 print
                                        // as -6.
                                        this.iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(mcart.getSconto()) + "%") + String.format("%21s", "-" + Utils.decimalFormat(mcart.getPrezzo() * mcart.getQty() - mcart.getPrezzoScontato() * mcart.getQty())), NO_PARAMS);
                                    } else {
                                        this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getTotale())), NO_PARAMS);
                                        if (mcart.getQty() % 1 == 0) {
                                            if (mcart.getQty() != 1) {
                                                this.iWriteTermic.writeText(String.format(allignStart(scontochar), "* " + ((int) mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                            }
                                        } else if (mcart.getQty() != 1) {
                                            this.iWriteTermic.writeText(String.format(allignStart(scontochar), "* " + Utils.decimalFormat(mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                        }
                                    }
                                    double mPrezzoItem = mcart.getTotale();
                                    double mScontoTotaleItem = mcart.getTotale();
                                    double mAliquotaItem = mAliquotaIva.getAliquota();
                                    totaleT += mcart.getTotale();
                                } else {
                                    totaleReso += mcart.getTotale();
                                    reso.add(mcart);
                                }
                            } else {
                                // A negative-price row with no product first prints the running
                                // subtotal of the rows before it, then the row itself.
                                if (mcart.getPrezzo() < 0) {
                                    this.iWriteTermic.writeText(String.format(allignStart(scontochar), "SUBTOTALE") + String.format("%" + scontochar + "s", Utils.decimalFormat(totaleT)), NO_PARAMS);
                                    this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getTotale())), NO_PARAMS);
                                } else {
                                    this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getTotale())), NO_PARAMS);
                                    double mPrezzoItem = mcart.getTotale();
                                    double mScontoTotaleItem = mcart.getTotale();
                                    double mAliquotaItem = mAliquotaIva.getAliquota();
                                }
                                // Product-less rows add to the running total whatever their sign.
                                totaleT += mcart.getTotale();
                            }
                        }
                    }
                    iWriteTermic.writeDividerLine();
                    // Reso rows carry negative totals (the reso slip prints them negated), so
                    // subtracting totaleReso removes them from this receipt. A venban total of 40
                    // with a reso row of -10 prints 50.
                    this.iWriteTermic.writeText(String.format(allignStart(21), "TOTALE") + String.format("%21s", Utils.decimalFormat(item.getVenban().getTotale() - totaleReso)), DHEIGHT_PARAMS);
                    this.iWriteTermic.newLine();
                    // Slots 1 and 2 are fixed as cash and electronic, and slots 3 and 4 as not
                    // collected. Slots 5 to 8 are classified by the ECR code of their payment
                    // form.
                    double contanti = item.getVenban().getPaga1();
                    double elettronico = item.getVenban().getPaga2();
                    double nonRiscosso = item.getVenban().getPaga3() + item.getVenban().getPaga4();
                    if (item.getVenban().getPaga5() > 0) {
                        // ECR code 2 counts as electronic, codes 3 and 4 as not collected, and any
                        // other code as cash. The payment form is looked up only when the slot
                        // amount is positive.
                        switch (dbHandler.getFormaPagamentoByIdPaga(5).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga5();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga5();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga5();
                                break;
                        }
                    }
                    if (item.getVenban().getPaga6() > 0) {
                        switch (dbHandler.getFormaPagamentoByIdPaga(6).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga6();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga6();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga6();
                                break;
                        }
                    }
                    if (item.getVenban().getPaga7() > 0) {
                        switch (dbHandler.getFormaPagamentoByIdPaga(7).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga7();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga7();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga7();
                                break;
                        }
                    }
                    if (item.getVenban().getPaga8() > 0) {
                        switch (dbHandler.getFormaPagamentoByIdPaga(8).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga8();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga8();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga8();
                                break;
                        }
                    }
                    double scontoAPagare = 0;
                    // Custom payments of tipo 1 count as electronic, 2 and 3 as not collected, 4
                    // as a separate discount, and 0 as cash. Other tipo values are ignored.
                    for (VenbanPayments currPayment : item.getVenban().getCustomPayments()) {
                        switch (currPayment.getTipo()) {
                            case 1:
                                elettronico = elettronico + currPayment.getTotale();
                                break;
                            case 2:
                            case 3:
                                nonRiscosso = nonRiscosso + currPayment.getTotale();
                                break;
                            case 4:
                                scontoAPagare = scontoAPagare + currPayment.getTotale();
                                break;
                            case 0:
                                contanti = contanti + currPayment.getTotale();
                                break;
                        }
                    }
                    // The paid amount leaves out both the discount-to-pay and the change.
                    double pagato = contanti + elettronico + nonRiscosso;
                    // The cash line adds the change back, so it shows what was handed over. Cash
                    // of 18 with change of 2 prints 20.
                    this.iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO CONTANTE") + String.format("%21s", Utils.decimalFormat(contanti + item.getRestoValue())), NO_PARAMS);
                    this.iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO ELETTRONICO") + String.format("%21s", Utils.decimalFormat(elettronico)), NO_PARAMS);
                    this.iWriteTermic.writeText(String.format(allignStart(21), "NON RISCOSSO") + String.format("%21s", Utils.decimalFormat(nonRiscosso)), NO_PARAMS);
                    if (scontoAPagare > 0) {
                        this.iWriteTermic.writeText(String.format(allignStart(21), "SCONTO A PAGARE") + String.format("%21s", Utils.decimalFormat(scontoAPagare)), NO_PARAMS);
                    }
                    this.iWriteTermic.writeText(String.format(allignStart(21), "RESTO") + String.format("%21s", Utils.decimalFormat(item.getRestoValue())), NO_PARAMS);
                    this.iWriteTermic.writeText(String.format(allignStart(21), "IMPORTO PAGATO") + String.format("%21s", Utils.decimalFormat(pagato)), NO_PARAMS);
                    // The trimmed code is checked by length. A length of 16 or 11 prints as the
                    // customer CF and 8 as the lottery code; any other length prints nothing. The
                    // code is printed untrimmed.
                    if (item.getCodiceAggiuntivo() != null && !item.getCodiceAggiuntivo().trim().isEmpty() && (item.getCodiceAggiuntivo().trim().length() == 16 || item.getCodiceAggiuntivo().trim().length() == 11)) {
                        iWriteTermic.writeText(Utils.centerString("CF Cliente : " + item.getCodiceAggiuntivo(), numChar), NO_PARAMS);
                    } else if (item.getCodiceAggiuntivo() != null && !item.getCodiceAggiuntivo().trim().isEmpty() && item.getCodiceAggiuntivo().trim().length() == 8) {
                        iWriteTermic.writeText(Utils.centerString("CODICE LOTTERIA : " + item.getCodiceAggiuntivo(), numChar), NO_PARAMS);
                    }
                    iWriteTermic.newLine(1);
                    // The points summary is printed only when a fidelity card is present, its
                    // profile asks for it, and the profile type is neither fixed nor percentage
                    // discount.
                    if (!(item.getFidelity() == null || !item.getFidelity().getProfilo().isRiepilogoScontrino() || item.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) || item.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC))) {
                        Fidelity mFidelity = new Fidelity(item.getFidelity());
                        mFidelity.setPuntiGuadagnati(item.getFidelity().getFinalPuntiGuadagnati());
                        mFidelity.setPuntiInUtilizzo(item.getFidelity().getPuntiInUtilizzo());

                        iWriteTermic.newLine();
                        stampaStatoPuntiFidelityInternal(true, item.getFidelity(), null);
                        iWriteTermic.newLine(1);
                    }
                    iWriteTermic.newLine(1);
                    // The table and room are printed only in restaurant mode, for a real table (id
                    // above 0) that is not of the AspDom type.
                    if (ao.isRistorazione() && tavolo.getId() > 0 && !tavolo.isTipoAspDom()) {
                        iWriteTermic.writeText("TAVOLO-SALA", NO_PARAMS);
                        iWriteTermic.writeText(tavolo.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS);
                        iWriteTermic.newLine(1);
                    }
                    // Divides the full venban total by the number of covers. A total of 60 with 3
                    // covers prints 20.
                    if (item.getNumeroCopertiRomana() > 0) {
                        iWriteTermic.writeText("Tot. a persona : " + Utils.decimalFormat(item.getVenban().getTotale() / (double) item.getNumeroCopertiRomana()), NO_PARAMS);
                        iWriteTermic.newLine(1);
                    }
                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        iWriteTermic.writeText("ANNOTAZIONI", NO_PARAMS_CENTER);
                        for (Nota nota : item.getNote())
                            iWriteTermic.writeText(Utils.substring(nota.getLine(), numChar), NO_PARAMS);
                        iWriteTermic.newLine(1);
                    }
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                    iWriteTermic.newLine(1);
                    iWriteTermic.writeText("DOCUMENTO NON FISCALE", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                    if (ao.getTrial() == 0) {
                        stampaPieScontrino();
                    } else {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("*** VERSIONE DIMOSTRATIVA ***", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.newLine();
                    }
                    // The queue ticket is printed only when there is no table (id 0), the sale is
                    // not of the AspDom type, there is no delivery order, and the table does not
                    // disable it. A setting of 1 prints a single ticket number; any other positive
                    // value prints the numbering lines.
                    if (config.getStampaTicketComande() > 0 && tavolo.getId() == 0 && !tavolo.isTipoAspDom() && item.getOrdineWydelivery() == null && !tavolo.isTicketAccontoDisabled()) {
                        iWriteTermic.newLine();
                        if (config.getStampaTicketComande() == 1) {
                            iWriteTermic.writeText("TICKET NUMERO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                            iWriteTermic.writeText(String.valueOf(ComandeController.GetTicket(mContext, "")), DHEIGHT_CENTER_PARAMS);
                        } else {
                            ArrayList<String> lines = ComandeController.GetNumerazioneComandeTicket(numChar);
                            // If there are no numbering lines, the header and footer texts are
                            // skipped as well.
                            if (!lines.isEmpty()) {
                                if (!config.getTextHeaderCoda().isEmpty()) {
                                    // Each newline in the configured text becomes its own centred
                                    // line.
                                    for (String text : config.getTextHeaderCoda().split("\\n")) {
                                        iWriteTermic.writeText(Utils.fixString(text), DHEIGHT_CENTER_PARAMS);
                                    }
                                }
                                for (String line : lines)
                                    iWriteTermic.writeText(Utils.substring(line, numChar), DHEIGHT_PARAMS);
                                if (!config.getTextFooterCoda().isEmpty()) {
                                    iWriteTermic.newLine(1);
                                    for (String text : config.getTextFooterCoda().split("\\n")) {
                                        iWriteTermic.writeText(Utils.fixString(text), NO_PARAMS_CENTER);
                                    }
                                }
                            }
                        }
                        iWriteTermic.newLine(2);
                    }
                    // Kozen printers get a shorter feed before the cut.
                    iWriteTermic.newLine(isKozen ? 1 : 3);
                    // The sale receipt is finished and cut before the reso slip starts, so the two
                    // come out as separate pieces.
                    iWriteTermic.openDrawer();
                    iWriteTermic.cutPaper(false);
                    if (!reso.isEmpty()) {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO COMMERCIALE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.writeText("EMESSO PER RESO MERCE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO DI RIFERIMENTO :", NO_PARAMS_CENTER);
                        // The reference number and date come from the first reso row only. A date
                        // that fails to parse throws and ends as status -2 after the sale receipt
                        // has already been cut.
                        Date mExactDate = DateController.getInternationalPattern().parse(reso.get(0).getDateReso());
                        if (mExactDate != null) {
                            // The reso number is left-padded with zeros to 6 digits, so 42 prints
                            // as 000042.
                            iWriteTermic.writeText("N. " + StringUtils.leftPad("" + reso.get(0).getNumeroReso(), 6, "0") + " DEL " + DateController.getInstance(mContext).getCurrentPatternNoSec().format(mExactDate), NO_PARAMS_CENTER);
                        }
                        // The reso slip uses a wider description column of 16 plus a VAT column,
                        // unlike the sale receipt.
                        iWriteTermic.writeText(String.format(allignStart(16), "DESCRIZIONE") + " IVA   PREZZO(E)", BOLD_PARAMS);
                        double totalIvato = 0;
                        for (VenbanRow row : reso) {
                            AliquotaIva mAliquotaCat = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (row.getSconto() > 0) {
                                iWriteTermic.writeText(String.format(allignStart(16), row.getDescrizioneProdottoEcrNoClear(countSub(16))) + String.format("%4s", mAliquotaCat.getAliquota() + "%") + String.format("%12s", Utils.decimalFormat(row.getPrezzo() * row.getQty())), NO_PARAMS);
                                // Reso quantities and prices are negative, so they are negated for
                                // display. A quantity of -2 at -5 prints as "* 2 X 5".
                                if ((row.getQty() * -1) % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + ((int) (row.getQty() * -1)) + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                } else if (row.getQty() * -1 != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty() * -1) + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                }
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(row.getSconto()) + "%") + String.format("%21s", "-" + Utils.decimalFormat(row.getPrezzo() * row.getQty() - row.getPrezzoScontato() * row.getQty())), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), row.getDescrizioneProdottoEcrNoClear(countSub(16))) + String.format("%4s", mAliquotaCat.getAliquota() + "%") + String.format("%12s", Utils.decimalFormat(row.getTotale() * -1)), NO_PARAMS);
                                if ((row.getQty() * -1) % 1 == 0) {
                                    if (row.getQty() * -1 != 1)
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) row.getQty() * -1 + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                } else if (row.getQty() * -1 != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty() * -1) + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                }
                            }
                            totalIvato = totalIvato + row.getTotale() / ((mAliquotaCat.getAliquota() + 100) / 100.0);
                        }
                        iWriteTermic.writeDividerLine();
                        iWriteTermic.writeText(String.format(allignStart(21), "TOTALE COMPLESSIVO") + String.format("%21s", Utils.decimalFormat(totaleReso * -1)), DHEIGHT_PARAMS);
                        iWriteTermic.writeText(String.format(allignStart(21), "di cui IVA") + String.format("%21s", Utils.decimalFormat(totalIvato * -1)), DHEIGHT_PARAMS);
                        // Extra feed so the reso slip clears the cutter.
                        iWriteTermic.newLine(8);
                        iWriteTermic.cutPaper(false);
                    }
                } else {
                    // A failed connection returns before the POS receipt; the finally block still
                    // disables the connection.
                    return getStatusBy(-3);
                }
            }
            // Runs whenever there are electronic payments, including when the non-fiscal print was
            // skipped above.
            if (item.getElectronicPaymentsPaid() != null) {
                stampaRicevutaPosInternal(item.getElectronicPaymentsPaid());
            }
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            // Runs on every exit, including the early return for a failed connection, so the
            // printer connection is always released.
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

}
