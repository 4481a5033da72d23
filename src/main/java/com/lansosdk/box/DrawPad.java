/*
 * Provides the shared machinery of a rendering container: an ordered list of layers that are
 * renumbered after each add, detach or reorder; refresh, preview and record pause flags kept under
 * one lock; and the listeners the container reports to. Snapshots and output frames take the same
 * path. A size is stored first. The drawing thread later binds an offscreen frame buffer, lets the
 * subclass draw the layers into it, and reads the pixels back. It then either calls the listener
 * directly or posts the data to a Handler bound in the constructor to the creating thread's
 * Looper, falling back to the main Looper.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses implement startDrawPad, stopDrawPad and releaseDrawPad, and override drawLayers,
 * because the base drawLayers only logs an error and draws nothing into the bound frame buffer.
 */
public abstract class DrawPad extends BaseContainer{
	/**
	 * Static, so one flag is shared by every instance; both constructors set it to true, and
	 * isDrawPadBusy reads it under busyLock.
	 */
	protected static boolean drawPadBusy = false;
	  private static Object busyLock = new Object();

	    protected Context context;

	    protected int padWidth;     
	    protected int padHeight;    

	    /**
	     * Draw order list: position 0 is the bottom and the last element is the top, as
	     * refreshLayerIndices numbers them; the methods here that change it synchronize on the
	     * list object itself.
	     */
	    protected ArrayList<Layer> layers = new ArrayList<Layer>();

	    protected float backgroundRed = 0;
	    protected float backgroundGreen = 0;
	    protected float backgroundBlue = 0;
	    protected float backgroundAlpha = 1;

	    /** The picture state. */
	    private Object stateLock = new Object();
	    /**
	     * The pause flags and the error and thread-progress listeners are read and written under
	     * stateLock, so a control thread and the drawing thread see consistent values.
	     */
	    private boolean refreshPaused = false;
	    private boolean recordPaused = false;
	    private boolean previewPaused = false;
	    /**
	     * Set by toggleSnapShot and cleared by drawSnapShot once pixels have been read; while it
	     * is true, toggleSnapShot ignores new requests.
	     */
	    private boolean snapShotPending = false;

	    
	    /**
	     * Static and public, so a write through any instance or caller changes the value seen by
	     * all of them.
	     */
	    public static  MediaFormat mediaFormat;
	    
	    /**
	     * Set together by resetPadRunTime; runTimeSet tells whether runTime holds a
	     * caller-supplied value rather than its initial zero.
	     */
	    protected boolean runTimeSet=false;
	    protected long runTime=0;
	    //生成的临时文件
	    protected ArrayList<String> tempFiles = new ArrayList<String>();
	    protected boolean checkBitRate = true;
	    protected boolean checkDrawPadSize = true;//检测输出DrawPad的尺寸的合法性

	    /**
	     * Null only when neither the current thread nor the main thread has a Looper; the send
	     * methods check for null and send nothing in that case.
	     */
	    private DrawPadHandler handler;
	    private long frameCount = 0;



	    // 截图相关
	    private onDrawPadSnapShotListener snapShotListener=null;
	    
	    // 输出帧监听事件.
	    onDrawPadOutFrameListener outFrameListener=null;
	    private FrameBufferObject layerFbo = null;   // 绘制layer的FBO，GPU读出的位图其实是绘制的这个FBO的

	    private PixelReader snapShotReader = null;   // 类似上面变量
	    private int snapShotWidth,snapShotHeight;    // 请求的截图的尺寸

	    private Object snapShotLock = new Object();  // 截图锁
	    private boolean pendingFlag = false;         // 需要截图的标志

	    private FrameBufferObject outFrameFbo = null;   // 类似layerFbo
	    private PixelReader outFrameReader = null;      // 类似snapShotReader
	    private int outFrameWidth,outFrameHeight;       // 类似snapShotWidth

	    /**
	     * Holds the ts passed to the previous drawOutFrame call, and the pixel-buffer branch
	     * reports this stored value rather than the current ts.
	     */
	    private long lastFrameTime;     // 最新一次绘制frame的时间.

	    /**
	     * drawOutFrame renders only when this is true, a listener is set, and both output
	     * dimensions are positive.
	     */
	    boolean outFrameEnabled = false;//是否允许输出帧

	    /**
	     * When true and output is enabled, drawOutFrame builds an ARGB_8888 Bitmap and calls the
	     * listener on the drawing thread; when false, it posts a FrameData with the raw buffer
	     * through the handler.
	     */
	    private boolean outFrameAsBitmap=false;


