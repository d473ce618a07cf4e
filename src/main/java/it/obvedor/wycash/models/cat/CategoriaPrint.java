/*
 * Tracks, for printing, the quantity of one category (or a named reference) in one turno, and
 * keeps the movements that add to it under the root of a TreeNode. increaseQty adds a movement's
 * quantity and links its node into that tree, and for "ME" movements it counts the children. The
 * two comparators sort instances by turno and then by description.
 */
package it.obvedor.wycash.models.cat;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.utils.TreeNode;

import java.io.Serializable;
import java.util.Comparator;

public class CategoriaPrint implements Serializable {
    private final int id;
    private final int turno;
    private final TreeNode<MovimentoRisto> listMovAss;
    private final String descrizione;
    private double qty;

    /**
     * Takes turno and starting qty from the movement's value, then hangs the movement node under
     * the new tree's root.
     */
    public CategoriaPrint(Categoria cat, TreeNode<MovimentoRisto> movRisto) {
        this(cat, movRisto.getValue().getnTurno(), movRisto.getValue().getQty());
        this.listMovAss.addChild(movRisto);
    }

    public CategoriaPrint(Categoria cat, int turno, double qty) {
        this.id = cat.getId();
        this.turno = turno;
        this.listMovAss = new TreeNode<>();
        this.descrizione = cat.getDescrizione();
        this.qty = qty;
    }

    /**
     * Used where no Categoria is available; id and description are supplied directly.
     */
    public CategoriaPrint(int id, String rif, int turno, double qty) {
        this.id = id;
        this.listMovAss = new TreeNode<>();
        this.turno = turno;
        this.descrizione = rif;
        this.qty = qty;
    }

    public int getId() {
        return id;
    }

    public int getTurno() {
        return turno;
    }

    public String getDescrizione() {
        return this.descrizione;
    }

    public double getQty() {
        return this.qty;
    }

    public void increaseQty(double qty) {
        this.qty += qty;
    }

    /***
     * Aumenta la quantità della categoria è collega
     * l'articolo alla categoria o se è un menù i rispettivi articoli.
     *
     * @param movRisto movimento da cui trarre le informazioni
     */
    public void increaseQty(TreeNode<MovimentoRisto> movRisto) {
        // Matched case-insensitively. For a menu, the quantity grows by the sum of its children's
        // quantities, not by the menu's own qty; for example, children with qty 1 and 2 add 3.
        if (movRisto.getValue().getTipo().equalsIgnoreCase("ME")) {
            // Looks for a node already in the tree whose movement has the same id as this menu.
            TreeNode<MovimentoRisto> found = getListMovAss().findTreeNodeBy(f -> movRisto.getValue().getId() == f.getValue().getId());
            if (found == null || found.getValue() == null) {
                for (TreeNode<MovimentoRisto> movimentoRisto : movRisto.getChildren())
                    this.qty += movimentoRisto.getValue().getQty();
                // First time this menu is seen: the whole menu node, with its children, is
                // attached.
                this.addMovimentoRisto(movRisto);
            } else {
                for (TreeNode<MovimentoRisto> movimentoRisto : movRisto.getChildren()) {
                    this.qty += movimentoRisto.getValue().getQty();
                    // Menu already present: only its children are attached under the existing
                    // node, so the menu is not duplicated.
                    found.addChild(movimentoRisto);
                }
            }
        } else {
            // Any other type adds its own qty and attaches its own node.
            this.qty += movRisto.getValue().getQty();
            this.addMovimentoRisto(movRisto);
        }
    }

    /**
     * Ritorna la descrizione troncata.
     *
     * @return la descrizione troncata.
     */
    public String getDescrizione(int code) {
        return Utils.substring(getDescrizione(), code);
    }

    /**
     * Ottiene la quantità da stampare
     *
     * @return la quantità senza decimali se intera, altrimenti con tre cifre decimali
     */
    public String getQtyPrint() {
        // Whole values print without decimals (2.0 gives "2"); others such as 1.5 go through
        // Utils.threeDecimalFormat.
        return getQty() % 1 != 0 ? Utils.threeDecimalFormat(getQty()) : String.valueOf((int) getQty());
    }

    public TreeNode<MovimentoRisto> getListMovAss() {
        return listMovAss;
    }

    public void addMovimentoRisto(TreeNode<MovimentoRisto> movimentoRisto) {
        this.listMovAss.addChild(movimentoRisto);
    }

    public void resetMov(TreeNode<MovimentoRisto> movimentoRisto) {
        this.listMovAss.resetTree(movimentoRisto);
    }

    public static class TurnoComparator implements Comparator<CategoriaPrint> {
        @Override
        public int compare(CategoriaPrint object1, CategoriaPrint object2) {
            // Ascending by turno.
            return object1.getTurno() - object2.getTurno();
        }
    }

    public static class CatTurnCompar implements Comparator<CategoriaPrint> {
        @Override
        public int compare(CategoriaPrint c0, CategoriaPrint c1) {
            // Multiplying by 100 keeps the sign, which is all that matters; equal turni fall back
            // to case-sensitive String order of the description.
            int cmp = Integer.compare(c0.getTurno(), c1.getTurno()) * 100;
            if (cmp != 0) return cmp;

            return c0.getDescrizione().compareTo(c1.getDescrizione());
        }
    }
}
