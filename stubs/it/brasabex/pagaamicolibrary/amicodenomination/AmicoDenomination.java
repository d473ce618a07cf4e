package it.brasabex.pagaamicolibrary.amicodenomination;

/**
 * Stand-in for the PagAmico library's piece count of one denomination (no device here), with the
 * stacker (recycler) that holds it.
 */
public class AmicoDenomination {
    private final IAmicoDenomination denomination;
    private final int piece;
    private int stacker;

    public AmicoDenomination(IAmicoDenomination denomination, int piece) {
        this(denomination, piece, 0);
    }

    public AmicoDenomination(IAmicoDenomination denomination, int piece, int stacker) {
        this.denomination = denomination;
        this.piece = piece;
        this.stacker = stacker;
    }

    public IAmicoDenomination getDenomination() {
        return denomination;
    }

    public int getValue() {
        return denomination.getValue();
    }

    public int getPiece() {
        return piece;
    }

    public int getStacker() {
        return stacker;
    }

    public void setStacker(int stacker) {
        this.stacker = stacker;
    }
}
