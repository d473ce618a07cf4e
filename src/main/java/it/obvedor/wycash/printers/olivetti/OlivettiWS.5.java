package it.obvedor.wycash.printers.olivetti;

import com.google.common.base.Splitter;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Olivetti printer driven through its web service protocol. Commands are built up in an
 * OlivettiCommand and sent to the device in a single call.
 */
public class OlivettiWS extends AbstractPrinter {

    @Override
    public OlivettiWSResponse ristampaScontrinoNonFiscale(long idVenban) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiCommand command = new OlivettiCommand(numChar);
            Venban venban = dbHandler.getVenbanByIdVenban(idVenban);
            TreeNode<VenbanRow> rowsVenban = dbHandler.getVenbanRowsByVenbanId(idVenban, false);
            // The sale and its rows are loaded before the status check, so a failed lookup ends in
            // the 9998 response, not in a device status response.
            OlivettiWSResponse response = checkDeviceStatus(protocol);
            if (response != null) {
                return response;
            }
            command.startNonFiscalPrint();
            String intestazione = this.stampaIntestazione();
            if (intestazione != null) {
                command.addCommands(intestazione);
            }
            if (!venban.getScontrinoParlante().trim().isEmpty()) {
                command.printNonFiscalLine(venban.getScontrinoParlante().toUpperCase(Locale.getDefault()), NO_PARAMS);
            }
            int clearFixSize = modello.getRowSize();
            int rowSize;
            if (lineTextPrinterProcol(modello)) {
                rowSize = 28;
            } else {
                rowSize = 20;
            }
            for (VenbanRow row : rowsVenban.toValueList()) {
                if (row.getTipo().equalsIgnoreCase("SC")) {
                    command.printNonFiscalLine(strFormatRow2(14, "SCONTO", Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                } else {
                    // A non-discount row prints only if zero-price printing is enabled, its price
                    // is non-zero, or its type is "ME". Otherwise zero-price rows are left off the
                    // receipt.
                    if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0.00 || row.getTipo().equalsIgnoreCase("ME")) {
                        Prodotto p = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                        // If the product is not found, the row still prints in the non-weighted
                        // layout.
                        if (p != null) {
                            // A weighted item prints three lines: the description at full row
                            // size, the net weight with three decimals, and weight times
                            // discounted price beside the total.
                            if (p.getaPeso()) {
                                command.printNonFiscalLine(row.getDescrizioneProdottoEcr(clearFixSize), NO_PARAMS);
                                command.printNonFiscalLine("Netto " + Utils.threeDecimalFormat(row.getQty()) + "kg", NO_PARAMS);
                                command.printNonFiscalLine(strFormatRow2(12, Utils.threeDecimalFormat(row.getQty()) + " kg x " + Utils.decimalFormat(Math.abs(row.getPrezzoScontato())), Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                            } else {
                                // The "qty x price" line appears only when the quantity is not 1.
                                // The price is printed as an absolute value.
                                if (row.getQty() != 1) {
                                    command.printNonFiscalLine(row.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                                }
                                command.printNonFiscalLine(strFormatRow2(rowSize, row.getDescrizioneProdottoEcr(rowSize), Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                            }
                        } else {
                            if (row.getQty() != 1) {
                                command.printNonFiscalLine(row.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                            }
                            command.printNonFiscalLine(strFormatRow2(rowSize, row.getDescrizioneProdottoEcr(rowSize), Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                        }
                        // This percentage discount line is added for weighted and non-weighted
                        // rows alike, whenever the price differs from the discounted price.
                        if (row.getPrezzo() != row.getPrezzoScontato()) {
                            command.printNonFiscalLine(strFormatRow2(rowSize, "SCONTO" + Utils.decimalFormat(row.getSconto()) + " %", "-" + Utils.decimalFormat(row.getScontoApplicato())), NO_PARAMS);
                        }
                    }
                }
            }
            command.printNewLine();
            double esclusoFiscale = dbHandler.getTotaleEsclusoFiscale(venban);
            // The fiscally excluded amount is taken off only one payment line: the first one
            // larger than it. For example, with 5.00 excluded, cash 30.00 and card 20.00 print as
            // 25.00 and 20.00. If cash were 3.00, cash would print 3.00 and the card would absorb
            // the 5.00.
            boolean skip = false;
            // A "PR" sale prints only paga10, labelled as cash. The other payment slots are not
            // shown for it.
            if (venban.getTipoMovimento().equalsIgnoreCase("PR")) {
                // When esclusoFiscale is 0, every amount prints exactly as stored.
                if (venban.getPaga10() > esclusoFiscale && esclusoFiscale != 0) {
                    command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(Utils.substract(venban.getPaga10(), esclusoFiscale))), NO_PARAMS);
                } else {
                    command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(venban.getPaga10())), NO_PARAMS);
                }
            } else {
                if (venban.getPaga1() != 0) {
                    if (venban.getPaga1() > esclusoFiscale && esclusoFiscale != 0) {
                        command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(Utils.substract(venban.getPaga1(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(venban.getPaga1())), NO_PARAMS);
                    }
                }
                if (venban.getPaga2() != 0) {
                    if (venban.getPaga2() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, "CARTE", Utils.decimalFormat(Utils.substract(venban.getPaga2(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, "CARTE", Utils.decimalFormat(venban.getPaga2())), NO_PARAMS);
                    }
                }

                if (venban.getPaga3() != 0) {
                    if (venban.getPaga3() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, "ASSEGNI", Utils.decimalFormat(Utils.substract(venban.getPaga3(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, "ASSEGNI", Utils.decimalFormat(venban.getPaga3())), NO_PARAMS);
                    }
                }
                if (venban.getPaga4() != 0) {
                    String nameR = "NON RISCOSSO";
                    // The invoice wording is used only when the XML 7.0 setting is on and the sale
                    // is followed by an invoice.
                    if (configuration.isXml70() && venban.isSegueFattura()) {
                        nameR = "NON RISCOSSO FATTURE";
                    }
                    if (venban.getPaga4() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, nameR, Utils.decimalFormat(Utils.substract(venban.getPaga4(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, nameR, Utils.decimalFormat(venban.getPaga4())), NO_PARAMS);
                    }
                }
                if (venban.getPaga5() != 0) {
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(5);
                    // Slots 5 to 8 print only if a matching payment form exists. Without one, the
                    // amount is silently left off the listing.
                    if (fp != null) {
                        if (venban.getPaga5() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga5(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga5())), NO_PARAMS);
                        }
                    }
                }
                if (venban.getPaga6() != 0) {
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(6);
                    if (fp != null) {
                        if (venban.getPaga6() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga6(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga6())), NO_PARAMS);
                        }
                    }
                }
                if (venban.getPaga7() != 0) {
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(7);
                    if (fp != null) {
                        if (venban.getPaga7() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga7(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga7())), NO_PARAMS);
                        }
                    }
                }
                if (venban.getPaga8() != 0) {
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(8);
                    if (fp != null) {
                        if (venban.getPaga8() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga8(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga8())), NO_PARAMS);
                        }
                    }
                }
                // Custom payments share the same skip flag, so the exclusion is still subtracted
                // only once across all lines.
                for (VenbanPayments payments : venban.getCustomPayments()) {
                    if (payments.getTotale() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, payments.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(payments.getTotale(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, payments.getDescrizione(countSub(14)), Utils.decimalFormat(payments.getTotale())), NO_PARAMS);
                    }
                }
            }

            // TOTAL is paga1 through paga9 less esclusoFiscale, rounded to 2 decimals. For
            // example, 30.00 + 20.00 with 5.00 excluded gives 45.00. paga10 and custom payments
            // are not part of this sum.
            command.printNonFiscalLine(strFormatRow2(14, "TOTAL", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4() + venban.getPaga1() + venban.getPaga3() + venban.getPaga2() + venban.getPaga5() + venban.getPaga6() + venban.getPaga7() + venban.getPaga8() + venban.getPaga9(), esclusoFiscale), 2, 4))), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("NUM SCONTRINO : " + venban.getNumero(), NO_PARAMS);
            command.printNonFiscalLine("DATA E ORA : " + venban.getData(), NO_PARAMS);

            // Customer details print only for a sale followed by an invoice that has a customer id
            // above zero and a customer found in the database.
            if (venban.isSegueFattura() && venban.getIdCliente() > 0) {
                Cliente c = dbHandler.getClienteById(venban.getIdCliente());
                if (c != null) {
                    String stampaCliente = this.stampaCliente(c, true);
                    if (stampaCliente != null && !stampaCliente.isEmpty()) {
                        command.addCommands(stampaCliente);
                    }

                }
            }
            if (configuration.getStampaCassiereAFineScontrino()) {
                command.printNonFiscalLine("OPERATORE", NO_PARAMS);
                // The cashier id is padded to 8 digits with leading zeros, so 42 prints as
                // 00000042.
                command.printNonFiscalLine(String.format("%8s", Integer.valueOf(venban.getIdCassiere())).replace(' ', '0'), NO_PARAMS);
            }
            String pne = this.stampaPieNonFiscali();
            if (pne != null) {
                command.addCommands(pne);
            }
            // Table and room print only when both ids are non-zero, the setting is on, and both
            // records are found.
            if (venban.getIdTavolo() != 0 && venban.getIdSala() != 0 && configuration.getStampaTavoloSala()) {
                Tavolo t = dbHandler.getTavoloById(venban.getIdTavolo());
                Sala s = dbHandler.getSalaById(venban.getIdSala());
                if (t != null && s != null) {
                    command.printNewLine();
                    command.printNonFiscalLine("TAVOLO-SALA", NO_PARAMS);
                    command.printNonFiscalLine(t.getDescrizione() + "-" + s.getDescrizione(), NO_PARAMS);
                }
            }
            ArrayList<Nota> notes = dbHandler.getNoteScontrinoByVenbanId(idVenban);
            if (notes != null && !notes.isEmpty()) {
                command.printNewLine();
                command.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS);
                for (Nota nota : notes) {
                    // Notes are uppercased using the device's default locale.
                    command.printNonFiscalLine(nota.getLine().toUpperCase(Locale.getDefault()), NO_PARAMS);
                }
                command.printNewLine();
            }
            if (configuration.isStampaScontrinoBarcode()) {
                command.printBarcode(getBarcodeVenbanEan13(idVenban)).printNewLine();
            }
            // A trailing blank line is added and the non-fiscal document is closed, then the
            // command buffer is reset while its text is sent.
            return protocol.stampa(command.printNewLine().finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("STAMPA SCONTRINO NON FISCALE",ex);
            return new OlivettiWSResponse(9998, ex.getMessage(), "");
        }
    }

    /**
     * Builds the take-away customer's notes as printer commands and returns them without sending.
     * A blank note gives a command with nothing added.
     */
    public String stampaNoteTavolo(Tavolo tavolo) {
        OlivettiCommand command = new OlivettiCommand(numChar);
        if (!tavolo.getClienteAsporto().getNote().trim().isEmpty()) {
            // Text containing "|" keeps its own line breaks. Each line is cut separately, "EURO"
            // is shortened to "EUR" and slashes are removed.
            if (tavolo.getClienteAsporto().getNote().trim().contains("|")) {
                String[] spli = tavolo.getClienteAsporto().getNote().trim().split("\n");
                for (String line : spli) {
                    // Splitter.fixedLength needs a positive row size. The last chunk of each line
                    // may be shorter than the others.
                    Iterable<String> test = Splitter.fixedLength(modello.getRowSize()).split(line.replace("\n\r", " ").replace("\n", " "));
                    for (String s : test) {
                        // Chunks made only of spaces are skipped, so no blank lines are printed.
                        if (!s.trim().isEmpty()) {
                            command.printNonFiscalLine(s.replace("EURO", "EUR").replace("/", ""), NO_PARAMS);
                        }
                    }
                }
            } else {
                // Without "|", line breaks become spaces, so the whole note wraps purely at row
                // width. Each chunk then goes through Utils.fixStringSf20.
                Iterable<String> test = Splitter.fixedLength(modello.getRowSize()).split(tavolo.getClienteAsporto().getNote().replace("\n\r", " ").replace("\n", " "));
                for (String s : test) {
                    if (!s.trim().isEmpty()) {
                        command.printNonFiscalLine(Utils.fixStringSf20(s), NO_PARAMS);
                    }
                }
            }
        }
        return command.getCommand();
    }

}
