/*
 * Carries one row for the rfAliquoteIva list: the rate's id, its description, a double amount
 * total and a receipt count, all set by the constructor and changeable through setters.
 */
package it.obvedor.wycash.models.stats;

import it.brasabex.utilslibrary.Utils;

public class RF_AliquoteIva
{
    private int idAliquota;
    private String descrizioneAliquota;
    private double totaleAliquota;
    private int numScontrini;

    public RF_AliquoteIva(int id_aliquota, String descrizione, double totale, int numScontrini)
    {
        this.idAliquota=id_aliquota;
        this.descrizioneAliquota=descrizione;
        this.totaleAliquota=totale;
        this.numScontrini=numScontrini;
    }

    public int getNumScontrini() {
        return numScontrini;
    }

    public void setNumScontrini(int numScontrini) {
        this.numScontrini = numScontrini;
    }

    public int getIdAliquota() {
        return idAliquota;
    }

    public void setIdAliquota(int idAliquota) {
        this.idAliquota = idAliquota;
    }

    public String getDescrizioneAliquota() {
        return descrizioneAliquota;
    }

    /**
     * Print form of the description: runs descrizioneAliquota through Utils.fixStringSf20 and then
     * through Utils.substring with size, leaving the stored value that getDescrizioneAliquota
     * returns unchanged.
     */
    public String getDescrizioneAliquotaPrint(int size) { return Utils.substring(Utils.fixStringSf20(this.descrizioneAliquota), size);  }

    public void setDescrizioneAliquota(String descrizioneAliquota) {
        this.descrizioneAliquota = descrizioneAliquota;
    }

    public double getTotaleAliquota() {
        return totaleAliquota;
    }

    public void setTotaleAliquota(double totaleAliquota) {
        this.totaleAliquota = totaleAliquota;
    }
}
