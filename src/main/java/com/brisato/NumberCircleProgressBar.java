/*
 * Draws progress as a ring: a light grey full circle, then an arc in the title colour swept
 * clockwise from the top in proportion to the progress, with the number centred inside.
 * setProgress stores the value and invalidates, so onDraw redraws from only the stored progress
 * and the view's current size. The two paints and the oval are made once and reused on each draw.
 */
package com.brisato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress of 0 to 100 as a ring, filled clockwise from the top, with its number inside.
 */
public class NumberCircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        textPaint.setColor(ContextCompat.getColor(context, R.color.title_col));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // The stroke is centred on the path, so taking its width off the smaller half-size keeps
        // the ring inside the view on its narrower side.
        float radius = Math.min(centreX, centreY) - ringPaint.getStrokeWidth();
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, ringPaint);
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.title_col));
        // -90 degrees is the top. The sweep is 360 * progress / 100, so a progress of 25 sweeps 90
        // degrees, a quarter to the right.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down by
        // half the glyph height, which centres the digits on centreY.
        canvas.drawText(Integer.toString(progress), centreX, centreY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
