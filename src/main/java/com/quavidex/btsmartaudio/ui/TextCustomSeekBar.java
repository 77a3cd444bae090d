/*
 * Stacks a drawn slider above a frequency TextView. Both the inner Slider and setProgress work on
 * the outer progress field. The slider maps values to y and back with the same span, draws a bar
 * from 0 to the thumb, and reports only values changed by touch.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.DisplayUtils;

/**
 * One EQ band: a vertical slider from -12 (bottom) to +12 (top) above its frequency label. Only a
 * drag reports changes; setProgress does not.
 */
public class TextCustomSeekBar extends LinearLayout {
    private static final int MAX = 12;
    private final TextView frequency;
    private final Slider slider;
    /**
     * Shared with Slider, which reads it in onDraw and writes it on touch.
     */
    private int progress;
    private OnTextCustomSeekbarChangeListener listener;

    public interface OnTextCustomSeekbarChangeListener {
        void onProgressChanged(int progress);
    }

    public TextCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slider = new Slider(context);
        // Weight 1 with height 0 lets the slider fill all the height the label leaves free.
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        frequency = new TextView(context);
        frequency.setGravity(Gravity.CENTER);
        addView(frequency, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getFrequency() {
        return frequency;
    }

    public void setProgress(int progress) {
        // Not clamped and not reported, so a value outside -12..12 puts the thumb beyond the
        // track.
        this.progress = progress;
        slider.invalidate();
    }

    public void setOnTextCustomSeekbarChangeListener(OnTextCustomSeekbarChangeListener listener) {
        this.listener = listener;
    }

    private class Slider extends View {
        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int thumbRadius;

        Slider(Context context) {
            super(context);
            thumbRadius = DisplayUtils.dp2px(context, 8);
            trackPaint.setColor(Color.LTGRAY);
            trackPaint.setStrokeWidth(DisplayUtils.dp2px(context, 2));
            valuePaint.setColor(ContextCompat.getColor(context, R.color.red));
            valuePaint.setStrokeWidth(DisplayUtils.dp2px(context, 2));
        }

        /** y of a value: +12 at the top, -12 at the bottom. */
        private float valueToY(int value) {
            // span is the height between the thumb centres at +12 and -12, so the thumb stays
            // inside the view at both ends.
            float span = getHeight() - 2 * thumbRadius;
            // Example: height 216 and thumbRadius 24 give span 168; 12 maps to 24, 0 to 108 and
            // -12 to 192.
            return thumbRadius + (MAX - value) * span / (2 * MAX);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float x = getWidth() / 2f;
            canvas.drawLine(x, valueToY(MAX), x, valueToY(-MAX), trackPaint);
            float y = valueToY(progress);
            // The coloured bar runs from the zero line to the thumb, upward for boosts and
            // downward for cuts.
            canvas.drawLine(x, valueToY(0), x, y, valuePaint);
            canvas.drawCircle(x, y, thumbRadius, valuePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Keeps the parent list from taking the drag as a horizontal scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                float span = getHeight() - 2 * thumbRadius;
                // Inverse of valueToY, rounded to a whole step. Example: with span 168 and radius
                // 24, y 66 gives (66-24)*24/168 = 6, so the value is 6.
                int value = MAX - Math.round((event.getY() - thumbRadius) * 2 * MAX / span);
                // Touches past either end of the track stick at -12 or 12.
                value = Math.max(-MAX, Math.min(MAX, value));
                // Moves within the same step redraw nothing and report nothing.
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(value);
                    }
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
