/*
 * Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting, v2 API), which no
 * registry here serves: only the members the report tabs call. A chart view holds the data it is
 * given and draws it simply; it is not a rebuilt chart renderer.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

/** Holds the data and draws the description and the legend; subclasses draw the values. */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private T data;
    private String description = "";

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** No animation: the chart is drawn at once. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24f);
        canvas.drawText(description, 8f, getHeight() - 8f, paint);
        if (data == null) {
            return;
        }
        float y = 24f;
        for (DataSet<?> set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(8f, y - 16f, 24f, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(set.getLabel()), 32f, y, paint);
            y += 28f;
        }
        drawValues(canvas, data, 8f, y, getWidth() - 8f, getHeight() - 40f);
    }

    protected abstract void drawValues(Canvas canvas, T data, float left, float top, float right, float bottom);
}