	    private onDrawPadProgressListener progressListener = null;
	    onDrawPadRunTimeListener runTimeListener = null;
	    private onDrawPadThreadProgressListener threadProgressListener = null;

	    private onDrawPadErrorListener errorListener = null;
	    private onDrawPadCompletedListener completedListener = null;
	    private onDrawPadRecordCompletedListener recordCompletedListener = null;

	    public static final int ERROR_EXECUTE=-101;
	    public static final int ERROR_ENCODER_START=-102;
	    public static final int ERROR_GPU_RENDER=-103;
	    public static final int ERROR_MediaCodec_DRAIN=-104;
	    public static final int ERROR_LICENSE=-105;
	    public final static int ERROR_CONFIGURE_ERROR=-106;

	 
	    /**
	     * Builds an ffmpeg-style argument array: two inputs, both streams copied without
	     * re-encoding, the aac_adtstoasc bitstream filter to convert ADTS AAC into the form an MP4
	     * container stores, and -y so an existing outFile is overwritten.
	     */
	    protected static void mergeAudioVideo(String vFile,String aFile,String outFile){
	    	 BoxVideoEditor videoEditor=new BoxVideoEditor();
	    	 List<String> sourceCmds=new ArrayList<String>();
		        sourceCmds.add("-i");
		        sourceCmds.add(vFile);
		        sourceCmds.add("-i");
		        sourceCmds.add(aFile);
		        
		        sourceCmds.add("-vcodec");
		        sourceCmds.add("copy");
		        sourceCmds.add("-acodec");
		        sourceCmds.add("copy");
		        sourceCmds.add("-absf");
		        sourceCmds.add("aac_adtstoasc");
		        
		        sourceCmds.add("-y");
		        sourceCmds.add(outFile);
		        String[] mergeCmd = new String[sourceCmds.size()];
		        for (int i = 0; i < sourceCmds.size(); i++) {
		        	mergeCmd[i] = sourceCmds.get(i);
		        }
	    	  videoEditor.executeVideoEditor(mergeCmd);	
	    }
	    
	    
	    public static boolean isDrawPadBusy(){
	  	  synchronized(busyLock){
	  		  return drawPadBusy;
	  	  }
	    }
	    
	    
	    
	    /**
	     * Leaves padWidth and padHeight at zero until updateDrawPadSize sets them, and those
	     * values are what the frame buffers are given later.
	     */
	    public DrawPad(Context context) {
	       this.context = context;
	       drawPadBusy=true;

	       Looper looper;
	          // Binds the handler to the constructing thread's Looper when it has one, so posted
	          // snapshot and frame messages are handled on that thread; otherwise it falls back to
	          // the main Looper.
	          if ((looper = Looper.myLooper()) != null) {
	              handler=new DrawPadHandler(this,this,looper);
	          } else if ((looper = Looper.getMainLooper()) != null) {
	        	  handler=new DrawPadHandler(this,this,looper);
	          } else {
	        	  handler = null;
	          }
	    }

	    /**
	     * 初始化DrawPad的尺寸.
	     * @param context
	     * @param padWidth
	     * @param padHeight
	     */
	    public DrawPad(Context context, int padWidth, int padHeight) {
	        // Behaves like the one-argument constructor but also records the pad size that
	        // drawSnapShot and drawOutFrame pass to FrameBufferObject.
	        this.context = context;
	        this.padWidth = padWidth;
	        this.padHeight = padHeight;
	        
	        drawPadBusy=true;

	        Looper looper;
	           if ((looper = Looper.myLooper()) != null) {
	               handler=new DrawPadHandler(this,this,looper);
	           } else if ((looper = Looper.getMainLooper()) != null) {
	         	   handler=new DrawPadHandler(this,this,looper);
	           } else {
	         	  handler = null;
	           }
	    }
	    /**
	     * 改变drawPad的尺寸;
	     * @param newWidth 新的宽度;
	     * @param newHeight 新的高度.
	     */
	    protected void updateDrawPadSize(int newWidth,int newHeight){
	    	// Only stores the new size; frame buffers already built keep their old size until they
	    	// are released, for example by resetOutFrames or release.
	    	padWidth=newWidth;
	    	padHeight=newHeight;
	    }


