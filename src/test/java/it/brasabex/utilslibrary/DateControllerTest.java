/*
 * Checks DateController under Robolectric, with an Italian locale unless a test sets another. It
 * covers the stored form yyyy-MM-dd HH:mm:ss, the shown form that follows the device locale, and
 * conversions between them. It also covers the day-first SF20 form, year extraction and
 * FilterItemCalendar's one-day step. One test switches to a US locale to show how ambiguous day
 * and month input is read.
 */
package it.brasabex.utilslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import it.obvedor.wycash.models.filter.FilterItemCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT", application = Application.class)
public class DateControllerTest {

    @Test
    public void storedDateTimeRoundTripsAndSqliteCanReadIt() throws Exception {
        String stored = DateController.internToday();
        // Stored timestamps use the yyyy-MM-dd HH:mm:ss text form that SQLite's date functions
        // accept.
        assertTrue(stored, stored.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // Parsing with the international pattern and formatting again must give back the same
        // string.
        assertEquals(stored, DateController.formatToInternational(DateController.getInternationalPattern().parse(stored)));
        assertEquals(stored.substring(0, 10), DateController.internTodayDate());
    }

    @Test
    public void shownDateConvertsBackToTheStoredOne() {
        DateController dc = DateController.getInstance(RuntimeEnvironment.getApplication());
        // The Italian locale shows dates as dd/MM/yyyy, and toInternationalData turns that back
        // into the date part only.
        String shown = dc.toCurrentPatternData("2024-03-05 10:20:30");
        assertEquals("05/03/2024", shown);
        assertEquals("2024-03-05", dc.toInternationalData(shown));
        // A date already stored passes unchanged, as the waiter-message filter relies on.
        assertEquals("2024-03-05", dc.toInternational("2024-03-05"));
    }

    @Test
    public void calendarFilterMovesStoredDatesAcrossMonthEnd() {
        // 2024 is a leap year, so one day after 28 Feb is 29 Feb, and 29 Feb moves on to 1 Mar.
        FilterItemCalendar filter = new FilterItemCalendar("2024-02-28", "2024-02-29");
        filter.add1Day();
        assertEquals("2024-02-29", filter.getDaDataConsegna());
        assertEquals("01/03/2024", filter.getaDataConsegna("dd/MM/yyyy"));
    }

    @Test
    public void fiscalAndInvoiceFormsComeFromTheStoredDate() {
        // SF20Date gives ddMMyy, whether the input is the stored form or dd/MM/yyyy.
        assertEquals("050324", DateController.SF20Date("2024-03-05 10:20:30"));
        assertEquals("051126", DateController.SF20Date("05/11/2026"));
        assertEquals("05/03/2024", DateController.toItalianPatternData("2024-03-05"));
        assertEquals("2024", DateController.getYearFromDate("05/03/2024"));
    }
    /** On a month-first device the shown form is read before dd/MM/yyyy, which is read when it alone fits. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void monthFirstDeviceReadsItsOwnFormFirst() {
        DateController dc = DateController.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("MM/dd/yyyy", dc.getStrCurrPatternData());
        // Here "05/11/2026" is read month-first, so day 11 and month 05 give 110526.
        assertEquals("110526", DateController.SF20Date("05/11/2026"));
        assertEquals("05/11/2026", dc.toCurrentPatternData("05/11/2026"));
        // 17 cannot be a month, so "17/12/2026" is read as dd/MM/yyyy and shown as 12/17/2026.
        assertEquals("12/17/2026", dc.toCurrentPatternData("17/12/2026"));
        assertEquals("01/05/2027", dc.toCurrentPatternData("2027-01-05"));
        // Empty input comes back empty rather than failing to parse.
        assertEquals("", dc.toCurrentPatternData(""));
    }

}
