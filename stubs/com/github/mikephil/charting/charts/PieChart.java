/*
 * Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting, v2 API), which no
 * registry here serves: only the members the report tabs call. A chart view holds the data it is
 * given and draws it simply; it is not a rebuilt chart renderer.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One slice an entry, its angle the entry's share of the set's total. */
    @Override
    protected void drawValues(Canvas canvas, PieData data, float left, float top, float right, float bottom) {
        float size = Math.min(right - left, bottom - top);
        RectF oval = new RectF(left, top, left + size, top + size);
        for (PieDataSet set : data.getDataSets()) {
            float total = 0f;
            for (Entry e : set.getEntries()) {
                total += Math.abs(e.getVal());
            }
            float start = 0f;
            for (Entry e : set.getEntries()) {
                float sweep = total == 0 ? 0 : Math.abs(e.getVal()) / total * 360f;
                paint.setColor(set.getColor(e.getXIndex()));
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}
