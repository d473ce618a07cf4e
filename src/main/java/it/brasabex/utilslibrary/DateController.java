package it.brasabex.utilslibrary;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date patterns and conversions. The "international" patterns are the ones stored in the
 * database (yyyy-MM-dd HH:mm:ss, yyyy-MM-dd, HH:mm), the "Italian" ones the dd/MM/yyyy form kept
 * for invoices, and the "current" ones, taken from an instance, the form shown to the user: day,
 * month and a four-digit year in the order of the context's locale, separated by "/".
 */
public class DateController {

    public static final String INTERNATIONAL = "yyyy-MM-dd HH:mm:ss";
    public static final String INTERNATIONAL_NO_SEC = "yyyy-MM-dd HH:mm";
    public static final String INTERNATIONAL_DATA = "yyyy-MM-dd";
    public static final String HOUR_NO_SEC = "HH:mm";
    public static final String ITALIAN_DATA = "dd/MM/yyyy";
    public static final String ITALIAN_NO_SEC = "dd/MM/yyyy HH:mm";
    private static final String SF20 = "ddMMyy";

    private final String currentData;

    private DateController(String currentData) {
        this.currentData = currentData;
    }

    public static DateController getInstance(Context context) {
        return new DateController(currentPattern(android.text.format.DateFormat.getDateFormatOrder(context)));
    }

    private static String currentPattern(char[] order) {
        StringBuilder pattern = new StringBuilder();
        for (char c : order) {
            if (pattern.length() > 0) pattern.append('/');
            pattern.append(c == 'd' ? "dd" : c == 'M' ? "MM" : "yyyy");
        }
        return pattern.toString();
    }

    /**
     * The shown pattern for the default locale, for the static helpers that have no context: the
     * order of day, month and year in its short date, as Android takes it for the context's locale.
     */
    private static String deviceCurrentPattern() {
        String shortDate = ((SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault())).toPattern();
        Character[] order = {'d', 'M', 'y'};
        Arrays.sort(order, Comparator.comparingInt(c -> shortDate.indexOf(c)));
        return currentPattern(new char[]{order[0], order[1], order[2]});
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setLenient(false);
        return f;
    }

    private static String today(String pattern) {
        return format(pattern).format(Calendar.getInstance().getTime());
    }

    /** From one pattern to another; a value that does not parse comes back unchanged. */
    public static String traduceDate(String date, String fromPattern, String toPattern) {
        try {
            return format(toPattern).format(format(fromPattern).parse(date.trim()));
        } catch (Exception e) {
            return date;
        }
    }

    // ---- international (stored) form

    public static SimpleDateFormat getInternationalPattern() {
        return format(INTERNATIONAL);
    }

    public static SimpleDateFormat getInternationalPatterNoSec() {
        return format(INTERNATIONAL_NO_SEC);
    }

    public static SimpleDateFormat getInternationalPatternData() {
        return format(INTERNATIONAL_DATA);
    }

    public static SimpleDateFormat getInternationalPatterHourNoSec() {
        return format(HOUR_NO_SEC);
    }

    public static SimpleDateFormat getItalianPatternData() {
        return format(ITALIAN_DATA);
    }

    public static SimpleDateFormat getItalianPatternNoSec() {
        return format(ITALIAN_NO_SEC);
    }

    public static String internToday() {
        return today(INTERNATIONAL);
    }

    public static String internTodayNoSec() {
        return today(INTERNATIONAL_NO_SEC);
    }

    public static String internTodayDate() {
        return today(INTERNATIONAL_DATA);
    }

    public static String formatToInternational(Date date) {
        return format(INTERNATIONAL).format(date);
    }

