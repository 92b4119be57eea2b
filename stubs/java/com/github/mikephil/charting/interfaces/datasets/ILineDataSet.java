/*
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), which no
 * reachable registry serves: only what ResultChartFragment calls, written from that use.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * A line of entries, with what LineChart draws it with.
 */
public interface ILineDataSet {
    List<Entry> getEntries();

    YAxis.AxisDependency getAxisDependency();

    float getLineWidth();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getColor();

    int getCircleColor();

    int getCircleHoleColor();
}
