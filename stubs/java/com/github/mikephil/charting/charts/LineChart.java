/*
 * Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), which no
 * reachable registry serves: only what ResultChartFragment calls, written from that use.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws each data set as a line through its entries with a circle on each, scaled from the axes'
 * minimum and maximum onto the view less its viewport offsets. Shows the no-data text until data
 * is set. Touch, drag, scale and zoom are only kept: the chart does not move.
 */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private String noDataText = "No chart data available.";
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    /**
     * These five flags are only stored. In MPAndroidChart they switch on the grid background fill
     * and the touch, drag, scale and pinch-zoom gestures.
     */
    private boolean drawGridBackground, touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * Unlike MPAndroidChart, which also draws axes, grid lines, labels, the legend and the
     * description, this stub draws only each set's line and circles. Both Y axes take their range
     * from all sets together, where the library takes it from the sets bound to that axis and pads
     * it by the axis spaces.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(30);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        float left = xAxis.getAxisMinimum(minX);
        float right = xAxis.getAxisMaximum(maxX);
        float width = getWidth() - offsetLeft - offsetRight;
        float height = getHeight() - offsetTop - offsetBottom;
        for (ILineDataSet set : data.getDataSets()) {
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
            float bottom = axis.getAxisMinimum(minY);
            float top = axis.getAxisMaximum(maxY);
            List<Entry> entries = set.getEntries();
            float[] points = new float[entries.size() * 2];
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                points[2 * i] = offsetLeft + width * scale(entries.get(i).getX(), left, right);
                points[2 * i + 1] = offsetTop + height * (1 - scale(entries.get(i).getY(), bottom, top));
                if (i == 0) {
                    path.moveTo(points[0], points[1]);
                } else {
                    path.lineTo(points[2 * i], points[2 * i + 1]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth());
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < points.length; i += 2) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(points[i], points[i + 1], set.getCircleRadius(), paint);
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(points[i], points[i + 1], set.getCircleHoleRadius(), paint);
            }
        }
    }

    /**
     * Where value lies between from and to, as 0 to 1.
     */
    private static float scale(float value, float from, float to) {
        return to == from ? 0.5f : (value - from) / (to - from);
    }
}
