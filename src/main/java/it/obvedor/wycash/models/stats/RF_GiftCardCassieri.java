/*
 * Holds one cashier row for both the rfGiftCardCassieri and rfPrepagateCassieri lists: the
 * cashier's id and nominativo, float totals of cards emessi and riscossi, and the matching card
 * counts.
 */
package it.obvedor.wycash.models.stats;

public class RF_GiftCardCassieri
{
    private int idCassiere;
    private String nominativo;
    private float totaleEmessi;
    private float totaleRiscossi;
    private int numGiftCardEmessi;
    private int numGiftCardRiscossi;

    /**
     * Arguments go in the order id, name, total emessi, total riscossi, count emessi, count
     * riscossi; swapping the two floats or the two ints still compiles but puts values in the
     * wrong columns.
     */
    public RF_GiftCardCassieri(int idCassiere, String nominativo, float totaleEmessi, float totaleRiscossi, int numGIftCardEmessi, int numGiftCardRiscossi)
    {
        this.idCassiere = idCassiere;
        this.nominativo = nominativo;
        this.totaleEmessi = totaleEmessi;
        this.totaleRiscossi = totaleRiscossi;
        this.numGiftCardEmessi = numGIftCardEmessi;
        this.numGiftCardRiscossi = numGiftCardRiscossi;
    }

    public String getNominativo() {
        return nominativo;
    }

    public void setNominativo(String nominativo) {
        this.nominativo = nominativo;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    /**
     * Totals and counts are independent fields, and nothing here keeps them consistent; for
     * example, 0 cards emessi with a totaleEmessi of 50 is accepted.
     */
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

    public int getNumGiftCardEmessi() {
        return numGiftCardEmessi;
    }

    public void setNumGiftCardEmessi(int numGiftCardEmessi) {
        this.numGiftCardEmessi = numGiftCardEmessi;
    }

    public int getNumGiftCardRiscossi() {
        return numGiftCardRiscossi;
    }

    public void setNumGiftCardRiscossi(int numGiftCardRiscossi) {
        this.numGiftCardRiscossi = numGiftCardRiscossi;
    }
}
