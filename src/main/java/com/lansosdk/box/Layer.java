/*
 * Defines the abstract base for a layer drawn on a pad: it holds the layer's transform,
 * visibility, display time ranges, color effects, filter chain, mask and animations. Setters for
 * scale, position and rotation that are called before the layer is inited only cache their values,
 * and applyPendingTransform replays them once inited is set. Filter switches and mask bitmaps can
 * be requested from any thread; they are stored under filterLock and maskLock and applied by
 * applyPendingChanges before a frame. renderTexture then passes the input texture through each
 * filter node in order and then through each animation, leaving the result in currentTexture.
 * Availability changes are posted as messages to a handler bound to a Looper when the layer is
 * constructed.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;
import com.lansosdk.LanSongFilter.LanSongTwoInputFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 父类
 */
public abstract class Layer  extends Taggable {
	/**
	 * setVisibility maps any value other than these four to VISIBLE. isVisibleForEncode accepts
	 * VISIBLE and VISIBLE_ONLY_ENCODE, and isVisibleForPreview accepts VISIBLE and
	 * VISIBLE_ONLY_PREVIEW.
	 */
	public static final int VISIBLE=0;
	public static final int INVISIBLE=4;
	public static final int VISIBLE_ONLY_PREVIEW=5;//只预览(不录制)
	public static final int VISIBLE_ONLY_ENCODE=6; //只录制(不预览)
	
	public static final int DEFAULT_ZOOM_PERCENT=0;
	public static final float DEFAULT_ROTATE_PERCENT=0.0f;
	
	
	/**
	 * layer的id,默认为0
	 */
	public int mID=0;
	/**
	 * layer是否可见
	 */
	private int visibility=Layer.VISIBLE;
	
	/**
	 * Pad size comes from the second constructor or from setPadSize. While either dimension is
	 * zero, isPadSizeZero makes the scale and position setters cache their values instead of
	 * applying them.
	 */
	protected int padWidth;
	protected int padHeight;
	protected String tag=null;
	/**
	 * Bound to the constructing thread's Looper, or to the main Looper if that thread has none; it
	 * is null when neither exists, and notifyAvailable and notifyUnavailable then post nothing.
	 */
	protected LayerHandler handler;	
	
	protected LayerEffects colorEffects;
	
	/**
	 * Every use of transform in this class checks it for null first. Getters return 0 or -1 and
	 * setters do nothing when no transform is set.
	 */
	protected LayerTransform transform=null;
	/**
	 * Both constructors overwrite this initial value, the no-argument one with AUTO_FLUSH.
	 */
	protected DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;
	/**
	 * When true, setPosition skips the top-left to bottom-left y conversion (unless an anchor is
	 * being applied), and setRotate passes the angle through unchanged.
	 */
	protected boolean mirrored;
	
	/**
	 * Written under synchronized(this) by markDeleted and setDeleteFromPad, and read without a
	 * lock by isDeleted and by the visibility checks.
	 */
	protected boolean deleted=false;
	/**
	 * 时间戳,以微妙为单位<br>
	 */
	protected long currentTimeUs = 0;
		
	/**
	 * Ordered filter chain: renderTexture feeds each node's output texture into the next node.
	 * setFilter and setFilterList re-append maskNode last, so the mask applies after the other
	 * filters.
	 */
	private ArrayList filterNodes= new ArrayList();
	
	private onMVLayerEndListener	endListener=null;
	/**
	 * Guards visibility. isInDisplayRange also takes it, and then takes animationLock inside it,
	 * so these two locks are taken in that order.
	 */
	private Object visibilityLock=new Object();//修改visibility 的锁对象.
	/**
	 * 对图层实现一些滤镜效果.
	 */
	private ArrayList filters=null;
	
	/**
	 * Guards oldAnimations and displayTimeRanges; the LSOAnimation lists are guarded by locking on
	 * animations itself.
	 */
	private Object animationLock=new Object();
	private ArrayList oldAnimations=new ArrayList();
	/**
	 * removedAnimations is only a queue. removeAnimation adds to it, and the next renderTexture
	 * stops those animations and takes them out of animations while holding the same lock.
	 */
	private ArrayList   animations=new ArrayList();
	private ArrayList   removedAnimations=new ArrayList();
	private AtomicBoolean allAnimationsRemoved=new AtomicBoolean(false);
	
	
	
	/**
	 * layer的显示区间,如果有数值的话,以此为准,决定在哪个区间内显示,为空则全时间显示.
	 */
	private ArrayList displayTimeRanges=new ArrayList();
	
	/**
	 * Set by markReset and read-and-cleared by consumeReset.
	 */
	private  boolean pendingReset=false;
	private boolean pendingFlag=false;
	
	private boolean ready;
	/**
	 * Output of the last renderTexture call (input after filters and animations); 0 until the
	 * first call.
	 */
	private int currentTexture;
	
	
	private Object filterLock=new Object();
	/**
	 * 0 means no pending switch, 1 means pendingFilter should be applied, 2 means
	 * pendingFilterList should be applied; applyPendingChanges consumes it and resets it to 0.
	 */
	private int pendingSwitchType=0;
	private List pendingFilterList=null;
	private LanSongFilter pendingFilter=null;
	
	
	
	/**
	 * 图层的宽和高.
	 */
	protected int layerWidth;
	protected int layerHeight;	
	  
	protected int bufferWidth;
	protected int bufferHeight;
	
	/**
	 * 图层内容(如视频画面)的原始宽高.
	 */
	protected int contentWidth;
	protected int contentHeight;
	protected boolean frameUpdated=false;
	protected ShaderProgram padDrawer;
	
	/**
	 * base有效宽度,base图层的长和宽.
	 */
	private int baseHeight;
	/**
	 * Size used to build filter nodes and mask node and passed to animations; zero means unset,
	 * and ensureBaseSize then falls back to the pad size.
	 */
	private int baseWidth;
	
	/**
	 * Read and written under synchronized(this).
	 */
	private int indexLayerInDrawPad=0;
	
	
	onLayerAvailableListener   availableListener=null;
	/**
	 * Becomes true in applyPendingTransform; until then, the transform setters only cache their
	 * arguments in the fields below.
	 */
	private AtomicBoolean inited=new AtomicBoolean(false);
	/**
	 * Atomic so that isDeleteFromPad can be read from any thread without taking the layer lock.
	 */
	private AtomicBoolean	deleteFromPad=new AtomicBoolean(false);
	
