/*
 * Plays a sequence of mask bitmaps over a layer's texture, picking one frame per draw from the
 * time elapsed since the animation starts. Frames come from a shared LSOMaskAnimationAsset, from a
 * caller's bitmap list, or from an AE json file handled by a loader thread. draw waits for any
 * pending loading, lazily builds an LSOXMaskBlendFilter and a viewport-sized FilterNode, then
 * swaps the filter's mask bitmap each frame. Leaving the active window or calling stop frees
 * these, so the next active draw rebuilds them.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.AEDrawable;
import com.lansosdk.LanSongAe.parser.JsonParser2;
import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 此功能主要利用一组mask图片,在图层上播放出来,制作把的相关的功能.
 */
public class LSOMaskAnimation extends LSOAnimation {
	/**
	 * Raw list of Bitmap frames; null when the asset constructor is used or when a list
	 * constructor gets nothing usable.
	 */
	List bitmaps = null;
	private FilterNode renderer = null;
	private LSOXMaskBlendFilter maskFilter = null;
	private boolean rendering = false;
	/**
	 * Once set, active draws keep showing the last frame until the animation goes inactive, which
	 * clears it.
	 */
	private boolean ended = false;

	private LSOMaskAnimationAsset asset;
	private int lastIndex;

	/**
	 * 使用mask资源创建.
	 * 
	 * @param maskAsset
	 *            mask动画资源, 持续时间使用资源的时间.
	 * @exception NullPointerException
	 *                如果maskAsset是空的或已经释放,则抛出空指针异常.
	 */
	public LSOMaskAnimation(LSOMaskAnimationAsset maskAsset) throws NullPointerException {
		if (maskAsset == null || maskAsset.isReleased()) {
			throw new NullPointerException("LSOMaskAnimationAsset maybe null or is released.");
		} else {
			this.asset = maskAsset;
			this.holdDurationUs = this.asset.getDuration();
		}
	}

	/**
	 * 使用ae导出的json格式 图片,创建.
	 * 
	 * @param jsonPath
	 *            mask图片文件的json格式,由ae导出.
	 * @param durationUs
	 *            在当前图层上的持续时间
	 * @exception IOException
	 */
	public LSOMaskAnimation(String jsonPath, long durationUs) throws IOException {
		AEDrawable drawable = new AEDrawable(jsonPath);
		drawable.setComposition(JsonParser2.parse(new JsonReader(new InputStreamReader(new FileInputStream(jsonPath)))));
		if (drawable.getCompositionWidth() <= 0 || drawable.getCompositionHeight() <= 0 || drawable.getFrameCount() <= 0) {
			bitmaps = null;
			LSOLog.e("LSOMaskAnimation create error.");
		} else {
			this.holdDurationUs = durationUs;
			if (this.loaderThread == null) {
				this.loaderThread = new Thread(new MaskLoaderTask(this, drawable));
				this.loaderThread.start();
			}
		}
	}

	/**
	 * 使用bitmap列表来创建.
	 * 
	 * @param listBitmaps bitmap列表
	 * @param durationUs 持续时间
	 */
	public LSOMaskAnimation(List listBitmaps, long durationUs) {
		if (listBitmaps == null || listBitmaps.size() <= 0) {
			bitmaps = null;
			LSOLog.e("LSOMaskAnimation create error.");
		} else {
			bitmaps = listBitmaps;
			this.holdDurationUs = durationUs;
			this.lastIndex = bitmaps.size() - 1;
		}
	}

	/**
	 * 把json动画的每一帧绘制成一张bitmap; 宽高或帧数无效时返回null.
	 */
	static ArrayList loadBitmaps(AEDrawable drawable) throws IOException {
		if (drawable.getCompositionWidth() > 0 && drawable.getCompositionHeight() > 0 && drawable.getFrameCount() > 0) {
			int pixelCount = drawable.getCompositionWidth() * drawable.getCompositionHeight();
			int[] pixels = new int[pixelCount];
			for (int i = 0; i < pixelCount; i++) {
				// -1 sets every bit, so each ARGB_8888 pixel of the default bitmap is opaque white
				// whatever the byte order.
				pixels[i] = -1;
			}
			Bitmap blank = Bitmap.createBitmap(drawable.getCompositionWidth(), drawable.getCompositionHeight(), Bitmap.Config.ARGB_8888);
			blank.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
			drawable.setDefaultBitmap(blank);
			ArrayList list = new ArrayList<>();
			// One new bitmap per frame: 30 frames at 320 x 240 take 30 x 76,800 x 4 bytes, about
			// 9.2 MB.
			for (int frame = 0; frame < drawable.getFrameCount(); frame++) {
				Bitmap bitmap = Bitmap.createBitmap(drawable.getCompositionWidth(), drawable.getCompositionHeight(), Bitmap.Config.ARGB_8888);
				drawable.setFrame(frame);
				drawable.draw(new Canvas(bitmap));
				list.add(bitmap);
			}
			return list;
		}
		return null;
	}

