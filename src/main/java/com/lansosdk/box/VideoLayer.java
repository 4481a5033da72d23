/*
 * Plays a video file into an external OES texture and composites it, with optional sub-layers,
 * onto a GL drawing pad. The constructors only record sizes, path and start time; setup, run with
 * the GL context, builds the SurfaceTexture, starts the decoder that renders into it, works out
 * the fit size and then sets frameReady so waitForSetup can return. For each frame,
 * computePlaybackTimeUs advances the decoder and maps its time through freeze ranges and the time
 * stretcher, onFrameAvailable flags the new image, updateTexture latches it, renderFrame draws and
 * filters it off-screen and drawToPad puts the result on the pad.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

public class VideoLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {

	/**
	 * Created in setup, so the sub-layer methods return null or 0, or do nothing, before setup and
	 * after release.
	 */
	private SubLayerManager subLayerManager;

	/**
	 * Guards frameReady: setup notifies on it and waitForSetup waits on it.
	 */
	private Object frameLock = new Object();
	private final VertexBuffer vertexBuffer = new VertexBuffer(GlConstants.DEFAULT_SHAPE); 
	
	
	/**
	 * Set by pauseForExecute and resumeForExecute and by freeze ranges in computePlaybackTimeUs;
	 * while it is true no frame is decoded and waitForFrame returns at once.
	 */
	public boolean isDecodePause=false;

	private int[] textureIds = new int[1];

	
	private float[] projectionMatrix = new float[16];
	/**
	 * Filled by SurfaceTexture.getTransformMatrix each time a frame is latched, and passed to the
	 * OES draw so the texture is sampled with the orientation the SurfaceTexture reports.
	 */
	private float[] transformMatrix;

	private SurfaceTexture surfaceTexture;
	private volatile boolean frameReady = false;
	
	private String videoPath = null;
	private VideoDecoder videoDecoder = null;
	private long startTimeUs = 0;
	
	/**
	 * Stays true until the first frame arrives in onFrameAvailable, so renderFrame and drawToPad
	 * draw nothing before the texture holds an image.
	 */
	private boolean skipDraw = true;
	
	/**
	 * Set when the SurfaceTexture reports a frame and cleared by updateTexture; isReadyToFlush
	 * reads it under the same lock on this.
	 */
	private boolean frameAvailable = false;
	
	private TimeStretcher timeStretcher=new TimeStretcher();

	private FrameBuffer frameBuffer = null;

	private ShaderProgram shaderProgram = null;

	private VideoFrameCallback frameCallback=null;
	
	private BoxMediaInfo mediaInfo=null;
	private int sourceWidth;
	private int sourceHeight;
	
	private boolean decodeFinished =false;

	private Object pauseLock=new Object();

	/**
	 * Freeze ranges are checked on each call of computePlaybackTimeUs, so they can be added at any
	 * time; repeat ranges are handed to the decoder only in setup, so they must be added before
	 * it.
	 */
	private ArrayList<LSOTimeRange> timeFreezeRanges=new ArrayList<LSOTimeRange>();
	private ArrayList<LSOTimeRange> timeRepeatRanges=new ArrayList<LSOTimeRange>();


	/**
	 * The time computePlaybackTimeUs returns; while a freeze holds it grows by one frame duration
	 * per call.
	 */
	private long accumulatedTimeUs=0;
	/**
	 * Source time of the last decoded frame, the base from which freeze checks step forward while
	 * paused.
	 */
	private long lastTimestampUs=0;
	
	/**
	 * pausedOffsetUs sums all frozen time so far and is added to every later time; pauseElapsedUs
	 * counts only the current freeze and is reset on each decoded frame.
	 */
	private long pausedOffsetUs =0;
	private long pauseElapsedUs =0;

	/**
	 * 40000 µs by default (25 fps); setup replaces it with 1,000,000 divided by the file's frame
	 * rate, e.g. 33333 µs at 30 fps.
	 */
	private long frameDurationUs= (long)(1000000 / 25);  

	private long reservedTimeUs=0L;

	/**
	 * Makes the fit size and projection be computed only on the first setup, so a later setup
	 * keeps any draw size set since.
	 */
	private boolean matrixInitialized=false;
	
	/**
	 * 对应一个视频资源.
	 */
	public VideoLayer(Context context, VideoFrameCallback callback, String file, int videoWidth, int videoHeight, int width, int height,
			LanSongFilter filter,
			DrawPadUpdateMode updateModel) {
		super(width, height, filter, updateModel);
		
		frameCallback=callback; 
		 
		sourceWidth = videoWidth;
		sourceHeight = videoHeight;
		// The content size starts as the source size; the draw size is worked out later in setup
		// from the pad size.
		this.contentWidth=sourceWidth; 
		this.contentHeight=sourceHeight; 
		
		transform = new LayerTransform(vertexBuffer);
	}
	public VideoLayer(String file, int videoWidth, int videoHeight, int width, int height,
			LanSongFilter filter,
			DrawPadUpdateMode updateModel) {
		super(width, height, filter, updateModel);
		
		frameCallback=null; 
		videoPath=file; 
		
		sourceWidth = videoWidth;
		sourceHeight = videoHeight;
		this.contentWidth=sourceWidth; 
		this.contentHeight=sourceHeight; 
		
		transform = new LayerTransform(vertexBuffer);
	}
	/**
	 * 新建一个视频layer
	 */
	public VideoLayer(Context context, String file, long videoPts, int videoWidth, int videoHeight, int width, int height,
			LanSongFilter filter,
			DrawPadUpdateMode updateModel) {
		super(width, height, filter, updateModel);
		frameCallback=null; 
		
		videoPath=file; 
		sourceWidth = videoWidth;
		sourceHeight = videoHeight;
		this.contentWidth=sourceWidth; 
		this.contentHeight=sourceHeight; 
		// A start time above 0 makes setup start the decoder at this position instead of from the
		// beginning.
		startTimeUs=videoPts; 
		
		transform = new LayerTransform(vertexBuffer);	
	}
	public VideoLayer(Context context, LSOVideoBody body, int width, int height, DrawPadUpdateMode updateModel) {
		
		super(width, height, null, updateModel);
		frameCallback=null;  
		
		// Only the path and size are taken from the body; the start time is 0 and no filter is
		// passed to the base layer.
		videoPath=body.videoPath;  
		
	    sourceWidth=body.width;
		sourceHeight=body.height;
		startTimeUs=0; 
		
		this.contentWidth=sourceWidth; 
		this.contentHeight=sourceHeight; 
		transform = new LayerTransform(vertexBuffer);
	}
	
	/**
	 * Returns true when timeUS lies inside an active range, both ends included. A range whose end
	 * has been passed is switched off along the way, so it never matches again, even for an
	 * earlier time later on.
	 */
	private boolean isInFreezeRange(long timeUS) {
		 
		if(this.timeFreezeRanges.size()==0) return false;
		
		for (LSOTimeRange range : timeFreezeRanges) {
			if(range.active && (timeUS>=range.startUs && timeUS<=range.endUs) ){
				    return true;
			}else if(timeUS>range.endUs){
					range.active=false;
			}
		}
		return false;
	}
	
	/**
	 * 收到新帧信号时, 更新纹理和变换矩阵.
	 */
	protected final void setNoFilterSrcTextureId(){
		// Latches a frame only when onFrameAvailable has signalled one; clearing the flag here is
		// what lets waitForFrame block until the next frame.
		if(frameSignaled){
			synchronized (frameSignalLock) {
				frameSignaled=false;
			}
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(transformMatrix);
		}
	}
	
	/**
	 * 开启后, 帧回调中传入真实的时间戳, 否则传入-1.
	 */
	protected final void enableProgressCallback(){
		this.progressEnabled=true;
	}
	
	/**
	 * Must run on the thread that owns the GL context, since it creates a texture, a frame buffer
	 * and a shader.
	 */
	@Override
	protected final int setup() {
		
		
		super.setup();
		
		/**
		 * new SubLayerManager
		 */
		subLayerManager = new SubLayerManager(this.padWidth, this.padHeight,1);
		
		
		shaderProgram = new ShaderProgram();
		transformMatrix = new float[16];
		
		// The external OES texture is what the SurfaceTexture, and through it the decoder's
		// Surface, writes each frame into.
		textureIds[0] = TextureUtils.createOesTextureId();
		
		// create surfaceTexture
		surfaceTexture = new SurfaceTexture(textureIds[0]);
		surfaceTexture.setOnFrameAvailableListener(this);
	
		if(this.videoPath!=null){
			mediaInfo=new BoxMediaInfo(this.videoPath);
			// If probing the file or preparing the decoder fails, no decoder runs and the layer
			// never gets a frame, yet setup still completes and returns 0.
			if(mediaInfo.prepare()){ 
				videoDecoder = new VideoDecoder(new Surface(surfaceTexture), this.videoPath);
				if(videoDecoder.prepare()){
				
					if(this.timeRepeatRanges.size()>0){
						for(LSOTimeRange range:timeRepeatRanges){
							videoDecoder.addRepeatRange(range.startUs, range.endUs, range.loopCnt);
						}
					}
					if(startTimeUs>0){
						videoDecoder.startAt(startTimeUs); 
					}else{
						videoDecoder.start(); 
					} 
					
					if(mediaInfo!=null){
					  // Sets the per-call step that freeze ranges add in computePlaybackTimeUs.
					  this.frameDurationUs=(long) (1000000f/mediaInfo.vFrameRate);
					}
				}else{
					LSOLog.e("Video error,may be not support this format!");
				}
			}
		} 

          
		int dstWidth=this.padWidth;
		int dstHeight=this.padHeight;
		int shapeWidth = this.padWidth;
		int shapeHeight = this.padHeight;
	
		if(!this.matrixInitialized){
			this.matrixInitialized=true;
			transform.setScaleFactor(1f, 1f);
			transform.setPosition(this.padWidth / 2f, this.padHeight / 2f);
			// The orthographic projection maps pad pixels, origin at bottom-left, into clip space.
			Matrix.orthoM(projectionMatrix, 0, 0f, this.padWidth, 0.0f, this.padHeight, -1f, 1f);
			
			// Fits the source inside the pad keeping its aspect ratio: portrait fills the pad
			// height, landscape the pad width, and a square takes the shorter pad side. E.g.
			// 720x1280 on a 1080x1920 pad gives 1080x1920, 1920x1080 on a 720x1280 pad gives
			// 720x405, and a square on 720x1280 gives 720x720.
			float vratio=(float)sourceWidth/sourceHeight;
			
			if(vratio<1.0f){ //竖屏
				dstWidth= (int) ( (float)(sourceWidth* shapeHeight)/sourceHeight);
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
				dstHeight= (int) ( (float)(sourceHeight* shapeWidth)/sourceWidth);
				dstWidth=shapeWidth;
			} 
			scaledWidth=dstWidth;
			scaledHeight=dstHeight; 
			transform.setDrawSize(scaledWidth,scaledHeight);			
		}

		
		
		/**
		 * frameBuffer初始化 
		 */
		frameBuffer = new FrameBuffer(this.padWidth, this.padHeight);
		prepareFilter();
		
		// Sub-layers are sized to the fitted video size, not to the pad.
		subLayerManager.setLayerSize(scaledWidth, scaledHeight);
		
		setSourceSize(sourceWidth, sourceHeight);
		
		// Cleared so that a repeated setup lets drawing resume.
		decodeFinished =false;
		// Wakes the thread blocked in waitForSetup; a setup that runs before that wait is kept.
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
		
		return 0;
	}
 
	@Override
	protected final void notifyProgress(Layer layer, long ptsUs) {
		if(progressListener!=null){
			progressListener.onProgress(layer, ptsUs);
		} 
	}
	
    /**
     * 增加一个子图层, 与视频画面一起显示.
     */
    public SubLayer addSubLayer(){
    	if(subLayerManager!=null){
    		return subLayerManager.addSubLayer();  
    	}else{
    		return null;
    	}
    }
    public SubLayer addSubLayerUseMainFilter(boolean use){
    	if(subLayerManager!=null){
    		return subLayerManager.addSubLayerUseMainFilter(use);  
    	}else{
    		return null;
    	}
    }
    public void removeAllSubLayer(){
    	if(subLayerManager!=null){
			subLayerManager.removeAllSubLayer();  
		} 
    }
    public void removeSubLayer(SubLayer layer){
    	if(layer!=null&&subLayerManager!=null){
			subLayerManager.removeSubLayer(layer);  
		} 
    }
    public int getSubLayerSize(){
    	if(subLayerManager!=null){
    		return subLayerManager.getSubLayerSize();  
    	}
    	return 0;
    }
    
	public    VideoPlayer getVideoPlayer(){
		return null;
	}
	public SurfaceTexture getVideoTexture(){
		return this.surfaceTexture;
	}
	
	
	/**
	 * While a decoded frame's source time falls in this range, playback holds that frame and the
	 * returned time keeps moving.
	 */
	public void addTimeFreezeForExecute(long startUs, long endUs){
		this.timeFreezeRanges.add( new LSOTimeRange(startUs, endUs));
	}
	
	/**
	 * Forwarded to the decoder unchanged; does nothing before setup has created one.
	 */
	public void seekForExecute(long ms){
		 if(videoDecoder!=null){
			 videoDecoder.seek(ms);
		 }
	}
	
	/**
	 * The stretcher is applied to each decoded time in computePlaybackTimeUs.
	 */
	public void addTimeStretchForExecute(float speed, long startUs, long endUs) {
		if(this.timeStretcher!=null){
			this.timeStretcher.addStretch(speed, startUs, endUs);
		}
	}
	public void setSpeedForExecute(float speed) {
		if(this.timeStretcher!=null){
			this.timeStretcher.setSpeed(speed);
		}
	}
	
	public void addTimeRepeatForExecute(long startUs ,  long endUs, int nums){
		this.timeRepeatRanges.add( new LSOTimeRange(startUs, endUs,nums));
	 }
	
	@Override
	protected final void renderFrame() {
		
		// Draws nothing when neither the layer nor any sub-layer is visible, before the first
		// frame, or after decoding has ended.
		if(!isLayerVisible() && !subLayerManager.hasVisibleSubLayer()){
			return;
		}
	
		if(this.skipDraw){
			return;
		}
		if(decodeFinished){
			return;
		}
		// Draws the OES frame into the off-screen frame buffer with the SurfaceTexture matrix,
		// then filters it; sub-layers get both the unfiltered buffer texture and the draw texture.
		frameBuffer.bind();
	
		transform.drawTexture(shaderProgram, textureIds[0], transformMatrix);
		GlUtil.resetState(0);

		int tid=frameBuffer.unbind();  
	 
		runFilter(tid); 
		
		subLayerManager.renderFrame(tid, getDrawTextureId()); 
		
		super.renderFrame(); 
		
	}
	@Override
	protected final void drawToPad() {
		 
		if(skipDraw){
			return;
		}
		
		if(decodeFinished){
			return;
		}
		// The layer itself is drawn only when visible, but sub-layers are drawn either way.
		if(isLayerVisible()){
			transform.drawLayer(padDrawer, getDrawTextureId(), projectionMatrix, DrawConfig.DEFAULT);
		}
		  subLayerManager.drawToPad();
	}

	@Override
	protected final void handleStart() {
		if(transform!=null){
			transform.handleStart(); 
		}
		if(subLayerManager!=null){
			subLayerManager.handleStart();
		}
	}
	@Override
	protected final void handleStop() {
		if(transform!=null) {
			transform.handleStop();
		}
		if(subLayerManager!=null){
			subLayerManager.handleStop(); 
		}
	}
	@Override
	protected final void handleFinish(){
		super.handleFinish(); 
		if(subLayerManager!=null){ // subLayerManager里内置了一个独立的可能有SoundEffec.
			subLayerManager.handleFinish(); 
		}
	}
	@Override
	protected void release() {
		
		super.release();
		
		// The decoder, which renders into a Surface built on surfaceTexture, is released before
		// that texture, and the listener is removed first so no further frame callback reaches
		// this layer.
		if(videoDecoder!=null){
			videoDecoder.release();
			videoDecoder=null;
		}
		if(surfaceTexture!=null){
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture.release();
			surfaceTexture=null;
		}
		// An id of 0 means there is nothing to delete, and resetting it keeps a second release
		// from deleting again.
		if (textureIds[0] > 0) { 
			GLES20.glDeleteTextures(1, textureIds, 0);
			textureIds[0] = 0;
		}
		
		if(frameBuffer!=null){
			frameBuffer.release();
			frameBuffer=null;
		}
		if(subLayerManager!=null){
			subLayerManager.release();
			subLayerManager=null;
		}
	}

	@Override
	protected final boolean isReadyToDraw() {
		return waitForSetup();
	}
	@Override
	protected final void draw2() {
		drawToPad();
	}

	@Override
	protected final boolean waitForSetup() {
		// Waits with no timeout until setup has set the flag; an interrupt is swallowed and the
		// wait goes on.
		synchronized (frameLock) { 
			while (!frameReady) 
			{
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
		
		if (surfaceTexture != null) {
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(transformMatrix);
			frameAvailable=false;
		}
	}
 
	@Override
	protected final boolean isReadyToFlush() {
		// Ready when hidden or in AUTO_FLUSH mode; otherwise only once a frame has arrived and not
		// yet been latched by updateTexture.
		if(!isLayerVisible()){
			return true;
		}
		if(updateMode==DrawPadUpdateMode.AUTO_FLUSH){
			return true;
		}
		synchronized (this) {
			return frameAvailable;
		}
	}
     
	private Object frameSignalLock=new Object();
    private boolean frameSignaled = false;  
    /**
    * 等待新的视频帧, 20ms无响应返回false.
    */
    @Override
    protected final boolean waitForFrame() {
        // Returns true without waiting when the layer is hidden, a frame is already signalled,
        // decoding is paused or the decoder has finished.
        if (!isLayerVisible() )
        { 
            return true;
        }
        if(frameSignaled)
        { 
            return true;
        }
        if(isDecodePause){
        	return true;
        }else if(this.videoDecoder!=null && this.videoDecoder.isDecodeFinished() ){ //已经解码完毕.
        	return true;
        }

        synchronized(frameSignalLock)
        {
            while (frameSignaled == false)
            {
                try
                {
                    frameSignalLock.wait(20);
                    
                    if(frameSignaled==false){
                    	LSOLog.w("wait timed out,return false "+ (tag==null?"":tag));
                    	return false;
                    }
                }
                catch (InterruptedException e)
                {
                    LSOLog.w("wait timed InterruptedException "+(tag==null?"":tag));
                    return false;
                }

            } 
            return true;
        } 
    } 

    protected final boolean isDecoderReady() {
    	// Ready only when decoding has not finished, is not paused, and a decoder exists and
    	// reports ready.
    	if(decodeFinished)
    	{
    		return false;
    	}
    	if(isDecodePause){
        	return false;
        }
    	
    	if(this.videoDecoder!=null){
    		return this.videoDecoder.isReady(); 
    	}else{
    		return false;
    	}
    }
    
    /**
     * 更新并返回解码是否已经结束.
     */
    protected final boolean updateDecodeFinished(){
    	// Copies the decoder's finished state into decodeFinished, which then stops renderFrame,
    	// drawToPad and computePlaybackTimeUs; with no decoder it returns false and leaves the
    	// field as it is.
    	if(this.videoDecoder!=null){
    		decodeFinished= this.videoDecoder.isDecodeFinished();   
    		return decodeFinished;
    	}else{
    		return false;
    	}
    }
   	
 
    private onVideoLayerProgressListener progressListener=null; 
    private boolean progressEnabled=false;
    public void setVideoLayerProgressListener(onVideoLayerProgressListener callback){
    	  progressListener=callback; 
    }
    
	 
	@Override
	protected final boolean isFrameUpdated() {
		synchronized (this) {
			return frameUpdated;
		} 
	}
 
	/**
	 * 计算当前帧的绘制时间(微秒), 解码结束或失败时返回-1.
	 */
	protected final  long computePlaybackTimeUs() { 
		
		// Worked freeze: at 40000 µs per frame with a range of 1,000,000 to 1,100,000, decoding
		// the frame at 1,000,000 sets the pause; the next calls check 1,040,000 and 1,080,000
		// (still frozen) and then 1,120,000 (free), so three calls repeat that frame and
		// pausedOffsetUs becomes 120000, which is added to every later time.
		if(this.decodeFinished){
			return -1;
		}else{
			if(this.isDecodePause){
				pausedOffsetUs =pausedOffsetUs+frameDurationUs;
				pauseElapsedUs +=frameDurationUs;
				this.isDecodePause=isInFreezeRange(lastTimestampUs+pauseElapsedUs);
				accumulatedTimeUs+=frameDurationUs; 
			} else{
				
			  //此帧转换后需要绘制的time.
	 		  if(videoDecoder==null){
				return -1;
			  }
			  // -1 from the decoder means no frame, and is passed on as -1.
			  long ms=this.videoDecoder.decodeNextFrame();
			  if(ms==-1){
				return -1; 
			  }
			  this.lastTimestampUs=this.videoDecoder.getSourceTimeUs();
			  
			  long startMs=lastTimestampUs;
			  
			  Handler handler=this.handler;
			  if(handler!=null && progressListener!=null){
				 // The 64-bit source time does not fit one int argument, so it is split into its
				 // high and low 32 bits for the handler.
				 handler.sendMessage( handler.obtainMessage(7804, (int)(startMs>>32), (int) startMs) ); 
			  }
			  
			  this.isDecodePause= isInFreezeRange(lastTimestampUs);
			  
			  pauseElapsedUs =0;
			  // The decoder's value is multiplied by 1000 before the stretcher and divided back
			  // after, then the total frozen time is added on.
			  accumulatedTimeUs=timeStretcher.stretchTime(ms*1000 )/1000+pausedOffsetUs;
			} 
			return accumulatedTimeUs;
		}
	}
	@Override
	public void onFrameAvailable(SurfaceTexture vst) {
		synchronized (this) {
			if (vst == surfaceTexture) {

				long timestampUs=vst.getTimestamp();
				skipDraw = false; 
				
				
				frameAvailable = true;
				
				if(frameCallback!=null && updateMode==DrawPadUpdateMode.ALL_VIDEO_READY)
				{
					if(progressEnabled){
						frameCallback.onFrame(this, timestampUs );  
					}else{
						frameCallback.onFrame(this, -1 );  
					} 
				}
				
			} 
		}
		skipDraw=false; 
		 
        // Wakes waitForFrame; the flag stays set until setNoFilterSrcTextureId clears it.
        synchronized (frameSignalLock)
        {
            frameSignaled=true;
            frameSignalLock.notifyAll();
        }  
	}

	
	/**
	 * 暂停解码, 用resumeForExecute恢复.
	 */
	public void pauseForExecute(){
		// Pausing takes effect only once a decoder exists; resuming always clears the flag,
		// including a pause set by a freeze range.
		synchronized (pauseLock) {
			if(videoDecoder!=null){
				isDecodePause=true;
			}
		} 
	}
	public void resumeForExecute(){
		synchronized (pauseLock) {
			isDecodePause=false;
		} 
	}

	@Override
	public void setScale(float scaleWidth, float scaleHeight) {
		// Scales from the fit size found in setup, so calls don't compound: a scale of 0.5 on
		// 1080x1920 gives 540x960 every time.
		if(transform!=null){
			transform.setDrawSize(scaledWidth*scaleWidth,  scaledHeight*scaleHeight);
			
		}
	}
	@Override
	public void setScale(float scale) {
		if(transform!=null){
			transform.setDrawSize(scaledWidth*scale,  scaledHeight*scale);
		}
	}
	@Override
	public void setScaledValue(float width,float height){
		// Sets the draw size directly in pixels, without reference to the fit size.
		if(transform!=null){
			transform.setDrawSize(width, height);
		}
	}
	
	/**
	 * 当修改了视频尺寸时,需要重新计算layer的自适应的尺寸, 这样才可以居中显示.
	 */
	public void updateVideoSize(int width,int height){
		
		// Same fit as setup but for the given size: 1280x720 on a 720x1280 pad gives 720x405; for
		// portrait only the width is computed, and the height stays at the pad height.
		int toWidth=this.padWidth;
		int toHeight=this.padHeight;
		
		
		float vwidth=width;
		float vheight=height;
		float vratio=vwidth/vheight;
		if(vratio<1.0f){
			toWidth=(int)( (width*toHeight)/vheight);
		}
		else if(vratio==1.0f){
			if(toWidth>toHeight){
				toWidth=toHeight;
			}else{
				toHeight=toWidth;
			}
		}
		else{ //横屏
			toHeight=(int)( (height*toWidth)/vwidth);    
		}
		scaledWidth=toWidth;
		scaledHeight=toHeight;
		transform.setDrawSize(scaledWidth,scaledHeight);
	}
}
