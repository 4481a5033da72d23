/*
 * Renders one video clip as a layer that appears only while the pad clock is between startTimeUs
 * and endTimeUs, with sub-layers drawn on top. The constructor picks the frame source: the first
 * constructor always builds a VideoBodySource, and the second builds a TrimmedVideoSource only
 * when bkgVisible is true. ensureEffects fits the layer to the pad, creates the texture, frame
 * buffer and sub-layer manager, and then wakes the thread blocked in isReadyToDraw. On each frame,
 * runOldAnimations reads a source texture at the clip offset and renders sub-layers into it, and
 * draw2 shows the result once a render has finished. setReady, onStart and onStop pause or resume
 * the body source.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 *   这个层支持渲染子层. 即: 子层的渲染可以根据这这个层的作为来.
 */	
public  class VideoConcatLayer extends Layer{

	private LSOVideoAsset videoAsset;
	

	/**
	 * Set only by the first constructor. When it is non-null it takes priority over trimmedSource
	 * in runOldAnimations.
	 */
	private VideoBodySource bodySource=null;
	/**
	 * 视频主体的开始时间, 当前时间戳大于开始时间同时小于结束时间时, 才会显示主体内容.
	 */
	private long startTimeUs=0;
	/**
	 * 视频主体的结束时间, 当前时间戳大于开始时间同时小于结束时间时, 才会显示主体内容.
	 */
	protected long endTimeUs=0;
	
	
	/**
	 * Set only by the second constructor when bkgVisible is true. It spans cutStartUS to
	 * cutStartUS plus the duration from MathUtil.getCutDuration.
	 */
	private TrimmedVideoSource trimmedSource;
	
	/**
	 * Holds the last value given to setReady and is passed to bodySource.getTexture on every
	 * frame.
	 */
	private boolean mainFilterEnabled=false;
	
	private int videoWidth;
	private int videoHeight;

	private float[] transformMatrix;// 变换矩阵.
	
	/**
	 * Pad-sized orthographic projection, built in ensureEffects and passed to transform.draw.
	 */
	private float[] orthoMatrix = new float[16];
	/**
	 * Guarded by lock. ensureEffects sets it to true, and isReadyToDraw waits until it is true.
	 */
	private volatile boolean frameReady = false;// 初始化是否完成
	
	/**
	 * Stays false until runOldAnimations completes one full render. draw2 draws nothing before
	 * that.
	 */
	private boolean drawn=false; // 是否被渲染过.

	private SubLayerManager subLayers; // 子层管理器.
	 
	private FrameBuffer renderTarget = null;
	
    private LSOVideoOption2 videoOption;// 备份一下设置. 
	
	/**
	 * init函数
	 * @param context 上下文
	 * @param w    最后合成视频的宽度
	 * @param h    最后合成视频的高度
	 */
	public VideoConcatLayer(Context context,LSOVideoAsset videoAsset,LSOVideoOption2  videoOption ,int w, int h) {
		super(w, h, null, DrawPadUpdateMode.AUTO_FLUSH);
		
		
		this.videoAsset=videoAsset;
		// The asset's decoder is stopped here, and frames are read later through the source object
		// this layer creates.
		this.videoAsset.stopDecoder();
		this.videoOption=videoOption;
		
		bodySource = new VideoBodySource(videoAsset,videoOption,w,h);
		
		videoWidth=videoAsset.mediaInfo.getWidth();
		videoHeight=videoAsset.mediaInfo.getHeight();

		// drawBuffer is already non-null here because field initializers run before the rest of
		// the constructor body.
		transform = new LayerTransform(drawBuffer);
	}
	
	
	/** 
	 * @param videoAsset  视频资源
	 * @param videoOption 视频选项
	 * @param bkgVisible 是否创建裁剪后的视频源
	 * @param w Video非等比填充时候的背景尺寸
	 * @param h Video非等比填充时候的背景尺寸
	 */
	public VideoConcatLayer(LSOVideoAsset videoAsset,LSOVideoOption2 videoOption,boolean bkgVisible,int w, int h) {
		super(w,h, null, DrawPadUpdateMode.AUTO_FLUSH);
		
		this.videoAsset=videoAsset;
		this.videoAsset.stopDecoder();
		videoWidth=videoAsset.mediaInfo.getWidth();
		videoHeight=videoAsset.mediaInfo.getHeight();
		
		transform = new LayerTransform(drawBuffer);
		
		this.videoOption=videoOption;
		
		// Length of the cut window. The trimmed source runs from cutStartUS to cutStartUS plus
		// this value.
		long duration=MathUtil.getCutDuration(videoAsset.getDurationUs(), videoOption.cutStartUS, videoOption.cutEndUS);
		if(bkgVisible)
		{
			trimmedSource=new TrimmedVideoSource(videoAsset,videoOption.cutStartUS,videoOption.cutStartUS+duration,w,h);
		}
	
	}
	
