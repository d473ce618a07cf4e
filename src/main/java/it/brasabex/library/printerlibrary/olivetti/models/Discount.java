package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * A discount or surcharge line of an Olivetti fiscal receipt; type 0 is a plain discount.
 */
public class Discount {

    private final String description;
    private final double amount;
    private final int type;

    public Discount(String description, double amount, int type) {
        this.description = description;
        this.amount = amount;
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public double getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }
}
