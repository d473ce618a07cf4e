package it.brasabex.guielementlibrary.utils;

import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

/** Symbols for amounts typed and shown by the widgets. */
public final class DigitUtils {

    private DigitUtils() {
    }

    /** Symbol of the euro, the currency amounts are kept in, as the device's locale writes it. */
    public static String currencySymbol() {
        return Currency.getInstance("EUR").getSymbol(Locale.getDefault());
    }

    /** Decimal separator of the device's locale. */
    public static String getDecimalSeparator() {
        return String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }
}
