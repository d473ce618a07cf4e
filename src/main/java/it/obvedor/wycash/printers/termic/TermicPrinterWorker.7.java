package it.obvedor.wycash.printers.termic;

import android.util.SparseBooleanArray;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cat.CategoriaPrint;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is the thermal-printer implementation of the order, cancellation, banknote-case and
 * drawer-inventory receipts. Every public print method releases the printer connection in its
 * finally block.
 */
public class TermicPrinterWorker extends AbstractPrinter {

    private final IWriteTermic iWriteTermic;
    private StpComanda stpComanda;

    /**
     * This prints a cancellation slip for the movements stored under the given timestamp. It
     * returns 0 on success, -4 when nothing is printable, -3 on connection or I/O failure and -2
     * on any other exception.
     */
    public TermicReplyPacketData stampaAnnulloPietanza(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int numCoperti, long idPietanza, long timestamp) {
        try {
            TreeNode<MovimentoRisto> comandaToPrint = new TreeNode<>();
            TreeNode<MovimentoRisto> comandaAllPR = new TreeNode<>();
            TreeNode<MovimentoRisto> pietanzeObject = dbHandler.getMovimentBy(timestamp);
            ArrayList<CategoriaPrint> categoriaPrint = new ArrayList<>();
            int turni = dbHandler.countTurni(tavolo.getId(), sala.getId(), numCoperti);
            boolean haveVarianti = createRowToPrint(pietanzeObject, comandaToPrint, comandaAllPR, null, categoriaPrint, turni > 0, new AtomicDouble(0), new AtomicDouble(0));
            // With nothing to print, -4 is returned before any connection is opened.
            if (!comandaToPrint.isEmpty()) {
                // A failed connection returns the same -3 as an IOException during printing. The
                // finally block still calls disableConnection.
                if (!iWriteTermic.connection())
                    return getStatusBy(-3);
                iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                printInfoTavolo(tavolo, sala, numCoperti, null);
                // A Cassiere is labelled "Operatore:"; any other operator is labelled
                // "Camerieri:".
                if (stpComanda.getOperatorActive())
                    iWriteTermic.writeText((operatoreAbstract instanceof Cassiere) ? "Operatore: " + operatoreAbstract.getNominativo() : "Camerieri: " + operatoreAbstract.getNominativo(), stpComanda.getParamsOperatore());
                iWriteTermic.writeDividerLine();
                // The reference line is printed only when createRowToPrint reports variants. It is
                // skipped without notice if the movement or its product cannot be found.
                if (haveVarianti) {
                    MovimentoRisto movimentoRisto = dbHandler.getMovimentoRistoById(idPietanza);
                    if (movimentoRisto != null) {
                        Prodotto prodotto = dbHandler.getProduct(new GetById(movimentoRisto.getIdProdotto()));
                        if (prodotto != null) {
                            iWriteTermic.writeText("Riferimento pietanza : " + prodotto.getDescrizione(), new WritePrinterParams(stpComanda.getReportType() == 1));
                            iWriteTermic.writeDividerLine();
                        }
                    }
                }
                TreeNode<MovimentoRisto> comanda = new TreeNode<>();
                ArrayList<CategoriaPrint> daStampare = new ArrayList<>();
                SparseBooleanArray multipli = new SparseBooleanArray();
                boolean haveTurni = dbHandler.haveTurni(tavolo);
                AtomicInteger splittaId = new AtomicInteger(-1);

                printRowsComandaNormal(comandaToPrint, comanda, daStampare, multipli, haveTurni, turni, splittaId);

                //RIEPILOGO FINE SOLO SE INDICATO DA CONFIGURAZIONE
                if (stpComanda.getReportType() == 1) {
                    // The final summary needs reportType 1 and at least one collected row or
                    // category.
                    if (!comandaAllPR.isEmpty() || !categoriaPrint.isEmpty()) {
                        // The summary gets a new SparseBooleanArray, so flags set in multipli
                        // while printing the rows do not carry over.
                        printRiepilogoFine(comandaAllPR, categoriaPrint, new SparseBooleanArray(), turni > 1);
                    }
                }
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                //Date Time
                if (stpComanda.getDataPezziActive())
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                iWriteTermic.newLine();
                // The cancellation heading is repeated at the bottom so it appears at both ends of
                // the slip.
                iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine(5);
                iWriteTermic.cutPaper(stpComanda.getBeep());
                return getStatusBy(0);
            } else
                return getStatusBy(-4);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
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
     * This prints an order slip for an edited dish: a positive qta is printed as a new order and a
     * negative one as a cancellation. It returns the same status codes as stampaAnnulloPietanza.
     */
    public TermicReplyPacketData stampaEditPietanza(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int numero_coperti, MovimentoRisto pietanza, double qta) {
        try {
            TreeNode<MovimentoRisto> comandaToPrint = new TreeNode<>();
            TreeNode<MovimentoRisto> comandaAllPR = new TreeNode<>();
            TreeNode<MovimentoRisto> pietanzaEdit = dbHandler.getMovimentBy(pietanza);
            ArrayList<CategoriaPrint> categoriaPrints = new ArrayList<>();
            int turni = dbHandler.countTurni(tavolo.getId(), sala.getId(), numero_coperti);
            final AtomicDouble totaleQta = new AtomicDouble(0f);
            final AtomicDouble simboloValuta = new AtomicDouble(0f);

            // Every movement in the tree, variants included, gets the absolute edited quantity, so
            // a cancellation prints positive quantities. The sign of qta only picks the heading
            // and the closing line.
            for (MovimentoRisto m : pietanzaEdit.toValueList()) {
                m.updateQty(Math.abs(qta));
            }
            boolean haveVarianti = createRowToPrint(pietanzaEdit, comandaToPrint, comandaAllPR, null, categoriaPrints, turni > 1, totaleQta, simboloValuta);
            if (!comandaToPrint.isEmpty()) {
                if (!iWriteTermic.connection())
                    return getStatusBy(-3);
                // Only a positive qta opens a new order. Zero falls into the cancellation heading,
                // but the closing "PIETANZA ANNULLATA" line is printed only when qta is below
                // zero.
                if (qta > 0) {
                    // The order counter is incremented and saved before anything is printed, even
                    // when incremental numbering is off. A print that fails after this point still
                    // uses up a number.
                    int p = (int) Utils.LoadPreferences("NUMERAZIONE_COMANDE_INCREMENTALE", mContext, "int", 0);
                    p++;
                    Utils.SavePreference("NUMERAZIONE_COMANDE_INCREMENTALE", p, mContext);
                    iWriteTermic.writeText("COMANDA " + (configuration.isNumerazioneComandaIncrementale() ? "#" + p : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                } else
                    iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                printInfoTavolo(tavolo, sala, numero_coperti, null);
                if (stpComanda.getOperatorActive())
                    iWriteTermic.writeText((operatoreAbstract instanceof Cassiere) ? "Operatore: " + operatoreAbstract.getNominativo() : "Camerieri: " + operatoreAbstract.getNominativo(), stpComanda.getParamsOperatore());
                iWriteTermic.writeDividerLine();
                if (haveVarianti) {
                    // Here the referenced dish is found through the edited movement's riferimento,
                    // not through a separate id as in the cancellation slip.
                    MovimentoRisto movimentoRisto = dbHandler.getMovimentoRistoById(pietanza.getRiferimento());
                    if (movimentoRisto != null) {
                        Prodotto prodotto = dbHandler.getProduct(new GetById(movimentoRisto.getIdProdotto()));
                        if (prodotto != null) {
                            iWriteTermic.writeText("Riferimento pietanza : " + prodotto.getDescrizione(), new WritePrinterParams(stpComanda.getReportType() == 1));
                            iWriteTermic.writeDividerLine();
                        }
                    }
                }
                TreeNode<MovimentoRisto> comanda = new TreeNode<>();
                ArrayList<CategoriaPrint> daStampare = new ArrayList<>();
                SparseBooleanArray multipli = new SparseBooleanArray();
                boolean haveTurni = turni > 1;
                AtomicInteger splittaId = new AtomicInteger(-1);

                printRowsComandaNormal(comandaToPrint, comanda, daStampare, multipli, haveTurni, turni, splittaId);

                //RIEPILOGO FINE SOLO SE INDICATO DA CONFIGURAZIONE
                if (stpComanda.getReportType() == 1) {
                    if (!comandaAllPR.isEmpty() || !categoriaPrints.isEmpty())
                        printRiepilogoFine(comandaAllPR, categoriaPrints, new SparseBooleanArray(), turni > 1);
                }

                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                //Date Time
                if (stpComanda.getDataPezziActive())
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                iWriteTermic.newLine();

                //Se la quantita è minore di 0 allora la pietanza viene annullata
                if (qta < 0)
                    iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));

                iWriteTermic.newLine(5);
                iWriteTermic.cutPaper(stpComanda.getBeep());
                return getStatusBy(0);
            } else
                return getStatusBy(-4);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public ReplyPacketData stampaImportoFunzioniGlory(double totale, int pezziTotali) {
        // Unlike the order slips, this receipt and the inventory do not feed or cut the paper.
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            // Any count other than exactly 1, including 0, prints the case-removed heading.
            if (pezziTotali != 1) {
                iWriteTermic.writeText("VALIGIA RIMOSSA", BOLD_CENTER_PARAMS);
            } else {
                iWriteTermic.writeText("ARCHIVIAZIONE BANCONOTE", BOLD_CENTER_PARAMS);
            }
            iWriteTermic.newLine(2);
            iWriteTermic.writeText(String.format(formatRow2(12), "IMPORTO VALIGIA", Utils.decimalFormat(totale)), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText(DateController.internTodayNoSec(), NO_PARAMS_CENTER);
            iWriteTermic.newLine();
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public ReplyPacketData stampaInventarioCassettoAutomatico(Cassiere cassiere, ArrayList<ItemDenominationStampa> itemDenominationList, ArrayList<ItemDenominationStampa> massimoCassetto) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Stampa inventario", BOLD_CENTER_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Data : " + printCurrentDataTime(mContext), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Cassiere : " + cassiere.getNominativo(), NO_PARAMS);
            iWriteTermic.newLine();
            // There are four columns: description (width set by allignStart), pieces, total and
            // tipo. Header and data rows share this format, so they line up.
            String rowFormat = allignStart(26) + "%-4s%15s%7s";
            iWriteTermic.writeText(String.format(rowFormat, "Descrizione", "Pz.", "Total", "Tipo"), BOLD_PARAMS);
            iWriteTermic.writeDividerLine();

            double totaleCassetto = 0, totaleValigia = 0, totaleOverflow = 0;
            int totalPezziCassetto = 0, totalPezziOverflow = 0, totalPezziValigia = 0, totalPezziAll = 0;

            for (ItemDenominationStampa i : itemDenominationList) {
                ItemDenominationStampa tmp = null;
                for (ItemDenominationStampa m : massimoCassetto)
                    if (m.getValue() == i.getValue()) {
                        tmp = m;
                        break;
                    }
                // The drawer count for a denomination comes from the first entry in
                // massimoCassetto with the same value. A denomination with no match has 0 in the
                // drawer, so all its pieces go to overflow or case.
                int pezziCassetto = (tmp != null) ? tmp.getPezzi() : 0; // pezzi di quel taglio che vanno in cassetto
                totalPezziCassetto += pezziCassetto;
                int pezziOverFlowOrValigia = i.getPezzi() - pezziCassetto; // pezzi di quel taglio che vanno in overflow o valigia
                int totalOverFlowOrValigia = i.getPezzi(); // pezzi totali di quel taglio
                totalPezziAll += totalOverFlowOrValigia;
                // Denomination values are in cents, so each subtotal is value × pieces / 100,
                // rounded to two decimals; for example, value 500 with 3 pieces gives 15.00.
                double subTotalCassetto = Precision.round(((double) i.getValue() * pezziCassetto) / 100.0, 2, 4);
                double subTotalOverFlowOrValigia = Precision.round(((double) i.getValue() * pezziOverFlowOrValigia) / 100.0, 2, 4);
                // The running totals add unrounded amounts and are rounded only when the SUBTOTAL
                // and TOTAL rows are printed, so the printed total can differ from the sum of the
                // printed row subtotals.
                double totalSoldiOverFlowOrValigia = (double) pezziOverFlowOrValigia * ((double) i.getValue() / 100.0);
                // Only the tipo "OF" counts as overflow; every other tipo is added to the case
                // totals.
                if (i.getTipo().equals("OF")) {
                    totalPezziOverflow += (pezziOverFlowOrValigia);
                    totaleOverflow += totalSoldiOverFlowOrValigia;
                } else {
                    totalPezziValigia += (pezziOverFlowOrValigia);
                    totaleValigia += totalSoldiOverFlowOrValigia;
                }
                totaleCassetto += (double) pezziCassetto * ((double) i.getValue() / 100.0);
                // A denomination can print on two rows, one "CA" row for the drawer and one row
                // with its own tipo for the rest. Rows with zero pieces are skipped.
                if (pezziCassetto != 0)
                    iWriteTermic.writeText(String.format(rowFormat, Utils.decimalFormat((double) i.getValue() / 100), pezziCassetto, Utils.decimalFormat(subTotalCassetto), "CA"), NO_PARAMS);
                if (pezziOverFlowOrValigia != 0)
                    iWriteTermic.writeText(String.format(rowFormat, Utils.decimalFormat((double) i.getValue() / 100), pezziOverFlowOrValigia, Utils.decimalFormat(subTotalOverFlowOrValigia), i.getTipo()), NO_PARAMS);
            }
            iWriteTermic.newLine();
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("LEGENDA", BOLD_PARAMS);
            iWriteTermic.writeText("CA = CASSETTO", NO_PARAMS);
            iWriteTermic.writeText("OF = OVERFLOW", NO_PARAMS);
            iWriteTermic.writeText("VA = VALIGIA", NO_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("SUBTOTAL", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(rowFormat, "CASSETTO", totalPezziCassetto, Precision.round(totaleCassetto, 2, 4), ""), NO_PARAMS);
            iWriteTermic.writeText(String.format(rowFormat, "VALIGIA", totalPezziValigia, Precision.round(totaleValigia, 2, 4), ""), NO_PARAMS);
            iWriteTermic.writeText(String.format(rowFormat, "OVERFLOW", totalPezziOverflow, Precision.round(totaleOverflow, 2, 4), ""), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(rowFormat, "TOTAL", totalPezziAll, Precision.round(totaleCassetto + totaleOverflow + totaleValigia, 2, 4), ""), NO_PARAMS);
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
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
