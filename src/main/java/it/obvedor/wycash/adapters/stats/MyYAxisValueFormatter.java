/*
 * Labels Y axis values like the bar values, grouped with two decimals and a euro suffix, so 0
 * gives "0.00 €" in a dot-decimal locale.
 */
package it.obvedor.wycash.adapters.stats;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter {

    private final DecimalFormat mFormat;

    public MyYAxisValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.00");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value) + " €";
    }
}
