/*
 * Sales row for one waiter: the id and name are fixed, pieces and value are given at construction,
 * and cover pieces and cover total start at zero until set. The percentage methods compare one of
 * these figures with a total supplied by the caller, so the caller must pass the sum of the
 * matching field over all rows. updatePezziVenduti lowers the piece count in place.
 */
package it.obvedor.wycash.models.stats;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class RF_VenditaCameriere {

    private final int idCameriere;
    private final String nominativo;
    private double pezziVenduti, valoreEuro;
    private double totCoperto,pzCoperto;


    public RF_VenditaCameriere(int idCameriere, String nominativo, double pezziVenduti, double valoreEuro) {
        this.idCameriere = idCameriere;
        this.nominativo = nominativo;
        this.pezziVenduti = pezziVenduti;
        this.valoreEuro = valoreEuro;

        this.totCoperto = 0.0;
        this.pzCoperto = 0.0;
    }

    public int getIdCameriere() {
        return idCameriere;
    }

    public String getNominativo() {
        return nominativo;
    }

    public String getNominativo(int len) { return Utils.substring(Utils.fixStringSf20(nominativo),len); }

    public double getPezziVenduti() {
        return pezziVenduti;
    }

    /**
     * Returns the share of pieces as a percentage rounded half-up to two decimals, so 25 of 80
     * gives 31.25. A zero total returns 0 instead of dividing.
     */
    public double getPezziVendutiPerc(double tot){
        if(tot == 0.0D)
            return 0.0D;
        return Precision.round(((pezziVenduti)/tot)*100.0,2, BigDecimal.ROUND_HALF_UP);
    }

    public double getValoreVendutiPerc(double tot) {
        if(tot == 0.0D)
            return 0.0D;
        return Precision.round(((valoreEuro)/tot)*100.0,2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * pzCoperto is used here as a double, although getPzCoperto truncates it to an int.
     */
    public double getPezziCopertiPerc(double tot) {
        if(tot == 0.0D)
            return 0.0D;
        return Precision.round(((pzCoperto)/tot)*100.0,2, BigDecimal.ROUND_HALF_UP);
    }

    public double getTotaleCopertiPerc(double tot) {
        if(tot == 0.0D)
            return 0.0D;
        return Precision.round(((getTotCoperto())/tot)*100.0,2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Subtracts, so a positive argument lowers the count: 10 with pz 3 leaves 7.
     */
    public void updatePezziVenduti(double pz){
        pezziVenduti = pezziVenduti - pz;
    }

    public double getValoreEuro() {
        return valoreEuro;
    }

    /**
     * Value per cover, so 150 over 4 covers gives 37.5. It returns 0 until setPzCoperto stores a
     * non-zero count.
     */
    public double getValoreMedioPerCoperto() {
        if(pzCoperto == 0.0D)
            return 0.0D;
        return Precision.round(valoreEuro/pzCoperto,2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The cast drops any fraction, so 2.9 reads as 2.
     */
    public int getPzCoperto() {
        return (int) pzCoperto;
    }

    public double getTotCoperto() {
        return totCoperto;
    }

    public void setPzCoperto(double pzCoperto) {
        this.pzCoperto = pzCoperto;
    }

    public void setTotCoperto(double totCoperto) {
        this.totCoperto = totCoperto;
    }
}
