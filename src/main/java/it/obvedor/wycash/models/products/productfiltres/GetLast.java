/*
 * Product query criteria keeping only a category and price list; the no-argument form leaves both
 * at 0.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetLast extends ProductFilter {
    public GetLast(int idCategoria) {
        this(idCategoria, 0);
    }
    public GetLast(int idCategoria, int idListino) {
        this.idCategoria = idCategoria;
        this.idListino = idListino;
    }
    public GetLast() {
        this.idCategoria = 0;
    }
}
