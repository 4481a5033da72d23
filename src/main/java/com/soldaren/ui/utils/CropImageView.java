/*
 * Draws a bitmap through a matrix built from scale, rotation and drag offset, with a crop frame
 * centred in the view at the output aspect ratio. The same matrix drives both onDraw and
 * getCropImage, so what the user sees inside the frame is what gets rendered to the output. Touch
 * drags move the image, and the setter calls change zoom and rotation.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 图片裁剪视图: 图片可拖动、缩放和旋转, 中间的裁剪框按输出尺寸的宽高比显示,
 * getCropImage返回框内图像按输出尺寸生成的PNG数据
 */
public class CropImageView extends View {
	private Bitmap bitmap;
	private String errorHint;
	/**
	 * Output size in pixels; both values are kept at least 1, so the aspect ratio never divides by
	 * zero.
	 */
	private int cropWidth = 1, cropHeight = 1;
	private float scale = 1f;
	private int rotation = 0;
	private float offsetX = 0f, offsetY = 0f;
	private float lastX, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置输出尺寸和图片尺寸, 图片初始缩放为刚好盖住裁剪框
	 */
	public void setCropAndBmpSize(int cropWidth, int cropHeight, int bmpWidth, int bmpHeight) {
		this.cropWidth = Math.max(1, cropWidth);
		this.cropHeight = Math.max(1, cropHeight);
		RectF frame = getCropFrame();
		if (bmpWidth > 0 && bmpHeight > 0 && frame.width() > 0) {
			// Taking the larger ratio makes the image cover the frame. A 400x400 frame and an
			// 800x600 bitmap give max(0.5, 0.667) = 0.667, so the image shows as 533x400. Before
			// layout, the frame is simply the output size.
			scale = Math.max(frame.width() / bmpWidth, frame.height() / bmpHeight);
		} else {
			scale = 1f;
		}
		rotation = 0;
		offsetX = offsetY = 0f;
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		errorHint = null;
		invalidate();
	}

	public void setErrorHint(String hint) {
		this.errorHint = hint;
		invalidate();
	}

	public void setImageZoom(boolean zoomOut) {
		// 0.8 and 1.25 are reciprocals, so one zoom in undoes one zoom out.
		scale *= zoomOut ? 0.8f : 1.25f;
		invalidate();
	}

	public void setImageRotate(boolean left) {
		// Adding 270 is a quarter turn the other way modulo 360, so rotation stays at 0, 90, 180
		// or 270.
		rotation = (rotation + (left ? 270 : 90)) % 360;
		invalidate();
	}

	private RectF getCropFrame() {
		float w = getWidth() * 0.8f;
		float h = getHeight() * 0.8f;
		if (w <= 0 || h <= 0) {
			return new RectF(0, 0, cropWidth, cropHeight);
		}
		float ratio = (float) cropWidth / cropHeight;
		// The 80% area is shrunk on one side to match the output ratio. A 1000x800 view with 16:9
		// output starts at 800x640; since 1.25 is less than 1.78, the height becomes 450, giving a
		// frame at left 100, top 175.
		if (w / h > ratio) {
			w = h * ratio;
		} else {
			h = w / ratio;
		}
		float left = (getWidth() - w) / 2f;
		float top = (getHeight() - h) / 2f;
		return new RectF(left, top, left + w, top + h);
	}

	private Matrix getImageMatrix() {
		Matrix m = new Matrix();
		if (bitmap == null) {
			return m;
		}
		// Centring the bitmap on the origin first makes rotation and scale act around its centre.
		// The last translate places that centre at the view centre plus the drag offset, so
		// offsets are screen pixels unaffected by scale.
		m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		m.postRotate(rotation);
		m.postScale(scale, scale);
		m.postTranslate(getWidth() / 2f + offsetX, getHeight() / 2f + offsetY);
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (errorHint != null) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(16 * getResources().getDisplayMetrics().density);
			canvas.drawText(errorHint, 20, getHeight() / 2f, paint);
			return;
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, getImageMatrix(), paint);
		}
		// The paint is shared, so its style is set back to FILL after the frame is drawn, ready
		// for the next text draw.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawRect(getCropFrame(), paint);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				// Returning true on ACTION_DOWN is what lets the view receive the following MOVE
				// events.
				return true;
			case MotionEvent.ACTION_MOVE:
				offsetX += event.getX() - lastX;
				offsetY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 裁剪框内的图像, 按输出尺寸生成PNG, 没有图片时返回null
	 */
	public byte[] getCropImage() {
		if (bitmap == null) {
			return null;
		}
		RectF frame = getCropFrame();
		Bitmap out = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Matrix m = getImageMatrix();
		// Moves the frame's top-left corner to the origin, then stretches the frame size to the
		// output size; an 800x450 frame with 1600x900 output scales by 2.
		m.postTranslate(-frame.left, -frame.top);
		m.postScale(cropWidth / frame.width(), cropHeight / frame.height());
		canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		out.compress(Bitmap.CompressFormat.PNG, 100, bos);
		// The PNG bytes are already in the stream, so the temporary bitmap can be recycled before
		// returning.
		out.recycle();
		return bos.toByteArray();
	}
}
