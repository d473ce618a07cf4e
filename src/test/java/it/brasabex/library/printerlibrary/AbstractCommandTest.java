/*
 * Tests updatePrezzoScontatoReso. It takes sale rows plus one adjustment row flagged rowSconto, a
 * discount or, when rowMag is also set, a surcharge. It spreads that amount over the other rows in
 * proportion to their totals. Row is a minimal IVenRow that keeps every field the method writes,
 * so the assertions read them directly.
 */
package it.brasabex.library.printerlibrary;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Total discounts and surcharges spread over the sale rows before a refund. */
public class AbstractCommandTest {

    private static class Row implements IVenRow {
        /**
         * sconto starts at -1 so that a test can tell whether the method wrote it.
         */
        double qty, prezzo, prezzoScontato, totale, sconto = -1;
        final boolean rowSconto, rowMag;

        Row(double qty, double prezzo, boolean rowSconto, boolean rowMag) {
            this.qty = qty;
            // prezzoScontato starts equal to prezzo, and totale is qty times prezzo, as on an
            // unadjusted row.
            this.prezzo = this.prezzoScontato = prezzo;
            this.totale = qty * prezzo;
            this.rowSconto = rowSconto;
            this.rowMag = rowMag;
        }

        public double getQty() { return qty; }
        public void setQty(double qty) { this.qty = qty; }
        public void setPrezzo(double prezzo) { this.prezzo = prezzo; }
        public double getPrezzoScontato() { return prezzoScontato; }
        public void setPrezzoScontato(double p) { this.prezzoScontato = p; }
        public double getTotale() { return totale; }
        public void setTotale(double totale) { this.totale = totale; }
        public void setSconto(double sconto) { this.sconto = sconto; }
        public boolean isRowSconto() { return rowSconto; }
        public boolean isRowMag() { return rowMag; }
    }

    @Test
    public void discountIsSpreadInProportionAndTheCentsAddUp() {
        // The rows total 10 + 30 = 40, and the discount row with qty -1 takes off 4, which is 10%
        // of each row: 9 and 27.
        Row a = new Row(1, 10.0, false, false), b = new Row(2, 15.0, false, false), discount = new Row(-1, 4.0, true, false);
        AbstractCommand.updatePrezzoScontatoReso(new ArrayList<>(Arrays.asList(a, b, discount)));
        assertEquals(9.0, a.totale, 0.001);
        assertEquals(9.0, a.prezzoScontato, 0.001);
        assertEquals(27.0, b.totale, 0.001);
        // b's unit price becomes 27 / 2 = 13.5, and its sconto is written as 0.
        assertEquals(13.5, b.prezzo, 0.001);
        assertEquals(0.0, b.sconto, 0.001);

        // Three rows of 1.00 less 1.00 leave 2.00, or 0.666... each. Rounding gives 0.67 to x and
        // y and 0.66 to z, so the sum stays exactly 2.00.
        Row x = new Row(1, 1.0, false, false), y = new Row(1, 1.0, false, false), z = new Row(1, 1.0, false, false);
        AbstractCommand.updatePrezzoScontatoReso(new ArrayList<>(Arrays.asList(x, y, z, new Row(-1, 1.0, true, false))));
        assertEquals(2.0, x.totale + y.totale + z.totale, 0.001);
        assertEquals(0.67, x.totale, 0.001);
        assertEquals(0.66, z.totale, 0.001);
    }

    @Test
    public void surchargeRaisesTheRowsAndNoAdjustmentLeavesThem() {
        // The rowMag flag turns the 2.00 row into a surcharge, raising 20 to 22.
        Row a = new Row(1, 20.0, false, false), mag = new Row(-1, 2.0, true, true);
        AbstractCommand.updatePrezzoScontatoReso(new ArrayList<>(Arrays.asList(a, mag)));
        assertEquals(22.0, a.totale, 0.001);

        // With no adjustment row, the single row keeps its total, and sconto keeps its -1.
        Row c = new Row(1, 5.0, false, false);
        AbstractCommand.updatePrezzoScontatoReso(new ArrayList<>(Arrays.asList(c)));
        assertEquals(-1, c.sconto, 0.001);
        assertEquals(5.0, c.totale, 0.001);
    }
}
