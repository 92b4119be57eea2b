package com.brisato;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A vertical SeekBar, drawn a quarter turn round with its maximum at the top. A touch sets the
 * progress by code (fromUser false), which is what VolumeFragment's listeners act on, and reports
 * the start and the stop of tracking to the listener.
 */
public class VecSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;

    public VecSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressAt(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /**
     * The top of the track is the maximum and the bottom zero.
     */
    private void setProgressAt(float y) {
        int track = getHeight() - getPaddingTop() - getPaddingBottom();
        if (track <= 0) {
            return;
        }
        float fraction = 1 - (y - getPaddingTop()) / track;
        fraction = Math.max(0, Math.min(1, fraction));
        setProgress(Math.round(fraction * getMax()));
        // The thumb is placed from the turned size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
