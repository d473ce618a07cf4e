/*
 * Checks rounding against decimal values. A receipt total rounds half up, Precision.round follows
 * the BigDecimal mode it is given, and arrotondamentoDL70 moves cash amounts to a multiple of five
 * cents.
 */
package it.brasabex.utilslibrary;

import static org.junit.Assert.assertEquals;

import it.obvedor.wycash.models.vendita.VenbanPayments;

import java.math.BigDecimal;

import org.junit.Test;

public class PrecisionTest {

    @Test
    public void receiptTotalRoundsItsDecimalValueHalfUp() {
        // 2.675 is 2.67499999... as a double: rounding the binary value would give 2.67.
        VenbanPayments payment = new VenbanPayments(1, 1, "CONTANTI", 1, 0, 1, 2.675, 0);
        assertEquals(2.68, payment.getTotale(), 0);
        // With ROUND_DOWN the same value drops its third digit, so the mode argument decides the
        // result.
        assertEquals(2.67, Precision.round(2.675, 2, BigDecimal.ROUND_DOWN), 0);
        // Half up works on the magnitude: -2.675 moves away from zero to -2.68.
        assertEquals(-2.68, Precision.round(-2.675, 2, BigDecimal.ROUND_HALF_UP), 0);
    }

    @Test
    public void cashRoundingGoesToTheNearestFiveCents() {
        // Up to two cents past a multiple of five rounds down and three or more rounds up: 10.02
        // becomes 10.00, 10.03 and 10.07 become 10.05, and 10.08 becomes 10.10.
        assertEquals(10.05, Precision.arrotondamentoDL70(10.03), 0);
        assertEquals(10.00, Precision.arrotondamentoDL70(10.02), 0);
        assertEquals(10.05, Precision.arrotondamentoDL70(10.07), 0);
        assertEquals(10.10, Precision.arrotondamentoDL70(10.08), 0);
    }
}
