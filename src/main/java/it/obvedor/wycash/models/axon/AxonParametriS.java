package it.obvedor.wycash.models.axon;

import lombok.EqualsAndHashCode;

/**
 * S parameters of the Axon fiscal printer: drawer opening modes and amount limits.
 */
@EqualsAndHashCode // the screens compare a row read from the printer with the one on screen
public class AxonParametriS {

    private final int aperturaCassetto1;
    private final int aperturaCassetto2;
    private final double imponibileReparto;
    private final double totScontrino;
    private final double totGiornaliero;

    public AxonParametriS(int aperturaCassetto1, int aperturaCassetto2, double imponibileReparto, double totScontrino, double totGiornaliero) {
        this.aperturaCassetto1 = aperturaCassetto1;
        this.aperturaCassetto2 = aperturaCassetto2;
        this.imponibileReparto = imponibileReparto;
        this.totScontrino = totScontrino;
        this.totGiornaliero = totGiornaliero;
    }

    public int getAperturaCassetto1() {
        return aperturaCassetto1;
    }

    public int getAperturaCassetto2() {
        return aperturaCassetto2;
    }

    public double getImponibileReparto() {
        return imponibileReparto;
    }

    public double getTotScontrino() {
        return totScontrino;
    }

    public double getTotGiornaliero() {
        return totGiornaliero;
    }

}
