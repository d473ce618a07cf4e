package it.brasabex.gloryandroidmodule.glorycashregister.denomination;

/**
 * The euro denominations the Glory machine handles: value in cents and the device that holds it
 * (1 = banknotes, 2 = coins).
 */
public enum IDenomination {
    CENT_1(1, 2), CENT_2(2, 2), CENT_5(5, 2), CENT_10(10, 2), CENT_20(20, 2), CENT_50(50, 2),
    EURO_1(100, 2), EURO_2(200, 2),
    EURO_5(500, 1), EURO_10(1000, 1), EURO_20(2000, 1), EURO_50(5000, 1), EURO_100(10000, 1),
    EURO_200(20000, 1), EURO_500(50000, 1);

    private final int value;
    private final int deviceID;

    IDenomination(int value, int deviceID) {
        this.value = value;
        this.deviceID = deviceID;
    }

    public int getValue() {
        return value;
    }

    public int getDeviceID() {
        return deviceID;
    }

    /**
     * The denomination of a value in cents, or null when the machine has none.
     */
    public static IDenomination fromValue(int value) {
        for (IDenomination d : values()) {
            if (d.value == value) return d;
        }
        return null;
    }
}
