/*
 * Immutable triple of its own id, a product id and a printer id, all fixed in the constructor with
 * no setters, so a changed link needs a new instance.
 */
package it.obvedor.wycash.models;

/**
 * Link between a product and a kitchen printer (stampante comanda).
 */
public class STPProdotto {

    private final int id;
    private final int idProdotto;
    private final int idStpComanda;

    public STPProdotto(int id, int idProdotto, int idStpComanda) {
        this.id = id;
        this.idProdotto = idProdotto;
        this.idStpComanda = idStpComanda;
    }

    public int getId() {
        return id;
    }

    public int getIdProdotto() {
        return idProdotto;
    }

    public int getIdStpComanda() {
        return idStpComanda;
    }

}