	boolean ownsBitmaps;

	@Override
	protected final void stop() {
		// Frames are recycled only when ownsBitmaps is set; the filter reference and the renderer
		// are dropped in any case.
		if (ownsBitmaps && bitmaps != null) {
			for (Bitmap bitmap : (List<Bitmap>) bitmaps) {
				bitmap.recycle();
			}
			bitmaps.clear();
			bitmaps = null;
		}
		maskFilter = null;
		rendering = false;
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
	}

	private int viewportX, viewportY, viewportWidth, viewportHeight;
	Thread loaderThread = null;

	@Override
	protected final void onSizeChanged(int x, int y, int width, int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	@Override
	public int draw(int inputTexture, Layer layer, long presentationTimeUs) {
		// Outside the active window the input passes through unchanged, and any filter and
		// renderer are freed so that re-entry starts again at frame 0.
		if (!isActive(presentationTimeUs)) {
			ended = false;
			if (rendering) {
				maskFilter.destroy();
				maskFilter = null;
				if (renderer != null) {
					renderer.release();
					renderer = null;
				}
				rendering = false;
			}

			return inputTexture;
		}

		// Blocks the render thread until loading ends: the asset joins its own loader, otherwise
		// the json loader thread is joined once and then cleared.
		if (asset != null) {
			asset.awaitLoading();
		} else {
			if (loaderThread != null) {
				if (loaderThread != null) {
					try {
						loaderThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					loaderThread = null;
				}
			}
		}
		if (asset == null && (bitmaps == null || bitmaps.size() == 0)) {
			LSOLog.e("LSOMaskAnimation  ERROR  bitmap list size()==0");
			return inputTexture;
		}
		rendering = true;

		int size1 =0;
		if(asset!=null){
			size1=asset.getSize();
		}else{
			size1=bitmaps.size();
		}
		this.lastIndex = size1 - 1;
		// The first active draw only builds the filter with frame 0 and renders it; the FilterNode
		// size comes from the last onSizeChanged call.
		if (renderer == null) {

			maskFilter = new LSOXMaskBlendFilter();

			if (asset != null) {
				maskFilter.setBitmapOnGPU(asset.getIndex(0), false);
			} else if (bitmaps != null) {
				maskFilter.setBitmapOnGPU((Bitmap) bitmaps.get(0), false);
			}

			renderer = new FilterNode(viewportWidth, viewportHeight, viewportWidth, viewportHeight);
			renderer.setFilter(maskFilter);
			renderer.setInputTexture(inputTexture);

			return renderer.render();
		}
		int size;
		if (asset != null) {
			size = asset.getSize();
		} else {
			size = bitmaps.size();
		}

		int index = 0;
		// Progress is (pts - startTime) / holdDurationUs; e.g. 50 frames, a 2,000,000 us duration
		// and 1,000,000 us elapsed give 0.5 and frame 25. Within 40,000 us of the end, or once
		// ended, the last frame is used.
		if (!ended && presentationTimeUs <= this.startTime + this.holdDurationUs - (1000000 / 25)) {
			float value = ((float) (presentationTimeUs - this.startTime)) / this.holdDurationUs;
			// Progress over 0.99 becomes 1, giving index == size, which the clamp to lastIndex
			// turns into size - 1.
			if (value > 0.99) {
				value = 1;
			}
			index = (int) (size * value);

			if (index != (size - 1)) {
				ended = false;
			} else {
				ended = true;
			}

		} else {
			index = size - 1;
			ended = true;
		}
		index = MathUtil.min(index, this.lastIndex);

		if (asset != null) {
			maskFilter.setBitmapOnGPU(asset.getIndex(index), false);
		} else {
			maskFilter.setBitmapOnGPU((Bitmap) bitmaps.get(index), false);
		}
		renderer.setInputTexture(inputTexture);
		return renderer.render();
	}

}