	/**
	 * 一些缓存值
	 */
	
    private boolean positionedByAnchor=false;

    /**
     * -1 means no cached position. applyPendingTransform replays the pair if either coordinate is
     * zero or more.
     */
    private float  positionX=-1;
    private float  positionY=-1;
    private LSOLayerPosition anchor=LSOLayerPosition.NONE;
    
    /**
     * -1 means unset. applyPendingTransform gives priority to a cached scale ratio, then to a
     * cached scaled size, and then to scaledToPad.
     */
    private float scaleX=-1;
    private float scaleY=-1;
    protected float scaledWidth=-1;
    protected float scaledHeight=-1;
    private boolean scaledToPad=false;
    
    /**
     * Cached angle from setRotate before init; applyPendingTransform replays it only when it is
     * not zero.
     */
    private float rotationDegrees=0;   
 
    private FilterNode maskNode=null;
    private Object maskLock=new Object();
    /**
     * Bitmap handed over by setMaskBitmapWithRecycle and consumed on the render thread by
     * applyPendingChanges. maskPending tells that method that a change is waiting, and maskRecycle
     * is passed on to setBitmapOnGPU.
     */
    private Bitmap maskBitmap=null;
    private boolean maskPending=false;
    private boolean maskRecycle=false;
    

    protected void onStart(){}
    protected void onStop(){}
    
    /**
     * Each subclass decides when its content is ready to be drawn.
     */
    protected abstract boolean isReadyToDraw();

    /**
     * 在绘制线程上准备图层, 返回0为成功. 子类在这里建立自己的纹理等资源.
     */
    protected int setup(){
    	// A subclass override that does not call this leaves padDrawer null unless it assigns one
    	// itself.
    	padDrawer=new ShaderProgram();
    	return 0;
    }
    /**
     * 等待setup在绘制线程上完成.
     */
    protected boolean waitForSetup(){
    	return true;
    }
    protected void updateTexture(){}
    /**
     * 图层画面已经准备好, pad可以刷新.
     */
    protected boolean isReadyToFlush(){
    	return true;
    }
    protected boolean waitForFrame(){
    	return true;
    }
    protected boolean isFrameUpdated(){
    	return frameUpdated;
    }
    protected boolean isLayerVisible(){
    	// isInDisplayRange can also overwrite visibility with VISIBLE or INVISIBLE when display
    	// time ranges exist, so this check has side effects.
    	return isInDisplayRange();
    }
    /**
     * 本帧的滤镜和动画已在renderFrame前经runFilter处理.
     */
    protected void renderFrame(){}
    protected void drawToPad(){}
    protected void handleStart(){
    	onStart();
    }
    protected void handleStop(){
    	onStop();
    }
    protected void handleFinish(){}
    protected void notifyProgress(Layer layer,long ptsUs){}
    /**
     * 滤镜节点以base尺寸建立, 未设置时用pad的尺寸; 构造时传入的滤镜在setSourceSize时建立.
     */
    protected void prepareFilter(){
    	// Makes base size fall back to pad size before any filter node is created.
    	ensureBaseSize();
    }
    protected final void runFilter(int textureId){
    	// Runs the filter chain and then the animations; the result is read back through
    	// getDrawTextureId.
    	renderTexture(textureId);
    }
    protected final int getDrawTextureId(){
    	return getCurrentTexture();
    }
    protected final void setSourceSize(int width,int height){
    	// Besides storing the base size, this builds the nodes for any filters passed to the
    	// constructor.
    	setBaseSize(width, height);
    }


    
	/**
	 * 释放图层的资源: 动画, 显示区间, 颜色效果和滤镜节点.
	 */
	@Override
	protected void release() {
		// The animation and display range lists become null here. Methods that use them without a
		// null check, such as addDisplayTimeRange, must not be called after release.
		if(oldAnimations!=null){
			oldAnimations.clear();
		    oldAnimations=null;
		}
		
		if(displayTimeRanges!=null){
			displayTimeRanges.clear();
			displayTimeRanges=null;
		}
		
		if(colorEffects!=null){
			colorEffects.release();
			colorEffects=null;
		}
	    // Unlike releaseFilterNodes, this loop also releases maskNode, because the mask node is in
	    // the chain whenever a mask is set.
	    if(filterNodes!=null && filterNodes.size()>0){
	    	  for (Iterator iterator = filterNodes.iterator(); iterator.hasNext();) {
	    		  FilterNode filter = (FilterNode)iterator.next();
	    		  filter.release();
	    	  }
	    	  
	    	 filterNodes.clear();
	    }
	   
	}
	
	
	 /**
	  * 添加模糊处理.
	  */
	 private void addBlurFilterNodes(LanSongBlurFilter filter) {
		 if ((filterNodes == null) || (filter == null)) {
			 return;
		 }
		 ensureBaseSize();
		 
		 FilterNode node=new  FilterNode(baseWidth,baseHeight,padWidth,padHeight);
		 node.setFilter(filter.getBlurWidth());
		 FilterNode node2=new FilterNode(baseWidth,baseHeight,padWidth,padHeight);
		 node2.setFilter(filter.getBlurHeight());
		 filterNodes.add(node);
		 filterNodes.add(node2);
	 }
	 /**
	  * 添加高斯模糊
	  */
	 private void addGaussianBlurNodes(LanSongGaussianBlurFilter filter) {
		 if ((filterNodes == null) || (filter == null)) {
			 return;
		 }
		 ensureBaseSize();
		 
		 FilterNode node=new  FilterNode(baseWidth,baseHeight,padWidth,padHeight);
		 node.setFilter(filter.getBlurWidth());
		 FilterNode node2=new FilterNode(baseWidth,baseHeight,padWidth,padHeight);
		 node2.setFilter(filter.getBlurHeight());
		 filterNodes.add(node);
		 filterNodes.add(node2);
	 }
	 /**
	  * 清除图层中所有的FILTER节点(mask节点除外)
	  */
	 private void releaseFilterNodes() {
	        if ((filterNodes == null) || (filterNodes.size() <= 0)) {
	            return;
	        }

	        Iterator it = filterNodes.iterator();
	        while (it.hasNext()) {
	        	FilterNode filter = (FilterNode) it.next();
	            // The mask node is deliberately skipped here.
	            if (this.maskNode == filter) {
	            } else {
	                filter.release();
	            }
	        }
	        filterNodes.clear();
	 }
	
	
	 /**
	  * Creates colorEffects lazily. All color and visible-area setters do nothing while it is
	  * null, so this must run first. It always returns 0.
	  */
	 protected int ensureEffects(){
		 if(colorEffects==null){
			 colorEffects=new LayerEffects();
		 }
		 return 0;
	 }
	 
