package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * A payment line of an Olivetti fiscal receipt: amount and the printer's payment type.
 */
public class Payment {
    private final double amount;
    private final int paymentType;
    private final String description;

    public Payment(double amount, int paymentType) {
        this.amount = amount;
        this.paymentType = paymentType;
        this.description = "";
    }

    public double getAmount() {
        return amount;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getDescription() {
        return description;
    }
}
