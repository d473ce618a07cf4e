/*
 * Product query criteria whose preferiti flag starts true; the no-argument form uses price list id
 * 0.
 */
package it.obvedor.wycash.models.products.productfiltres;

public class GetPreferiti extends ProductFilter {
    private boolean preferiti;

    public GetPreferiti() {
        this(0);
    }
    public GetPreferiti(int idListino) {
        preferiti = true;
        this.idListino = idListino;
    }
    public boolean isPreferiti() {
        return preferiti;
    }

    public void setPreferiti(boolean preferiti) {
        this.preferiti = preferiti;
    }
}
