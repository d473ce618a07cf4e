package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AxonPrinter extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    public boolean GESTIONE_ACCODAMENTO;

    /**
     * Prints the invoice as non-fiscal text, once per requested copy, and then the POS receipt if
     * there is one. Returns code 0 on success. On a protocol error it returns the printer's own
     * reply, and on any other failure it returns -55003 with a null message. The printer is
     * disconnected on every path.
     */
    @Override
    public AxonMicrelecReplyPacketData stampaFattura(ItemInvoicePrintable itemInvoicePrintable, Fattura fattura,
            Venban venban, boolean isReprint, boolean isDirectInvoice) {
        this.instanceAxon();
        AxonMicrelecReplyPacketData res;
        try {
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");
            TreeNode<VenbanRow> vtn = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            // Retries scale with the expected output: invoice rows times copies. For example, 8
            // rows and 2 copies give 16.
            instance.increaseRetryParametersIfBusy(vtn.getCurrentSize() * itemInvoicePrintable.getNumeroCopieFattura());
            for (int i = 1; i <= itemInvoicePrintable.getNumeroCopieFattura(); i++) {
                String tmp = "";
                String serieFattura;

                stampaIntestazione();

                instance.printNonFiscalEmptyLine();

                // Only the first copy carries the customer-copy heading.
                if (i == 1) {
                    instance.printNonFiscalLine("COPIA CLIENTE", NO_PARAMS_CENTER);
                }

                //Cliente
                instance.printNonFiscalLine("Spett.le", NO_PARAMS);
                tmp = itemInvoicePrintable.getClienteFattura().getRagioneSociale();
                // For subject type 1 the person's first and last name replace the company name.
                if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 1) {
                    tmp = itemInvoicePrintable.getClienteFattura().getNome() + " " + itemInvoicePrintable.getClienteFattura().getCognome();
                }

                // The lookbehind on \G cuts the name into chunks of exactly getRowSize characters,
                // with the remainder last. A 70-character name at row size 32 prints as 32, 32 and
                // 6 characters.
                for (String line : tmp.split("(?<=\\G.{" + modello.getRowSize() + "})")) {
                    instance.printNonFiscalLine(Utils.fixStringSf20(line), NO_PARAMS);
                }

                for (String tref : itemInvoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(modello.getRowSize())) {
                    instance.printNonFiscalLine(Utils.fixStringSf20(tref), NO_PARAMS);
                }
                if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                    instance.printNonFiscalLine("CF: " + Utils.fixStringSf20(itemInvoicePrintable.getClienteFattura().getCf()), NO_PARAMS);
                }
                if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                    instance.printNonFiscalLine("PIVA: " + Utils.fixStringSf20(itemInvoicePrintable.getClienteFattura().getPiva()), NO_PARAMS);
                }
                if (!itemInvoicePrintable.getClienteFattura().getPhone().trim().isEmpty()) {
                    instance.printNonFiscalLine("TEL: " + Utils.fixStringSf20(itemInvoicePrintable.getClienteFattura().getPhone()), NO_PARAMS);
                }
                //Indirizzo destinazione
                if (itemInvoicePrintable.getDestinazione() != null && itemInvoicePrintable.getDestinazione().getId() != 0) {
                    instance.printNonFiscalLine(mContext.getString(R.string.destinazione), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(Utils.fixStringSf20(itemInvoicePrintable.getDestinazione().toPrint(true)), NO_PARAMS);
                }
                //FTPA
                if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 4 && itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                        instance.printNonFiscalLine(Utils.fixStringSf20(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione()), NO_PARAMS);
                    }
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                        instance.printNonFiscalLine(Utils.fixStringSf20(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()), NO_PARAMS);
                    }
                }

                instance.printNonFiscalEmptyLine(2);

                serieFattura = isDirectInvoice ? configuration.getSerieFatturaDiretta() : configuration.getSerieFattura();
                // A reprint keeps the series stored on the invoice rather than the one currently
                // configured.
                if (isReprint && fattura != null) {
                    serieFattura = fattura.getSerieFattura();
                }

                String tipoDocumentoFiscale = "FATTURA NUM. ";
                // A credit-note flag of 1 changes only the document title. Numbering and layout
                // stay the same.
                if (fattura != null && fattura.getNotaCredito() == 1) {
                    tipoDocumentoFiscale = "NOTA CREDITO NUM. ";
                }
                if (isReprint) {
                    instance.printNonFiscalLine("RISTAMPA", DHEIGHT_PARAMS);
                }
                instance.printNonFiscalLine(tipoDocumentoFiscale + itemInvoicePrintable.getNumeroFattura() + serieFattura + " DEL " + itemInvoicePrintable.getDataFattura().replace("/", "-"), DHEIGHT_PARAMS);
                instance.printNonFiscalEmptyLine();
                boolean hasFtpa = false;
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                    instance.printNonFiscalLine("Rif. Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                    hasFtpa = true;
                }
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                    instance.printNonFiscalLine("Data Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                    hasFtpa = true;
                }
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCig())) {
                    instance.printNonFiscalLine("Cig " + itemInvoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                    hasFtpa = true;
                }
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCup())) {
                    instance.printNonFiscalLine("Cup " + itemInvoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                    hasFtpa = true;
                }
                // The spacer is added only if at least one order or CIG/CUP line was printed.
                if (hasFtpa) {
                    instance.printNonFiscalEmptyLine();
                }

                // Wide models use one line per item with columns. Narrow models use a description
                // line followed by a right-aligned rate/total line.
                if (lineTextPrinterProcol(modello)) {
                    instance.printNonFiscalLine("  Q.TA DESCRIZIONE                    TOTAL   CI", NO_PARAMS);
                } else {
                    instance.printNonFiscalLine("DESCRIZIONE", NO_PARAMS);
                    instance.printNonFiscalLine(String.format("%22s%9s", "CI", "TOTAL"), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();

                // The receipt reference is printed only when an invoice exists, it is not a direct
                // invoice, and it is not a credit note.
                if (!isDirectInvoice && fattura != null && fattura.getNotaCredito() == 0) {
                    instance.printNonFiscalLine("Rif. scontrino num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()).replace("/", "-"), NO_PARAMS);
                }

                HashMap<Integer, ItemResocontoIva> righe = new HashMap<>();
                ItemResocontoIva riepilogoTemp;
                for (RigaVenditaAbstract riga : vtn.toValueList()) {
                    // A row is printed and summed only if it is not of type RE and its product is
                    // not excluded. It must also have a non-zero price, unless zero prints are
                    // enabled or the row is of type ME.
                    if (!riga.getTipo().equalsIgnoreCase("RE") && (!dbHandler.getEscludiScontrinoByProductId(riga.getIdProdotto())) && (configuration.isPrintFiscalZero() || riga.getPrezzo() != 0 || riga.getTipo().equalsIgnoreCase("ME"))) {
                        // Discount rows print their total without quantity or per-unit discount.
                        if (riga.getTipo().equalsIgnoreCase("SC")) {
                            if (lineTextPrinterProcol(modello)) {
                                instance.printNonFiscalLine(String.format("%6s %-28s %8s%4s", "", "SCONTO", Utils.decimalFormat(riga.getTotale()), riga.getIdIva()), NO_PARAMS);
                            } else {
                                tmp = String.format("%-15s", "SCONTO ") + String.format("%16s", Utils.decimalFormat(riga.getTotale()));
                                instance.printNonFiscalLine(tmp, NO_PARAMS);
                            }
                        } else {
                            // Whole quantities print as integers, so 3.0 shows as 3. Fractional
                            // quantities print as the raw double.
                            if ((riga.getQty() % 1) == 0) {
                                if (lineTextPrinterProcol(modello)) {
                                    instance.printNonFiscalLine(String.format("%6s %-28s %8s%4s",
                                            (int) riga.getQty(),
                                            riga.getDescrizioneProdottoEcr(28),
                                            Utils.decimalFormat(riga.getTotale()),
                                            riga.getIdIva()),
                                            NO_PARAMS);
                                } else {
                                    // On narrow models the quantity-times-price line for whole
                                    // quantities appears only when more than one unit is sold.
                                    if (riga.getQty() > 1) {
                                        instance.printNonFiscalLine("* "
                                                + (int) riga.getQty() + " X "
                                                + Utils.decimalFormat(riga.getPrezzo()),
                                                NO_PARAMS);
                                    }
                                    instance.printNonFiscalLine(riga.getDescrizioneProdottoEcr(28), NO_PARAMS);
                                    instance.printNonFiscalLine(
                                            String.format("%22s%9s",
                                                    riga.getIdIva(),
                                                    Utils.decimalFormat(riga.getTotale())),
                                            NO_PARAMS);
                                }

                            } else {
                                if (lineTextPrinterProcol(modello)) {
                                    instance.printNonFiscalLine(String.format("%6s %-28s%9s%4s",
                                            riga.getQty(),
                                            riga.getDescrizioneProdottoEcr(28),
                                            Utils.decimalFormat(riga.getTotale()),
                                            riga.getIdIva()),
                                            NO_PARAMS);
                                } else {
                                    instance.printNonFiscalLine("* "
                                            + riga.getQty() + " X "
                                            + Utils.decimalFormat(riga.getPrezzo()),
                                            NO_PARAMS);
                                    instance.printNonFiscalLine(riga.getDescrizioneProdottoEcr(28), NO_PARAMS);
                                    instance.printNonFiscalLine(
                                            String.format("%22s%9s",
                                                    riga.getIdIva(),
                                                    Utils.decimalFormat(riga.getTotale())),
                                            NO_PARAMS);
                                }
                            }

                            // An extra negative line shows the applied discount whenever the unit
                            // price differs from the discounted price.
                            if (riga.getPrezzo() != riga.getPrezzoScontato()) {
                                if (lineTextPrinterProcol(modello)) {
                                    instance.printNonFiscalLine(String.format("%7s%8s",
                                            "",
                                            "-" + Utils.decimalFormat(riga.getScontoApplicato())),
                                            NO_PARAMS);
                                } else {
                                    instance.printNonFiscalLine(String.format("%5s%6s",
                                            "",
                                            "-" + Utils.decimalFormat(riga.getScontoApplicato())),
                                            NO_PARAMS);
                                }
                            }
                        }

                        // The VAT summary groups rows by rate id. A row whose rate is not found is
                        // still printed but adds nothing to the summary or the totals.
                        AliquotaIva ali = dbHandler.getAliquotaIvaById(riga.getIdIva());
                        if (!righe.containsKey(riga.getIdIva())) {
                            if (ali != null) {
                                double imponibile;
                                double iva;

                                // Tax is taken out of a VAT-inclusive total. A total of 122.00 at
                                // 22% gives 122 / 122 * 100 = 100.00 taxable and 22.00 VAT. Each
                                // row is rounded to 6 decimals so that rounding to cents happens
                                // only on the sums.
                                imponibile = Precision.round((riga.getTotale() / (ali.getAliquota() + 100)) * 100, 6, 4);
                                iva = Precision.round(riga.getTotale() - imponibile, 6, 4);

                                riepilogoTemp = new ItemResocontoIva(imponibile, iva, ali.getDescrizione());
                                righe.put(riga.getIdIva(), riepilogoTemp);
                            }

                        } else {
                            riepilogoTemp = righe.get(riga.getIdIva());

                            if (ali != null && riepilogoTemp != null) {
                                double imponibile;
                                double iva;

                                // This accumulates into the existing entry for the same rate,
                                // using the same split as the first row.
                                imponibile = Precision.round((riga.getTotale() / (ali.getAliquota() + 100)) * 100, 6, 4);
                                iva = Precision.round(riga.getTotale() - imponibile, 6, 4);

                                riepilogoTemp.setImponibile(riepilogoTemp.getImponibile() + imponibile);
                                riepilogoTemp.setIva(riepilogoTemp.getIva() + iva);

                                dbHandler.isVebanOnlyRefund(venban.getId());

                                righe.put(riga.getIdIva(), riepilogoTemp);
                            }
                        }
                    }
                }
                // The summary format and description width follow the layout: 23 characters on
                // wide models and 12 on narrow ones. Descriptions are cut to that width.
                tmp = "%4s %-23s %10s%9s";
                instance.printNonFiscalEmptyLine();
                int length;
                if (!lineTextPrinterProcol(modello)) {
                    tmp = "%2s %-12s %10s %5s";
                    length = 12;
                } else {
                    length = 23;
                }
                instance.printNonFiscalLine(String.format(tmp, "CI", "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalBreakLine();

                //Raggruppo aliquota iva
                Iterator<Map.Entry<Integer, ItemResocontoIva>> it = righe.entrySet().iterator();
                Map.Entry<Integer, ItemResocontoIva> pairs;
                ItemResocontoIva ri;
                double totaleImponibile = 0;
                double totaleIva = 0;

                while (it.hasNext()) {
                    pairs = it.next();
                    ri = pairs.getValue();
                    totaleImponibile += ri.getImponibile();
                    totaleIva += ri.getIva();
                    // Per-rate VAT is shown rounded to cents here. The grand totals below are
                    // summed from the unrounded values and rounded once.
                    instance.printNonFiscalLine(
                            String.format(
                                    tmp,
                                    pairs.getKey(),
                                    Utils.substring(ri.getDescrizioneIva(), length),
                                    Utils.decimalFormat(ri.getImponibile()),
                                    Utils.decimalFormat(Precision.round(ri.getIva(), 2, 4))),
                            NO_PARAMS);
                }

                instance.printNonFiscalBreakLine();

                if (itemInvoicePrintable.isSplitPayment()) {
                    tmp = "IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72";
                    instance.printNonFiscalMultiLine(tmp, NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                }

                // TOTAL is the sum of the two rounded totals, so it always equals the printed
                // taxable amount plus the printed VAT. For example, 100.004 and 21.996 round to
                // 100.00 + 22.00 = 122.00.
                double totaleImponibileArrotondato = Precision.round(totaleImponibile, 2, 4);
                double totaleIvaArrotondato = Precision.round(totaleIva, 2, 4);
                instance.printNonFiscalLine(String.format(formatStartRow2(11), "IMPONIBILE:", Utils.decimalFormat(totaleImponibileArrotondato)), NO_PARAMS);
                instance.printNonFiscalLine(String.format(formatStartRow2(11), "IVA:", Utils.decimalFormat(totaleIvaArrotondato)), NO_PARAMS);
                instance.printNonFiscalLine(String.format(formatStartRow2(11), "TOTAL:", Utils.decimalFormat(totaleIvaArrotondato + totaleImponibileArrotondato)), false, itemInvoicePrintable.isSplitPayment(), false, false);
                // Under split payment the VAT is reversed, and the amount due equals the taxable
                // total only.
                if (itemInvoicePrintable.isSplitPayment()) {
                    instance.printNonFiscalLine(String.format(formatStartRow2(11), "STORNO IVA:", Utils.decimalFormat(totaleIvaArrotondato)), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(formatStartRow2(11), "A PAGARE:", Utils.decimalFormat(totaleImponibileArrotondato)), DHEIGHT_PARAMS);
                }
                instance.printNonFiscalEmptyLine();

                if (itemInvoicePrintable.getPagamentoFTPA() != null) {
                    instance.printNonFiscalLine(String.format(formatStartRow2(11), "PAGAMENTO:", itemInvoicePrintable.getPagamentoFTPA().getDescrizione(countSub(11))), DHEIGHT_PARAMS);
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getPagamentoFTPA().getIban())) {
                        instance.printNonFiscalLine("IBAN: ", NO_PARAMS);
                        instance.printNonFiscalMultiLine(itemInvoicePrintable.getPagamentoFTPA().getIban(numChar), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine(2);
                instance.printNonFiscalLine("COPIA CARTACEA FATT. ELETTRONICA", BOLD_CENTER_PARAMS);
                instance.printNonFiscalMultiLine("GENERATA IN FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI", NO_PARAMS_CENTER);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalMultiLine("COPIA CARTACEA SENZA VALIDITA' FISCALE", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalEmptyLine();

                if (itemInvoicePrintable.getNote() != null && !itemInvoicePrintable.getNote().isEmpty()) {
                    instance.printNonFiscalLine("NOTE", NO_PARAMS_CENTER);
                    for (Nota n : itemInvoicePrintable.getNote()) {
                        instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
                    }
                }

                // The recovery code is printed only when it is non-empty and ao reports invoice
                // type 3.
                if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                    instance.printNonFiscalLine(itemInvoicePrintable.getGybRecoverCode(), NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }

                // This is written once at the end of every copy.
                instance.writeCommand("m/");

            }

            // Queuing wraps the invoice copies and is closed before the POS receipt starts its own
            // queued block.
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }

            //PARTE RICEVUTA POS
            if (!org.apache.commons.lang3.StringUtils.isEmpty(itemInvoicePrintable.getRicevutaPos()) && itemInvoicePrintable.getCopiePos() > 0) {
                if (GESTIONE_ACCODAMENTO) {
                    instance.startQueuing();
                }
                for (int i = 0; i < itemInvoicePrintable.getCopiePos(); i++) {
                    instance.printNonFiscalEmptyLine();
                    // Splitting on triple newlines first and then on single newlines drops the
                    // blocks' separator lines. Blank lines inside a block still print as empty
                    // lines. Each line is centred on the base model's row size.
                    for (String s : itemInvoicePrintable.getRicevutaPos().split("\\n\\n\\n")) {
                        for (String ss : s.split("\\n")) {
                            instance.printNonFiscalLine(Utils.centerString(Utils.fixStringSf20(ss), modello.getModelloBase().getRowSize()), NO_PARAMS);
                        }
                    }
                    instance.writeCommand("m/");
                }

                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    instance.writeDoubleQ6();
                }
            }

            res = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException se) {
            res = se.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA ", e);
            res = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }

        return res;
    }
}
