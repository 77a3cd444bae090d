/*
 * Draws a hue and saturation disk and turns touches on it into colours. onSizeChanged builds the
 * two shaders for the current size, and onDraw paints the sweep of hues, then a white radial fade
 * over it, then the marker. onTouchEvent turns a touch into an angle and a distance from the
 * centre, pulls it onto the disk, moves the marker and reports the colour. The marker point
 * pointX/pointY is shared by setPoint, onTouchEvent and onDraw.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour disk: the hue follows the angle around the centre, the saturation the distance from it
 * (white in the middle). A touch moves the marker and reports the colour under it; the point is
 * in this view's pixels, as "x,y" in setPoint.
 */
public class ColorPickerView extends View {
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A negative coordinate hides the marker in onDraw, so no marker shows until setPoint or a
     * touch sets it.
     */
    private float pointX = -1;
    private float pointY = -1;
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color, String hexColor, float x, float y, boolean fromUser);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Places the marker at a stored "x,y" point.
     */
    public void setPoint(String xy) {
        // Needs at least two comma-separated numbers: a string without a comma, or a part that is
        // not a float, throws instead of moving the marker.
        String[] parts = xy.split(",");
        pointX = Float.parseFloat(parts[0]);
        pointY = Float.parseFloat(parts[1]);
        invalidate();
    }

    private float radius() {
        // Radius of the largest circle that fits centred in the view; it is 0 until the view has a
        // size.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        int[] hues = new int[7];
        // Seven stops at 0, 60, ..., 300 and 0 again (6*60 % 360), so the sweep ends on the red it
        // starts with and the seam does not show.
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60 % 360, 1f, 1f});
        }
        // A SweepGradient starts on the +x axis and turns clockwise on screen, the same direction
        // as atan2 on y-down coordinates in onTouchEvent, so the drawn hue matches the reported
        // one.
        huePaint.setShader(new SweepGradient(cx, cy, hues, null));
        // Skipped at size 0 because RadialGradient rejects a radius that is not positive.
        if (radius() > 0) {
            whitePaint.setShader(new RadialGradient(cx, cy, radius(), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius(), huePaint);
        // The fade is opaque white at the centre and clear at the rim, which matches the
        // saturation of 0 to 1 that onTouchEvent computes from the distance.
        canvas.drawCircle(cx, cy, radius(), whitePaint);
        if (pointX >= 0 && pointY >= 0) {
            canvas.drawCircle(pointX, pointY, 12, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Other actions, such as ACTION_CANCEL, get the default View handling and report nothing.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // Keeps a scrolling parent from taking over the gesture during down and move, and gives it
        // back on release.
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dx = event.getX() - cx;
        float dy = event.getY() - cy;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Outside the disk the point is pulled back onto its edge.
        if (dist > radius()) {
            dx = dx * radius() / dist;
            dy = dy * radius() / dist;
            dist = radius();
        }
        pointX = cx + dx;
        pointY = cy + dy;
        // Example: a touch straight above the centre has dx 0 and dy negative, so atan2 gives -90
        // degrees, which becomes hue 270.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        // The distance was clamped to the radius, so saturation stays within 0..1; brightness is
        // always full.
        int color = Color.HSVToColor(new float[]{hue, dist / radius(), 1f});
        invalidate();
        // The hex string drops the alpha byte and is padded to six upper-case digits, so opaque
        // red 0xFFFF0000 gives FF0000.
        if (listener != null) {
            // Dragging reports fromUser false; the touch and the release report true.
            listener.onColorChanged(color, String.format("%06X", color & 0xFFFFFF), pointX, pointY,
                    action != MotionEvent.ACTION_MOVE);
        }
        return true;
    }
}
