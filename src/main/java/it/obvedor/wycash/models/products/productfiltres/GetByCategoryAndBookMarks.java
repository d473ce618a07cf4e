/*
 * Product query criteria by category and search text with a chosen ordering. Every shorter
 * constructor chains into the five-argument one, filling missing price list ids with 0; the
 * showAsButton-only forms also use category 0, empty search and BOOKMARKS ordering.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetByCategoryAndBookMarks extends ProductFilter {
    private OrdinamentoProdotti ordinamentoProdotti;
    public GetByCategoryAndBookMarks(int idCategoria, String search, OrdinamentoProdotti ordinamentoProdotti, boolean showAsButton) {
        this(idCategoria,search,ordinamentoProdotti,showAsButton,0);
    }
    public GetByCategoryAndBookMarks(int idCategoria, String search, OrdinamentoProdotti ordinamentoProdotti, boolean showAsButton, int idListino) {
        this.idCategoria = idCategoria;
        this.search = search;
        this.ordinamentoProdotti = ordinamentoProdotti;
        this.showAsButton = showAsButton;
        this.idListino = idListino;
    }
    public GetByCategoryAndBookMarks(boolean showAsButton) {
        this(showAsButton, 0);
    }
    public GetByCategoryAndBookMarks(boolean showAsButton, int idListino) {
        this(0,"",OrdinamentoProdotti.BOOKMARKS,showAsButton,idListino);
    }
    /**
     * Uses DEFAULT ordering, which OrdinamentoProdotti.traduceInt turns into -1.
     */
    public GetByCategoryAndBookMarks(int idCategoria, String search, boolean showAsButton) {
        this(idCategoria,search, OrdinamentoProdotti.DEFAULT,showAsButton,0);
    }

    public OrdinamentoProdotti getOrdinamentoProdotti() {
        return ordinamentoProdotti;
    }

    public void setOrdinamentoProdotti(OrdinamentoProdotti ordinamentoProdotti) {
        this.ordinamentoProdotti = ordinamentoProdotti;
    }
}
