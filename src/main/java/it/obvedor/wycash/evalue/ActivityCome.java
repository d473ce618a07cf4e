/*
 * Maps each caller screen constant to the Activity class to launch.
 */
package it.obvedor.wycash.evalue;

import it.obvedor.wycash.activities.GestioneSaleActivity;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.activities.anagrafica.ProductsActivity;

public enum ActivityCome {
    TAVOLO, GESTIONESALE, NEWPRODUCT;

    public Class<?> getActivity() {
        switch (this) {
            case GESTIONESALE:
                return GestioneSaleActivity.class;
            case NEWPRODUCT:
                return ProductsActivity.class;
            // Any other value falls through to TAVOLO, so getActivity never returns null.
            default:
            case TAVOLO:
                return TavoloActivity.class;
        }
    }
}