	    /**
	     * 进度监听及返回时间有关内部函数,
	     * @param drawPad
	     * @param timeUS
	     */
	     static void notifyProgress(DrawPad drawPad, long timeUS) {
	        if (drawPad.progressListener != null) {
	        	drawPad.progressListener.onProgress(drawPad, timeUS);
	        }
	    }

	    /**
	     * 运行时间监听的内部函数.
	     * @param drawPad
	     * @param timeUS
	     */
	     static void notifyRunTime(DrawPad drawPad, long timeUS) {
	        if (drawPad.runTimeListener != null) {
	        	drawPad.runTimeListener.onRunTime(drawPad, timeUS);
	        }
	    }
	    
	    /**
	     * 发送输出帧的消息数据.
	     * @param frameData
	     */
	    private void sendOutFrameMessage(FrameData frameData){
	    	   // The handler receives the FrameData later on its Looper thread, after this frame
	    	   // has returned; release removes this same message code from the queue.
	    	   if (handler != null) {
   	        	handler.sendMessage(handler.obtainMessage(308, frameData));
	           }
	    }

	    protected final void sendDrawMessage(){
	    	   if (handler != null) {
	        	Message msg=handler.obtainMessage(304);
	        	handler.sendMessage(msg);
	           }
	    }
	    protected final void sendIntMessage(int data){
	    	   if (handler != null) {
	        	handler.sendMessage(handler.obtainMessage(312,data,0));
	           }
	    }
	    
	    protected final void sendStringMessage(String data){
	    	   if (handler != null) {
	    		   Message m=handler.obtainMessage(311);
	    		   m.obj=data;
	        	handler.sendMessage(m);
	           }
	    }
	    
	    
	    /**
	     * A Message carries two 32-bit ints, so the long is split: the high half goes to arg1 and
	     * the low half to arg2. For time 5000000000, arg1 is 1 and arg2 is 705032704. Rebuilding
	     * it takes ((long) arg1 << 32) | (arg2 & 0xFFFFFFFFL); without the mask, a low half with
	     * its top bit set would sign-extend and corrupt the result.
	     */
	    protected final void sendTimeMessage(long time) {
	        if (handler != null) {
	            // Split the long into two ints
	        	handler.sendMessage(handler.obtainMessage(302,(int)(time >> 32), (int) time));
	        }else{
	        	LSOLog.w(" event handler is null. send messege error.");
	        }
	    }


	    /**
	     * Splits eventTime into high and low 32-bit halves the same way sendTimeMessage does, but
	     * under a different message code.
	     */
	    protected final void sendEventTime(long eventTime) {
	        if (handler != null) {
	        	handler.sendMessage(handler.obtainMessage(310,(int)(eventTime >> 32), (int) eventTime));
	        }
	    }
	    
