/*
 * Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting, v2 API), which no
 * registry here serves: only the members the report tabs call. A chart view holds the data it is
 * given and draws it simply; it is not a rebuilt chart renderer.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/** A chart with a left and a right value axis; the left one labels the scale. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void drawValues(Canvas canvas, T data, float left, float top, float right, float bottom) {
        YAxis axis = axisLeft.isEnabled() ? axisLeft : axisRight;
        float min = axis.lowest(data.getYMin());
        float max = axis.highest(data.getYMax());
        float range = max - min == 0 ? 1f : max - min;
        paint.setColor(Color.DKGRAY);
        canvas.drawText(axis.label(max), left, top + 16f, paint);
        canvas.drawText(axis.label(min), left, bottom, paint);
        drawSeries(canvas, data, left + 120f, top, right, bottom, min, range);
    }

    /** Draws the entries, a value v at height (v - min) / range of the area. */
    protected abstract void drawSeries(Canvas canvas, T data, float left, float top, float right, float bottom, float min, float range);
}