	 private boolean isPadSizeZero(){
		 return (this.padWidth==0 || this.padHeight==0);
	 }
	 
	 
	 
	/**
	 * ensure base size<br>
	 */
	private void ensureBaseSize() {
        if (baseWidth == 0 || baseHeight == 0) {
            /**
             * 未设置时, 使用pad的大小
             */
            baseWidth = padWidth;
            baseHeight = padHeight;
        }

        if (baseWidth == 0 || baseHeight == 0) {
            LSOLog.e("");
        }
    }
	
	
	/**
	 * Uses AUTO_FLUSH as the update mode. Availability callbacks are delivered on the Looper of
	 * the thread that builds the layer.
	 */
	protected Layer(){
		 this.updateMode=DrawPadUpdateMode.AUTO_FLUSH;//默认自动更新
		 Looper looper;
	     if ((looper = Looper.myLooper()) != null) {
	   		 handler = new LayerHandler(this,this,looper);
	     } else if ((looper = Looper.getMainLooper()) != null) {
	   		 handler = new LayerHandler(this,this,looper);
	     }else
	     {
	    	 handler=null;
	     }
	}
	
	/**
	 * The filter is only stored here because the sizes needed to build its node may not be valid
	 * yet. setPadSize or setBaseSize builds the node later.
	 */
	protected Layer(int viewWidth,int viewHeight,LanSongFilter filter,final DrawPadUpdateMode mode){
		this.padWidth=viewWidth;
		this.padHeight=viewHeight;
		this.updateMode=mode;
		if(filter!=null){
			filters=new ArrayList();
			filters.add(filter);
		}
		
		Looper looper;
	    if ((looper = Looper.myLooper()) != null) {
	    	handler = new LayerHandler(this,this,looper);
	    } else if ((looper = Looper.getMainLooper()) != null) {
	    	handler = new LayerHandler(this,this,looper);
	    }else
	    {
	    	 handler=null;
	    }
	}

	/**
	 * Default lets every frame update; subclasses can override it to skip updates.
	 */
	protected boolean canUpdate() { 
		return true;
	}
	
	
	protected boolean canRender(){
		return true;
	}
	/**
	 * 得到图层的ID, 在DrawPad 中如果绑定了此图层就有此id号.<br>
	 * @return
	 */
	public int getId() {
		return mID;
	}
	
	/**
	 * 获取此图层在DrawPad上的Index.
	 * @return
	 */
	public int getIndexLayerInDrawPad() {
		// Takes the same lock as setIndexLayerInDrawPad, so the pad thread's latest index is
		// visible to other threads.
		synchronized (this) {
			return indexLayerInDrawPad;
		}
	}
	public int getLayerHeight() {
		return layerHeight;
	}
	
	public int getLayerWidth() {
		return layerWidth;
	}
	
	public int getPadHeight() {
		return padHeight;
	}
	
	public int getPadWidth() {
		return padWidth;
	}
	
	/**
	 * Before init, or while the pad size is zero, this returns the cached value, which is -1 if no
	 * position has been set. After init it reads the transform.
	 */
	public float getPositionX() {
		if(isPadSizeZero() || inited.get()==false){
			return positionX;
		}
		return  (transform!=null ? transform.getPositionX() : 0.0f);
	}
	
	public float getPositionY() {
		
		if(isPadSizeZero() || inited.get()==false){
			return positionY;
		}
		// The transform measures y from the bottom. For example, with pad height 720 a transform y
		// of 520 is reported as 200 from the top, which matches the conversion in setPosition.
		return (transform!=null ? (this.padHeight-transform.getPositionY()) : 0.0f);
	}
	
	
	public float getRotation() {
		return (transform!=null ? transform.getRotation() :0.0f) ;
	}
	
	/**
	 * Returns the layer's scaled height in pixels as held by the transform, or -1 when there is
	 * none. The anchor layout in setPosition uses this value.
	 */
	public float getScaleHeight() {
		return (transform!=null ? transform.getScaleHeight() : -1);
	}
	
	public float getScaleWidth() {
		return (transform!=null ? transform.getScaleWidth() : -1);
	}
	
	  public float getScaleX(){
		  // Same value as getScaleWidth, a size in pixels rather than a ratio.
		  return (transform!=null ? transform.getScaleWidth() : -1); 
	  }

	  public float getScaleY(){
		  return (transform!=null ? transform.getScaleHeight() : -1);
	  }
	
	public String getTAG() {
		return tag;
	}
	  
	  public int  getVisibility(){
		  synchronized (visibilityLock) {
			  return visibility;  
		  }
	  }
	  
		/**
		 * Sets the atomic flag first, so isDeleteFromPad sees the deletion before the locked
		 * deleted field is written.
		 */
		protected void markDeleted(){
			deleteFromPad.set(true);
			synchronized (this)
			{
				this.deleted=true;
			}
		}
	protected boolean isDeleted(){
		return this.deleted;
	}

	/**
	 * Has no effect until a transform exists.
	 */
	protected void applyLayerMirror(){
		if(transform!=null){
			transform.applyCoord();
		}
	}
	protected void clearLayerCoord(){
		if(transform!=null){
			transform.reset();
		}
	}
	
	public boolean isDeleteFromPad(){
		return this.deleteFromPad.get();
	}

	
	
