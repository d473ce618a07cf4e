/*
 * A plain holder of an article code, a description, a quantity and a total price, with a getter
 * and a setter for each field and no logic.
 */
package it.obvedor.wycash.models;

public class RPD_Prodotti {
    private String codArticolo;
    private String descrizione;
    private double qty;
    /**
     * Stored exactly as passed in; nothing here derives it from qty or checks it against qty.
     */
    private double prezzoTotale;

    public RPD_Prodotti(String codArticolo, String descrizione, double qty, double prezzoTotale) {
        this.codArticolo = codArticolo;
        this.descrizione = descrizione;
        this.qty = qty;
        this.prezzoTotale = prezzoTotale;
    }

    public String getCodArticolo() {
        return codArticolo;
    }

    public void setCodArticolo(String codArticolo) {
        this.codArticolo = codArticolo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getPrezzoTotale() {
        return prezzoTotale;
    }

    public void setPrezzoTotale(double prezzoTotale) {
        this.prezzoTotale = prezzoTotale;
    }
}
