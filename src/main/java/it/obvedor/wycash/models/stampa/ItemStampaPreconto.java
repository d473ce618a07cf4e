/*
 * Carries what a pre-bill print needs: the base table data plus the sale rows, total, amount
 * tendered, number of copies and a cover count. The three constructors chain, and the shorter ones
 * supply 0.0 for payment and total and no deposit. The row tree is grouped once at construction by
 * WycashController.raggruppaMovimenti, and only the grouped result is kept. getMovimentRisto
 * flattens and sorts that tree for printing, and getResto derives change from the total and
 * payment.
 */
package it.obvedor.wycash.models.stampa;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Item destinato alla stampa del preconto
 */
public class ItemStampaPreconto extends ItemStampa {
    private final TreeNode<? extends RigaVenditaAbstract> movimentRisto;
    private final double totale;
    private final double pagamento;
    private final int copie;
    private final int numeroCopertiRomana;


    public ItemStampaPreconto(OperatoreAbstract o, Tavolo selectedTavolo, Sala selectedSala, int nump, int numeroCopertiRomana, int number, boolean hide_articoli_omaggio, TreeNode<? extends RigaVenditaAbstract> movimentRisto) {
        // With both payment and total at 0.0, getTotale returns 0 and getResto returns 0.
        this(o, selectedTavolo, selectedSala, nump, numeroCopertiRomana, number, hide_articoli_omaggio, 0.0, 0.0, movimentRisto);
    }

    public ItemStampaPreconto(OperatoreAbstract o, Tavolo selectedTavolo, Sala selectedSala, int nump, int numeroCopertiRomana, int number, boolean hide_articoli_omaggio, double paga, double totale, TreeNode<? extends RigaVenditaAbstract> movimentRisto) {
        // Adds no deposit: a null acconto with VenTypeAcconto.NOTHING.
        this(o, selectedTavolo, selectedSala, nump, numeroCopertiRomana, number, hide_articoli_omaggio, paga, totale, movimentRisto, null, VenTypeAcconto.NOTHING);
    }

    public ItemStampaPreconto(OperatoreAbstract o, Tavolo selectedTavolo, Sala selectedSala, int nump, int numeroCopertiRomana, int number, boolean hide_articoli_omaggio, double paga, double totale, TreeNode<? extends RigaVenditaAbstract> movimentRisto, Acconto acconto, VenTypeAcconto tipoAcconto) {
        super(o, selectedTavolo, selectedSala, nump, acconto, tipoAcconto);
        this.totale = totale;
        this.pagamento = paga;
        this.copie = number;
        this.numeroCopertiRomana = numeroCopertiRomana;
        // The hide-complimentary flag only takes effect here, in the grouping call, with false as
        // the third argument. The tree passed in is not kept.
        this.movimentRisto = WycashController.raggruppaMovimenti(movimentRisto, hide_articoli_omaggio, false);
    }

    public int getNumeroCopertiRomana() {
        return numeroCopertiRomana;
    }

    public ArrayList<? extends RigaVenditaAbstract> getMovimentRisto() {
        // Every call builds the value list from the grouped tree and sorts it with
        // RiferimentoTreeComparator, so the order follows that comparator and not the tree's
        // insertion order.
        ArrayList<? extends RigaVenditaAbstract> movimentos = movimentRisto.toValueList();
        Collections.sort(movimentos, new RigaVenditaAbstract.RiferimentoTreeComparator());
        return movimentos;
    }

    public double getTotale() {
        return totale;
    }

    public double getResto() {
        // Only a positive payment yields a result, computed by Utils.substract from totale and
        // pagamento. A payment of 0 or less gives 0.
        if (pagamento > 0) {
            return Utils.substract(totale, pagamento);
        }
        return 0;
    }

    public double getPagamento() {
        return pagamento;
    }

    public int getCopie() {
        return copie;
    }
}
