/*
 * Immutable sales row for one cashier. Its figures, including the percentages and the mean per
 * receipt, arrive already computed from the caller. The class only stores them, plus a name getter
 * that passes the name through Utils.fixStringSf20 and then cuts it to a length.
 */
package it.obvedor.wycash.models.stats;

import it.brasabex.utilslibrary.Utils;

public class RF_VenditaCassiere {

    private final String nominativoCassiere;
    private final int idCassiere;
    private final double pezziVenduti, percPezziVenduti, valoreEuro, valorePerc, mediaScontrini;
    private final int numeroScontrini;

    /**
     * The arguments map by position: rispVen to percPezziVenduti, euro to valoreEuro, perc to
     * valorePerc, media to mediaScontrini and scontrini to numeroScontrini. Swapping two doubles
     * still compiles, but the values end up under the wrong field.
     */
    public RF_VenditaCassiere(int idC, String nom, double venduto, double rispVen, double euro, double perc, double media, int scontrini) {
        idCassiere = idC;
        nominativoCassiere = nom;
        pezziVenduti = venduto;
        percPezziVenduti = rispVen;
        valoreEuro = euro;
        valorePerc = perc;
        mediaScontrini = media;
        numeroScontrini = scontrini;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getNominativoCassiere() {
        return nominativoCassiere;
    }
    public String getNominativoCassiere(int len) { return Utils.substring(Utils.fixStringSf20(nominativoCassiere),len); }

    public double getPezziVenduti() {
        return pezziVenduti;
    }

    public double getPercPezziVenduti() {
        return percPezziVenduti;
    }

    public double getValoreEuro() {
        return valoreEuro;
    }

    public double getValorePerc() {
        return valorePerc;
    }

    public double getMediaScontrini() {
        return mediaScontrini;
    }

    public int getNumeroScontrini() {
        return numeroScontrini;
    }
}
