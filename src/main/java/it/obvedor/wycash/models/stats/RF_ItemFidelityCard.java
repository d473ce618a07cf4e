/*
 * Mutable holder for one fidelity-card line of a report: card code, holder name, pieces and total.
 * All four are set in the constructor and can be replaced later through setters. Unlike the other
 * stats rows it keeps quantities as float and has no formatting helpers.
 */
package it.obvedor.wycash.models.stats;

public class RF_ItemFidelityCard {
    /**
     * Both values are float, so they carry only about seven significant digits, fewer than the
     * doubles used by the other stats rows.
     */
    private float pezzi, totale;
    private String fidelityCard, nominativo;

    public RF_ItemFidelityCard(String fidelityCard, String nominativo, float pezzi, float totale) {
        this.fidelityCard = fidelityCard;
        this.nominativo = nominativo;
        this.pezzi = pezzi;
        this.totale = totale;
    }


    public String getFidelityCard() {
        return fidelityCard;
    }

    public void setFidelityCard(String fidelityCard) {
        this.fidelityCard = fidelityCard;
    }

    public String getNominativo() {
        return nominativo;
    }

    public void setNominativo(String nominativo) {
        this.nominativo = nominativo;
    }

    public float getPezzi() {
        return pezzi;
    }

    public void setPezzi(float pezzi) {
        this.pezzi = pezzi;
    }

    public float getTotale() {
        return totale;
    }

    public void setTotale(float totale) {
        this.totale = totale;
    }
}
