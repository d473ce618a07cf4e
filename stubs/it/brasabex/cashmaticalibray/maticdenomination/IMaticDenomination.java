package it.brasabex.cashmaticalibray.maticdenomination;

/**
 * Stand-in for the CashMatic library's denominations (no device here): euro values in cents.
 */
public enum IMaticDenomination {
    CENT_1(1), CENT_2(2), CENT_5(5), CENT_10(10), CENT_20(20), CENT_50(50), EURO_1(100), EURO_2(200),
    EURO_5(500), EURO_10(1000), EURO_20(2000), EURO_50(5000), EURO_100(10000), EURO_200(20000), EURO_500(50000);

    private final int value;

    IMaticDenomination(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static IMaticDenomination of(int value) {
        for (IMaticDenomination d : values()) if (d.value == value) return d;
        return null;
    }
}
