/*
 * A horizontal slider built from two ImageViews in an AbsoluteLayout: a track image sized by
 * measuring it, and a thumb centred on that track. Dragging the thumb keeps its left edge within 0
 * to trackWidth - thumbWidth, swaps the pressed and normal images on down and up, and reports each
 * step to an IHorizontalSliderListener. thumbX is shared between the touch handler and onLayout,
 * so a relayout keeps the dragged position. resetSlider re-centres the thumb by setting thumbX and
 * requesting layout.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;

public class HorizontalSlider extends AbsoluteLayout {
	private static final String TAG = HorizontalSlider.class.getSimpleName();
	private int trackWidth, trackHeight;

	private ImageView thumb;
	private int thumbWidth, thumbHeight;
	
	private Context context;
	/**
	 * Thumb left edge in track coordinates; written by drags and resetSlider, read by onLayout.
	 */
	private int thumbX;

	IHorizontalSliderListener listener;

	OnTouchListener touchListener = new OnTouchListener() {
		// Raw screen x of the previous event; each move adds only the change since then.
		private int downX;
		private boolean pressed = false;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				downX = (int) motionEvent.getRawX();
				thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_pressed));
				if (listener != null) {
					listener.onSliderPushDown();
				}
				return true;
			}

			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				DDLog.d(TAG, "bar up");
				pressed = false;
				thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal));
				if (listener != null) {
					listener.onSliderPushUp();
				}
				return true;
			}

			if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				if (pressed) {
					int x = (int) motionEvent.getRawX();
					// An unchanged x skips both the layout and the listener callback.
					if (x == downX) {
						return true;
					}

					// Example: track 400 and thumb 60 limit l to 0..340, so a left edge of 330
					// moved 20 px gives 350, clamped to 340.
					int l = thumb.getLeft() + (x - downX);
					if (l > (trackWidth - thumbWidth)) {
						l = (trackWidth - thumbWidth);
					}
					if (l < 0) {
						l = 0;
					}
					DDLog.d(TAG, "bar moving. newX = " + l);
					thumbX = l;
					thumb.layout(l, thumb.getTop(), l + thumb.getWidth(), thumb.getBottom());
					downX = x;

					if (listener != null) {
						// Passes position, thumb width and track width, so a listener can form a
						// fraction such as 340 / (400 - 60) = 1.0.
						listener.onSliderMove(l, thumb.getWidth(), trackWidth);
					}
				}
				return true;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
				DDLog.d(TAG, "scroll.");
			}

			// Other actions are not consumed.
			return false;
		}
	};

	public HorizontalSlider(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 重新布局时让滑块保持在当前记录的位置
		thumb.layout(thumbX, thumb.getTop(), thumbX + thumb.getWidth(), thumb.getBottom());
	}

	public void resetSlider() {
		// Example: track 400 and thumb 60 give 170, the same centred start set in initViews.
		thumbX = (trackWidth - thumbWidth) / 2;
		requestLayout();
	}

	public void setListener(IHorizontalSliderListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		DDLog.d(TAG, "initRecord.");
		ImageView background = new ImageView(context);
		LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
		background.setLayoutParams(params);
		background.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		background.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_background));
		addView(background);

		// The track is measured before any layout so that its size can fix the thumb's range and
		// centre; the thumb size comes from its drawable's intrinsic size.
		CommonUtils.advanceMeasureView(background);
		trackHeight = background.getMeasuredHeight();
		trackWidth = background.getMeasuredWidth();
		DDLog.d(TAG, "height = " + trackHeight + "width = " + trackWidth);

		Drawable thumbDrawable = context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal);
		thumbWidth = thumbDrawable.getIntrinsicWidth();
		thumbHeight = thumbDrawable.getIntrinsicHeight();
		DDLog.d(TAG, "front pic height = " + thumbDrawable.getIntrinsicHeight() + ", front pic width = " + thumbDrawable.getIntrinsicWidth());

		thumb = new ImageView(context);
		thumbX = (trackWidth - thumbWidth) / 2;
		// (trackHeight - thumbHeight) / 2 centres the thumb vertically; onLayout keeps this top
		// and only replaces the left edge.
		LayoutParams landThumbParams = new AbsoluteLayout.LayoutParams(thumbWidth, thumbHeight, thumbX, (trackHeight - thumbHeight) / 2);
		thumb.setLayoutParams(landThumbParams);
		thumb.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal));

		// Only the thumb listens, so touches on the track do not move it.
		thumb.setOnTouchListener(touchListener);

		addView(thumb);
	}
}
