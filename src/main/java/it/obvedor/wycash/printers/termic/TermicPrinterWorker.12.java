package it.obvedor.wycash.printers.termic;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Thermal (ESC/POS) printer for table tickets and non-fiscal receipts. Every print method closes
 * the connection in its finally block, even when it was never opened.
 */
public class TermicPrinterWorker extends AbstractPrinter {

    /**
     * When set, the printer feeds 2 lines before each cut instead of 4.
     */
    private final boolean isKozen;
    private final IWriteTermic iWriteTermic;

    @Override
    public void stampaTallonScontrino(Tavolo tavolo, Configuration config) throws Exception {
        // The separate-ticket setting decides both how rows are expanded and whether each row gets
        // its own header, footer and cut.
        ArrayList<ItemStampaTallon> arrayList = dbHandler.getItemStampaTallon(tavolo);
        boolean singoli = config.getStampaTallonSeparati();
        if (singoli) {
            arrayList = WycashController.expandRowTallon(arrayList);
        }
        // An empty or null list returns before any connection is opened, so nothing is printed.
        if (arrayList == null || arrayList.isEmpty()) return;
        // Failures, including a failed connection, are only logged. The caller gets no error from
        // this method.
        try {
            if (iWriteTermic.connection()) {
                // -2 means no group has been opened yet, so no footer is printed before the first
                // header.
                int idTallon = -2;
                for (ItemStampaTallon t : arrayList) {
                    // Because && binds tighter than ||, this reads as (id > 0 and changed) or
                    // singoli. In grouped mode, rows with an id of 0 or less never open a new
                    // group and print under the current header.
                    if (t.getIdTallon() > 0 && idTallon != t.getIdTallon() || singoli) {
                        // Closes the previous group before the next header opens. The last group
                        // is closed after the loop.
                        if (idTallon != -2 && !singoli) {
                            iWriteTermic.writeDividerLine();
                            iWriteTermic.newLine();
                            iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                            iWriteTermic.newLine(isKozen ? 2 : 4);
                            iWriteTermic.cutPaper();
                        }
                        idTallon = t.getIdTallon();
                        iWriteTermic.newLine();
                        iWriteTermic.writeText(Utils.fixStringSf20(t.getDescrizioneTallon()),
                                new WritePrinterParams(true, true, isKozen, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.writeDividerLine();
                    }

                    // "P" rows carry a quantity and no prefix, "RE" rows are marked as returns,
                    // and any other type is indented by four spaces.
                    String first = t.getTipo().equals("P") ? "" : t.getTipo().equals("RE") ? "RESO " : "    ";
                    String qty = "";
                    if (t.getTipo().equals("P")) {
                        // A whole quantity prints without decimals, e.g. 2.0 gives "2 x". A
                        // fractional one is rounded to 3 places, e.g. 1.25 gives "1.25 x".
                        double mod = t.getQty() % 1;
                        if (mod == 0) {
                            qty = (int) Precision.round(t.getQty(), 0, 4) + " x";
                        } else {
                            qty = Precision.round(t.getQty(), 3, 4) + " x";
                        }
                    }
                    iWriteTermic.writeText(first + Utils.substring(qty, 9) + " "
                            + Utils.substring(Utils.fixStringSf20(t.getDescrizione()), countSub(14)), new WritePrinterParams(false, false, config.isDoubleWidthTallons()));
                    // In separate mode every row is a complete ticket with its own cut.
                    if (singoli) {
                        iWriteTermic.writeDividerLine();
                        iWriteTermic.newLine();
                        iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                        iWriteTermic.newLine(isKozen ? 2 : 4);
                        iWriteTermic.cutPaper();
                    }
                }
                // Closes the last group in grouped mode.
                if (!singoli) {
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                    iWriteTermic.newLine(isKozen ? 2 : 4);
                    iWriteTermic.cutPaper();
                }
            } else {
                throw new Exception(getStatusBy(-3).getErrorMessage());
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        } finally {
            if (iWriteTermic != null) iWriteTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData ristampaScontrinoNonFiscale(long idVenban) {
        return stampaDemoScontrinoNonFiscale(dbHandler.getVenbanByIdVenban(idVenban),
                dbHandler.getNoteScontrinoByVenbanId(idVenban), 0);
    }

    @Override
    public TermicReplyPacketData stampaScontrinoCortesia(long idVenban) {
        return stampaDemoScontrinoNonFiscale(dbHandler.getVenbanByIdVenban(idVenban),
                dbHandler.getNoteScontrinoByVenbanId(idVenban), 1);
    }

    // mode 1 prints the courtesy receipt (no prices), any other value the full non-fiscal receipt
    public TermicReplyPacketData stampaDemoScontrinoNonFiscale(Venban venban, ArrayList<Nota> note, int mode) {
        try {
            // Rows are loaded before the connection is opened. A null venban fails here and is
            // reported as status -2.
            TreeNode<VenbanRow> venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
            // When this check is false, nothing is printed but status 0 is still returned.
            if (dbHandler.getNoEscludiFiscale(venban.getId())) {
                boolean res = iWriteTermic.connection();
                if (!res) {
                    return getStatusBy(-3);
                }

                stampaIntestazione();

                if (mode != 1) {
                    for (VenbanRow row : venbanRows.toValueList()) {
                        // Zero-price rows are skipped unless the configuration prints them. "ME"
                        // rows are always printed, whatever their case.
                        if (!configuration.isPrintFiscalZero() && row.getPrezzo() == 0.00 && !row.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        Prodotto p = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                        // A row whose product is not found gets a single line with price times
                        // quantity and no discount detail.
                        if (p != null) {
                            if (row.getSconto() > 0) {
                                // With a discount, the quantity line is printed even for a
                                // quantity of 1, unlike the branch without a discount.
                                if (row.getQty() % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) row.getQty() + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                } else if (row.getQty() != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty()) + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                }
                                // Each allignStart width matches the right-aligned amount that
                                // follows (12 or 21), so change them together.
                                iWriteTermic.writeText(String.format(allignStart(12), row.getDescrizioneProdottoEcrNoClear(countSub(12))) + String.format("%12s", Utils.decimalFormat((row.getPrezzo() * row.getQty()))), NO_PARAMS);
                                // The discount shown is (price - discounted price) * qty. For
                                // example, price 10, discounted 8 and qty 2 print 20 gross and -4.
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(row.getSconto()) + "%")
                                        + String.format("%21s", "-" + Utils.decimalFormat(row.getPrezzo() * row.getQty() - row.getPrezzoScontato() * row.getQty())), NO_PARAMS);
                            } else {
                                if (row.getQty() % 1 == 0) {
                                    if (row.getQty() != 1) {
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) row.getQty() + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                    }
                                } else if (row.getQty() != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty()) + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                }
                                // Rows without a discount print the stored total, not price times
                                // quantity.
                                iWriteTermic.writeText(String.format(allignStart(12), row.getDescrizioneProdottoEcrNoClear(countSub(12))) + String.format("%12s", Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                            }
                        } else {
                            iWriteTermic.writeText(String.format(allignStart(12), row.getDescrizioneProdottoEcrNoClear(countSub(12))) + String.format("%12s", Utils.decimalFormat(row.getPrezzo() * row.getQty())), NO_PARAMS);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                    if (venban.getPaga1() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "CONTANTI") + String.format("%21s", Utils.decimalFormat(venban.getPaga1())), NO_PARAMS);
                    if (venban.getPaga2() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "CARTE") + String.format("%21s", Utils.decimalFormat(venban.getPaga2())), NO_PARAMS);
                    if (venban.getPaga3() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "ASSEGNI") + String.format("%21s", Utils.decimalFormat(venban.getPaga3())), NO_PARAMS);
                    if (venban.getPaga4() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "CREDITO") + String.format("%21s", Utils.decimalFormat(venban.getPaga4())), NO_PARAMS);
                    if (venban.getPaga5() > 0) {
                        // Slots 5 to 8 take their label from the payment type with that id. If the
                        // lookup returns null, the call below throws and the result is status -2.
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(5);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga5())), NO_PARAMS);
                    }
                    if (venban.getPaga6() > 0) {
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(6);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga6())), NO_PARAMS);
                    }
                    if (venban.getPaga7() > 0) {
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(7);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga7())), NO_PARAMS);
                    }
                    if (venban.getPaga8() > 0) {
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(8);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga8())), NO_PARAMS);
                    }
                    // Custom payments are printed even when their total is zero.
                    for (VenbanPayments paymentsRow : venban.getCustomPayments()) {
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(paymentsRow.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(paymentsRow.getTotale())), NO_PARAMS);
                    }
                    iWriteTermic.writeText(String.format(allignStart(21), "TOTAL")
                            + String.format("%21s", Utils.decimalFormat(venban.getTotale())), DHEIGHT_PARAMS);
                } else {
                    iWriteTermic.writeText("SCONTRINO CORTESIA", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (VenbanRow row : venbanRows.toValueList()) {
                        if (!configuration.isPrintFiscalZero() && row.getPrezzo() == 0.00 && !row.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        Prodotto prodotto = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                        if (prodotto != null) {
                            // Weighed goods show 3 decimals with a comma separator whatever the
                            // locale, e.g. 0.25 prints "0,250  Kg X".
                            if (prodotto.getaPeso()) {
                                iWriteTermic.writeText(String.format("%-7s", Utils.replaceChar(String.format("%.3f", row.getQty()), ".", ",")) +
                                        " Kg X " + row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                            } else if (row.getQty() % 1 == 0) {
                                iWriteTermic.writeText(String.format("%-3s", (int) row.getQty()) + " X " +
                                        row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format("%-5s", Utils.replaceChar(String.format("%.3f", row.getQty()), ".", ",")) +
                                        " X " + row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                            }
                        } else if (row.getPrezzo() > 0) {
                            iWriteTermic.writeText(String.format("%-3s", (int) row.getQty()) + " X " +
                                    row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                }
                iWriteTermic.newLine(2);
                if (note != null && !note.isEmpty()) {
                    // Each note line is cut to the printer's line width.
                    iWriteTermic.writeText(Utils.centerString("ANNOTAZIONI", numChar), NO_PARAMS);
                    for (Nota n : note) {
                        iWriteTermic.writeText(Utils.substring(n.getLine(), numChar), NO_PARAMS);
                    }
                    iWriteTermic.newLine(2);
                }
                stampaPieNonFiscali();
                // Uses the sale's stored date, so a reprint shows the same time as the first
                // print.
                iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).toCurrentPatternNoSec(venban.getData()), NO_PARAMS);
                iWriteTermic.newLine(4);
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
            if (iWriteTermic != null) iWriteTermic.disableConnection();
        }
    }

}
