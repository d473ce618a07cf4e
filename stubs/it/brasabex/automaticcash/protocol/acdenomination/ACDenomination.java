package it.brasabex.automaticcash.protocol.acdenomination;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): pieces of one denomination in one place
 * (the device position), with a name.
 */
public class ACDenomination {
    private final IACDenomination iacDenomination;
    private final int piece;
    private final int position;
    private final String name;

    public ACDenomination(IACDenomination iacDenomination, int piece, int position) {
        this(iacDenomination, piece, position, iacDenomination.name());
    }

    public ACDenomination(IACDenomination iacDenomination, int piece, int position, String name) {
        this.iacDenomination = iacDenomination;
        this.piece = piece;
        this.position = position;
        this.name = name;
    }

    public IACDenomination getIACDenomination() {
        return iacDenomination;
    }

    public int getValue() {
        return iacDenomination.getValue();
    }

    public int getPiece() {
        return piece;
    }

    public String getName() {
        return name;
    }
}
