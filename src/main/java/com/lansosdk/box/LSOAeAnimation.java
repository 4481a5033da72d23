/*
 * Loads an AEDrawable composition from a file path at construction, which may throw, and keeps its
 * total frame count; draw returns 0 whatever it is given, and stop does nothing.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.AEDrawable;

import java.util.ArrayList;

public class LSOAeAnimation extends LSOAnimation {

	private LSOBitmapAsset bitmapAsset = null;
	private AEDrawable composition;

	private boolean loaded = false;

	private ArrayList frameQueue = new ArrayList();
	private int currentFrame = 0;
	private long startTimeUs = -1;
	private int loopCount = 0;
	private boolean paused = false;

	private int totalFrames;

	public LSOAeAnimation(String path) throws Exception {
		this.composition = AEDrawable.load(path);
		this.totalFrames = this.composition.getTotalFrames();
	}

	public int draw(int texture, Layer parent, long currentTimeUs) {
		return 0;
	}

	@Override
	protected final void stop() {

	}

	
}
