package it.brasabex.utilslibrary;

import java.math.BigDecimal;

/**
 * Rounding of amounts and quantities on their decimal value.
 */
public class Precision {

    /**
     * Rounds x to scale decimals. roundingMode is a java.math.BigDecimal rounding constant
     * (BigDecimal.ROUND_HALF_UP = 4). The decimal text of x is rounded, so 2.675 gives 2.68 with
     * half-up. NaN and infinities come back unchanged.
     */
    public static double round(double x, int scale, int roundingMode) {
        if (Double.isNaN(x) || Double.isInfinite(x))
            return x;
        return BigDecimal.valueOf(x).setScale(scale, roundingMode).doubleValue();
    }

    /**
     * Cash rounding to the nearest 5 cents: 10.01 and
     * 10.02 go down to 10.00, 10.03 and 10.04 go up to 10.05.
     */
    public static double arrotondamentoDL70(double importo) {
        BigDecimal twenty = BigDecimal.valueOf(20);
        return BigDecimal.valueOf(importo).setScale(2, BigDecimal.ROUND_HALF_UP)
                .multiply(twenty).setScale(0, BigDecimal.ROUND_HALF_UP)
                .divide(twenty, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
