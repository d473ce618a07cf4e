package it.brasabex.pagaamicolibrary.model;

/**
 * Stand-in for the PagAmico library's reply to the end of a deposit (no device here).
 */
public class PagAmicoResultVersamento extends PagAmicoResultAbstract {
    private final double amountInserted;

    public PagAmicoResultVersamento(int result, double amountInserted) {
        super("VERSAMENTO", result, result == 0 ? 0 : 5, "");
        this.amountInserted = amountInserted;
    }

    public double getAmountInserted() {
        return amountInserted;
    }
}
