/*
 * Mutable row of sales grouped under a text label, holding a float total and a receipt count. Each
 * field can be replaced through its setter, and no value is derived or checked here.
 */
package it.obvedor.wycash.models.stats;

public class RF_VendutoGiorni {

    private String descrizione;
    private float totale;
    private int numScontrini;

    public RF_VendutoGiorni(String descrizione, float totale, int numScontrini) {
        this.descrizione = descrizione;
        this.totale = totale;
        this.numScontrini = numScontrini;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public float getTotale() {
        return totale;
    }

    public void setTotale(float totale) {
        this.totale = totale;
    }

    public int getNumScontrini() {
        return numScontrini;
    }

    public void setNumScontrini(int numScontrini) {
        this.numScontrini = numScontrini;
    }
}
