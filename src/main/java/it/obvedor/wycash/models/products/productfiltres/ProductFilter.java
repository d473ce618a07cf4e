/*
 * Base set of product query criteria shared by the filter subclasses, which write these protected
 * fields directly in their constructors. A field a subclass does not set keeps the Java default:
 * null search, 0 for category, price list and limit, false for each flag. Also defines the tobacco
 * scope values and the product ordering enum with its integer mapping.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class ProductFilter {
    protected String search;
    protected int idCategoria;
    protected int idListino;
    protected boolean showAsButton;
    protected boolean abilitato;
    protected boolean searchWithLike;
    protected int limit;

    public int getIdListino() {
        return idListino;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public boolean isShowAsButton() {
        return showAsButton;
    }

    public void setShowAsButton(boolean showAsButton) {
        this.showAsButton = showAsButton;
    }

    public boolean isAbilitato() {
        return abilitato;
    }

    public void setAbilitato(boolean abilitato) {
        this.abilitato = abilitato;
    }

    public boolean isSearchWithLike() {
        return searchWithLike;
    }

    public void setSearchWithLike(boolean searchWithLike) {
        this.searchWithLike = searchWithLike;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Scope of tobacco products in a search: include them, exclude them, only them, or a
     * menu-specific mode.
     */
    public enum SearchTipo{
        ANCHE_TABACCHI,ESCLUDI_TABACCHI,SOLO_TABACCHI,PER_MENU
    }

    public enum OrdinamentoProdotti {
        ALFABETICO,PIUVENDUTI,PERSONALIZZATO,ALFABETICO_PULSANTE,DEFAULT,BOOKMARKS;
        /**
         * Maps the five concrete orderings to 0 through 4 and DEFAULT to -1; a null argument
         * throws NullPointerException, since switch on a null enum does.
         */
        public static int traduceInt(final OrdinamentoProdotti ordinamentoProdotti){
            switch (ordinamentoProdotti){
                case ALFABETICO:
                    return 0;
                case PIUVENDUTI:
                    return 1;
                case PERSONALIZZATO:
                    return 2;
                case ALFABETICO_PULSANTE:
                    return 3;
                case BOOKMARKS:
                    return 4;
                case DEFAULT:
                default:
                    return -1;
            }
        }
        /**
         * Inverse of traduceInt: 0 to 4 give their constants and any other value, such as -1 or 7,
         * gives DEFAULT, so converting each constant to int and back returns the same constant.
         */
        public static OrdinamentoProdotti traduceOrdinamento(int ordinamento){
            switch (ordinamento){
                case 0:
                    return ALFABETICO;
                case 1:
                    return PIUVENDUTI;
                case 2:
                    return PERSONALIZZATO;
                case 3:
                    return ALFABETICO_PULSANTE;
                case 4:
                    return BOOKMARKS;
                default:
                    return DEFAULT;
            }
        }
    }


}