	/**
	 * 执行等待中的滤镜切换和mask设置.
	 */
	protected void applyPendingChanges()
	{
		synchronized (filterLock) {
			if(pendingSwitchType>0){
				// Type 1 with a null pendingFilter, for example after switchFilterTo(null), clears
				// every node except the mask.
				if(pendingSwitchType==1)
				{
					setFilter(pendingFilter);
				}else{
					setFilterList(pendingFilterList);
				}
				pendingSwitchType=0;
				pendingFilterList=null;
				pendingFilter=null;
			}
		}
		
		
		// The filter switch runs first, so a newly built mask node is appended after the new
		// filters and stays last in the chain.
		synchronized (maskLock) {
			if(this.maskPending){
				this.maskPending=false;
				
				// The old mask is taken out of the chain before it is released, so renderTexture
				// never renders a released node.
				if((filterNodes!=null) && (maskNode!=null)&&filterNodes.contains(this.maskNode)){
					filterNodes.remove(this.maskNode);
				}
				if(this.maskNode!=null)
				{
					this.maskNode.release();
					this.maskNode=null;
				}
				
				// Without a queued bitmap, this block only removes the existing mask. With one, it
				// builds a mask-blend node at base size and drops the bitmap reference.
				if(maskBitmap!=null){
					LanSongTwoInputFilter  mf=new LSOXMaskBlendFilter();
					mf.setBitmapOnGPU(maskBitmap, maskRecycle);	
					if((filterNodes!=null) && (maskNode==null)){
						maskNode=new FilterNode(baseWidth,baseHeight,padWidth,padHeight);
						maskNode.setFilter(mf);
						filterNodes.add(this.maskNode);
					}
					maskBitmap=null;
				}
			}
		}
		
	}
	
	
	/**
	 * 初始化后, 应用之前缓存的缩放,位置和旋转值.
	 */
	protected final void applyPendingTransform(){
		
		if (this.colorEffects != null) {
			colorEffects.setLayerSize(layerWidth,layerHeight);
         }
		inited.set(true);
		if(scaleX>0 || scaleY>0){
			setScale(scaleX,scaleY);
		}else if(scaledWidth>0 || scaledHeight>0){
			setScaledValue(scaledWidth,scaledHeight);
		}else if(scaledToPad){
			setScaledValue(padWidth, padHeight);
		}
		// Cleared so that a later re-init does not scale to the pad again unless this is requested
		// again.
		scaledToPad=false;
			
		if(positionY>=0 || positionX>=0){
			setPosition(positionX,positionY);
		}else if(anchor!=LSOLayerPosition.NONE ){
			setPosition(anchor);
		}
		
		if(rotationDegrees!=0){
			setRotate(rotationDegrees);
		}
	}
	
	
	/**
	 * A base size that is already set is kept. Existing nodes are told the new pad size.
	 * Constructor filters are turned into nodes only once the layer size is non-zero, and filters
	 * is then set to null so this happens once.
	 */
	protected final void setPadSize(int width,int height){
		this.padWidth=width;
		this.padHeight=height;
		if (baseWidth == 0 || baseHeight == 0) {
            baseWidth = this.padWidth;
            baseHeight = this.padHeight;
        }
		if ((this.filterNodes != null) && (this.filterNodes.size() > 0)) {
            Iterator i = filterNodes.iterator();
            while (i.hasNext()) {
                FilterNode node = (FilterNode) i.next();
                node.setPadSize(width,height);
            }
        }
		
		if ((filters != null) && (layerWidth != 0 && layerHeight != 0)) {
            for (Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
                LanSongFilter filter = (LanSongFilter) iterator.next();
                if (filter instanceof LanSongGaussianBlurFilter) {
                    addGaussianBlurNodes((LanSongGaussianBlurFilter) filter);
                } else if (filter instanceof LanSongBlurFilter) {
                    addBlurFilterNodes((LanSongBlurFilter) filter);
                } else {
                    ensureBaseSize();
                    FilterNode node = new FilterNode(baseWidth, baseHeight, padWidth, padHeight);
                    node.setFilter(filter);
                    filterNodes.add(node);
                }
            }
            filters = null;
        }
	}

	protected void onInit() {
	}
	
	
	

	
	
	protected final void notifyAvailable(){
		// Only posts when both a handler and a listener exist. The message is handled on the
		// handler's Looper thread, not on the render thread.
		if ((this.handler != null) && (this.availableListener!=null)){
			handler.sendMessage(this.handler.obtainMessage(805));	
		}
	}
	protected final void notifyUnavailable(){
		if ((this.handler != null) && (this.availableListener!=null)){
			handler.sendMessage(this.handler.obtainMessage(804));
		}
	}
	

	/**
	 * Example: input 5 with two nodes A and B renders A from 5, then B from A's output, and
	 * currentTexture ends as B's output. Animations then draw on top of that, each taking the
	 * previous result. An input of -1 skips the filters, and the animations draw on the previous
	 * currentTexture.
	 */
	protected final void renderTexture(int inputTexture) {
		if (inputTexture != -1) {
            this.currentTexture = inputTexture;

            if ((this.filterNodes != null) && (this.filterNodes.size() > 0)) {
                for (int i = 0; i < this.filterNodes.size(); i++) {
                    FilterNode filterNode = (FilterNode) (filterNodes.get(i));
                    filterNode.render(this.currentTexture);
                    this.currentTexture = filterNode.getOutputTexture();
                }
            }
        }

		//首先从 removedAnimations中删除.
		synchronized (animations) {
			for (Iterator iterator = removedAnimations.iterator(); iterator
						.hasNext();) {
					LSOAnimation ani = (LSOAnimation) iterator.next();
					ani.stop();
					if(animations.contains(ani)) {
						animations.remove(ani);
					}
				}
			removedAnimations.clear();
			
			// 然后进行每一个动画的进行;
			for (Iterator iterator = animations.iterator(); iterator.hasNext();) {
				LSOAnimation ani = (LSOAnimation) iterator.next();
				
				this.currentTexture=ani.draw(this.currentTexture,this, this.currentTimeUs); 
			}
		}
		
	}

