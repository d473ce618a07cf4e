/*
 * Product query criteria for a barcode lookup, adding which tobacco-product scope to apply to the
 * base filter's search text.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetByBarcode extends ProductFilter {
    private final SearchTipo searchTipo;

    public GetByBarcode(String search, SearchTipo searchTipo) {
        this.searchTipo = searchTipo;
        this.search = search;
    }

    public SearchTipo getSearchTabacchi() {
        return searchTipo;
    }
}
