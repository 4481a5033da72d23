/*
 * Renders a stack of layers (a background video, AE JSON animations, mask-driven MV layers,
 * bitmaps and a logo) on its own GL thread. Each frame that is read back is converted from RGBA
 * into a packed YUV buffer and pushed to a FrameReverser with a timestamp that grows by a fixed
 * frame duration. Afterwards, audio is muxed into the encoded video. Callers add layers and audio
 * before start(), which works out and aligns the output size, spawns the thread and blocks on the
 * lock/frameReady handshake until run() finishes setup. Progress, completion and errors go either
 * straight to an ILSOHandleInterface on the render thread or, if none is set, as messages through
 * a RenderHandler. stop() and cancel() clear running and wait for run() to leave its loop; a
 * cancel deletes the intermediate files instead of muxing.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.util.FrameUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class AERenderRunnable implements Runnable{
	
	/**
	 * Used only to construct the AudioPad.
	 */
	private Context context; 

    private RenderContext renderContext = null; 
    private boolean started = false;
    /**
     * The render loop runs while this is true; stop(), cancel() and the end of run() clear it.
     */
    boolean running = false;

    private FrameReverser encoder;
    private PixelReader pixelReader = null;

    /**
     * Monitor for the handshake between the calling thread and the render thread, together with
     * frameReady.
     */
    final Object lock = new Object();
    volatile boolean frameReady = false;
	
	
    /**
     * Output size, taken from the background video or worked out in start(), then aligned there;
     * the GL buffers are sized from it.
     */
    private int width = 0, height = 0;
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	
	private String bgVideoPath = null;
	private BitmapLayer logoLayer=null;
	private LSOLayerPosition logoPosition =LSOLayerPosition.LeftTop;
	private AEVideoLayer videoLayer = null;
	
	private int encodeBitrate = 0;
	/**
	 * Total length, used as the denominator of the progress percent. The background video always
	 * overwrites it, while AE and MV layers set it only while it is still zero.
	 */
	long durationUs=0;
	
	/**
	 * Timestamp of the last frame read back; it is passed to every layer before drawing and to the
	 * encoder with each frame.
	 */
	long currentTimeUs=0;   
	/**
	 * Defaults to 1000 / 25 * 1000 = 40000 us (25 fps) and is replaced from the first source's
	 * frame rate, e.g. 30 fps gives 1000000/30 = 33333 us.
	 */
	private long frameDurationUs = 1000 / 25 * 1000;
	
    private AudioPad  audioPad=null;
    private AudioLayer mainAudioLayer = null;
    
	String outputPath =null;
	private boolean hasAudioLayer = false;
	/**
	 * File that the audio pad's output is written to, muxed with the video and then deleted.
	 */
	String tempAudioPath =null;
	boolean canceled = false;
	OnDrawPadCancelAsyncListener cancelListener;

	/**
	 * Per-frame buffers allocated in run(); for 720x1280, y holds 921600 bytes, uv 460800 and yuv
	 * 1382400 (width*height*3/2).
	 */
	private byte[] rgbaBuffer = null;
    private byte[] uvBuffer = null;
    private byte[] yBuffer = null;
    private byte[] yuvBuffer = null;
	private IntBuffer readBuffer;
    private String videoPath;
    /**
     * Encoded video duration saved by releaseResources(true) and used by muxAudio as a -t limit.
     */
    private long maxDurationUs = 0;
    
    //----------------------------
    private ILSOHandleInterface handleInterface=null;
    /**
     * Clear color passed to LayerShader.beginDraw each frame; 0,0,0 is black.
     */
    private float bgRed = 0.0f, bgGreen = 0.0f, bgBlue = 0.0f;
	
	public AERenderRunnable(Context ctx){
		this.context = ctx;
		
		
		Looper looper;
		// Callbacks are delivered on the looper of the constructing thread if it has one,
		// otherwise on the main looper; with neither, the handler is null and only
		// ILSOHandleInterface can report.
		if ((looper = Looper.myLooper()) != null) { // 1
		    handler = new RenderHandler(this,looper); 
		} else if ((looper = Looper.getMainLooper()) != null) { // 2
			handler = new RenderHandler(this,looper);
		} else {
		    handler = null; 
		}
	}

	public int getWidth(){
		return this.width;
	}
	
	public int getHeight(){
		return this.height;
	}
	public long getDurationUS(){
		return durationUs;
	}
	public boolean isRunning() {
		return running;
	}

	public void release() {
		stop();
	}
	
	//-----------------------背景视频:--------------------------------------
	
	/**
	 * 添加背景视频层
	 * 
	 * 并且默认的背景视频声音为AE层的声音.
	 * 
	 * 注意:
	 * 当添加过背景视频后, AE的处理分辨率就决定了,除非你对视频进行裁剪或缩放的处理.
	 * 
	 * @param path 视频的路径
	 * @return
	 */
	public AEVideoLayer addBgVideoLayer(String path)
	{
		// The file must prepare successfully; otherwise nothing is added and null is returned.
		MediaFileInfo bgVideo=new MediaFileInfo(path);
		if(bgVideo.prepare())
		{
			this.width = bgVideo.getWidth();
			this.height = bgVideo.getHeight();
		    // vDuration is in seconds, e.g. 10.5 s becomes 10500000 us; unlike the AE and MV
		    // paths, this overwrites any earlier duration and frame duration.
		    this.durationUs=(long)(bgVideo.vDuration * 1000000.0f);
		    this.frameDurationUs = (long)(1000000.0f/bgVideo.vFrameRate);
		    
			videoLayer=new AEVideoLayer(bgVideo,width,height,null,DrawPadUpdateMode.AUTO_FLUSH);
	        layers.add(videoLayer);
	        
	        // Only the first layer source with an audio track becomes bgVideoPath, which later
	        // feeds the main audio or the AAC mux.
	        if(bgVideo.hasAudio() && bgVideoPath ==null){
	        	 bgVideoPath =path;
	        }
	        return videoLayer; 
		}else{
			return null;
		}
	}
	//-----------------------------Ae层--------------------------------------
	
	/**
	 * 向AE列表中 添加AE层JSON一层
	 * 需要注意的是:  
	 *    如果有多个 AE层,  请保证AE层的时长是相同的,
	 *           如 所有的AE层时长都是 3秒.如果有n个AE层, 时长为3 * n, 可能会只截取前3秒.
	 * @param ae  LSOAeDrawable 人对象. 
	 */
	public AEJsonLayer addAeLayer(LSOAeDrawable ae)
	{ 
	   // Rejected while rendering, for a null drawable, or when the drawable has no animation
	   // data.
	   if(!running && ae!=null && ae.getAeDrawable().getAnimationData()!=null)
	    {
	    	if(durationUs==0){
	    		// getDurationMs is in milliseconds, e.g. 3000 ms gives 3000000 us; set only if no
	    		// earlier source fixed the duration.
	    		durationUs = ae.getAeDrawable().getDurationMs()  * 1000L;
	    		this.frameDurationUs = (long)(1000000.0f/ae.getJsonFrameRate());
	    	}
	    	AEJsonLayer layer =new AEJsonLayer( ae.getAeDrawable(), ae.getAeDrawable().getJsonWidth(),ae.getAeDrawable().getJsonHeight() );
		    layers.add(layer);
		    return layer;
	    }else{
	    	return null;
	    }
	}
	/**
	 * 添加Logo
	 * 
	 * @param logo logo图片
	 * @param position logo的位置
	 * @return
	 */
	public BitmapLayer addLogo(Bitmap logo, LSOLayerPosition position)
	{
		// The logo is kept apart from the layer list, gets its position in run(), and is drawn
		// after all layers, so it ends up on top.
		if(logo !=null && logo.getWidth() >0 && logo.getHeight() >0 && !this.running)
		{
			logoLayer=new BitmapLayer(logo);
			logoPosition=position;
			logoLayer.mirror = true;
			return logoLayer;
		}else{
			return null;
		}
	}
	//AE MV层,AE遮罩指定的MV 层
	/***
	 * 添加 AE遮罩指定的MV. 
	 * 
	 * @param maskPath 黑白遮罩图或视频或LSA路径
	 * @param rgbPath rgb原视频路 径. 
	 * @return
	 */
	public AEMVLayer addMVLayer(String maskPath, String rgbPath){
		
		if(maskPath ==null ||  rgbPath==null){
			return null;
		} 
		BoxMediaInfo maskInfo=new BoxMediaInfo(maskPath);
		BoxMediaInfo rgbInfo=new BoxMediaInfo(rgbPath);
		// Both files must prepare and rendering must not have started.
		if(maskInfo.prepare() && rgbInfo.prepare() && !running){
			AEMVLayer layer=new AEMVLayer(maskInfo,rgbInfo);
			if(durationUs==0){
    			durationUs = (long)(maskInfo.vDuration * 1000000.0f);
    			this.frameDurationUs = (long)(1000000.0f/maskInfo.vFrameRate);
    		} 
    		layers.add(layer);
			
			// The mask file's own audio track, if present, becomes the background audio when none
			// was set earlier.
			if(maskInfo.hasAudio() && bgVideoPath ==null){
	        	 bgVideoPath =maskPath;
	        }
			return layer;
		}else{
			return null;
		}
	}
	
	//静态图片
	/**
	 * 添加图片.
	 * @param bitmap
	 * @return
	 */
	public BitmapLayer addBitmapLayer(Bitmap bitmap)
	{
		if(bitmap !=null && bitmap.getWidth() >0 && bitmap.getHeight() >0)
		{
			BitmapLayer layer =new BitmapLayer(bitmap);
			layer.mirror = true;
			layers.add(layer);
			return layer;
		}else{
			return null;
		}
	}
	/**
	  * 添加动态序列帧.
	 * @param bitmaps 位图图片对象. 
	 * @param interval 每张图片显示间隔. 单位微秒
	 * @param loop  是否循环显示.
	 * @return
	 */
	public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bitmaps,long interval,boolean loop){
		if(bitmaps!=null && bitmaps.size()>0){
			BitmapLayer mLayer=new BitmapLayer(bitmaps,interval,loop);
			mLayer.mirror = true;
			layers.add(mLayer);
			return mLayer;
		}
		return null;
	}
	 
	//-----------------------------------音频部分:-----------------------------------
	/**
	 * 添加音频文件.
	 * 可以多次添加.
	 * @param  path 音频路径
	 * @return 
	 */
	public AudioLayer addAudioLayer(String path)
	{
		// The pad is created lazily on the first call; hasAudioLayer is set only when the pad
		// accepted a source, and run() releases a pad that never got one.
		prepareAudioPad();   
		if(audioPad!=null){
			AudioSourceLayer sourceLayer= audioPad.addAudioLayer(path);
			if(sourceLayer!=null){
				hasAudioLayer =true;
			}
			return sourceLayer;
		}else{
			return null;
		}
	}
	public AudioLayer addAudioLayer(String path,long audioStart,long sourceEnd){
		prepareAudioPad();   
		if(audioPad!=null){
			// Same as the four-argument form, with sourceStart fixed at 0.
			AudioSourceLayer sourceLayer= audioPad.addAudioLayer(path,audioStart,0L,sourceEnd);
			if(sourceLayer!=null){
				hasAudioLayer =true;
			}
			return sourceLayer;
		}else{
			return null;
		}
	}
	public AudioLayer addAudioLayer(String path,long audioStart,long sourceStart,long sourceEnd){
		prepareAudioPad();   
		if(audioPad!=null){
			AudioSourceLayer sourceLayer= audioPad.addAudioLayer(path,audioStart,sourceStart,sourceEnd);
			if(sourceLayer!=null){
				hasAudioLayer =true;
			}
			return sourceLayer;
		}else{
			return null;
		}
	}
	
	
	/** 获取主音轨, 添加音频层后有效. */
	public AudioLayer getMainAudioLayer() {
		return mainAudioLayer;
	}
	
	
	/**
	 * Creates the pad once, with main audio taken from bgVideoPath or, failing that, a 44100 Hz
	 * track of durationUs length. Layers that set those values must be added before the first
	 * audio call, because the pad is never rebuilt.
	 */
	private void prepareAudioPad()
	{
		 
		if(audioPad==null)
		{
			audioPad=new AudioPad(context);
			if(bgVideoPath!=null)
			{
				mainAudioLayer=audioPad.addMainAudio(bgVideoPath);
			}else{
			    float duration=this.getDurationUS()/1000000.0f;
			    mainAudioLayer=audioPad.addMainAudio(duration,44100);
			}
			
		}
		
	}
	//----------------------------------------------------------------------------------------------------
     
    
    private  void drainFrame(){
    	
    	// Fast read path. readPixels fills rgbaBuffer and returns false on failure, in which case
    	// no frame is pushed and the time does not advance.
    	if(pixelReader.readPixels(rgbaBuffer))
    	{ 
    		// The time advances before the push, so the first frame is stamped frameDurationUs
    		// (40000 us at 25 fps), not zero.
    		this.currentTimeUs += frameDurationUs;
    		
    		  
            // Uses the reader's row stride, which can exceed width*4, to find each row inside
            // rgbaBuffer.
            FrameUtils.scaleYuvFrame(rgbaBuffer, pixelReader.getRowStride(), this.width, this.height, yBuffer,uvBuffer);
            
            // Packs the Y plane first and then the interleaved UV half-plane, e.g. for 720x1280 UV
            // starts at byte 921600 and takes 460800 bytes.
            MathUtil.copyBytes(this.yBuffer, 0, yuvBuffer, 0, (this.width*this.height));
            MathUtil.copyBytes(this.uvBuffer, 0, yuvBuffer,(this.width*this.height), (this.width*this.height)/2);
	        
            encoder.prepareFrame();
	        
            if(handleInterface!=null){
            	// E.g. 2000000 us of 4000000 us gives 50.
            	int percent = (int)(this.currentTimeUs * 100/ this.durationUs);
            	handleInterface.onLSOProgress(currentTimeUs,percent);
            }else if(handler!=null){
            	// RenderHandler reads currentTimeUs and durationUs from this object, not from
            	// arg1/arg2, which hold the high and low 32 bits of the time.
            	Message message=handler.obtainMessage(MSG_PROGRESS);
        		handler.sendMessage(message);
        		long t = this.currentTimeUs;
        		message.arg1 = (int) (t >> 32);
        		message.arg2 = (int) (t);
            }
            encoder.pushFrame(yuvBuffer, this.currentTimeUs);
    	}else{
    		
	    	 // Logs from the fourth failed read on, and reports an error on every failed read
	    	 // after the tenth; the loop keeps running.
	    	 if(readErrorCount>2){
	    	     LSOLog.e("AERender read data error....");
	    	 }
	    	 readErrorCount++;
		    	 
		    	 if(handleInterface!=null && readErrorCount > 10){
		    		 handleInterface.onLSOError(MSG_ERROR);	 
		    	 }else if(handler!=null && readErrorCount > 10){
		    		Message message=handler.obtainMessage(MSG_ERROR);
		    		handler.sendMessage(message);
		        }
    	    }
    }
    
    private void waitForFrame() { 
        // Handshake with signalFrame: start() blocks here until run() finishes GL setup or fails,
        // and stop()/cancel() block until run() leaves its loop. Callers clear frameReady before
        // the signal can be sent, so an earlier signal cannot release this wait.
        synchronized(lock) {
            while(!frameReady) {
                try {
                    // The while loop re-checks frameReady after each wake-up, and interruptions
                    // are swallowed, so only signalFrame ends the wait.
                    lock.wait();
                }
                catch(InterruptedException e) {}
            }
        }
    }

    private void signalFrame() {
        synchronized(lock) {
            frameReady = true;
            // notify wakes a single waiter; at most one of start(), stop() or cancel() is expected
            // to be waiting.
            lock.notify();
        }
    }
    private int readErrorCount=0;
    
    //0.0表示黑色
    public void setbackgroundColor(float red,float green,float blue)
    {
        this.bgRed=red;
        this.bgGreen=green;
        this.bgBlue=blue;
    }
    /**
     * Runs on the thread spawned by start(); every GL call, layer setup and draw must happen here,
     * after the context is made current.
     */
    @Override
    public void  run() {
      try{  
      	
          // The context must be current on this thread before GlRenderer, the pixel reader or any
          // layer touches GL.
          renderContext = new RenderContext();
          renderContext.setSize(width,height);
          renderContext.makeCurrent();
          
          started=true;
          running = true;
          
          GlRenderer.setSize(width, height);
          GlRenderer.init();
          
          pixelReader = new PixelReader(width, height);
          readBuffer = IntBuffer.allocate(width*height );
          // Sized by the reader's row stride rather than width*4, because drainFrame reads rows at
          // that stride.
          rgbaBuffer = new byte[pixelReader.getRowStride() * height];
          yBuffer = new byte[width*height];
          uvBuffer = new byte[width*height / 2];
          yuvBuffer=new byte[width*height*3 /2];
          
          // Layers create their GL resources now that a context is current; setPadSize has already
          // been called in start().
          for(Layer layer:layers)
          {
        	 layer.ensureEffects();
          }
          if(logoLayer!=null)
          {
        	  logoLayer.ensureEffects(); 
        	  logoLayer.setPosition(logoPosition);
          }
          //生成预编码器.并启动.
          encoder=new FrameReverser();
          
          // A pad that was created but never accepted an audio layer is dropped, so the output
          // takes bgVideoPath's audio, or none.
          if(!hasAudioLayer && audioPad !=null ){
        	  audioPad.release();
        	  audioPad =null;
          }
          if(audioPad !=null)
          {  
        	  // The pad's listener is bound to this new file, which is later muxed with the video.
        	  tempAudioPath= FileUtils2.newAudioPath(); 
              AudioProgressListener mAudioProgressListener=new AudioProgressListener(tempAudioPath);
        	  
              audioPad.setAudioProgressListener(mAudioProgressListener);
          }
          videoPath=FileUtils2.newVideoPath();
          
          // Always encodes at 25 fps, with a bitrate suggested from the pixel count.
          encoder.setup(width, height, 25, MathUtil.suggestBitrate(width * height), videoPath);
          encoder.start(); 
          
          if(audioPad!=null){
        	  audioPad.start();
          }
          running = true;
          started=true;

          
          this.readErrorCount=0;
          // Setup finished; this releases start(), which then returns started.
          signalFrame();
          
          boolean isEnd=false;
          // Each pass checks for the end, then draws and reads one frame if the encoder can take
          // it, or otherwise sleeps 1 ms.
          while (running  ) {
        	  
        	  // Without a background video, the end comes from the first AEJsonLayer's
        	  // isPadSizeZero or, if there is none, from the first AEMVLayer's ensureBaseSize;
        	  // otherwise it comes from the video layer's isEnd.
        	  if(videoLayer==null)
        	  {
        		    // 以第一个AE层为准, 没有AE层时以第一个MV层为准.
        		    boolean hasJsonLayer=false;
                    for(Layer layer:layers)
                    {
                        if(layer instanceof AEJsonLayer)
                        {
                        	AEJsonLayer ajl=(AEJsonLayer)layer;
                        	isEnd=ajl.isPadSizeZero();
                        	hasJsonLayer=true;
                        	break;
                        }
                    }
                    if(!hasJsonLayer)
                    {
                        for(Layer layer:layers)
                        {
                            if(layer instanceof AEMVLayer)
                            {
                            	AEMVLayer ajl=(AEMVLayer)layer;
                            	isEnd=ajl.ensureBaseSize();
                            	break;
                            }
                        }
                    }
        	  }else if(videoLayer.isEnd()){
        		  isEnd=true;
        	  }
        	  if(isEnd)break;
        	  
        	  if(encoder.isReady()){    
        		 
        		 // Clears to the background color; a failure throws, so the catch block releases
        		 // resources and reports an error.
        		 if(!LayerShader.beginDraw(bgRed, bgGreen, bgBlue, 0.0f, 3) ){
        			 throw new IOException("AE build layer error. maybe not Permission");
        		 } 
        		 
        		 // Every layer applies pending changes and advances its animation before any layer
        		 // draws; the drawing happens in the second pass.
        		 for(Layer layer:layers)
        		 {
        			 if(layer instanceof  AEMVLayer){
         				((AEMVLayer)layer).releaseFilterNodes();
         			 }
        			 layer.applyPendingChanges();
        			 layer.runOldAnimations();
        		 }
        		 
        		 if(logoLayer!=null){
        			 logoLayer.runOldAnimations();
        		 }
        		 
        		 for(Layer layer:layers)
        		 {
        			 layer.applyLayerMirror();
        			 // Each layer gets the current timestamp just before it draws.
        			 layer.setTimeUs(this.currentTimeUs);
        			 layer.draw2();
        		 }
        		 if(logoLayer!=null){
        			 logoLayer.applyLayerMirror();
        			 logoLayer.draw2(); 
        		 }
        		 
        		 LayerShader.endDraw();  //提交.
        		 
        		 //-----------读取数据:----------------//
        		 
        		 if(DeviceCapability.isFastReadSupported()){ 
        			 drainFrame();
        		 }else{
        			
        			  readBuffer.position(0);
        			  // Reads width*height RGBA pixels, one int per pixel, from the origin of the
        			  // framebuffer.
        			  GLES20.glReadPixels(0,0,this.width,this.height,GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
        			  
        			  //复制数据, 并放入rgbBuffer中.
        			  ByteBuffer byteBuffer = ByteBuffer.allocate(width* this.height << 2);
        			  readBuffer.position(0);
        			  byteBuffer.asIntBuffer().put(readBuffer);

        			  FrameUtils.copyYuvPlanes(byteBuffer.array(),width << 2, rgbaBuffer, width << 2, width,height);
                     
        			  // The source here is tightly packed, so the stride is width*4 instead of the
        			  // fast reader's row stride.
        			  FrameUtils.scaleYuvFrame(rgbaBuffer, this.width * 4, this.width, this.height, yBuffer,uvBuffer);
                     
        			  System.arraycopy(yBuffer, 0, yuvBuffer, 0, (this.width*this.height));
                      System.arraycopy(uvBuffer, 0, yuvBuffer, (this.width*this.height), (this.width*this.height)/2);
        	          
                      
                      // As in drainFrame, the time advances before progress is reported and the
                      // frame is pushed.
                      this.currentTimeUs += frameDurationUs;
                      encoder.prepareFrame();
                      LSOLog.w("AERender read data  will  very slow....");
                     
                      if(handleInterface!=null){
                     	 int percent = (int) (this.currentTimeUs * 100/ this.durationUs);
                     	 handleInterface.onLSOProgress(currentTimeUs,percent);
                       }else if(handler!=null){
                    	 Message message=handler.obtainMessage(MSG_PROGRESS);
                     	 handler.sendMessage(message);
                    	 long t = this.currentTimeUs;
                    	 message.arg1 = (int) (t >> 32);
                    	 message.arg2 = (int) (t);
                       }
                      encoder.pushFrame(yuvBuffer, this.currentTimeUs ); 
        		 }
        	  }else{ 
        		  MathUtil.sleepMs(1);
        	  }
          }//while end.

          // On the fast path, one more read is attempted after the loop ends if the encoder is
          // ready.
          if(DeviceCapability.isFastReadSupported()){
        	  if(encoder.isReady() ){
        		  drainFrame();
        	  } 
          }

		  for (Layer layer : layers) {
			  layer.release();
		  }
		  // Saves the encoded duration into maxDurationUs, then stops the encoder and releases the
		  // GL context.
		  releaseResources(true);
		  videoLayer = null;
		  
		  // A canceled run deletes both intermediate files and sends no completion.
		  if(canceled) {
			  if(audioPad!=null){
				  audioPad.release();
				  audioPad=null;
			  } 
			  FileUtils2.deleteFile(videoPath);
			  FileUtils2.deleteFile(tempAudioPath);
		  } else {
			  if(audioPad!=null){
				  // Waits for the pad's samples to finish before muxing its file; with no pad, a
				  // background source with audio has its audio stream copied in instead.
				  audioPad.joinSampleEnd(); 
				  outputPath = muxAudio(videoPath,tempAudioPath);
		      }else if(bgVideoPath!=null){ 
		    	  outputPath=muxAacAudio(videoPath,bgVideoPath); 
		      }
		      
		      // If muxing failed or there was no audio, the raw encoded video is the result;
		      // otherwise that intermediate file is deleted.
		      if( outputPath ==null)
		      {
		    	  outputPath =videoPath; //没有加入音频,只用视频.
		      }else{
		    	  FileUtils2.deleteFile(videoPath);	
		      }
		      
		    //----------------音频合并完毕---------------------------//
		      FileUtils2.deleteFile(tempAudioPath); 
		      
		      if(handleInterface!=null){
		    	  handleInterface.onLSOCompleted(outputPath);
		      }else if(handler!=null){
		         Message message=handler.obtainMessage(MSG_COMPLETED);
		         handler.sendMessage(message);
		      }
		  }
		  running = false;
		  // Clearing running first and then signalling releases a stop() or cancel() that is
		  // waiting.
		  signalFrame();
          
    }catch (Exception e) {
    	 // Releases without saving the duration; the signal below keeps start() or a stopper from
    	 // waiting forever.
    	 try {
			releaseResources(false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	
		 if(handleInterface!=null){
		    	handleInterface.onLSOError(MSG_ERROR);	 
	     }else if(handler!=null){
	    	Message message=handler.obtainMessage(MSG_ERROR);
	    	handler.sendMessage(message);
	     }    
		 
	     running = false;
	     signalFrame(); // Let start() return.
		
		e.printStackTrace();
		LSOLog.e("AERenderRunnable run is error:",e);
	 }
  }
  /**
   * Takes audio from input 0 (audioPath) and video from input 1 (videoPath), copies both streams
   * and applies the aac_adtstoasc bitstream filter. Returns the new file on exit code 0; otherwise
   * it deletes the partial output and returns null.
   */
  private static String muxAacAudio(String videoPath, String audioPath) {
	  String outputPath = FileUtils2.newVideoPath();  
	  List<String> cmds = new ArrayList<String>();
	  
	  //ffmpeg -i ~/Downloads/one_piece_S8_EP418.mp4 -i oo.aac -map 0:a -map 1:v -y out.mp4
	  cmds.add("-i");
	  cmds.add(audioPath ); 
	  
	  cmds.add("-i");
	  cmds.add(videoPath ); 
	  
	  cmds.add("-map"); 
	  cmds.add("0:a");
	  cmds.add("-map"); 
	  cmds.add("1:v");
	  cmds.add("-acodec");
      cmds.add("copy");
      cmds.add("-vcodec");
      cmds.add("copy");
      
      cmds.add("-absf");
      cmds.add("aac_adtstoasc"); 
	  cmds.add("-y");
	  cmds.add(outputPath); 
	  
	  // executeVideoEditor takes the arguments as a String array.
	  String[] result = new String[cmds.size()];
	  for (int i = 0; i < cmds.size(); i++) {
		  result[i] = cmds.get(i);
	  }
	  BoxVideoEditor editor =new BoxVideoEditor();
	  int ret= editor.executeVideoEditor(result); 
	  if(ret==0){
		  return outputPath;
	  }else{
		  LSOLog.e("AeRenderExecute add audio Error.");
		  FileUtils2.deleteFile(outputPath);
		  return null;
	  }
  }
  /**
   * Copies the video and audio streams of both inputs into a new file. When the encoded duration
   * is over one second it trims with -t, e.g. 4040000 us becomes "4.04". Returns null on failure,
   * after deleting the partial output.
   */
  private  String  muxAudio(String videoPath, String audioPath) {
	  String outputPath = FileUtils2.newVideoPath();  
	  List<String> cmds = new ArrayList<String>();
	  
	  cmds.add("-i");
	  cmds.add(videoPath ); 
	  
	  cmds.add("-i");
	  cmds.add(audioPath ); 
	  if(this.maxDurationUs > 0){
		  float duration=this.maxDurationUs/1000000.0f;
		  if(duration > 1){
			  cmds.add("-t");
			  cmds.add(String.valueOf(duration));
		  }
	  }
	  cmds.add("-vcodec");
      cmds.add("copy");
      cmds.add("-acodec");
      cmds.add("copy");
	  cmds.add("-y");
	  cmds.add(outputPath); 
	  
	  String[] result = new String[cmds.size()];
	  for (int i = 0; i < cmds.size(); i++) {
		  result[i] = cmds.get(i);
	  }
	  BoxVideoEditor editor =new BoxVideoEditor();
	  int ret= editor.executeVideoEditor(result); 
	  if(ret==0){
		  return outputPath;
	  }else{
		  LSOLog.e("AeRenderExecute add audio Error.");
		  FileUtils2.deleteFile(outputPath);
		  return null;
	  }
  }
  
	/**
    * 停止绘制.
    */
   public void stop() { 
       // Only waits while running; frameReady is cleared before running so that only the signal
       // sent after the loop ends the wait.
       if(running) {
           frameReady = false;
           running = false;
           waitForFrame(); // Let run() return.
       }
       running = false; 
   }
   public void cancel(){
	   if(running) {
           frameReady = false;
           running = false;
           // canceled is set before waiting, so when run() leaves its loop it takes the delete
           // branch instead of muxing.
           canceled = true;
           waitForFrame(); // Let run() return. 
       }
	   running = false;
   }
   /**
    * 取消后结束.
    * @param listener
    */
   public void cancelWithAsync(OnDrawPadCancelAsyncListener listener) { 
	    cancelListener=listener;
	    if(running) {
	        frameReady = false;
   	    
		    new Thread(new Runnable() {
				@Override
				public void run() {
		          try {
		              cancel();
		              if(cancelListener!=null)
		            	  cancelListener.onLSOCanceled();
		              releaseResources(false);
				  } catch (Exception e) {
				      e.printStackTrace();
				  }
				}
		    }).start(); 
	    }  
   }
   /**
    * Safe to call more than once in sequence: each resource is released and then set to null. With
    * saveDuration, a positive encoded duration is kept for muxAudio.
    */
   private void releaseResources(boolean saveDuration) throws Exception {
	   if(encoder !=null){
		   if(saveDuration){
			   long t = encoder.getEncodedDurationUs();
			   if(t > 0){
				   maxDurationUs =t;
			   }
		   }
		   encoder.stop();
		   encoder.release();
		   encoder = null;
	   }
	   if(renderContext !=null){
		   renderContext.release();
		   renderContext = null;
	   }
   }
	private RenderHandler  handler;
	/**
	 * Message codes sent to RenderHandler, used only when no ILSOHandleInterface is set.
	 */
	private final int MSG_PROGRESS = 2;
	private final int MSG_COMPLETED = 3;
	private final int MSG_ERROR = 4;
	 public  OnAERenderErrorListener mErrorListener=null;
	 public void setOnAERenderErrorListener(OnAERenderErrorListener listener){
	        this.mErrorListener = listener;  
	 }
	 
		public  OnAERenderCompletedListener mCompletedListener=null;
		/**
		 * 设置混合完毕. 
		 * @param listener
		 */
		public void setOnAERenderCompletedListener(OnAERenderCompletedListener listener){
		    this.mCompletedListener = listener; 
		}
	 
	 
	 
	    OnAERenderProgressListener progressListener  =null;
	    /**
	     * 设置进度监听. 
	     * @param listener
	     */
	    public void setOnAERenderProgressListener(OnAERenderProgressListener listener) {
	    	this.progressListener = listener;
	    }
	    
	    public void setEncodeBitrate(int rate){
	    	this.encodeBitrate = rate;
	    }
	    
   	 	/**
   	 	 * When set, progress, completion and error callbacks are invoked directly on the render
   	 	 * thread, and the handler is bypassed.
   	 	 */
   	 	public void setILSOHandleInterface(ILSOHandleInterface listener) {
		    	this.handleInterface = listener;
		}
	    /**
	     * Blocks until run() finishes GL setup or fails. Returns false at once when there are no
	     * layers or the size works out to zero.
	     */
	    public boolean start(){ 
	    	
	    	boolean ret =true;
	    	
	    	if(layers.size() ==0){
	    		started=false;//layers is zero, stop.
	    		ret=false;
	    	}else{
	    		// Without a background video, the size comes from the AE layers; the loop does not
	    		// break, so the last AEJsonLayer wins, and after that the last AEMVLayer.
	    		if(width==0 || height ==0)
	    		{
	    			 for(Layer layer:layers)
	    			 {
	    				 if(layer instanceof AEJsonLayer)
	    				 {
	    					AEJsonLayer ajl=(AEJsonLayer)layer;
	    					width =ajl.sourceWidth;
	    					height=ajl.sourceHeight;
	    				 }
	    			 } 
	    		} 
	    		//当宽高都没有的时候, 找到AEMVLayer. 
	    		if(width==0 || height ==0)
	    		{
	    			 for(Layer layer:layers)
	    			 {
	    				 if(layer instanceof AEMVLayer)
	    				 {
	    					AEMVLayer ajl=(AEMVLayer)layer;
	    					width =ajl.sourceInfo.getWidth();
	    					height=ajl.sourceInfo.getHeight();
	    				 }
	    			 } 
	    		} 
	    		// A pad of exactly 518400 pixels keeps its size when neither device alignment flag
	    		// is set; any other size is passed through MathUtil.alignSize.
	    		if(width*height ==518400 && (!DeviceCapability.alignSizeForGpu && ! DeviceCapability.alignSizeForEncoder) ){
	    			
	    		}else{
		    		width=MathUtil.alignSize(width);
		    		height=MathUtil.alignSize(height);
	    		}
	    		  
	    		
	    		if(width <=0 || height <=0)
	    		{
	    			ret = false;
	    			started=false;
	    			LSOLog.e("AE add error. width or height is zero");
	    		}else{
	    			// Every layer and the logo must know the final pad size before run() calls
	    			// ensureEffects.
	    			for(Layer layer:layers)
	   	        	{
	   	        		layer.setPadSize(width,height);
	   	        	}
	   	        	
	   	        	if(logoLayer!=null)
	   	        	{
	   	        		logoLayer.setPadSize(width,height);
	   	        	}
	    		}
	    	    
	    	}
	    	
	    	if(!ret){
	    		return false;
	    	}else{
		    	// frameReady is cleared before the thread starts so that only this run's signal
		    	// releases the wait; the result is started, which run() sets once setup succeeds.
		    	if(!running)
		        {  
		        	 frameReady = false;
		        	 new Thread(this).start();
		        	 waitForFrame(); 	
		        }
		        return started; 
	    	} 
	    }
	 	/**
	 	 * Delivers callbacks on the looper chosen in the constructor, reading the current state
	 	 * from the owning object.
	 	 */
	 	private class RenderHandler extends Handler {
         // Presumably the client passed in a looper, so things should
         // just work.
         public RenderHandler(AERenderRunnable runnable, Looper looper) {
             super(looper);
             entity= runnable; 
         }
          
         private AERenderRunnable entity=null;
         @Override
         public void handleMessage(Message msg) {
        	 if(entity ==null)
        	 {
        		 return;
        	 }
             switch(msg.what) {
             case MSG_PROGRESS:
            	 // Skipped when durationUs is zero, which also keeps the percent division from
            	 // being reached.
            	 if(entity.progressListener!=null && entity.durationUs>0){
            		 entity.progressListener.onProgress(entity.currentTimeUs, (int)(entity.currentTimeUs*100/entity.durationUs));
            	 }
                      return;   
            	 case MSG_COMPLETED:
            		 if(entity.mCompletedListener!=null){
            			 entity.mCompletedListener.onCompleted(entity.outputPath);
            		 }
            		 return;
            	 case MSG_ERROR:
            		 if(entity.mErrorListener!=null){
            			 // The error listener always receives null.
            			 entity.mErrorListener.onError(null);
            		 }
            		 return;
             }

         }
     }

}