	protected final void setTimeUs(long timeUs)
	{
		// This time drives the animations in renderTexture, runOldAnimations and the display range
		// test in isInDisplayRange.
		this.currentTimeUs=timeUs;
	}
	

	
	protected void onUpdate(final Layer layer,final long timeUs)
	{
	}
	
	
	protected abstract void draw2();

	
	/**
	 * 设置滤镜
	 * @param fiter
	 * @return
	 */
	protected boolean setFilter(LanSongFilter fiter)
	{
		ensureBaseSize();
		
		releaseFilterNodes();
	    if (fiter != null) {
            if (fiter instanceof LanSongGaussianBlurFilter) {
                addGaussianBlurNodes((LanSongGaussianBlurFilter) fiter);
            } else if (fiter instanceof LanSongBlurFilter) {
                addBlurFilterNodes((LanSongBlurFilter) fiter);
            } else {
                FilterNode node = new FilterNode(baseWidth, baseHeight, padWidth, padHeight);
                node.setFilter(fiter);
                this.filterNodes.add(node);
            }
        }
	    
	    if(maskNode!=null)
	    {
	    	filterNodes.add(maskNode);
	    }
		
		return true;
	}
	/**
	 * 切换滤镜列表
	 */
	protected final boolean setFilterList(List filters) {
        ensureBaseSize();

        releaseFilterNodes();
        if ((filters != null) && (filters.size() > 0))
            for (int i = 0; i < filters.size(); i++) {
                LanSongFilter filter = (LanSongFilter) filters.get(i);
                if (filter instanceof LanSongGaussianBlurFilter) {
                    addGaussianBlurNodes((LanSongGaussianBlurFilter) filter);
                } else if (filter instanceof LanSongBlurFilter) {
                    addBlurFilterNodes((LanSongBlurFilter) filter);
                } else {
                    FilterNode node = new FilterNode(baseWidth,baseHeight, padWidth, padHeight);
                    node.setFilter(filter);
                    this.filterNodes.add(node);
                }
            }    
        
        if(maskNode!=null)
	    {
	    	filterNodes.add(maskNode);
	    }
        return true;
    }
	
	/**
	 * 在指定时间加入动画
	 * @param ani
	 * @param timeUs
	 */
	public void addAnimationAtTimeUs(LSOAnimation ani,long timeUs){
		if(ani!=null  && ani.isStarted()==false)
		{
			synchronized (animations) {
				ani.setStartTime(timeUs);
				ani.onSizeChanged(this.baseWidth,this.baseHeight,this.padWidth,this.padHeight);
				ani.start();
				animations.add(ani);
			}
		}
	}
	
	
	/**
	 * The same Animation object is added at most once.
	 */
	public void addAnimationOLD(Animation  ani){
		synchronized (animationLock) {
		   if(!oldAnimations.contains(ani)){
			   oldAnimations.add(ani);
		   }
		}	
	}

	/**
	 * 在指定的时间范围内显示layer,(能和setDisplayTimeRange互补).
	 * 可以多次调用, 在多个区间内显示.
	 * @param startUs 起始微妙时间.
	 * @param endUs  结束微妙时间.
	 */
	public void addDisplayTimeRange(final long startUs,final long endUs) {
		// A range with endUs not greater than startUs is ignored; for example, (2000000, 1000000)
		// adds nothing.
		synchronized (animationLock) {
			if(endUs>startUs){
				LSOTimeRange range=new LSOTimeRange(startUs,endUs);
				displayTimeRanges.add(range);
	        }
		}
	}
	
	
	/**
	 * 添加一个播放的时间区间, (因为有可能在不连续的分段显示)<br>
	 * @param range 一个时间开始区间.
	 * @see #removeDisplayTimeRange(LSOTimeRange)
	 */
	public void addDisplayTimeRange(final LSOTimeRange range) {
		// Duplicates are detected with contains, which uses the range's equals.
		synchronized (animationLock) {
			if(!displayTimeRanges.contains(range)){
				displayTimeRanges.add(range);
			}
		}
	}

	/**
	 * Runs each legacy animation with the current frame time, holding animationLock so the list
	 * cannot change during the loop.
	 */
	protected void runOldAnimations(){
		synchronized (animationLock) {
		    for (Iterator iterator = oldAnimations.iterator(); iterator.hasNext();) {
			   Animation ani = (Animation) iterator.next();
			    ani.run(this, this.currentTimeUs);
		    }
		}
	}
	
	
	
	public void cancelLayerMirror() {
		if(this.transform!=null){
			this.transform.reset();
		}
	}
	

	
	
	
	
	protected final void setIndexLayerInDrawPad(int index) {
		synchronized (this) {
			this.indexLayerInDrawPad = index;
		}
	}
	
	
	
	/**
	 * The base is overwritten first. ensureBaseSize then replaces it with the pad size if w or h
	 * is zero, before the constructor filters are built into nodes.
	 */
	protected final void setBaseSize(int w, int h)
    {
        this.baseWidth = w;
        this.baseHeight = h;
        if (this.filters != null) {
            ensureBaseSize();
            for (Iterator iterator = this.filters.iterator(); iterator.hasNext();) {
                LanSongFilter filter = (LanSongFilter) iterator.next();
                if (filter instanceof LanSongGaussianBlurFilter) {
                    addGaussianBlurNodes((LanSongGaussianBlurFilter) filter);
                } else if (filter instanceof LanSongBlurFilter) {
                    addBlurFilterNodes((LanSongBlurFilter) filter);
                } else {
                    FilterNode node = new FilterNode(this.baseWidth, this.baseHeight, padWidth, padHeight);
                    node.setFilter(filter);
                    this.filterNodes.add(node);
                }
            }
            this.filters = null;
        }
    }

	public  void  removeAllAnimation(){
		this.allAnimationsRemoved.set(true);
	}
	public void removeAllAnimationOLD(){
		synchronized (animationLock) {
	       	oldAnimations.clear();
		}
	}
	
	/**
	 * 删除所有定义的显示区间.
	 */
	public void  removeAllDisplayTimeRange (){
		synchronized (animationLock) {
	       	displayTimeRanges.clear();
		}
	}
	
	
	/**
	 * Only queues the removal. The animation keeps drawing until the next renderTexture stops it
	 * and removes it.
	 */
	public void removeAnimation(LSOAnimation ani){
		if(ani!=null){
			synchronized (animations) {
				if(animations.contains(ani)){
					this.removedAnimations.add(ani);
				}
			}
		}
	}

	public void removeAnimationOLD( Animation  ani){
		synchronized (animationLock) {
			if(oldAnimations.contains(ani)){
				oldAnimations.remove(ani);
			}
		}
	}
	
	
	 /**
	  * 删除一个播放时间区间.
	  * @param range
	  */
	 public void removeDisplayTimeRange(final LSOTimeRange range){
		 synchronized (animationLock) {
				if(displayTimeRanges.contains(range)){
					displayTimeRanges.remove(range);
				}
			}
	 }
	
	 /**
	  * 还原图层坐标
	  */
	 public void resetLayerCoord() {
		 if(this.transform!=null){
			  this.transform.reset();
		 }
  }
	
