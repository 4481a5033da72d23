/*
 * Renders an AE drawable as a textured layer. Its frames come from a background JsonFrameSource
 * started in the constructor, or, once releaseFilterNodes has set cancelled, from the drawable
 * drawn straight into a bitmap on the thread calling runOldAnimations. runOldAnimations uploads
 * each new bitmap to textureId and sets frameReady under frameLock, which isReadyToDraw waits on.
 * draw2 then draws that texture with the projection built in ensureEffects. An offset time delays
 * the layer, and onLastFrame chooses whether the final frame stays drawn after the frames run out.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.AEDrawable;

public class AEJsonLayer extends Layer {

	private final VertexBuffer vertexBuffer = new VertexBuffer(GlConstants.VERTEX_DATA);
	private final Object frameLock = new Object();
	private float[] projectionMatrix = new float[16];
	private int textureId = -1;

	private boolean initialized = false;
	/**
	 * Set once the first bitmap is uploaded and never cleared here, so after that isReadyToDraw
	 * returns without waiting.
	 */
	private volatile boolean frameReady = false;
	private boolean layoutDone = false;

	/**
	 * Negative means no start delay; otherwise nothing is uploaded or drawn while currentTimeUs is
	 * below it.
	 */
	private long offsetTimeUs = -1;
	/**
	 * When false the layer stops drawing once frames run out; when true the last texture keeps
	 * being drawn.
	 */
	private boolean onLastFrame = true;

	private JsonFrameSource jsonFrameSource;

	private boolean cancelled = false;
	private AEDrawable drawable;
	/**
	 * Next frame index for the direct drawable path; only that path advances it.
	 */
	private int frameIndex = 0;
	private boolean decodeFinished = false;

	protected int sourceWidth;
	protected int sourceHeight;

	public AEJsonLayer(AEDrawable drawable, int width, int height) {
		super(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
		this.transform = new LayerTransform(vertexBuffer);

		if (!cancelled) {
			jsonFrameSource = new JsonFrameSource(drawable, width, height);
			jsonFrameSource.start();
		}
		this.drawable = drawable;
		this.frameIndex = 0;
		this.sourceWidth = width;
		this.sourceHeight = height;
		initialized = false;
	}

	@Override
	protected final int ensureEffects() {
		super.ensureEffects();

		// Layout runs once, on the first call after the view size is known; layoutDone keeps later
		// calls from refitting.
		if (viewWidth > 0 && viewHeight > 0 && !layoutDone) {
			// Maps pixel coordinates, origin at the bottom left, onto clip space.
			Matrix.orthoM(projectionMatrix, 0, 0f, viewWidth, 0f, viewHeight, -1.0f, 1.0f);
			transform.setCenter(viewWidth / 2.0f, viewHeight / 2.0f);

			// shrink the source to fit the view while keeping its aspect ratio
			float scaledWidth = sourceWidth;
			float scaledHeight = sourceHeight;
			// The source only shrinks when it is wider or taller than the view. A 1920x1080 source in a
			// 1280x720 view becomes 1280 by 1080*1280/1920 = 720. A source relatively taller than the
			// view takes the height branch.
			if (sourceWidth > viewWidth || sourceHeight > viewHeight) {
				// Cross-multiplying compares the aspect ratios without division; equal ratios take
				// the width branch.
				if ((float) sourceWidth * viewHeight >= (float) sourceHeight * viewWidth) {
					scaledHeight = scaledHeight * viewWidth / scaledWidth;
					scaledWidth = viewWidth;
				} else {
					scaledWidth = scaledWidth * viewHeight / scaledHeight;
					scaledHeight = viewHeight;
				}
			}
			if (transform != null)
				transform.setSize(scaledWidth, scaledHeight);

			layerWidth = (int) (scaledWidth);
			layerHeight = (int) (scaledHeight);
			applyPendingTransform();
			layoutDone = true;
		}
		applyPendingTransform();
		return 0;
	}

	@Override
	protected final void runOldAnimations() {
		super.runOldAnimations();
		if (offsetTimeUs >= 0 && currentTimeUs < offsetTimeUs) {
			return;
		}
		if (cancelled && decodeFinished)
			return;
		// Once the background source reports finished and onLastFrame is false, no frame is
		// uploaded or rendered.
		if (!onLastFrame && jsonFrameSource != null && jsonFrameSource.finished) {
			return;
		}
		Bitmap bitmap = null;
		// In the cancelled path a new view-sized bitmap is drawn on each call until the drawable
		// reports its end.
		if (cancelled) {
			if (!decodeFinished) {
				bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				drawable.setFrame(frameIndex++);
				if (drawable.isEnd()) {
					// The end frame set above is still drawn below, and the decrement leaves
					// frameIndex on the index just drawn.
					decodeFinished = true;
					// 恢复时间戳
					frameIndex--;
				}
				drawable.draw(new Canvas(bitmap));
			}

		} else {
			if (jsonFrameSource != null)
				bitmap = jsonFrameSource.frameBitmap();
		}
		if (bitmap != null) {
			// The previous id is passed back in and the returned one kept, starting from -1 before
			// the first upload.
			textureId = DrawConfig.loadTexture(bitmap, textureId, true);
			synchronized (frameLock) {
				frameReady = true;
				frameLock.notifyAll();
			}
		}
		// Runs even without a new bitmap, so the last uploaded texture is rendered again.
		renderTexture(textureId);
	}

	@Override
	protected final void draw2() {
		if (offsetTimeUs >= 0 && currentTimeUs < offsetTimeUs) {
			return;
		}
		// Unlike runOldAnimations, a finished direct path stops drawing here only when onLastFrame
		// is false.
		if (!onLastFrame && cancelled && decodeFinished) {
			return;
		}
		if (!onLastFrame && jsonFrameSource != null && jsonFrameSource.finished) {
			return;
		}
		if (textureId != -1) {
			transform.draw(colorEffects, projectionMatrix, getCurrentTexture());
		}
	}

	@Override
	protected final boolean isReadyToDraw() {
		synchronized (frameLock) {
			if (!frameReady) {
				try {
					// Waits at most 500 ms; on timeout or interrupt the flag is returned as it
					// stands, false if no frame has arrived.
					frameLock.wait(500);
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return frameReady;
	}

	@Override
	protected final boolean canRender() {
		return true;
	}

	@Override
	protected final boolean canUpdate() {
		return true;
	}

	public AEDrawable getDrawable() {
		return drawable;
	}

	@Override
	protected final void applyLayerMirror() {
		super.applyLayerMirror();
	}

	@Override
	protected final void clearLayerCoord() {
		super.clearLayerCoord();
	}

	@Override
	protected final void applyPendingChanges() {
		super.applyPendingChanges();
	}

	@Override
	protected final void onInit() {
	}

	protected final void releaseFilterNodes() {
		// Later frames switch to the direct drawable path, which starts from frameIndex, 0 unless
		// that path has already run.
		cancelled = true;
		if (jsonFrameSource != null) {
			jsonFrameSource.release();
			jsonFrameSource = null;
		}
	}

	protected final boolean isPadSizeZero() {
		// While a source exists this reports its finished flag; in the direct path it reports
		// decodeFinished.
		if (jsonFrameSource != null) {
			return jsonFrameSource.finished;
		}
		if (cancelled) {
			return decodeFinished;
		}
		return false;
	}

	@Override
	protected void release() {
		super.release();
		// The drawable is released here only when no source remains, for example after
		// releaseFilterNodes.
		if (jsonFrameSource != null) {
			jsonFrameSource.release();
			jsonFrameSource = null;
		} else if (drawable != null) {
			drawable.release();
			drawable = null;
		}
	}

	public void setOffsetTimeUs(long timeUs) {
		// Negative values are ignored, so this setter cannot put the offset back to -1.
		if (timeUs >= 0) {
			this.offsetTimeUs = timeUs;
		}
	}

	public void setOnLastFrame(boolean last) {
		this.onLastFrame = last;
	}
}
