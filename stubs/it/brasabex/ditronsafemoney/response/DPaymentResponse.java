package it.brasabex.ditronsafemoney.response;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): the outcome of a payment (euros).
 */
public class DPaymentResponse extends DitronResponse {
    private final String transactionStatus;
    private final double paid;
    private final double notDispensed;

    public DPaymentResponse(int result, String resDesc, String transactionStatus, double paid, double notDispensed) {
        super(result, resDesc);
        this.transactionStatus = transactionStatus;
        this.paid = paid;
        this.notDispensed = notDispensed;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public double getPaid() {
        return paid;
    }

    public double getNotDispensed() {
        return notDispensed;
    }
}