	    protected final void tickFrame() {
	        frameCount++;

	        if (frameCount / 2000 == 0) {  
	        	LSOLog.w("drawpad container is not Run.  no layer..");
	        }

	    }
	    /**
	     * 设置refresh时否是暂停状态. 
	     * @param bool
	     */
	    protected final void setRefreshPaused(boolean bool) {
	        synchronized (stateLock) {
	        	refreshPaused = bool;
	        }
	    }
	    /**
	     * 设置录制时否是暂停状态.
	     * @param bool
	     */
	    protected final void setRecordPaused(boolean bool) {
	        synchronized (stateLock) {
	        	recordPaused = bool;
	        }
	    }
	    /**
	     * 设置是否允许输出帧.
	     * @param enabled
	     */
	    protected final void setOutFrameEnabled(boolean enabled) {
	    	// drawOutFrame checks this flag before rendering and again before it builds a Bitmap.
	    	outFrameEnabled = enabled;
	    }
	    /**
	     *标记预览处于暂停状态
	     */
	    protected final void markPreviewPaused() {
	        synchronized (stateLock) {
	        	previewPaused = true;
	        }
	    }
	    protected final boolean isRefreshPaused() {
	        synchronized (stateLock) {
	            return refreshPaused;
	        }
	    }
	    /**
	     * 预览是否暂停
	     * @return
	     */
	    protected final boolean isPreviewPaused() {
	        synchronized (stateLock) {
	            return previewPaused;
	        }
	    }
	    protected final boolean isRecordPaused() {
	        synchronized (stateLock) {
	            return recordPaused;
	        }
	    }
	    protected final void reportError(int errno) {
	        // The listener runs while stateLock is held, so pause and resume calls from other
	        // threads wait until onError returns.
	        synchronized (stateLock) {
	            if (errorListener != null)
	                errorListener.onError(this, errno);
	        }
	    }
	    
	    
	    /**
	     * 截图需要
	     */
	    protected final void drawSnapShot() {
	        // Must run on the thread whose GL context is current, because it binds a frame buffer
	        // and reads pixels with GLES calls; holding snapShotLock keeps toggleSnapShot from
	        // changing the size mid-capture.
	        synchronized (snapShotLock) {
	            // Returns without drawing until toggleSnapShot has stored a positive size.
	            if (snapShotWidth <= 0 || snapShotHeight <= 0)
	                return;

	            // Created lazily on the first request and reused afterwards, sized from the
	            // snapshot and pad dimensions.
	            if (layerFbo == null) {
	            	layerFbo = new FrameBufferObject(snapShotWidth, snapShotHeight,padWidth,padHeight);
	            }

	            if (layerFbo != null) {
	                int w = snapShotWidth;
	                int h = snapShotHeight;
	                layerFbo.bind();

	                // Clears to fully transparent black, so pixels the layers leave untouched read
	                // back as zero.
	                LayerShader.clear(0, 0, 0, 0, 7);

	                drawLayers();
	                LayerShader.endDraw();

	                // Uses PixelReader when the device supports pixel buffers, and otherwise the
	                // synchronous glReadPixels path below; the two paths post different message
	                // codes, each with width in arg1 and height in arg2.
	                if (DeviceCapability.isPixelBufferSupported()) {
	                	
	                    if (snapShotReader == null)
	                    	snapShotReader = new PixelReader(w, h);

	                    snapShotReader.readPixels();

	                    ByteBuffer bufRet = snapShotReader.readPixels(); // 读取数据
	                    if (bufRet != null) {
	                        if (handler != null) {
	                            handler.sendMessage(handler.obtainMessage(305, w, h, bufRet));
	                        }
	                        snapShotPending = false;
	                    }
	                } else {
	                    // One int holds one RGBA pixel, so w*h ints hold the whole frame; a
	                    // 120x120 snapshot needs 14400 ints, or 57600 bytes.
	                    IntBuffer ib = IntBuffer.allocate(w * h);
	                    GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
	                    snapShotPending = false;
	                    if (handler != null) {
	                        handler.sendMessage(handler.obtainMessage(309, w, h, ib));
	                    }
	                    snapShotPending = false;
	                }

	                // Unbinds only after the read, since pixels are read from whichever frame
	                // buffer is bound.
	                layerFbo.unbind();
	            }
	        }
	    }
	    
	    /**
	     * 截图是否为pending状态?
	     * @return
	     */
	    protected final boolean isSnapShotPending() {
	        synchronized (snapShotLock) {
	            return snapShotPending;
	        }
	    }
	    /**
	     * 是否正在重新绘制.
	     * @return
	     */
	    public boolean isPreviewing() {
	       // Returns the inverse of previewPaused, so it is true until pausePreviewDrawPad or
	       // markPreviewPaused is called.
	       synchronized (stateLock) {
	           return !previewPaused;
	       }
	    }
	    public boolean isPreviewing2() {
	        synchronized (stateLock) {
	            return previewPaused;
	        }
	    }
	    /**
	     * 是否正在录制中
	     * @return
	     */
	    public boolean isRecording() {
	        // recordPaused starts false, so this returns true until pauseRecordDrawPad or
	        // setRecordPaused(true) is called.
	        synchronized (stateLock) {
	            return !recordPaused;
	        }
	    }	    
	    
	    /**
	     * Calls the listener under stateLock, so setDrawPadThreadProgressListener cannot replace
	     * it in the middle of a call.
	     */
	    protected final void notifyThreadProgress(long timeStamp) {
	        synchronized (stateLock) {
	            if (threadProgressListener != null) {
	            	threadProgressListener.onThreadProgress(this, timeStamp);
	            }
	        }
	    }
	    protected final void notifyOutFrame(final Bitmap bmp, final long ts) {
	        if (outFrameListener != null) {
	        	outFrameListener.onDrawPadOutFrame(this, bmp, 1, ts);
	        }
	    }
	    protected final void notifySnapShot(final Bitmap bmp) {
	        if (snapShotListener!=null) {
	        	snapShotListener.onSnapShot(this, bmp);
	        }
	    }
	    /**
	     * 如果开启了,即停止.
	     */
	    public void resetOutFrames() {
	    	// Dropping the reader and releasing the frame buffer makes the next drawOutFrame
	    	// recreate both with the current outFrameWidth and outFrameHeight; this is how a new
	    	// output size takes effect.
	    	if(outFrameReader!=null){
	        	outFrameReader=null;  
	        }
	    	
	    	if(outFrameFbo!=null){
	    		outFrameFbo.release();
	    		outFrameFbo=null;
	    	}
	    }

