/*
 * Holds one row, keyed by a description, for both the rfGiftCardGiorni and rfPrepagateGiorni
 * lists: float totals emessi and riscossi, with a receipt count for each.
 */
package it.obvedor.wycash.models.stats;

public class RF_GiftCardGiorni
{
    private String descrizione;
    private float totaleEmessi;
    private float totaleRiscossi;
    private int numScontriniEmessi;
    private int numScontriniRiscossi;

    /**
     * Takes both totals before both counts, like RF_GiftCardCassieri, but here the counts are the
     * numScontrini fields; swapping two floats or two ints compiles but puts values in the wrong
     * columns.
     */
    public RF_GiftCardGiorni(String descrizione, float totaleEmessi, float totaleRiscossi, int numScontriniEmessi, int numScontriniRiscossi)
    {
        this.descrizione = descrizione;
        this.totaleEmessi = totaleEmessi;
        this.totaleRiscossi = totaleRiscossi;
        this.numScontriniEmessi = numScontriniEmessi;
        this.numScontriniRiscossi = numScontriniRiscossi;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public float getTotaleEmessi() {
        return totaleEmessi;
    }

    public void setTotaleEmessi(float totaleEmessi) {
        this.totaleEmessi = totaleEmessi;
    }

    public float getTotaleRiscossi() {
        return totaleRiscossi;
    }

    public void setTotaleRiscossi(float totaleRiscossi) {
        this.totaleRiscossi = totaleRiscossi;
    }

    public int getNumScontriniEmessi() {
        return numScontriniEmessi;
    }

    public void setNumScontriniEmessi(int numScontriniEmessi) {
        this.numScontriniEmessi = numScontriniEmessi;
    }

    public int getNumScontriniRiscossi() {
        return numScontriniRiscossi;
    }

    public void setNumScontriniRiscossi(int numScontriniRiscossi) {
        this.numScontriniRiscossi = numScontriniRiscossi;
    }
}
