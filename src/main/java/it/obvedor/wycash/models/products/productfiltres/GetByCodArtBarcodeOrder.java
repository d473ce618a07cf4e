/*
 * Product query criteria for search by article code or barcode, with a sort column, an
 * enabled-only flag, a tobacco scope and a code-only flag. Each constructor ends in the
 * eight-argument one, which sets all fields including searchWithLike and the price list id. The
 * shorter forms fill defaults in steps: idListino 0, searchWithLike true when not given,
 * CODICE_ASC sort and abilitato true when no sort is given, and category 0 when none is given.
 */
package it.obvedor.wycash.models.products.productfiltres;

import it.obvedor.wycash.evalue.OrderProductType;

public class GetByCodArtBarcodeOrder extends ProductFilter {
    private OrderProductType orderCollum;
    private boolean onlyCodArt;
    private SearchTipo searchTipo;
    public GetByCodArtBarcodeOrder(String search, int idCategoria, OrderProductType orderCollum, boolean abilitato, SearchTipo searchTipo, boolean onlyCodArt, boolean searchWithLike) {
        this(search, idCategoria, orderCollum, abilitato, searchTipo, onlyCodArt, searchWithLike, 0);
    }
    public GetByCodArtBarcodeOrder(String search, int idCategoria, OrderProductType orderCollum, boolean abilitato, SearchTipo searchTipo, boolean onlyCodArt, boolean searchWithLike, int idListino) {
        this.search = search;
        this.idCategoria = idCategoria;
        this.orderCollum = orderCollum;
        this.abilitato = abilitato;
        this.searchTipo = searchTipo;
        this.searchWithLike = searchWithLike;
        this.onlyCodArt = onlyCodArt;
        this.idListino = idListino;
    }
    public GetByCodArtBarcodeOrder(String search, int idCategoria, OrderProductType orderCollum, boolean abilitato, SearchTipo searchTipo, boolean onlyCodArt) {
        // Omitting searchWithLike turns it on.
        this(search, idCategoria, orderCollum, abilitato, searchTipo, onlyCodArt,true);
    }
    public GetByCodArtBarcodeOrder(String search, int idCategoria, SearchTipo searchTipo, boolean onlyCodArt,boolean searchWithLike) {
        this(search, idCategoria, OrderProductType.CODICE_ASC, true, searchTipo, onlyCodArt,searchWithLike);
    }
    /**
     * For example, ("abc", SOLO_TABACCHI, false, true) gives category 0, CODICE_ASC, abilitato
     * true, idListino 0.
     */
    public GetByCodArtBarcodeOrder(String search, SearchTipo searchTipo, boolean onlyCodArt,boolean searchWithLike) {
        this(search, 0, OrderProductType.CODICE_ASC, true, searchTipo, onlyCodArt,searchWithLike);
    }

    /**
     * Despite the name, this returns the whole SearchTipo scope, not just a tobacco flag.
     */
    public SearchTipo getSearchTabacchi() {
        return searchTipo;
    }

    public void setSearchTabacchi(SearchTipo searchTipo) {
        this.searchTipo = searchTipo;
    }

    public OrderProductType getOrderCollum() {
        return orderCollum;
    }

    public void setOrderCollum(OrderProductType orderCollum) {
        this.orderCollum = orderCollum;
    }

    public boolean isOnlyCodArt() {
        return onlyCodArt;
    }

    public void setOnlyCodArt(boolean onlyCodArt) {
        this.onlyCodArt = onlyCodArt;
    }
}