	/**
	 * 获取在padlayer上, 当前时间戳是否显示的范围.
	 * @return
	 */
	private boolean isPadSizeZero()
	{
		boolean inTimeRange=false;
		
		// Both ends are inclusive. With the defaults of 0 and 0, only time 0 qualifies until
		// setTimeRange or releaseFilterNodes changes the window.
		if(currentTimeUs>=startTimeUs &&  currentTimeUs<=endTimeUs) {
			inTimeRange=true;
		}
		return inTimeRange;
		
		
	}
	@Override
	protected final int ensureEffects() {
		
		super.ensureEffects();
		
		int real_w=padWidth;
		int real_h=padHeight;
		
		transform.setScale(1, 1.0f);
		transform.setPosition(padWidth/2.0f, padHeight/2.0f);
		
		Matrix.orthoM(orthoMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);
		
		// The source aspect ratio is compared with the pad's, and a difference under 0.02 counts
		// as the same shape. For example, 1920x1080 on a 1280x720 pad gives 1.7778 - 1.7778 = 0,
		// so the layer is scaled to the pad size.
		float rotateRatio=(float)videoWidth/(float)videoHeight;
		float ratio=rotateRatio-(float)padWidth/(float)padHeight;
		
		if(MathUtil.abs(ratio)<0.02f)
		{
			 setScaledToPadSize(); 
		}else{
			// Portrait source: fit to the pad height. For example, 720x1280 on a 1280x720 pad
			// gives real_w = 720*720/1280 = 405 and real_h = 720.
			if (rotateRatio < 1.f) {
				real_w = (int) ((float) (videoWidth * padHeight) / videoHeight);
				real_h  = padHeight;  
			}else if (rotateRatio == 1.f){
				    // 宽高相同, 则取较短的一边.
				if (real_w > real_h) {
					real_w = real_h; 
				}else {
					real_h = real_w;  	
				}
			} else {
				// try to set width to padWidth with ratio
				real_h = (int) ((float) (videoHeight * padWidth) / videoWidth);
				// Landscape source: fit to the pad width, using the real_h computed just above.
				// For example, 1280x720 on a 720x1280 pad gives real_h = 720*720/1280 = 405 and
				// real_w = 720.
				real_w = padWidth;
			}

			layerWidth=real_w;
			layerHeight=real_h;

			transform.setSize(layerWidth, layerHeight);
		}

		transformMatrix = new float[16];
		// 初始化纹理.
		textureIds[0] = TextureUtils.createTexture();
		// Pad-sized frame buffer, released in release().
		renderTarget = new FrameBuffer(padWidth, padHeight);

		// 子层管理器.
		subLayers = new SubLayerManager( padWidth, padHeight, 1);

		// Sub-layers get the fitted layer size so that their coordinates match the video area.
		subLayers.setLayerSize(layerWidth, layerHeight);
		
		applyPendingTransform();
		// Must stay last. Once frameReady is set, isReadyToDraw returns and drawing may use the
		// objects created above.
		synchronized (lock) {
			frameReady = true;
			lock.notify();
		}
		return 0;
	}

	
	
	/**
	 * Sets the inclusive window checked by isPadSizeZero. runOldAnimations also subtracts skipToUs
	 * from the pad time to find the position in the source.
	 */
	protected final void setTimeRange(long skipToUs,long cutEndUs) {
		startTimeUs=skipToUs;
		endTimeUs=cutEndUs;
	}

	/**
	 * 增加一个子图层.
	 * 在增加一个子图层层后返回,根据这个子图层对象，再把其他各种动画或效果云添加进去. <br>
	 * 凡是加这个函数返回的SubLayer上的各种动画和添加等等,都会作用在这个子图层. <br>
	 * 比如:子图层的变大或变小,旋转,移动, 添加图片, 滤镜特效等等. 
	 *<p>
	 * <b> 注: 子图层的原始大小是1像素:1像素. <b>
	 *<p>
	 * @return 返回创建的子图层SubLayer
	 * 
	 * 
	 */
	public SubLayer addSubLayer() { 
		// Returns null before ensureEffects has created the manager, or after release.
		if (subLayers != null) {
			return subLayers.addSubLayer();
		}
		return null;
	}
	/**
	 * 增加一个子图层.
	 * 在增加一个子图层层后返回,根据这个子图层对象，再把其他各种动画或效果云添加进去. <br>
	 * 凡是加这个函数返回的SubLayer上的各种动画和添加等等,都会作用在这个子图层. <br>
	 * 比如:子图层的变大或变小,旋转,移动, 添加图片, 滤镜特效等等. 
	 *<p>
	 * <b> 注: 子图层的原始大小是1像素:1像素. <b>
	 * @param isOnMainFilter 是否把主layer内容作为SubLayer的素材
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

	
	
	@Override
	protected final void runOldAnimations() {
		
		// Outside the time window the body source is paused and this frame renders nothing.
		if (isPadSizeZero()==false) {
			  if(bodySource!=null){
					  bodySource.pause();
			  }
			return;
		}
	       int texture_in = -1;
	       
			if(bodySource!=null){
				// The source position is pad time minus startTimeUs. For example, pad time
				// 5,000,000 us with a start of 3,000,000 us reads 2,000,000 us into the clip.
				texture_in=bodySource.getTexture(mainFilterEnabled, currentTimeUs - startTimeUs);//读取视频主体的frame
			}else if(trimmedSource!=null){
				texture_in=trimmedSource.getTexture(currentTimeUs-startTimeUs);
			}
			
			// A value of -1 means no source gave a texture. The frame is skipped and drawn keeps
			// its previous value.
			if(texture_in==-1){
				 LSOLog.e(" getTextureFromBody ERROR....");
				 return ;
			}

			// 在当前图层最后变成texture
			renderTexture(texture_in);
			int texture_out = getCurrentTexture();

			if (subLayers != null) {
				// Sub-layers read the raw source texture and render into the layer's current
				// texture.
				subLayers.renderSubLayers(texture_in, texture_out);
			}

		super.runOldAnimations();
		
	    drawn=true;  
	}

	@Override
	protected final void setReady(boolean ready) {
		super.setReady(ready);
		// 记录ready状态, 取纹理时使用.
		mainFilterEnabled=ready;
		
		// Becoming ready pauses the body source; onStart resumes it.
		if(bodySource!=null && ready)
		{
			bodySource.pause();
		}
	}

	@Override
	protected final void draw2() {

		if (isPadSizeZero()==false) {
			return ;
		}
		// 没有渲染过则不绘制.
		if (!drawn) {
			return;
		}
		
		transform.draw(colorEffects, getCurrentTexture(), orthoMatrix, DrawConfig.DEFAULT);
		
		if (subLayers != null) {
			subLayers.drawSubLayers();
		}
		
		drawn = true;
	 
		
	}
	

	/**
	 * Monitor shared by ensureEffects and isReadyToDraw for frameReady.
	 */
	private Object lock = new Object();
	
