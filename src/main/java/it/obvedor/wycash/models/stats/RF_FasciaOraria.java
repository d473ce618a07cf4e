/*
 * Holds one row of the rfFasceOrarie list: a description, a total and a receipt count; the total
 * is a float, narrower than the double totals in ItemCompleteRapportoFinanziario, so it keeps
 * fewer significant digits.
 */
package it.obvedor.wycash.models.stats;

public class RF_FasciaOraria
{
    private String descrizione;
    private float totale;
    private int numScontrini;

    public RF_FasciaOraria(String descrizione, float totale, int numScontrini)
    {
        this.descrizione=descrizione;
        this.totale=totale;
        this.numScontrini=numScontrini;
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
