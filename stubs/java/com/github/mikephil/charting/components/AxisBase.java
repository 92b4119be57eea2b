/*
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), which no
 * reachable registry serves: only what ResultChartFragment calls, written from that use.
 */
package com.github.mikephil.charting.components;

/**
 * An axis: its minimum and maximum scale the data onto the chart. Whether its line and grid lines
 * are drawn is only kept: this stand-in draws no axis.
 */
public abstract class AxisBase extends ComponentBase {
    private Float axisMinimum;
    private Float axisMaximum;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    /**
     * The set minimum, or the given one from the data while none is set.
     */
    public float getAxisMinimum(float dataMinimum) {
        return axisMinimum != null ? axisMinimum : dataMinimum;
    }

    public float getAxisMaximum(float dataMaximum) {
        return axisMaximum != null ? axisMaximum : dataMaximum;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }
}
