package it.brasabex.cashmaticalibray.maticdenomination;

/**
 * Stand-in for the CashMatic library's piece count of one denomination (no device here).
 */
public class MaticDenomination {
    private final IMaticDenomination iMaticDenomination;
    private final int piece;

    public MaticDenomination(IMaticDenomination iMaticDenomination, int piece) {
        this.iMaticDenomination = iMaticDenomination;
        this.piece = piece;
    }

    public IMaticDenomination getiMaticDenomination() {
        return iMaticDenomination;
    }

    public int getValue() {
        return iMaticDenomination.getValue();
    }

    public int getPiece() {
        return piece;
    }
}
