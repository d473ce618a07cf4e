package it.obvedor.wycash.models.axon;

import lombok.EqualsAndHashCode;

/**
 * VAT rate row of the Axon fiscal printer: row, nature (natura) index and rate.
 */
@EqualsAndHashCode // the screens compare a row read from the printer with the one on screen
public class AxonIva {

    private final int row;
    private final int natura;
    private final double iva;

    public AxonIva(int row, int natura, double iva) {
        this.row = row;
        this.natura = natura;
        this.iva = iva;
    }

    public int getRow() {
        return row;
    }

    public int getNatura() {
        return natura;
    }

    public double getIva() {
        return iva;
    }

}