	    protected final void drawOutFrame(long ts) {
	    	// Setting a listener alone does not start output; setOutFrameEnabled(true) and a
	    	// positive size are also needed.
	    	if(outFrameListener!=null && outFrameWidth>0 && outFrameHeight>0 && outFrameEnabled){
	    		
	    		if(outFrameFbo==null){
	    			outFrameFbo=new FrameBufferObject(outFrameWidth,outFrameHeight,padWidth,padHeight);
	    		}
	    		 if (outFrameFbo != null) {
	 	        	int frameWidth =outFrameWidth;
	 	        	int frameHeight=outFrameHeight;
	 	        	
		            outFrameFbo.bind();
		            LayerShader.clear(0, 0, 0, 0, 7);

		            // Draws the whole layer stack again into this frame buffer, so each enabled
		            // output frame costs an extra render pass.
		            drawLayers();
		            LayerShader.endDraw();

		            if (DeviceCapability.isPixelBufferSupported()) {
		                if (outFrameReader == null) {
		                	outFrameReader = new PixelReader(frameWidth, frameHeight);
		                }
		                
		                // The returned buffer may be null; in that case nothing is delivered for
		                // this frame, but lastFrameTime is still advanced.
		                ByteBuffer bufRet = outFrameReader.readPixels(); // 读取数据
		              
		                if (bufRet != null) {
		                	if (outFrameListener != null) {
		                		// In Bitmap mode the callback runs synchronously on the drawing
		                		// thread, so a slow listener delays the next frame; otherwise the
		                		// buffer is wrapped in a FrameData and posted to the handler.
		                		if(outFrameAsBitmap && outFrameEnabled ){
		                			Bitmap bitmap= Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		                			bitmap.copyPixelsFromBuffer(bufRet);
		                			outFrameListener.onDrawPadOutFrame(this, bitmap, 1, lastFrameTime);
		                		}else{
		                			sendOutFrameMessage(new FrameData(frameWidth, frameHeight, bufRet, lastFrameTime));
		                		}
		                       
		                    }
		                }
		                
		                // Stores the current ts for the next call to report: for calls with ts 0,
		                // 33 and 66, this branch labels the frames 0, 0 and 33, starting from the
		                // field's initial zero.
		                lastFrameTime=ts;
		                
		            } else {
		                // Without pixel buffers, pixels are read synchronously and labelled with
		                // the current ts, unlike the branch above.
		                IntBuffer ib = IntBuffer.allocate(frameWidth * frameHeight);

		                GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
		                snapShotPending = false;

		                if (outFrameListener != null) {
		                	if(outFrameAsBitmap && outFrameEnabled){
		                		Bitmap bitmap= Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
	                			bitmap.copyPixelsFromBuffer(ib);
	                			outFrameListener.onDrawPadOutFrame(this, bitmap, 1, ts);
		                	}else{
		                		sendOutFrameMessage(new FrameData(frameWidth, frameHeight, ib, ts));
	                		}
		                }
		            }
		            
		          if(outFrameFbo!=null){  
		        	  outFrameFbo.unbind();
		          }
	            }
	    	}
	  }
	    /**
	     * 加一个图层.
	     */
	    protected final void addLayer(Layer addLayer) {
	        // A layer already in the list is ignored, so adding it twice keeps one entry; each
	        // real change renumbers the layers.
	        synchronized (layers) {
	            if (!layers.contains(addLayer)) {
	            	layers.add(addLayer);
	                refreshLayerIndices();
	            }
	        }
	    }
	    /**
	     * 移除一个图层.
	     * @param layer
	     */
	    protected final void detachLayer(Layer layer) {
	        synchronized (layers) {
	            if (layers.contains(layer)) {
	            	layers.remove(layer);
	                refreshLayerIndices();
	            }
	        }
	    }

	    /**
	     * 把layer移动到隐藏层(最上面)
	     * @param layer
	     */
	    protected final void bringLayerToFront(Layer layer) {
	        // Moving a layer to the end gives it the highest index, which refreshLayerIndices
	        // treats as the top.
	        synchronized (layers) {
	            if (layers.contains(layer)) {
	            	layers.remove(layer);
	            	layers.add(layer);
	                refreshLayerIndices();
	            }
	        }
	    }

