/*
 * A serializable order line holding the product id, quantity, price-list id, unit price, line
 * total and description, all fixed by the constructor. The variant list is the only mutable part,
 * and the constructor does not set it, so getVarianti returns null until setVarianti is called.
 * The totale value is stored as given and is never recomputed from qty and prezzoSingolo.
 */
package it.obvedor.wycash.models.order;

import java.io.Serializable;
import java.util.ArrayList;

public class OrdineBodyWydelivery implements Serializable {

    /**
     * Changing this value makes instances serialized with the current value unreadable on
     * deserialization.
     */
    private static final long serialVersionUID = -5795416546271877437L;

    private final long id;

    private final long idOrdine;

    private final long idProdotto;

    private final int qty;

    private final int idListino;

    private final double prezzoSingolo;

    private final double totale;

    private final String descrizioneProdotto;

    /**
     * Stored and returned as the same reference, so changes a caller makes to the list show up
     * through this object.
     */
    private ArrayList<OrdineVarianteWydelivery> varianti;

    public OrdineBodyWydelivery(long id, long idOrdine, long idProdotto, int qty, int idListino, double prezzoSingolo, double totale, String descrizioneProdotto) {
        this.id = id;
        this.idOrdine = idOrdine;
        this.idProdotto = idProdotto;
        this.qty = qty;
        this.idListino = idListino;
        this.prezzoSingolo = prezzoSingolo;
        this.totale = totale;
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public long getId() {
        return id;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public int getQty() {
        return qty;
    }

    public int getIdListino() {
        return idListino;
    }

    public double getPrezzoSingolo() {
        return prezzoSingolo;
    }

    public double getTotale() {
        return totale;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public ArrayList<OrdineVarianteWydelivery> getVarianti() {
        return varianti;
    }

    public void setVarianti(ArrayList<OrdineVarianteWydelivery> varianti) {
        this.varianti = varianti;
    }
}
