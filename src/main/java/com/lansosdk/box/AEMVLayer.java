/*
 * Plays a video together with a separate mask video as a layer. MvDecoder, started in the
 * constructor, decodes the frames. releaseFilterNodes copies each frame into pixelBuffer, uploads
 * it to textureId and returns its time. ensureEffects builds the projection, sizes the transform
 * to the view and sets frameReady, which isReadyToDraw waits on; runOldAnimations renders
 * textureId and draw2 passes mvTexture to the transform. The GL calls in releaseFilterNodes need a
 * current GL context on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.IntBuffer;

public class AEMVLayer extends Layer {

	private final VertexBuffer vertexBuffer = new VertexBuffer(GlConstants.VERTEX_DATA);
	private final Object frameLock = new Object();
	private int textureId = -1;

	private float[] projectionMatrix = new float[16];

	private IntBuffer pixelBuffer = null;

	/**
	 * Set by every ensureEffects call and never cleared here.
	 */
	private volatile boolean frameReady = false;

	protected BoxMediaInfo mediaInfo;
	private long durationUs;

	private MvTextureHolder mvTexture;
	/**
	 * Presentation time of the last frame read, -1 before the first read.
	 */
	private long frameTimeUs = -1;
	private boolean decoderFinished = false;
	private boolean stopped = false;
	private MvDecoder mvDecoder = null;
	private String videoPath;
	private String maskPath;

	public AEMVLayer(BoxMediaInfo info, BoxMediaInfo maskInfo) {
		videoPath = info.filePath;
		maskPath = maskInfo.filePath;
		this.transform = new LayerTransform(vertexBuffer);
		layerWidth = info.vWidth;
		layerHeight = info.vHeight;
		mediaInfo = info;
		// The view size starts equal to the video size, so the first layout draws at native size.
		viewWidth = layerWidth;
		viewHeight = layerHeight;

		// vDuration is in seconds, so 2.5 becomes 2,500,000 microseconds.
		durationUs = (long) (info.vDuration * 1000000);

		mvDecoder = new MvDecoder(videoPath, maskPath);
		mvDecoder.start();

		pixelBuffer = IntBuffer.allocate((info.vWidth * info.vHeight) << 2);
	}

	@Override
	protected final int ensureEffects() {
		super.ensureEffects();
		if (layerWidth > 0 && layerHeight > 0) {
			// The holder is made once and reused across calls; release frees it.
			if (mvTexture == null) {
				mvTexture = new MvTextureHolder();
			}

			Matrix.orthoM(projectionMatrix, 0, 0f, viewWidth, 0f, viewHeight, -1.0f, 1.0f);
			transform.setSize(viewWidth, viewHeight);
			transform.setCenter(viewWidth / 2.0f, viewHeight / 2.0f);
		}
		applyPendingTransform();

		// This wakes a thread blocked in isReadyToDraw, or lets a later call return at once.
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
		return 0;
	}

	@Override
	protected final void runOldAnimations() {
		super.runOldAnimations();
		renderTexture(textureId);
	}

	/**
	 * 最后执行绘制时使用。
	 */
	@Override
	protected final void draw2() {

		// When no texture id is current, only an error is logged and nothing is drawn.
		if (getCurrentTexture() != -1) {
			transform.draw(mvTexture, projectionMatrix, getCurrentTexture());
		} else {
			LSOLog.e("mvlayer  draw error. id:" + textureId);
		}
	}

	/**
	 * 提供给父类使用, 可以通过这个提供, 是否可以进行绘制的判断依据.
	 */
	@Override
	protected final boolean isReadyToDraw() {

		synchronized (frameLock) {
			if (!frameReady) {
				try {
					// Waits at most 500 ms; the caught exception is only logged, and the flag is
					// returned as it stands.
					frameLock.wait(500);
				} catch (Exception e) {
					LSOLog.e("mvlayer  init timeout...");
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
	protected final void applyPendingChanges() {
		super.applyPendingChanges();
	}

	@Override
	protected final void onInit() {
	}

	protected final long releaseFilterNodes() {

		// Once the decoder has reached its end, no frame is read or uploaded and the last frame
		// time is returned again.
		if (decoderFinished) {
			return frameTimeUs;
		}
		if (mvDecoder != null) {
			mvDecoder.readFrame(pixelBuffer);
			frameTimeUs = mvDecoder.getFrameTimeUs();
			// The frame read on the call that reports the end is still uploaded below; the flag
			// stops later reads.
			if (mvDecoder.isEnd())
				decoderFinished = true;
		}

		IntBuffer mPixelBuffer = pixelBuffer;
		int mWidth = layerWidth;
		int mHeight = layerHeight;

		int[] textures = new int[1];
		int mTextProgramHandle = textureId;
		// create the texture on first use, otherwise update the existing one
		if (mTextProgramHandle == -1) {
			GlUtil.genTextures(1, textures, 0);
			GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GlUtil.texImage2D(GLES20.GL_RGBA, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					mPixelBuffer);
		} else {
			GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, mTextProgramHandle);
			GlUtil.texSubImage2D(mWidth, mHeight, GLES20.GL_UNSIGNED_BYTE, mPixelBuffer);
			textures[0] = mTextProgramHandle;
		}
		textureId = textures[0];
		return frameTimeUs;
	}

	protected final long isPadSizeZero() {
		// Returns the video duration in microseconds computed in the constructor.
		return durationUs;
	}

	@Override
	protected final void markDeleted() {
		synchronized (this) {
			// stopped is only set here and never cleared, and isDeleted reports it.
			stopped = true;
		}
	}

	@Override
	protected final boolean isDeleted() {
		return stopped;
	}

	protected final boolean ensureBaseSize() {
		// Reports whether the decoder reached its end, and false once release has cleared the
		// decoder.
		if (mvDecoder != null) {
			return mvDecoder.isEnd();
		}
		return false;
	}

	@Override
	protected void release() {
		super.release();
		// The fields are nulled so that repeated release calls skip what was already freed.
		if (mvDecoder != null) {
			mvDecoder.release();
			mvDecoder = null;
		}
		if (mvTexture != null) {
			mvTexture.release();
			mvTexture = null;
		}
	}
}
