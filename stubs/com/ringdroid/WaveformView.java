// Stand-in for ringdroid's WaveformView (com.ringdroid): draws the loudness of a sound file's
// frames at 10 dp per second, the selected pixels in another colour.
package com.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ringdroid.a.d;

public class WaveformView extends View {

    public interface a {
        /** After each draw. */
        void g();

        /** The offset set by setOffsetDown changed. */
        void h();
    }

    private static final float DP_PER_SECOND = 10f;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint centerPaint = new Paint();
    private a listener;
    private d sound;
    private float density = 1f;
    private int selectionStart, selectionEnd, offset;
    private float offsetDown;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xffff3333);
        unselectedPaint.setColor(0xff9e9e9e);
        centerPaint.setColor(0xff606060);
    }

    public void setListener(a listener) {
        this.listener = listener;
    }

    public void setSoundFile(d sound) {
        this.sound = sound;
    }

    /** Screen density, for the 10 dp per second scale. */
    public void a(float density) {
        this.density = density;
    }

    private double pixelsPerSecond() {
        return DP_PER_SECOND * density;
    }

    /** Width in pixels of the whole sound. */
    public int e() {
        if (sound == null || sound.h() <= 0) return 0;
        return b((double) sound.b() * sound.c() / sound.h());
    }

    /** Frame index at the given second. */
    public int a(double seconds) {
        if (sound == null) return 0;
        return (int) (seconds * sound.h() / sound.c() + 0.5);
    }

    /** Pixel at the given second. */
    public int b(double seconds) {
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    /** Selection from start to end pixel, drawn scrolled by offset pixels. */
    public void a(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    public float getOffsetDown() {
        return offsetDown;
    }

    /** Further scroll in pixels, added to the offset. */
    public void setOffsetDown(float offsetDown) {
        this.offsetDown = offsetDown;
        invalidate();
        if (listener != null) listener.h();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int center = getHeight() / 2;
        canvas.drawLine(0, center, width, center, centerPaint);
        if (sound != null && sound.b() > 0) {
            int[] gains = sound.f();
            int frames = sound.b();
            int max = 1;
            for (int i = 0; i < frames; i++) max = Math.max(max, gains[i]);
            double framesPerPixel = sound.h() / (sound.c() * pixelsPerSecond());
            int first = offset + (int) offsetDown;
            for (int x = 0; x < width; x++) {
                int p = first + x;
                int from = (int) (p * framesPerPixel);
                int to = Math.max(from + 1, (int) ((p + 1) * framesPerPixel));
                if (from < 0) continue;
                if (from >= frames) break;
                int gain = 0;
                for (int f = from; f < Math.min(to, frames); f++) gain = Math.max(gain, gains[f]);
                int h = gain * center / max;
                Paint paint = p >= selectionStart && p < selectionEnd ? selectedPaint : unselectedPaint;
                canvas.drawLine(x, center - h, x, center + 1 + h, paint);
            }
        }
        if (listener != null) listener.g();
    }
}
