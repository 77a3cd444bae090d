package com.quavidex.btsmartaudio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.DisplayUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * This view is a fixed-width window over the bar. A press between its two edges drags
 * normalizedMin and normalizedMax together, and the label shows the window's length in seconds.
 */
@SuppressLint("NewApi")
public class RangeSeekBarLine<T extends Number> extends View {
	/**
	 * Handles a {@link RangeSeekBarLine} thumb value change.
	 * 
	 * @param <T>
	 *            The Number type the RangeSeekBarLine has been declared with.
	 */
	public static interface ValueListener<T> {
		/**
		 * Called when the user has changed the selected value by moving one of
		 * the thumbs.
		 * 
		 * @param seekBar
		 *            The bar that was moved by user.
		 * @param leftValue
		 *            Currently the value of the left/top most thumb.
		 * @param rightValue
		 *            Currently the value of the right/bottom most thumb.
		 * @param left
		 *            Currently the left move.
		 * @param right
		 *            Currently the right move.
		 */
		public void onRangeChanged(RangeSeekBarLine<?> seekBar,
				T leftValue, T rightValue, float left, float right);

		public void onPositionChanged(float x);
	}

	public static final int ACCENT_COLOR = Color.argb(255, 51, 181, 229);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
	 * The thumb's width
	 */
	private final float thumbWidth;

	/**
	 * The padding of the seekbar
	 */
	private final float zeroOffset;
	/**
	 * The height of the bar
	 */
	private final float barHeight;

	/**
	 * Minimum value of the range
	 */
	private final T absoluteMin;
	/**
	 * Maximum value of the range
	 */
	private final T absoluteMax;

	private final double minDouble;
	private final double maxDouble;

	private float thumbStart;

	private float thumbEnd;

	private float deltaX;

	/**
	 * Our type's class, we store it here to avoid casting
	 */
	private final NumberType numberType;
	/**
	 * highlighting reference point
	 */
	private double normalizedMin = 0d;
	/**
	 * highlighting end points
	 */
	private double normalizedMax = 0d;
	/**
	 * The thumb currently pressed
	 */
	private Thumb pressedThumb = null;
	/**
	 * Should we notify while the user is still dragging a thumb? Default is
	 * true
	 */
	private boolean notifyWhileDragging = true;
	/**
	 * Whether the bar is drawn in colored segments
	 */
	public final boolean showSegments;

	/**
	 * Bar colors
	 */
	public final int selectedColor, leftColor, middleColor, rightColor;

	private int alpha = 255;
	/**
	 * Base width in pixels (10dp)
	 */
	private double pixelsPerSecond = 30;
	/**
	 * Normalized duration
	 */
	private double durationNormalized;
	/**
	 * The width of the strip
	 */
	private int barWidth;
	private int textOffset;
	private int touchSlop;

	private double ratio;

	private Paint textPaint;
	private float lastDx;
	private float downX;

	/**
	 * Move position of the min thumb
	 */
	private float minMove;
	/**
	 * Move position of the max thumb
	 */
	private float maxMove;
	/**
	 * Called when the value changes
	 */
	private ValueListener<T> listener;

