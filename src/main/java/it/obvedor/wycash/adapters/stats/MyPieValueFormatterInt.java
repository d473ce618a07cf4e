/*
 * Formats pie chart values as whole numbers with grouping. DecimalFormat rounds half-even by
 * default, so 2.5 gives "2" and 1234.6 gives "1,235" in a comma-grouping locale.
 */
package it.obvedor.wycash.adapters.stats;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyPieValueFormatterInt implements ValueFormatter
{
    private final DecimalFormat mFormat;

    public MyPieValueFormatterInt() {
        mFormat = new DecimalFormat("###,###,###,##0");
    }

    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return mFormat.format(v);
    }
}
