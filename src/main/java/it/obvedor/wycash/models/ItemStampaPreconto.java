/*
 * Holds what a preconto print needs: the operator, Tavolo, Sala, account number, coperti, copy
 * count, and an optional payment and total. The sale rows are grouped once in the constructor
 * through WycashController.raggruppaMovimenti. getMovimentRisto flattens and sorts them on each
 * call, and getResto derives change from totale and pagamento.
 */
package it.obvedor.wycash.models;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Collections;

public class ItemStampaPreconto {

    private final OperatoreAbstract operatore;
    private final Tavolo tavolo;
    private final Sala sala;
    private final double totale, pagamento;
    private final int nConto, copie;
    private final int numeroCopertiRomana;

    private final TreeNode<? extends RigaVenditaAbstract> movimentRisto;
    /**
     * Forwards with pagamento and totale both 0, so items built this way report a total of 0 and a
     * change of 0.
     */
    public ItemStampaPreconto(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, int numeroCopertiRomana, int copie, boolean raggruppa, TreeNode<? extends RigaVenditaAbstract> rigaVenditaAbstractTreeNode) {
        this(operatore, tavolo, sala, nConto, numeroCopertiRomana, copie, raggruppa, 0, 0, rigaVenditaAbstractTreeNode);
    }

    public ItemStampaPreconto(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, int numeroCopertiRomana, int copie, boolean raggruppa, double pagamento, double totale, TreeNode<? extends RigaVenditaAbstract> rigaVenditaAbstractTreeNode) {
        this.operatore = operatore;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
        this.copie = copie;
        this.numeroCopertiRomana = numeroCopertiRomana;
        this.pagamento = pagamento;
        this.totale = totale;
        // Grouping runs once here, with the raggruppa flag and a fixed false, and the getters read
        // only the stored result.
        movimentRisto = WycashController.raggruppaMovimenti(rigaVenditaAbstractTreeNode, raggruppa, false);
    }

    public OperatoreAbstract getOperatore() {
        return operatore;
    }

    public Tavolo getTavolo() {
        return tavolo;
    }

    public Sala getSala() {
        return sala;
    }

    public int getnConto() {
        return nConto;
    }

    public int getNumeroCopertiRomana() {
        return numeroCopertiRomana;
    }

    public ArrayList<? extends RigaVenditaAbstract> getMovimentRisto() {
        // Flattens the stored tree with toValueList and sorts that list with
        // RiferimentoTreeComparator on every call.
        ArrayList<? extends RigaVenditaAbstract> riga =  movimentRisto.toValueList();
        Collections.sort(riga, new RigaVenditaAbstract.RiferimentoTreeComparator());
        return riga;
    }

    public double getTotale() {
        return totale;
    }

    public double getResto(){
        // A zero or negative pagamento yields 0, which covers every item built by the shorter
        // constructor. Only a positive pagamento reaches Utils.substract, with totale passed
        // first.
        return pagamento > 0 ? Utils.substract(totale, pagamento) : 0;
    }
    public double getPagamento(){
        return pagamento;
    }

    public int getCopie() {
        return copie;
    }
}