	@SuppressLint("NewApi")
	public RangeSeekBarLine(T absoluteMin, T absoluteMax, int duration, Context context) {
		super(context);
		// zeroOffset is 0, so normalized 0 and 1 map to the view's left and right edges with no
		// inset.
		zeroOffset = 0;
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		minDouble = this.absoluteMin.doubleValue();
		maxDouble = this.absoluteMax.doubleValue();
		pixelsPerSecond = DisplayUtils.dp2px(context, 10);
		// updateDuration reads pixelsPerSecond and maxDouble, so both must be set before this call.
		updateDuration(duration);
		ratio = (pixelsPerSecond * 10) / maxDouble;
		Log.e("seekbar", "mDurationValue=" + durationNormalized);

		numberType = NumberType.fromNumber(absoluteMin);

		showSegments = false;

		selectedColor = Color.argb(102, 0, 0, 0);

		leftColor = 0;
		middleColor = 0;
		rightColor = 0;

		barWidth = DisplayUtils.dp2px(context, 139);
		// maxMove starts at the 139dp bar width and minMove at 0. Nothing in this class changes
		// them, so the listener receives these values unless setMinMove or setMaxMove is called.
		maxMove = barWidth;
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_clear_thum);
		thumbPressedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_clear_thum);
		thumbWidth = thumbBitmap.getWidth();
		thumbHalfWidth = 0.5f * thumbWidth;
		thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
		textOffset = DisplayUtils.dp2px(getContext(), 7);
		barHeight = DisplayUtils.dp2px(getContext(), 106);

		// make RangeSeekBarLine focusable
		setFocusable(true);
		setFocusableInTouchMode(true);
		initTouchSlop();
	}

	public void setOnRangeSeekBarLineChangeListener(ValueListener<T> listener) {
		this.listener = listener;
	}

	public void setDuration(int duration) {
		updateDuration(duration);
		invalidate();
	}

	private void updateDuration(int duration) {
		// durationNormalized is the fraction of maxDouble covered by duration * 0.001 base widths.
		// With pixelsPerSecond 30 and maxDouble 600, duration 5000 gives 5 * 30 / 600 = 0.25.
		durationNormalized = duration * 0.001 * pixelsPerSecond / maxDouble;
		// Up to 10000 the window end follows the duration. Beyond that it stays at ten base
		// widths: 300 / 600 = 0.5 in the same example. normalizedMin is kept, at most the new max.
		if (duration <= 10000) {
			normalizedMax = durationNormalized;
		} else {
			normalizedMax = pixelsPerSecond * 10 / maxDouble;
		}// 10s固定10s
		setNormalizedMinValue(normalizedMin);

	}

	/**
	 * Sets touch slop for this RangeSeekBarLine.
	 */
	private final void initTouchSlop() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Should the widget notify the listener callback while the user is still
	 * dragging a thumb? Default is true.
	 * 
	 */
	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	/**
	 * Returns the absolute minimum value of the range that has been set at
	 * construction time.
	 * 
	 * @return The absolute minimum value of the range.
	 */
	public T getAbsoluteMinValue() {
		return absoluteMin;
	}

	/**
	 * Returns the absolute maximum value of the range that has been set at
	 * construction time.
	 * 
	 * @return The absolute maximum value of the range.
	 */
	public T getAbsoluteMaxValue() {
		return absoluteMax;
	}

	/**
	 * Returns the currently selected min value.
	 * 
	 * @return The currently selected min value.
	 */
	@SuppressWarnings("unchecked")
	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMin);
	}

	/**
	 * Sets the currently selected minimum value. The widget will be invalidated
	 * and redrawn.
	 * 
	 * @param value
	 *            The Number value to set the minimum value to. Will be clamped
	 *            to given absolute minimum/maximum range.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectedMinValue(T value) {
		// in case absoluteMinValue == absoluteMaxValue, avoid division by zero
		// when normalizing.
		if (0 == (maxDouble - minDouble)) {
			setNormalizedMinValue(0d);
		} else {
			setNormalizedMinValue(valueToNormalized(value));
		}
	}

	/**
	 * Returns the currently selected max value.
	 * 
	 * @return The currently selected max value.
	 */
	@SuppressWarnings("unchecked")
	public T getSelectedMaxValue() {

		return normalizedToValue(normalizedMax);
	}

	/**
	 * Sets the currently selected maximum value. The widget will be invalidated
	 * and redrawn.
	 * 
	 * @param value
	 *            The Number value to set the maximum value to. Will be clamped
	 *            to given absolute minimum/maximum range.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectedMaxValue(T value) {
		if (0 == (maxDouble - minDouble)) {
			setNormalizedMaxValue(1d);
		} else {
			setNormalizedMaxValue(valueToNormalized(value));
		}
	}

	/**
	 * Handles thumb selection and movement. Notifies listener callback on
	 * certain events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			thumbStart = normalizedToScreen(normalizedMin);
			thumbEnd = normalizedToScreen(normalizedMax);
			// Only presses between the two edges are handled here; all others go to the default
			// View handling.
			if (downX < thumbStart || downX > thumbEnd) {
				return super.onTouchEvent(event);
			}
			setPressed(true);
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = event.getX();
			// Offsets are measured from the press position. thumbStart and thumbEnd hold the edges
			// at press time, and neither changes during the move, so each event places the window
			// relative to where it started rather than adding steps.
			deltaX = deltaX - downX;
			double newStart = this.screenToNormalized(deltaX
					+ thumbStart);
			// screenToNormalized clamps to [0, 1], so this catches any start at or left of the
			// left edge. The listener gets the raw offset, and the window is pinned with its start
			// at 0.
			if (newStart <= 0) {
				if (listener != null) {
					if (downX <= normalizedToScreen(normalizedMax)) {
						listener.onPositionChanged(deltaX);
					} else {
						listener.onPositionChanged(deltaX + downX
								- normalizedToScreen(normalizedMax));
					}
				}
				deltaX = normalizedToScreen(0) - thumbStart;
			} else if (screenToNormalized(deltaX + thumbEnd) >= 1) {
				if (listener != null) {
					if (downX >= normalizedToScreen(normalizedMin)) {
						listener.onPositionChanged(deltaX);
					} else {
						listener.onPositionChanged(deltaX + downX
								- normalizedToScreen(normalizedMin));
					}
				}
				lastDx = deltaX;
				deltaX = normalizedToScreen(1) - thumbEnd;
			} else if (screenToNormalized(deltaX + thumbEnd) >= durationNormalized) {
				lastDx = deltaX;
				Log.e("seekbar", "mDurationValue22=" + durationNormalized);
				deltaX = normalizedToScreen(durationNormalized) - thumbEnd;
				Log.e("seekbar",
						"screenToNormalized(ex + mNormalizedToScreenMax)22="
								+ screenToNormalized(deltaX + thumbEnd));
			}
			// Both edges get the same offset, so the window keeps its width unless a clamp cuts
			// it. Max is set before and after min, so neither is clamped to the other's old place.
			setNormalizedMaxValue(screenToNormalized(deltaX + thumbEnd));
			setNormalizedMinValue(screenToNormalized(deltaX + thumbStart));
			setNormalizedMaxValue(screenToNormalized(deltaX + thumbEnd));
			if (notifyWhileDragging && listener != null) {
				listener.onRangeChanged(this, getSelectedMinValue(),
						getSelectedMaxValue(), getMovemin(), getMovemax());
			}
			Log.e("seekbar", "mDurationValue=" + durationNormalized);
			Log.e("seekbar",
					"screenToNormalized(ex + mNormalizedToScreenMax)="
							+ screenToNormalized(deltaX + thumbEnd));

			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		return true;
	}

	/**
	 * Set the maximum distance
	 * 
	 * @param maxMove
	 */
	public void setMaxMove(float maxMove) {
		this.maxMove = maxMove;
	}

	public float getMovemin() {
		return minMove;
	}

	public float getMovemax() {
		return maxMove;
	}

	/**
	 * Set the minimum distance
	 * 
	 * @param minMove
	 */
	public void setMinMove(float minMove) {
		this.minMove = minMove;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// get desired width supplied via onMeasure
		final int width;
		// An unspecified width falls back to 200 px. The height never exceeds the thumb bitmap.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			width = 200;
		else
			width = MeasureSpec.getSize(widthMeasureSpec);

		// get desired height from the bitmap
		final int height;
		final int thumbHeight = thumbBitmap.getHeight();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = thumbHeight;
		} else {
			height = Math.min(thumbHeight,
					MeasureSpec.getSize(heightMeasureSpec));
		}

		// set the width and height
		setMeasuredDimension(width, height);
	}

	public static String formatSeconds(double s) {

		// BigDecimal(double) takes the exact binary value of s. It is rounded half-up to two
		// places, then DecimalFormat rounds to one place with its default half-even mode, so 1.25
		// prints as "1.2".
		BigDecimal bigDecimal = new BigDecimal(s);
		BigDecimal rounded = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		double v = rounded.doubleValue();
		return new DecimalFormat("0.0").format(v);
	}

	/**
	 * The drawing order is: - The bar background - The selected range - The
	 * duration text - The two boundary lines
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		int dp20 = DisplayUtils.dp2px(this.getContext(), 20);
		textPaint.setTextSize(dp20);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		int dp2 = DisplayUtils.dp2px(this.getContext(), 2);
		linePaint.setStrokeWidth(dp2);
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setAntiAlias(true);

		if (!showSegments) {
			// draw seek bar background line
			final RectF rect = new RectF(zeroOffset, 0.5f * (getHeight() - barHeight), getWidth(), 0.5f * (getHeight() + barHeight));
			// Alpha 1 of 255 makes the background almost invisible. Its RGB is whatever colour the
			// paint last held.
			paint.setAlpha(1);
			canvas.drawRect(rect, paint);

			// draw seek bar active range line
			rect.left = normalizedToScreen(normalizedMin);
			rect.right = normalizedToScreen(normalizedMax);

			paint.setColor(selectedColor);
			canvas.drawRect(rect, paint);
		} else {
			// draw seek bar background line
			final RectF rectLeft = new RectF(zeroOffset, 0.5f * (getHeight() - barHeight), normalizedToScreen(normalizedMin), 0.5f * (getHeight() + barHeight));
			paint.setColor(leftColor);
			canvas.drawRect(rectLeft, paint);

			final RectF rectMiddle = new RectF(zeroOffset, 0.5f * (getHeight() - barHeight), getWidth() - zeroOffset, 0.5f * (getHeight() + barHeight));
			rectMiddle.left = normalizedToScreen(normalizedMin);
			rectMiddle.right = normalizedToScreen(normalizedMax);
			paint.setColor(middleColor);
			canvas.drawRect(rectMiddle, paint);

			final RectF rightMiddle = new RectF(normalizedToScreen(normalizedMax), 0.5f * (getHeight() - barHeight), getWidth() - zeroOffset, 0.5f * (getHeight() + barHeight));
			paint.setColor(rightColor);
			canvas.drawRect(rightMiddle, paint);

		}
		// The label inverts updateDuration's scaling. A window of 0.25 with maxDouble 600 and
		// pixelsPerSecond 30 reads 600 * 0.25 / 30 = 5, shown as "5.0s".
		String label = formatSeconds(maxDouble * (normalizedMax - normalizedMin) / pixelsPerSecond) + "s";

		float windowWidth = (normalizedToScreen(normalizedMax) - normalizedToScreen(normalizedMin));
		// The label is centred between the two edges, with its baseline 20 px below the vertical
		// middle.
		canvas.drawText(label,normalizedToScreen(normalizedMin) + windowWidth * 0.5f, 0.5f * getHeight() + 20, textPaint);
		canvas.drawLine(normalizedToScreen(normalizedMin), 0, normalizedToScreen(normalizedMin), getHeight(), linePaint);
		canvas.drawLine(normalizedToScreen(normalizedMax), 0, normalizedToScreen(normalizedMax), getHeight(), linePaint);

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		// Only the two normalized positions are saved. durationNormalized is rebuilt from the
		// constructor's duration.
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("MIN", normalizedMin);
		bundle.putDouble("MAX", normalizedMax);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcel) {
		final Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		normalizedMin = bundle.getDouble("MIN");
		normalizedMax = bundle.getDouble("MAX");
	}

	/**
	 * Sets normalized min value to value so that 0 <= value <= normalized max
	 * value <= 1. The View will get invalidated when calling this method.
	 * 
	 * @param value
	 *            The new normalized min value to set.
	 */
	public void setNormalizedMinValue(double value) {
		// With normalizedMax 0.4, a value of 0.7 becomes 0.4 and -0.2 becomes 0.
		normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
		invalidate();
	}

	/**
	 * Sets normalized max value to value so that 0 <= normalized min value <=
	 * value <= 1. The View will get invalidated when calling this method.
	 * 
	 * @param value
	 *            The new normalized max value to set.
	 */
	public void setNormalizedMaxValue(double value) {
		normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
		invalidate();
	}

	/**
	 * Converts a normalized value to a Number object in the value space between
	 * absolute minimum and maximum.
	 */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalizedValue) {
		// Values map between absoluteMin and absoluteMax. With 0 and 600, 0.25 gives 150.
		double v = minDouble + normalizedValue * (maxDouble - minDouble);
		return (T) numberType.toNumber(v);
	}

	/**
	 * Converts the given Number value to a normalized double.
	 * 
	 * @param value
	 *            The Number value to normalize.
	 * @return The normalized double.
	 */
	private double valueToNormalized(T value) {
		if (0 != (maxDouble - minDouble)) {
			return (value.doubleValue() - minDouble) / (maxDouble - minDouble);
		} else {
			// prevent division by zero, simply return 0.
			return 0d;
		}
	}

	/**
	 * Converts a normalized value into screen space.
	 * 
	 * @param normalizedCoord
	 *            The normalized value to convert.
	 * @return The converted value in screen space.
	 */
	private float normalizedToScreen(double normalizedCoord) {
		// With zeroOffset 0 this is normalizedCoord * width, so 0.5 on a 1000 px view gives 500.
		return (float) (zeroOffset + normalizedCoord
				* (getWidth() - 2 * zeroOffset));
	}

	/**
	 * Converts a screen x-coordinate into a normalized value.
	 */
	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// Before layout the width is 0, and this returns 0. Otherwise the result is x / width,
		// clamped to [0, 1].
		if (width <= zeroOffset) {
			return 0;
		} else {
			double result = (screenCoord - zeroOffset)
					/ (width - 2f * zeroOffset);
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
			// A null value fails with a NullPointerException here, since every instanceof test is
			// false for null.
			throw new IllegalArgumentException("Number class '"
					+ value.getClass().getName() + "' is not supported");
		}

		/**
		 * Integral results truncate toward zero. SHORT and BYTE narrow through int, so 200.0 as
		 * BYTE gives -56.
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
			throw new InstantiationError("can't convert " + this
					+ " to a Number object");
		}
	}
}
