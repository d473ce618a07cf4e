/*
 * Product query criteria for a lookup by the given PLU string, with price list id 0 when none is
 * passed.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetByPlu extends ProductFilter {
    private final String plus;
    public GetByPlu(String plus, int idListino) {
        this.plus = plus;
        this.idListino = idListino;
    }
    public GetByPlu(String plus) {
        this(plus, 0);
    }

    public String getPlus() {
        return plus;
    }
}
