/*
 * Holds a product offer that cannot change after construction: a type chosen by position in
 * PromoProdottiType.values(), a percentage discount and a discount in euros.
 */
package it.obvedor.wycash.models.products.promo;

import it.obvedor.wycash.evalue.PromoProdottiType;

public class PromozioneProdotto {
    private final PromoProdottiType tipoOfferta;
    private final double percentualeSconto;
    private final double scontoEuro;

    public PromozioneProdotto(int tipo, double percentualeSconto, double scontoEuro) {
        // An out-of-range tipo throws ArrayIndexOutOfBoundsException here.
        this.tipoOfferta = PromoProdottiType.values()[tipo];
        this.percentualeSconto = percentualeSconto;
        this.scontoEuro = scontoEuro;
    }

    public PromoProdottiType getTipoOfferta() {
        return tipoOfferta;
    }

    public double getPercentualeSconto() {
        return percentualeSconto;
    }

    public double getScontoEuro() {
        return scontoEuro;
    }
}