	protected void setReady(final boolean isReady) {
        this.ready = isReady;
    }
	/**
	 * Unlike isInDisplayRange, this does not look at display time ranges, and it accepts
	 * VISIBLE_ONLY_ENCODE.
	 */
	protected final boolean isVisibleForEncode(){
		  synchronized (visibilityLock) {
			 return (!this.deleted && (this.visibility==VISIBLE_ONLY_ENCODE ||this.visibility==VISIBLE) );
		  }
		}
	protected final boolean isVisibleForPreview(){
		 synchronized (visibilityLock) {
			 return (!this.deleted && (this.visibility==VISIBLE_ONLY_PREVIEW ||this.visibility==VISIBLE) );
		 }
	}
	
	
	
	/**
	 * When any range exists, visibility is rewritten to VISIBLE or INVISIBLE, which discards a
	 * VISIBLE_ONLY_ENCODE or VISIBLE_ONLY_PREVIEW set through setVisibility. Both ends of a range
	 * count as inside: for [1000000, 2000000], a time of 2000000 is visible and 2000001 is not.
	 */
	protected final boolean isInDisplayRange(){
		 synchronized (visibilityLock) {
		 long currentTs=this.currentTimeUs;
		 synchronized (animationLock) {
		 if((displayTimeRanges!=null) && displayTimeRanges.size()>0)
		 {
				boolean isIn=false;
				for (Iterator iterator = displayTimeRanges.iterator(); iterator.hasNext();) {
					LSOTimeRange currentRange = (LSOTimeRange) iterator.next();
					if(currentTs>=currentRange.startUs && currentTs<=currentRange.endUs){
						isIn=true;
						break;
					}
				}
				
				if(isIn==false)
				{
					this.visibility=INVISIBLE;
				}else{
					this.visibility=VISIBLE;
				}
			}
		 }
		 
		return (!deleted && (this.visibility==VISIBLE || this.visibility==VISIBLE_ONLY_PREVIEW));
		}
	}
	
	
	/**
	 * 本图层的颜色比例, 范围 0 - 1.0f
	 *  往颜色的alpha值得方向去换, 比如逐渐变透明, 比如1.0可以很淡的出来.   
	 * @param alpha
	 */
	public void setAlphaPercent(float alpha) {
	  if(this.colorEffects!=null){ 
		if(alpha>1.0f){alpha=1.0f;}
		if(alpha<0.0f){alpha=0.0f;}
		this.colorEffects.setAlphaPercent(alpha);
	  }
	}
	
	/**
	 * 本图层的颜色比例, 范围 0 - 1.0f
	 *  往颜色的蓝色方向去换 .<br>
	 *  
	 *  也就是说画面越来越蓝.<br>
	 *  
	 * @param blue
	 */
	public void setBluePercent(float blue) {
		if(this.colorEffects!=null){ 
			if(blue>1.0f){blue=1.0f;}
			if(blue<0.0f){blue=0.0f;}
			this.colorEffects.setBluePercent(blue);
		  }
	}
	/**
	 * 设置,使此图层在DrawPad中删除掉
	 *
	 */
	public void setDeleteFromPad(){
		deleteFromPad.set(true);
		synchronized (this)
		{
			this.deleted=true;
		}
	}
	

	/**
	 * Appends a range exactly like addDisplayTimeRange; existing ranges are kept, not replaced.
	 */
	public void setDisplayTimeRange(final long startUs,final long endUs) {
		synchronized (animationLock) {
			if(endUs>startUs){
				LSOTimeRange range=new LSOTimeRange(startUs,endUs);
				displayTimeRanges.add(range);
	        }
		}
	}
	
	/**
	 * 本图层的颜色比例, 范围 0 - 1.0f
	 *  往颜色的Green方向去换 .<br>
	 *  
	 *  也就是说画面越来越绿.<br>
	 *  
	 * @param green
	 */
	public void setGreenPercent(float green) {
		if(this.colorEffects!=null){ 
			if(green>1.0f){green=1.0f;}
			if(green<0.0f){green=0.0f;}
			this.colorEffects.setGreenPercent(green);
		  }
	}
	
	/**
	 * @param id
	 */
	public void setId(int id) {
		this.mID = id;
	}
	 
	/**
	 * 设置图层镜像
	 * @param mirrorX
	 * @param mirrorY
	 */
	public void setLayerMirror(boolean mirrorX, boolean mirrorY) {		
		if(this.transform!=null){
			transform.setMirror(mirrorX,mirrorY);
		}
	}

	/**
	 * 设置BitmapMask这个功能需要在GLES线程执行,所以异步,等执行下一帧前设置
	 * 主要让用户不用关心openegl环境
	 */
	public void setMaskBitmapWithRecycle(  Bitmap bmp, boolean recycle){
		if(bmp!=null)
		{
			synchronized (maskLock) {
				maskBitmap=bmp;
				this.maskPending=true;
				maskRecycle=recycle;
			}
		}
	}

	public void setOnLayerAvailableListener(onLayerAvailableListener listener)
	{
		this.availableListener=listener;
	}
	
