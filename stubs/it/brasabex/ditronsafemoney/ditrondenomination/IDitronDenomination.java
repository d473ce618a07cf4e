package it.brasabex.ditronsafemoney.ditrondenomination;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): euro denominations, values in euros.
 */
public enum IDitronDenomination {
    CENT_1(0.01), CENT_2(0.02), CENT_5(0.05), CENT_10(0.10), CENT_20(0.20), CENT_50(0.50), EURO_1(1), EURO_2(2),
    EURO_5(5), EURO_10(10), EURO_20(20), EURO_50(50), EURO_100(100), EURO_200(200), EURO_500(500);

    private final double value;

    IDitronDenomination(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public DeviceType getDeviceType() {
        return value >= 5 ? DeviceType.NOTE : DeviceType.COIN;
    }

    public static IDitronDenomination ofCents(int cents) {
        for (IDitronDenomination d : values()) if (Math.round(d.value * 100) == cents) return d;
        return null;
    }
}
