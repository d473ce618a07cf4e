/*
 * Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting, v2 API), which no
 * registry here serves: only the members the report tabs call. A chart view holds the data it is
 * given and draws it simply; it is not a rebuilt chart renderer.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSeries(Canvas canvas, LineData data, float left, float top, float right, float bottom, float min, float range) {
        float step = (right - left) / Math.max(1, data.getXVals().size() - 1);
        paint.setStrokeWidth(3f);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            Entry prev = null;
            for (Entry e : set.getEntries()) {
                float x = left + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / range * (bottom - top);
                if (prev != null) {
                    canvas.drawLine(left + prev.getXIndex() * step, bottom - (prev.getVal() - min) / range * (bottom - top), x, y, paint);
                }
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, 5f, paint);
                }
                prev = e;
            }
        }
    }
}
