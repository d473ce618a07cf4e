/*
 * Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting, v2 API), which no
 * registry here serves: only the members the report tabs call. A chart view holds the data it is
 * given and draws it simply; it is not a rebuilt chart renderer.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** The axis keeps its range and label formatter; the chart reads them when it draws. */
public class YAxis {
    private Float min;
    private Float max;
    private boolean enabled = true;
    private boolean startAtZero = true;
    private YAxisValueFormatter formatter;

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void removeAllLimitLines() {
    }

    public void disableGridDashedLine() {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    /** The lowest value shown: the set minimum, else 0 or the data's minimum. */
    public float lowest(float dataMin) {
        return min != null ? min : (startAtZero ? Math.min(0f, dataMin) : dataMin);
    }

    public float highest(float dataMax) {
        return max != null ? max : dataMax;
    }

    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
