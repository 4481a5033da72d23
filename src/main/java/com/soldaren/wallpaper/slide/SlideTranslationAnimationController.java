/*
 * Plays a list of slide images in sequence, each held for `duration` milliseconds, either by
 * drawing the slide due at a given time onto a Canvas or by adding one bitmap layer per slide to a
 * DrawPadPictureExecute. Both paths decode the image, scale it to fit inside the target size, and
 * center it on black. Live drawing caches the last built drawable with its slide index, so frames
 * within one slide reuse it until the index changes or clearCache runs. Parceling stores the slide
 * list, duration and thumbnail flag, and the Parcel constructor reads them back in that same
 * order.
 */
package com.soldaren.wallpaper.slide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.lansosdk.box.Layer;
import com.lansosdk.box.ScaleAnimation;
import com.lansosdk.videoeditor.DrawPadPictureExecute;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class SlideTranslationAnimationController implements SlideAnimationController {
	private static final String TAG = "SlideTranslationAnimationController";
	private List<SlideSourceData> slides;
	/**
	 * Index of the slide held in mDrawable; -1 means nothing is cached.
	 */
	private int mIndex;
	private BitmapDrawable mDrawable;
	private boolean useThumb;
	private int duration;

	public SlideTranslationAnimationController(List<SlideSourceData> slides) {
		this.slides = slides;
		mIndex = -1;
		mDrawable = null;
		useThumb = true;//默认使用缩略图
		duration = 3000;//默认展示时间为3s
	}

	private Drawable loadFrame(int width, int height, long t) {
		// Positive times are shifted back by one so a time exactly on a boundary still belongs to
		// the earlier slide: with duration 3000, t=3000 gives 2999 and index 0, while t=3001 gives
		// index 1.
		long timeInSlide = t > 0 ? t - 1 : t;

		int index = (int) (timeInSlide / duration);
		// Wraps past the last slide so playback loops: with 3 slides and t=10000, 9999/3000=3 and
		// 3%3 gives slide 0.
		index = index % slides.size();

		// index没变时，直接从之前的drawable里面取，避免每一帧都重新加载bitmap
		if (mDrawable == null || index != mIndex) {
			String path = null;
			if (slides.get(index) != null) {
				if (useThumb) {
					path = slides.get(index).getThumbPath();
				} else {
					path = slides.get(index).getPath();
				}
			}
			Bitmap bitmap = null;
			if (path != null) {
				// 图片预处理，缩放图片
				bitmap = BitmapUtil.decodeBitmap(path, width, height, Bitmap.Config.RGB_565, null);
			}
			if (bitmap == null) {
				// Returns before touching the cache, so the next call tries the same slide again
				// and draw leaves only the black fill.
				return null;
			}

			float scale = 1;

			if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
				float bitmapRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
				float viewRatio = 1.0f * width / height;
				// Picks the dimension that limits the fit: for a 1080x1920 view (ratio 0.5625) and
				// a 1000x1000 bitmap (ratio 1), the bitmap is wider, so scale is 1080/1000 = 1.08
				// and the result is 1080x1080.
				if ((bitmapRatio - viewRatio) > 0.001f) {
					scale = 1.0f * width / bitmap.getWidth();
				} else if ((viewRatio - bitmapRatio) > 0.001f) {
					scale = 1.0f * height / bitmap.getHeight();
				} else {
					scale = 1.0f * width / bitmap.getWidth();
				}
			}

			Bitmap bitmapOut = BitmapUtil.zoom(bitmap, scale, scale);
			mDrawable = new BitmapDrawable(CommonUtils.getAppContext().getResources(), bitmapOut);
			mDrawable.setBounds(0, 0, bitmapOut.getWidth(), bitmapOut.getHeight());
			mIndex = index;
		}
		return mDrawable;

	}

	/**
	 * Same decode and fit as loadFrame, but it builds a new drawable on every call and does not
	 * touch the cache.
	 */
	private Drawable loadScaledDrawable(String path, int width, int height) {
		Bitmap bitmap = null;
		if (path != null) {
			bitmap = BitmapUtil.decodeBitmap(path, width, height, Bitmap.Config.RGB_565, null);
		}
		if (bitmap == null) {
			return null;
		}

		float scale = 1;

		if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
			float bitmapRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
			float viewRatio = 1.0f * width / height;
			if ((bitmapRatio - viewRatio) > 0.001f) {
				scale = 1.0f * width / bitmap.getWidth();
			} else if ((viewRatio - bitmapRatio) > 0.001f) {
				scale = 1.0f * height / bitmap.getHeight();
			} else {
				scale = 1.0f * width / bitmap.getWidth();
			}
		}

		Bitmap bitmapOut = BitmapUtil.zoom(bitmap, scale, scale);
		Drawable drawable = new BitmapDrawable(CommonUtils.getAppContext().getResources(), bitmapOut);
		drawable.setBounds(0, 0, bitmapOut.getWidth(), bitmapOut.getHeight());
		return drawable;
	}

	public int getCurrentIndex() {
		return mIndex;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setUseThumb(boolean useThumb) {
		this.useThumb = useThumb;
	}

	public void clearCache() {
		mIndex = -1;
		mDrawable = null;
	}

	/**
	 * 根据时间画一帧
	 */
	@Override
	public void draw(Canvas canvas, int width, int height, long curTime) {
		// Black shows as bars wherever the fitted image does not cover the canvas.
		canvas.drawColor(0xff000000); // 背景黑色

		Drawable frameDrawable = loadFrame(width, height, curTime);
		if (frameDrawable == null) {
			return;
		}

		// Integer halves of the leftover space; for a 1080x1080 image on 1080x1920 this gives dx 0
		// and dy 420.
		int dx = (width - frameDrawable.getIntrinsicWidth()) / 2;
		int dy = (height - frameDrawable.getIntrinsicHeight()) / 2;

		// 居中绘制
		canvas.translate(dx, dy);

		frameDrawable.draw(canvas);
	}

	@Override
	public void drawOnDrawPad(DrawPadPictureExecute v, int width, int height) {
		if (null == slides) {
			return;
		}
		for (int i = 0; i < slides.size(); i++) {
			SlideSourceData data = slides.get(i);
			if (data == null || v == null) {
				continue;
			}
			// Slide i starts at i times duration. The ScaleAnimation below receives this start and
			// the duration, each multiplied by 1000, and keeps the scale at 1.0 from start to end.
			long thisTimeStartMs = i * duration;
			// Always uses the full image path, whatever useThumb is set to.
			Bitmap frameBmp = createFrameBitmap(data.getPath(), width, height);
			Layer layer = v.addBitmapLayer(frameBmp, null);
			if (layer != null) {
				layer.setVisibility(4);
				ScaleAnimation scaleAnimation = new ScaleAnimation(thisTimeStartMs * 1000, duration * 1000, 1.0f, 1.0f);
				layer.addAnimation(scaleAnimation);
			}
		}
	}

	/**
	 * 生成每一个时间一帧图片的bitmap,图片路径 -> bitmap
	 */
	private Bitmap createFrameBitmap(String path, int width, int height) {
		// Returns null if decoding fails, and that null is passed to addBitmapLayer.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(0xff000000); // 背景黑色

		Drawable frameDrawable = loadScaledDrawable(path, width, height);
		if (frameDrawable == null) {
			return null;
		}

		// Float division keeps half-pixel offsets, unlike the integer math in draw.
		float dx = (width - frameDrawable.getIntrinsicWidth()) / 2.0f;
		float dy = (height - frameDrawable.getIntrinsicHeight()) / 2.0f;

		// 居中绘制
		canvas.translate(dx, dy);

		frameDrawable.draw(canvas);
		return output;
	}

	@Override
	public int getAllTime() {
		// Total length in milliseconds is the slide count times duration.
		return slides.size() * duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mIndex and mDrawable are not written, so a restored instance has no drawable and
		// rebuilds it on its first frame.
		dest.writeTypedList(this.slides);
		dest.writeInt(this.duration);
		dest.writeByte(this.useThumb ? (byte) 1 : (byte) 0);
	}

	protected SlideTranslationAnimationController(Parcel in) {
		this.slides = in.createTypedArrayList(SlideSourceData.CREATOR);
		this.duration = in.readInt();
		this.useThumb = in.readByte() != 0;
	}

	public static final Parcelable.Creator<SlideTranslationAnimationController> CREATOR = new SlideTranslationAnimationControllerCreator();
}
