/*
 * A two-thumb slider view that stores the selection as fractions from 0 to 1 and turns them into
 * values between the absolute bounds only when they are read. On touch down the nearer thumb is
 * picked and becomes the focus thumb; moves go through the normalized setters, which keep min at
 * or below max and both within 0..1. The listener hears on release or cancel, and on every move
 * only when notifyWhileDragging is set. onDraw reads the same fractions and highlights the focus
 * thumb.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 选择区间的拖动条: 在绝对最小值和最大值之间有两个滑块(MIN, MAX),
 * 选中值以0~1的归一化值保存. 最后拖动的滑块为焦点滑块.
 */
public class RangeSeekBar<T extends Number> extends View {

	public enum Thumb {
		MIN, MAX
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMinValue, absoluteMaxValue;
	private final double absoluteMinValuePrim, absoluteMaxValuePrim;
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/**
	 * Non-null only between a down and the following up or cancel; moves that arrive while it is
	 * null are ignored.
	 */
	private Thumb pressedThumb = null;
	private Thumb focusThumb = Thumb.MIN;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Twelve density-independent pixels, and also the horizontal inset of the track, so a thumb
	 * centred at either end still fits inside the view.
	 */
	private final float thumbRadius;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	public Thumb getFocusThumb() {
		return focusThumb;
	}

	public void setNormalizedMinValue(double value) {
		// Clamped to the current max first, then to 0..1, so a MIN thumb dragged past MAX stops on
		// it: with max 0.4, a value of 0.7 becomes 0.4.
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	public void setNormalizedMaxValue(double value) {
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Linear mapping, rounded for whole-number types: bounds 0 and 10 with 0.46 give 4.6,
		// which is 5 as an Integer. The boxed type follows absoluteMinValue, and any type other
		// than Integer, Long or Float comes back as a Double.
		double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
		Number n;
		if (absoluteMinValue instanceof Integer) {
			n = Integer.valueOf((int) Math.round(v));
		} else if (absoluteMinValue instanceof Long) {
			n = Long.valueOf(Math.round(v));
		} else if (absoluteMinValue instanceof Float) {
			n = Float.valueOf((float) v);
		} else {
			n = Double.valueOf(v);
		}
		return (T) n;
	}

	private float normalizedToScreen(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		int width = getWidth();
		// A view no wider than two thumb radii has no track; returning 0 here also keeps the
		// division below off a zero or negative width.
		if (width <= 2 * thumbRadius) {
			return 0d;
		}
		double result = (x - thumbRadius) / (width - 2 * thumbRadius);
		return Math.min(1d, Math.max(0d, result));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// One thumb diameter tall, cut down to an EXACTLY or AT_MOST limit; the width is whatever
		// the parent offers.
		int height = (int) (thumbRadius * 2);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawRect(thumbRadius, cy - 2, getWidth() - thumbRadius, cy + 2, paint);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawRect(normalizedToScreen(normalizedMinValue), cy - 2, normalizedToScreen(normalizedMaxValue), cy + 2, paint);
		paint.setColor(focusThumb == Thumb.MIN ? Color.rgb(0xff, 0x88, 0x00) : Color.WHITE);
		canvas.drawCircle(normalizedToScreen(normalizedMinValue), cy, thumbRadius, paint);
		paint.setColor(focusThumb == Thumb.MAX ? Color.rgb(0xff, 0x88, 0x00) : Color.WHITE);
		canvas.drawCircle(normalizedToScreen(normalizedMaxValue), cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				float minX = normalizedToScreen(normalizedMinValue);
				float maxX = normalizedToScreen(normalizedMaxValue);
				// The nearer thumb wins. On a tie, which always happens when the thumbs are
				// stacked, MIN is taken for a touch at or left of MAX, so thumbs stacked at the
				// right end can still be pulled apart to the left.
				pressedThumb = Math.abs(x - minX) < Math.abs(x - maxX)
						|| (Math.abs(x - minX) == Math.abs(x - maxX) && x <= maxX) ? Thumb.MIN : Thumb.MAX;
				focusThumb = pressedThumb;
				setPressed(true);
				// The down event already moves the chosen thumb to the touch point, so a tap away
				// from both thumbs makes the nearer one jump there.
				trackTouchEvent(x);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {
					trackTouchEvent(x);
					if (notifyWhileDragging) {
						notifyValuesChanged();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != null) {
					// The last position is applied before the listener is called, and cancel is
					// handled like up, so the listener always gets the final values.
					trackTouchEvent(x);
					pressedThumb = null;
					setPressed(false);
					notifyValuesChanged();
				}
				break;
		}
		return true;
	}

	private void trackTouchEvent(float x) {
		double value = screenToNormalized(x);
		if (pressedThumb == Thumb.MIN) {
			setNormalizedMinValue(value);
		} else if (pressedThumb == Thumb.MAX) {
			setNormalizedMaxValue(value);
		}
	}

	private void notifyValuesChanged() {
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}
}
