package it.brasabex.gloryandroidmodule.utils;

import java.math.BigDecimal;

/**
 * Decimal rounding for the amounts sent to the machine.
 */
public final class Precision {

    private Precision() {
    }

    /**
     * Rounds x to scale decimals with a BigDecimal rounding mode (BigDecimal.ROUND_HALF_UP, ...),
     * going through the decimal text of x so that 0.29 * 100 gives 29.
     */
    public static double round(double x, int scale, int roundingMethod) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return x;
        }
        return new BigDecimal(Double.toString(x)).setScale(scale, roundingMethod).doubleValue();
    }
}
