/*
 * Product query criteria with a category, price list and an id list held as one String, not parsed
 * here. Shorter constructors default category and price list id to 0.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetLessOrdiniTabacchi extends ProductFilter {
    private String idList;
    public GetLessOrdiniTabacchi(int idCategoria, String idList, int idListino) {
        this.idCategoria = idCategoria;
        this.idList = idList;
        this.idListino = idListino;
    }
    public GetLessOrdiniTabacchi(int idCategoria, String idList) {
        this(idCategoria, idList, 0);
    }
    public GetLessOrdiniTabacchi(String idList) {
        this(0, idList, 0);
    }

    public String getIdList() {
        return idList;
    }

    public void setIdList(String idList) {
        this.idList = idList;
    }
}
