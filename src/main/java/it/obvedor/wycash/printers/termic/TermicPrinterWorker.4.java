package it.obvedor.wycash.printers.termic;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.CategoriaPrint;
import it.obvedor.wycash.models.order.OrdineWydelivery;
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
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints restaurant tickets for one StpComanda through an IWriteTermic. Statuses come from
 * getStatusBy: 0 for printed, -3 for connection or I/O failure, -2 for any other failure.
 */
public class TermicPrinterWorker extends AbstractPrinter {

    private final IWriteTermic iWriteTermic;
    private StpComanda stpComanda;

    /**
     * Stampa messaggio sposta tavolo
     *
     * @param operatore operatore che esegue lo spostamento
     * @param tavoloSax tavolo di origine
     * @param tavoloDax tavolo di destinazione
     * @return esito della stampa
     */
    public TermicReplyPacketData stampaSpostaTavolo(OperatoreAbstract operatore, Tavolo tavoloSax, Tavolo tavoloDax) {
        try {
            if (!this.iWriteTermic.connection())
                return getStatusBy(-3);
            this.iWriteTermic.newLine(stpComanda.getSpaceStart());
            // KozenPrinter never gets the header or footer logos. Every other printer resets
            // alignment to START after each logo so the following text is not centred.
            if (!(this.iWriteTermic instanceof KozenPrinter)) {
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
            }
            this.iWriteTermic.writeText("Sposta tavolo", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            this.iWriteTermic.writeText(stpComanda.getDescrizione(), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            this.iWriteTermic.newLine();
            this.iWriteTermic.writeDividerLine();
            this.iWriteTermic.writeText("Sorgente : " + tavoloSax.getDescrizione());
            this.iWriteTermic.writeText("Destinazione : " + tavoloDax.getDescrizione());
            this.iWriteTermic.writeDividerLine();
            if (stpComanda.getOperatorActive()) { //stampa operatore
                this.iWriteTermic.newLine();
                this.iWriteTermic.writeText((operatore instanceof Cassiere ? "Operatore: " : "Cameriere: ") + operatore.getNominativo(), stpComanda.getParamsOperatore());
            }
            if (stpComanda.getDataPezziActive()) {
                this.iWriteTermic.newLine();
                this.iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
            }
            if (!(this.iWriteTermic instanceof KozenPrinter)) {
                this.iWriteTermic.newLine(1);
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                this.iWriteTermic.newLine(3);
            }
            // Three lines are always fed beyond the configured end spacing before the cut.
            this.iWriteTermic.newLine(stpComanda.getSpaceEnd() + 3);
            this.iWriteTermic.cutPaper(stpComanda.getBeep());
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            // This runs on every exit, including the early return when connection() fails, so the
            // connection is always released.
            if (this.iWriteTermic != null)
                this.iWriteTermic.disableConnection();
        }
    }



    /**
     * Splits the children of righeVen into rows printable on this station (tmpRiga) and rows for
     * the summary (tmpRigaRep or catRiepList), and adds printable amounts into tot and qty.
     * Returns true when no "P"/"PR" row was printable. Menu rows never clear the flag, so a ticket
     * holding only menus still reports empty.
     */
    private boolean createRowToPrint(TreeNode<MovimentoRisto> righeVen, TreeNode<MovimentoRisto> tmpRiga, TreeNode<MovimentoRisto> tmpRigaRep,
                                     ArrayList<CategoriaPrint> catListPrint, ArrayList<CategoriaPrint> catRiepList,
                                     boolean hasTurno,
                                     AtomicDouble tot, AtomicDouble qty) {
        boolean isEmpty = true;
        // Any report type above zero collects summary rows. Only type 2 also filters them by turno
        // when printing.
        boolean reportNumP = this.stpComanda.getReportType() > 0;
        // Tracks menu ids already counted, so a menu split into several turno groups adds its own
        // total only once.
        LongSparseArray<Boolean> idMap = new LongSparseArray<>();
        for (TreeNode<MovimentoRisto> riga : righeVen.getChildren()) {
            MovimentoRisto movR = riga.getValue();
            int tMov = movR.getnTurno();
            // Only "P", "PR" and "ME" rows are handled. Rows of any other type are ignored.
            if (movR.getTipo().equalsIgnoreCase("P") || movR.getTipo().equalsIgnoreCase("PR")) {
                if (dbHandler.canPrintProduct(movR.getIdProdotto(), stpComanda.getId())) {
                    tmpRiga.addChild(riga);
                    tot.addAndGet(getTotaleByMov(riga));
                    qty.addAndGet(movR.getQty());
                    if (stpComanda.isRaggruppatiCat() && catListPrint != null) {
                        Categoria cat = dbHandler.getCategoriaByMov(movR);
                        if (cat != null) {
                            // A separate node is built for the category list, so the node already
                            // placed in tmpRiga is not also a child in the category tree.
                            TreeNode<MovimentoRisto> tmp = new TreeNode<>(movR, null);
                            for (TreeNode<MovimentoRisto> mRiga : riga.getChildren()) {
                                tmp.addChild(mRiga.getValue());
                            }
                            // Category entries are keyed by category id and turno. The same
                            // category in two turni stays as two entries.
                            int catPosition = Utils.findItem(catListPrint, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == tMov);
                            if (catPosition >= 0)
                                catListPrint.get(catPosition).increaseQty(tmp);
                            else
                                catListPrint.add(new CategoriaPrint(cat, tmp));
                        }
                    }
                    isEmpty = false;
                } else if (reportNumP && dbHandler.canPrintRiepilogoProduct(movR.getIdProdotto(), stpComanda.getId())) {
                    if (catRiepList != null && stpComanda.isCategoriaRiep()) {
                        Categoria cat = dbHandler.getCategoriaByMov(movR);
                        if (cat != null) {
                            int catPosition = Utils.findItem(catRiepList, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == tMov);
                            if (catPosition >= 0)
                                catRiepList.get(catPosition).increaseQty(movR.getQty());
                            else
                                catRiepList.add(new CategoriaPrint(cat, movR.getnTurno(), movR.getQty()));
                        }
                    } else if (tmpRigaRep != null)
                        tmpRigaRep.addChild(riga);
                }
            } else if (movR.getTipo().equalsIgnoreCase("ME")) {
                // tmp and tmpRep start as copies of the menu row, so changing their turno leaves
                // movR untouched.
                TreeNode<MovimentoRisto> tmp = new TreeNode<>(new MovimentoRisto(movR), null);
                TreeNode<MovimentoRisto> tmpRep = new TreeNode<>(new MovimentoRisto(movR), null);
                Prodotto menu = dbHandler.getProduct(new GetById(movR.getIdProdotto()));
                for (TreeNode<MovimentoRisto> mRiga : riga.getChildren()) {
                    // Modifiers always follow their menu. Other components must be printable on
                    // this station.
                    if (mRiga.getValue().isModifierType() || dbHandler.canPrintProduct(mRiga.getValue().getIdProdotto(), stpComanda.getId())) {
                        if (hasTurno) {
                            // When the turno changes, the current group is closed and a new copy
                            // of the menu starts with the component's turno. A turno that comes
                            // back after another one starts a further group. The groups are
                            // ordered again at the end.
                            if (mRiga.getValue().getnTurno() != tmp.getValue().getnTurno()) {
                                // A group holding only modifiers is dropped.
                                if (!tmp.getChildren().isEmpty() && Utils.findItem(tmp.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                                    Collections.sort(tmp.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                                    tmpRiga.addChild(tmp);
                                }
                                MovimentoRisto turno = new MovimentoRisto(movR);
                                turno.setnTurno(mRiga.getValue().getnTurno());
                                tmp = new TreeNode<>(turno, null);
                            }
                        }
                        if (stpComanda.isRaggruppatiCat() && catListPrint != null) {
                            Categoria cat = dbHandler.getCategoriaByMov(mRiga.getValue());
                            int turno = mRiga.getValue().getnTurno();
                            if (cat != null) {
                                TreeNode<MovimentoRisto> t = new TreeNode<>(new MovimentoRisto(movR), null);
                                t.getValue().setnTurno(turno);
                                TreeNode<MovimentoRisto> tmpMe = new TreeNode<>(new MovimentoRisto(mRiga.getValue()), null);
                                for (TreeNode<MovimentoRisto> sub : mRiga.getChildren())
                                    tmpMe.addChild(new MovimentoRisto(sub.getValue()));
                                t.addChild(tmpMe);
                                int catPosition = Utils.findItem(catListPrint, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == turno);
                                if (catPosition >= 0)
                                    catListPrint.get(catPosition).increaseQty(t);
                                else
                                    catListPrint.add(new CategoriaPrint(cat, t));
                            }
                        }
                        //totale e quantità alla root del menu
                        if (!idMap.get(tmp.getValue().getId(), false)) {
                            idMap.put(tmp.getValue().getId(), true);
                            tot.addAndGet(tmp.getValue().getTotale());
                            // FRAZIONE menus, and menus whose product is not found, count the menu
                            // quantity once. Other menus count each component instead. Example: a
                            // menu of qty 1 with three components of qty 1 adds 1 for FRAZIONE,
                            // otherwise 3. getTipoMenu must be a valid MenuType ordinal.
                            if (menu == null || MenuType.values()[menu.getTipoMenu()].equals(MenuType.FRAZIONE))
                                qty.addAndGet(movR.getQty());
                        }
                        // Adds the component total plus the totals of its direct children.
                        tot.addAndGet(getTotaleByMov(mRiga));
                        if (menu == null || !MenuType.values()[menu.getTipoMenu()].equals(MenuType.FRAZIONE))
                            qty.addAndGet(mRiga.getValue().getQty());
                        tmp.addChild(mRiga);
                    } else if (tmpRigaRep != null && reportNumP && dbHandler.canPrintRiepilogoProduct(mRiga.getValue().getIdProdotto(), stpComanda.getId())) {
                        // Summary groups always split by turno, even when hasTurno is false.
                        if (mRiga.getValue().getnTurno() != tmpRep.getValue().getnTurno()) {
                            if (!tmpRep.getChildren().isEmpty() && Utils.findItem(tmpRep.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                                Collections.sort(tmpRep.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                                tmpRigaRep.addChild(tmpRep);
                            }
                            MovimentoRisto turno = new MovimentoRisto(movR);
                            turno.setnTurno(mRiga.getValue().getnTurno());
                            tmpRep = new TreeNode<>(turno, null);
                        }
                        tmpRep.addChild(mRiga);
                        // Summary categories take the category, quantity and turno of the menu
                        // row, not of the component.
                        if (catRiepList != null && stpComanda.isCategoriaRiep() && mRiga.getValue().getIdProdotto() > 0) {
                            Categoria cat = dbHandler.getCategoriaByMov(movR);
                            int catPosition = Utils.findItem(catRiepList, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == tMov);
                            if (catPosition >= 0)
                                catRiepList.get(catPosition).increaseQty(movR.getQty());
                            else
                                catRiepList.add(new CategoriaPrint(cat, movR.getnTurno(), movR.getQty()));
                        }
                    }
                }
                // Closes the last open summary group, which the loop only closes on a turno
                // change.
                if (tmpRigaRep != null) {
                    if (!tmpRep.getChildren().isEmpty() && Utils.findItem(tmpRep.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                        Collections.sort(tmpRep.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                        tmpRigaRep.addChild(tmpRep);
                    }
                }
                //Aggiungo la riga
                if (!tmp.getChildren().isEmpty() && Utils.findItem(tmp.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                    Collections.sort(tmp.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                    tmpRiga.addChild(tmp);
                }
            }
        }
        if (catListPrint != null && !catListPrint.isEmpty() && stpComanda.isRaggruppatiCat())
            Collections.sort(catListPrint, new CategoriaPrint.CatTurnCompar());
        // Orders rows by turno, so groups split from the same menu end up together.
        Collections.sort(tmpRiga.getChildren(), new RigaVenditaAbstract.TurnoTreeComparator());
        if (tmpRigaRep != null)
            Collections.sort(tmpRigaRep.getChildren(), new RigaVenditaAbstract.TurnoTreeComparator());
        if (catListPrint != null)
            Collections.sort(catListPrint, new CategoriaPrint.CatTurnCompar());
        return isEmpty;
    }

    /**
     * Goes one level deep only. Example: a row of 8.00 with modifiers of 0.50 and 1.00 gives 9.50.
     */
    private double getTotaleByMov(TreeNode<? extends RigaVenditaAbstract> mRiga) {
        double res = mRiga.getValue().getTotale();
        for (TreeNode<? extends RigaVenditaAbstract> m : mRiga.getChildren())
            res += m.getValue().getTotale();
        return res;
    }

    private String printMovimentoCategoria(CategoriaPrint movR, boolean isLarge) {
        String qty = movR.getQtyPrint();
        // The description width is numChar minus the quantity and one space, and 4 more when
        // isLarge to leave room for the turno suffix. Example: numChar 32 with qty "2" gives 30,
        // or 26 with the suffix.
        return String.format("%-" + qty.length() + "s %s", qty, movR.getDescrizione(numChar - (qty.length() + (isLarge ? 5 : 1))));
    }

    /**
     * Checks in order: the Wydelivery order, then takeaway or home delivery without a Wydelivery
     * id, then table and room only when enabled.
     */
    private void printInfoTavolo(Tavolo tavolo, Sala sala, int conto, OrdineWydelivery order) throws Exception {
        if (order != null) {
            iWriteTermic.writeText("ORDINE WYDELIVERY #" + order.getId(), stpComanda.getParamsAsporto());
            // Delivery date and time are printed only for delivery type 0.
            if (order.getTipoDelivery() == 0) {
                iWriteTermic.writeText("CONSEGNA " + order.getDataConsegna() + " " + order.getOraConsegna(), stpComanda.getParamsAsporto());
            }
        } else if (tavolo.isTipoAspDom() && tavolo.getIdOrdineWydelivery() == 0) {
            iWriteTermic.writeText((tavolo.getType().equalsIgnoreCase("A") ? "ASPORTO" : "DOMICILIO") + " NUM #" + tavolo.getNumeroAsporto(), stpComanda.getParamsAsporto(WritePrinterParams.Alignment.CENTER));
            iWriteTermic.writeText("CLIENTE :", BOLD_PARAMS);
            iWriteTermic.writeText(tavolo.getDescrizione(), stpComanda.getParamsAsporto());
            if (!StringUtils.isEmpty(tavolo.getNote())) {
                iWriteTermic.writeText("NOTE :", BOLD_PARAMS);
                iWriteTermic.writeTextMultiline(tavolo.getNote(), stpComanda.getParamsAsporto());
            }
            iWriteTermic.writeText("DATA E ORA CONSEGNA :", BOLD_PARAMS);
            iWriteTermic.writeText(tavolo.getDataoraConsegnaFormattato(mContext), stpComanda.getParamsAsporto());
        } else if (stpComanda.getTavSalaActive()) {
            // Table id 0 together with room id 0 means a counter sale.
            if (tavolo.getId() == 0 && sala.getId() == 0) {
                iWriteTermic.writeText("BANCO", stpComanda.getParamsSalaTav());
                iWriteTermic.writeText(descConto(tavolo, conto), stpComanda.getParamsSalaTav());
            } else {
                iWriteTermic.writeText("Tavolo: " + tavolo.getDescrizione(), stpComanda.getParamsSalaTav());
                iWriteTermic.writeText("Sala: " + sala.getDescrizione(), stpComanda.getParamsSalaTav());
                // The bill number is printed only when the table has more than one bill.
                if (tavolo.getId() != 0 && tavolo.numConti() > 1)
                    iWriteTermic.writeText("Conto: " + conto, stpComanda.getParamsSalaTav());
            }
        }
    }

    /**
     * With report type 2, rows whose turno is set in ridTurni are skipped. Modifiers are indented
     * 3 columns and component sub-rows 6.
     */
    private void printRiepilogoFine(TreeNode<MovimentoRisto> tmpRiga, ArrayList<CategoriaPrint> prodRid, SparseBooleanArray ridTurni, boolean hasTurno) throws Exception {
        iWriteTermic.newLine();
        iWriteTermic.writeDividerLine();
        iWriteTermic.writeText("RIEPILOGO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
        iWriteTermic.writeDividerLine();
        if (stpComanda.isCategoriaRiep()) {
            for (CategoriaPrint mRiga : prodRid) {
                if ((stpComanda.getReportType()==2) && ridTurni.get(mRiga.getTurno(), false))
                    continue;
                // The turno suffix is right-aligned in 4 columns, e.g. "  T2".
                String turno = hasTurno ? String.format("%4s", "T" + mRiga.getTurno()) : "";
                iWriteTermic.writeText(String.format(allignStart(4), printMovimentoCategoria(mRiga, hasTurno)) + turno, NO_PARAMS);
            }
        } else {
            for (TreeNode<MovimentoRisto> riga : tmpRiga.getChildren()) {
                MovimentoRisto movR = riga.getValue();
                if ((stpComanda.getReportType()==2) && ridTurni.get(movR.getnTurno(), false))
                    continue;
                String turno = hasTurno ? String.format("%4s", "T" + movR.getnTurno()) : "";
                iWriteTermic.writeText(String.format(allignStart(4), printMovimento(movR, true)) + turno, NO_PARAMS);
                for (TreeNode<MovimentoRisto> mRiga : riga.getChildren()) {
                    if (mRiga.getValue().isModifierType()) {
                        iWriteTermic.writeText(String.format("%3s %s", "", mRiga.getValue().getDescrizioneProdottoEcrNoClear()), NO_PARAMS);
                        continue;
                    }
                    // A component shows its quantity only when it is not 1. Root rows always show
                    // it.
                    iWriteTermic.writeText(String.format(allignStart(4), printMovimento(mRiga.getValue(), mRiga.getValue().getQty() != 1)) + turno, NO_PARAMS);
                    for (TreeNode<MovimentoRisto> sub : mRiga.getChildren()) {
                        iWriteTermic.writeText(String.format("%6s %s", "", sub.getValue().getDescrizioneProdottoEcrNoClear()), NO_PARAMS);
                    }
                }
            }
        }
    }
}
