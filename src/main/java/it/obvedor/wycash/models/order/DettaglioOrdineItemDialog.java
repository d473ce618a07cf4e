/*
 * Holds one line of a delivery order's detail as an immutable value: the constructor sets every
 * field once, and each getter returns it unchanged.
 */
package it.obvedor.wycash.models.order;

/**
 * Line of the delivery order detail: tipo "P" product, "V" variant, "I" ingredient.
 */
public class DettaglioOrdineItemDialog {

    private final String tipo;
    private final String descrizione;
    private final int qty;
    /**
     * Stored as passed; nothing here computes it from qty or checks that the two agree.
     */
    private final double totale;

    public DettaglioOrdineItemDialog(String tipo, String descrizione, int qty, double totale) {
        this.tipo = tipo;
        this.descrizione = descrizione;
        this.qty = qty;
        this.totale = totale;
    }

    public String getTipo() {
        return tipo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getQty() {
        return qty;
    }

    public double getTotale() {
        return totale;
    }

}
