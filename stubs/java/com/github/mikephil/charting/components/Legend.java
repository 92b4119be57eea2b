/*
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), which no
 * reachable registry serves: only what ResultChartFragment calls, written from that use.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend, which this stand-in keeps switched on or off and does not draw.
 */
public class Legend extends ComponentBase {
}
