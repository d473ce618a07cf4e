/*
 * Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting, v2 API), which no
 * registry here serves: only the members the report tabs call. A chart view holds the data it is
 * given and draws it simply; it is not a rebuilt chart renderer.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSeries(Canvas canvas, BarData data, float left, float top, float right, float bottom, float min, float range) {
        int slots = Math.max(1, data.getXVals().size()) * Math.max(1, data.getDataSets().size());
        float slot = (right - left) / slots;
        int s = 0;
        for (BarDataSet set : data.getDataSets()) {
            float space = slot * set.getBarSpacePercent() / 100f;
            for (BarEntry e : set.getEntries()) {
                float x = left + (e.getXIndex() * data.getDataSets().size() + s) * slot;
                float y = bottom - (e.getVal() - min) / range * (bottom - top);
                paint.setColor(set.getColor(e.getXIndex()));
                canvas.drawRect(x + space / 2, Math.min(y, bottom), x + slot - space / 2, bottom, paint);
            }
            s++;
        }
    }
}
