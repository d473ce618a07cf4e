/*
 * Runs Utils helpers under Robolectric, which gives a real Context for preferences. It covers a
 * closed table saved and read back, reading amounts from text, splitting and cleaning printer
 * rows, and checks on VAT numbers and fiscal codes.
 */
package it.brasabex.utilslibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;


import it.obvedor.wycash.models.risto.CloseTavolo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void closedTableSurvivesInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        new CloseTavolo(23.5, 1.5, "TAVOLO 4").saveToShared(context);
        CloseTavolo read = CloseTavolo.getByShared(context);
        assertEquals("€ 23.50", read.getTotaleStr());
        assertEquals("Resto € 1.50", read.getRestoStr());
        assertEquals("TAVOLO 4", read.getDesc());
        // A key that was never saved returns the default passed in, here 7.
        assertEquals(7, (int) Utils.LoadPreferences("missing", context, "int", 7));
    }

    @Test
    public void shownAmountsReadBack() {
        assertEquals(29.5, Utils.zeroIfNullOrEmpty(Utils.decimalFormat(29.5)), 0);
        assertEquals(0, Utils.zeroIfNullOrEmpty(" "), 0);
        // The WClear variant drops the euro sign and reads a decimal comma, and a leading minus
        // survives.
        assertEquals(12.5, Utils.zeroIfNullOrEmptyWClear("€ 12,50"), 0);
        assertEquals(-4, Utils.zeroIfNullOrEmptyWClear("-4.00 €"), 0);
        assertEquals(29.5, Utils.substract(50.00, 20.50), 0);
        // a percentage, whatever it is handed: 0 of 0 is NaN
        assertEquals("12.5", Utils.formattaSconto(12.50));
        assertEquals("NaN", Utils.formattaSconto(0.0 / 0.0));
    }

    @Test
    public void receiptTextFitsThePrinterRow() {
        // Rows break at spaces when each word fits the width, and a word longer than the width is
        // cut every 5 characters.
        assertEquals(Arrays.asList("PIZZA", "MARGHERITA", "CON BUFALA"), Arrays.asList(Utils.splitRowBySizeAndWord("PIZZA MARGHERITA CON BUFALA", 10)));
        assertEquals(Arrays.asList("ABCDE", "FGHIJ", "KL"), Arrays.asList(Utils.splitRowBySizeAndWord("ABCDEFGHIJKL", 5)));
        // Accents and the euro sign become plain text: é becomes e' and € becomes EUR.
        assertEquals("Perche' EUR", Utils.fixStringSf20("Perché €"));
    }

    @Test
    public void taxCodesAreChecked() {
        // An empty string means accepted; the rejected codes below differ from these only in their
        // last character.
        assertEquals("", Utils.ValidatePIVA("01234567897"));
        assertEquals("", Utils.ValidateCodiceFiscale("RSSMRA85T10A562S"));
        assertEquals(false, Utils.ValidatePIVA("01234567890").isEmpty());
        assertEquals(false, Utils.ValidateCodiceFiscale("RSSMRA85T10A562T").isEmpty());
    }
}
