package it.obvedor.wycash.printers.termic;
import android.util.SparseBooleanArray;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cat.CategoriaPrint;
import it.obvedor.wycash.models.order.OrdineWydelivery;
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
 * Prints kitchen order tickets through iWriteTermic. Each public print method opens the connection
 * itself, and its finally block releases it again, early returns included.
 */
public class TermicPrinterWorker extends AbstractPrinter {
    private final IWriteTermic iWriteTermic;
    private StpComanda stpComanda;

    /**
     * Prints the summary lines of the turn held in currentTurno, indented three spaces ("%3s" of
     * an empty string). With category summaries on, only categories of that turn print; otherwise
     * the summary tree is walked.
     */
    private void printRiepilogoTurno(TreeNode<MovimentoRisto> riepilogo, ArrayList<CategoriaPrint> riepilogoCat, SparseBooleanArray turniPrinted, AtomicInteger currentTurno) throws Exception {
        iWriteTermic.newLine();
        if (stpComanda.isCategoriaRiep()) {
            for (CategoriaPrint cat : riepilogoCat) {
                if (currentTurno.get() == cat.getTurno()) {
                    iWriteTermic.writeText(String.format("%3s %s", "", printMovimentoCategoria(cat, false)), NO_PARAMS);
                }
            }
        } else {
            boolean feedMod;
            for (TreeNode<MovimentoRisto> righeRiepilogo : riepilogo.getChildren()) {
                MovimentoRisto rr = righeRiepilogo.getValue();
                if (currentTurno.get() == rr.getnTurno()) {
                    // Only this tree branch marks the turn in turniPrinted; the category branch
                    // leaves the array untouched.
                    turniPrinted.put(currentTurno.get(), true);
                    iWriteTermic.writeText(String.format("%3s %s", "", printMovimento(rr, true)), NO_PARAMS);
                    for (TreeNode<MovimentoRisto> righeVariantiRiepilogo : righeRiepilogo.getChildren()) {
                        MovimentoRisto rv = righeVariantiRiepilogo.getValue();
                        // Modifier children print just their description. Other children print as
                        // movements, and their own children go one level deeper at six spaces.
                        if (rv.isModifierType()) {
                            iWriteTermic.writeText(String.format("%3s %s", "", rv.getDescrizioneProdotto()), NO_PARAMS);
                        } else {
                            // printMovimento gets true only when the variant quantity is not 1,
                            // e.g. qty 2 gives true and qty 1 gives false.
                            feedMod = rv.getQty() != 1;
                            iWriteTermic.writeText(String.format("%3s %s", "", printMovimento(rv, feedMod)), NO_PARAMS);
                            for (TreeNode<MovimentoRisto> mods : righeVariantiRiepilogo.getChildren()) {
                                iWriteTermic.writeText(String.format("%6s %s", "", mods.getValue().getDescrizioneProdotto()), NO_PARAMS);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints a cancellation ticket for the already printed rows of a table, room and bill. Returns
     * 0 on success, -4 when there is nothing to print, -3 on connection or I/O failure and -2 on
     * any other exception.
     */
    public TermicReplyPacketData stampaAnnulloComanda(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, OrdineWydelivery ordineWydelivery) {
        try {
            TreeNode<MovimentoRisto> movimenti = new TreeNode<>(),
                    elementsRiep = new TreeNode<>();
            ArrayList<CategoriaPrint> listCategoriePrint = new ArrayList<>(), listCategorieRiepPrint = new ArrayList<>();
            TreeNode<MovimentoRisto> callRow = dbHandler.getMovimentiRistoByTavoloAndSalaPrinted(tavolo.getId(), sala.getId(), nConto);

            AtomicDouble pezziCmd = new AtomicDouble(0f), pezziRiep = new AtomicDouble(0f);
            // Fills movimenti, elementsRiep and both category lists from callRow; pezziRiep
            // collects the piece count shown in the footer.
            createRowToPrint(callRow, movimenti, elementsRiep, listCategoriePrint, listCategorieRiepPrint, false, pezziCmd, pezziRiep);

            int actualCoperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), nConto); //Ottengo il numero dei coperti del tavolo
            if (stpComanda.getRaggruppaMovimenti())
                movimenti = WycashController.raggruppaMovimentiVariantiETurno(movimenti);
            // The summary tree is regrouped only when it has rows and a report type above 0 is
            // set.
            if (stpComanda.getRaggruppaMovimenti() && !elementsRiep.isEmpty() && stpComanda.getReportType() > 0)
                elementsRiep = WycashController.raggruppaMovimentiVariantiETurno(elementsRiep);
            // Checked before connecting, so an empty ticket never opens the printer.
            if (movimenti.isEmpty())
                return getStatusBy(-4);
            if (!this.iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
            iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
            // Centred within numChar / 2 columns, e.g. 48 columns gives 24. The same title is
            // repeated at the bottom.
            iWriteTermic.writeText(Utils.centerString("COMANDA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.newLine();
            iWriteTermic.writeDividerLine();
            printInfoTavolo(tavolo, sala, nConto, ordineWydelivery);
            if (stpComanda.getOperatorActive())
                iWriteTermic.writeText((operatore instanceof Cassiere ? "Operatore: " : "Cameriere: ") + operatore.getNominativo(), stpComanda.getParamsOperatore());
            // Covers print only when the table is not isTipoAspDom or carries a Wydelivery order
            // id, the count is positive and covers are enabled.
            if ((!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0) && actualCoperti > 0 && stpComanda.getCopertoActive())
                iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + actualCoperti, stpComanda.getParamsCoperto());
            iWriteTermic.writeDividerLine();

            AtomicInteger currentTurno = new AtomicInteger(-1);
            if (!stpComanda.isRaggruppatiCat())
                printRowsComandaNormal(movimenti, elementsRiep, listCategorieRiepPrint, null, false, 1, currentTurno);
            else
                printRowsComandaCat(listCategoriePrint, elementsRiep, listCategorieRiepPrint, null, false, 1, currentTurno);
            // The closing summary needs report type 1 and at least one of the summary tree or
            // category list to hold entries; it is always printed as single-turn here.
            if (!(elementsRiep.isEmpty() && listCategorieRiepPrint.isEmpty())) {
                if (stpComanda.getReportType() == 1) {
                    boolean multiTurno = false;
                    printRiepilogoFine(elementsRiep, listCategorieRiepPrint, new SparseBooleanArray(), multiTurno);
                }
            }

            iWriteTermic.writeDividerLine();
            iWriteTermic.newLine();
            if (stpComanda.getDataPezziActive()) {
                // Here the piece count prints only inside the date/pieces block.
                if (stpComanda.getNumPezzi())
                    iWriteTermic.writeText(writeNumPezzi(pezziRiep.get()), stpComanda.getParamsData());
                iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                iWriteTermic.newLine();
            }
            iWriteTermic.writeText(Utils.centerString("COMANDA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));

            iWriteTermic.newLine(2);
            iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
            iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
            iWriteTermic.newLine(5);
            iWriteTermic.cutPaper(stpComanda.getBeep());

            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }
    }

    /**
     * Prints one turn of a bill. With manageTurno true it advances the table to that turn,
     * otherwise it reprints it. Return codes match stampaAnnulloComanda.
     */
    public TermicReplyPacketData stampaTurno(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, int turno, boolean manageTurno) {
        try {
            TreeNode<MovimentoRisto> movimenti = new TreeNode<>(),
                    elementsRiep = new TreeNode<>();
            TreeNode<MovimentoRisto> callRow = dbHandler.getMovimentiRistoByTavoloAndSalaPrinted(tavolo.getId(), sala.getId(), nConto, turno);
            ArrayList<CategoriaPrint> listCategoriePrintRiep = new ArrayList<>();

            AtomicDouble pezziCmd = new AtomicDouble(0f), pezziRiep = new AtomicDouble(0f);
            createRowToPrint(callRow, movimenti, elementsRiep, null, listCategoriePrintRiep, false, pezziCmd, pezziRiep);
            int turniCount = dbHandler.countTurni(tavolo.getId(), sala.getId(), nConto);

            if (stpComanda.getRaggruppaMovimenti() && !elementsRiep.isEmpty() && stpComanda.getReportType() > 0)
                elementsRiep = WycashController.raggruppaMovimentiVariantiETurno(elementsRiep);
            if (stpComanda.getRaggruppaMovimenti())
                movimenti = WycashController.raggruppaMovimentiVariantiETurno(movimenti);

            int actualCoperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), nConto); //Ottengo il numero dei coperti del tavolo
            if (!movimenti.isEmpty()) {
                if (!this.iWriteTermic.connection()) {
                    return getStatusBy(-3);
                }

                if (manageTurno) {
                    iWriteTermic.writeText("AVANZA AL TURNO " + turno, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    iWriteTermic.writeText("RISTAMPA TURNO " + turno, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                }
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                printInfoTavolo(tavolo, sala, nConto, null);
                if (stpComanda.getOperatorActive())
                    iWriteTermic.writeText((operatore instanceof Cassiere ? "Operatore: " : "Cameriere: ") + operatore.getNominativo(), stpComanda.getParamsOperatore());
                // The full body prints for reprints, or on advance when the configuration asks for
                // it; otherwise only a divider follows the header.
                if (configuration.isStampaRiepilogoAvanzaTurno() || !manageTurno) {
                    // Unlike the cancellation ticket, the cover line prints here even when the
                    // count is 0.
                    if (!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0)
                        iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + actualCoperti, stpComanda.getParamsCoperto());
                    iWriteTermic.writeDividerLine();
                    // Empty summary structures are passed so no inline summary appears; the
                    // summary comes only at the end.
                    printRowsComandaNormal(movimenti, new TreeNode<>(), new ArrayList<>(), new SparseBooleanArray(), false, 1, new AtomicInteger(-1));
                    if (stpComanda.getReportType() == 1) {
                        if (!(elementsRiep.isEmpty() && listCategoriePrintRiep.isEmpty())) {
                            // Marked as multi-turn when the bill has more than one turn.
                            boolean multiTurno = turniCount > 1;
                            printRiepilogoFine(elementsRiep, listCategoriePrintRiep, new SparseBooleanArray(), multiTurno);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                    // Here the piece count does not depend on getDataPezziActive.
                    if (stpComanda.getNumPezzi())
                        iWriteTermic.writeText(writeNumPezzi(pezziRiep.get()), stpComanda.getParamsData());
                } else {
                    iWriteTermic.writeDividerLine();
                }
                if (stpComanda.getDataPezziActive()) {
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                }

                iWriteTermic.newLine(4);
                // The advance is saved after the body is written and before the cut. If the update
                // throws, the method returns -2 and the paper is not cut.
                if (manageTurno) {
                    tavolo.updateConto(nConto);
                    dbHandler.updateAvanzaTurnoByTavoloAndNConto(tavolo, turno);
                }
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
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }
    }


}
