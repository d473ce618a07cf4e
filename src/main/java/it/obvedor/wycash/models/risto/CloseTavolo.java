/*
 * Holds the summary of a closed table: total, change and description, none of which can change
 * after construction. It also builds display strings and saves the summary in shared preferences
 * under three fixed keys. saveToShared and getByShared use the same keys, so the last saved
 * closing can be rebuilt later.
 */
package it.obvedor.wycash.models.risto;

import android.content.Context;

import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;

public class CloseTavolo implements Serializable {
    private final double totale;
    private final double resto;
    private final String desc;

    private static final String SH_TOTALE_CLOSE = "SRZ_CLOSE_TOTALE";
    private static final String SH_RESTO_CLOSE = "SRZ_CLOSE_RESTO";
    private static final String SH_DESC_CLOSE = "SRZ_CLOSE_DESC";

    public CloseTavolo(double totale, double resto, String desc) {
        this.totale = totale;
        this.resto = resto;
        this.desc = desc;
    }

    public double getTotale() {
        return totale;
    }

    public double getResto() {
        return resto;
    }

    public String getTotaleStr() {
        return "€ " + Utils.decimalFormat(totale);
    }

    public String getRestoStr() {
        // Returns an empty string when there is no positive change; for example, a resto of 0
        // shows nothing.
        return (resto > 0) ? "Resto € " + Utils.decimalFormat(resto) : "";
    }

    public String getDesc() {
        return desc;
    }

    public void saveToShared(Context ctx) {
        Utils.SavePreference(SH_TOTALE_CLOSE, getTotale(), ctx);
        Utils.SavePreference(SH_RESTO_CLOSE, getResto(), ctx);
        Utils.SavePreference(SH_DESC_CLOSE, getDesc(), ctx);
    }

    /**
     * Reads the values back, using 0 and an empty string when nothing was saved. The numbers come
     * back as Float and are widened to double.
     */
    public static CloseTavolo getByShared(Context ctx) {
        return new CloseTavolo(
                (Float) Utils.LoadPreferences(SH_TOTALE_CLOSE, ctx, "double", 0),
                (Float) Utils.LoadPreferences(SH_RESTO_CLOSE, ctx, "double", 0),
                (String) Utils.LoadPreferences(SH_DESC_CLOSE, ctx, "string", "")
        );
    }
}