	    /**
	     * 把layer移动到层最后面.(最下面)
	     * @param layer
	     */
	    protected final void sendLayerToBack(Layer layer) {
	        synchronized (layers) {
	            if (layers.contains(layer)) {
	            	layers.remove(layer);
	            	// Inserting at 0 shifts every other layer up by one before the indices are
	            	// renumbered.
	            	layers.add(0, layer);
	                refreshLayerIndices();
	            }
	        }
	    }

		/**
		 * 把图层移动到特定的位置.
		 * @param move
		 */
		protected final void moveLayer(LayerMove move) {
			if (move == null)
				return;
	
			// Type 0 requires move.index to be below the size measured before removal; for [A, B,
			// C], moving B to index 2 gives [A, C] and then [A, C, B]. Type 1 swaps two positions,
			// so swapping A and C in [A, B, C] gives [C, B, A].
			synchronized (layers) {
				// type 0: 移到指定位置; type 1: 与另一图层交换
				if (move.type == 0
						&& move.layer != null
						&& layers.contains(move.layer) && layers.size() > move.index) {
					layers.remove(move.layer);
					layers.add(move.index, move.layer);
				} else if (move.type == 1
						&& move.layer != null && move.otherLayer != null
						&& layers.contains(move.layer)
						&& layers.contains(move.otherLayer)) {
					int left = layers.indexOf(move.layer);
					int right = layers.indexOf(move.otherLayer);
	
					Collections.swap(layers, left, right);
				} else {
					// Any other type, a missing layer, or an index at or past the size is logged
					// and leaves the list and the indices unchanged.
					Log.e("drawpad", "postion error.");
					return;
				}
	
				refreshLayerIndices();
			}
		}
	    /**
	     * 移除所有图层.
	     */
	    public void removeAllLayer(){
	    	  // The base removeAllLayer, removeLayer and add-layer methods only log a warning, and
	    	  // the add methods return null.
	    	  LSOLog.w("error call father addbitmapLayer");
	    }
	    /**
	     * 移除单个图层数据.
	     * @param mlayer
	     */
	    public void removeLayer(final Layer mlayer){
	    	LSOLog.w("error call father ");
	    }
	    /**
	     * 调用后,一些layers将永远不会被绘制(不可见),故通常情况下,在DrawPad停止后,应该调用本函数进行清理工作;
	     */
	    protected final void releaseLayers() {
	        synchronized (layers) {
	            // Walking from the end means removing index i never shifts an element not yet
	            // visited; each layer is released before it leaves the list.
	            for (int i = layers.size() - 1; i >= 0; i--) {
	                Layer layer = (Layer) layers.get(i);
	                layer.release();
	                layers.remove(i);
	            }
	            layers.clear();
	        }
	    }
	    /**
	     * Updates the layers.
	     */
	    protected final void updateLayers() {
	        for (Layer layer : layers) {
	            layer.applyPendingChanges();
	        }
	    }
	    protected void drawLayers() {
	    	 LSOLog.e("code d10224,error call");
	    }
	    public int getLayerSize(){
	    	return layers.size();
	    }
	    /**
	     *首次或者layer发生了变化后,重新确定图层的值。从下往上(0到数量递增) 
	     */
	    private void refreshLayerIndices() {
	        // The index equals the list position, 0 for the bottom layer; addLayer, detachLayer,
	        // bringLayerToFront, sendLayerToBack and moveLayer call this under the layers lock
	        // after a change.
	        for (int i = 0; i < layers.size(); i++) {
	        	layers.get(i).setIndexLayerInDrawPad(i);
	        }
	    }
	    protected final void deleteTempFiles(){
	     	// Deletes each recorded path and then empties the list, so a second call has nothing
	     	// to delete.
	     	for(String filePath : tempFiles) {
	     		FileCleaner.deleteFile(filePath);
	         }
	    	tempFiles.clear();
	     }	     


	    /**
	     * Returns the screen/video width.
	     */
	    public int getPadWidth() {
	        return padWidth;
	    }

	    /**
	     * Returns the screen/video height.
	     */
	    public int getPadHeight() {
	        return padHeight;
	    }
	   
