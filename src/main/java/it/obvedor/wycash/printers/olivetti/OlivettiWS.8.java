package it.obvedor.wycash.printers.olivetti;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each print method first asks the device for its status, then builds one non-fiscal document with
 * OlivettiCommand and sends it to the printer in a single stampa call.
 */
public class OlivettiWS extends AbstractPrinter {

    private final WritePrinterParams myDoubleHeight;
    private final WritePrinterParams myDoubleHeightCenter;

    @Override
    public OlivettiWSResponse stampaErroreInventarioDrawer(double importo, boolean erroreResto) {
        try {
            OlivettiWebServiceProtocol ew = getWebProtocol();
            // A non-null status means the device cannot print now; that response goes back to the
            // caller unchanged and nothing is sent.
            OlivettiWSResponse ewr = checkDeviceStatus(ew);
            if (ewr != null) {
                return ewr;
            }
            OlivettiCommand ew2 = new OlivettiCommand(numChar);
            ew2.startNonFiscalPrint()
                    .printNewLine();
            if (erroreResto) {
                ew2.printNonFiscalLine("Resto non erogato", NO_PARAMS_CENTER);
            } else {
                ew2.printNonFiscalLine("Errore Hardware", NO_PARAMS_CENTER);
            }
            ew2.printNewLine(2);
            ew2.printNonFiscalLine(strFormatRow2(8, erroreResto ? "IMPORTO NON EROGATO:" : "IMPORTO VERSATO:", Utils.decimalFormat(importo)), NO_PARAMS);
            ew2.printNewLine()
                    .printNonFiscalLine("DOCUMENTO N : " + (dbHandler.getLastVenbanNumber() - 1) + " DEL " + formatData.format(Calendar.getInstance().getTime()), NO_PARAMS_CENTER)
                    .printNewLine();
            // finishNonFiscalPrint closes the block opened by startNonFiscalPrint, and
            // getCommandAndReset hands over the whole buffered document for one call.
            return ew.stampa(ew2.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            // Any exception in the try block is logged here and turned into a response with the
            // fixed code 9998 and the exception message, so callers never see the exception.
            manageConnectionError("STAMPA ERRORE CASSETTO", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    @Override
    public OlivettiWSResponse stampaStatoPuntiFidelity(boolean mostraSaldo, Fidelity fid, Cassiere cassiere) {
        try {
            OlivettiWebServiceProtocol ew = getWebProtocol();
            OlivettiWSResponse ewr = checkDeviceStatus(ew);
            if (ewr != null) {
                return ewr;
            }
            OlivettiCommand ew2 = new OlivettiCommand(numChar);
            ew2.startNonFiscalPrint();
            // Without the balance view the document gets a title here and an operator footer
            // later; with it, neither is printed.
            if (!mostraSaldo) {
                ew2.printNonFiscalLine("SALDO PUNTI", NO_PARAMS_CENTER);
            }
            ew2.printNewLine();
            ew2.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
            ew2.printNonFiscalLine(fid.getNome() + " " + fid.getCognome(), NO_PARAMS);
            ew2.printNonFiscalLine("NUM. CARD :" + fid.getFidelityCard(), NO_PARAMS)
                    .printNonFiscalLine("PUNTI", NO_PARAMS_CENTER);
            if (mostraSaldo) {
                // Previous balance is taken points minus used points, e.g. 120 taken and 20 used
                // prints 100.
                ew2.printNonFiscalLine(strFormatRow2(17, "SALDO PRECEDENTE:", String.valueOf(fid.getPuntiPresi() - fid.getPuntiUsati())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "UTILIZZATI :", String.valueOf(fid.getPuntiInUtilizzo())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "GUADAGNATI :", String.valueOf(fid.getPuntiGuadagnati())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "DISPONIBILI :", String.valueOf(fid.getPuntiUtilizzabili())), NO_PARAMS);
            } else {
                ew2.printNonFiscalLine(strFormatRow2(17, "PRESI :", String.valueOf(fid.getPuntiPresi())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "UTILIZZATI :", String.valueOf(fid.getPuntiUsati())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "DISPONIBILI :", String.valueOf(fid.getPuntiDisponibli())), NO_PARAMS);
                ew2.printNewLine(2);
                ew2.printNonFiscalLine("Operatore", NO_PARAMS)
                        .printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            }
            return ew.stampa(ew2.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("STAMPA SITUAZIONE PUNTI FIDELITY", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    @Override
    public OlivettiWSResponse stampaScontrinoCortesia(long idVenban) {
        try {
            OlivettiWebServiceProtocol ew = getWebProtocol();
            OlivettiWSResponse ewr = checkDeviceStatus(ew);
            if (ewr != null) {
                return ewr;
            }
            Venban v = dbHandler.getVenbanByIdVenban(idVenban);
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(idVenban, false);
            OlivettiCommand ew2 = new OlivettiCommand(numChar);
            ew2.startNonFiscalPrint();

            String aux = stampaIntestazione();
            // The header and the footer are optional; a null result adds nothing to the document.
            if (aux != null) {
                ew2.addCommands(aux);
            }
            ew2.printNonFiscalLine("SCONTRINO CORTESIA", myDoubleHeightCenter);
            ew2.printNewLine();
            Prodotto prodotto;
            for (VenbanRow r : rows.toValueList()) {
                // Only rows with a positive price whose product is not flagged for exclusion are
                // printed, and RE rows never are.
                if (!r.getTipo().equalsIgnoreCase("RE")) {
                    if (configuration.isPrintFiscalZero() || r.getPrezzo() != 0 || r.getTipo().equalsIgnoreCase("ME")) {
                        if (r.getPrezzo() > 0 && !dbHandler.getEscludiScontrinoByProductId(r.getIdProdotto())) {
                            prodotto = dbHandler.getProduct(new GetById(r.getIdProdotto()));
                            if (prodotto != null) {
                                // Weighed products show the quantity with three decimals in kg on
                                // its own line. Other products, and rows whose product is no
                                // longer found, show the quantity cast to int, which drops any
                                // fraction.
                                if (prodotto.getaPeso()) {
                                    ew2.printNonFiscalLine(Utils.threeDecimalFormat(r.getQty()) + " kg", NO_PARAMS);
                                    ew2.printNonFiscalLine(" X " + r.getDescrizioneProdottoEcr(), NO_PARAMS);
                                } else {
                                    ew2.printNonFiscalLine(String.format("%-3s X %s", (int) r.getQty(), r.getDescrizioneProdottoEcr()), NO_PARAMS);
                                }
                            } else {
                                ew2.printNonFiscalLine(String.format("%-3s X %s", (int) r.getQty(), r.getDescrizioneProdottoEcr()), NO_PARAMS);
                            }
                        }
                    }
                }
            }

            ew2.printNewLine(2);
            ew2.printNonFiscalLine("NUM SCONTRINO : " + v.getNumero(), NO_PARAMS)
                    .printNonFiscalLine("DATA E ORA :" + v.getData(), NO_PARAMS);
            if (configuration.getStampaCassiereAFineScontrino()) {
                ew2.printNonFiscalLine("OPERATORE", NO_PARAMS)
                        .printNonFiscalLine(String.format("%8s", v.getIdCassiere()).replace(' ', '0'), NO_PARAMS);
            }
            aux = stampaPieNonFiscali();
            if (aux != null) {
                ew2.addCommands(aux);
            }

            ArrayList<Nota> note = dbHandler.getNoteScontrinoByVenbanId(idVenban);
            if (note != null && !note.isEmpty()) {
                ew2.printNewLine();

                ew2.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS);
                for (Nota nota : note) {
                    // Notes are upper-cased with the device's default locale.
                    ew2.printNonFiscalLine(nota.getLine().toUpperCase(Locale.getDefault()), NO_PARAMS);
                }
                ew2.printNewLine();
            }

            if (configuration.isStampaScontrinoBarcode()) {
                ew2.printBarcode(getBarcodeVenbanEan13(idVenban))
                        .printNewLine();
            }
            ew2.printNewLine();
            return ew.stampa(ew2.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("Stampa scontrino cortesia", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

    @Override
    public ReplyPacketData stampaImportoFunzioniGlory(double importo, int fn) {
        // This method has no catch, so connection or print exceptions reach the caller instead of
        // becoming a 9998 response.
        OlivettiWebServiceProtocol ew = getWebProtocol();
        OlivettiWSResponse ewr = checkDeviceStatus(ew);
        if (ewr != null) {
            return ewr;
        }
        OlivettiCommand ew2 = new OlivettiCommand(numChar);
        ew2.startNonFiscalPrint()
                .printNewLine();
        // Only fn equal to 1 prints the archiving title; every other value prints the removed-case
        // title.
        if (fn != 1) {
            ew2.printNonFiscalLine("VALIGIA RIMOSSA", myDoubleHeightCenter);
        } else {
            ew2.printNonFiscalLine("ARCHIVIAZIONE BANCONOTE", myDoubleHeightCenter);
        }
        ew2.printNewLine(2);
        ew2.printNonFiscalLine(String.format(formatRow2(12), "IMPORTO VALIGIA", Utils.decimalFormat(importo)), NO_PARAMS)
                .printNewLine()
                .printNonFiscalLine(DateController.internTodayNoSec(), NO_PARAMS_CENTER);
        return ew.stampa(ew2.finishNonFiscalPrint().getCommandAndReset());
    }

    @Override
    public ReplyPacketData stampaInventarioCassettoAutomatico(Cassiere wyUser, ArrayList<ItemDenominationStampa> aInCassetto, ArrayList<ItemDenominationStampa> aInCustodiaValigia) {
        OlivettiWebServiceProtocol ew = getWebProtocol();
        OlivettiWSResponse ewr = checkDeviceStatus(ew);
        if (ewr != null) {
            return ewr;
        }
        OlivettiCommand ew2 = new OlivettiCommand(numChar);
        ew2.startNonFiscalPrint()
                .printNewLine()
                .printNonFiscalLine("Stampa inventario", myDoubleHeightCenter)
                .printNewLine();

        ew2.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS)
                .printNewLine();

        ew2.printNonFiscalLine("Cassiere : " + wyUser.getNominativo(), NO_PARAMS)
                .printNewLine();
        // Column widths add up to 29 characters, or 36 when lineTextPrinterProcol accepts the
        // model; header and rows must share this format to stay aligned.
        String format = "%-10s%-5s%9s%5s";
        if (lineTextPrinterProcol(modello)) {
            format = "%-14s%-4s%13s%5s";
        }

        ew2.printNonFiscalLine(String.format(format, "Desc.", "Pz.", "Total", "Tipo"), NO_PARAMS)
                .printBreakLine();
        double valueTotalCash = 0;
        double valueTotalCustodia = 0;
        double valueTotalOverflow = 0;
        int piecesTotalCash = 0;
        int piecesTotalCustodia = 0;
        int piecesTotalOverflow = 0;
        int piecesTotal = 0;
        for (ItemDenominationStampa item : aInCassetto) {
            // first denomination of the second list with the same value
            ItemDenominationStampa itemToCustodia = null;
            for (ItemDenominationStampa item2 : aInCustodiaValigia) {
                // Denominations are matched by value, and only the first match in the second list
                // is used.
                if (item2.getValue() == item.getValue()) {
                    itemToCustodia = item2;
                    break;
                }
            }
            int pieces = 0;
            if (itemToCustodia != null) {
                pieces = itemToCustodia.getPezzi();
            }

            piecesTotalCash += pieces;
            // Pieces found in the second list are printed and totalled as CA; the rest of the
            // item's pieces are shown under the item's own type. Values are in cents, e.g. value
            // 200 with 10 pieces and 4 matched gives 4 CA worth 8.00 and 6 of the item's type
            // worth 12.00.
            int custodia = item.getPezzi() - pieces;
            double importoCassa = Precision.round((item.getValue() * pieces) / 100.0, 2, 4);
            double importoCustodia = Precision.round((item.getValue() * custodia) / 100.0, 2, 4);
            piecesTotal += item.getPezzi();
            // Remaining pieces of type OF go to the OVERFLOW subtotal; those of any other type go
            // to VALIGIA.
            if (item.getTipo().equals("OF")) {
                piecesTotalOverflow += custodia;
                valueTotalOverflow += custodia * (item.getValue() / 100.0);
            } else {
                piecesTotalCustodia += custodia;
                valueTotalCustodia += custodia * (item.getValue() / 100.0);
            }
            valueTotalCash += pieces * (item.getValue() / 100.0);
            // Zero-piece lines are left out, so a denomination can print once, twice or not at
            // all.
            if (pieces != 0) {
                ew2.printNonFiscalLine(String.format(format, Utils.decimalFormat(item.getValue() / 100.0), pieces, Utils.decimalFormat(importoCassa), "CA"), NO_PARAMS);
            }
            if (custodia != 0) {
                ew2.printNonFiscalLine(String.format(format, Utils.decimalFormat(item.getValue() / 100.0), custodia, Utils.decimalFormat(importoCustodia), item.getTipo()), NO_PARAMS);
            }
        }
        ew2.printNewLine().printBreakLine()
                .printNonFiscalLine("LEGENDA", myDoubleHeight)
                .printNonFiscalLine("CA = CASSETTO", NO_PARAMS)
                .printNonFiscalLine("OF = OVERFLOW", NO_PARAMS)
                .printNonFiscalLine("VA = VALIGIA", NO_PARAMS)
                .printBreakLine()
                .printNonFiscalLine("SUBTOTAL", myDoubleHeight).printBreakLine()
                .printNonFiscalLine(String.format(format, "CASSETTO", piecesTotalCash, Precision.round(valueTotalCash, 2, 4), ""), NO_PARAMS)
                .printNonFiscalLine(String.format(format, "VALIGIA", piecesTotalCustodia, Precision.round(valueTotalCustodia, 2, 4), ""), NO_PARAMS)
                .printNonFiscalLine(String.format(format, "OVERFLOW", piecesTotalOverflow, Precision.round(valueTotalOverflow, 2, 4), ""), NO_PARAMS)
                .printBreakLine()
                .printNonFiscalLine(String.format(format, "TOTAL", piecesTotal, Precision.round(valueTotalCash + valueTotalOverflow + valueTotalCustodia, 2, 4), ""), NO_PARAMS);
        return ew.stampa(ew2.finishNonFiscalPrint().getCommandAndReset());
    }

    @Override
    public OlivettiWSResponse stampaRescontoTavolo(OperatoreAbstract op, Tavolo tavolo, Sala sala, int conto) {
        try {
            OlivettiWebServiceProtocol ew = getWebProtocol();
            OlivettiWSResponse ewr = checkDeviceStatus(ew);
            if (ewr != null) {
                return ewr;
            }

            double totale = 0;
            String strFormat;
            String strFormatGross;

            int coperto = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), conto);
            TreeNode<MovimentoRisto> movimenti = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), conto);

            OlivettiCommand ew2 = new OlivettiCommand(numChar);
            ew2.startNonFiscalPrint();

            ew2.printNewLine();
            ew2.printNonFiscalLine("RESOCONTO TAVOLO", myDoubleHeightCenter);
            // The account number is appended only when the table has more than one account.
            ew2.printNonFiscalLine(tavolo.getDescrizione() + " - " + sala.getDescrizione() + (tavolo.getConti().size() > 1 ? " - C : " + conto : ""), myDoubleHeightCenter);
            ew2.printNewLine();

            ew2.printNonFiscalLine((op instanceof Cassiere ? "Operatore: " : "Cameriere: ") + op.getNominativo(), NO_PARAMS);
            // The cover count is skipped only for a table where isTipoAspDom is true and the
            // delivery order id is 0.
            if (!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0) {
                ew2.printNonFiscalLine((configuration.getDescrizioneCoperto() + " num: " + coperto), NO_PARAMS);
            }
            ew2.printNewLine();

            // Widths add up to 29, or 36 for models accepted by lineTextPrinterProcol; lengthField
            // below must match the first column so descriptions fit it.
            strFormat = "%-14s%6s%9s";
            strFormatGross = "%-14s%6s%9s";
            if (lineTextPrinterProcol(modello)) {
                strFormat = "%-20s%7s%9s";
                strFormatGross = "%-20s%7s%9s";
            }
            ew2.printNonFiscalLine(String.format(strFormat, "PRODOTTO", "QTA", "EURO"), NO_PARAMS);

            int lengthField = 14;
            if (lineTextPrinterProcol(modello)) {
                lengthField = 20;
            }
            ew2.printNewLine();
            Date currentDate = null;
            double totalPieces = 0;
            for (MovimentoRisto m : movimenti.toValueList()) {
                if (m.getTipo().equalsIgnoreCase("P") || m.getTipo().equalsIgnoreCase("ME")) {
                    // For P and ME rows a date heading is printed each time the insert date
                    // differs from the previous one. Rows are not regrouped, so the same date can
                    // appear again after a change.
                    if (currentDate == null || !currentDate.equals(parseFormat.parse(m.getDataIns()))) {
                        currentDate = parseFormat.parse(m.getDataIns());
                        ew2.printNewLine();
                        ew2.printNonFiscalLine(formatData.format(currentDate), NO_PARAMS);
                    }
                }
                // C and O rows are left out of both the list and the total. SC rows print no
                // quantity and add nothing to the piece count, but their amount still goes into
                // the total.
                if (!m.getTipo().equalsIgnoreCase("C") && !m.getTipo().equalsIgnoreCase("O")) {
                    if (m.getTipo().equalsIgnoreCase("SC")) {
                        ew2.printNonFiscalLine(String.format(strFormatGross, m.getDescrizioneProdottoEcr(lengthField), "", Utils.decimalFormat(m.getTotale())), NO_PARAMS);
                    } else {
                        totalPieces += m.getQty();
                        ew2.printNonFiscalLine(String.format(strFormatGross, m.getDescrizioneProdottoEcr(lengthField), m.getQtyToPrint(7), Utils.decimalFormat(m.getTotale())), NO_PARAMS);
                    }
                    totale += m.getTotale();
                }
            }
            ew2.printNewLine();

            // The total line is printed only when the cover count is above zero.
            if (coperto > 0) {
                ew2.printNonFiscalLine(strFormatRow2(14, "TOTALE ", Utils.decimalFormat(totale + 0)), NO_PARAMS);
            }
            ew2.printNewLine(2);
            String string = Utils.threeDecimalFormat(totalPieces) + " pezzi";
            // Whole quantities print without decimals, e.g. 3.0 prints as "3 pezzi".
            if (totalPieces % 1 == 0) {
                string = (int) totalPieces + " pezzi";
            }
            // The cast truncates, so any count from 1 up to just under 2 switches the word to
            // singular.
            if ((int) totalPieces == 1) {
                string = string.replace("i", "o");
            }
            ew2.printNonFiscalLine(string, NO_PARAMS);
            return ew.stampa(ew2.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("Stampa resoconto tavolo", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }
}
