package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.DisplayUtils;

import java.math.BigDecimal;

/**
 * 自定义SeekBar
 * 
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Handles a {@link RangeSeekBar} thumb value change.
     * @param <T> The Number type the RangeSeekBar has been declared with.
     */
    public static interface ValueListener<T> {
        /**
         * Called when the user has changed the selected value by moving one of the thumbs.
         * @param seekBar  The bar that was moved by user.
         * @param leftValue Currently the value of the left/top most thumb.
         * @param rightValue Currently the value of the right/bottom most thumb.
         * @param left Currently the left move.
         * @param right Currently the right move.
         */
        public void onRangeChanged(RangeSeekBar<?> seekBar, T leftValue, T rightValue, float left, float right);
    }

    public static final int ACCENT_COLOR = Color.argb(255, 51, 181, 229);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Drawable to use for the Thumbs
     */
    private final Bitmap thumbBitmap;
    /**
     * Drawable to use for the Thumbs in pressed state
     */
    private final Bitmap thumbPressedBitmap;
    /**
     * The thumb half width
     */
    private final float thumbHalfWidth;
    /**
     * The thumb half height
     */
    private final float thumbHalfHeight;
    /**
     * Offset subtracted from the thumb half width
     */
    private int offset;
    /**
     * The thumb width
     */
    private final float thumbWidth;
    /**
     * The height of the central value bar
     */
    private final float strokeWidth;

    /**
     * Minimum value of the range
     */
    private final T absoluteMin;
    /**
     * Maximum value of the range
     */
    private final T absoluteMax;
    /**
     * Our type's class, we store it here to avoid casting
     */
    private final NumberType numberType;
    /**
     * Normalized minimum value
     */
    private double normalizedMin = 0d;
    /**
     * Normalized maximum value
     */
    private double normalizedMax = 0d;
    /**
     * Normalized length of the largest selectable range
     */
    private double normalizedDuration;
    /**
     * The thumb currently pressed
     */
    private Thumb pressedThumb = null;
    /**
     * Should we notify while the user is still dragging a thumb? Default is true
     */
    private boolean notifyWhileDragging = true;
    /**
     * Is the user currently changing the values
     */
    private boolean dragging;
    /**
     * The object listening to seek bar changes
     */
    private ValueListener<T> listener;
    /**
     * Horizontal padding of the bar
     */
    private final float thumbPadding;
    /**
     * X position where the touch started
     */
    private float lastTouchX;

    public final boolean showSegments;
    /**
     * Bar colors
     */
    public final int selectedColor,leftColor,middleColor,rightColor;
    /**
     * Base width in pixels (10dp)
     */
    private double pixelsPerSecond = 30;
    /**
     * Distance kept between the two move values while the range is at its widest
     */
    private int maxGap;
    /**
     * Total duration
     */
    private double doubleDuration;
    /**
     * Move position of the min thumb
     */
    private float minMove;
    /**
     * Move position of the max thumb
     */
    private float maxMove;
    /**
     * The id of the active pointer
     */
    private int activePointerId = 255;

    private int touchSlop;

    /**
     * Location of the last shift
     */
    private float previousX;
    /**
     * Context reference
     */
    private Context context;
    private boolean nine;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context){
        super(context);

        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.context = context;
        // absoluteMinDouble is only ever paired with doubleDuration. Values map between
        // absoluteMin and the duration, and absoluteMax is returned by its getter only.
        absoluteMinDouble = this.absoluteMin.doubleValue();
        pixelsPerSecond = DisplayUtils.dp2px(context, 10);
        // absoluteMax also serves as the initial duration until setDuration replaces it.
        // updateDuration reads pixelsPerSecond, so pixelsPerSecond has to be converted from dp
        // first.
        updateDuration(absoluteMax);
        numberType = NumberType.fromNumber(absoluteMin);

        showSegments = false;
        selectedColor = ContextCompat.getColor(context,R.color.red);
        leftColor = 0;
        middleColor = 0;
        rightColor = 0;

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_redio_tumb);
        thumbPressedBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.ic_redio_tumb);
        thumbWidth = thumbBitmap.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        strokeWidth = DisplayUtils.dp2px(this.getContext(), 2);
        // offset stays 0 in this class, so thumbPadding equals half the thumb width. A thumb
        // centred at either end of the bar is then drawn fully inside the view.
        thumbPadding = thumbHalfWidth - offset;

        // maxGap is ten base widths in pixels, e.g. 300 when pixelsPerSecond is 30. maxMove starts
        // there while minMove starts at 0, so the first reported moves are one gap apart.
        maxGap = (int) (pixelsPerSecond * 10);
        maxMove = maxGap;

        // make RangeSeekBar focusable
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();
    }
    public void setNine(boolean nine) {
        this.nine = nine;
    }

    public void setOnRangeSeekBarChangeListener(ValueListener<T> listener) {
        this.listener = listener;
    }

    public double getPixelsPerSecond() {
        return pixelsPerSecond;
    }

    public void setDuration(T duration) {
        updateDuration(duration);
        invalidate();
    }
    private void updateDuration(T duration) {
        doubleDuration = duration.doubleValue();

        if (doubleDuration <= pixelsPerSecond * 10) {
            normalizedMax = 1;
        } else {
            // The 10000 and 0.001 factors cancel, so the selectable span is pixelsPerSecond * 10
            // pixels' worth of duration. With pixelsPerSecond 30 and a duration of 600,
            // normalizedMax becomes 300 / 600 = 0.5. Any duration up to 300 selects the whole bar.
            normalizedMax = pixelsPerSecond * 10000 / doubleDuration * 0.001;
        }
        // A min thumb beyond the new max is pulled back to it.
        setNormalizedMinValue(normalizedMin);

        // normalizedDuration is the widest allowed gap between the thumbs, in the same units as
        // normalizedMin and normalizedMax. It is not capped at 1, so a duration of 100 gives 3,
        // which the clamped positions never reach. A zero duration makes it infinite.
        normalizedDuration = pixelsPerSecond * 10000 / doubleDuration * 0.001;
    }
    /**
     * Sets touch slop for this RangeSeekBar.
     */
    private final void initTouchSlop() {
        // touchSlop is the scaled platform distance a pointer must travel before a press counts as
        // a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? Default is true.
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range that has been set at construction time.
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMin;
    }

    /**
     * Returns the absolute maximum value of the range that has been set at construction time.
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    /**
     * Returns the currently selected min value.
     * @return The currently selected min value.
     */
    @SuppressWarnings("unchecked")
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
     */
    @SuppressWarnings("unchecked")
    public void setSelectedMinValue(T value) {
        // in case the duration equals the absolute minimum, avoid division by zero when normalizing.
        if (0 == (doubleDuration - absoluteMinDouble)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * Returns the currently selected max value.
     * @return The currently selected max value.
     */
    @SuppressWarnings("unchecked")
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
     */
    @SuppressWarnings("unchecked")
    public void setSelectedMaxValue(T value) {
        // With a zero range the max thumb goes to the end of the bar, just as the min thumb goes
        // to the start.
        if (0 == (doubleDuration - absoluteMinDouble)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    final private double absoluteMinDouble;

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     * 该方法会当你触摸seekbar的时候一直执行
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: //按下
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                final int pointerIndex = event.findPointerIndex(activePointerId);
                lastTouchX = event.getX(pointerIndex);
                pressedThumb = getPressedThumb(lastTouchX);
                // Only handle thumb presses.
                if (pressedThumb == null)
                    return super.onTouchEvent(event);
                setPressed(true);
                invalidate();
                startDrag();
                trackTouch(event);
                requestParentNoIntercept(); //阻止父View拦截触摸事件
                break;

            case MotionEvent.ACTION_MOVE: //移动
                if (pressedThumb != null) {
                    if (dragging) {
                        trackTouch(event);
                    } else {
                        final int pointerIndex2 = event.findPointerIndex(activePointerId);

                        // Calculate the distance moved
                        final float x = event.getX(pointerIndex2);
                        // A drag only starts after the pointer moves more than touchSlop pixels
                        // from where it went down. Small jitter during a press therefore does not
                        // move the thumb.
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDrag();
                            trackTouch(event);
                            requestParentNoIntercept();
                        }
                    }
                    // The listener is called on every move while a thumb is held, including moves
                    // that have not yet crossed the slop.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue(), getMovemin(), getMovemax());
                    }
                }
                break;

            case MotionEvent.ACTION_UP: //抬起
                if (dragging) {
                    trackTouch(event);
                    stopDrag();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should be interpreted as a tap-seek to that location.
                    startDrag();
                    trackTouch(event);
                    stopDrag();
                }
                pressedThumb = null;
                invalidate();
                // If an up arrives with no thumb held, trackTouch changes neither value, and the
                // listener still receives the current range.
                if (listener != null) {
                    listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue(), getMovemin(), getMovemax());
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: //多点触摸
                final int index = event.getPointerCount() - 1;
                // lastTouchX is reset to the new pointer so that the slop is measured from where
                // that pointer went down.
                lastTouchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP: //多点脱离
                onPointerUp(event);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL: //取消
                if (dragging) {
                    stopDrag();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * ACTION_POINTER_UP: when the active pointer goes up, switch to the other pointer.
     */
    private final void onPointerUp(MotionEvent ev) {
        // The index of the lifted pointer is packed into the action bits; the mask and shift
        // extract it.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active
            // pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Tracks touch events and moves the selected thumb. 计算滑块的位置以及该位置对应的 秒index
     * Math: Be aware that screenToNormalized and normalizedToScreen map around half the width of the thumbs in order to calculate values for x reaching the end of the bar.
     *
     */
    private final void trackTouch(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float touchX = event.getX(pointerIndex);
        int touch = (int) event.getX();
        touch = DisplayUtils.px2dp(context, touch);
        //得到距离
        float distance = DisplayUtils.dp2px(context, touch);
        /*
         * Android 坐标系统: 原点在左上角 x轴向右增加，y轴向下增加
         */
        if (distance >= 0) {
            if (Thumb.MIN.equals(pressedThumb)) {
                setMinMove(distance); //设置最小距离
                setNormalizedMinValue(screenToNormalized(touchX));
            } else if (Thumb.MAX.equals(pressedThumb)) {
                setMaxMove(distance); //设置最大距离
                setNormalizedMaxValue(screenToNormalized(touchX));
            }
            // When the selected range reaches the maximum duration, move both thumbs together
            if (normalizedMax - normalizedMin >= normalizedDuration) {
                if (Thumb.MIN.equals(pressedThumb) && touchX < previousX) { //前一个x大 往左移动
                    setMinMove(distance);
                    // While linked, the reported move values stay maxGap pixels apart. For
                    // example, a min move of 120 with maxGap 300 gives a max move of 420.
                    setMaxMove(distance+maxGap);
                    // Each setter clamps against the other thumb's current value. The dragged
                    // thumb is placed first so the follower is checked against its new position.
                    // With normalizedDuration 0.5, moving min to 0.3 puts max at 0.8.
                    setNormalizedMinValue(screenToNormalized(touchX));
                    setNormalizedMaxValue(screenToNormalized(touchX) + normalizedDuration);
                } else if (Thumb.MAX.equals(pressedThumb) && touchX > previousX) {//相反
                    setMaxMove(distance);
                    setMinMove(distance-maxGap);
                    setNormalizedMaxValue(screenToNormalized(touchX));
                    setNormalizedMinValue(screenToNormalized(touchX) - normalizedDuration);
                }
            }
        }
        // previousX holds the x of the prior tracked event. The direction tests above therefore
        // compare consecutive events, not the distance from the press.
        previousX = touchX;
    }

    private void setMaxMove(float maxMove) {
        this.maxMove = maxMove;
    }

    public float getMovemin() {
        return minMove;
    }

    public float getMovemax() {
        return maxMove;
    }

    private void setMinMove(float minMove) {
        this.minMove = minMove;
    }

    private void requestParentNoIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    void startDrag() {
        dragging = true;
    }

    void stopDrag() {
        dragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width;
        // An unspecified width falls back to 200 px. The height never exceeds the thumb bitmap,
        // even in a taller slot.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = 200;
        else
            width = MeasureSpec.getSize(widthMeasureSpec);

        final int height;
        final int thumbHeight = thumbBitmap.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = thumbHeight;
        }
        else {
            height = Math.min(thumbHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The drawing order is: - The central line between the minimum and maximum values - The minimum thumb - The maximum thumb
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (!showSegments) {
            // The track is strokeWidth (2dp) tall, centred vertically and inset by thumbPadding on
            // each side. The selected part is drawn over it between the two thumb centres.
            RectF barRect = new RectF(thumbPadding,(0.5f * (getHeight() - (strokeWidth))),getWidth() - thumbPadding,(0.5f * (getHeight() + (strokeWidth))));

            paint.setColor(ContextCompat.getColor(getContext(), R.color.black_9));
            canvas.drawRect(barRect, paint);

            barRect.left = normalizedToScreen(normalizedMin);
            barRect.right = normalizedToScreen(normalizedMax);

            paint.setColor(selectedColor);
            canvas.drawRect(barRect, paint);
        } else {
            RectF leftSegmentRect = new RectF(thumbPadding, (0.5f * (getHeight() - (strokeWidth))), normalizedToScreen(normalizedMin), (0.5f * (getHeight() + (strokeWidth))));
            paint.setColor(leftColor);
            canvas.drawRect(leftSegmentRect, paint);

            RectF middleSegmentRect = new RectF(thumbPadding,(0.5f * (getHeight() - (strokeWidth))),getWidth() - thumbPadding,(0.5f * (getHeight() + (strokeWidth))));
            middleSegmentRect.left = normalizedToScreen(normalizedMin);
            middleSegmentRect.right = normalizedToScreen(normalizedMax);
            paint.setColor(middleColor);
            canvas.drawRect(middleSegmentRect, paint);

            RectF rightSegmentRect = new RectF(normalizedToScreen(normalizedMax), (0.5f * (getHeight() - (strokeWidth))), getWidth() - thumbPadding,(0.5f * (getHeight() + (strokeWidth))));
            paint.setColor(rightColor);
            canvas.drawRect(rightSegmentRect, paint);
        }
        // Thumbs are drawn last so they sit on top of the bar. Where they overlap, the max thumb
        // covers the min thumb.
        drawThumb(normalizedToScreen(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToScreen(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Only the two normalized positions are saved. The move values and the duration come from
        // the constructor and any later setDuration call.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // The cast expects the Bundle built in onSaveInstanceState.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    /**
     * Draws the thumb on a canvas, using the pressed bitmap for the currently pressed thumb.
     *
     * @param screenCoord
     * @param pressed
     * @param canvas
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        Bitmap buttonToDraw = pressed ? thumbPressedBitmap : thumbBitmap;
        canvas.drawBitmap(buttonToDraw, screenCoord - thumbHalfWidth, (0.5f * getHeight()) - thumbHalfHeight, paint);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getPressedThumb(float touchX) {
        Thumb pressedThumb = null;
        boolean minThumbPressed = isNear(touchX, normalizedMin);
        boolean maxThumbPressed = isNear(touchX, normalizedMax);
        if (minThumbPressed && maxThumbPressed) {
            // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag.
            pressedThumb = (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            pressedThumb = Thumb.MIN;
        } else if (maxThumbPressed) {
            pressedThumb = Thumb.MAX;
        }
        return pressedThumb;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     * @param touchX The x-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isNear(float touchX, double normalizedThumbValue) {
        // Only horizontal distance counts. A touch at any height within half a thumb width of a
        // thumb centre selects that thumb.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbHalfWidth;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // normalizedMin is clamped to at most normalizedMax, then to [0, 1]. With normalizedMax
        // 0.4, a value of 0.7 becomes 0.4 and -0.2 becomes 0.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // normalizedMax is clamped to at least normalizedMin, then to [0, 1]. With normalizedMin
        // 0.3, a value of 0.1 becomes 0.3.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between
     * absolute minimum and the duration.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalizedValue) {
        // With absoluteMin 0 and a duration of 600, 0.5 maps to 300. Integral types then truncate
        // toward zero.
        double v = absoluteMinDouble + normalizedValue * (doubleDuration - absoluteMinDouble);
        return (T) numberType.toNumber(v);
    }

    /**
     * Converts the given Number value to a normalized double.
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
        if (0 != (doubleDuration - absoluteMinDouble)) {
            return (value.doubleValue() - absoluteMinDouble) / (doubleDuration - absoluteMinDouble);
        }
        else {
            // prevent division by zero, simply return 0.
            return 0d;
        }
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // With width 1000 and thumbPadding 30, 0 maps to 30, 1 maps to 970, and 0.5 maps to 500.
        return (float) (thumbPadding + normalizedCoord * (getWidth() - 2 * thumbPadding));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // Before layout the width is 0, so this returns 0. Results outside the padded track are
        // clamped to [0, 1].
        if (width <= 2 * thumbPadding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // This inverts normalizedToScreen. With width 1000 and padding 30, x 500 gives 0.5 and
            // x 10 clamps to 0.
            double result = (screenCoord - thumbPadding) / (width - 2f * thumbPadding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Thumb constants (min and max).
     */
    private static enum Thumb {
        MIN, MAX
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value) {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            // Only the seven listed types are accepted. A null value fails with a
            // NullPointerException while building this message, since every instanceof test is
            // false for null.
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Integral results truncate toward zero. SHORT and BYTE narrow through int, so
         * out-of-range values wrap: 200.0 as BYTE gives -56. BIG_DECIMAL keeps the exact binary
         * value of the double.
         */
        public Number toNumber(double value) {
            switch (this) {
            case LONG:
                return Long.valueOf((long) value);
            case DOUBLE:
                return value;
            case INTEGER:
                return Integer.valueOf((int) value);
            case FLOAT:
                return Float.valueOf((float) value);
            case SHORT:
                return Short.valueOf((short) value);
            case BYTE:
                return Byte.valueOf((byte) value);
            case BIG_DECIMAL:
                return new BigDecimal(value);
            }
            // This is reached only if a constant is added to the enum without a matching case
            // here.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
}
