/*
 * Holds one sale line as immutable values, set once in the constructor and read back through
 * getters.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * A sale line of an Olivetti fiscal receipt: amount at list price, VAT department, quantity, descriptions, unit price, discounted unit price and discount percentage.
 */
public class Sale {

    private final double amount;
    private final int vatDepartment;
    private final double qty;
    private final String description;
    private final String descriptionTwo;
    private final double price;
    private final double discountedPrice;
    private final double sconto;

    /**
     * Stores each argument as given, with no check on sign, range or null, so a null description
     * is returned as null by its getter and a zero or negative quantity is kept as is.
     */
    public Sale(double amount, int vatDepartment, double qty, String description, String descriptionTwo, double price, double discountedPrice, double sconto) {
        this.amount = amount;
        this.vatDepartment = vatDepartment;
        this.qty = qty;
        this.description = description;
        this.descriptionTwo = descriptionTwo;
        this.price = price;
        this.discountedPrice = discountedPrice;
        this.sconto = sconto;
    }

    public double getAmount() {
        return amount;
    }

    public int getVatDepartment() {
        return vatDepartment;
    }

    public double getQty() {
        return qty;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionTwo() {
        return descriptionTwo;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

}
