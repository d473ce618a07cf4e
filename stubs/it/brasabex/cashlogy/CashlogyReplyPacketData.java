package it.brasabex.cashlogy;

/**
 * Stand-in for the Cashlogy library's reply (no device here): status (0 done, 1 cancelled by the
 * customer, 2 error, 3 cancelled), change given and change not given, and the reply line.
 */
public class CashlogyReplyPacketData {
    private final int status;
    private final double resto;
    private final double restoNoErogato;

    public CashlogyReplyPacketData(int status, double resto, double restoNoErogato) {
        this.status = status;
        this.resto = resto;
        this.restoNoErogato = restoNoErogato;
    }

    public int getStatus() {
        return status;
    }

    public double getResto() {
        return resto;
    }

    public double getRestoNoErogato() {
        return restoNoErogato;
    }

    public String getReceivedString() {
        return status + "|" + resto + "|" + restoNoErogato;
    }
}
