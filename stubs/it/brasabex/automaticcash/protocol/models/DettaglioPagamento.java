package it.brasabex.automaticcash.protocol.models;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the outcome of a payment or withdrawal
 * (amounts in euros).
 */
public class DettaglioPagamento {
    public enum Stato { PENDING, COMPLETED, NOTCOMPLED, PARTIAL, DELETED, RETURNED }

    private final double importo;
    private final double importoIserito;
    private final double resto;
    private final Stato stato;

    public DettaglioPagamento(double importo, double importoIserito, double resto, Stato stato) {
        this.importo = importo;
        this.importoIserito = importoIserito;
        this.resto = resto;
        this.stato = stato;
    }

    public double getImporto() {
        return importo;
    }

    public double getImportoIserito() {
        return importoIserito;
    }

    public double getResto() {
        return resto;
    }

    public Stato getStato() {
        return stato;
    }
}
