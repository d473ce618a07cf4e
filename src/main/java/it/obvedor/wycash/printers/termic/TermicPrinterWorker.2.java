package it.obvedor.wycash.printers.termic;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Thermal printer implementation of invoice printing, writing through IWriteTermic.
 */
public class TermicPrinterWorker extends AbstractPrinter {
    private final IWriteTermic iWriteTermic;

    /**
     * Prints the invoice on the thermal printer, then optionally the POS receipt. Returns status 0
     * on success or skip, -3 on connection or I/O failure, and -2 on any other error.
     */
    @Override
    public TermicReplyPacketData stampaFattura(ItemInvoicePrintable firstInvoice, Fattura fattura, Venban venban, boolean reprint, boolean isFatturaDiretta) {
        try {
            String serie;
            Map<Integer, ItemResocontoIva> addendi;
            double totaleImponibile, totaleIva;
            TreeNode<VenbanRow> venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);

            // If the receipt has no fiscal rows to show, nothing is printed and status 0 is
            // returned, the same status as a successful print. This check runs before connection()
            // is called, yet the finally block still calls disableConnection().
            if (!dbHandler.getNoEscludiFiscale(venban.getId())) {
                return getStatusBy(0);
            }
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            // A copy count of zero or less prints no invoice, though the POS receipt below may
            // still print.
            for (int i = 1; i <= firstInvoice.getNumeroCopieFattura(); i++) {
                stampaIntestazione();

                // Only the first copy carries the "COPIA CLIENTE" label.
                if (i == 1) {
                    iWriteTermic.writeText("COPIA CLIENTE", NO_PARAMS);
                }

                //particolari cliente
                if (firstInvoice.getClienteFattura() != null) {
                    iWriteTermic.newLine();

                    iWriteTermic.writeText("Spett.le", NO_PARAMS);

                    String ragioneSociale = firstInvoice.getClienteFattura().getRagioneSociale();

                    // For subject type 1, first and last name replace the company name.
                    if (firstInvoice.getClienteFattura().getTipoSoggetto() == 1) {
                        ragioneSociale = firstInvoice.getClienteFattura().getNome() + " " + firstInvoice.getClienteFattura().getCognome();
                    }

                    // Cuts the name into chunks of numChar characters, where \G anchors each match
                    // at the end of the previous one. With numChar 32, a 70-character name prints
                    // as 32 + 32 + 6. An empty name still prints one blank line.
                    for (String riga : ragioneSociale.split("(?<=\\G.{" + numChar + "})")) {
                        iWriteTermic.writeText(riga, NO_PARAMS);
                    }

                    String tmp = getInvoiceClientePrint(firstInvoice);

                    iWriteTermic.writeText(tmp, NO_PARAMS);

                    for (String riga : firstInvoice.getClienteFattura().getIndirizzoInfoToPrintArray(numChar)) {
                        iWriteTermic.writeText(riga);
                    }

                    // CF, PIVA and phone are trimmed before the check, so a null value throws and
                    // ends the job with status -2.
                    if (!firstInvoice.getClienteFattura().getCf().trim().isEmpty()) {
                        iWriteTermic.writeText("CF: " + firstInvoice.getClienteFattura().getCf());
                    }

                    if (!firstInvoice.getClienteFattura().getPiva().trim().isEmpty()) {
                        iWriteTermic.writeText("PIVA: " + firstInvoice.getClienteFattura().getPiva());
                    }

                    if (firstInvoice.getDestinazione() != null && firstInvoice.getDestinazione().getId() != 0) {
                        iWriteTermic.writeText(mContext.getString(R.string.destinazione), BOLD_PARAMS);

                        iWriteTermic.writeTextMultiline(firstInvoice.getDestinazione().toPrint(true), NO_PARAMS);
                    }

                    if (!firstInvoice.getClienteFattura().getPhone().trim().isEmpty()) {
                        iWriteTermic.writeText(firstInvoice.getClienteFattura().getPhone(), NO_PARAMS);
                    }

                    // Administrative reference lines print only for subject type 4.
                    if (firstInvoice.getClienteFattura().getTipoSoggetto() == 4 && firstInvoice.getFtPaData().getRiferimentoAmministrativo() != null) {
                        if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                            iWriteTermic.writeText(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                        }
                        if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            iWriteTermic.writeText(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }
                    }

                    iWriteTermic.newLine();
                }

                //dati fattura
                serie = isFatturaDiretta ? configuration.getSerieFatturaDiretta() : configuration.getSerieFattura();

                // On reprint the stored invoice's series takes precedence over the configured one.
                if (reprint && fattura != null) {
                    serie = fattura.getSerieFattura();
                }

                String tipoDocumento = "FATTURA NUM. ";

                // A credit note prints with its own label but otherwise the same layout.
                if (fattura != null && fattura.getNotaCredito() == 1) {
                    tipoDocumento = "NOTA CREDITO NUM. ";
                }

                if (reprint) {
                    iWriteTermic.writeText("RISTAMPA", NO_PARAMS);
                }

                iWriteTermic.writeText(tipoDocumento + firstInvoice.getNumeroFattura() + "/" + serie + " DEL " + firstInvoice.getDataFattura(), NO_PARAMS);

                iWriteTermic.writeDividerLine();

                // A divider follows the reference block only if at least one reference line was
                // printed.
                boolean hasRow = false;

                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                    iWriteTermic.writeText("Rif. Ordine " + firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                    hasRow = true;
                }
                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                    iWriteTermic.writeText("Data Ordine " + firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine(), NO_PARAMS);
                    hasRow = true;
                }

                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getCig())) {
                    iWriteTermic.writeText("CIG " + firstInvoice.getFtPaData().getCig(), NO_PARAMS);
                    hasRow = true;
                }

                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getCup())) {
                    iWriteTermic.writeText("CUP " + firstInvoice.getFtPaData().getCup(), NO_PARAMS);
                    hasRow = true;
                }

                if (hasRow) {
                    iWriteTermic.writeDividerLine();
                }

                // The header widths match the row layout: 6 for quantity, 1 space, 20 for
                // description, 9 for total and 4 for the VAT code, making 40 columns. "  Q.TA "
                // covers the first 7 columns and "   TOTALE  CI" covers the last 13.
                iWriteTermic.writeText("  Q.TA " + String.format(allignStart(20), "DESCRIZIONE") + "   TOTALE  CI", NO_PARAMS);
                iWriteTermic.writeDividerLine();

                //venban info
                if (!isFatturaDiretta) {
                    iWriteTermic.writeText("Rif. scontrino num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()), NO_PARAMS);
                }

                //Riga
                addendi = new HashMap<>();

                for (VenbanRow row : venbanRows.toValueList()) {
                    // RE rows and products excluded from the receipt are skipped entirely, so they
                    // neither print nor count in the VAT summary.
                    if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                        // Zero-price rows are dropped unless printing fiscal zero is enabled or
                        // the row type is ME.
                        if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                            Prodotto product;

                            if (row.getTipo().equalsIgnoreCase("SC")) {
                                // Discount rows use 6+1+20+1+8+4 = 40 columns, so they line up
                                // with product rows.
                                iWriteTermic.writeText(
                                        String.format("%6s", " ") + " " +
                                                String.format(allignStart(20), "SCONTO ") + " " +
                                                String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                                String.format("%4s", row.getIdIva())
                                        , NO_PARAMS);
                            } else {
                                product = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                                // Weighed products take two lines: the description with the
                                // amount, then quantity and unit price. The second line uses three
                                // decimals for quantity and two for price and is cut to 30
                                // characters.
                                if (configuration.isBarcodeCodiciBilancia() && product != null && product.getaPeso()) {
                                    iWriteTermic.writeText(String.format(allignStart(13), row.getDescrizioneProdottoEcrNoClear(countSub(13))) +
                                                    " " +
                                                    String.format("%12s", Utils.decimalFormat(Precision.round(row.getPrezzo() * row.getQty(), 2, 4))),
                                            NO_PARAMS);
                                    iWriteTermic.writeText(Utils.substring(
                                            String.format("%.3f", row.getQty()) + " kg x " + String.format("%.2f", row.getPrezzo())
                                            , 30), NO_PARAMS);
                                } else {
                                    // Whole quantities print without decimals, so 3.0 prints as
                                    // "3". Fractional ones use the double's default text, so 1.5
                                    // prints as "1.5".
                                    if (row.getQty() % 1 == 0) {
                                        iWriteTermic.writeText(String.format("%6s", (int) row.getQty()) +
                                                        " " +
                                                        String.format(allignStart(20), row.getDescrizioneProdottoEcrNoClear(countSub(20))) +
                                                        String.format("%9s", Utils.decimalFormat(row.getQty() * row.getPrezzo())) +
                                                        String.format("%4s", row.getIdIva())
                                                , NO_PARAMS);
                                    } else {
                                        iWriteTermic.writeText(String.format("%6s", row.getQty()) +
                                                        " " +
                                                        String.format(allignStart(20), row.getDescrizioneProdottoEcrNoClear(countSub(20))) +
                                                        String.format("%9s", Utils.decimalFormat(row.getQty() * row.getPrezzo())) +
                                                        String.format("%4s", row.getIdIva())
                                                , NO_PARAMS);
                                    }
                                }

                                // The discount line appears whenever the list price and the
                                // discounted price differ by exact double comparison.
                                if (row.getPrezzo() != row.getPrezzoScontato()) {

                                    iWriteTermic.writeText(String.format("%6s", " ") +
                                                    " " +
                                                    String.format(allignStart(20), "SCONTO " + Utils.decimalFormat(row.getSconto()) + " %") +
                                                    " " +
                                                    String.format("%8s", "-" + Utils.decimalFormat(row.getScontoApplicato())) +
                                                    String.format("%4s", " ")
                                            , NO_PARAMS);
                                }
                            }

                            if (!addendi.containsKey(row.getIdIva())) {
                                ItemResocontoIva iva;
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());

                                if (aliquotaIva != null) {
                                    // Splits a VAT-inclusive row total into net amount and tax.
                                    // For example, a total of 12.20 at rate 22 gives 12.20 / 122 *
                                    // 100 = 10.00 net and 2.20 tax. A row whose rate is not found
                                    // is still printed but adds nothing to the summary.
                                    double imponibile = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, 4);
                                    double imposta = Precision.round(row.getTotale() - imponibile, 6, 4);

                                    iva = new ItemResocontoIva(imponibile, imposta, aliquotaIva.getDescrizione());

                                    addendi.put(row.getIdIva(), iva);
                                }

                            } else {
                                ItemResocontoIva iva = addendi.get(row.getIdIva());
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());

                                if (aliquotaIva != null && iva != null) {
                                    double imponibile = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, 4);
                                    double imposta = Precision.round(row.getTotale() - imponibile, 6, 4);

                                    iva.setImponibile(iva.getImponibile() + imponibile);
                                    iva.setIva(iva.getIva() + imposta);
                                    addendi.put(row.getIdIva(), iva);
                                }
                            }
                        }
                    }
                }

                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText(
                        " CI  " +
                                String.format(allignStart(24), "DESCRIZIONE") +
                                "IMPONIBILE      IVA"
                        , NO_PARAMS);
                iWriteTermic.writeDividerLine();

                // Totals and addendi are rebuilt on every copy, so each copy re-reads rows,
                // products and rates from dbHandler.
                totaleImponibile = 0;
                totaleIva = 0;

                // HashMap iteration order is not defined, so VAT lines are not guaranteed to come
                // out sorted by code.
                for (Map.Entry<Integer, ItemResocontoIva> entry : addendi.entrySet()) {
                    ItemResocontoIva row = entry.getValue();
                    totaleImponibile += row.getImponibile();
                    totaleIva += row.getIva();

                    iWriteTermic.writeText(
                            String.format("%3s", entry.getKey()) +
                                    "  " +
                                    String.format(allignStart(24), Utils.substring(row.getDescrizioneIva(), 18)) +
                                    String.format("%10s", Utils.decimalFormat(row.getImponibile())) +
                                    String.format("%9s", Utils.decimalFormat(row.getIva()))
                            , NO_PARAMS);
                }

                iWriteTermic.writeDividerLine();
                // With split payment the total is followed by the VAT reversal and an amount due
                // equal to the net. For example, net 100 and VAT 22 give a total of 122, a
                // reversal of 22 and 100 to pay.
                if(firstInvoice.isSplitPayment()){
                    iWriteTermic.writeTextMultiline("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72",NO_PARAMS_CENTER);
                    iWriteTermic.newLine();
                }

                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IMPONIBILE: ", Utils.decimalFormat(totaleImponibile)), BOLD_PARAMS);
                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IVA: ", Utils.decimalFormat(totaleIva)), BOLD_PARAMS);
                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE FATTURA EURO: ", Utils.decimalFormat(totaleImponibile + totaleIva)), new WritePrinterParams(true, !firstInvoice.isSplitPayment()));
                if(firstInvoice.isSplitPayment()){
                    iWriteTermic.writeText(String.format(formatRow2(14), "STORNO IVA SPLIT PAYMENT: ", Utils.decimalFormat(totaleIva)), BOLD_PARAMS);

                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTAL A PAGARE: ", Utils.decimalFormat(totaleImponibile)), new WritePrinterParams(true, true));
                }

                iWriteTermic.writeDividerLine();

                if (firstInvoice.getPagamentoFTPA() != null) {
                    iWriteTermic.writeText(String.format(formatRow2(20), "PAGAMENTO: ", firstInvoice.getPagamentoFTPA().getDescrizione(20)), NO_PARAMS);
                    if (!StringUtils.isEmpty(firstInvoice.getPagamentoFTPA().getIban())) {
                        iWriteTermic.writeText("IBAN: ", NO_PARAMS);
                        iWriteTermic.writeTextMultiline(firstInvoice.getPagamentoFTPA().getIban(), NO_PARAMS);
                    }
                    iWriteTermic.writeDividerLine();
                }

                iWriteTermic.writeText("COPIA CARTACEA FATT. ELETTRONICA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("GENERATA IN FORMATO XML", new WritePrinterParams(false, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("SECONDO DISP. D.L. 127 5/08/2015", new WritePrinterParams(false, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("E SUCCESSIVE MODIFICAZIONI", new WritePrinterParams(false, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("COPIA CARTACEA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("SENZA VALIDITA' FISCALE", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeDividerLine();


                //note
                if (firstInvoice.getNote() != null && !firstInvoice.getNote().isEmpty()) {
                    iWriteTermic.writeText(Utils.centerString("NOTE", numChar), NO_PARAMS);

                    for (Nota nota : firstInvoice.getNote()) {
                        iWriteTermic.writeTextMultiline(nota.getLine(), NO_PARAMS);
                    }

                    iWriteTermic.newLine(2);
                    iWriteTermic.writeDividerLine();
                }

                // Printed only when a recovery code is present and ao reports invoice type 3.
                if (!StringUtils.isEmpty(firstInvoice.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                    iWriteTermic.newLine(2);
                    iWriteTermic.writeText("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                    iWriteTermic.writeText(firstInvoice.getGybRecoverCode(), NO_PARAMS_CENTER);
                    iWriteTermic.newLine(2);
                }

                iWriteTermic.newLine(6);
                iWriteTermic.cutPaper(false);
            }

            // The POS receipt prints after all invoice copies, getCopiePos() times, each followed
            // by its own cut. Groups separated by "\n\n\n" lose that gap, so "A\n\n\nB" prints A
            // and B on consecutive lines. Single blank lines inside a group still print as empty
            // lines.
            if(!StringUtils.isEmpty(firstInvoice.getRicevutaPos())  && firstInvoice.getCopiePos() > 0) {
                for (int i=0; i< firstInvoice.getCopiePos(); i++) {
                    String[] righe = firstInvoice.getRicevutaPos().split("\\n\\n\\n");
                    iWriteTermic.newLine(1);
                    for (String riga: righe) {
                        String[] subRighe = riga.split("\\n");

                        for (String tmp : subRighe) {
                            iWriteTermic.writeText(tmp, NO_PARAMS_CENTER);
                        }
                    }

                    iWriteTermic.newLine(5);
                    iWriteTermic.cutPaper();
                }
            }

        } catch (IOException e) {
            // An I/O failure during printing reports -3, the same as a failed connection. Any
            // other exception reports -2, including a null field dereferenced while building text.
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            // This runs on every exit, including the early returns and exceptions.
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }

        return getStatusBy(0);
    }

    /**
     * Joins city, CAP and province with commas, skipping blank parts. A blank city leaves a
     * leading comma, as in ",20100,MI", and all blank parts give an empty line.
     */
    private static String getInvoiceClientePrint(ItemInvoicePrintable firstInvoice) {
        String tmp = "";
        if (!firstInvoice.getClienteFattura().getCity().trim().isEmpty()) {
            tmp += firstInvoice.getClienteFattura().getCity();
        }

        if (!firstInvoice.getClienteFattura().getCap().trim().isEmpty()) {
            tmp += "," + firstInvoice.getClienteFattura().getCap();
        }

        if (!firstInvoice.getClienteFattura().getProvincia().trim().isEmpty()) {
            tmp += "," + firstInvoice.getClienteFattura().getProvincia();
        }
        return tmp;
    }

}
