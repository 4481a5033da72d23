/*
 * Renders a list of layers offscreen on a dedicated thread and encodes them frame by frame into a
 * video file, then muxes in a separately encoded audio track when one exists. setup() starts the
 * thread, which prepares the encoder and GL state and signals back; the thread then only applies
 * layer changes until start() clears keepRunning. It then encodes the audio, starts the encoder
 * and draws frames at a fixed rate until the timestamp passes durationUs or running is cleared.
 * Layer additions, removals and reorders from other threads are queued under locks and applied on
 * the render thread at the top of each loop iteration. cancel() and release() clear running and
 * block until the thread signals that it has finished.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在独立线程中渲染所有图层,并编码输出视频文件.
 */
public class DrawPadAllRunnable2 extends DrawPadBase implements Runnable{


    /**
     * Used only to construct layers that need it: video, GIF-from-resource and YUV layers.
     */
    private  Context  context;
    /**
     * Set true on the render thread once the encoder is prepared; both render loops exit as soon
     * as it becomes false.
     */
    private boolean  running=false;
    /**
     * Sum of the integer frame rates of added video layers; together with frameRateSamples it
     * gives an average that is used only if frameRate is still 0 when rendering begins.
     */
    private   int  frameRateSum=0;
    private   int  frameRateSamples=0;

    /**
     * Created on the render thread inside run() and set back to null after it is released.
     */
    private   MediaEncoder  encoder;
    private   String  outputPath;
    /**
     * Active layers in draw order: index 0 is drawn first, so it ends up at the bottom. This list
     * is changed only on the render thread, under its own monitor.
     */
    private   ArrayList layers;   //所有图层的集合
    /**
     * Guards pendingPositionChange, pendingBottomLayer and pendingTopLayer.
     */
    private   Object  layerLock=new Object(); //图层管理锁
    /**
     * Guarded by the pendingRemoveLayers monitor; once applied, it releases every active layer.
     */
    private   boolean   removeAllPending;
    private   ArrayList pendingRemoveLayers; //待删除图层集合
    private   ArrayList pendingAddLayers;   //待增加图层集合
    /**
     * Counts render-loop iterations that found no layers; it is used only to decide when to log a
     * warning.
     */
    private   int  noLayerCount;
    /**
     * Cleared by renderFrame after each frame; run() drains the encoder only when it is false, so
     * no drain happens before the first frame.
     */
    private   boolean  encoderFinished=true;

    private   AudioLayerManager  audioManager;

    /**
     * The pre-start loop in run() repeats while this is true; start() clears it to begin encoding.
     */
    private   boolean  keepRunning=true;

    /**
     * When true, run() aligns width and height with MathUtil.alignSize before it prepares the
     * encoder.
     */
    private   boolean  checkDrawPadSize=true;
    /**
     * Rendering stops after the first frame whose timestamp exceeds this value, and that frame's
     * timestamp is clamped down to it.
     */
    private   long  durationUs;
    private   int  width;
    private   int  height;
    /**
     * Result of encoder.prepare(); start() reports this value back to the caller.
     */
    private boolean  encoderReady=false;
    /**
     * Default 3*1024*1024 = 3145728. The constructor raises it to 4194304 when width*height
     * exceeds 921600: 1920x1080 (2073600) is raised, while 1280x720 (exactly 921600) is not.
     */
    private int encodeBitrate = 3 * 1024 * 1024;
    /**
     * Ignored once the render thread is running. A value of 0 makes run() substitute
     * MathUtil.suggestBitrate for the pad area.
     */
    public  void setEncodeBitrate(int rate){
        if(!running){
            encodeBitrate=rate;
        }
    }

    /**
     * 0 means unset. The encoder is then prepared with 25 fps, and the frame timestamps use the
     * average video-layer rate, or 25 if no video layers were counted.
     */
    private int frameRate=0;
    /**
     * Values outside 15..60 are silently ignored, so frameRate keeps its previous value.
     */
    public void setFrameRate(int rate) {

        if(rate<=60&& rate>=15)
            frameRate=rate;
    }
    /**
     * Must be called before setup(), because run() reads the flag only once, at thread start.
     */
    public void setNotCheckDrawPadSize(){
        checkDrawPadSize=false;
    }


	/**
	 * Number of frames rendered so far; each frame's timestamp is derived as
	 * frameIndex*1000000/frameRate.
	 */
	private  long   frameIndex;
    /**
     * timeUs sets both the render limit and the base class's totalDurationUs. The audio manager is
     * prepared with the same span in seconds at 44100 Hz.
     */
    public  DrawPadAllRunnable2(Context context, int width, int height, long timeUs){
        super();
        durationUs=timeUs;
        totalDurationUs=durationUs;
        this.context    = context;
        this.layers    = new ArrayList(); //所有图层的集合
        this.width  =width;
        this.height  =height;

        if(height*width > 640*480*3){
            encodeBitrate=4*1024*1024;
        }
        audioManager=new AudioLayerManager(); // 音频的集合
        audioManager.prepare(timeUs/1000000.0f, 44100);

        pendingRemoveLayers = new ArrayList(); //待删除图层集合
        pendingAddLayers    = new ArrayList();   //待增加图层集合
    }



