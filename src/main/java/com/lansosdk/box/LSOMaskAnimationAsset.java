/*
 * Holds mask frames that several LSOMaskAnimation objects can share: either a caller's bitmap list
 * or frames prepared on a background thread from an AE json file. Readers call awaitLoading first.
 * Because awaitLoading, getIndex and getSize all synchronize on this object, frame reads from
 * other threads wait while the loader thread is being joined.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.AEDrawable;
import com.lansosdk.LanSongAe.parser.JsonParser2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class LSOMaskAnimationAsset extends LSOAsset {
	protected List bitmaps = null;
	private long durationUs;

	/**
	 * release recycles the frames only while this flag is true.
	 */
	boolean ready;

	public LSOMaskAnimationAsset(String jsonPath, long durationUs) throws IOException {

		AEDrawable drawable = new AEDrawable(jsonPath);
		drawable.setComposition(JsonParser2.parse(new JsonReader(new InputStreamReader(new FileInputStream(jsonPath)))));
		// An invalid composition only logs; bitmaps stays null and no loader starts, so getSize
		// returns 0 and getIndex returns null.
		if (drawable.getCompositionWidth() <= 0 || drawable.getCompositionHeight() <= 0 || drawable.getFrameCount() <= 0) {
			bitmaps = null;
			LSOLog.e("LSOMaskAnimation create error.");
		} else {
			this.durationUs = durationUs;
			if (this.loaderThread == null) {
				this.loaderThread = new Thread(new MaskAssetLoaderTask(this, drawable));
				this.loaderThread.start();
			}
		}

	}

	Thread loaderThread = null;

	public LSOMaskAnimationAsset(List listBitmap, long durationUs) {
		if (listBitmap == null || listBitmap.size() <= 0) {
			bitmaps = null;
			LSOLog.e("LSOMaskAnimation create error.");
		} else {
			bitmaps = listBitmap;
			this.durationUs = durationUs;
		}
	}

	/**
	 * 把json动画的每一帧绘制成一张bitmap; 宽高或帧数无效时返回null.
	 */
	static ArrayList loadBitmaps(AEDrawable drawable) throws IOException {
		// Same frame rendering as LSOMaskAnimation.loadBitmaps: a white default bitmap, then one
		// new ARGB_8888 bitmap per frame.
		if (drawable.getCompositionWidth() > 0 && drawable.getCompositionHeight() > 0 && drawable.getFrameCount() > 0) {
			int pixelCount = drawable.getCompositionWidth() * drawable.getCompositionHeight();
			int[] pixels = new int[pixelCount];
			for (int i = 0; i < pixelCount; i++) {
				pixels[i] = -1;
			}
			Bitmap blank = Bitmap.createBitmap(drawable.getCompositionWidth(), drawable.getCompositionHeight(), Bitmap.Config.ARGB_8888);
			blank.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
			drawable.setDefaultBitmap(blank);
			ArrayList list = new ArrayList<>();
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

	protected final long getDuration() {
		return this.durationUs;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Frames are also recycled on finalization, through release.
		release();
	}

	protected final synchronized void awaitLoading() {
		if (loaderThread != null) {
			try {
				loaderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Cleared after the join so that later calls return at once.
			loaderThread = null;
		}
	}

	/**
	 * Indexes past the end return the last frame, e.g. index 12 on a 10-frame list returns frame
	 * 9; index must not be negative.
	 */
	public synchronized Bitmap getIndex(int index) {
		if (bitmaps != null) {
			if (index < bitmaps.size()) {
				return (Bitmap) bitmaps.get(index);
			} else {
				return (Bitmap) bitmaps.get(bitmaps.size() - 1);
			}
		} else {
			return null;
		}
	}

	public synchronized int getSize() {
		if (bitmaps != null) {
			return bitmaps.size();
		} else {
			return 0;
		}
	}

	@Override
	public void release() {
		if (ready && bitmaps != null) {
			for (Bitmap bitmap : (List<Bitmap>) bitmaps) {
				bitmap.recycle();
			}
			bitmaps.clear();
			bitmaps = null;
		}
	}
}
