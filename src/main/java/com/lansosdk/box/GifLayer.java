/*
 * Shows an animated GIF as a drawpad layer. A native GifDecoder decodes each frame into an int
 * pixel buffer, and the render thread uploads that buffer into a single GL texture that is updated
 * in place after the first upload. canRender paces uploads by comparing the decoded frame's pts
 * with the system clock, then queues GifFrameTask on a one-thread executor to decode the next
 * frame. frameLock keeps decoding and uploading from touching the buffer at the same time. When
 * the decoder reaches the end it is reopened, and ptsOffset grows so that reported timestamps keep
 * rising across loops.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongAe.util.FrameUtils;

import java.nio.IntBuffer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GifLayer  extends Layer{
	
	/**
	 * Default quad vertices, handed to the LayerTransform created in onInit.
	 */
	private final VertexBuffer textureBuffer = new VertexBuffer(GlConstants.DEFAULT_VERTICES);
	private final Object lock = new Object();
	/**
	 * One worker thread, and together with the scheduled flag at most one frame decode is queued
	 * at a time.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);	 
	private GifFrameTask frameTask = new GifFrameTask(this);
	/**
	 * True from the moment a decode is queued until GifFrameTask finishes it, so canRender does
	 * not queue a second decode.
	 */
	boolean scheduled;
	
	private float projectionMatrix[]= new float[16];
	private int textureId=-1;
	private boolean firstFrame=true;
	
	IntBuffer frameBuffer=null;
	/**
	 * currentPts is always lastDecodedPts plus ptsOffset, giving a timeline that keeps growing
	 * across GIF loops.
	 */
	long currentPts=0;
	long ptsOffset=0;
	long lastDecodedPts=0;

	/**
	 * 标识一帧是否渲染结束.
	 */
	private volatile boolean frameReady=false;
	private String resPath =null; 
	private boolean matrixReady=false;

	
	public GifLayer(Context context, int resId, int width, int height,
			LanSongFilter lansongFilter,DrawPadUpdateMode mode) {
		super(width, height, lansongFilter,mode);
	
		// The raw resource is copied to a file because the decoder opens a path; release deletes
		// this copy.
		this.resPath=FrameUtils.copyResToFile(context, resId);
		this.mediaInfo=new BoxMediaInfo(resPath);
		
		if(mediaInfo.prepare()){
			
			this.sourcePath=resPath;
			this.layerWidth=mediaInfo.vWidth;
			this.layerHeight=mediaInfo.vHeight;
			
			// One int per pixel, so a 200x100 GIF needs 20,000 ints.
			this.frameBuffer = IntBuffer.allocate(layerWidth*layerHeight);	  
			decoderHandle = GifDecoder.decoderInit(resPath);
			// The first frame is decoded here, so the buffer has content before the first upload.
			currentPts=GifDecoder.decoderFrame(decoderHandle, -1, frameBuffer.array());
		}else{
			LSOLog.e("GifLayer::  res File is error , info:"+mediaInfo.toString());
		}
	}

	public GifLayer(String resPath, int width, int height,
			LanSongFilter lansongFilter,DrawPadUpdateMode mode) {
		super(width, height, lansongFilter,mode);
	
		// resPath stays null so that release does not delete the caller's own file.
		this.resPath=null;
		this.mediaInfo=new BoxMediaInfo(resPath);
		
		if(mediaInfo.prepare()){
			
			this.sourcePath=resPath;
			this.layerWidth=mediaInfo.vWidth;
			this.layerHeight=mediaInfo.vHeight;
			
			this.frameBuffer = IntBuffer.allocate(layerWidth*layerHeight);	  
			decoderHandle = GifDecoder.decoderInit(resPath);
			currentPts=GifDecoder.decoderFrame(decoderHandle, -1, frameBuffer.array());
		}
	}

	/**
	 * When pId is -1, creates a texture with linear filtering and edge clamping and allocates it
	 * from the pixels. Otherwise it overwrites the existing texture with texSubImage2D, which
	 * relies on the width and height matching the first upload. Callers store the returned id in
	 * textureId, so only the first call allocates.
	 */
	private static int uploadFrame(IntBuffer imageData,int width,int height,int pId) {
		int[] textureHandle = new int[1];
		int textureTarget = GLES20.GL_TEXTURE_2D;
		if(pId==-1){
			GlUtil.genTextures(1, textureHandle, 0);
			GlUtil.bindTexture(textureTarget, textureHandle[0]);
			GlUtil.texParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GlUtil.texParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GlUtil.texParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GlUtil.texParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			
			GlUtil.texImage2D(android.opengl.GLES20.GL_RGBA, width, height, android.opengl.GLES20.GL_RGBA,
					android.opengl.GLES20.GL_UNSIGNED_BYTE, imageData);
		}else{
			GlUtil.bindTexture(textureTarget, pId);
			GlUtil.texSubImage2D(width,height, android.opengl.GLES20.GL_UNSIGNED_BYTE,imageData);
			textureHandle[0]=pId;
		}
		return textureHandle[0];
	}
	 
	
	@Override
	protected final int onInit() {
		super.onInit();
		transform = new LayerTransform(textureBuffer);
		
		// matrixReady makes the ortho projection and the centred, GIF-sized transform run only
		// once. Pad coordinates map one-to-one to pixels.
		if (padWidth > 0 && padHeight > 0) {
			if (layerWidth > 0 && layerHeight > 0 && !matrixReady) {
				Matrix.orthoM(projectionMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);

				transform.setPosition(padWidth / 2f, padHeight / 2f);
				transform.setSize(layerWidth, layerHeight);
				// Texture scale example: a 300x100 GIF gives (1, 100/300*2 ≈ 0.667); a 100x300 GIF
				// gives (0.667, 1).
				if (layerWidth > layerHeight) {
					transform.setTextureScale(1f, layerHeight / (float) layerWidth * 2);
				} else {
					transform.setTextureScale(layerWidth / (float) layerHeight * 2, 1f);
				}
				matrixReady = true;
			}
		}
		applyPendingTransform();
		// 通知可以渲染下一帧图片
		synchronized (lock) {
			// Wakes any thread blocked in isReadyToDraw.
			frameReady = true;
			lock.notify();
		}
		return 0;
	}
	
	@Override
	protected final void runOldAnimations() {
		// The current GIF texture is handed to the base renderer before the base animations run
		// over it.
		super.renderTexture(textureId);
		super.runOldAnimations();
	}
	
	@Override
	protected final void draw2() {
		// Nothing is drawn until a texture has been uploaded at least once.
		if (isInDisplayRange() && matrixReady && textureId != -1) {
			transform.draw(colorEffects, projectionMatrix, getCurrentTexture());
		}
	}
	
	
	/**
	 * 等待一帧渲染完成.
	 */
	@Override
	protected final boolean isReadyToDraw() {
		// Blocks until onInit has set frameReady. Interrupts are ignored and the wait resumes, so
		// this only returns true.
		synchronized (lock) {
			while (!frameReady) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					//do nothing.
				}
			}
		}
		return frameReady;
	}
	
	
	private long lastSystemTimeUs=0;
	private long lastFramePts=0;
	
	
	@Override
	protected final boolean canRender() {
		// Outside the display range nothing is uploaded or decoded, and the method still returns
		// true.
		if (isInDisplayRange()) {
			long timeUs=currentPts;
			boolean shouldDraw = true;	
			long FRAME_DURATION_US=0;
			if (lastSystemTimeUs != 0) {
				// A pts lower than the last drawn one (for example a stale value) counts as zero
				// duration, so the frame is drawn at once.
				if (timeUs >= lastFramePts) {
					FRAME_DURATION_US = timeUs - lastFramePts;
				}else{
					FRAME_DURATION_US=0;
				}
				// Gaps over 10 s are capped at 5 s. For example, last pts 0 and current pts
				// 12,000,000 give a duration of 5,000,000.
				if(FRAME_DURATION_US!=0 && FRAME_DURATION_US> 10*1000*1000){
					FRAME_DURATION_US=5*1000*1000;
				}
				long shouldSystemUs=lastSystemTimeUs+FRAME_DURATION_US;
				// A 100 µs margin: with the last draw at 1,000,000 µs and a duration of 100,000,
				// the frame is drawn once the clock reaches 1,099,900.
				if (System.nanoTime() / 1000 < shouldSystemUs - 100) {
					//还没有到绘制的时间, 就等待到该绘制的时间再绘制.
					shouldDraw=false;
				} else {				
					lastSystemTimeUs = System.nanoTime() / 1000;
					lastFramePts = timeUs;
					shouldDraw = true;
				}
			} else {
				// The first call only sets the clock baseline; shouldDraw stays true, so the first
				// frame is uploaded immediately.
				lastSystemTimeUs = System.nanoTime() / 1000;
				lastFramePts = timeUs;
			}
					
			if (shouldDraw) {
				if (frameBuffer!=null) {
					synchronized (frameLock) {
						// Held under frameLock so that GifFrameTask cannot overwrite the buffer
						// while it is being uploaded.
						textureId = uploadFrame(frameBuffer,layerWidth,layerHeight,textureId);
						if (firstFrame) {
							// Called once, after the first successful upload.
							super.notifyUnavailable();
							firstFrame=false;
						}
					}
				}else{
					LSOLog.e("GifLayer framebuffer===null");					
				}
				if (!scheduled) {
					// Drops any queued copy of the task, then schedules it with zero delay.
					executor.remove(frameTask);
					scheduled = true;	
					scheduledFuture = executor.schedule(frameTask, 0, TimeUnit.MILLISECONDS);
				}
			}
		}
		return true;		               
	}
	
	
	/**
	 * 在线程池中解码下一帧gif图像.
	 */
	class GifFrameTask implements Runnable{
		GifLayer parent;
		public GifFrameTask(GifLayer gifLayer) {
			parent = gifLayer;
		}
		@Override
		public void run() {
			// Decoding holds frameLock, so uploads and release wait for it to finish.
			synchronized (parent.frameLock) {
				if(parent.decoderHandle!=0){
					long ptr=GifDecoder.decoderFrame(parent.decoderHandle,  -1, parent.frameBuffer.array());
					boolean isEnd=GifDecoder.decoderIsEnd(parent.decoderHandle);
					// At the end the decoder is reopened and decoding starts again, and the
					// previous frame's pts is added to ptsOffset. With an offset of 0 and
					// lastDecodedPts 900,000, the offset becomes 900,000, so a restarted frame at
					// pts p reports p + 900,000.
					if(isEnd){
						GifDecoder.decoderRelease(parent.decoderHandle);
						parent.decoderHandle=GifDecoder.decoderInit(parent.sourcePath);
						ptr=GifDecoder.decoderFrame(parent.decoderHandle, 0,  parent.frameBuffer.array());
						parent.ptsOffset=parent.ptsOffset+parent.lastDecodedPts;	
					}
				
					parent.lastDecodedPts=ptr;
					parent.currentPts=parent.lastDecodedPts + parent.ptsOffset;
					// This is the enclosing GifLayer's flag; clearing it lets the next due frame
					// queue another decode.
					scheduled = false;
				}
			}	
		}
	}

	private BoxMediaInfo mediaInfo;
	
	/**
	 * lastCounter and accumulatedPts hold the pacing state for releaseFilterNodes, kept apart from
	 * the state canRender uses.
	 */
	private long lastCounter=-1;
	private long accumulatedPts =0;
	/**
	 * Guards frameBuffer and decoderHandle between the render thread and the decode task.
	 */
	Object frameLock=new Object();
	
	long decoderHandle;
	String sourcePath;
	
	/**
	 * A second pacing path based on the layer's currentTimeUs rather than the system clock. delta
	 * is how far currentPts is ahead of accumulatedPts. A frame is drawn once more than delta has
	 * elapsed, or once the elapsed time is within 1,000 µs of delta. For example, with delta
	 * 100,000 and 99,500 elapsed, the frame is drawn. Unlike canRender, the next frame is decoded
	 * on this thread.
	 */
	protected final void releaseFilterNodes() {
		if(!isInDisplayRange()) return;
		boolean shouldDraw = true;
		
		long FRAME_DURATION_US = currentPts;
		
		// The first call only records the time and draws straight away.
		if (lastCounter == -1) {
			lastCounter = currentTimeUs;
		} else {	
			long delta = FRAME_DURATION_US - accumulatedPts;
			if (delta < 0) {
				delta = 0;
			} else if (delta == 0) {
			} else {
				// Gaps over 10 s are reduced to 1 s here (canRender uses 5 s).
				if (delta > (long)(10 * 1000000)) {
					delta = (long) (1 * 1000000);
				}

			}
			if (currentTimeUs - lastCounter > delta) { 
				lastCounter = currentTimeUs;
				accumulatedPts += delta;
			} else if (Math.abs(delta - (currentTimeUs - lastCounter)) < 1000l) {
				lastCounter = currentTimeUs;
				accumulatedPts += delta;
			} else {
				shouldDraw = false;
			}

		}
		if (shouldDraw) {
			if (frameBuffer!=null) {
				synchronized (frameLock) {
					textureId = uploadFrame(frameBuffer,layerWidth,layerHeight,textureId);
					if (firstFrame) {
						super.notifyUnavailable();
						firstFrame=false;
					}
				}
			}else{
				LSOLog.e("GifLayer framebuffer===null");					
			}
			if (!scheduled) {
				scheduled=true;
				// The decode runs inline under frameLock, with the same end-of-file restart and
				// offset logic as GifFrameTask.
				if(decoderHandle!=0){
						synchronized (frameLock) {
							long ptr=GifDecoder.decoderFrame(decoderHandle,  -1, frameBuffer.array());
							boolean isEnd=GifDecoder.decoderIsEnd(decoderHandle);
							if(isEnd){
								GifDecoder.decoderRelease(decoderHandle);
								decoderHandle=GifDecoder.decoderInit(sourcePath);
								ptr=GifDecoder.decoderFrame(decoderHandle, 0,  frameBuffer.array());
								ptsOffset=ptsOffset+lastDecodedPts;	
							}
						
							lastDecodedPts=ptr;
							currentPts=lastDecodedPts + ptsOffset;
							scheduled = false;
						}
				}
			}
		}
	}
	@Override
	protected void release() {
		super.release();

		// Only the resource copy made by the context constructor is deleted.
		if(resPath!=null){
			FileUtils2.deleteFile(resPath);
			resPath=null;
		}
		
		// cancel(false) does not interrupt a decode in progress. The decoder is freed under
		// frameLock, so such a decode finishes first, and any task that runs afterwards sees a 0
		// handle and skips.
		if(scheduledFuture!=null){
			scheduledFuture.cancel(false);
			scheduledFuture=null;
		}
		executor.shutdown();
		synchronized(frameLock){
		if(decoderHandle!=0){
			GifDecoder.decoderRelease(decoderHandle);
			decoderHandle=0;
		 }
		}
	}
	private ScheduledFuture scheduledFuture;
	
	@Override
	public void setScale(float scale) {
		// Ignored until onInit has run. Sizes are relative to the GIF's own size, so 200x100 at
		// scale 1.5 becomes 300x150.
		if (matrixReady) {
			float w = layerWidth * scale;
			float h = layerHeight * scale;
			transform.setSize(w, h);
		}
	}

	@Override
	public void setScale(float sx, float sy) {
		if (matrixReady) {
			float w = layerWidth * sx;
			float h = layerHeight * sy;
			transform.setSize(w, h);
		}
	}

}
