/*
 * A serializable record of one variant or ingredient change on an order, linked to its order,
 * product and row through idOrdine, idProdotto and idRiga. The tipo field selects one of the two
 * constants, tipoVariante or tipoIngrediente. getDescrizioneVarianteLessOrPlus turns tipo into a
 * display prefix. Every field has a setter, so any part of an instance can be changed after
 * construction.
 */
package it.obvedor.wycash.models.order;

import java.io.Serializable;

public class OrdineVarianteWydelivery implements Serializable {

    private static final long serialVersionUID = -4995416546271877437L;

    /**
     * Possible values for tipo. Neither the constructor nor setTipo checks the value they receive
     * against these constants.
     */
    public static final int tipoVariante = 0;
    public static final int tipoIngrediente = 1;


    private long id;

    private long idOrdine;

    private long idProdotto;

    private int idVariante;

    private int qty;

    private double prezzoSingolo;

    private double totale;

    private String descrizioneVariante;

    private long idRiga;

    private int tipo;

    public OrdineVarianteWydelivery(long id, long idOrdine, long idProdotto, int idVariante, int qty, double prezzoSingolo, double totale, String descrizioneVariante, long idRiga, int tipo) {
        this.id = id;
        this.idOrdine = idOrdine;
        this.idProdotto = idProdotto;
        this.idVariante = idVariante;
        this.qty = qty;
        this.prezzoSingolo = prezzoSingolo;
        this.totale = totale;
        this.descrizioneVariante = descrizioneVariante;
        this.idRiga = idRiga;
        this.tipo = tipo;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public long getIdRiga() {
        return idRiga;
    }

    public void setIdRiga(long idRiga) {
        this.idRiga = idRiga;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public void setIdOrdine(long idOrdine) {
        this.idOrdine = idOrdine;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public int getIdVariante() {
        return idVariante;
    }

    public void setIdVariante(int idVariante) {
        this.idVariante = idVariante;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getPrezzoSingolo() {
        return prezzoSingolo;
    }

    public void setPrezzoSingolo(double prezzoSingolo) {
        this.prezzoSingolo = prezzoSingolo;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public String getDescrizioneVariante() {
        return descrizioneVariante;
    }

    /**
     * Only a tipo equal to tipoVariante (0) gets the "+ " prefix. tipoIngrediente and any other
     * value get "-  " with two spaces, so tipo 1 with "Extra" gives "-  Extra". A null description
     * appends the text "null" after the prefix.
     */
    public String getDescrizioneVarianteLessOrPlus() {
        return (tipo == tipoVariante ? "+ " : "-  ") + descrizioneVariante;
    }

    public void setDescrizioneVariante(String descrizioneVariante) {
        this.descrizioneVariante = descrizioneVariante;
    }
}
