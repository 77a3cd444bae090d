/*
 * Draws a grey full ring and a red arc whose sweep is progress out of 100, and turns a touch into
 * a value from its angle around the centre. A touch that ends in a cancel never reports a final
 * value.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.DisplayUtils;

/**
 * Round volume bar, 0..100, filled clockwise from the top. A drag reports onVolumeChanged with
 * fromUser true and the release onVolumeSet; setProgress reports onVolumeChanged with fromUser
 * false.
 */
public class CircleSeekBar extends View {
    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int strokeWidth;
    private int progress;
    private OnVolumeChangeListener listener;

    public interface OnVolumeChangeListener {
        void onVolumeChanged(CircleSeekBar seekBar, int progress, boolean fromUser);

        void onVolumeSet(CircleSeekBar seekBar, int progress);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width is also subtracted from the radius in onDraw, so the thick stroke stays
        // inside the view.
        strokeWidth = DisplayUtils.dp2px(context, 4);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.red));
    }

    public void setOnSeekBarChangeListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onVolumeChanged(this, progress, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200 x 300 view with a 12 px stroke, the radius is 100 - 12 = 88, centred at 100,
        // 150.
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // The arc starts at -90, the top, and sweeps clockwise: progress 25 gives 90 degrees,
        // ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over the gesture mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Angle clockwise from the top, 0..360 degrees, gives 0..100.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            // atan2 gives -180 to 180, so a touch straight left of centre, at -90, becomes 270,
            // which is progress 75.
            if (angle < 0) {
                angle += 360;
            }
            // Rounding maps 359 degrees to 100 and 1 degree to 0, so the top is reachable from
            // both sides.
            progress = (int) Math.round(angle * MAX / 360);
            invalidate();
            if (listener != null) {
                listener.onVolumeChanged(this, progress, true);
            }
            // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP events
            // that follow.
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onVolumeSet(this, progress);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
