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
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Thermal printer worker. Each print method opens the printer connection, writes its lines and
 * releases the connection in its finally block on every path. Results come from getStatusBy: 0
 * when printing succeeds, -3 when the connection fails or an IOException occurs, and -2 for any
 * other exception.
 */
public class TermicPrinterWorker extends AbstractPrinter {
    private final IWriteTermic iWriteTermic;

    @Override
    public TermicReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable itemInvoicePrintable, Fattura selectedFattura, JSONArray ids) {
        JSONArray idR;
        int v, i;
        String s;
        Venban venban;
        JSONArray idStampati = new JSONArray();
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            // A selected invoice supplies its own list of receipt ids. The ids argument is used
            // only when no invoice is selected.
            if (selectedFattura != null)
                idR = new JSONArray(selectedFattura.getListOfVenbanId());
            else
                idR = ids;
            s = "FATTURA RIEPILOGATIVA";
            // The credit note title is used only when the selected invoice has getNotaCredito()
            // equal to 1. Otherwise the summary invoice title stays.
            if (selectedFattura != null && selectedFattura.getNotaCredito() == 1)
                s = "NOTA DI CREDITO";
            // Every copy reprints the whole document, header and title included. Without a
            // customer, each copy is only header and title, with no cut.
            for (v = 0; v < itemInvoicePrintable.getNumeroCopieFattura(); v++) {
                stampaIntestazione();

                iWriteTermic.writeText(s, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();

                // the invoice body is printed only when a customer is set
                if (itemInvoicePrintable.getClienteFattura() != null) {
                    iWriteTermic.writeText("Spett.le", NO_PARAMS);
                    String printName = itemInvoicePrintable.getClienteFattura().getRagioneSociale().toUpperCase(Locale.getDefault());
                    // The lookbehind on \G splits the name into chunks of numChar characters. For
                    // example, with numChar 32 a 70-character name prints as lines of 32, 32 and
                    // 6.
                    String[] ragioneSociale = printName.split("(?<=\\G.{" + numChar + "})");
                    for (String ragioneSocialeLine : ragioneSociale) {
                        iWriteTermic.writeText(ragioneSocialeLine, NO_PARAMS);
                    }
                    String clientPrint = getInvoiceClientePrint(itemInvoicePrintable);
                    if (!clientPrint.trim().isEmpty()) {
                        iWriteTermic.writeText(clientPrint, NO_PARAMS);
                    }
                    String[] indirizzo = itemInvoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(numChar);
                    for (String infoIndirizzo : indirizzo) {
                        iWriteTermic.writeText(infoIndirizzo);
                    }
                    if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty())
                        iWriteTermic.writeText("CF: " + itemInvoicePrintable.getClienteFattura().getCf());
                    if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty())
                        iWriteTermic.writeText("PIVA: " + itemInvoicePrintable.getClienteFattura().getPiva());
                    if (!itemInvoicePrintable.getClienteFattura().getPhone().trim().isEmpty())
                        iWriteTermic.writeText("TEL : " + itemInvoicePrintable.getClienteFattura().getPhone());
                    if (itemInvoicePrintable.getDestinazione() != null && itemInvoicePrintable.getDestinazione().getId() != 0) {
                        iWriteTermic.writeText(mContext.getString(R.string.destinazione), BOLD_PARAMS);
                        iWriteTermic.writeTextMultiline(itemInvoicePrintable.getDestinazione().toPrint(true), NO_PARAMS);
                    }
                    if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 4 && itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione()))
                            iWriteTermic.writeText(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()))
                            iWriteTermic.writeText(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                    }
                    iWriteTermic.newLine();
                    iWriteTermic.writeText("Fattura" + " num. " + itemInvoicePrintable.getNumeroFattura() + "/" + configuration.getSerieFattura()
                            + " del " + itemInvoicePrintable.getDataFattura(), NO_PARAMS);

                    iWriteTermic.writeDividerLine();
                    boolean dividerRequired = false;
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                        iWriteTermic.writeText("Rif. Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                        iWriteTermic.writeText("Data Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCig())) {
                        iWriteTermic.writeText("CIG " + itemInvoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCup())) {
                        iWriteTermic.writeText("CUP " + itemInvoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (dividerRequired)
                        iWriteTermic.writeDividerLine();
                    String r = "%-12s " + allignStart(26) + " %12s";
                    iWriteTermic.writeText(String.format(r, "DATA", "DESCRIZIONE", "IMPORTO"), NO_PARAMS);
                    for (i = 0; i < idR.length(); i++) {
                        venban = dbHandler.getVenbanByIdVenban(idR.getInt(i));
                        // Ids are collected only during the first copy, so each receipt id is
                        // added once however many copies are printed.
                        if (v == 0) idStampati.put(venban.getId());
                        // The amount shown for each receipt is its total minus the part returned
                        // by getTotaleEsclusoFiscale.
                        iWriteTermic.writeText(String.format(r, DateController.getInstance(mContext).toCurrentPatternData(venban.getData()), "Sc. num. " + venban.getNumero(), Utils.decimalFormat(venban.getTotale() - dbHandler.getTotaleEsclusoFiscale(venban))), NO_PARAMS);
                    }
                    iWriteTermic.writeDividerLine();
                    // taxable amount and VAT summed per VAT rate
                    HashMap<Integer, ItemResocontoIva> resocontoIva = new HashMap<>();
                    for (i = 0; i < idR.length(); i++) {
                        venban = dbHandler.getVenbanByIdVenban(idR.getInt(i));
                        for (VenbanRow vr : dbHandler.getVenbanRowsByVenbanId(venban.getId(), false).toValueList()) {
                            // Rows of type RE and products flagged by
                            // getEscludiScontrinoByProductId are left out of the VAT summary.
                            if (!vr.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(vr.getIdProdotto())) {
                                ItemResocontoIva rIva;
                                // The first row of a VAT rate creates its entry and later rows add
                                // to it. Rows whose rate cannot be found are skipped, so they
                                // appear in neither taxable nor VAT totals.
                                if (!resocontoIva.containsKey(vr.getIdIva())) {
                                    AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(vr.getIdIva());
                                    if (aliquotaIva != null) {
                                        double countImp = Precision.round((vr.getTotale() / (aliquotaIva.getAliquota() + 100) * 100), 6, 4);
                                        double countIva = Precision.round((vr.getTotale() - countImp), 6, 4);
                                        rIva = new ItemResocontoIva(countImp, countIva, aliquotaIva.getDescrizione());
                                        resocontoIva.put(vr.getIdIva(), rIva);
                                    }
                                } else {
                                    rIva = resocontoIva.get(vr.getIdIva());
                                    AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(vr.getIdIva());
                                    if (aliquotaIva != null) {
                                        double countImp = Precision.round((vr.getTotale() / (aliquotaIva.getAliquota() + 100) * 100), 6, 4);
                                        double countIva = Precision.round((vr.getTotale() - countImp), 6, 4);
                                        if (rIva != null) {
                                            rIva.setImponibile(rIva.getImponibile() + countImp);
                                            rIva.setIva(rIva.getIva() + countIva);
                                            resocontoIva.put(vr.getIdIva(), rIva);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    r = allignStart(19) + "%s-10%9s";
                    iWriteTermic.writeText(String.format(r, "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    double impTotale = 0, ivaTotale = 0;
                    // HashMap iteration order is not defined, so the VAT rate lines may print in
                    // any order. The totals do not depend on that order.
                    for (Map.Entry<Integer, ItemResocontoIva> rcI : resocontoIva.entrySet()) {
                        ItemResocontoIva itri = rcI.getValue();
                        impTotale += itri.getImponibile();
                        ivaTotale += itri.getIva();

                        iWriteTermic.writeText(String.format(r, Utils.substring(itri.getDescrizioneIva(), countSub(19)), Utils.decimalFormat(itri.getImponibile()), Utils.decimalFormat(itri.getIva())), NO_PARAMS);
                    }

                    iWriteTermic.writeDividerLine();
                    if (itemInvoicePrintable.isSplitPayment()) {
                        iWriteTermic.writeTextMultiline("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                        iWriteTermic.newLine();
                    }
                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IMPONIBILE: ", Utils.decimalFormat(impTotale)), BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IVA: ", Utils.decimalFormat(ivaTotale)), BOLD_PARAMS);
                    // The invoice total is rebuilt from the summed parts, for example 100.00 +
                    // 22.00 = 122.00. It can differ by rounding from the receipt amounts above.
                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE FATTURA EURO: ", Utils.decimalFormat(impTotale + ivaTotale)), new WritePrinterParams(true, !itemInvoicePrintable.isSplitPayment()));
                    // With split payment the VAT is reversed and only the taxable amount is due.
                    // Continuing the example, the reversal is 22.00 and 100.00 is to be paid.
                    if (itemInvoicePrintable.isSplitPayment()) {
                        iWriteTermic.writeText(String.format(formatRow2(14), "STORNO IVA SPLIT PAYMENT: " + String.format("%12s", Utils.decimalFormat(ivaTotale))), BOLD_PARAMS);
                        iWriteTermic.writeText(String.format(formatRow2(14), "TOTAL A PAGARE: ", Utils.decimalFormat(impTotale)), new WritePrinterParams(true, true));
                    }
                    iWriteTermic.writeDividerLine();
                    if (itemInvoicePrintable.getPagamentoFTPA() != null) {
                        iWriteTermic.writeText(String.format(formatRow2(20), "PAGAMENTO: ", itemInvoicePrintable.getPagamentoFTPA().getDescrizione(20)), NO_PARAMS);
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getPagamentoFTPA().getIban())) {
                            iWriteTermic.writeText("IBAN: ", NO_PARAMS);
                            iWriteTermic.writeTextMultiline(itemInvoicePrintable.getPagamentoFTPA().getIban(), NO_PARAMS);
                        }
                        iWriteTermic.writeDividerLine();
                    }
                    iWriteTermic.newLine();
                    iWriteTermic.writeTextMultiline("COPIA CARTACEA FATT. ELETTRONICA GENERATA IN FORMATO XML SECONDO DISP. D.L. 127 5/08/2015 E SUCCESSIVE MODIFICAZIONI", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.writeText("COPIA CARTACEA SENZA VALIDITA' FISCALE", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                    stampaPieScontrino();

                    iWriteTermic.writeDividerLine();

                    for (i = 0; i < idR.length(); i++) {
                        // Receipt notes are appended to the item's own note list. A null list is
                        // first replaced by an empty one.
                        if (itemInvoicePrintable.getNote() == null)
                            itemInvoicePrintable.setNote(new ArrayList<Nota>());
                        itemInvoicePrintable.getNote().addAll(dbHandler.getNoteScontrinoByVenbanId(idR.getInt(i)));
                    }

                    if (itemInvoicePrintable.getNote() != null && !itemInvoicePrintable.getNote().isEmpty()) {
                        iWriteTermic.writeText("NOTE", NO_PARAMS_CENTER);

                        for (Nota note : itemInvoicePrintable.getNote()) {
                            iWriteTermic.writeTextMultiline(note.getLine(), NO_PARAMS);
                        }
                    }

                    if (!StringUtils.isEmpty(itemInvoicePrintable.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                        iWriteTermic.newLine(2);
                        iWriteTermic.writeText("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                        iWriteTermic.writeText(itemInvoicePrintable.getGybRecoverCode(), NO_PARAMS_CENTER);
                        iWriteTermic.newLine(2);
                    }
                    iWriteTermic.newLine(4);
                    iWriteTermic.cutPaper(false);
                }
            }
            return getStatusBy(0);
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            // This also runs after the early return on a failed connection.
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    /**
     * Prints a waiter's message. sender must be non-null. A null sender fails after the connection
     * is open and is reported as -2. The image and the room/table block are printed only when
     * present.
     */
    public TermicReplyPacketData stampaMessaggio(String messageText, byte[] attachment, Cameriere sender, Sala sala, Tavolo tavolo) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);

            iWriteTermic.writeText("MESSAGGIO DAL CAMERIERE", DHEIGHT_CENTER_PARAMS);
            iWriteTermic.writeText(sender.getNominativo(), DHEIGHT_CENTER_PARAMS);
            iWriteTermic.newLine(2);
            iWriteTermic.writeDividerLine();

            iWriteTermic.writeText(messageText, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            if (attachment != null) {
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                iWriteTermic.stampaImage(attachment);
                iWriteTermic.newLine();
            }
            if (sala != null || tavolo != null) {
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                iWriteTermic.writeText(sala != null ? "Sala : " + sala.getDescrizione() + " " : "", NO_PARAMS);
                iWriteTermic.writeText(tavolo != null ? "Tavolo : " + tavolo.getDescrizione() : "", NO_PARAMS);
                iWriteTermic.newLine();
            }
            iWriteTermic.writeDividerLine();
            iWriteTermic.newLine(2);
            iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine(4);
            iWriteTermic.cutPaper(false);

            return getStatusBy(0);
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    /**
     * Reads the table's movements and covers before connecting. An empty table returns -4 without
     * opening the printer, and the finally block still calls disableConnection. tavolo and sala
     * must be non-null.
     */
    @Override
    public TermicReplyPacketData stampaRescontoTavolo(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int conto) {
        double totale = 0.00;
        double pezziTotali = 0.00;
        Date data = null;

        try {
            TreeNode<MovimentoRisto> movimentiByTavoloAndSala = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), conto);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), conto);
            if (!movimentiByTavoloAndSala.isEmpty()) {
                if (!iWriteTermic.connection()) {
                    return getStatusBy(-3);
                }
                SimpleDateFormat format = DateController.getInternationalPatternData();
                SimpleDateFormat formatCurrent = DateController.getInstance(mContext).getCurrentPatternData();
                iWriteTermic.writeText("RESCONTO TAVOLO", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                // The account number is appended only when the table has more than one account.
                iWriteTermic.writeText(tavolo.getDescrizione() + " - " + sala.getDescrizione() + (tavolo.getConti().size() > 1 ?
                        ("  - C : " + conto) : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();

                iWriteTermic.writeText((operatoreAbstract instanceof Cassiere ? "Operatore" + ": " : "Cameriere: ") + operatoreAbstract.getNominativo(), NO_PARAMS);
                // The covers line is skipped for isTipoAspDom tables, unless the table carries a
                // Wydelivery order id.
                if (!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0) {
                    iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + coperti, NO_PARAMS);
                }

                iWriteTermic.writeDividerLine();
                String formatRow = allignStart(19) + " %9s %8s";
                iWriteTermic.writeText(String.format(formatRow, "PRODOTTO", "QTA", "EURO"), NO_PARAMS);
                iWriteTermic.writeDividerLine();
                for (MovimentoRisto mov : movimentiByTavoloAndSala.toValueList()) {
                    // A date heading is written for P and ME rows whenever their date differs from
                    // the previous heading. Rows out of date order therefore repeat headings. A
                    // date that fails to parse ends the print with -2.
                    if (mov.getTipo().equalsIgnoreCase("P") || mov.getTipo().equalsIgnoreCase("ME")) {
                        if (data == null || !data.equals(format.parse(mov.getDataIns()))) {
                            data = format.parse(mov.getDataIns());
                            iWriteTermic.newLine();
                            iWriteTermic.writeText(formatCurrent.format(data), BOLD_PARAMS);
                        }
                    }
                    // C and O rows are neither printed nor totalled.
                    if (!(mov.getTipo().equalsIgnoreCase("C") || mov.getTipo().equalsIgnoreCase("O"))) {
                        // SC rows print with a narrower description and no quantity. They count
                        // toward the money total but not toward the piece count.
                        if (mov.getTipo().equalsIgnoreCase("SC")) {
                            iWriteTermic.writeText(String.format(allignStart(13), mov.getDescrizioneProdottoEcrNoClear(countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(mov.getTotale())), NO_PARAMS);
                        } else {
                            pezziTotali += mov.getQty();
                            String text = String.format(allignStart(19), mov.getDescrizioneProdottoEcrNoClear(countSub(19))) + " " +
                                    String.format("%9s", (((mov.getQty() % 1) == 0) ? "" + (int) mov.getQty() : Utils.threeDecimalFormat(mov.getQty()))) + " " +
                                    String.format("%8s", Utils.decimalFormat(mov.getTotale()));
                            iWriteTermic.writeText(text, NO_PARAMS);
                        }
                        totale += mov.getTotale();
                    }
                }

                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("TOTALE " + String.format(allignEnd(7), Utils.decimalFormat(totale)), DHEIGHT_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                iWriteTermic.writeText(writeNumPezzi(pezziTotali), NO_PARAMS);
                iWriteTermic.writeText(DateController.getInstance(this.mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine(5);
                iWriteTermic.cutPaper(true);

                return getStatusBy(0);
            }
            return getStatusBy(-4);
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }
}
