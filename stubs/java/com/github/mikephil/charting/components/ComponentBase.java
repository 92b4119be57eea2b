/*
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), which no
 * reachable registry serves: only what ResultChartFragment calls, written from that use.
 */
package com.github.mikephil.charting.components;

/**
 * A part of the chart that can be switched off.
 */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
