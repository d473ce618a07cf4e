/*
 * Formats bar chart values with digit grouping, exactly two decimals and a euro sign. For example
 * 1234.5 gives "1,234.50 €" where the default locale uses comma grouping and a dot for decimals.
 */
package it.obvedor.wycash.adapters.stats;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyBarValueFormatter implements ValueFormatter
{
    private final DecimalFormat mFormat;

    public MyBarValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.00");
    }

    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return mFormat.format(v)+" €";
    }
}
