package it.brasabex.pagaamicolibrary.model;

/**
 * Stand-in for the PagAmico library's reply to a cash payment (no device here): amount inserted
 * and change that could not be paid.
 */
public class PagAmicoResultIncasso extends PagAmicoResultAbstract {
    private final double amountIncassato;
    private final double amountNotErogato;

    public PagAmicoResultIncasso(double amountIncassato, double amountNotErogato) {
        super("INCASSO", 0, 0, "");
        this.amountIncassato = amountIncassato;
        this.amountNotErogato = amountNotErogato;
    }

    public double getAmountIncassato() {
        return amountIncassato;
    }

    public double getAmountNotErogato() {
        return amountNotErogato;
    }
}