	    public abstract void releaseDrawPad();

	    
	    @Override
	    protected void release() {
	    	// Removes queued output-frame and pixel-buffer snapshot messages, so the handler does
	    	// not receive them after the frame buffers are freed.
	    	if(handler!=null){
	    		handler.removeMessages(308);
	    		handler.removeMessages(305);
	    		handler.removeMessages(308);
	    	}
	    	// Frees the snapshot frame buffer and drops its reader, so a later snapshot rebuilds
	    	// both; resetOutFrames does the same for output frames.
	    	if (layerFbo != null) {
	    		layerFbo.release();
	            layerFbo = null;
	        }
	    	if(snapShotReader!=null){
	       	 snapShotReader=null;  
	        }
	       resetOutFrames();
	    }   
	    
	    public int[] toIntArray(byte[] barr){
	        // blen rounds the byte count up to whole ints: 6 bytes give blen 2 and an 8-byte
	        // buffer whose last two bytes stay zero.
	        int len = barr.length, blen = len / 4 + (len % 4 == 0 ? 0 : 1);
	        ByteBuffer bb = ByteBuffer.allocate(blen << 2);
	        bb.put(barr);
	        // Byte order affects only reads, so setting it after put still makes the int view
	        // little-endian: the bytes 01 00 00 00 become the int 1.
	        bb.order(ByteOrder.LITTLE_ENDIAN);
	        ((Buffer) bb).rewind();
	        // The rewind just before this makes the int view start at byte 0, because asIntBuffer
	        // covers the bytes from the current position onward.
	        IntBuffer ib = bb.asIntBuffer();
	        int[] iarr = new int[blen];
	        ib.get(iarr);
	        return iarr;
	    }
	    
	    
	    /**
	     * 同步方法，启动截图，并指定截图的大小. 如120x120
	     * @param width
	     * @param height
	     */
	    public void toggleSnapShot(int width,int height) {   // 同步方法
	    	// Requests made while one is pending are dropped; the size is stored under
	    	// snapShotLock, so drawSnapShot reads a matching width and height.
	    	if(snapShotPending==false){
		        synchronized (snapShotLock) {
		            snapShotPending = true;
		            snapShotHeight = SizeUtil.alignSize(height);
		            snapShotWidth = SizeUtil.alignSize(width);
		        }
	    	}
	    }
	    
	    /**
	     * 是否在录制过程中,不检测画笔要绘制的画笔的大小!
	     */
	    public void setNotCheckDrawPadSize(){
	    	checkDrawPadSize=false;
	    }
	    
	    /**
	     *控制是否允许输出帧为bitmap格式. 默认是buffer格式. 
	     * @param set
	     */
	    public void setOutFrameInDrawPad(boolean set){
	    	outFrameAsBitmap=set;
	    }
	    /**
	     *
	     * @param width
	     * @param height
	     */
	    public void setDrawpadOutFrameListener(int width,int height, int format,onDrawPadOutFrameListener listener) {
	    	// Both sizes pass through SizeUtil.alignSize, as in the needPowerOf2 overload when
	    	// that flag is true.
	    	outFrameWidth=SizeUtil.alignSize(width);
	    	outFrameHeight=SizeUtil.alignSize(height);
	       
	        outFrameListener = listener;
	    }
	    
	    public void setDrawpadOutFrameListener(int width, int height, boolean needPowerOf2,int format,onDrawPadOutFrameListener listener) {
	    	// The sizes go through SizeUtil.alignSize only when needPowerOf2 is true; otherwise
	    	// the caller's values are used as given, and the read-back buffers are exactly width
	    	// by height.
	    	if(needPowerOf2){
	    		outFrameWidth=SizeUtil.alignSize(width);
		    	outFrameHeight=SizeUtil.alignSize(height); 
	    	}else{
	    		outFrameWidth=width;
		    	outFrameHeight=height;
	    	}

	        outFrameListener = listener;
	    }

	    /**
	     *对数据render的容器背景设置.
	     * @param r
	     * @param g
	     * @param b
	     * @param a
	     */
	    public void setDrawPadBackGroundColor(float r,float g,float b ,float a){
	    	// Values are stored as given, without range checks; the fields start as opaque black,
	    	// 0, 0, 0, 1.
	    	this.backgroundRed=r;
	    	this.backgroundGreen=g;
	    	this.backgroundBlue=b;
	    	this.backgroundAlpha=a;
	    }

		public void setUpdateMode(DrawPadUpdateMode mode, int fps){
	    	Log.e("drawpad","error call");
	    }
	   
