package it.obvedor.wycash.models.products.productfiltres;

/**
 * Product filter by product id, optionally priced with a price list.
 */
public class GetById extends ProductFilter {

    private final long id;

    public GetById(long id, int idListino) {
        this.id = id;
        this.idListino = idListino;
    }

    public GetById(long id) {
        this(id, 0);
    }

    public long getId() {
        return id;
    }

}