	 /***
	  * 
	  * 设置图层的位置<br>
	  * 
	  * 原始的坐标原点在左上角<br>
	  * 
	  * 在inited之前调用时, 先缓存, 初始化后再设置<br>
	  * 
	  * @param x ViewCoord 视窗坐标<br>
	  * @param y ViewCoord 视窗坐标<br>
	  */
	public void setPosition(float x, float y){		
		
		if((this.padWidth!=0 && this.padHeight!=0) && (inited.get()==true))
		{ 
			if(this.transform!=null){
				//此时的y是要以视窗的坐标为原点.
				//先转换
				if(this.mirrored==false || positionedByAnchor )
			     {
			    	 y=this.padHeight-y;
			     }
				transform.setPosition(x,y);
			}else{
				LSOLog.w(" set Position error. layer is not inited");
			}
		}else{
			positionX=x;
			positionY=y;
		}	
	}
	
	
	
	
	/**
	 * 按锚点设置图层的位置
	 * @param anchor
	 */
	public void setPosition(LSOLayerPosition anchor) {
		 if((isPadSizeZero() || inited.get()==false))
		 {
			 this.anchor=anchor;
			 return;
		 }
		
		 float currentHeight=(float)this.padHeight;
		 
		 // The mirrored branch computes y from the bottom and sets positionedByAnchor, so
		 // setPosition still applies the padHeight minus y flip. Anchors not listed here leave the
		 // layer where it is.
		 if(this.mirrored){
			 float   tempX=0;
			 float   tempY=0;
			 positionedByAnchor=true;
			 
			 if(anchor==LSOLayerPosition.LeftTop){
				 tempX=getScaleWidth()/2;
				 tempY=currentHeight-getScaleHeight()/2;
			}
			else if(anchor==LSOLayerPosition.LeftBottom){
				tempX=getScaleWidth()/2;
				tempY=getScaleHeight()/2;
		    }
			else if(anchor==LSOLayerPosition.RightTop){
				tempX=getPadWidth()-getScaleWidth()/2;
				tempY=currentHeight-getScaleHeight()/2;
		    }
			else if(anchor==LSOLayerPosition.RightBottom){
				tempX=getPadWidth()-getScaleWidth()/2;
				tempY=getScaleHeight()/2;
		    }
			else if(anchor==LSOLayerPosition.LEFT){
				tempX=getScaleWidth()/2;
				// LEFT and RIGHT keep the current vertical position, and TOP and BOTTOM keep the
				// current horizontal one.
				tempY=getPositionY();
		    }
			else if(anchor==LSOLayerPosition.RIGHT){
				tempX=getPadWidth()-getScaleWidth()/2;
				tempY=getPositionY();
			}
			else if(anchor==LSOLayerPosition.TOP){
				tempX=getPositionX();
			    tempY=currentHeight-getScaleHeight()/2;
		    }
			else if(anchor==LSOLayerPosition.BOTTOM){
				tempX=getPositionX();
				tempY=getScaleHeight()/2;
			}else{
				positionedByAnchor=false;
				return;
			}
			 
			setPosition(tempX, tempY);
			positionedByAnchor=false;
			
		 }else{
			if(anchor==LSOLayerPosition.LeftTop){
				setPosition(getScaleWidth()/2, getScaleHeight()/2);
			} else if(anchor==LSOLayerPosition.LeftBottom){
				 setPosition(getScaleWidth()/2,currentHeight-getScaleHeight()/2);
			} else if(anchor==LSOLayerPosition.RightTop){
				 setPosition(getPadWidth()-getScaleWidth()/2, getScaleHeight()/2);
			}else if(anchor==LSOLayerPosition.RightBottom){
				setPosition(getPadWidth()-getScaleWidth()/2, currentHeight-getScaleHeight()/2);
			} else if(anchor==LSOLayerPosition.LEFT){
				setPosition(getScaleWidth()/2, getPositionY());
			} else if(anchor==LSOLayerPosition.RIGHT){
				setPosition(getPadWidth()-getScaleWidth()/2, getPositionY());
			}else if(anchor==LSOLayerPosition.TOP){
				setPosition(getPositionX(),getScaleHeight()/2);
			}else if(anchor==LSOLayerPosition.BOTTOM){
				setPosition(getPositionX(),currentHeight-getScaleHeight()/2);
			}
		}
	}
	
	
	
	/**
	 * 本图层的颜色比例, 范围 0 - 1.0f
	 *  往黑色的方向去换 .<br>
	 *  
	 *  这个设置此图层的所有rgba的值, <br>
	 *  也就是说画面越来越黑 .<br>
	 *  
	 * @param rgba
	 */
	public void setRGBAPercent(float rgba) {
		if(this.colorEffects!=null){ 
			if(rgba>1.0f){rgba=1.0f;}
			if(rgba<0.0f){rgba=0.0f;}
			this.colorEffects.setRedPercent(rgba);
			this.colorEffects.setGreenPercent(rgba);
			this.colorEffects.setBluePercent(rgba);
			this.colorEffects.setAlphaPercent(rgba);
		  }
	}
	
	/**
	 * 本图层的颜色比例, 范围 0 - 1.0f
	 *  往颜色的Red方向去换 .<br>
	 *  
	 *  也就是说画面越来越红.<br>
	 *  
	 * @param red
	 */
	public void setRedPercent(float red) {
		if(this.colorEffects!=null){ 
			if(red>1.0f){red=1.0f;}
			if(red<0.0f){red=0.0f;}
			this.colorEffects.setRedPercent(red);
		  }
	}
	
	
	/***
	 * 旋转图层,以角度制度量<br>
	 * @param degree 要旋转的角度,以角度为单位, 范围是-360 - 360;
	 */
	public void setRotate(float degree){
		
		if(inited.get()==false)
		{
			// Before init the angle is only cached. applyPendingTransform replays it only when it
			// is not zero.
			this.rotationDegrees=degree;
		}
		if(this.transform!=null){
			
			if(mirrored==false){
				degree=360-degree;
			}
			transform.setRotation(degree);
		}
	}
	
	/**
	 * 以xyz轴进行旋转.
	 * @param angle 范围是-360 - 360 
	 * @param x 范围是-1,0,1三个方向
	 * @param y 范围是-1,0,1三个方向
	 * @param z 范围是-1,0,1三个方向
	 */
	public void setRotate(float angle,
			float x,
			float y,
			float z){
		// Passed to the transform without any mirror adjustment.
		if(this.transform!=null){
			transform.setRotationAxis(angle,x,y,z);
		}
	}
	
	/**
	 * 使图层旋转,以角度制度量<br>
	 * @param degree 要旋转的角度,以角度为单位, 范围是-360 - 360;
	 */
	public void setRotation(float degree) {
		setRotate(degree);
	}
	
	 
	/**
	 * 设置缩放比例.<br>
	 *  比例是相对于pad大小的
	 *  @param ratio
	 */
	public void setScale(float ratio){
		
		if((isPadSizeZero() || inited.get()==false))
		{
			this.scaleX=ratio;
			this.scaleY=ratio;
			this.scaledToPad=false;
			return;
		}
		if(this.transform!=null){
			transform.setSize(ratio*padWidth, ratio*padHeight);
		}
		else{
			scaleX=ratio;
			scaleY=ratio;
			scaledToPad=false;
		}
	}
	
	/**
	 * 设置 X方向和Y方向的缩放比例.<br>
	 *  缩放的比例是相对于pad大小的. 
	 *  
	 * @param scaleX  
	 * @param scaleY
	 */
	public void setScale(float scaleX,float scaleY) 
	{
		// Each axis scales against its own pad dimension. For example, (1.0, 0.5) on 1280x720
		// gives 1280x360.
		if((isPadSizeZero() || inited.get()==false))
		{
			this.scaleX=scaleX;
			this.scaleY=scaleY;
			this.scaledToPad=false;
			return;
		}
		if(this.transform!=null){
			transform.setSize(scaleX*padWidth, scaleY*padHeight);
		}else{
			this.scaleX=scaleX;
			this.scaleY=scaleY;
			scaledToPad=false;
		}
	}
	
