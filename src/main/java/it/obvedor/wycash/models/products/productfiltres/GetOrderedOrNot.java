/*
 * Product query criteria by category and search text plus two flags, preferiti and ordered. Every
 * constructor reaches the five-argument one with price list id 0 unless given. The three-argument
 * forms differ: (idCategoria, search, ordered) sets preferiti false, while (search, preferiti,
 * ordered) sets category 0.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetOrderedOrNot extends ProductFilter {
    private boolean preferiti;
    private boolean ordered;
    public GetOrderedOrNot(int idCategoria, String search, boolean preferiti, boolean ordered) {
        this(idCategoria, search, preferiti, ordered, 0);
    }
    public GetOrderedOrNot(int idCategoria, String search, boolean preferiti, boolean ordered, int idListino) {
        this.preferiti = preferiti;
        this.idCategoria = idCategoria;
        this.search = search;
        this.ordered = ordered;
        this.idListino = idListino;
    }
    public GetOrderedOrNot(int idCategoria, String search, boolean ordered) {
        this(idCategoria, search, false, ordered);
    }
    public GetOrderedOrNot(String search, boolean preferiti, boolean ordered) {
        this(0, search, preferiti, ordered);
    }
    public boolean isPreferiti() {
        return preferiti;
    }

    public void setPreferiti(boolean preferiti) {
        this.preferiti = preferiti;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }
}
