package it.brasabex.gloryandroidmodule.glorycashregister.denomination;

/**
 * A number of pieces of one denomination, as sent in requests and read from replies and events.
 * Status is the fill level the machine reports for it (0 when not reported).
 */
public class Denomination {

    private final IDenomination denomination;
    private final int piece;
    private final int status;

    public Denomination(IDenomination denomination, int piece) {
        this(denomination, piece, 0);
    }

    public Denomination(IDenomination denomination, int piece, int status) {
        this.denomination = denomination;
        this.piece = piece;
        this.status = status;
    }

    public IDenomination getDenomination() {
        return denomination;
    }

    public int getValue() {
        return denomination.getValue();
    }

    public int getDeviceID() {
        return denomination.getDeviceID();
    }

    public int getPiece() {
        return piece;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The currency code.
     */
    public String getTypeValue() {
        return "EUR";
    }
}
