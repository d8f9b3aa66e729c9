/*
 * A two-thumb range picker that keeps its selection as two doubles from 0 to 1 and converts only
 * at the edges. valueToNormalized and normalizedToValue map to and from the absolute range.
 * normalizedToScreen and screenToNormalized map to and from x, measured between the centres of
 * thumbs resting at either end. onTouchEvent picks a thumb on ACTION_DOWN, moves it with each
 * event through trackTouchEvent, and reports the range on release, or on every move if asked.
 * Every setter and every drag keeps 0 <= min <= max <= 1.
 */
package hu.fenravo.velrolin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.util.Utils;

/**
 * A horizontal seek bar with two thumbs selecting a range between an absolute minimum and maximum.
 * Values are reported as whole Integers.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Told of the selected range while dragging (if asked for) and when a thumb is released.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int COLOR_TRACK	= Color.GRAY;
	private static final int COLOR_RANGE	= Color.rgb(0x4C, 0x70, 0x99);

	/**
	 * Stored as doubles whatever the type argument is, so any Number works as a bound.
	 */
	private final double mAbsoluteMin;
	private final double mAbsoluteMax;

	// The selected values, 0..1 between the absolute minimum and maximum
	private double mNormalizedMinValue = 0d;
	private double mNormalizedMaxValue = 1d;

	/**
	 * The pressed drawable is used while its thumb is dragged; both drawables are sized by the
	 * normal one.
	 */
	private final Drawable mThumbNormal;
	private final Drawable mThumbPressed;
	private final int mThumbWidth;
	private final int mThumbHeight;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrackRect = new RectF();

	private boolean mNotifyWhileDragging;
	private OnRangeSeekBarChangeListener<T> mListener;

	// The dragged thumb: 0 none, 1 minimum, 2 maximum
	private int mPressedThumb;

	/**
	 * There is no constructor taking an AttributeSet, so the bar is built in code rather than
	 * inflated from XML. Thumbs fall back to 30 dip when the drawable reports no intrinsic size.
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		mAbsoluteMin = absoluteMinValue.doubleValue();
		mAbsoluteMax = absoluteMaxValue.doubleValue();

		mThumbNormal = context.getResources().getDrawable(R.drawable.seek_thumb_normal);
		mThumbPressed = context.getResources().getDrawable(R.drawable.seek_thumb_pressed);
		int width = mThumbNormal.getIntrinsicWidth();
		int height = mThumbNormal.getIntrinsicHeight();
		mThumbWidth = width > 0 ? width : Utils.getDip(30);
		mThumbHeight = height > 0 ? height : Utils.getDip(30);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setNotifyWhileDragging(boolean notifyWhileDragging) {
		mNotifyWhileDragging = notifyWhileDragging;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	/**
	 * Returns the selection converted through normalizedToValue, so it is an Integer.
	 */
	private T getSelectedMinValue() {
		return normalizedToValue(mNormalizedMinValue);
	}

	private T getSelectedMaxValue() {
		return normalizedToValue(mNormalizedMaxValue);
	}

	/**
	 * Sets the selected minimum, kept between the absolute minimum and the selected maximum.
	 */
	public void setSelectedMinValue(T value) {
		// Setting a value does not call the listener. Example: with absolute 0..200 and the
		// selected max at 0.5, setting 150 gives 0.75, which is clamped to 0.5, so min equals max
		// at 100.
		mNormalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), mNormalizedMaxValue));
		invalidate();
	}

	/**
	 * Sets the selected maximum, kept between the selected minimum and the absolute maximum.
	 */
	public void setSelectedMaxValue(T value) {
		// Values below the selected min are raised to it, and values past the absolute max are
		// lowered to 1.
		mNormalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), mNormalizedMinValue));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes all the width offered, or 200 pixels when unbounded. The height is one thumb plus
		// padding, reduced to any limit given, and never more even for an exact spec.
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = mThumbHeight + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float centerY = getHeight() / 2f;
		// The track is a fifth of the thumb height thick and centred vertically.
		float halfLine = mThumbHeight / 10f;
		float minX = normalizedToScreen(mNormalizedMinValue);
		float maxX = normalizedToScreen(mNormalizedMaxValue);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(COLOR_TRACK);
		// The track runs between the thumb centres at the two ends, so no thumb reaches past the
		// padding.
		mTrackRect.set(getPaddingLeft() + mThumbWidth / 2f, centerY - halfLine,
				getWidth() - getPaddingRight() - mThumbWidth / 2f, centerY + halfLine);
		canvas.drawRect(mTrackRect, mPaint);

		mPaint.setColor(COLOR_RANGE);
		// The same rect, narrowed to the two thumbs, paints the selected part over the grey track.
		mTrackRect.left = minX;
		mTrackRect.right = maxX;
		canvas.drawRect(mTrackRect, mPaint);

		// The max thumb is drawn last, so it covers the min thumb where they overlap.
		drawThumb(canvas, minX, mPressedThumb == 1);
		drawThumb(canvas, maxX, mPressedThumb == 2);
	}

	private void drawThumb(Canvas canvas, float centerX, boolean pressed) {
		Drawable thumb = pressed ? mThumbPressed : mThumbNormal;
		int left = Math.round(centerX - mThumbWidth / 2f);
		int top = Math.round((getHeight() - mThumbHeight) / 2f);
		thumb.setBounds(left, top, left + mThumbWidth, top + mThumbHeight);
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar ignores touches and leaves them to other views.
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPressedThumb = evalPressedThumb(event.getX());
			if (mPressedThumb == 0) {
				// Touches that miss both thumbs go to the default View handling.
				return super.onTouchEvent(event);
			}
			setPressed(true);
			// The parent (a dialog or a scroll view) must not take the drag over.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The thumb jumps to the touch point at once, not only on the first move.
			trackTouchEvent(event);
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (mPressedThumb != 0) {
				trackTouchEvent(event);
				if (mNotifyWhileDragging) {
					notifyListener();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// The last position is applied before the thumb is released, and the listener always
			// hears the final range on release.
			if (mPressedThumb != 0) {
				trackTouchEvent(event);
				mPressedThumb = 0;
				setPressed(false);
				invalidate();
				notifyListener();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag keeps the position reached so far but does not notify the listener.
			if (mPressedThumb != 0) {
				mPressedThumb = 0;
				setPressed(false);
				invalidate();
			}
			break;
		}
		// Every event is consumed while the bar is enabled, so the rest of the gesture keeps
		// coming here.
		return true;
	}

	private void notifyListener() {
		if (mListener != null) {
			mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	/**
	 * Returns the thumb under x: the nearer one when both are, the maximum when they overlap at
	 * the left end (so the range can still be widened), 0 when none is.
	 */
	private int evalPressedThumb(float x) {
		float minX = normalizedToScreen(mNormalizedMinValue);
		float maxX = normalizedToScreen(mNormalizedMaxValue);
		float minDistance = Math.abs(x - minX);
		float maxDistance = Math.abs(x - maxX);
		float halfWidth = mThumbWidth / 2f;
		boolean minPressed = minDistance <= halfWidth;
		boolean maxPressed = maxDistance <= halfWidth;
		// Example: thumb width 40, min at x 100, max at x 130, touch at x 120: distances 20 and 10
		// are both within 20, so the nearer max thumb is taken.
		if (minPressed && maxPressed) {
			if (minDistance == maxDistance) {
				// Touching left of a shared point while min is above 0 picks the min, so it can
				// then be dragged left.
				return x > minX || mNormalizedMinValue == 0d ? 2 : 1;
			}
			return minDistance < maxDistance ? 1 : 2;
		}
		return minPressed ? 1 : maxPressed ? 2 : 0;
	}

	private void trackTouchEvent(MotionEvent event) {
		// screenToNormalized already clamps to 0..1; here the dragged thumb is also kept from
		// crossing the other.
		double value = screenToNormalized(event.getX());
		if (mPressedThumb == 1) {
			mNormalizedMinValue = Math.max(0d, Math.min(value, mNormalizedMaxValue));
		} else if (mPressedThumb == 2) {
			mNormalizedMaxValue = Math.min(1d, Math.max(value, mNormalizedMinValue));
		}
		invalidate();
	}

	/**
	 * Converts a 0..1 value into a rounded Integer, the type of FilterDialogActivity's bar.
	 */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Example: absolute 10..50 and 0.25 give 20.0, returned as Integer 20; Math.round rounds
		// halves up.
		double value = mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin);
		return (T) Integer.valueOf((int) Math.round(value));
	}

	private double valueToNormalized(T value) {
		// A zero-width range maps every value to 0, which avoids a division by zero.
		if (mAbsoluteMax == mAbsoluteMin) {
			return 0d;
		}
		// Not clamped here; the setters clamp. Example: absolute 0..200 and 50 give 0.25.
		return (value.doubleValue() - mAbsoluteMin) / (mAbsoluteMax - mAbsoluteMin);
	}

	private float normalizedToScreen(double normalized) {
		float left = getPaddingLeft() + mThumbWidth / 2f;
		float right = getWidth() - getPaddingRight() - mThumbWidth / 2f;
		// Example: width 300, no padding and thumb 40 give left 20 and right 280, so 0.5 maps to x
		// 150.
		return (float) (left + normalized * (right - left));
	}

	private double screenToNormalized(float x) {
		float left = getPaddingLeft() + mThumbWidth / 2f;
		float right = getWidth() - getPaddingRight() - mThumbWidth / 2f;
		// A view too narrow for two half thumbs maps every x to 0.
		if (right <= left) {
			return 0d;
		}
		// Touches past either end clamp to 0 or 1. Example: with the same 20..280 span, x 85 gives
		// 0.25.
		return Math.min(1d, Math.max(0d, (x - left) / (right - left)));
	}
}