    public static String formatToInternationalData(Date date) {
        return format(INTERNATIONAL_DATA).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm" (or with seconds) to the stored "yyyy-MM-dd HH:mm:ss"; an invoice's
     * dd/MM/yyyy date to yyyy-MM-dd (the FatturaPA Data).
     */
    public static String internationalDateTime(String dateTime) {
        if (dateTime != null && dateTime.trim().length() == ITALIAN_DATA.length() && dateTime.contains("/"))
            return traduceDate(dateTime, ITALIAN_DATA, INTERNATIONAL_DATA);
        return traduceDate(dateTime, storedPattern(dateTime), INTERNATIONAL);
    }

    /** An international date to the Italian dd/MM/yyyy kept on invoices. */
    public static String toItalianPatternData(String internationalDate) {
        return traduceDate(internationalDate, INTERNATIONAL_DATA, ITALIAN_DATA);
    }

    /** The year of a stored, shown or dd/MM/yyyy date, e.g. "2024". */
    public static String getYearFromDate(String date) {
        Date d = parseAny(date);
        return d == null ? date : new SimpleDateFormat("yyyy", Locale.getDefault()).format(d);
    }

    /**
     * The date as the SF20 fiscal protocol wants it (ddMMyy) from a stored international date, a
     * date in the shown pattern (a manual refund's document date) or a dd/MM/yyyy one; null gives
     * today.
     */
    public static String SF20Date(String date) {
        if (date == null)
            return today(SF20);
        Date d = parseAny(date);
        return d == null ? date : format(SF20).format(d);
    }

    /** Stored forms first, then the shown pattern, then dd/MM/yyyy: "05/11/2026" is read as shown. */
    private static Date parseAny(String date) {
        if (date == null) return null;
        String s = date.trim();
        for (String p : new String[]{INTERNATIONAL, INTERNATIONAL_NO_SEC, INTERNATIONAL_DATA, deviceCurrentPattern(), "dd/MM/yyyy HH:mm:ss", ITALIAN_NO_SEC, ITALIAN_DATA}) {
            if (s.length() != p.length()) continue;
            try {
                return format(p).parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // ---- today and offsets

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int currentHours() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String todayFile() {
        return today("yyyyMMdd_HHmmss");
    }

    public static String todayFile(String pattern) {
        return today(pattern);
    }

    public static String timeLog() {
        return today("yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static Date appendsDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static Date todayAppendsDay(int days) {
        return appendsDay(Calendar.getInstance().getTime(), days);
    }

    /** Now plus the given minutes, in pattern and time zone. */
    public static String todayAndHourAddMin(int minutes, String pattern, TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);
        c.add(Calendar.MINUTE, minutes);
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setTimeZone(timeZone);
        return f.format(c.getTime());
    }

    public static boolean sameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole units from start to end (negative when end comes first). unit is a Calendar field:
     * SECOND, MINUTE, HOUR/HOUR_OF_DAY, DATE/DAY_OF_YEAR/DAY_OF_WEEK, WEEK_OF_YEAR, MONTH, YEAR.
     */
    public static long timesBetween(Date start, Date end, int unit) {
        long ms = end.getTime() - start.getTime();
        switch (unit) {
            case Calendar.SECOND:
                return TimeUnit.MILLISECONDS.toSeconds(ms);
            case Calendar.MINUTE:
                return TimeUnit.MILLISECONDS.toMinutes(ms);
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                return TimeUnit.MILLISECONDS.toHours(ms);
            case Calendar.WEEK_OF_YEAR:
            case Calendar.WEEK_OF_MONTH:
                return TimeUnit.MILLISECONDS.toDays(ms) / 7;
            case Calendar.MONTH:
            case Calendar.YEAR: {
                Calendar a = Calendar.getInstance();
                a.setTime(start);
                Calendar b = Calendar.getInstance();
                b.setTime(end);
                long months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12L + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
                a.add(Calendar.MONTH, (int) months);
                if (months > 0 && a.after(b)) months--;
                else if (months < 0 && a.before(b)) months++;
                return unit == Calendar.YEAR ? months / 12 : months;
            }
            default:
                return TimeUnit.MILLISECONDS.toDays(ms);
        }
    }

    public static String toDayName(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    public static String toDayNameShort(Date date) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    // ---- current (shown) form, from the context's locale

    public String getStrCurrPatternData() {
        return currentData;
    }

    public SimpleDateFormat getCurrentPatternData() {
        return format(currentData);
    }

    public SimpleDateFormat getCurrentPattern() {
        return format(currentData + " HH:mm:ss");
    }

    public SimpleDateFormat getCurrentPatternNoSec() {
        return format(currentData + " " + HOUR_NO_SEC);
    }

    public SimpleDateFormat getCurrentPatternHourNoSec() {
        return format(HOUR_NO_SEC);
    }

    public String todayCurrentPatternData() {
        return today(currentData);
    }

    public String todayCurrentPattern() {
        return today(currentData + " HH:mm:ss");
    }

    public String todayCurrentPatternNoSec() {
        return today(currentData + " " + HOUR_NO_SEC);
    }

    public String todayCurrentPatternHourNoSec() {
        return today(HOUR_NO_SEC);
    }

    /**
     * A date (yyyy-MM-dd, the shown pattern or dd/MM/yyyy, or a date-time whose date part is used)
     * in the shown form; the shown pattern is read before dd/MM/yyyy.
     */
    public String toCurrentPatternData(String internationalDate) {
        if (internationalDate == null) return "";
        String s = internationalDate.trim();
        s = s.length() > INTERNATIONAL_DATA.length() ? s.substring(0, INTERNATIONAL_DATA.length()) : s;
        for (String p : new String[]{INTERNATIONAL_DATA, currentData, ITALIAN_DATA}) {
            try {
                return format(currentData).format(format(p).parse(s));
            } catch (ParseException ignored) {
            }
        }
        return s;
    }

    /** A stored date-time, with or without seconds, in the shown form with seconds. */
    public String toCurrentPattern(String internationalDateTime) {
        return traduceDate(internationalDateTime, storedPattern(internationalDateTime), currentData + " HH:mm:ss");
    }

    /** A stored date-time, with or without seconds, in the shown form without seconds. */
    public String toCurrentPatternNoSec(String internationalDateTime) {
        return traduceDate(internationalDateTime, storedPattern(internationalDateTime), currentData + " " + HOUR_NO_SEC);
    }

    private static String storedPattern(String date) {
        return date != null && date.trim().length() == INTERNATIONAL_NO_SEC.length() ? INTERNATIONAL_NO_SEC : INTERNATIONAL;
    }

    /** "HH:mm[:ss]" as HH:mm. */
    public String toCurrentPatternHourNoSec(String hour) {
        if (hour == null) return "";
        String s = hour.trim();
        return traduceDate(s, s.length() > HOUR_NO_SEC.length() ? "HH:mm:ss" : HOUR_NO_SEC, HOUR_NO_SEC);
    }

    /** A date in the shown form to the stored yyyy-MM-dd; a stored date passes unchanged. */
    public String toInternationalData(String currentDate) {
        return traduceDate(currentDate, currentData, INTERNATIONAL_DATA);
    }

    /**
     * A shown date-time or date to the stored form (yyyy-MM-dd HH:mm:ss or yyyy-MM-dd); text in
     * another form, stored dates and "" included, passes unchanged.
     */
    public String toInternational(String current) {
        if (current == null) return null;
        String s = current.trim();
        if (s.length() > currentData.length())
            return traduceDate(s, currentData + " HH:mm:ss", INTERNATIONAL);
        return traduceDate(s, currentData, INTERNATIONAL_DATA);
    }
}