	/**
	 * setScaledValue(padWidht,padHeight)
	 */
	public void setScaledToPadSize(){
		if((isPadSizeZero() || inited.get()==false))
		{
			this.scaledToPad=true;
			return;
		}
		if(this.transform!=null){
			transform.setSize(padWidth, padHeight);
		}else{
			this.scaledToPad=true;
			LSOLog.w(" set Scaled Value error. layer is not inited");
		}
	}
	
	
	/**
	 * 设置图层缩放后的宽和高为固定值<br>
	 *  
	 * @param w layer最终的宽度  
	 * @param h layer最终长度
	 * 
	 */
	public void setScaledValue(float w,float h) {
		
		if((isPadSizeZero() || inited.get()==false))
		{
			this.scaledWidth=w;
			this.scaledHeight=h;
			this.scaledToPad=false;
			return;
		}
		
		if(this.transform!=null){
			transform.setSize(w, h);
		}else{
			this.scaledWidth=w;
			this.scaledHeight=h;
			scaledToPad=false;
			LSOLog.w(" set Scaled Value error. layer is not inited");
		}
	}
	
	public void setTAG(String tag) {
		  // Stores the tag both in the inherited tagName and in this class's tag, which getTAG
		  // returns.
		  this.tagName = tag;
		  this.tag = tag;
	}
	  
		/**
		 * 设置此图层是否可见 <br> 
		 * @param visibility 0,可见,
		 */
		public void setVisibility(int  visibility){
			synchronized (visibilityLock) {
			if(visibility==VISIBLE
					|| visibility==INVISIBLE
					|| visibility==VISIBLE_ONLY_PREVIEW
					|| visibility==VISIBLE_ONLY_ENCODE
					){
			   this.visibility = visibility;
			} else
			{
				this.visibility=VISIBLE;
			}
		  }
		}
		
		
	    
	    
		/**
		 * 设置此图层内容可见<br>
		 * 只有在圆形范围内的图层内容,才会显示.  
		 * 
		 * @param radius 范围是0.0f - 1.0f<br>
		 * @param realCoord 圆心坐标 <br>
		 * 
		 */
	public void setVisibleCircle(float radius,PointF realCoord) {
		if(this.colorEffects!=null){ 
			this.colorEffects.setVisibleCircle(radius,realCoord);
		 }
	}
    
    /**
   	 * 
   	 * 此图层内容的一个圆形内可见, 带边框<br>
   	 *  
   	 * @param cx 范围是0.0f - 1.0f, 是距离窗口的位置<br>
   	 * @param cy 范围是0.0f - 1.0f, 是距离窗口的位置<br>
   	 * @param radius 范围是0.0f - max<br>
   	 * @param border 范围是0.0f - max<br>
   	 * @param borderColor 范围是0.0f - max<br>
   	 * 
   	 */
       public void setVisibleCircleeBorder(float cx,float cy,float radius,float border,float borderColor) {
   		if(this.colorEffects!=null){ 
   			this.colorEffects.setVisibleCircleBorder(cx,cy,radius,border,borderColor);
   		 }
   	}
       
       
    /**
   	 * 此图层内容的一个矩形内可见;<br>
	 * 只有在范围内的location的图层内容,才会显示.<br>
   	 *  <br>
   	 * @param left  范围是0.0f - 1.0f<br>
   	 * @param top  范围是0.0f - 1.0f<br>
   	 * @param right  范围是0.0f - 1.0f<br>
   	 * @param bottom  范围是0.0f - 1.0f<br>
   	 * 
   	 */
       public void setVisibleRect(float left,float top,float right,float bottom){
   		if(this.colorEffects!=null){ 
   			this.colorEffects.setVisibleRect(left,top,right,bottom);
   		 }
   	}
       
    /**
	 * 此图层内容的一个矩形内可见;<br>
	 * 只有在范围内的location的图层内容,才会显示.<br>
	 *  <br>
	 * @param left  范围是0.0f - 1.0f<br>
	 * @param top  范围是0.0f - 1.0f<br>
	 * @param right  范围是0.0f - 1.0f<br>
	 * @param bottom  范围是0.0f - 1.0f<br>
	 * @param border  范围是0.0f - max<br>
	 * 
	 */
    public void setVisibleRectBorder(float left,float top,float right,float bottom,float border){
		if(this.colorEffects!=null){ 
			this.colorEffects.setVisibleRectBorder(left,top,right,bottom,border);
		 }
	}
    
    /**
	 * 
	 * 改变图层渲染的滤镜列表<br>
	 *  
	 * 此方法不用等到DrawPad启动起来后,
	 * 因为此方法会在下一帧绘制前执行.<br>
	 *         
	 * @param filterList the next filter to use
	 * @see LanSongFilter
	 */
	public void switchFilterList(List filterList){
			// Stores the caller's list reference itself, so changes made to that list before the
			// next frame are picked up. It also replaces any pending single-filter request.
			synchronized (filterLock) {
				this.pendingFilterList=filterList;
				this.pendingSwitchType=2;
			}
	}
    /**
	 * 改变图层渲染的滤镜<br>
	 * 
	 *  此方法不用等到DrawPad启动起来后,
	 *  因为此方法会在下一帧绘制前执行.<br>
	 *  
	 * @param filter the next filter to use
	 * @see LanSongFilter
	 */
	public void switchFilterTo(LanSongFilter filter){
			// Replaces any pending list request, because only the last switch type is kept.
			synchronized (filterLock) {
				this.pendingFilter=filter;
				this.pendingSwitchType=1;
			}
	}
	
	/**
	 * 标记需要重置
	 */
	protected final void markReset() {
		// consumeReset reports true once per markReset; a second call with no markReset in between
		// returns false.
		pendingReset = true;
	}

	/**
	 * 消耗重置状态，返回是否真的重置
	 * @return
	 */
	protected final boolean consumeReset() {
		boolean reset = pendingReset;
		pendingReset = false;
		return reset;
	}

	/**
	 * 标记需要刷新
	 */
	protected final void markPendingFlag() {
		pendingFlag = true;
	}


	/**
	 * Returns the texture left by the last renderTexture call, which is the texture to draw for
	 * this frame.
	 */
	protected final int getCurrentTexture() {
		return this.currentTexture;
	}
}
