/*
 * Shows frames pushed in from outside as NV21 byte arrays. Each frame is uploaded to a texture,
 * drawn centred on the pad, and can have sub-layers. Pushes are ignored until ensureEffects has
 * built the NV21Texture. startWithRotation stores the rotation and the aspect flag, then runs
 * ensureEffects again so that a new texture and layer size use them. On each frame,
 * runOldAnimations uploads the latest data, renders it into the layer's texture, and lets
 * sub-layers render from the raw NV21 texture. draw2 then draws the main picture inside its
 * display range, and the sub-layers always. isReadyToDraw blocks until ensureEffects has run at
 * least once.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * Layer的一种,通过从外部实时输入YUV数据来显示;
 * 图层尺寸等于宽高，可做进一步设置，图层为原始.<br>
 * 可增加动画效果<br>
 * 可创建子图层，增加其他图层<br>
 * 支持动画<br>
 */
public class VideoDataLayer extends Layer {
	
	private NV21Texture nv21Texture = null; 
	
	private SubLayerManager subLayers;

	/**
	 * Size of the incoming NV21 frames in their unrotated orientation.
	 */
	private int dataWidth;
	private int dataHeight;

	/**
	 * Only 90 and 270 swap width and height. Any other value is treated as no rotation.
	 */
	private int rotateAngle;
	private boolean keepAspectRatio;
	
	/**
	 * Passed to the NV21Texture constructor. Textures built by startWithRotation get true; one
	 * built by an earlier ensureEffects gets false.
	 */
	private boolean started=false;// 是否已经运行了startWithRotation函数
	
	/**
	 * init函数.
	 * 
	 * @param dataWidth 要显示帧数据的宽度.
	 * @param dataHeight  要显示帧数据的高度
	 * @param w 合成视频的宽度.
	 * @param h 合成视频的高度.
	 * @param filter 自带滤镜. 
	 * @param updateMode 图层内容更新时机.
	 */
	public VideoDataLayer(int dataWidth,int dataHeight,int w,int h, LanSongFilter filter,DrawPadUpdateMode updateMode) {
		super(w, h, filter, updateMode);
		this.dataWidth=dataWidth;
		this.dataHeight=dataHeight;
		
		transform = new LayerTransform(vertexBuffer);
		
		// The buffer size follows the raw data size, not the pad size.
		bufferWidth=dataWidth;
		bufferHeight=dataHeight;
		
	}

	@Override
	protected final void onInit() {
		//如果是外部输入数据,则这一步不做.
	}

	
	@Override
	protected final boolean canUpdate() {
		return true;
	}

	@Override
	protected final boolean canRender() {
		return true;
	}

	@Override
	protected final int ensureEffects() {
		
		super.ensureEffects();

		// ensureEffects also runs from startWithRotation, so each call builds a new NV21 texture;
		// the sub-layer manager is built on the first call only and keeps its sub-layers.
		if (subLayers == null) {
			subLayers = new SubLayerManager(padWidth, padHeight,8);
		}
		
		Matrix.orthoM(mvpMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);
		
		transform.setPosition(padWidth / 2.0f, padHeight / 2.0f);//位置放在中间.

		
		int real_w=dataWidth;
		int real_h=dataHeight;
		  
		// A quarter turn swaps the axes. For example, 1280x720 data at 90 is fitted as a 720x1280
		// frame.
		if( rotateAngle==90 || rotateAngle==270 )
		{
			real_w=dataHeight;
			real_h=dataWidth;
		}

		// Provisional size, replaced by the computed layer size further down.
		transform.setSize(padWidth,padHeight);
		 
		if (keepAspectRatio) { 
			int scaledW=padWidth;
			int scaledH=padHeight;
			float ratio=(float)real_w/real_h;
			// Portrait: fit to the pad height. For example, 720x1280 on a 1080x1920 pad gives
			// scaledW = 720*1920/1280 = 1080 and scaledH = 1920.
			if (ratio < 1.0f) {
				scaledW = (int) (real_w * padHeight / (float) real_h);
			} else if (ratio == 1.0f) {
				if (scaledW > scaledH) {
					scaledW = scaledH;
				} else {
					scaledH = scaledW;
				}
			} else {
				// Landscape: fit to the pad width. For example, 1280x720 on a 1080x1920 pad gives
				// scaledH = 720*1080/1280 = 607.5, truncated to 607.
				scaledH = (int) (real_h * padWidth / (float) real_w);
			}
			 
			LSOSize newSize= new LSOSize(scaledW, scaledH);
			
			layerWidth=newSize.width;
			layerHeight=newSize.height;
			
			//如果已经Scale过了，就不缩放了，
			if (MathUtil.isSameSize(padWidth, padHeight, layerWidth, layerHeight)) {
				layerWidth = padWidth;
				layerHeight = padHeight;
			}
		} else {
			// Without aspect keeping, the layer takes the rotated data size in pixels.
			layerWidth = real_w;
			layerHeight = real_h;
		}
		 
		transform.setSize(layerWidth, layerHeight);
 
		// The texture outputs at pad size and takes input at the unrotated data size.
		nv21Texture = new NV21Texture (padWidth,padHeight,dataWidth, dataHeight,started);
		
		int newWidth=dataWidth;
		int newHeight=dataHeight;
		if( rotateAngle==90 || rotateAngle==270)
		{
			newWidth=dataHeight;
			newHeight=dataWidth;
		}
		 
		applyPendingTransform(); 
		
		// The base size is the rotated data size whether or not the aspect ratio is kept.
		setBaseSize(newWidth, newHeight);

		subLayers.setLayerSize(layerWidth, layerHeight);
		// notifyAll wakes every thread waiting in isReadyToDraw.
		synchronized (lock) {
			frameReady = true;
			lock.notifyAll();
		}
		return 0;
	}
	
