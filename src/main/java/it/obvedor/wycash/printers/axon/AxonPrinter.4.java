package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.products.Prodotto;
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
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Printer driver built on IAxonMicrelecProtocol. Each public operation opens the connection with
 * instanceAxon() and closes it in a finally block, so no connection stays open between calls.
 */
public class AxonPrinter extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;
    /**
     * When true, the receipt's commands are wrapped between startQueuing and stopQueing, and
     * writeDoubleQ6 is sent after the closing command.
     */
    public boolean GESTIONE_ACCODAMENTO = false;
    
    /**
     * Reprints a stored sale as a non-fiscal receipt. It returns code 0 with an empty string when
     * everything was sent, the printer's own reply when the protocol throws, and -55003 with null
     * for any other failure.
     */
    @Override
    public AxonMicrelecReplyPacketData ristampaScontrinoNonFiscale(long idVenban) {
        AxonMicrelecReplyPacketData data;
        Venban venban = dbHandler.getVenbanByIdVenban(idVenban);
        TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(idVenban, false);
        instanceAxon();
        try {
            this.instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) {
                this.instance.startQueuing();
            }
            // Long receipts send many lines, so the retry budget for a busy printer is scaled by
            // the number of rows.
            this.instance.increaseRetryParametersIfBusy(rows.getCurrentSize());
            //ristampo l'intestazione
            this.stampaIntestazione();
            //start scontrino non fiscale
            instance.writeCommand("W/");
            if (!venban.getScontrinoParlante().trim().isEmpty()) {
                this.instance.printNonFiscalLine(venban.getScontrinoParlante().toUpperCase(Locale.getDefault()), NO_PARAMS);
            }
            for (VenbanRow row : rows.toValueList()) {
                // SC rows are discounts. They print only the label and the row total, with no
                // product lookup.
                if (row.getTipo().equalsIgnoreCase("SC")) {
                    this.instance.printNonFiscalLine(String.format(formatRow2(14), "SCONTO", Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                } else if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                    Prodotto prod = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                    if (prod != null) {
                        // Weighed products print three lines: description, net weight with three
                        // decimals, and weight times discounted price followed by the row total.
                        if (prod.getaPeso()) {
                            this.instance.printNonFiscalLine(saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello), NO_PARAMS);
                            String peso = "Netto " + Utils.threeDecimalFormat(row.getQty()) + " kg";
                            this.instance.printNonFiscalLine(peso, NO_PARAMS);
                            this.instance.printNonFiscalLine(String.format(formatRow2(12), Utils.threeDecimalFormat(row.getQty()) + " kg x " + Utils.decimalFormat(Math.abs(row.getPrezzoScontato())), Utils.decimalFormat(Precision.round(row.getTotale(), 2, 4))), NO_PARAMS);
                        } else {
                            // The quantity line appears only when qty is not 1. Whole quantities
                            // print as integers (3.0 gives "3 x ..."). Fractional ones use the
                            // plain double text (1.5 gives "1.5 x ...").
                            if (row.getQty() != 1) {
                                if ((row.getQty() % 1) == 0) {
                                    this.instance.printNonFiscalLine(((int) row.getQty()) + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                                } else {
                                    this.instance.printNonFiscalLine(row.getQty() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                                }
                            }
                            this.instance.printNonFiscalLine(String.format(formatRow2(12), row.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(row.getTotale(), 2, 4))), NO_PARAMS);
                        }
                    } else {
                        if (row.getQty() != 1) {
                            if ((row.getQty() % 1) == 0) {
                                this.instance.printNonFiscalLine(((int) row.getQty()) + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                            } else {
                                this.instance.printNonFiscalLine(row.getQty() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                            }
                        }
                        this.instance.printNonFiscalLine(String.format(formatRow2(12), row.getDescrizioneProdottoEcr(countSub(12)), Utils.decimalFormat(Precision.round(row.getTotale(), 2, 4))), NO_PARAMS);
                    }
                    // The discount line is printed whenever the list price differs from the
                    // discounted price. It shows the percentage and the amount taken off.
                    if (row.getPrezzo() != row.getPrezzoScontato()) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(12), "SCONTO " + Utils.decimalFormat(row.getSconto()) + " %", "-" + Utils.decimalFormat(Precision.round(row.getScontoApplicato(), 2, 4))), NO_PARAMS);
                    }
                }
            }
            this.instance.printNonFiscalEmptyLine();

            // The amount excluded from the fiscal total is subtracted from at most one payment
            // line: the first one greater than it. forma2 records that the subtraction has been
            // done. Example: excluded 10, cash 30, cards 15 prints cash 20 and cards 15. When the
            // excluded amount is 0, nothing is subtracted.
            double totaleEsclusoFiscale = dbHandler.getTotaleEsclusoFiscale(venban);
            // PR movements print only paga10, labelled as cash.
            if (venban.getTipoMovimento().equalsIgnoreCase("PR")) {
                if ((venban.getPaga10() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0) {
                    this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(Utils.substract(venban.getPaga10(), totaleEsclusoFiscale))), NO_PARAMS);
                } else {
                    this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(venban.getPaga10())), NO_PARAMS);
                }
            } else {
                boolean forma2 = false;
                // Payment slots holding zero are not printed at all.
                if (venban.getPaga1() != 0) {
                    if ((venban.getPaga1() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(Utils.substract(venban.getPaga1(), totaleEsclusoFiscale))), NO_PARAMS);
                        forma2 = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CONTANTI ", Utils.decimalFormat(venban.getPaga1())), NO_PARAMS);
                    }
                }
                if (venban.getPaga2() != 0) {
                    if ((venban.getPaga2() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CARTE ", Utils.decimalFormat(Utils.substract(venban.getPaga2(), totaleEsclusoFiscale))), NO_PARAMS);
                        forma2 = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "CARTE ", Utils.decimalFormat(venban.getPaga2())), NO_PARAMS);
                    }
                }
                if (venban.getPaga3() != 0) {
                    if ((venban.getPaga3() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "ASSEGNI ", Utils.decimalFormat(Utils.substract(venban.getPaga3(), totaleEsclusoFiscale))), NO_PARAMS);
                        forma2 = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), "ASSEGNI ", Utils.decimalFormat(venban.getPaga3())), NO_PARAMS);
                    }
                }
                if (venban.getPaga4() != 0) {
                    String desc;
                    // A paga4 amount is labelled "NON RISCOSSO FATTURE" only when XML 7.0 is
                    // enabled and an invoice follows.
                    if (configuration.isXml70() && venban.isSegueFattura()) {
                        desc = "NON RISCOSSO FATTURE";
                    } else {
                        desc = "NON RISCOSSO";
                    }
                    if ((venban.getPaga4() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), desc, Utils.decimalFormat(Utils.substract(venban.getPaga4(), totaleEsclusoFiscale))), NO_PARAMS);
                        forma2 = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), desc, Utils.decimalFormat(venban.getPaga4())), NO_PARAMS);
                    }
                }
                //customPayment
                if (venban.getPaga5() != 0) {
                    // Slots 5 to 8 take their label from the configured payment form. If none is
                    // found the line is skipped, but the amount still counts in TOTAL.
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(5);

                    if (pagamento != null) {
                        if ((venban.getPaga5() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga5(), totaleEsclusoFiscale))), NO_PARAMS);
                            forma2 = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga5())), NO_PARAMS);
                        }
                    }
                }

                if (venban.getPaga6() != 0) {
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(6);

                    if (pagamento != null) {
                        if ((venban.getPaga6() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga6(), totaleEsclusoFiscale))), NO_PARAMS);
                            forma2 = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga6())), NO_PARAMS);
                        }
                    }
                }

                if (venban.getPaga7() != 0) {
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(7);

                    if (pagamento != null) {
                        if ((venban.getPaga7() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga7(), totaleEsclusoFiscale))), NO_PARAMS);
                            forma2 = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga7())), NO_PARAMS);
                        }
                    }
                }

                if (venban.getPaga8() != 0) {
                    FormaPagamento pagamento = dbHandler.getFormaPagamentoByIdPaga(8);

                    if (pagamento != null) {
                        if ((venban.getPaga8() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga8(), totaleEsclusoFiscale))), NO_PARAMS);
                            forma2 = true;
                        } else {
                            this.instance.printNonFiscalLine(String.format(formatRow2(14), pagamento.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga8())), NO_PARAMS);
                        }
                    }
                }

                //pagamenti custom
                for (VenbanPayments s : venban.getCustomPayments()) {
                    if ((s.getTotale() > totaleEsclusoFiscale) && totaleEsclusoFiscale != 0 && !forma2) {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), s.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getTotale(), totaleEsclusoFiscale))), NO_PARAMS);
                        forma2 = true;
                    } else {
                        this.instance.printNonFiscalLine(String.format(formatRow2(14), s.getDescrizione(countSub(14)), Utils.decimalFormat(s.getTotale())), NO_PARAMS);
                    }
                }
            }

            // TOTAL is paga1 through paga9 minus the excluded amount, rounded to 2 decimals.
            // Custom payments from getCustomPayments and paga10 are not part of this sum.
            this.instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4() + venban.getPaga1() + venban.getPaga3() + venban.getPaga2() + venban.getPaga5() + venban.getPaga6() + venban.getPaga7() + venban.getPaga8() + venban.getPaga9(), totaleEsclusoFiscale), 2, 4))), DHEIGHT_PARAMS);
            this.instance.printNonFiscalEmptyLine();
            this.instance.printNonFiscalLine("NUM SCONTRINO : " + venban.getNumero(), NO_PARAMS);
            this.instance.printNonFiscalLine("DATA E ORA :" + venban.getData(), NO_PARAMS);

            // The customer block, with room for a signature, is printed only for sales followed by
            // an invoice that have a customer id above 0 found in the database.
            if (venban.isSegueFattura() && venban.getIdCliente() > 0) {
                Cliente cliente = dbHandler.getClienteById(venban.getIdCliente());
                if (cliente != null) {
                    this.stampaCliente(cliente, true);
                }
            }

            if (configuration.getStampaCassiereAFineScontrino()) {
                this.instance.printNonFiscalLine("OPERATORE", NO_PARAMS);
                // The cashier id is left-padded with zeros to 8 characters (42 gives "00000042").
                // Longer ids are printed whole.
                this.instance.printNonFiscalLine(String.format("%" + 8 + "s", venban.getIdCassiere()).replace(' ', '0'), NO_PARAMS);
            }

            this.stampaPieNonFiscali();

            // Table and room are printed only when both ids are nonzero, the setting is on, and
            // both records exist.
            if (venban.getIdTavolo() != 0 && venban.getIdSala() != 0 && configuration.getStampaTavoloSala()) {
                Tavolo tavolo = dbHandler.getTavoloById(venban.getIdTavolo());
                Sala sala = dbHandler.getSalaById(venban.getIdSala());
                if (tavolo != null && sala != null) {
                    this.instance.printNonFiscalEmptyLine();
                    this.instance.printNonFiscalLine(saleTextPrinterProtocol("TAVOLO-SALA", modello), NO_PARAMS);
                    this.instance.printNonFiscalLine(saleTextPrinterProtocol(tavolo.getDescrizione() + "-" + sala.getDescrizione(), modello), NO_PARAMS);
                }
            }

            //annotazioni dello scontrino
            ArrayList<Nota> annotazioni = dbHandler.getNoteScontrinoByVenbanId(idVenban);
            if (annotazioni != null && !annotazioni.isEmpty()) {
                this.instance.printNonFiscalEmptyLine();
                this.instance.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER);
                for (Nota a : annotazioni) {
                    this.instance.printNonFiscalMultiLine(Utils.fixStringSf20(a.getLine()), NO_PARAMS);
                }
                this.instance.printNonFiscalEmptyLine();
            }

            if (configuration.isStampaScontrinoBarcode()) {
                // The sale id is left-padded with zeros to 13 digits for the barcode (123 gives
                // "0000000000123"). Longer ids are not cut.
                instance.writeCommand("[/60/2/2/73/13/" + StringUtils.leftPad(String.valueOf(idVenban), 13, "0") + "//");
                this.instance.printNonFiscalEmptyLine();
            }

            // Closes the non-fiscal document. Queuing must stop only after this command.
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                this.instance.stopQueing();
                this.instance.writeDoubleQ6();
            }
            data = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            data = e.getReplyPacketData();
        } catch (Exception e) {
            this.manageConnectionError("RISTAMPA SCONTRINO NON FISCALE", e);
            data = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The disconnect runs on success and on every failure path.
            this.instance.disconnect();
        }
        return data;
    }
    
    /**
     * Prints a centred customer block: name, address lines, and then phone, tax code and VAT
     * number when they are not blank. Printer errors are passed to the caller.
     */
    public void stampaCliente(Cliente cliente, boolean firma) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("RIFERIMENTO RIEPILOGATIVO", NO_PARAMS_CENTER);
        instance.printNonFiscalEmptyLine();
        String name = cliente.getRagioneSociale();
        // For tipoSoggetto 1 the name is built from first and last name, not from the company
        // name.
        if (cliente.getTipoSoggetto() == 1) {
            name = cliente.getNome() + " " + cliente.getCognome();
        }
        // Splits the name into chunks of the model's row size. With 32 columns, a 70-character
        // name becomes lines of 32, 32 and 6.
        for (String row : name.split("(?<=\\G.{" + modello.getRowSize() + "})")) {
            instance.printNonFiscalLine(Utils.fixStringSf20(row), NO_PARAMS_CENTER);
        }
        for (String info : cliente.getIndirizzoInfoToPrintArray(modello.getRowSize())) {
            instance.printNonFiscalLine(Utils.fixStringSf20(info), NO_PARAMS_CENTER);
        }
        if (!cliente.getPhone().trim().isEmpty()) {
            instance.printNonFiscalLine(Utils.fixStringSf20(cliente.getPhone()), NO_PARAMS_CENTER);
        }
        if (!cliente.getCf().trim().isEmpty()) {
            instance.printNonFiscalLine(Utils.fixStringSf20(cliente.getCf()), NO_PARAMS_CENTER);
        }
        if (!cliente.getPiva().trim().isEmpty()) {
            instance.printNonFiscalLine(Utils.fixStringSf20(cliente.getPiva()), NO_PARAMS_CENTER);
        }
        // The signature area is 2 blank lines, the label, then 4 blank lines, leaving space to
        // sign.
        if (firma) {
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("FIRMA CLIENTE", NO_PARAMS);
            instance.printNonFiscalEmptyLine(4);
        }
        instance.printNonFiscalEmptyLine();
    }
    
    /**
     * Returns the Z report number. Any failure returns 0, so 0 cannot be told apart from an error.
     */
    public int getZClosure() {
        instanceAxon();
        try {
            this.instance.checkPrinterStatus();
            return this.instance.getZReportNumber();
        } catch (AxonMicrelecProtocolException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("GET Z CLOUSE - " + e.getReplyPacketData().getReceivedString());
            return 0;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return 0;
        } finally {
            this.instance.disconnect();
        }

    }
    
    /**
     * Prints header rows 1 to 7 centred, skipping null or empty ones, and nothing at all when no
     * header is stored. Printer errors are passed to the caller.
     */
    private void stampaIntestazione() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione header = dbHandler.getIntestazione();
        if (header != null) {
            if (!StringUtils.isEmpty(header.getRow1())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow1()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow2())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow2()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow3())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow3()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow4())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow4()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow5())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow5()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow6())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow6()), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(header.getRow7())) {
                this.instance.printNonFiscalLine(Utils.fixStringSf20(header.getRow7()), NO_PARAMS_CENTER);
            }
        }
    }
}
