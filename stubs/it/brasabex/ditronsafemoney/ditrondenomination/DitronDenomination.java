package it.brasabex.ditronsafemoney.ditrondenomination;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): pieces of one denomination held and usable
 * as change.
 */
public class DitronDenomination {
    private final IDitronDenomination denomination;
    private final int pieceInventario;
    private final int pieceUsabili;

    public DitronDenomination(IDitronDenomination denomination, int pieceInventario, int pieceUsabili) {
        this.denomination = denomination;
        this.pieceInventario = pieceInventario;
        this.pieceUsabili = pieceUsabili;
    }

    public IDitronDenomination getDenomination() {
        return denomination;
    }

    public double getValue() {
        return denomination.getValue();
    }

    public DeviceType getDeviceType() {
        return denomination.getDeviceType();
    }

    public int getPieceInventario() {
        return pieceInventario;
    }

    public int getPieceUsabili() {
        return pieceUsabili;
    }
}