	/**
	 * 启动带有角度旋转的模式;
	 * 开启模式后,输入数据只需要传进来摄像头角度0下的图像.不截取全屏,
	 * 比如:opengl全屏显示为1080*1920,而摄像头原始尺寸是1280*720.一般在角度为90/270度下,是裁剪的. <br>
	 * 
	 * @param keepAspectRatio   是否等比例缩放.
	 * @param rotateAngle   旋转角度
	 */
	protected final void startWithRotation( boolean keepAspectRatio,int rotateAngle) {
		
		// started must be set before ensureEffects so that the new texture is built with true.
		started=true;
		this.keepAspectRatio=keepAspectRatio;
		this.rotateAngle=rotateAngle;
		
		ensureEffects();
	}



	public SubLayer addSubLayer() {
		if (subLayers != null) {
			// Uses the data sub-layer variant of the manager. Returns null before ensureEffects or
			// after release.
			return subLayers.addDataSubLayer();
		}
		return null;
	}
	
	/**
	 * 增加一个子图层.
	 * 
	 * @param isOnMainFilter 是否以本layer的作为子图层的内容
	 * @return
	 */
	public SubLayer addSubLayerUseMainFilter(boolean isOnMainFilter) {
		if (subLayers != null) {
			return subLayers.addDataSubLayerUseMainFilter(isOnMainFilter);
		}
		return null;
	}

	
	private final VertexBuffer vertexBuffer = new VertexBuffer(GlConstants.DEFAULT_SHAPE);
	private float[] mvpMatrix = new float[16];
	private final Object lock = new Object();
	
	@Override
	protected final void runOldAnimations() {

			// Needs nv21Texture, which exists only after ensureEffects and before release.
			nv21Texture.update();
			renderTexture(nv21Texture.getTextureId());
			 
			
		    if (subLayers != null) {
		    	// Sub-layers read the raw NV21 texture and render into the layer's current
		    	// texture.
		    	subLayers.renderSubLayers(nv21Texture.getTextureId(), getCurrentTexture());
			}

		super.runOldAnimations();
 
	}
	
	@Override
	protected final void draw2() { 
		
		// The main picture is limited to the display range, but sub-layers are drawn on every
		// call.
		if(isInDisplayRange()){
			transform.draw(colorEffects, mvpMatrix, getCurrentTexture());
		}
		
		if (subLayers != null) {
			subLayers.drawSubLayers();
		}
	}

	@Override
	protected final boolean isReadyToDraw() {
		synchronized (lock) {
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

	public int getSubLayerSize() {
		if (subLayers != null) {
			return subLayers.getSubLayerSize();
		}
		return 0;
	}

	@Override
	protected final void applyLayerMirror() {
		 super.applyLayerMirror();
		  
			SubLayerManager sub = subLayers;
			if (sub != null) {
				sub.applyMirror();
			}
	}
	
	@Override
	protected final void clearLayerCoord() {
		 super.clearLayerCoord();
		  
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
	 * 推送NV21格式数据的类 <br>
	 * 注意:这个函数要配合startWithRotation来使用的
	 * 
	 * @param nv21Data 每一帧的YUV原始每帧数据数据
	 * @param rotateAngle 输入的角度0度下的图像. 
	 * @param isMirrorVertical 是否上下翻转. 
	 * @param isMirrorHorizontal 是否左右翻转
	 */
	public void pushNV21DataToTexture(byte[] nv21Data, int rotateAngle,boolean isMirrorVertical,boolean isMirrorHorizontal) {
		
		// Data pushed before ensureEffects or after release is dropped.
		if(nv21Texture!=null){
			nv21Texture.pushData(nv21Data, rotateAngle, isMirrorVertical,isMirrorHorizontal);
		}
		
		
	}
 
	
	@Override
	protected void release() {
		super.release();
		
		if(nv21Texture!=null){
			nv21Texture.release();
			nv21Texture=null;
		}
		
		if ( subLayers != null) {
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
}
