/*
 * Draws frames of a video asset, which a VideoTextureSource renders into an OES texture, onto a GL
 * pad with optional sub-layers. setup sizes the layer to the pad, binds the texture to the source
 * and then releases waitForSetup. On each frame, renderFrame pauses or resumes the source
 * depending on whether the pad time is in range and draws and filters any new frame off-screen,
 * and drawToPad composites the result once a first frame has been drawn.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class VideoLayer2 extends Layer {

	private Object frameLock = new Object();
	private final VertexBuffer vertexBuffer = new VertexBuffer(
			GlConstants.DEFAULT_SHAPE);

	private int[] textureIds = new int[1];

	private float[] projectionMatrix = new float[16];

	private volatile boolean frameReady = false;
	

	private FrameBuffer frameBuffer = null;

	private ShaderProgram shaderProgram = null;

	private LSOVideoAsset videoAsset;
	private VideoTextureSource videoSource = null;
	private float[] textureMatrix;

	
	private int videoWidth;
	private int videoHeight;
	
	private long startTimeUs = 0;
	private long endTimeUs = Long.MAX_VALUE;

	private SubLayerManager subLayerManager;

	/**
	 * Record whether the source has been resumed or paused, so renderFrame calls resume or pause
	 * once per change rather than on every frame.
	 */
	private boolean sourceStarted = false;

	private boolean decoderIdle = false;
	/**
	 * Set after the first complete render; until then drawToPad draws nothing.
	 */
	private boolean firstFrameDrawn = false;
	
	private long videoTimestampUs; 

	/**
	 * With endTimeUs at its initial Long.MAX_VALUE, only a negative pad time is out of range.
	 */
	private boolean isWithinRange() {
		final long timeUs = currentPtsUs;
		return timeUs >= 0 && timeUs <= endTimeUs;
	}

	public VideoLayer2(Context context, LSOVideoAsset asset,
			int width, int height, LanSongFilter filter,
			DrawPadUpdateMode updateModel) {
		super(width, height, filter, updateModel);
		
		
		videoAsset=asset;
		videoSource=new VideoTextureSource(context, asset.getVideoPath());
		videoWidth=videoAsset.videoInfo.getWidth();
		videoHeight=videoAsset.videoInfo.getHeight();
		
		transform = new LayerTransform(vertexBuffer);
	}

	@Override
	protected final int setup() {
		super.setup(); 
		
		int dstWidth = this.padWidth;
		int dstHeight = this.padHeight;

		int shapeWidth = this.padWidth;
		int shapeHeight = this.padHeight;

		transform.setScaleFactor(1f, 1f);
		transform.setPosition(this.padWidth / 2f, this.padHeight / 2f);
		Matrix.orthoM(projectionMatrix, 0, 0f, this.padWidth, 0.0f, this.padHeight, -1f,
				1f); 
		
		float vratio=(float)videoWidth/videoHeight;
		// When the aspect ratios differ by less than 0.02 the layer fills the pad outright;
		// otherwise it fits keeping its ratio, e.g. a 1280x720 video on a 720x720 pad becomes
		// 720x405.
		if(MathUtil.abs( vratio-(float)(this.padWidth)/this.padHeight )<0.02f){
			setScaledToPadSize();
		}else{
			if(vratio<1.0f){ //竖屏
				dstWidth= (int) ( (float)(videoWidth* shapeHeight)/videoHeight);
				dstHeight=shapeHeight;
			}else if(vratio==1.0f){ //正方形
				if(shapeWidth>shapeHeight){
					dstHeight=shapeHeight;
					dstWidth=shapeHeight;
				}else{
					dstWidth=shapeWidth;
					dstHeight=shapeWidth;
				}
			}else{ //横屏.
				dstHeight= (int) ( (float)(videoHeight* shapeWidth)/videoWidth);
				dstWidth=shapeWidth;
			} 
			
			scaledWidth=dstWidth;
			scaledHeight=dstHeight; 
			transform.setDrawSize(scaledWidth,scaledHeight); 
		}


		shaderProgram = new ShaderProgram();

		textureMatrix = new float[16];
		textureIds[0] = TextureUtils.createOesTextureId();
		
		if(videoSource!=null){
			// The source renders into this texture, so it has to be set before the first
			// updateTexture.
			videoSource.setTextureId(textureIds[0]); 
		}

		frameBuffer = new FrameBuffer(this.padWidth, this.padHeight);
		
		subLayerManager = new SubLayerManager(this.padWidth,this.padHeight,1); 
		subLayerManager.setLayerSize(scaledWidth, scaledHeight);
		
		
		prepareFilter();
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		} 

		return 0;
	}

	@Override
	protected final boolean waitForSetup() {

		synchronized (frameLock) {
			while (!frameReady) {
				try {
					frameLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return frameReady;
	}

	@Override
	protected final void updateTexture() {
		if (videoSource != null) {
			videoSource.updateTexture( textureMatrix);
		}
	}

	@Override
	protected final void renderFrame() {
	 
		// 超出时间范围时暂停视频源, 回到范围内时恢复.
		if (!isWithinRange()) {
			if (!decoderIdle) {
				decoderIdle = true;
				if (videoSource != null) {
					videoSource.pause();
				}
				sourceStarted = false;
			}
			return;
		}
		decoderIdle = false;
		if (!sourceStarted) {

			if (videoSource != null) {
				videoSource.resume();
			}

			sourceStarted = true;
		} 
		int tid = -1;
		// With no new frame, tid stays -1 and the filter and sub-layers are skipped for this call;
		// drawToPad is not stopped by this and still draws the current draw texture.
		if (videoSource != null && videoSource.hasNewFrame() ) {
			frameBuffer.bind();
			transform.drawTexture(shaderProgram, textureIds[0],
					textureMatrix);
			GlUtil.resetState(0);
			
			// Timestamp of the frame just drawn, as the source reports it.
			videoTimestampUs= videoSource.getTimestampUs();
			
			tid = frameBuffer.unbind();
		}

		if (tid == -1) {
			LSOLog.e(" getTextureFromBody ERROR....");
			return;
		} 
		runFilter(tid);
		
		int noFilterTextureId=getDrawTextureId();
		if (subLayerManager != null) {
			subLayerManager.renderFrame(tid,noFilterTextureId);
		} 
		super.renderFrame();
		firstFrameDrawn = true;
	};

	@Override
	protected final void drawToPad() {
		if (!isWithinRange()) {
			return;
		}

		if (!firstFrameDrawn) {
			return;
		}
		
		transform.drawLayer(padDrawer, getDrawTextureId(),
				projectionMatrix, DrawConfig.DEFAULT);

		if (subLayerManager != null) {
			subLayerManager.drawToPad();
		}
		firstFrameDrawn = true;
	}

	@Override
	protected void release() {
		super.release(); 
		// Each resource is zeroed or nulled after release so a repeated call skips it.
		if (textureIds[0] > 0) { 
			GLES20.glDeleteTextures(1, textureIds, 0);
			textureIds[0] = 0;
		}
		if (frameBuffer != null) {
			frameBuffer.release();
			frameBuffer = null;
		}
		if (subLayerManager != null) {
			subLayerManager.release();
			subLayerManager = null;
		}
		if (videoSource != null) {
			videoSource.release();
			videoSource = null;
		}

	}

	@Override
	protected final void handleStop() {
		if (transform != null) {
			transform.handleStop();
		}
		if (subLayerManager != null) {
			subLayerManager.handleStop();
		}
	}

	@Override
	protected final void handleStart() {
		if (transform != null) {
			transform.handleStart();
		}
		if (subLayerManager != null) {
			subLayerManager.handleStart();
		}
	}

	@Override
	protected final void handleFinish() {
		super.handleFinish();
		 
		if (subLayerManager != null) { 
			subLayerManager.handleFinish();
		}
	}

	public SubLayer addSubLayer() {
		if (subLayerManager != null) {
			return subLayerManager.addSubLayer();
		} else {
			return null;
		}
	}

	public SubLayer addSubLayerUseMainFilter(boolean use) {
		if (subLayerManager != null) {
			return subLayerManager.addSubLayerUseMainFilter(use);
		} else {
			return null;
		}
	}

	public void removeAllSubLayer() {

		if (subLayerManager != null) {
			subLayerManager.removeAllSubLayer();
		}

	}

	public void removeSubLayer(SubLayer layer) {
		if (layer != null && subLayerManager != null) {
			subLayerManager.removeSubLayer(layer);
		}
	}

	public int getSubLayerSize() {
		if (subLayerManager != null) {
			return subLayerManager.getSubLayerSize();
		}
		return 0;
	}
	
	@Override
	public void setTAG(String tag) {
		super.setTAG(tag); 
		// The tag is also given to the video source, which exists from construction until release.
		if(videoSource!=null){
			videoSource.setTag(tag);
		}
	}
}
