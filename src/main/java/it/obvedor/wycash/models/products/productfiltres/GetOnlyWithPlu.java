/*
 * Product query criteria carrying only a price list id.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetOnlyWithPlu extends ProductFilter {
    public GetOnlyWithPlu(int idListino) {
        this.idListino = idListino;
    }
}
