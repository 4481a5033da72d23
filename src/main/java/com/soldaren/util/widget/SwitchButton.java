/*
 * Draws a two-state slider switch by cropping a wide background bitmap through a frame-sized
 * window and masking the result. It toggles on a tap or on a horizontal drag. Touch events update
 * dragOffset, onDraw turns checked and dragOffset into the crop window, and every completed toggle
 * flips checked and notifies the registered OnChangeListener. The bitmaps and maxOffset come from
 * init, so init must run before any draw or touch; the constructors call it and leave the switch
 * off.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.base.log.DDLog;
import com.soldaren.ringtone.R;

/**
 * 自定义开关
 */
public class SwitchButton extends View implements View.OnClickListener {
	private static final String logTag = SwitchButton.class.getSimpleName();
	private Bitmap bottomBitmap;                // 开关背板图片
	private Bitmap pressedBitmap;               // 开关按钮图片
	private Bitmap frameBitmap;                 // 开关边框图片
	private Bitmap maskBitmap;                  // 开关镂空图片
	/**
	 * Width of the background bitmap minus the frame bitmap's width, which is how far the crop
	 * window can slide; drags clamp dragOffset to plus or minus this value.
	 */
	private int maxOffset;                      // 开关最大偏移量
	private float moveX = 0f;
	private boolean checked = true;             // 开关当前状态
	private float downX = 0f;
	private Rect frameRect = null;
	private Rect bottomRect = null;
	private int dragOffset = 0;			        // 开关偏移量
	private Paint maskPaint = null;
	private OnChangeListener changeListener = null;
	private boolean hasPendingChange = false;

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean checked);
	}

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(false);
	}

	/**
	 * Each call reloads all four bitmaps and reinstalls both listeners, and it sets checked
	 * without calling the change listener.
	 */
	public void init(boolean isChecked) {
		checked = isChecked;
		bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom);
		pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_pressed);
		frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
		setOnClickListener(this);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		maxOffset = bottomBitmap.getWidth() - frameBitmap.getWidth();

		// This half-size rectangle is replaced by the full view bounds at the start of every
		// onDraw.
		frameRect = new Rect(0, 0, frameBitmap.getWidth()/2, frameBitmap.getHeight()/2);
		DDLog.d(logTag, "width:" + getWidth() + " height:" + getHeight());
		
		bottomRect = new Rect();

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);;
		maskPaint.setAlpha(255);
		// The PorterDuff.Mode.DST_IN - 'Display Bitmap' only where both the 'Source' and 'Display Bitmap' are displayed.
	    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	public void onClick(View ac) {
		DDLog.d(logTag, "onClick");
        dragOffset = checked ? maxOffset : -maxOffset;
		// A click always flips the state and then reports the new value to the listener, if one is
		// set.
		checked = !checked;
		if (null != changeListener) {
			changeListener.onChange(this, checked);
		}
		invalidate();
		dragOffset = 0;
	}

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		// The sign of dragOffset picks the branch, and checked only decides when dragOffset is
		// zero. With a 100-pixel background and a 50-pixel frame (maxOffset 50), checked with no
		// drag crops x 50 to 100, unchecked crops 0 to 50, and a drag of +20 crops 30 to 80.
		if (dragOffset > 0 || (dragOffset == 0 && checked)) {
			// toggle on
			// Bitmap.drawBitmap : the first rect define which part need draw, the second rect define the position and size of the area asigned.
			
			if (null != bottomRect) {
				bottomRect.set(maxOffset - dragOffset, 0, bottomBitmap.getWidth() - dragOffset,
						frameBitmap.getHeight());
			}
		} else if (dragOffset < 0 || (dragOffset == 0 && !checked)) {
			// toggle off
			if (bottomRect != null) {
				bottomRect.set(-dragOffset, 0, frameBitmap.getWidth() - dragOffset, frameBitmap.getHeight()); 
			}
		}
		
		// 边框
		frameRect.set(0, 0, getWidth(), getHeight());
		DDLog.d(logTag, "ondraw: width:" + getWidth() + " height:" + getHeight());
		DDLog.d(logTag, "ondraw: width:" + getMeasuredWidth() + " height:" + getMeasuredHeight());
		// The crop is stretched over the whole view into an offscreen layer. The DST_IN mask,
		// drawn last, keeps the layer's pixels only where the mask is opaque, and restoreToCount
		// then composites the layer onto the view.
		int saveCount = canvas.saveLayer(new RectF(frameRect), null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// 背板
		canvas.drawBitmap(bottomBitmap, bottomRect, frameRect, null);
		// 按钮
		canvas.drawBitmap(pressedBitmap, bottomRect, frameRect, null);
		// 边框
		canvas.drawBitmap(frameBitmap, null, frameRect, null);
		// 遮罩
		canvas.drawBitmap(maskBitmap, null, frameRect, maskPaint);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			// The offset is measured from the ACTION_DOWN position, not from the previous move,
			// and then clamped: with downX 10, x 80 and maxOffset 50, the raw 70 becomes 50.
			dragOffset = (int) (moveX - downX);
			DDLog.d(logTag, "ACTION_MOVE, mDeltX = " + dragOffset);
			if (Math.abs(dragOffset) > maxOffset) {
				if (dragOffset <= 0)
					dragOffset = -maxOffset;
				else
					dragOffset = maxOffset;
			}

			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			DDLog.d(logTag, "ACTION_UP, mDeltX = " + dragOffset);
			// 移动距离很小，视为点击
			if (Math.abs(dragOffset) >= 0 && Math.abs(dragOffset) < 6) {
				DDLog.d(logTag, "move too little, click");
				this.onClick(this);
				return true;
			} else if (Math.abs(dragOffset) >= 6 && Math.abs(dragOffset) <= (maxOffset/4)) {
				DDLog.d(logTag, "move shorter than half, don't change.");
				dragOffset = 0;
				invalidate();
				return true;
			} else if (Math.abs(dragOffset) > (maxOffset/4) && Math.abs(dragOffset) <= maxOffset) {
				DDLog.d(logTag, "move longer than half, change.");
				dragOffset = dragOffset > 0 ? maxOffset : -maxOffset;
				checked = !checked;
				if (null != changeListener)
					changeListener.onChange(this, checked);
				invalidate();
				dragOffset = 0;
				return true;
			}
			DDLog.d(logTag, "Strange things happened! don't move at all.");
			break;
		case MotionEvent.ACTION_DOWN:
			// This only records where the finger went down. Returning super's result, with the
			// view clickable through setOnClickListener, keeps the rest of the gesture coming
			// here.
			downX = event.getX();
			DDLog.d(logTag, "ACTION_DOWN, mLastX = " + downX);
			invalidate();
			break;
		default:
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnChangeListener(OnChangeListener l) {
		changeListener = l;
	}

	/**
	 * Sets the state from code without calling the change listener, unlike a tap or a drag.
	 */
	public void setSwitchStatus(boolean isOn) {
		this.checked = isOn;
		invalidate();
		dragOffset = 0;
	}
}
