/*
 * Finds which weekdays fall within a date range and turns weekday numbers into names.
 */
package it.obvedor.wycash.controllers;

import it.brasabex.utilslibrary.DateController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DayController {

    /**
     * The ordinal order matches the values from listOfDayInPeriod: %7 turns Calendar's Saturday 7
     * into 0, Sunday 1 stays 1, and so on through Friday 6.
     */
    public enum Giorni {
        SABATO,DOMENICA,LUNEDI,MARTEDI,MERCOLEDI,GIOVEDI,VENERDI
    }

    public static ArrayList<Integer> listOfDayInPeriod(String da, String a, SimpleDateFormat format) throws ParseException {
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTime(format.parse(da));

        Calendar finishCalendar = Calendar.getInstance();
        finishCalendar.setTime(DateController.appendsDay(format.parse(a),1));
        ArrayList<Integer> days = new ArrayList<>();
        // Walks one day at a time, keeping each weekday once in first-seen order; a start at or
        // after the end bound gives an empty list.
        while (beginCalendar.before(finishCalendar)) {
            int day = beginCalendar.get(Calendar.DAY_OF_WEEK);
            int normalizedDay = (day) % 7;

            if (!days.contains(normalizedDay))
                days.add(normalizedDay);

            // Stops once all seven weekdays are found, so even a long range takes at most seven
            // steps.
            if (days.size() == 7)
                break;

            beginCalendar.add(Calendar.DATE, 1);
        }
        return days;
    }

    public static String getNameDay(int day) {
        Calendar tempCal = Calendar.getInstance();
        // day is a Calendar.DAY_OF_WEEK value; setting it moves today's date within the current
        // week.
        tempCal.set(Calendar.DAY_OF_WEEK, day);
        return DateController.toDayName(tempCal.getTime());
    }

    public static String getShortNameDay(int day) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.DAY_OF_WEEK, day);
        return DateController.toDayNameShort(tempCal.getTime());
    }
}