	    /**
	     * 设置引擎截图监听
	     * @param ls
	     */
	    public void setDrawpadSnapShotListener(onDrawPadSnapShotListener ls){
	    	snapShotListener=ls;
	    }
	    
	    /**
	     * 设置drawPad进度监听
	     * @param ls
	     */
	    public void setDrawPadProgressListener(onDrawPadProgressListener ls){
	    	progressListener=ls;
	    }
	    /**
		 * 设置线程进度监听,
		 * @param ls
		 */
	    public void setDrawPadThreadProgressListener(onDrawPadThreadProgressListener ls){
	    	  // Set under stateLock because notifyThreadProgress reads it under the same lock.
	    	  synchronized (stateLock) {
	    		  threadProgressListener=ls;
	            }
	    }
	    /**
		 * 设置错误监听
		 * @param ls
		 */
	    public void setDrawPadErrorListener(onDrawPadErrorListener ls){
	    	 synchronized (stateLock) {
	    		 errorListener=ls;
	            }
	    }
	    //设置结束监听
	    public void setDrawPadCompletedListener(onDrawPadCompletedListener ls){
	    	completedListener=ls;
	    }
	    /**
	     * 让监听类的API得到调用.
	     */
	    public void doOnCompletedListener(){
	    	if(completedListener!=null){
	    		completedListener.onCompleted(this);
	    	}
	    }
	    public void setDrawPadRecordCompletedListener(onDrawPadRecordCompletedListener ls){
	    	recordCompletedListener=ls;
	    }
	    public void doOnRecordCompletedListener(String path){
	    	if(recordCompletedListener!=null){
	    		recordCompletedListener.onRecordCompleted(this,path);
	    	}
	    }
	    /**
	     * 设置用户时间范围监听接口
	     * @param ls
	     */
	    public void setDrawPadRunTimeListener(onDrawPadRunTimeListener ls){
	    	runTimeListener=ls;
	    }

	    public void setEditModeVideo(boolean bool){
	    	  // Only true has an effect; passing false leaves LayerShader's edit mode as it was.
	    	  if(bool){
	      		LayerShader.enableEditMode();
	      	  }
	    }

	    /**
	     * 不检测码率
	     */
	    public void setNotCheckBitRate() {
	    	checkBitRate = false;
	    }
	    public void pauseRefreshDrawPad(){
	    	 synchronized (stateLock) {
	    		  refreshPaused=true;
	            }
	    }
	    //暂停录制
	    public void pauseRecordDrawPad() {
	        synchronized (stateLock) {
	        	recordPaused = true;
	        }
	    }
	    public void resumeRefreshDrawPad() {
	    	 synchronized (stateLock) {
	    		 refreshPaused=false;
	            }
	    }
	    
	    /**
	     * Clears refreshPaused as well as previewPaused, so resuming preview also resumes refresh.
	     */
	    public void resumePreviewDrawPad(){
	    	synchronized (stateLock) {
	    		refreshPaused=false;
	    		previewPaused=false;
	    	}
	    }
	    public void pausePreviewDrawPad() {
	        synchronized (stateLock) {
	        	previewPaused = true;
	        }
	    }
	    
	    /**
	     * Also clears refreshPaused, so resuming recording resumes refresh; both flags change
	     * within one hold of stateLock.
	     */
	    public void resumeRecordDrawPad() {
	        synchronized (stateLock) {
	        	refreshPaused=false;
	            recordPaused = false;
	        }
	    }
	    public abstract boolean startDrawPad();
	    public abstract void   stopDrawPad();


	    public DataLayer addDataLayer(int width,int height){
	    	LSOLog.w("error call father.");
	    	return null;
	    }

	    public CanvasLayer addCanvasLayer(){
	    	LSOLog.w("error call father.");
	    	return null;
	    }

	    public BitmapLayer addBitmapLayer(Bitmap bitmap,LanSongFilter filter){
	    	LSOLog.w("error call father addbitmapLayer");
	    	return null;
	    }

		/**
		 * 设置drawPad的运行时长.
		 * @param time
		 */
	    public void resetPadRunTime(long time){
	    	// Marks runTime as caller-supplied; the value is stored without any check on its sign
	    	// or range.
	    	runTimeSet=true;
	    	runTime=time;
	    }
		/**
		 * Unlike setNotCheckDrawPadSize, this can also turn the size check back on.
		 */
		public void setCheckDrawPadSize(boolean set) {
			checkDrawPadSize = set;
		}
	}