    /**
     * Set from audioManager.encodeAudio() after the pre-start loop; it decides whether the
     * finished video is muxed with audio.
     */
    private   boolean  hasAudioTrack=false;

	/**
	 * Delegates to the audio manager, and returns null only after a cancel has released that
	 * manager and set it to null.
	 */
	public AudioLayer addAudioLayer(String audioPath,long  timeTotalUs,long  startTimeUs,long durationUs){

		if(audioManager!=null){
			return  audioManager.addAudioLayer(audioPath,  timeTotalUs, startTimeUs, durationUs);
		}
		return null;
	}

    /**
     * Marks the job as cancelled, so run() deletes the output instead of reporting it, then blocks
     * until the render thread's final signal. If the job is not running, it returns immediately.
     */
    public void  cancel(){
        if(released.get()){
            return;
        }
        if(running){
            cancelled=true;
            running=false;
            waitForSignal();
        }
        running=false;
    }
    @Override
    public  void  release(){
        if(released.get()){
            return;
        }

        if(running){
            running=false;
            waitForSignal();
        }
        running=false;
    }

    public boolean isRunning() {
        return running;
    }




    /**
     * Called on the render thread, the layer is added at once. From any other thread, it is queued
     * and applied by applyPendingLayerChanges on the next loop iteration. The display range is set
     * on the returned layer in both cases. A null asset logs a warning and returns null.
     */
    public BitmapLayer addBitmapLayer(LSOBitmapAsset bmpAsset,long startTimeUs,long endTimeUs){
        if(bmpAsset!=null){
            BitmapLayer   layer=new BitmapLayer(bmpAsset, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            if(isRenderThread()){
                layer.ensureEffects();
                this.addLayerToRender(layer);
            }else{  // 其他的子线程处于异步状态
                synchronized (pendingAddLayers) {
						pendingAddLayers.add(layer);
				}
                layer.isReadyToDraw();
            }
            layer.addDisplayTimeRange(startTimeUs, endTimeUs);
            return  layer;
        }else{
        	LSOLog.w("addBitmapLayer error byteBuffer is null");
        	return null;
        }
    }

    /**
     * Same direct-or-queued insertion as the asset overload, built from an in-memory Bitmap.
     */
    public BitmapLayer addBitmapLayer(Bitmap bitmap,long startTimeUs,long endTimeUs){
        if(bitmap!=null){
            BitmapLayer   layer=new BitmapLayer(bitmap, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            if(isRenderThread()){
                layer.ensureEffects();
                this.addLayerToRender(layer);
            }else{  // 其他的子线程处于异步状态
                synchronized (pendingAddLayers) {
						pendingAddLayers.add(layer);
				}
                layer.isReadyToDraw();
            }
            layer.addDisplayTimeRange(startTimeUs, endTimeUs);
            return  layer;
        }else{
        	LSOLog.w("addBitmapLayer error byteBuffer is null");
        	return null;
        }
    }
    /**
     * Requires running, so it works only after setup() has returned with a prepared encoder;
     * otherwise it logs and returns null.
     */
    public VideoFrameLayer addVideoLayer(LSOVideoOption videoOption,long startTimeUs,long endTimeUs,boolean  waitingForFrame,boolean  renderOnIdle){

        if(running==false){
            LSOLog.e("addVideoLayer error.  running is  false ");
        	return  null;
        }

        VideoFrameLayer   layer=new VideoFrameLayer(context, videoOption.getWidth(),
                videoOption.getHeight(), width, height,  null, DrawPadUpdateMode.AUTO_FLUSH);
        layer.startTimeUs=startTimeUs;
        layer.setWaitingForFrame(waitingForFrame);
        layer.setRenderOnIdle(renderOnIdle);

        layer.setVideoOption(videoOption);
        if(isRenderThread()){
            layer.ensureEffects();
            addLayerToRender(layer);       //如果是渲染线程,直接添加,反之放入到待添加列表中.
        }else{  // 其他的子线程处于异步状态
    			synchronized (pendingAddLayers) {
					pendingAddLayers.add(layer);
				}
                layer.isReadyToDraw();
        }

        //随时计算图层的平均帧率.
        if(videoOption.mediaInfo.vFrameRate<=31.0f && videoOption.mediaInfo.vFrameRate>=20.0f){
            int oneFrameTime=(int)videoOption.mediaInfo.vFrameRate;
            if((oneFrameTime+0.5f)> 45)
                oneFrameTime/=2;

            frameRateSum+=oneFrameTime;
            frameRateSamples++;
        }

        //如果视频有声音,需要叠加.
        if(videoOption.mediaInfo.hasAudio() &&  videoOption.audioVolume>0.0f){


            // Audio length is the shorter of the display span and the cut span. A layer shown from
            // 0 to 10000000 with a cut from 2000000 to 6000000 adds 4000000 us of audio, read from
            // offset 2000000 and placed at startTimeUs.
            long  selectTimeUs=endTimeUs-startTimeUs; // 选的时间
            //保证选的需要播放的时间小于视频声音的时间,否则的话,设置为声音文件的时间.
            long needAddTimeUs=MathUtil.min(selectTimeUs, videoOption.cutEndUs - videoOption.cutStartUs);
            AudioLayer audioLayer= audioManager.addAudioLayer(videoOption.getAudioPath(), startTimeUs, videoOption.cutStartUs, needAddTimeUs);
            if(audioLayer!=null){
                audioLayer.setLooping(videoOption.looping);
                audioLayer.setVolume(videoOption.audioVolume);
            }
        }
        // A scaled size within 10 pixels of the pad size snaps to the pad size, so a 712-wide
        // layer on a 720 pad is scaled to exactly 720.
        float  scaleWidth=layer.getLayerWidth();
        float  scaleHeight=layer.getLayerHeight();
        if(MathUtil.abs(layer.getPadWidth()-layer.getLayerWidth() )<10){
            scaleWidth=layer.getPadWidth();
        }
        if(MathUtil.abs(layer.getPadHeight()-layer.getLayerHeight() )<10){
            scaleHeight=layer.getPadHeight();
        }
        layer.setScaledValue(scaleWidth,scaleHeight);
        layer.addDisplayTimeRange(startTimeUs, endTimeUs);

        return layer;
    }
    /**
     * gifAsset is dereferenced without a null check; otherwise it follows the same
     * direct-or-queued insertion as the other adders.
     */
    public GifLayer addGifLayer(LSOGifAsset gifAsset, long startTimeUs, long endTimeUs){
        GifLayer   layer=new GifLayer(gifAsset.path, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if(isRenderThread()){
            layer.ensureEffects();
            this.addLayerToRender(layer);       //如果是渲染线程,直接添加,反之放入到待添加列表中.
        }else{  // 其他的子线程处于异步状态
  			synchronized (pendingAddLayers) {
					pendingAddLayers.add(layer);
			}
            layer.isReadyToDraw();
        }
        layer.addDisplayTimeRange(startTimeUs, endTimeUs);
        return layer ;
    }

    /**
     * 根据文件路径,增加一个Gif图层.
     * @param gifPath gif文件的路径.
     * @param startTimeUs 开始时间
     * @param endTimeUs 结束时间
     * @return GifLayer层对象.
     */
    public GifLayer addGifLayer(String gifPath, long startTimeUs, long endTimeUs ){
        GifLayer   layer=new GifLayer(gifPath, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if(isRenderThread()){
            layer.ensureEffects();
            this.addLayerToRender(layer);       //如果是渲染线程,直接添加,反之放入到待添加列表中.
        }else{  // 其他的子线程处于异步状态
 			synchronized (pendingAddLayers) {
					pendingAddLayers.add(layer);
			}
            layer.isReadyToDraw();
        }

        layer.addDisplayTimeRange(startTimeUs, endTimeUs);
        return layer ;
    }
    /**
     * 根据资源id,增加一个Gif图层.
     * @param resId 需要播放的gif的资源id.
     * @param startTimeUs 开始时间
     * @param endTimeUs 结束时间
     * @return GifLayer层对象.
     */
    public GifLayer addGifLayer(int resId, long startTimeUs, long endTimeUs){
        // Loads the GIF through the Context, so this overload needs a non-null context from the
        // constructor.
        GifLayer   layer=new GifLayer(context, resId, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if(isRenderThread()){
            layer.ensureEffects();
            this.addLayerToRender(layer);       //如果是渲染线程,直接添加,反之放入到待添加列表中.
        }else{  // 其他的子线程处于异步状态
  			synchronized (pendingAddLayers) {
					pendingAddLayers.add(layer);
			}
            layer.isReadyToDraw();
        }

        layer.addDisplayTimeRange(startTimeUs, endTimeUs);
        return layer;
    }



    /**
     * Creates a pad-sized canvas layer with no display range set here.
     */
    public CanvasLayer addCanvasLayer(){

	        CanvasLayer   layer=new CanvasLayer(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
	        if(isRenderThread()){
					layer.ensureEffects();
					addLayerToRender(layer);       //如果是渲染线程,直接添加,反之放入到待添加列表中.
		        }else{  // 其他的子线程处于异步状态
	  			synchronized (pendingAddLayers) {
						pendingAddLayers.add(layer);
				}
	            layer.isReadyToDraw();
		     }
            return layer;
    }
    /**
     * Reads the list without locking and counts only layers already applied; queued additions are
     * not included.
     */
    public  int getLayerSize(){
    		if(layers!=null)
    			return  layers.size();
    	    return 0;
    }


    /**
     * Resets the signal flag before starting the thread so that no earlier signal can release the
     * wait. It blocks until run() signals either a prepared encoder or a failed prepare. Calling
     * it while running does nothing.
     */
    public void setup(){

        if (!running) {
            keepRunning = true;
            signalFlag = false;
            new Thread(this).start();
            waitForSignal();
        }
    }

    /**
     * Returns null when either path is null. Unless silent is set, the color video's audio is
     * added from offset 0 for the display span and looped.
     */
    public MVCacheLayer addMVLayer(String colorPath, String maskPath, long startTimeUs,
                                     long endTimeUs, boolean silent){
        if (colorPath == null || maskPath == null)
            return null;
        MVCacheLayer   layer=new MVCacheLayer(colorPath, maskPath, width, height, DrawPadUpdateMode.AUTO_FLUSH);

        if(isRenderThread()){
            layer.ensureEffects();
            this.addLayerToRender(layer);          //如果是渲染线程,直接添加,反之放入到待添加列表中.
        }else{  // 其他的子线程处于异步状态
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.isReadyToDraw();
        }

        if(layer.videoSource.hasAudio() && !silent){
            AudioLayer audioLayer= audioManager.addAudioLayer(layer.videoSource.filePath,
                    startTimeUs, 0, (endTimeUs-startTimeUs));
            if(audioLayer!=null){
                audioLayer.setLooping(true);
            }
        }
        layer.addDisplayTimeRange(startTimeUs, endTimeUs);
        return layer ;
    }
    /**
     * Same as the path overload, taking both paths from the asset.
     */
    public MVCacheLayer addMVLayer(LSOMVAsset mvAsset, long startTimeUs, long endTimeUs,
                                     boolean silent){
        if (mvAsset == null) {
            return null;
        }
        MVCacheLayer layer = new MVCacheLayer(mvAsset.colorPath, mvAsset.maskPath, width, height, DrawPadUpdateMode.AUTO_FLUSH);

        if (isRenderThread()) {
            layer.ensureEffects();
            this.addLayerToRender(layer);          //如果是渲染线程,直接添加,反之放入到待添加列表中.
        } else {  // 其他的子线程处于异步状态
  			synchronized (pendingAddLayers) {
					pendingAddLayers.add(layer);
			}
            layer.isReadyToDraw();
        }

        if (layer.videoSource.hasAudio() && !silent) {
            AudioLayer audioLayer = audioManager.addAudioLayer(layer.videoSource.filePath,
                    startTimeUs, 0, (endTimeUs - startTimeUs));
            if (audioLayer != null) {
                audioLayer.setLooping(true);
            }
        }
        layer.addDisplayTimeRange(startTimeUs, endTimeUs);
        return layer;
    }
	/**
	 * Builds an FFmpeg-style command with two inputs, copies both streams without re-encoding, and
	 * overwrites dstPath with -y. It reports success only if the exit code is 0 and the output
	 * file exists.
	 */
	private static boolean  mixAudioVideo(String videoPath,String audioPath ,String dstPath){
			
    		List<String>  cmdList=new ArrayList<String>();
    		cmdList.add("-i");
    		cmdList.add(videoPath);
    		
    		cmdList.add("-i");
    		cmdList.add(audioPath);
    		
    		
    		cmdList.add("-vcodec");
    		cmdList.add("copy");
    		cmdList.add("-acodec");
    		cmdList.add("copy");

    		cmdList.add("-y");
    		cmdList.add(dstPath);
    		
    		String[]  command=new String[cmdList.size()];
    		for(int i=0;i<cmdList.size();i++){
    			command[i]=cmdList.get(i);
    		}
    		
    		int exeCode= new BoxVideoEditor().executeVideoEditor(command);	
    		if(exeCode==0 && FileUtils2.fileExist(dstPath)){
    			return  true;
    		}else{
    			return  false;
    		}
    }

    /**
     * Set true only in run()'s exception handler; after that, cancel() and release() return
     * without waiting.
     */
    private AtomicBoolean  released=new AtomicBoolean(false);

    private boolean cancelled = false;


	/**
	 * Sets every layer's time and posts the update and progress callbacks before drawing. If
	 * beginDraw fails, it posts error -105 and skips drawing and encoding for this frame.
	 */
	private  void  renderFrame(long ptsUs){
		
		for  (Object obj : layers) {
			Layer  layer=(Layer)obj;
			layer.setTimeUs(ptsUs);
		}
		
		postUpdate(ptsUs);
		postProgress(ptsUs);
		
		if(!LayerShader.beginDraw(padBgRed, padBgGreen, padBgBlue, padBgAlpha, 6)){
			postError(-105);
			return;
		}

		 // Canvas layers' animations run in a first pass. A second pass runs the remaining
		 // animations and draws every layer in list order.
		 synchronized (this) {
			 
    		 if(encoder!=null){
                 for  (Object obj : layers) {
                     Layer  layer=(Layer)obj;  //如果是CanvasLayer,先绘制，这样所有layer在上面
                     if(layer instanceof CanvasLayer){
                         layer.runOldAnimations();
                     }
                 }
                 
                 for  (Object obj : layers) {
                     Layer  layer=(Layer)obj;
                     if(!(layer instanceof CanvasLayer)){
                         layer.runOldAnimations();
                     }
                     layer.setTimeUs(ptsUs);
                     layer.draw2();
                 }
    		 }
		}
		 
		 LayerShader.endDraw();

		 
		 if(encoder!=null){
             // Clamps the last frame. At 30 fps with a duration of 10010000, frame 301 has a
             // timestamp of 10033333 and is encoded at 10010000; the loop then ends.
             if(ptsUs > durationUs){
                 ptsUs =durationUs;
             }
			 encoder.encodeFrame(ptsUs);
		 }
		 
		 encoderFinished=false;
	}
    /**
     * Only one position change can be pending at a time; later requests are dropped until this one
     * is applied.
     */
    private LayerPositionChange  pendingPositionChange=null;
    private  Layer  pendingBottomLayer=null,pendingTopLayer=null;

    /**
     * Keeps each layer's stored index equal to its list position; it must run after every insert,
     * remove or swap.
     */
    private void updateLayerIndexes() {
        for (int i=0;i< layers.size();i++) {
            Layer  layer= (Layer)layers.get(i);
            layer.setIndexLayerInDrawPad(i);
        }
    }

    /**
     * Order is fixed: remove-all, single removals, additions, then reordering. A layer removed
     * before its queued addition is applied is dropped from that queue.
     */
    private void applyPendingLayerChanges() {

        // Lock order here is the removal queue, then layers or the addition queue; layerLock is
        // always taken last. A remove-all also discards queued single removals, but queued
        // additions are still applied afterwards.
        synchronized (pendingRemoveLayers) {
        	
        		if(removeAllPending){
        			
        			 synchronized (layers) {
        				 
                         int  count=layers.size();
                         if(count>0){
                             for(int i=count-1;i>=0;i--){
                                 Layer  layer=(Layer)layers.get(i);
                                 layer.release();
                                 layers.remove(i);
                             }
                             layers.clear();
                         }
					}
                     pendingRemoveLayers.clear();
                     removeAllPending=false;      		
        		}
        	
        	
        	
        		if (pendingRemoveLayers.size() > 0) {
                    for ( int i=pendingRemoveLayers.size()-1;i>=0;i--) {
                        Object obj = pendingRemoveLayers.get(i);
                        Layer  layer = (Layer) obj;
                        
                        synchronized (layers) {
                               if (layers.contains(layer)) {
                                   layers.remove(layer);
                                   updateLayerIndexes();
                               }
						}
                        
                        synchronized (pendingAddLayers) {
                            pendingAddLayers.remove(layer);
                        }
                        layer.release();
                        pendingRemoveLayers.remove(i);
                        
                    }
                    pendingRemoveLayers.clear();
        		}
        }
        
 

        synchronized (pendingAddLayers) {
            if (pendingAddLayers.size() > 0) {
                for (int i = 0; i < pendingAddLayers.size(); i++) {
                    Object obj = pendingAddLayers.get(i);
                    Layer  layer = (Layer) obj;
                    
                    // Sub-layers get user layout instead of ensureEffects, which matches the
                    // direct path in addSubLayer.
                    if (layer instanceof SubLayer) {
                        ((SubLayer) layer).setLayoutByUser(true);
                    } else {
                        layer.ensureEffects();
                    }
                    
                    addLayerToRender(layer);
                }
                pendingAddLayers.clear();
            }
        }

        synchronized (layerLock) {

            if (pendingPositionChange != null) {
            	
                LayerPositionChange change = pendingPositionChange;
                if (null != change) {
                    synchronized (layers) {
                        // Mode 0 moves the layer to the given index only if the index is below the
                        // size; with 3 layers, position 2 puts it on top and position 3 is
                        // rejected with an error log.
                        if (change.mode == 0
                                && change.layer != null
                                && layers.contains(change.layer) && layers.size()>change.position) {
                            	layers.remove(change.layer);
                            	 layers.add(change.position, change.layer);
                            	 updateLayerIndexes();
                        } else if (change.mode == 1 && change.layer != null && change.targetLayer != null
                                && layers.contains(change.layer) && layers.contains(change.targetLayer)) {

                            int oldIdx = layers.indexOf(change.layer);
                            int desIdx = layers.indexOf(change.targetLayer);
                            Collections.swap(layers, oldIdx, desIdx);
                            updateLayerIndexes();
                        } else {
                            LSOLog.e("DrawPadAllRunnable2 change Layer Position error.");
                        }
                    }
                }
                pendingPositionChange = null;
            }

            // Bottom moves are applied before top moves, so a layer requested for both ends up on
            // top.
            if(pendingBottomLayer!=null){
            		Layer   layer=pendingBottomLayer;
            		        synchronized (layers) {
		                    if (layers.contains(layer)) {
		                        layers.remove(layer);
		                        layers.add(0, layer);
		                        updateLayerIndexes();
		                    }
					}
                        
                   pendingBottomLayer=null;
            }
            
            if(pendingTopLayer!=null){
            	 	 	Layer   layer=pendingTopLayer;
            	 	 	 synchronized (layers) {
			                    if (layers.contains(layer)) {
			                        layers.remove(layer);
			                        layers.add(layer);
			                        updateLayerIndexes();
			                    }
					}
                	 
                pendingTopLayer=null;
            }
 
        }

    }
    
    
    /**
     * Runs on the render thread at shutdown without taking locks. It releases queued additions,
     * queued removals and the active layers, each from last to first.
     */
    private void  releaseLayers(){
    	
      	if (pendingAddLayers.size() > 0) {
            for (int i=pendingAddLayers.size() -1;i >=0;i--) {
                Layer layer=  (Layer)pendingAddLayers.get(i);
                layer.release();
                pendingAddLayers.remove(i);
            }
            pendingAddLayers.clear();
        }
      	
      	if (pendingRemoveLayers.size() > 0) {
            for (int i=pendingRemoveLayers.size() -1;i >=0;i--) {
                Layer layer=  (Layer)pendingRemoveLayers.get(i);
                layer.release();
                pendingRemoveLayers.remove(i);
            }
            pendingRemoveLayers.clear();
        }
      	
        if (layers.size() > 0) {
            for (int i=layers.size()-1;i >= 0;i--) {
                Layer layer=  (Layer)layers.get(i);
                layer.release();
                layers.remove(i);
            }
            layers.clear();
        }
	}
    
    /**
     * Lets each layer apply its own pending property changes before structural changes are made to
     * the list.
     */
    private void updateLayers() {
        for (Object obj : layers) {
            Layer layer = (Layer) obj;
            layer.applyPendingChanges();
        }
    }
    
    /**
     * Runs before every rendered frame and calls releaseFilterNodes on each MV, MV-cache and GIF
     * layer.
     */
    private void updateAnimatedLayers() {
        for (Object obj : layers) {
            Layer layer = (Layer) obj;
            if(layer instanceof MVLayer){
                ((MVLayer)layer).releaseFilterNodes();
            }
            if(layer instanceof MVCacheLayer){
                ((MVCacheLayer)layer).releaseFilterNodes();
            }  
            if(layer instanceof GifLayer){
                ((GifLayer)layer).releaseFilterNodes();
            }
        }
    }

    /**
     * Appends the layer on top; a layer already in the list is ignored, so repeated adds do not
     * duplicate it.
     */
    private void addLayerToRender(Layer layer) {
        synchronized (layers) {
            if (!layers.contains(layer)) {
            	  layers.add(layer);
            	  updateLayerIndexes();
            }
        }
    }

    /**
     * Marks the layer deleted at once, but unlinks and releases it only on the render thread's
     * next change pass.
     */
    public void  removeLayer(Layer layer){
    	if(layer!=null){
    			  layer.markDeleted();
	            synchronized (pendingRemoveLayers) {
	            	pendingRemoveLayers.add(layer);
	            }
    		
    	}
    }
    
    /**
     * Sets the flag under the same monitor as the removal queue, so the flag and the queue are
     * processed together.
     */
    public void  removeAllLayer(){
    	 synchronized (pendingRemoveLayers) {
    		 removeAllPending=true;
    	}
    }
    /**
     * renderThread is null until run() starts, so any call made before then takes the queued path.
     */
    private boolean isRenderThread() {
        return Thread.currentThread() == renderThread;
    }
    /**
     * Ignored if another position change or swap is still pending.
     */
    public void  changeLayerPosition(Layer layer, int position){
    	
    	  synchronized (layerLock) {
              if (pendingPositionChange == null) {
            	  pendingPositionChange = new LayerPositionChange(layer, position);
              }
              
    	  }
        
    }

    public void   swapTwoLayerPosition(Layer  srcLayer,Layer   dstLayer){
        synchronized (layerLock) {
            if (pendingPositionChange == null) {
                pendingPositionChange = new LayerPositionChange(srcLayer, dstLayer);
            }
        }
    }
    /**
     * Overwrites any earlier bottom request that has not been applied yet.
     */
    public void   bringToBack(Layer  layer){
        synchronized (layerLock) {
        	pendingBottomLayer=layer;
        }
    }
    
    /**
     * Overwrites any earlier top request that has not been applied yet.
     */
    public void   bringToFront(Layer  layer){
        synchronized (layerLock) {
        	pendingTopLayer=layer;
        }
    }
	/**
	 * Creates a layer fed with raw data of the given size, scaled onto the pad, using the usual
	 * direct-or-queued insertion.
	 */
	public DataLayer addDataLayer(int dataWidth, int dataHeight,
			long startTimeUs, long endTimeUs) {

		DataLayer layer = new DataLayer(dataWidth, dataHeight, width, height,
				null, DrawPadUpdateMode.AUTO_FLUSH);

		if (isRenderThread()) {
			layer.ensureEffects();
			this.addLayerToRender(layer);
		} else { // 其他的子线程处于异步状态
			synchronized (pendingAddLayers) {
				pendingAddLayers.add(layer);
			}
			layer.isReadyToDraw();
		}

		layer.addDisplayTimeRange(startTimeUs, endTimeUs);

		return layer;
	}


	/**
	 * Needs the Context and frames of the given YUV size; it is inserted like the other layers.
	 */
	public   YUVLayer  addYUVLayer(int yuvWidth, int yuvHeight, long startTimeUs,
			long endTimeUs) {
		YUVLayer yuvLayer = new YUVLayer(context,yuvWidth, yuvHeight, width, height, null,
				DrawPadUpdateMode.AUTO_FLUSH);

		if (isRenderThread()) {
			yuvLayer.ensureEffects();
			this.addLayerToRender(yuvLayer);
		} else { // 其他的子线程处于异步状态
			synchronized (pendingAddLayers) {
				pendingAddLayers.add(yuvLayer);
			}
			yuvLayer.isReadyToDraw();
		}

		yuvLayer.addDisplayTimeRange(startTimeUs, endTimeUs);

		return yuvLayer;
	}

    /**
     * Sets no display range. It returns false only for a null layer, and it is queued when called
     * from another thread.
     */
    public   boolean   addSubLayer(SubLayer layer){
        if(layer!=null){
            if(isRenderThread()){
                    layer.setLayoutByUser(true);
                    addLayerToRender(layer);
            }else{  // 其他的子线程处于异步状态
                    synchronized (pendingAddLayers) {
                        pendingAddLayers.add(layer);
                    }
            }
            return  true;
        }else{
            return false;
        }
    }

    /**
     * Non-blocking: it only lets the render thread leave the pre-start loop, and does nothing if
     * the thread is not running.
     */
    public boolean start(){
        if(running){
            keepRunning=false;
        }
        return encoderReady;
    }
    @Override
    public void run() {

        try {

            if(checkDrawPadSize){
                width=MathUtil.alignSize(width);
    		    height=MathUtil.alignSize(height);
            }
 
            renderThread=Thread.currentThread();
            // A bitrate of 0 is replaced with a suggestion based on the pad area; any other value
            // is used as given.
            int res=encodeBitrate==0 ? MathUtil.suggestBitrate(width*height, encodeBitrate) :  encodeBitrate;
            encodeBitrate=res;
			encoder=new MediaEncoder();
			encoder.init();
			outputPath= FileUtils2.createFilePath();


            int fps=frameRate==0 ? 25 : frameRate;


			encoderReady=encoder.prepare(width,height, encodeBitrate, fps, outputPath);
            // On a failed prepare, the signal still releases setup(), but running stays false, so
            // addVideoLayer refuses new layers.
            if(!encoderReady){
                notifySignal();
                return ;
            }
			
            MathUtil.beginTask("DrawPadAllExecute2");
            encoder.makeCurrent();
            GlUtil.clearColor(padBgRed, padBgGreen, padBgBlue, padBgAlpha);
            GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);
            running=true;
            encoderReady=true;
            // Releases setup() only once running and encoderReady are both true.
            notifySignal();


			GlRenderer.init(width, height);
			GlUtil.clearColor(padBgRed, padBgGreen, padBgBlue, padBgAlpha);
            GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);
            LayerShader.prepare();


			// 等待start()被调用,期间只处理图层的增删.
			while (keepRunning && running) {
                // Repeats without pausing, applying only layer changes and drawing nothing until
                // start() clears keepRunning.
                updateLayers();
                applyPendingLayerChanges();
			}

            if(audioManager!=null){
                hasAudioTrack = audioManager.encodeAudio();
            }
            if(running && encoder!=null && !encoder.isStarted()){
                encoder.start();
            }
			
			long  drawPTSUS=0;
			long  ptsUs=0;

			frameIndex=0;
            // Integer average: layers at 25 and 30 fps give 55/2 = 27.
            if(frameRateSum>0 && frameRateSamples>0 && frameRate==0){
                frameRate = frameRateSum/ frameRateSamples;
                LSOLog.d("set DrawPadAllExecute2 frame rate is :" + frameRate);
            }
			while (running  && drawPTSUS <= durationUs) {
                updateLayers();
                applyPendingLayerChanges();
    				if(layers.size()>0){
    					
                        // At 27 fps, frame 27 gets a timestamp of 27000000/27 = 1000000 us; the
                        // arithmetic is done in long.
                        long frameTime = frameIndex*1000000L;
                        ptsUs = (frameRate == 0) ?  (frameTime/25) : (frameTime/frameRate);
                        drawPTSUS =  ptsUs;
    					updateAnimatedLayers();
    					renderFrame(drawPTSUS);

                        // A drain result of -2 is treated as fatal: it posts -101 and stops the
                        // loop.
                        if (encoder!=null && !encoderFinished && encoder.drainEncoder() == -2L) {
                            postError(-101);
                            running=false;
                        }
                        frameIndex++;
                }else{
                    // With no layers, frameIndex does not advance, so the output timeline waits
                    // until a layer is present.
                    MathUtil.sleepMs(2);

                        if(layers.size() == 0 ){
                            noLayerCount++;
                            // The integer division gives 0 for counts 1 through 1999, so the
                            // warning is logged on each of those iterations.
                            if((noLayerCount/2000) ==0){
                                LSOLog.w("drawpad container is not Run.  no layer..");
                            }
                        }
                }
			}
			// Teardown runs in this order: shader, encoder stop, layers, then encoder release.
			LayerShader.release();
            if(encoder!=null){
                encoder.stop();
            }
            releaseLayers();
			
            if(encoder!=null){
                encoder.release();
                encoder=null;
            }
            running=false;
            // A cancelled job deletes the video file; the audio manager is released only when an
            // audio track was encoded.
            if(cancelled){ //如果是取消.
            	FileUtils2.deleteFile(outputPath);
                if(hasAudioTrack && audioManager !=null){
                    audioManager.release();
                    audioManager =null;
                    hasAudioTrack=false;
                }
            }else{
                // On a successful mux, both intermediate files are deleted and the muxed path is
                // reported. On a failed mux, only the audio file is deleted and the silent video
                // is reported.
                if(hasAudioTrack){ //如果有声音,叠加声音.
                    String  audioPath = audioManager.getAudioPath();
                    String  dstPath= FileUtils2.createFilePath();
                    boolean  mixE = mixAudioVideo(outputPath, audioPath, dstPath);
                    if(mixE){
                        FileUtils2.deleteFile(outputPath);
                        FileUtils2.deleteFile(audioPath);
                        postCompleted(dstPath);
                    }else{
                    	FileUtils2.deleteFile(audioPath);
                        postCompleted(outputPath);
                    }
                }else{
                    postCompleted(outputPath);
                }
                
            }
        	
        	MathUtil.endTask("DrawPadAllExecute2");
            // Releases a cancel() or release() caller that is waiting for the thread to finish.
            notifySignal();
		} catch (Exception e) {
            // Any exception cleans up GL, layers and the encoder, deletes the partial output,
            // posts -101, and marks the instance released.
            LSOLog.e("DrawPadAllRunnable2 run is error!!!",e);
            LayerShader.release();
            releaseLayers();
            try {
                if(encoder!=null){
                    encoder.release();
                    encoder=null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            FileUtils2.deleteFile(outputPath);
            running=false;
            encoderReady =false;
            postError(-101);
            notifySignal();
            e.printStackTrace();
            released.set(true);
		}
    }
 

    private   Thread   renderThread = null;



    /**
     * A one-shot latch: notifySignal sets the flag and wakes one waiter, and waitForSignal
     * consumes it. Interrupts are swallowed, so waiting continues until the flag is set.
     */
    private   final   Object signalLock = new Object();
    private   volatile boolean signalFlag=false;
    private void notifySignal() {
        synchronized (signalLock) {
            signalFlag = true;
            signalLock.notify();
        }
    }
    private void waitForSignal() {
        synchronized (signalLock) {
            while (!signalFlag) {
                try {
                    signalLock.wait();
                } catch (final InterruptedException e) {
                }
            }
            signalFlag = false;
        }
    }

}
