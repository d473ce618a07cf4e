package it.obvedor.wycash.printers.termic;

import android.util.SparseBooleanArray;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cat.CategoriaPrint;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Turno;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Prints comande on an ESC/POS thermal printer through IWriteTermic.
 */
public class TermicPrinterWorker extends AbstractPrinter {

    private final IWriteTermic iWriteTermic;
    private StpComanda stpComanda;


    /**
     * Prints stpComanda.getCopie() copies of the comanda for a table. It returns status 0 on
     * success, -4 when there is nothing to print, -3 on connection or IO failure, and -2 on any
     * other error.
     */
    public TermicReplyPacketData stampaComanda(OperatoreAbstract oa, Tavolo curTavolo, Sala curSala, int qtarda, OrdineWydelivery wydelivery, boolean allFatt, MovTypeConto mType, boolean all) {
        TermicReplyPacketData ret;
        try {
            int maxTurno = dbHandler.countTurni(curTavolo.getId(), curSala.getId(), qtarda);
            ArrayList<Turno> turni = dbHandler.getTurniByTavoloAndSala(curTavolo.getId(), curSala.getId(), qtarda, false);
            // The movements count as split across turns when there is more than one turn row. Turn
            // headings print if this is set or if maxTurno > 1.
            final boolean splitted = turni != null && (turni.size() > 1);

            AtomicDouble totPezzi = new AtomicDouble(0);
            AtomicDouble totaleComanda = new AtomicDouble(0);
            TreeNode<MovimentoRisto> movOrdinati = dbHandler.getMovimentiRistoByTavoloAndSalaToPrint(curTavolo.getId(), curSala.getId(), qtarda,all,mType);
            TreeNode<MovimentoRisto> movOrdinatiLst = new TreeNode<>();
            TreeNode<MovimentoRisto> movOrdinatiLstOrdinato = new TreeNode<>();
            ArrayList<CategoriaPrint> categorieRianepilogo = new ArrayList<>();
            ArrayList<CategoriaPrint> listaCategoriePrint = new ArrayList<>();
            SparseBooleanArray turniPrint = new SparseBooleanArray();
            createRowToPrint(movOrdinati, movOrdinatiLst, movOrdinatiLstOrdinato, listaCategoriePrint, categorieRianepilogo, splitted, totaleComanda, totPezzi);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(curTavolo.getId(), curSala.getId(), qtarda);
            // The grouping either regroups rows inside each category or replaces the flat list,
            // depending on isRaggruppatiCat. The summary list is grouped only when a report type
            // is set.
            if (stpComanda.getRaggruppaMovimenti()) {
                if (stpComanda.isRaggruppatiCat()) {
                    WycashController.raggruppaMovimentiVariantiETurnoPerCat(listaCategoriePrint);
                } else {
                    movOrdinatiLst = WycashController.raggruppaMovimentiVariantiETurno(movOrdinatiLst);
                }
            }
            if(stpComanda.getRaggruppaMovimenti() && stpComanda.getReportType()>0){
                movOrdinatiLstOrdinato=WycashController.raggruppaMovimentiVariantiETurno(movOrdinatiLstOrdinato);
            }

            // nothing to print
            if (movOrdinatiLst.isEmpty()) {
                return getStatusBy(-4);
            }
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            int currentNumerazioneComande = ((int) Utils.LoadPreferences("NUMERAZIONE_COMANDE_INCREMENTALE", mContext, "int", 0)) + 1;
            for (int x = 1; x <= stpComanda.getCopie(); x++) {
                iWriteTermic.newLine(stpComanda.getSpaceStart());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                iWriteTermic.writeText((allFatt ? "RISTAMPA " : "") + "COMANDA " + ((!allFatt&&configuration.isNumerazioneComandaIncrementale()) ? "#" + currentNumerazioneComande : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText(stpComanda.getDescrizione(), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                printInfoTavolo(curTavolo, curSala, qtarda, wydelivery);
                if (stpComanda.getOperatorActive()) {
                    iWriteTermic.writeText((oa instanceof Cassiere ? "Operatore: " : "Cameriere: ") + oa.getNominativo(), stpComanda.getParamsOperatore());
                }
                // Covers print unless the table is a takeaway/delivery one with no delivery order
                // id.
                if (((!curTavolo.isTipoAspDom() || curTavolo.getIdOrdineWydelivery() != 0)) && stpComanda.getCopertoActive()) {
                    iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + coperti, stpComanda.getParamsCoperto());
                }
                iWriteTermic.writeDividerLine();
                // Reset on each copy so that the first row of every copy gets its turn heading
                // again. -1 never equals turn 0, the immediate-exit turn.
                AtomicInteger curTurno = new AtomicInteger(-1);
                if (!stpComanda.isRaggruppatiCat()) {
                    printRowsComandaNormal(movOrdinatiLst, movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, splitted, maxTurno, curTurno);
                } else {
                    printRowsComandaCat(listaCategoriePrint, movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, splitted, maxTurno, curTurno);
                }
                if (!movOrdinatiLstOrdinato.isEmpty() || !categorieRianepilogo.isEmpty()) {
                    if (stpComanda.getReportType() == 2) {
                        //STAMPA QUANTITA FINO ALL'ULTIMA
                        printRiepilogoTurno(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, curTurno);
                    }
                    // The final summary prints when a report type is set, or when the number of
                    // turns given a heading differs from the turn count read at the start.
                    if(stpComanda.getReportType()>0||turniPrint.size()!=maxTurno) {
                        printRiepilogoFine(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, maxTurno > 1);
                    }
                }
                iWriteTermic.writeDividerLine();
                if(stpComanda.getStampaPrezzi()) {
                    String totale="TOTALE " + String.format(allignEnd(7), Utils.decimalFormat(totaleComanda.get()));
                    iWriteTermic.writeText(totale, DHEIGHT_PARAMS);
                    iWriteTermic.writeDividerLine();
                }
                iWriteTermic.newLine();
                if (stpComanda.getDataPezziActive()) {
                    if (stpComanda.getNumPezzi()) {
                        iWriteTermic.writeText(writeNumPezzi(totPezzi.get()), stpComanda.getParamsData());
                    }
                    iWriteTermic.newLine();
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                }
                // A ticket number prints only for table id 0 that is not takeaway/delivery, has no
                // delivery order and does not have tickets disabled. Setting 1 passes no
                // description to GetTicket, and other values pass this comanda's description.
                if (configuration.getStampaTicketComande() > 0 && curTavolo.getId() == 0 && !curTavolo.isTipoAspDom() && wydelivery == null&&!curTavolo.isTicketAccontoDisabled()) {
                    iWriteTermic.newLine();
                    iWriteTermic.writeText("TICKET NUMERO", DHEIGHT_CENTER_PARAMS);
                    iWriteTermic.writeText(String.valueOf(ComandeController.GetTicket(mContext, configuration.getStampaTicketComande() == 1 ? "" : stpComanda.getDescrizione())), DHEIGHT_CENTER_PARAMS);
                }
                // KozenPrinter skips the footer logo and its surrounding blank lines.
                if (!(iWriteTermic instanceof KozenPrinter)) {
                    iWriteTermic.newLine(1);
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                    iWriteTermic.newLine(3);
                }
                // Two lines are always fed beyond the configured end space before the cut.
                iWriteTermic.newLine(stpComanda.getSpaceEnd() + 2);
                iWriteTermic.cutPaper(stpComanda.getBeep());
            }
            if (!allFatt) {
                Utils.SavePreference("NUMERAZIONE_COMANDE_INCREMENTALE", currentNumerazioneComande, mContext);
            }
            ret = getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            ret = getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            ret = getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        return ret;
    }

    private void printRowsComandaCat(ArrayList<CategoriaPrint> listaCategoriePrint, TreeNode<MovimentoRisto> movOrdinatiLstOrdinato, ArrayList<CategoriaPrint> categorieRianepilogo, SparseBooleanArray turniPrint, boolean splitted, int maxTurno, AtomicInteger curTurno) throws Exception {
        AtomicLong prevRif = new AtomicLong(-1);
        AtomicLong tmpRifine = new AtomicLong(-1);
        for (CategoriaPrint cat : listaCategoriePrint) {
            // Reset for each category, so the first MR row of a category always reprints its
            // parent item.
            prevRif.set(-1);
            if (curTurno.get() != cat.getTurno() && (maxTurno > 1 || splitted)) {
                iWriteTermic.newLine();
                if(cat.getTurno() == 0) {
                    iWriteTermic.writeText(" ** " + configuration.getDescUscitaImmediata() + " ** ", stpComanda.getParamsTurno());
                }else{
                    iWriteTermic.writeText(" ** TURNO " + cat.getTurno() + " ** ", stpComanda.getParamsTurno());
                }
                iWriteTermic.newLine();
                // Records that this turn got a heading. Only the key matters to the size check in
                // stampaComanda.
                turniPrint.put(cat.getTurno(), false);
            }
            iWriteTermic.writeText(cat.getDescrizione(), BOLD_DHEIGHT_PARAMS);
            ArrayList<TreeNode<MovimentoRisto>> movimentiCat=cat.getListMovAss().getChildren();
            for (int y = 0; y < movimentiCat.size(); y++) {
                printRowComanda(prevRif, movimentiCat.get(y));
                // A blank line separates rows only between rows, never after the last row of a
                // category.
                if (stpComanda.getRigaVuota() && y + 1 < movimentiCat.size()) {
                    iWriteTermic.newLine();
                }
            }
            curTurno.set(cat.getTurno());
            tmpRifine.set(-1);
            // A turn summary follows the last category of a turn, except for turn 0, when report
            // type is 2 and there is something to summarise. Otherwise a blank line separates
            // categories, with none after the last one.
            if(maxTurno!=1 && curTurno.get()!=0 && (listaCategoriePrint.indexOf(cat)==listaCategoriePrint.size()-1||(listaCategoriePrint.size()>listaCategoriePrint.indexOf(cat)+1&&curTurno.get()!=listaCategoriePrint.get(listaCategoriePrint.indexOf(cat)+1).getTurno()))&&stpComanda.getReportType()==2&&(!movOrdinatiLstOrdinato.isEmpty()||!categorieRianepilogo.isEmpty())) {
                printRiepilogoTurno(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, curTurno);
            }else if(listaCategoriePrint.indexOf(cat)!=listaCategoriePrint.size()-1) {
                iWriteTermic.newLine();
            }
        }
    }

    private void printRowsComandaNormal(TreeNode<MovimentoRisto> movOrdinatiLst, TreeNode<MovimentoRisto> movOrdinatiLstOrdinato, ArrayList<CategoriaPrint> categorieRianepilogo, SparseBooleanArray turniPrint, boolean splitted, int maxTurno, AtomicInteger curTurno) throws Exception {
        AtomicLong prevRif = new AtomicLong(-1);
        int lst = movOrdinatiLst.getChildren().size();
        for (TreeNode<MovimentoRisto> curMov : movOrdinatiLst.getChildren()) {
            MovimentoRisto mv = curMov.getValue();
            if (curTurno.get() != mv.getnTurno() && (maxTurno > 1 || splitted)) {
                iWriteTermic.newLine();
                if(mv.getnTurno()==0) {
                    iWriteTermic.writeText(" ** " + configuration.getDescUscitaImmediata() + " ** ", stpComanda.getParamsTurno());
                }else{
                    iWriteTermic.writeText(" ** TURNO " + mv.getnTurno() + " ** ", stpComanda.getParamsTurno());
                }
                iWriteTermic.newLine();
                turniPrint.put(mv.getnTurno(), false);
            }
            printRowComanda(prevRif, curMov);
            curTurno.set(mv.getnTurno());
            // Unlike the category layout, prevRif is not reset here. With rigaVuota set, a blank
            // line also follows the last row.
            if(maxTurno!=1 && curTurno.get()!=0 &&stpComanda.getReportType()==2&&(!movOrdinatiLstOrdinato.isEmpty()||!categorieRianepilogo.isEmpty())) {
                int postion = movOrdinatiLst.getChildren().indexOf(curMov);
                // summary only where the next movement starts a different turn
                if (postion == lst || (lst > (postion + 1) && curTurno.get() != movOrdinatiLst.getChildren().get(postion + 1).getValue().getnTurno())) {
                    printRiepilogoTurno(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, curTurno);
                }
            }else if(stpComanda.getRigaVuota()){
                iWriteTermic.newLine();
            }

        }
    }

    private void printRowComanda(AtomicLong prevRif, TreeNode<MovimentoRisto> curMov) throws Exception{
        MovimentoRisto mv = curMov.getValue();
        int allinemento = 6;
        if (mv.getTipo().equalsIgnoreCase("MR")) {
            // An MR row reprints its parent item only when its riferimento differs from the last
            // one seen. Consecutive rows of the same parent share one parent line.
            if (prevRif.get() != mv.getRiferimento()) {
                prevRif.set(mv.getRiferimento());
                if (curMov.getParent() != null && curMov.getParent().getValue() != null) {
                    printPietanzaCustomPrinter(true, stpComanda.getParamsPietanze(), (RigaVenditaAbstract) curMov.getParent().getValue(), stpComanda.getStampaPrezzi(), false);
                }
            }
        } else if (mv.getTipo().equalsIgnoreCase("ME")) {
            // An ME row records its riferimento so that a following MR row with the same
            // riferimento does not print the parent again.
            prevRif.set(mv.getRiferimento());
        } else {
            // Rows that are neither MR nor ME indent their modifiers by 3 instead of 6.
            allinemento = 3;
        }
        //Scrivo il movimento entrato
        printPietanzaCustomPrinter(true, stpComanda.getParamsPietanze(), mv, stpComanda.getStampaPrezzi(), false);
        for (TreeNode<MovimentoRisto> varianti : curMov.getChildren()) {
            if (varianti.getValue().isModifierType()) {
                // The empty string padded to allinemento, plus the separator space, gives an
                // indent of allinemento + 1. For example, 6 gives 7 leading spaces.
                String descrizioneComposizione = String.format("%" + allinemento + "s %s", "", varianti.getValue().getDescrizioneProdottoEcrNoClear());
                if (stpComanda.getStampaPrezzi() && varianti.getValue().getTotale() != 0) {
                    // The text is cut to 14 columns for large variant text and 33 otherwise, then
                    // a space and an 8-wide right-aligned price follow: 33 + 1 + 8 = 42 columns.
                    // With VarComAlign > 0 the text is not padded, so the price follows the text
                    // directly. Otherwise the price sits in a fixed column.
                    if(stpComanda.getVarComAlign()>0)
                        descrizioneComposizione = Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33)
                            + " " + String.format("%8s", Utils.decimalFormat(varianti.getValue().getTotale()));
                    else
                        descrizioneComposizione = String.format("%-" + (stpComanda.getVarComTextSize() > 1 ? 14 : 33) + "s",Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33))
                                + " " + String.format("%8s", Utils.decimalFormat(varianti.getValue().getTotale()));
                }
                iWriteTermic.writeText(descrizioneComposizione, stpComanda.getParamsVarCom());
            } else {
                // The first argument is true only when the quantity differs from 1.
                printPietanzaCustomPrinter(varianti.getValue().getQty() != 1, stpComanda.getParamsPietanze(), varianti.getValue(), stpComanda.getStampaPrezzi(), false);
                for (TreeNode<MovimentoRisto> composto : varianti.getChildren()) {
                    String descrizioneComposizione = String.format("%6s %s", "", composto.getValue().getDescrizioneProdottoEcrNoClear());
                    if (stpComanda.getStampaPrezzi() && composto.getValue().getTotale() != 0) {
                        if(stpComanda.getVarComAlign()>0)
                            descrizioneComposizione = Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33)
                                + " " + String.format("%8s", Utils.decimalFormat(composto.getValue().getTotale()));
                        else
                            descrizioneComposizione = String.format("%-" + (stpComanda.getVarComTextSize() > 1 ? 14 : 33) + "s",Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33))
                                + " " + String.format("%8s", Utils.decimalFormat(composto.getValue().getTotale()));
                    }
                    iWriteTermic.writeText(descrizioneComposizione, stpComanda.getParamsVarCom());
                }
            }
        }
    }
}
