package it.brasabex.automaticcash.protocol.interfaces;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): progress of a deposit.
 */
public interface IVersamento {
    void StartPagamento();

    void UpdateTotale(double totaleInserito);
}
