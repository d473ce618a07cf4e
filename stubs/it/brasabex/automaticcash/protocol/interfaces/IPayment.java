package it.brasabex.automaticcash.protocol.interfaces;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): progress of a payment.
 */
public interface IPayment {
    void StartPagamento(String transactionID);

    void UpdatePagamento(double paidAmount);
}
