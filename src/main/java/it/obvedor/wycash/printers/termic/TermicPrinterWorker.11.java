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
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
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
 * Prints sale receipts on an ESC/POS thermal printer through IWriteTermic.
 */
public class TermicPrinterWorker extends AbstractPrinter {
    private final IWriteTermic iWriteTermic;

    /**
     * Prints the commercial sale document for venban, then a separate return document when some
     * rows are returns. resto is printed as change, listNote as annotations and numero as tax or
     * lottery code. fidelity may be null. Returns getStatusBy with 0, -2 or -3.
     */
    public TermicReplyPacketData stampaDemoScontrino(Venban venban, double resto, int numtav, ArrayList<Nota> listNote, String numero, Fidelity fidelity) {
        TreeNode<VenbanRow> nodes;
        double totale = 0;
        try {
             nodes = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
             // When the sale is not to be printed, nothing is written and status 0 is still
             // returned.
             boolean printTicket = dbHandler.getNoEscludiFiscale(venban.getId());

           if (printTicket) {
                    // A failed connection returns -3, and the finally block still disables the
                    // connection.
                    if (!iWriteTermic.connection())
                        return getStatusBy(-3);
                    stampaIntestazione();

                    iWriteTermic.writeText("DOCUMENTO COMMERCIALE", DHEIGHT_CENTER_PARAMS);
                    iWriteTermic.writeText("di vendita o prestazione", DHEIGHT_CENTER_PARAMS);
                    iWriteTermic.newLine();

                    // Header columns follow the row layout: description padded by allignStart(16),
                    // a 4-char VAT rate and a 12-char price.
                    iWriteTermic.writeText(
                            String.format(allignStart(16), "DESCRIZIONE") +
                                    " IVA   PREZZO(E)", BOLD_PARAMS);
                    ArrayList<VenbanRow> venbanRowsReso = new ArrayList<>();
                    totale = 0;
                    double totaleRiga = 0;
                    double totaleIva = 0;
                    double totaleRiso = 0;
                    for (VenbanRow saleRow : nodes.toValueList()) {
                        // Zero-price rows are skipped unless the configuration prints fiscal zero.
                        // Rows of type ME are always kept.
                        if (!configuration.isPrintFiscalZero() && saleRow.getPrezzo() == 0 && !saleRow.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(saleRow.getIdIva());
                        if (dbHandler.getProduct(new GetById(saleRow.getIdProdotto())) != null) {
                            // A row with a return serial or a return date is a returned item. It
                            // is kept off this receipt and out of totale, its amount goes into
                            // totaleRiso, and it prints later on its own return document.
                            if (!saleRow.getMatricolaReso().trim().isEmpty() || !saleRow.getDateReso().isEmpty()) {
                                totaleRiso += saleRow.getTotale();
                                venbanRowsReso.add(saleRow);
                                continue;
                            }
                            if (saleRow.getSconto() > 0) {
                                iWriteTermic.writeText(String.format(allignStart(16), saleRow.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(saleRow.getPrezzo() * saleRow.getQty())), NO_PARAMS);
                                // In a discounted row a whole quantity is always printed, even 1.
                                // A fractional one is printed when it differs from 1.
                                if (saleRow.getQty() % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) saleRow.getQty() + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                                } else if (saleRow.getQty() != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(saleRow.getQty()) + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                                // The discount line shows gross minus discounted for the whole
                                // quantity. Price 10.00, discounted 8.00 and qty 2 give -4.00.
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(saleRow.getSconto()) + "%") +
                                        String.format("%21s", "-" + Utils.decimalFormat((saleRow.getPrezzo() * saleRow.getQty()) - (saleRow.getPrezzoScontato() * saleRow.getQty()))), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), saleRow.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(saleRow.getTotale())), NO_PARAMS);
                                if (saleRow.getQty() % 1 == 0) {
                                    if (saleRow.getQty() != 1)
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) saleRow.getQty() + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                                } else if (saleRow.getQty() != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(saleRow.getQty()) + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                            }
                            // VAT is extracted from a gross amount. For 12.20 at 22%, 12.20 / 1.22
                            // = 10.00, so 2.20 is VAT.
                            totaleIva += saleRow.getTotale() - (saleRow.getTotale() / ((aliquotaIva.getAliquota() + 100) / 100.0));
                            totaleRiga = saleRow.getTotale();

                        } else {
                            // For rows without a product, a negative price prints a subtotal and
                            // then the row, with no VAT column and no VAT added. Other rows print
                            // like a normal sale line and add their VAT.
                            if (saleRow.getPrezzo() < 0) {
                                // The subtotal is the running total of the rows before this one.
                                // The negative row itself is added to totale only at the end of
                                // the iteration.
                                iWriteTermic.writeText(String.format(allignStart(21), "SUBTOTALE") + String.format("%21s", Utils.decimalFormat(totale)), NO_PARAMS);
                                iWriteTermic.writeText(String.format(allignStart(21), saleRow.getDescrizioneProdottoEcrNoClear(countSub(21))) +
                                        String.format("%21s", Utils.decimalFormat(saleRow.getTotale())), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), saleRow.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(saleRow.getTotale())), NO_PARAMS);
                                totaleIva += saleRow.getTotale() - (saleRow.getTotale() / ((aliquotaIva.getAliquota() + 100) / 100.0));
                            }
                            totaleRiga = saleRow.getTotale();
                        }
                        totale += totaleRiga;
                    }

                    iWriteTermic.writeDividerLine();

                    // Returned rows are taken out of the stored sale total, so this total covers
                    // only the rows printed above.
                    iWriteTermic.writeText(String.format(allignStart(21), "TOTALE COMPLESSIVO") +
                            String.format("%21s", Utils.decimalFormat(venban.getTotale() - totaleRiso)), DHEIGHT_PARAMS);

                    iWriteTermic.writeText(String.format(allignStart(21), "di cui IVA") +
                            String.format("%21s", Utils.decimalFormat(totaleIva)), DHEIGHT_PARAMS);

                    iWriteTermic.newLine();

                    /* PAGAMENTI */
                    double ammPagContanti = venban.getPaga1();
                    double ammPagElettro = venban.getPaga2();
                    double ammPagCredito = venban.getPaga3() + venban.getPaga4();

                    // Slots 5 to 8 are routed by the ECR code of their payment form. Code 2 is
                    // electronic, 3 and 4 are not collected, and any other code counts as cash.
                    // The lookup happens only for a positive amount.
                    if (venban.getPaga5() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(5).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga5();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga5();
                                break;
                            default:
                                ammPagContanti += venban.getPaga5();
                                break;
                        }
                    }
                    if (venban.getPaga6() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(6).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga6();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga6();
                                break;
                            default:
                                ammPagContanti += venban.getPaga6();
                                break;
                        }
                    }
                    if (venban.getPaga7() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(7).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga7();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga7();
                                break;
                            default:
                                ammPagContanti += venban.getPaga7();
                                break;
                        }
                    }
                    if (venban.getPaga8() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(8).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga8();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga8();
                                break;
                            default:
                                ammPagContanti += venban.getPaga8();
                                break;
                        }
                    }
                    double ammScontoPagamenti = 0.00;
                    for (VenbanPayments payments : venban.getCustomPayments()) {
                        // Custom payment types are numbered differently from the ECR codes above.
                        // 0 is cash, 1 electronic, 2 and 3 not collected, 4 payment discount. Any
                        // other type is ignored and adds to no total.
                        switch (payments.getTipo()) {
                            case 0:
                                ammPagContanti += payments.getTotale();
                                break;
                            case 1:
                                ammPagElettro += payments.getTotale();
                                break;
                            case 2:
                            case 3:
                                ammPagCredito += payments.getTotale();
                                break;
                            case 4:
                                ammScontoPagamenti += payments.getTotale();
                                break;
                        }
                    }

                    // From here totale holds the amount paid, not the row sum. It is cash plus
                    // electronic plus not collected. The payment discount is left out, so 50.00
                    // cash with a 5.00 discount prints IMPORTO PAGATO 50.00.
                    totale = ammPagContanti + ammPagElettro + ammPagCredito; //Totale importo Pagato

                    iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO CONTANTE") +
                            String.format("%21s", Utils.decimalFormat(ammPagContanti)), NO_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO ELETTRONICO") +
                            String.format("%21s", Utils.decimalFormat(ammPagElettro)), NO_PARAMS);

                    iWriteTermic.writeText(String.format(allignStart(21), "NON RISCOSSO") +
                            String.format("%21s", Utils.decimalFormat(ammPagCredito)), NO_PARAMS);
                    if(ammScontoPagamenti > 0) {
                        iWriteTermic.writeText(String.format(allignStart(21), "SCONTO A PAGARE") +
                                String.format("%21s", Utils.decimalFormat(ammScontoPagamenti)), NO_PARAMS);
                    }
                    iWriteTermic.writeText(String.format(allignStart(21), "RESTO") +
                            String.format("%21s", Utils.decimalFormat(resto)), NO_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "IMPORTO PAGATO") +
                            String.format("%21s", Utils.decimalFormat(totale)), NO_PARAMS);
                    // The trimmed length decides what is printed: 16 or 11 characters print as
                    // customer tax code, 8 as lottery code. Any other length, null or blank prints
                    // nothing.
                    if (numero != null && !numero.trim().isEmpty() && (numero.trim().length() == 16 || numero.trim().length() == 11)) {
                        iWriteTermic.writeText(Utils.centerString("CF Cliente : " + numero, numChar), NO_PARAMS);
                    } else if (numero != null && !numero.trim().isEmpty() && numero.trim().length() == 8) { //Codice Lotteria
                        iWriteTermic.writeText(Utils.centerString("CODICE LOTTERIA : " + numero, numChar), NO_PARAMS);
                    }
                    //Riepilogo punti fidelity
                    if (fidelity != null && fidelity.getProfilo().isRiepilogoScontrino() &&
                            !fidelity.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) &&
                            !fidelity.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)
                    ) {
                        // The points are set on a new Fidelity built from the given one, so the
                        // caller's object keeps its own values.
                        Fidelity fCopia = new Fidelity(fidelity);
                        fCopia.setPuntiGuadagnati(fidelity.getFinalPuntiGuadagnati());
                        fCopia.setPuntiInUtilizzo(fidelity.getPuntiInUtilizzo());
                        iWriteTermic.newLine();
                        stampaStatoPuntiFidelityInternal(true, fCopia, null);
                    }
                    iWriteTermic.newLine(3);

                    iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).todayCurrentPatternHourNoSec(), NO_PARAMS);
                    iWriteTermic.newLine(2);
                    Tavolo tavolo = dbHandler.getTavoloById(venban.getIdTavolo());
                    // Table and room print only in restaurant mode, for a table id above 0 whose
                    // table is not isTipoAspDom.
                    if (ao.isRistorazione() && venban.getIdTavolo() > 0 && !tavolo.isTipoAspDom()) {
                        Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
                        iWriteTermic.writeText("TAVOLO-SALA", NO_PARAMS);
                        iWriteTermic.writeText(tavolo.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS);
                        iWriteTermic.newLine(2);
                    }
                    if (numtav > 0) {
                        // numtav > 0 guards the division, so 60.00 over 3 prints 20.00. It uses
                        // the full venban total, returned rows included.
                        iWriteTermic.writeText("Tot. a persona : " + Utils.decimalFormat(venban.getTotale() / numtav), NO_PARAMS);
                        iWriteTermic.newLine(2);
                    }
                    if (listNote != null && !listNote.isEmpty()) {
                        iWriteTermic.writeText(Utils.centerString("ANNOTAZIONI", numChar), NO_PARAMS);
                        for (Nota line : listNote) {
                            iWriteTermic.writeText(Utils.substring(line.getLine(), numChar), NO_PARAMS);
                        }
                        iWriteTermic.newLine(2);
                    }
                    iWriteTermic.newLine(3);
                    stampaPieScontrino();
                    // Mode 1 prints a single ticket number. Any other positive mode prints the
                    // numbering lines only when there are some, framed by the configured header
                    // and footer split on newlines.
                    if (configuration.getStampaTicketComande() > 0 && !tavolo.isTicketAccontoDisabled()) {
                        iWriteTermic.newLine();
                        if (configuration.getStampaTicketComande() == 1) {
                            iWriteTermic.writeText("TICKET NUMERO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                            iWriteTermic.writeText(ComandeController.GetTicket(mContext, "") + "", DHEIGHT_CENTER_PARAMS);
                        } else {
                            ArrayList<String> righe = ComandeController.GetNumerazioneComandeTicket(numChar);
                            if (!righe.isEmpty()) {
                                if (!configuration.getTextHeaderCoda().isEmpty()) {
                                    String[] headerLines = configuration.getTextHeaderCoda().split("\\n");
                                    for (String line : headerLines)
                                        iWriteTermic.writeText(Utils.fixString(line), DHEIGHT_CENTER_PARAMS);
                                }
                                for (String riga : righe) {
                                    iWriteTermic.writeText(Utils.substring(riga, numChar), DHEIGHT_PARAMS);
                                }
                                if (!configuration.getTextFooterCoda().isEmpty()) {
                                    iWriteTermic.newLine(1);
                                    String[] footerLines = configuration.getTextFooterCoda().split("\\n");
                                    for (String line : footerLines)
                                        iWriteTermic.writeText(Utils.fixString(line), NO_PARAMS_CENTER);
                                }
                            }
                        }
                        iWriteTermic.newLine(2);
                    }
                    iWriteTermic.newLine(3);
                    // The sale receipt is cut before the return document so the two come out as
                    // separate documents.
                    iWriteTermic.cutPaper(false);

                    /*
                     * RESO MERCE
                     * */
                    if (!venbanRowsReso.isEmpty()) {
                        stampaIntestazione();
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO COMMERCIALE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.writeText("EMESSO PER RESO MERCE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO DI RIFERIMENTO :", NO_PARAMS_CENTER);
                        // The reference number and date come from the first returned row only. A
                        // date the pattern cannot parse throws, which ends in status -2 after the
                        // sale receipt has already been printed and cut.
                        Date data = DateController.getInternationalPattern().parse(venbanRowsReso.get(0).getDateReso());
                        if (data != null) {
                            iWriteTermic.writeText("N. " + StringUtils.leftPad(venbanRowsReso.get(0).getNumeroReso() + "", 6, "0") + " DEL " + DateController.getInstance(mContext).getCurrentPatternNoSec().format(data), NO_PARAMS_CENTER);
                        }
                        iWriteTermic.writeText(
                                String.format(allignStart(16), "DESCRIZIONE") +
                                        " IVA   PREZZO(E)", BOLD_PARAMS);
                        totaleIva = 0;
                        // Return amounts are printed sign-flipped: the total, quantities and
                        // prices below are multiplied by -1.
                        totale = totaleRiso * -1;
                        for (VenbanRow r : venbanRowsReso) {
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(r.getIdIva());
                            if (r.getSconto() > 0) {
                                iWriteTermic.writeText(String.format(allignStart(16), r.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(r.getPrezzo() * r.getQty())), NO_PARAMS);
                                if ((r.getQty() * -1) % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) (r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                                } else if (r.getQty() * -1 != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(r.getSconto()) + "%") +
                                        String.format("%21s", "-" + Utils.decimalFormat((r.getPrezzo() * r.getQty()) - (r.getPrezzoScontato() * r.getQty()))), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), r.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(r.getTotale() * -1)), NO_PARAMS);
                                if ((r.getQty() * -1) % 1 == 0) {
                                    if ((r.getQty() * -1) != 1)
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + ((int) r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                                } else if ((r.getQty() * -1) != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                            }
                            totaleIva += r.getTotale() / ((aliquotaIva.getAliquota() + 100) / 100.0);
                        }

                        iWriteTermic.writeDividerLine();

                        iWriteTermic.writeText(String.format(allignStart(21), "TOTALE COMPLESSIVO") +
                                String.format("%21s", Utils.decimalFormat(totale)), DHEIGHT_PARAMS);

                        iWriteTermic.writeText(String.format(allignStart(21), "di cui IVA") +
                                String.format("%21s", Utils.decimalFormat(totaleIva * -1)), DHEIGHT_PARAMS);

                        iWriteTermic.newLine(1);

                        stampaPieScontrino();
                        iWriteTermic.newLine(6);
                        iWriteTermic.cutPaper(false);
                    }
            }
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            // This runs on every exit, including the early return on a failed connection.
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }
}
