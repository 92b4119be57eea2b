/*
 * Draws a sine wave as one stroked path across the whole width. The two setters store the
 * amplitude and the frequency and invalidate. onDraw then rebuilds the reused path from those
 * values and the current size.
 */
package com.brisato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a sine wave. The amplifier is the wave's height in percent of half the view's height, and
 * the frequency the number of waves across the view.
 */
public class WaveLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float waveAmplifier;
    private float waveFrequency;

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(ContextCompat.getColor(context, R.color.title_col));
    }

    public void setWaveAmplifier(float waveAmplifier) {
        this.waveAmplifier = waveAmplifier;
        invalidate();
    }

    public void setWaveFrequency(float waveFrequency) {
        this.waveFrequency = waveFrequency;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        // An amplifier of 100 puts the peaks on the top and bottom edges. For example, a height of
        // 200 with an amplifier of 50 gives middle 100 and peaks 50 above and below it.
        float height = middle * waveAmplifier / 100;
        path.reset();
        path.moveTo(0, middle);
        // One segment is drawn per pixel column. With a frequency of 2, the sine argument reaches
        // 4π at the right edge, so two whole waves show. The value is subtracted because screen y
        // grows downward, so the first half-wave rises.
        for (int x = 1; x <= getWidth(); x++) {
            path.lineTo(x, middle - height * (float) Math.sin(2 * Math.PI * waveFrequency * x / getWidth()));
        }
        canvas.drawPath(path, paint);
    }
}
