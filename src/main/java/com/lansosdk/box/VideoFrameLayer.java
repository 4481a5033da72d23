/*
 * Decodes a video file into NV21 bytes with a FrameDecoder and shows each frame when the pad clock
 * reaches its timestamp, with optional sub-layers. setVideoOption configures the decoder and the
 * layer size. It starts decoding at once only when waitingForFrame is set; otherwise decoding
 * starts the first time the layer is in its display range. On each frame, runOldAnimations decides
 * whether a frame is due, pulls frames into nv21Buffer through releaseFilterNodes, uploads them to
 * the NV21 texture, and renders them with the sub-layers. After frames have been pulled in range,
 * leaving the range releases the decoder once. draw2 draws while in range, while waiting for the
 * first frame, or when renderOnIdle is set.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class VideoFrameLayer extends Layer {

	private NV21Texture yuvTexture = null;

	private SubLayerManager subLayers;

	/**
	 * Set by setVideoOption, and set to null after it is released on leaving the display range.
	 */
	private FrameDecoder videoDecoder;

	/**
	 * Duration of one frame in microseconds, used as the timing tolerance. For example, 25 fps
	 * gives 40,000 us.
	 */
	private long frameIntervalUs = 0;

	/**
	 * 图层的开始时间, 当前时间戳大于开始时间同时小于结束时间时, 才会显示图层内容.
	 */
	protected long startTimeUs = 0;

	/**
	 * 创建NV21纹理时是否翻转.
	 */
	private boolean flipVertical = true;

	/**
	 * 是否等待第一帧送来后再开始执行. true表示应该等待第一帧解码后,再入列.这样能保证到开始时间时, 至少有一帧是好的.
	 */
	private boolean waitingForFrame = false;

	/**
	 * 图层要不要更新, 在外部改动了图层的属性例如: 位置等其他用户设置后, 有时候需要图形能重新渲染一下.
	 */
	private boolean renderOnIdle = false;

	/**
	 * Becomes true once the first frame has been pulled, so the first-frame branches run only
	 * once.
	 */
	private boolean firstFrameDone = false;

	/**
	 * Allocated in runOldAnimations as width*height*3/2 bytes, e.g. 1,382,400 for 1280x720.
	 * Decoded frames of another length are not copied into it.
	 */
	private byte[] nv21Buffer = null;
	/**
	 * Set when releaseFilterNodes copies a frame, and cleared once that frame has been rendered.
	 */
	private boolean frameAvailable = false;

	/**
	 * Timestamp and rotation of the frame currently held in nv21Buffer.
	 */
	private long frameTimeUs;
	private int frameRotation = 0;

	/**
	 * Set once frames have been pulled inside the display range. The out-of-range branch uses it
	 * to release the decoder only once.
	 */
	private boolean needsReset = false;
	/**
	 * init函数.
	 * 
	 * @param rotatedFrameWidth
	 *            要显示帧数据的宽度.
	 * @param rotatedFrameHeight
	 *            要显示帧数据的高度.
	 * @param dstW
	 *            合成视频的宽度.
	 * @param dstH
	 *            合成视频的高度.
	 */
	public VideoFrameLayer(Context context,int rotatedFrameWidth,int rotatedFrameHeight, int dstW, int dstH, LanSongFilter filter ,DrawPadUpdateMode updateMode) {
		super(dstW, dstH, filter, updateMode);

		// The layer starts at the rotated frame size. setVideoOption may replace this with the
		// crop or scale size.
		this.layerWidth=rotatedFrameWidth;  // layerwidth是在画面展开的.
		this.layerHeight=rotatedFrameHeight;

		transform = new LayerTransform(vertexBuffer);
		
		bufferWidth=rotatedFrameWidth;
		bufferHeight=rotatedFrameHeight;
	}

	protected final void setVideoOption(LSOVideoOption videoOption) {
		if(videoOption!=null){
			  videoDecoder = new FrameDecoder(videoOption.mediaInfo);
			  videoDecoder.setSource(videoOption.getSourcePath());
			  videoDecoder.setLooping(videoOption.looping);
		     frameIntervalUs = (long) (1000000.f / videoOption.mediaInfo.vFrameRate);
		     // The value is copied at this moment, so startTimeUs must be set before
		     // setVideoOption is called.
		     videoDecoder.startTimeUs=startTimeUs;
		     
		     if(videoOption.rotateAngle!=0 ){ //有旋转角度, 需要旋转. 
		    	 videoDecoder.setRotateAngle(videoOption.rotateAngle);	
		     }
			    
			 if(videoOption.cutEnabled){
				 videoDecoder.setCutRange(videoOption.cutStartUs, videoOption.cutEndUs);
			 }
			 
			 if(videoOption.cropEnabled){
				  videoDecoder.setCrop(videoOption.cropX,videoOption.cropY,videoOption.cropWidth,videoOption.cropHeight); 
				  layerWidth=videoOption.cropWidth;
				  layerHeight=videoOption.cropHeight;
			 }
			 // A positive scale size overrides the crop size for the layer size.
			 if(videoOption.scaleWidth >0 && videoOption.scaleHeight >0 ){
				  layerWidth=videoOption.scaleWidth;
				  layerHeight=videoOption.scaleHeight;
			 }
			 
			 if(videoOption.cutEnabled){
				 videoDecoder.setCutRange(videoOption.cutStartUs, videoOption.cutEndUs);
			 }
			 // Without this flag, runOldAnimations starts the decoder when the layer first enters
			 // its display range.
			 if(waitingForFrame){
				 videoDecoder.start();
			 }
		}
	}
	
	/**
	 * Must be called before setVideoOption for the decoder to start early.
	 */
	protected final void setWaitingForFrame(boolean wait) {
		this.waitingForFrame = wait;
	}

	/**
	 * 初始化一下内容
	 */
	@Override
	protected final int ensureEffects() {

		super.ensureEffects();

		// With a zero pad size, the projection and transform are left unchanged.
		if(padWidth>0 && padHeight>0){
			 Matrix.orthoM(mvpMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);
			 transform.setPosition(padWidth / 2.0f, padHeight / 2.0f);// 位置放在中间.
			 transform.setSize(layerWidth, layerHeight);
		}
		
		subLayers = new SubLayerManager(padWidth, padHeight,1);
		subLayers.setLayerSize(layerWidth, layerHeight);

		applyPendingTransform();
		 
		setBaseSize(layerWidth,layerHeight);
	 
		// Wakes one thread waiting in isReadyToDraw.
		synchronized (lock) {
			frameReady = true;
			lock.notify();
		}
		return 0;
	}

	/**
	 * 增加一个子图层. 在增加一个子图层层后返回,根据这个子图层对象，再把其他各种动画或效果云添加进去. <br>
	 * 凡是加这个函数返回的SubLayer上的各种动画和添加等等,都会作用在这个子图层. <br>
	 * 比如:子图层的变大或变小,旋转,移动, 添加图片, 滤镜特效等等.
	 * <p>
	 * <b> 注: 子图层的原始大小是1像素:1像素. <b>
	 * <p>
	 * 
	 * @return 返回创建的子图层SubLayer
	 * 
	 * 
	 */
	public SubLayer addSubLayer() {
		if (subLayers != null) {
			return subLayers.addSubLayer();
		}
		return null;
	}

	/**
	 * 增加一个子图层. 在增加一个子图层层后返回,根据这个子图层对象，再把其他各种动画或效果云添加进去. <br>
	 * 凡是加这个函数返回的SubLayer上的各种动画和添加等等,都会作用在这个子图层. <br>
	 * 比如:子图层的变大或变小,旋转,移动, 添加图片, 滤镜特效等等.
	 * <p>
	 * <b> 注: 子图层的原始大小是1像素:1像素. <b>
	 * 
	 * @param isOnMainFilter
	 *            是否把主layer内容作为SubLayer的素材
	 * @return 返回创建的子图层SubLayer
	 * 
	 * 
	 */
	public SubLayer addSubLayerUseMainFilter(boolean isOnMainFilter) {
		if (subLayers != null) {
			return subLayers.addSubLayerUseMainFilter(isOnMainFilter);
		}
		return null;
	}
 

	private final VertexBuffer vertexBuffer = new VertexBuffer(GlConstants.DEFAULT_SHAPE);
	private final Object lock = new Object();

	@Override
	protected final void runOldAnimations() {
		
		
		// Texture and buffer are created on the first frame from the decoder's size, so
		// videoDecoder must be set by then.
		if(yuvTexture==null){
			yuvTexture = new NV21Texture(padWidth, padHeight, videoDecoder.getWidth(), videoDecoder.getHeight(),flipVertical );
			nv21Buffer = MathUtil.allocateBytes(videoDecoder.getWidth() * videoDecoder.getHeight() * 3 / 2);
		}
		
		boolean dataAvailable = false;
		
		// Waiting mode: the first frame is pulled and shown before the display range is reached.
		if(waitingForFrame && !firstFrameDone){
			releaseFilterNodes();
			firstFrameDone=true;
			dataAvailable=true;
		}else if(isInDisplayRange()){
			
			if(videoDecoder!=null &&  videoDecoder.started==false){
				videoDecoder.start();
			}
			
			if(!firstFrameDone ){ //等待出第一个画面.
				releaseFilterNodes();
				firstFrameDone = true;
				dataAvailable=true;
				// Marks the decoder for release once the display range is left.
				needsReset=true;
			}else if(!frameAvailable){ //其他帧, 是在这个时间段内的
				// The previous frame has been shown, so the next one is pulled. dataAvailable
				// stays false, so the timing check below decides whether to show it.
				releaseFilterNodes();
				dataAvailable=false;
				needsReset=true; //如果超出了,就预备释放
			}
		}else{
			// Leaving the range releases the decoder once; later out-of-range frames skip this
			// step.
			if(needsReset){
				needsReset=false;
				 
				if(videoDecoder!=null){
					videoDecoder.release(); //超出范围后释放解码器.
					videoDecoder=null;
				}
			}
		}
		
		/* 根据当前时间戳追赶解码帧. */ 
		if(frameAvailable && !dataAvailable){
			
			// Position in the clip. For example, pad time 2,000,000 us with a start of 500,000 us
			// gives 1,500,000 us.
			long distance=currentTimeUs-startTimeUs;
	         
			/** 在这个第一帧时间正负3分之1调整距离范围内*/
			if(distance>(frameTimeUs-frameIntervalUs/3) ){
		         
		            	// A frame is due from a third of an interval before its timestamp. With a
		            	// 40,000 us interval and a frame at 1,000,000 us, any distance above
		            	// 986,667 us shows it.
		            	dataAvailable = true;
						if(distance>frameTimeUs+frameIntervalUs){
							   // If the clip is more than one interval behind, another frame is
							   // pulled. Each check compares against the frameTimeUs left by the
							   // previous pull, so up to three extra frames are pulled in one call
							   // and the last one is shown.
							   releaseFilterNodes();
						}
						
						if(distance>frameTimeUs+frameIntervalUs){
							   releaseFilterNodes();
						}
						
						if(distance>frameTimeUs+frameIntervalUs){
							   releaseFilterNodes();
						}
		       }
		}
	
		if (dataAvailable) {
			if (yuvTexture != null) {
				// The frame is pushed with 360 minus its rotation, e.g. 270 for a 90-degree frame,
				// and mirrored horizontally.
				yuvTexture.pushData(nv21Buffer, 360-frameRotation, false, true);
			}
			// 在渲染主体部分
			yuvTexture.update();
			int texture_in = yuvTexture.getTextureId();

			renderTexture(texture_in);
			int texture_out = getCurrentTexture();

			if (subLayers != null) {
				subLayers.renderSubLayers(texture_in, texture_out);
			}

			super.runOldAnimations();
			
			// Cleared so that the next in-range call pulls a new frame.
			frameAvailable=false;
		}
	}

	
	@Override
	protected final void draw2() {

		// In-range drawing stops once the decoder reports finished. The first in-range draw ends
		// waiting mode.
		if (isInDisplayRange() && !videoDecoder.finished) {
			waitingForFrame = false;
			transform.draw(colorEffects, mvpMatrix, getCurrentTexture());
		} else if (waitingForFrame) {
			transform.draw(colorEffects, mvpMatrix, getCurrentTexture());
		} else if (renderOnIdle) {
			transform.draw(colorEffects, mvpMatrix, getCurrentTexture());
			// Draws the sub-layers on top of the main picture.
			isPadSizeZero();
			return;
		} else {// 超过设定区域的时间点,  已经完成解码了.
			return;
		}
		isPadSizeZero();
	}

	private void isPadSizeZero() {
		if (subLayers != null) {
			subLayers.drawSubLayers();
		}
	}

	/**
	 * 设置图层不论画面状态如何,都更新.
	 * 
	 * @param renderOnIdle
	 */
	protected final void setRenderOnIdle(boolean renderOnIdle) {
		this.renderOnIdle = renderOnIdle;
	}

	/**
	 * Returns the same kind of sub-layer as addSubLayer; null before ensureEffects or after
	 * release.
	 */
	public SubLayer createSubLayer() {
		if (subLayers != null) {
			return subLayers.addSubLayer();
		}
		return null;
	}

	public SubLayer createSubLayerUseMainFilter(boolean useMainFilter) {
		if (subLayers != null) {
			return subLayers.addSubLayerUseMainFilter(useMainFilter);
		}
		return null;
	}

	@Override
	protected final boolean isReadyToDraw() {
		synchronized (lock) {

			// Waits until ensureEffects has set the flag, also when it did so before this call.
			// Interrupts are ignored.
			while (frameReady == false) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
			return frameReady;
		}

	}

	private volatile boolean frameReady = false;
	private float[] mvpMatrix = new float[16];

	public int getSubLayerSize() {
		if (subLayers != null) {
			return subLayers.getSubLayerSize();
		}
		return 0;
	}

	@Override
	protected final void applyLayerMirror() {
		super.applyLayerMirror();

		if (subLayers != null) {
			subLayers.applyMirror();
		}
	}

	
	@Override
	protected final void clearLayerCoord() {
		super.clearLayerCoord();
		  
		 if (subLayers != null) {
			subLayers.clearCoord();
		}
		
	}

	
	/**
	 * 查看FrameDecode是否结束了.
	 * @return
	 */
	public boolean isFrameEnd()
	{
		boolean ret=false;
		if(videoDecoder!=null)
		{
			// Reports false after the decoder has been released on leaving the display range,
			// because the field is then null.
			ret=videoDecoder.finished;
		}
		return ret;
	}
	
	@Override
	protected final void applyPendingChanges() {

		super.applyPendingChanges();
		if (subLayers != null) {
			subLayers.applyPendingChanges();
		}
	}
	
	private void releaseFilterNodes() { //从解码器取一帧到nv21Buffer.

		// Polls the decoder up to 11 times (i from 0 to 10) and sleeps 2 ms after each empty poll,
		// so at most about 22 ms are spent waiting.
		int totalTimes=10;
		
		int i=0;
		for(i=0;i<=totalTimes;i++){
			
			 // Breaking here keeps i at 10 or below, so a finished decoder does not trigger the
			 // error log.
			 if(videoDecoder.finished){ //结束了,也要break出去
				break; 
			 }
			
			
			DecodedFrame frameInfo=videoDecoder.pollFrame();
			
			if(frameInfo==null){
				
				MathUtil.sleep(2); //休息2ms再获取.
				
				continue;
			}
			
			// A frame whose byte length differs from nv21Buffer is not copied but is still
			// released, and frameAvailable keeps its previous value.
			if(frameInfo.data!=null && nv21Buffer!=null &&  nv21Buffer.length ==frameInfo.data.length){
				MathUtil.copyArray(frameInfo.data, 0, nv21Buffer, 0, nv21Buffer.length);
				frameAvailable=true;
				frameTimeUs=frameInfo.timeUs;
				frameRotation=frameInfo.rotation;
			}
			 
			// The frame is returned to the decoder whether or not it was copied.
			videoDecoder.releaseFrame();//释放掉.
			
			break;
		}
		
		// i reaches 11 only when every poll came back empty.
		if(i>totalTimes){
			LSOLog.e("video cannot get one frame maybe finish. check time: "+i);
		}
	};
	
	
	@Override
	protected void release() {
		super.release();

		if (yuvTexture != null) {
			yuvTexture.release();
		}

		if (videoDecoder != null) {
			videoDecoder.release();
		}

		// The sub-layer manager is nulled after release, so the sub-layer methods then return null
		// or 0.
		if (subLayers != null) {
			subLayers.release();
			subLayers = null;
		}
	}

	/**
	 * 移除所有的子图层.
	 * 
	 */
	public void removeAllSubLayer() {
		if (subLayers != null) {
			subLayers.removeAllSubLayer();
		}
	}

	public void removeSubLayer(SubLayer subLayer) {
		if (subLayer != null) {
			if (subLayers != null) {
				subLayers.removeSubLayer(subLayer);
			}
		}
	}

	
}
