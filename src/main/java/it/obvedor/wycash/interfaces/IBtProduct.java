/*
 * Product button contract that exposes its Prodotto, text, colour and stock checks.
 */
package it.obvedor.wycash.interfaces;

import it.obvedor.wycash.models.products.Prodotto;

public interface IBtProduct {
    void setTextColor(int color);
    boolean checkScorta();
    void setText(String text);
    Prodotto getProdotto();
    void updateScorte();
}
