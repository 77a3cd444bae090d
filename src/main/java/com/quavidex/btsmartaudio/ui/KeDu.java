/*
 * Draws a frequency ruler as a row of ticks from the left edge, one per tenth of a MHz, spaced
 * tickSpace pixels apart. The tick length follows the frequency: whole MHz are long and labelled,
 * half MHz are medium, and the rest are short. The drawing depends only on the view's width and
 * height.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavidex.btsmartaudio.util.DisplayUtils;

/**
 * FM dial ruler: one tick every 6 dp for each 0.1 MHz, the first tick (x = 0) at 87.7 MHz, as
 * FmFragment maps scroll pixels to frequencies. Whole MHz get a long tick and a label, half MHz a
 * middle tick.
 */
public class KeDu extends View {
    private static final int FIRST_TENTH = 877; // 87.7 MHz
    private final int tickSpace;
    private final Paint linePaint;
    private final Paint textPaint;

    public KeDu(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpace = DisplayUtils.dp2px(context, 6);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(DisplayUtils.dp2px(context, 1));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.dp2px(context, 12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Draws only ticks whose x lies inside the view's width, so a wider view shows more of the
        // band.
        for (int i = 0; i * tickSpace < getWidth(); i++) {
            // Example: i = 3 gives 880, a long tick labelled 88; i = 8 gives 885, a medium tick; i
            // = 1 gives 878, a short tick.
            int tenth = FIRST_TENTH + i;
            float x = i * tickSpace;
            float lineHeight;
            if (tenth % 10 == 0) {
                lineHeight = height * 0.5f;
                // The label is centred on the tick, with its baseline lifted by the descent so it
                // sits inside the bottom edge. Integer division turns 880 into "88".
                canvas.drawText(String.valueOf(tenth / 10), x, height - textPaint.descent(), textPaint);
            } else if (tenth % 5 == 0) {
                lineHeight = height * 0.35f;
            } else {
                lineHeight = height * 0.2f;
            }
            canvas.drawLine(x, 0, x, lineHeight, linePaint);
        }
    }
}
