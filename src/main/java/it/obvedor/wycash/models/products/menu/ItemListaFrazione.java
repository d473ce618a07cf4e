/*
 * Tracks the rows added to one fractioned menu line: a tree of MovimentoRisto children, a target
 * number of fractions and how many are filled. addLista, setLista and delete each change the tree
 * and then call calculateMax and updateFrazione. This keeps maxPrezzo and frazioniAggiunte in step
 * with the contents. getTotaleFrazione and getTotaleMenu read those values to price the line, and
 * isComplete compares the filled count with the target.
 */
package it.obvedor.wycash.models.products.menu;

import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.utils.TreeNode;

import java.math.BigDecimal;
import java.util.Comparator;

public class ItemListaFrazione {
    private final long idMenu;
    /**
     * 0 means fractions are priced by summing every row. Any other value prices them as the
     * highest sale row plus the non-sale rows (see getTotaleFrazione).
     */
    private final int confValore;
    private final double prezzoMenu;
    private int frazione;
    private final long rifMov;
    private double maxPrezzo;
    private int frazioniAggiunte;
    private TreeNode<MovimentoRisto> movimenti;

    public double getTotaleMenu() {
        // Adds the menu price to the fraction total and rounds half up to two decimals, e.g. 12.00
        // + 3.456 gives 15.46.
        return Precision.round(getPrezzoMenu() + getTotaleFrazione(), 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getMaxPrezzo() {
        return maxPrezzo;
    }

    public double getTotaleFrazione() {
        double somma;


        if (this.confValore == 0) {
            somma = 0;

            for (MovimentoRisto move : this.movimenti.toValueList()) {
                somma += move.getTotale();
            }
            return somma;
        }

        // Example with a non-zero confValore, assuming each row's discounted price equals its
        // total: sale rows at 4.00 and 6.50 plus one non-sale row of 1.00 give 6.50 + 1.00 = 7.50.
        // With confValore 0 the same rows give 11.50.
        somma = this.maxPrezzo;
        for (MovimentoRisto move : this.movimenti.toValueList()) {
            if (!move.isRowVendita()) {
                somma += move.getTotale();
            }
        }
        return somma;
    }

    /**
     * Replaces the tree contents, zeroes maxPrezzo directly instead of recomputing it, then
     * recounts fractions.
     */
    public void emptyAll() {
        this.movimenti.resetTree(new TreeNode<>());
        this.maxPrezzo = 0;
        this.updateFrazione();
    }

    public void setFrazione(int frazione) {
        this.frazione = frazione;
    }

    /**
     * Keeps only the highest discounted price among sale rows. Because it starts at 0 and compares
     * with <, it stays 0 when there are no sale rows.
     */
    public void calculateMax() {
        maxPrezzo = 0;
        for (MovimentoRisto movimento : movimenti.toValueList()) {
            if (movimento.isRowVendita()) {
                if (maxPrezzo < movimento.getPrezzoScontato()) {
                    maxPrezzo = movimento.getPrezzoScontato();
                }
            }
        }
    }

    public int getFrazioniAggiunte() {
        return frazioniAggiunte;
    }

    private long getIdMax() {
        long max = 0;
        for (MovimentoRisto move : this.movimenti.toValueList()) {
            if (max < move.getId()) {
                max = move.getId();
            }
        }
        if (max == 0) {
            return this.rifMov + 1;
        }
        return max + 1;
    }

    public void orderLista() {
        Comparator<MovimentoRisto> movimentoRistoComparator = (o1, o2) -> {

            int first = Long.compare(o1.getTipo().equalsIgnoreCase("MR") ? o1.getId() : o1.getRiferimento(),
                    o2.getTipo().equalsIgnoreCase("MR") ? o2.getId() : o2.getRiferimento());

            if (first != 0) {
                return first;
            } else {
                return Integer.compare(o1.getTipo().equalsIgnoreCase("MR") ? 0 : 1,
                        o2.getTipo().equalsIgnoreCase("MR") ? 0 : 1);
            }
        };
    }

    public void addLista(MovimentoRisto movimentoRisto) {
        this.movimenti.addChild(movimentoRisto);

        calculateMax();
        updateFrazione();
    }

    public void setLista(TreeNode<MovimentoRisto> lista) {
        this.movimenti = lista;

        calculateMax();
        updateFrazione();
    }

    public TreeNode<MovimentoRisto> getMovimenti() {
        return movimenti;
    }

    /**
     * Only direct children of type MR count, each adding its getFrazionato value. The target
     * frazione is cleared only when the tree is empty; otherwise it keeps the value given to
     * setFrazione.
     */
    private void updateFrazione() {
        this.frazioniAggiunte = 0;
        if (movimenti.isEmpty())
            this.frazione = 0;
        for (TreeNode<MovimentoRisto> movimento : movimenti.getChildren()) {
            if (!movimento.getValue().getTipo().equalsIgnoreCase("MR")) {
                continue;
            }
            this.frazioniAggiunte += movimento.getValue().getFrazionato();
        }
    }

    public void delete(int position) {
        this.movimenti.removeNodeByPosition(position);
        this.calculateMax();
        this.updateFrazione();
    }

    /**
     * Finds the position of the first value equal to the given row and deletes there, so
     * calculateMax and updateFrazione run as in delete(int).
     */
    public void delete(MovimentoRisto movimentoRisto) {
        delete(movimenti.findPositionByFilter(movimento -> movimento.equals(movimentoRisto)));
    }

    public ItemListaFrazione(long idMenu, long rifMov, int confValore, double prezzoMenu) {
        this.prezzoMenu = prezzoMenu;
        this.idMenu = idMenu;
        this.confValore = confValore;
        this.frazione = 0;
        this.rifMov = rifMov;
        this.maxPrezzo = 0;
        this.frazioniAggiunte = 0;
        this.movimenti = new TreeNode<>();
    }

    public double getPrezzoMenu() {
        return prezzoMenu;
    }

    public long getIdMenu() {
        return idMenu;
    }

    public int getFrazione() {
        return frazione;
    }

    /**
     * False while no target is set (frazione 0), so an empty line never counts as complete. For
     * example, target 2 with two MR rows of frazionato 1 each is complete.
     */
    public boolean isComplete() {
        return this.frazione > 0 && this.frazione == this.frazioniAggiunte;
    }

}