	private final VertexBuffer drawBuffer = new VertexBuffer(GlConstants.DEFAULT_SHAPE);

	/**
	 * Holds the texture id created in ensureEffects. release deletes it only when positive and
	 * resets it to 0, so a second release skips it.
	 */
	private int[] textureIds = new int[1];

	@Override
	protected final boolean isReadyToDraw() {
		boolean isReady=false;
		// Waits until ensureEffects has signalled, also when it did so before this call. Interrupts
		// are ignored and the wait continues.
		synchronized (lock) {

			while (frameReady == false) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}

			isReady=frameReady;
		}
		return isReady;
	}

	public int getSubLayerSize() {
		if (subLayers != null) {
			return subLayers.getSubLayerSize();
		}
		return 0;
	}

	@Override
	protected final void applyLayerMirror() {
		LayerTransform tran = transform;
		if (tran != null) {
			tran.applyMirror();
		}
		
		SubLayerManager sub = subLayers;
		if (sub != null) {
			sub.applyMirror();
		}
	}
	
	@Override
	protected final void clearLayerCoord() {
		LayerTransform tran = transform;
		if (tran != null) {
			tran.clearCoord();
		}
		
		SubLayerManager sub = subLayers;
		if (sub != null) {
			sub.clearCoord();
		}
	}

	@Override
	protected final void applyPendingChanges() {

		super.applyPendingChanges();

		if (subLayers != null) {
			subLayers.applyPendingChanges();
		}
		
	}
	/** 
	 * 把结束时间设为无限大. 
	 */
	protected final void releaseFilterNodes()
	{
		// Removes the upper bound of the window, so isPadSizeZero then checks only the start time.
		endTimeUs=Long.MAX_VALUE;
	};


 
	/**
	 * 释放函数.
	 */
	@Override
	protected void release() {
		
		super.release();
		 
		if (textureIds[0] > 0) {
			GLES20.glDeleteTextures(1, textureIds, 0);
			textureIds[0] = 0;
		}

		if (renderTarget != null) {
			renderTarget.release();
			renderTarget = null;
		}

	 
		// Each source is released and nulled, so a repeated release does nothing for it.
		if (trimmedSource !=null) {
			trimmedSource.release();
			trimmedSource=null;
		}   
		 
		 
		if (bodySource !=null) {
			bodySource.release();
			bodySource=null;
		}   
		
		if (subLayers != null) {
			subLayers.release();
			subLayers = null;
		}
	}

	/**
	 *  移除所有的子图层.
	 *  
	 */
	public void removeAllSubLayer()
	{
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
	
	
	/**
	 * 设置这个图层的TAG,并把TAG设置给内部的视频源.
	 */
	@Override
	public void setTAG(String nodetag){
		super.setTAG(nodetag);
		
		if(bodySource!=null){
			bodySource.setTag(nodetag);
		}
	}
	
	
	/**
	 * 设置结束的动画效果,用endTime
	 * @param ani
	 */
	public void switchAnimationAtEnd(LSOAnimation ani){
		// Starts the animation 1,000,000 us before endTimeUs. For example, an end of 10,000,000 us
		// starts it at 9,000,000 us.
		long endNs=this.endTimeUs-1000*1000L;
		
		super.addAnimationAtTimeUs(ani,endNs);
	}
	
	
	@Override
	protected final void onStart() {
		if(bodySource!=null){
			bodySource.resume();
		}
	}
	
	

	@Override
	protected final void onStop() {
		super.onStop();
		if(bodySource!=null){
			bodySource.pause();
		}
	}
	 
}
