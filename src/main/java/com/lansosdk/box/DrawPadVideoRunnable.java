/*
 * Turns one source video into an edited output file. A background thread decodes the video as the
 * main layer, draws extra bitmap, GIF, video, canvas and other layers over it with OpenGL, and
 * encodes the result. Callers set time ranges, duration, bitrate and audio before calling
 * startDrawPad, which starts the thread and blocks until setup has succeeded or failed. Layers
 * added or removed from other threads are queued and applied on the drawing thread at the start of
 * each loop pass. When decoding ends, the encoded video is muxed with the mixed or extracted audio
 * through editor commands, and temp files are deleted.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable whose run() is the drawing thread itself; startDrawPad creates the Thread, so run()
 * executes once per start and owns the GL context, the encoder and the attached layer list.
 */
public class DrawPadVideoRunnable extends DrawPad  implements Runnable{


        /**
         * Replaced by the path of a copied file in prepareMedia when the media info cannot read
         * the source's pixel format.
         */
        private  String sourcePath=null;  // 视频的路径.
        /**
         * When there is audio to mux, the encoder writes to tempVideoPath and this path receives
         * only the final muxed file.
         */
        private  final String outputPath;//视频的输出路径.

        private int videoWidth; //视频的宽度.
        private int videoHeight;//视频的高度.
        private int encoderBitrate=0;//编码码率.
        private MediaEncoder encoder; //编码器.
        /**
         * Offset into the source in microseconds; it is used for the main audio layer in
         * prepareMedia, for the video layer, and as the -ss value of the audio extraction.
         */
        private long startTimeUs=0;//视频位于源的开始时间.
        /**
         * Zero means "to the end of the source"; a positive value caps the audio extraction (-t),
         * the main audio layer end and the render loop in renderFrame.
         */
        private long durationTimeUs=0;//视频的时长.
        private float frameRate=25.0f;//帧率.
        private BoxMediaInfo mediaInfo;
        
        private LanSongFilter videoFilter=null;
        private AudioPad audioPad=null;
        
        /**
         * Layers queued by removeLayer from any thread; this list's monitor also guards
         * removeAllPending, and applyPendingChanges empties it on the drawing thread.
         */
        private ArrayList removeLayers; //待删除的层的列表.
        /**
         * Layers created off the drawing thread wait here until applyPendingChanges runs
         * ensureEffects and attachLayer on them with the GL context current.
         */
        private ArrayList addLayers; //待添加的层的列表.
        
        
        /**
         * Monitor for the frameSignaled handshake between the caller thread (startDrawPad, stop
         * and cancel calls) and run().
         */
        private final Object frameLock=new Object();
        private boolean removeAllPending;//删除全部
        private volatile boolean frameSignaled=false; //信号位
       
        private Thread drawThread; 
        private boolean startSuccess=false; //是否开始成功. 
        
        
        /**
         * Set only when an addAudioLayer call returns a layer; if it is still false when run()
         * starts, the whole audioPad, including the main audio layer, is released.
         */
        private boolean hasAudioLayer=false;   //默认是没有音频层的.
        
        private AudioTrackLayer mainAudioLayer=null;
        private VideoLayer mainVideoLayer; //视频层.
        
        /**
         * Checks each presentation time before a frame is encoded; renderFrame drops frames that
         * it rejects.
         */
        private TextHolder ptsChecker = new TextHolder(" ");
        private String convertedPath=null;  //格式不支持时, 复制后的存放路径
        private String tempVideoPath=null; //第一个临时视频的路径.
        private String tempAudioPath=null;//第一个临时音频的路径. 
        private String extractedAudioPath;

        private boolean running=false; //是否开始运行. 当该值为false的时候, 外部可以修改层.
        /**
         * Read after the loop: when true, the mixed-audio mux and the completion message are
         * skipped.
         */
        private boolean cancelled=false; //是否被取消. 当该值为true的时候, 线程结束, 但不保存视频.
       
        /**
         * Passed unchanged to every layer constructor; setUpdateMode does not change it.
         */
        private DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;
        /**
         * Time-range lists are read only in setupVideoLayer inside run(), so ranges must be set
         * before startDrawPad; the List-taking setters may replace them with null, which
         * setupVideoLayer tolerates.
         */
        private List stretchRanges=new ArrayList();
        private List freezeRanges=new ArrayList();
        private List repeatRanges=new ArrayList();

        
        public DrawPadVideoRunnable(Context ctx, String srcFile, int videoW, int videoH, int bitrate,LanSongFilter filter,String output) {
                // Everything up to prepareMedia only stores settings; the media analysis and the
                // AudioPad are created here, while the encoder and GL work wait for run().
                super(ctx, videoW, videoH);
                sourcePath=srcFile;      
                
                removeLayers=new ArrayList();   //待删除的层的列表.
    			addLayers=new ArrayList(); //待添加的层的列表.
    			
    			videoFilter=filter;
    			encoderBitrate=bitrate;
    			outputPath=output;
    			
                // startTimeUs is still 0 here, so the main audio layer built by prepareMedia
                // starts at the source's beginning unless the other constructor is used.
                prepareMedia();//进行多媒体信息的分析
        }

        public DrawPadVideoRunnable(Context ctx, String srcFile,long startTimUs, int videoW, int videoH, int bitrate,LanSongFilter filter,String output) {
                super(ctx, videoW, videoH);
                sourcePath=srcFile;      
                
                removeLayers=new ArrayList();   //待删除的层的列表.
    			addLayers=new ArrayList(); //待添加的层的列表.
    			
    			videoFilter=filter;
    			encoderBitrate=bitrate;
    			outputPath=output;
    			
                // Set before prepareMedia so that the main audio layer, and the silent track's
                // length when the source has no audio, both start from this offset.
                this.startTimeUs=startTimUs;
                
                prepareMedia();//进行多媒体信息的分析
        }
       
        /*
         * 更新除视频层之外的所有层;
         * 返回值是最后一个被检查的视频层是否可以更新.
         */
        private boolean updateOtherLayers()
        {
             // Refreshes the textures of every attached layer except the main video layer and
             // initialises canvas layers. The returned flag is the canUpdate result of the last
             // non-main VideoLayer in list order, or false when there is none; run() ignores it.
             boolean isReady=false;
             for(Layer layer:(ArrayList<Layer>)layers)
             {
                if(layer != mainVideoLayer)
                {
                    if(layer instanceof VideoLayer)
                    {
                    isReady= ((VideoLayer)layer).canUpdate();
                    ((VideoLayer)layer).updateFrameTexture();
                    }
                    
                    if(layer instanceof CanvasLayer)
                    {
                       ((CanvasLayer)layer).onInit();
                    }
                }
             }
             return isReady;
        }
        
        
        private static int muxAacAudioVideo(String videoPath,String audioPath,String output){
            // Builds an editor command with the audio file as input 0 and the video as input 1,
            // maps the audio from 0 and the video from 1, and stream-copies both. The
            // aac_adtstoasc bitstream filter converts ADTS-framed AAC, as produced by the raw .aac
            // extraction, to the form an MP4 container stores. The editor's return code is passed
            // back; callers ignore it.
            List<String> cmdList =new ArrayList();
            cmdList.add("-i");
            cmdList.add(audioPath);
            cmdList.add("-i");
            cmdList.add(videoPath);
            cmdList.add("-map");
            cmdList.add("0:a");
            cmdList.add("-map");
            cmdList.add("1:v");
            
            cmdList.add("-acodec");
            cmdList.add("copy");
            cmdList.add("-vcodec");
            cmdList.add("copy");
            cmdList.add("-absf");
            cmdList.add("aac_adtstoasc");
            cmdList.add("-y");
            cmdList.add(output);
            String[] command = new String[cmdList.size()];
            for (int i = 0; i < cmdList.size(); i++) {
                command[i] = (String) cmdList.get(i);
            }
            BoxVideoEditor ffmpeg=new BoxVideoEditor();
            return ffmpeg.executeVideoEditor(command);
        }
        
        private int muxWithDuration(String videoPath,String audioPath,String output){
        	  List<String> cmdList =new ArrayList();
              cmdList.add("-i");
              cmdList.add(videoPath);
              cmdList.add("-i");
              cmdList.add(audioPath);
              
              // lastPtsUs is the last encoded timestamp, so the muxed output is trimmed to the
              // video length and a longer audio track is cut off.
              long durationUs=this.lastPtsUs;
             
              if(durationUs>0){
            	  // The value is in seconds despite the variable name: 12,340,000 µs gives 12.34,
            	  // so "-t 12.34" is added; one second or less adds no -t and keeps the full
            	  // length.
            	  float durationMs=(float)(durationUs/(1000f*1000f));

            	  if(durationMs>1){
            		  cmdList.add("-t");
            		  cmdList.add(String.valueOf(durationMs));
            	  }
              }
              cmdList.add("-vcodec");
              cmdList.add("copy");
              cmdList.add("-acodec");
              cmdList.add("copy");
              cmdList.add("-y");
              cmdList.add(output);
              String[] command = new String[cmdList.size()];
              for (int i = 0; i < cmdList.size(); i++) {
                  command[i] = (String) cmdList.get(i);
              }
              
              BoxVideoEditor ffmpeg=new BoxVideoEditor();
              return ffmpeg.executeVideoEditor(command);
        }
       
        
        /**
    	 * 当在非GL线程中, 构建BitmapLayer,VideoLayer时; 因为在初始化的时候,要重新生成新的纹理. 由于非GL线程的context没有,所有出现EGL BAD PRARM的错误.
    	 * 
    	 * 所以放到GL执行.
    	 * @return true表示在GL线程中,false表示不在GL线程中.
    	 */
    	private boolean refreshLayerIndices()
    	{
    		// True only on the thread that run() stored in drawThread. Layer-adding methods use it
    		// to decide whether to attach at once or to queue, because creating textures needs the
    		// GL context that run() made current.
    		return  (Thread.currentThread() == drawThread);
    	}
    	
    	

        private void prepareMedia() {
                // prepare() fills codec sizes, rotation, durations and the codec names that run()
                // and setupVideoLayer read later.
                mediaInfo = new BoxMediaInfo(sourcePath);
                mediaInfo.prepare();
                
                // A null pixel format means the file could not be parsed, so a copy is analysed
                // instead and becomes the decode source for everything after this.
                if(mediaInfo.vPixelFmt==null){ //说明mediainfo不支持该格式. 需要先转换.
                	convertedPath=FileCopyUtil.copyFile(sourcePath);
                	
                	LSOLog.warningCopyFile();
                	
                	mediaInfo =new MediaFileInfo(convertedPath);
                	mediaInfo.prepare();
                	
                	sourcePath=convertedPath;
                }
                
                audioPad=new AudioPad(context);

                //如果没有音频,则默认添加一个空音频, 时长和视频, 或指定的时长相等; 
                AudioLayer audioLayer;
                // Without a source audio track, a silent main track is generated so that the audio
                // pad always has a main layer. Example: vDuration 10 s and startTimeUs 2,000,000
                // give 10 − 2 = 8 s of silence, passed with 44100.
                if(!mediaInfo.hasAudio()){//如果没有音频
                	if(durationTimeUs>0){
                		audioLayer=audioPad.addMainAudio((durationTimeUs/(1000f*1000f)),44100);
                	}else{
                		float fstartTime=(startTimeUs/(1000f*1000f));
                		float minus=mediaInfo.vDuration - fstartTime;
                		audioLayer=audioPad.addMainAudio(minus,44100);
                	}
                }else{
                	// aDuration is in seconds; 5.5 s becomes 5,500,000 µs for the main audio layer
                	// read from the source at startTimeUs.
                	long newDur=(long)(mediaInfo.aDuration*1000.0f*1000.0f);
                    audioLayer =audioPad.addMainAudio(sourcePath,startTimeUs,newDur);
                }
                // The cast assumes addMainAudio returns an AudioTrackLayer; setupVideoLayer adds
                // the time ranges to this layer so that the audio follows the video.
                mainAudioLayer=(AudioTrackLayer)audioLayer;
        }

        /**
         * Blocks until signalFrame. Interrupts are swallowed, so it returns only after a signal.
         * frameSignaled is consumed after the wait, so a signal raised before this call still counts.
         */
        private void waitForFrame() {
                synchronized (frameLock) {
                        while (!frameSignaled) {
                                try {
                                        frameLock.wait();
                                } catch (InterruptedException e) {
                                        // ignore
                                }
                        }
                        // Consumes the signal so that the next waiter blocks until a new signal.
                        // notify wakes one waiter, matching the single caller that waits at a
                        // time.
                        frameSignaled = false;
                }
        }

        private void signalFrame() {
                synchronized (frameLock) {
                        frameSignaled = true;
                        frameLock.notify();
                }
        }
        
        private void onRunFailed(){
            startSuccess = false;
            // -101 reports a start or run failure; the signal releases a startDrawPad caller,
            // which then reads startSuccess as false.
            sendIntMessage(-101);
            signalFrame();
        }


   /**
    * Runs on the drawing thread once per loop pass so that GL-dependent attach and release calls
    * happen with the context current. Order: remove all, queued removals, additions, then one
    * position change, bottom and top. A layer both queued for adding and marked for removal in one
    * pass is therefore attached after the removal step.
    */
   private void applyPendingChanges()
   {
   	  synchronized (removeLayers) {
			// releaseLayers is a base-class method; queued removals are then dropped because those
			// layers were already covered.
			if(removeAllPending)
			{
				releaseLayers();
				removeLayers.clear();
				removeAllPending=false;
			}
			if(removeLayers.size()>0)
			{
				// Each layer is detached from the draw list before release() so that it is never
				// drawn after its resources are gone.
				for (int i = removeLayers.size() - 1; i >= 0; i--) {
					Layer layer =  (Layer)removeLayers.get(i);
					
					detachLayer(layer);
					
					layer.release();
					removeLayers.remove(i);
				}
				removeLayers.clear();
			}
		}
		synchronized (addLayers) {
			if(addLayers.size()>0)
			{
				for(int i=0;i<addLayers.size();i++)
				{
					Layer layer=(Layer)addLayers.get(i);
					
					 layer.ensureEffects();
					
					attachLayer(layer);
				}
				addLayers.clear();
			}
		}
   	
   	  // Only one pending reorder, one bottom layer and one top layer are kept; each is applied
   	  // once and cleared.
   	  synchronized (layerLock) {
			if(pendingOrderChange!=null)
			{
				moveLayer(pendingOrderChange);
				
				pendingOrderChange=null;
			}
			if(bottomLayer!=null)
			{
				sendLayerToBack(bottomLayer);
				bottomLayer=null;
			}
			if(topLayer!=null)
			{
				bringLayerToFront(topLayer);
				topLayer=null;
			}
		}
   }
    /**
	 * 释放所有待添加, 待删除和已有的图层.
	 */
	private void releaseAllLayers()
	{
		// Called after the loop or on an exception. It releases queued, pending-removal and
		// attached layers from the end backwards without taking the queue locks.
		if(addLayers.size()>0)
		{
			for (int i = addLayers.size() - 1; i >= 0; i--) {
				Layer layer = (Layer) addLayers.get(i);
				layer.release();
				addLayers.remove(i);
			}
			addLayers.clear();
		}
		if(removeLayers.size()>0)
		{
			for (int i = removeLayers.size() - 1; i >= 0; i--) {
				Layer layer = (Layer) removeLayers.get(i);
				layer.release();
				removeLayers.remove(i);
			}
			removeLayers.clear();
		}
		
		if (layers.size() > 0) {
			for (int i = layers.size() - 1; i >= 0; i--) {
				Layer layer =  (Layer)layers.get(i);
				layer.release();
				layers.remove(i);
			}
			layers.clear();
		}
	}
    
    private void setupVideoLayer() {
        // The decoder reports codec size; from API 21 a 90° or 270° video's codec height is used
        // as the width. Example: codec 1920x1080 rotated 90 gives 1080x1920 on API 21+, and stays
        // 1920x1080 below it, where setRotate is used instead.
        if(mediaInfo.vRotateAngle==90.f || mediaInfo.vRotateAngle==270.0){
        	if(Build.VERSION.SDK_INT>=21){ //API 21并且视频有角度时,CodecHeight传递过来的就是宽度.
        		videoWidth = mediaInfo.vCodecHeight;
        		videoHeight =mediaInfo.vCodecWidth;
        	}else{
        		videoWidth = mediaInfo.vCodecWidth;
        		videoHeight =mediaInfo.vCodecHeight;
        	}
        }else{
        	videoWidth = mediaInfo.vCodecWidth;
        	videoHeight =mediaInfo.vCodecHeight;
        }

        
        if(startTimeUs>0)
        {
        	 // Both branches differ only in the start offset; a non-positive startTimeUs starts
        	 // decoding at 0.
        	 mainVideoLayer = new VideoLayer(context, sourcePath,startTimeUs,videoWidth, videoHeight, padWidth, padHeight,videoFilter,updateMode);
        }else{
        	mainVideoLayer = new VideoLayer(context, sourcePath,0,videoWidth, videoHeight, padWidth, padHeight,videoFilter,updateMode);
        }
        
        if(stretchRanges!=null){
        	for(LSOTimeRange range:(List<LSOTimeRange>)stretchRanges){
        		
        		  // Each range goes to the video layer and the main audio layer with the same
        		  // bounds, so speed, freeze and repeat affect picture and sound alike.
        		  mainVideoLayer.addTimeStretchForExecute(range.value, range.startUs, range.endUs);
        		  if(mainAudioLayer!=null){
        			  mainAudioLayer.addSpeedTimeRange(range.startUs, range.endUs, range.value);
        		  }
             }
        }
        if(freezeRanges!=null){
        	for(LSOTimeRange range:(List<LSOTimeRange>)freezeRanges){
        		  mainVideoLayer.addTimeFreezeForExecute(range.startUs, range.endUs);
        		  if(mainAudioLayer!=null){
        			  mainAudioLayer.addTimeFreeze(range.startUs, range.endUs);
        		  }
             }
        }
        if(repeatRanges !=null){
        	for(LSOTimeRange range:(List<LSOTimeRange>)repeatRanges){
        		  mainVideoLayer.addTimeRepeatForExecute(range.startUs, range.endUs, range.loopCnt);
        		  
        		  if(mainAudioLayer!=null){
        			  mainAudioLayer.addRepeatRange(range.startUs, range.endUs, range.loopCnt);
        		  }
             }
        }
       
        // Called here, before attachLayer in run(), while the encoder's GL context is current.
        mainVideoLayer.ensureEffects();

        
        if(mediaInfo.vRotateAngle==90.0f || mediaInfo.vRotateAngle==270.0f){
        	if(Build.VERSION.SDK_INT<21){
        		// Below API 21 the layer is turned by 360 minus the angle: a 90° video gets
        		// setRotate(270), a 270° video gets setRotate(90).
        		mainVideoLayer.setRotate(360-mediaInfo.vRotateAngle);
        	}
        }
       
    }

        

      

        public AudioLayer addAudioLayer(String path)
        {
        	// The audioPad is null after setIngoreAudio, or once run() has dropped it because no
        	// audio layer was added, so later calls return null.
        	if(this.audioPad !=null)
        	{
        		// Any non-null result sets hasAudioLayer, which keeps the audio pad, and therefore
        		// mixed audio, in the output.
        		AudioLayer layer=audioPad.addAudioLayer(path);
        		if(layer !=null)
        		{
        			hasAudioLayer=true;
        		}
        		return layer;
        	}
        	else
        	{
        		return null;
        	}
        }

        /**
         * 添加音频文件到此画布内, 在视频中的开始时间为0.
         * @param path
         * @param startTimeOffsetUs 音频文件本身的开始时间.
         * @param endTime 音频文件在视频中的结束时间.
         * @return AudioLayer
         */
        public AudioLayer addAudioLayer(String path,long startTimeOffsetUs, long endTime)
        {
        	if(this.audioPad !=null)
        	{
        		// Passes 0 as the in-video start time, so the audio begins at the start of the
        		// output.
        		AudioLayer layer=audioPad.addAudioLayer(path,startTimeOffsetUs,0L,endTime);
        		if(layer !=null)
        		{
        			hasAudioLayer=true;
        		}
        		return layer;
        	}
        	else
        	{
        		return null;
        	}
        }
 
        /**
         * 添加音频文件到此画布内. 
         * @param path
         * @param startTimeOffsetUs 音频文件本身的开始时间.
         * @param displayTime 音频文件在视频中的开始时间.
         * @param endTime 音频文件在视频中的结束时间.
         * @return AudioLayer
         */
        public AudioLayer addAudioLayer(String path,long startTimeOffsetUs,long displayTime, long endTime)
        {
        	if(this.audioPad !=null)
        	{
        		AudioLayer layer=audioPad.addAudioLayer(path,startTimeOffsetUs,displayTime,endTime);
        		if(layer !=null)
        		{
        			hasAudioLayer=true;
        		}
        		
        		return layer;
        	}
        	else
        	{
        		return null;
        	}
        }
        
       
        /*
         * 添加一个冻结的时间段, 可以多次调用.
         * 
         */
        public void addTimeFreeze(long startUs,long endUs)
        {
        	// Each call appends one range; a later addTimeFreeze(List) call replaces all ranges
        	// added this way.
        	freezeRanges.add(new LSOTimeRange(startUs, endUs));
        }
        public void addTimeFreeze(List franges)
        {
        	// Replaces the whole list with the caller's list, which is then cast element by
        	// element to LSOTimeRange in setupVideoLayer.
        	freezeRanges=franges;
        }
        /**
         * 在此时间范围内,重复播放画面;
         * @param startUs 开始时间
         * @param endUs 结束时间
         * @param loopCnt  重复次数
         */
        public void addTimeRepeat(long startUs,long endUs,int loopCnt)
        {
        	repeatRanges.add(new LSOTimeRange(startUs, endUs,loopCnt));
        }
        public void addTimeRepeat(List franges)
        {
        	repeatRanges=franges;
        }
        
        /**
         * 修改时间
         * @param rate 速率
         * @param startUs
         * @param endUs
         */
        public void addTimeStretch(float rate,long startUs,long endUs)
        {
        	// Ranges with a non-positive end or an end not after the start are ignored: (2.0,
        	// 3,000,000, 1,000,000) is dropped.
        	if (endUs>0 && endUs>startUs) {
        		stretchRanges.add(new LSOTimeRange(startUs, endUs,rate));
        	}
        }
        
        public void addTimeStretch(List franges)
        {
        	stretchRanges=franges; 
        }
        
        
        public AudioLayer getMainAudioLayer()
        {
        	return this.mainAudioLayer;
        }
        
        public VideoLayer getMainVideoLayer(){
        	return this.mainVideoLayer;
        }
        public VideoLayer addVideoLayer2(String path, LanSongFilter filter)
        {
        	
        	// info.prepare() runs only while the pad is running, because of short-circuit
        	// evaluation; otherwise, or when parsing fails, null is returned.
        	BoxMediaInfo info=new BoxMediaInfo(path);
        	if(running == true && info.prepare())
        	{
        		
        		int width=0;
        		int  height=0;
        		if((info.vRotateAngle==90.0f || info.vRotateAngle==270.0f)) {
        			if(Build.VERSION.SDK_INT>=21){
        				width=info.vCodecHeight;
        				height=info.vCodecWidth;
        			}else{
        				width=info.vCodecWidth;
        	        	height=info.vCodecHeight;
        			}
        		}else{
        			width=info.vCodecWidth;
                	height=info.vCodecHeight;
        		}
        		
        		
    			// Width and height follow the same API-21 rotation swap as setupVideoLayer so that
    			// the layer gets the displayed size.
    			final  VideoLayer layer=new VideoLayer(path,width,height,padWidth,padHeight,filter,updateMode);
    			
    			// On the drawing thread the layer is attached at once; from any other thread it is
    			// queued and attached by applyPendingChanges in the next loop pass.
    			if(refreshLayerIndices())
    			{
    				layer.ensureEffects();
    				attachLayer(layer);
    			}
    			else
    			{
    				synchronized (addLayers) {
    					addLayers.add(layer);
    				}
    				layer.isReadyToDraw(); 
    			}
    			if((info.vRotateAngle==90.0f || info.vRotateAngle==270.0f)) {
    				if(Build.VERSION.SDK_INT<21){
    					// Below API 21 this layer is rotated by its own angle, 90 or 270, unlike
    					// the main layer, which gets 360 minus the angle.
    					if(info.vRotateAngle==90.0f){
    						layer.setRotate(90);
    					}
    					else{
    						layer.setRotate(270);  
    					}
    				}
    			}
    			// The clip's audio track is added to the audio pad as another layer, which takes
    			// effect only if the pad still exists.
    			if(info.hasAudio()){
    				addAudioLayer(path);
    			}
    			return  layer;
        	}
        	else
        	{
        		return  null;
        	}
        }
        
        
        /**
    	 * 后期增加到文件列表, 在下一次的循环中被自动调用
    	 * @param bmp 位图
    	 * @param filter 滤镜
    	 */
    	@Override
    	public  BitmapLayer addBitmapLayer(Bitmap bmp, LanSongFilter  filter)
    	{
    		// Follows the same attach-now-or-queue rule as the other add methods, keyed on whether
    		// the caller is the drawing thread.
    		final BitmapLayer layer=new BitmapLayer(bmp,  padWidth, padHeight ,filter,updateMode);
    		
    		if(refreshLayerIndices())
    		{
    			layer.ensureEffects();
    			attachLayer(layer);
    		}
    		else
    		{
    			synchronized (addLayers) {
    				addLayers.add(layer);
    			}
    			layer.isReadyToDraw(); 
    		}
    		return  layer;
    	}

    	@Override
    	public DataLayer addDataLayer(int width,int height) {
    		
    		// The DataLayer gets its own source size and the pad size, with no filter.
    		final DataLayer layer=new DataLayer(width, height, padWidth, padHeight, null, updateMode);
    		
    		if(refreshLayerIndices())
    		{
    			layer.ensureEffects();
    			attachLayer(layer);
    		}
    		else
    		{
    			synchronized (addLayers) {
    				addLayers.add(layer);
    			}
    			layer.isReadyToDraw(); 
    		}
    		return  layer;
    	}
    	
        /**
    	 * 后期增加到文件列表, 在下一次的循环中被自动调用
    	 * @param resID 位图的resourceId
    	 */
    	public GifLayer addGifLayer(int resID)
    	{
    		// Built from a resource id through the context, then attached or queued like the other
    		// layers.
    		final GifLayer layer=new GifLayer(context,resID, padWidth, padHeight,null, updateMode);
    		
    		if(refreshLayerIndices())
    		{
    			layer.ensureEffects();
    			attachLayer(layer);
    		}
    		else
    		{
					synchronized (addLayers) {
							addLayers.add(layer);
					}
							layer.isReadyToDraw(); 
    		}
    	    return  layer;
    	}
    	
    	

    	/**
    	 * 后期增加到文件列表, 在下一次的循环中被自动调用
    	 * @param path gif文件的路径
    	 */
    	public GifLayer addGifLayer(String path)
    	{
    		final GifLayer layer=new GifLayer(path, padWidth, padHeight,null, updateMode);
    		
    		if(refreshLayerIndices())
    		{
    			layer.ensureEffects();
    			attachLayer(layer);
    		}
    		else
    		{
				synchronized (addLayers) {
					addLayers.add(layer);
				}
    				layer.isReadyToDraw(); 
    		}
    	    return  layer;
    	}
    	
  
    	/**
    	 * 后期增加到文件列表, 在下一次的循环中被自动调用
    	 */
    	@Override
    	public CanvasLayer addCanvasLayer()
    	{
    		// A CanvasLayer gets onInit on every loop pass through updateOtherLayers once it is
    		// attached.
    		final CanvasLayer layer=new CanvasLayer(padWidth, padHeight, null, updateMode);
    		
    		if(refreshLayerIndices())
    		{
    			layer.ensureEffects();
    			attachLayer(layer);
    		}
    		else
    		{
				synchronized (addLayers) {
					addLayers.add(layer);
				}
					layer.isReadyToDraw(); 
    		}
    		return  layer;
    	}

    /**
     * 增加一个MV图层.
     *
     * @param colorPath
     * @param alphaPath
     * @return 出错时返回null
     */
    public MVLayer addMVLayer(String colorPath,String alphaPath)
    {
        try {
            // Creating the MV asset or layer can throw; the exception is printed and null is
            // returned instead of a layer.
            MVLayer layer=new MVLayer(new LSOMVAsset(colorPath, alphaPath), padWidth, padHeight,updateMode);

            if(refreshLayerIndices())
            {
                layer.ensureEffects();
                attachLayer(layer);
            }
            else
            {
                synchronized (addLayers) {
                    addLayers.add(layer);
                }
                layer.isReadyToDraw();
            }
            return layer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

        public YUVLayer addYUVLayer(int srcWidth,int srcHeight)
        {
        	    // The layer is sized for srcWidth x srcHeight input and drawn on the padWidth x
        	    // padHeight pad.
        	    final YUVLayer layer=new YUVLayer(context, srcWidth, srcHeight,padWidth,padHeight,null,updateMode);
        		if(refreshLayerIndices())
        		{
        			layer.ensureEffects();
        			attachLayer(layer);
        		}
        		else
        		{
        			synchronized (addLayers) {
        				addLayers.add(layer);
        			}
        			layer.isReadyToDraw(); 
        		}
        		return  layer;
        } 

    	

       public void bringToBack(Layer layer)
   	   {
   		    synchronized (layerLock) {
   			  // Only the latest layer passed before the next loop pass is sent to the back;
   			  // earlier calls are overwritten.
   			  bottomLayer=layer;
   		    }
   	   }
   	   public void bringToFront(Layer layer)
   	   {
   		    synchronized (layerLock) {
   			   topLayer=layer;
   		    }
   	   }

    	/**
    	 * 强制停止此drawpad,可以在任意线程中使用.
    	 */
    	public void cancelDrawPad()
    	{
    		// Clearing running ends the render loop; cancelled makes run() skip the mixed-audio
    		// mux and the completion message; the wait returns once run() signals at its end.
    		if(running)
    		{
    			setOutFrameEnabled(false);
    			running = false;
    			cancelled=true;
    			waitForFrame();
    		}
    		
    		drawPadBusy=false;
    		running = false;
    	}
  
      
      /**
       * Guards pendingOrderChange, bottomLayer and topLayer between caller threads and
       * applyPendingChanges.
       */
      private Object layerLock = new Object();
  	private Layer bottomLayer=null;
  	private Layer topLayer=null;
  	private	LayerPositionChange pendingOrderChange=null;
  	private	Object pendingLock=new Object();
  	
  	/**
  	 * 在drawpad层中改变一个图层的位置. 在绘制线程的下一次循环中被自动调用
  	 * @param layer 要改变位置的层
  	 * @param toIndex 要被改变移动到的的层索引. 
  	 */
  	public void changeLayerPosition(Layer layer,int toIndex )
  	{
  		synchronized (layerLock) {	
  		// A new move request is stored only when none is pending, so further calls are dropped
  		// until the drawing thread applies the first one.
  		if(pendingOrderChange ==null )
  		{
  			pendingOrderChange=new LayerPositionChange(layer, toIndex  );
  		}
  		}
  	}
  	/**
  	 * 把两个图层交换位置. 在绘制线程的下一次循环中被自动调用
  	 * @param oriLayer  要改变位置的层
  	 * @param otherLayer  要交换位置的另一个层.
  	 */
  	public void swapTwoLayerPosition(Layer oriLayer,Layer otherLayer )
  	{
  		synchronized (layerLock) {
  		// Shares the single pending slot with changeLayerPosition; whichever request arrives first
  		// wins.
  		if(pendingOrderChange ==null )
  		{
  			pendingOrderChange=new LayerPositionChange(oriLayer, otherLayer );
  		}
  		}
  	}
        
 
        
    	public boolean isRunning()
    	{
    		return running;
    	}

        @Override
        protected final void redrawAllLayers()
        {
        	// Draws every attached layer in list order, the first layer lowest, with its pre- and
        	// post-draw steps.
        	for(Layer layer:(ArrayList<Layer>)layers){
        		layer.preDraw();
        		layer.draw2();
        		layer.postDraw();
        	}
        }

        /*lastPtsUs 是编码的时间戳.*/
        private long  lastPtsUs=0;
        

		/**
		 * Main-layer presentation time set by updateLayerTimestamps; -1 until the first decoded
		 * frame arrives.
		 */
		private long currentPtsUs=-1;
		/**
		 * Set when the main video layer has produced a new timestamp and cleared after that frame
		 * is rendered, so each decoded frame is encoded at most once.
		 */
		private boolean needRender=false;


		@Override
        public void run() {
                // Every failure before the encoder starts goes through onRunFailed so that the
                // thread blocked in startDrawPad is released with startSuccess false.
                if(this.sourcePath ==null || this.outputPath==null)
                {
                	LSOLog.e("path is null! error");
                    onRunFailed();
                	return;
                }
                frameRate = mediaInfo.vFrameRate;
                // A zero bitrate, width or height means the media info is unusable; the run stops
                // before any GL or encoder work.
                if( mediaInfo.vBitRate ==0 || mediaInfo.vCodecHeight==0 || mediaInfo.vCodecWidth==0){
                	LSOLog.e("video do MediaInfo is error");
                    onRunFailed();
                	return;
                }
                
                try {
                	
                	if(checkDrawPadSize){
                		// adjustSize is applied only when checkDrawPadSize is set, before the pad
                		// size is used for the encoder and the layers.
                		padWidth=MathUtil.adjustSize(padWidth);
               			padHeight=MathUtil.adjustSize(padHeight);
                	}

        		// Stored before any layer is made so that add-layer calls from run() or its
        		// callbacks attach directly instead of queueing.
        		drawThread=Thread.currentThread();
        			
        		if(checkBitRate || encoderBitrate==0){
        			// A zero bitrate is always derived from the pixel count of the pad; a non-zero
        			// one is recalculated only when checkBitRate is set.
        			encoderBitrate= MathUtil.calcBitrate(padWidth*padHeight, encoderBitrate);
        		}
        			
        			encoder =new MediaEncoder();
                    encoder.prepare();
        			
        			// Without any added audio layer, the pad with its main audio is dropped; the
        			// source's own audio, if any, is then copied out by the extraction below.
        			if(hasAudioLayer == false && audioPad!=null){//如果未添加音频
        				audioPad.release();
        				audioPad=null;
        			}
        			
        			// With audio to mux, video goes to a temp file first; otherwise the encoder
        			// writes straight to outputPath.
        			if(audioPad !=null || mediaInfo.hasAudio() ){
                        tempVideoPath=FileUtils2.createTempVideoPath();
                        tempFiles.add(tempVideoPath);
                        
                        String aacPath=null;
                        // The temp file type follows the source codec so that the stream can be
                        // copied without re-encoding; aCodecName is null when the source has no
                        // audio, leaving aacPath null.
                        if( mediaInfo.aCodecName !=null ){
                        	  if( mediaInfo.aCodecName.equals("aac") ){
                              	 aacPath =FileUtils2.createTempAacPath();
                        	   }
                        	   else if( mediaInfo.aCodecName.contains("pcm_s16le") ) {
                        		aacPath =FileUtils2.createTempPcmPath();
                        	   }else{
                        		  aacPath=FileUtils2.createTempAudioPath(mediaInfo.aCodecName);
                        	   } 
                        }
                        tempFiles.add(aacPath);
                        
                        BoxVideoEditor ffmpeg = new BoxVideoEditor();
                        
                    	String input=sourcePath;
                    	String output=aacPath;
                        List<String> cmdList =new ArrayList();
                        
                        cmdList.add("-i");
                        cmdList.add(input);
                     
                        if(startTimeUs>0){
                        	  cmdList.add("-ss");
                        	  // Microseconds become seconds for -ss: 2,500,000 gives "2.5".
                        	  float startTime=(float)(startTimeUs/(1000f*1000f));
                            cmdList.add(String.valueOf(startTime));
                        }
                        if(durationTimeUs>0){
                            cmdList.add("-t");
                            cmdList.add(String.valueOf((float)(durationTimeUs/(1000f*1000f))));
                        }
                              
                        // -vn drops video and -acodec copy keeps the audio bytes as they are, so
                        // this is a fast trim of the source audio.
                        cmdList.add("-vn");
                        cmdList.add("-acodec");
                        cmdList.add("copy");
                        cmdList.add("-y");
                        cmdList.add(output);
                        String[] command = new String[cmdList.size()];
                        for (int i = 0; i < cmdList.size(); i++) {
                                command[i] = (String) cmdList.get(i);
                        }
                        int ret=ffmpeg.executeVideoEditor( command);
                        // A non-zero return falls back to the source file as the audio input;
                        // muxAacAudioVideo then maps only its audio stream.
                        if(ret==0){
                        	extractedAudioPath=aacPath;
                        }else{
                        	//提取失败时使用源文件.
                        	extractedAudioPath=input;
                        }
                        startSuccess=encoder.setup(padWidth, padHeight, encoderBitrate, (int)(mediaInfo.vFrameRate), tempVideoPath);
                    }else{
                    	startSuccess=encoder.setup(padWidth, padHeight, encoderBitrate, (int)(mediaInfo.vFrameRate), outputPath);
                    }
                    // On a failed setup the signal releases startDrawPad, which returns false; the
                    // temp paths recorded so far stay in tempFiles.
                    if(!startSuccess){
                        signalFrame();
                        return;
                    }
                    
                    
                    // Makes the encoder's GL surface current on this thread; every layer creation
                    // and draw after this depends on it.
                    encoder.makeCurrent();
                    
                    GlUtil.clearColor(backgroundRed,backgroundGreen, backgroundBlue,backgroundAlpha);
    		  		GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);
    		  		
                    setupVideoLayer();
                    
                    if(audioPad!=null){
                    	tempAudioPath=FileUtils2.createTempAacPath();
                        tempFiles.add(tempAudioPath);
                        AudioProgressListener mu=new AudioProgressListener(tempAudioPath);
                        audioPad.setOutputListener(mu);
                        
                        // Ends the main audio layer at startTimeUs + durationTimeUs, so 2 s start
                        // and 5 s duration stop it at 7,000,000 µs.
                        if(durationTimeUs>0 && mainAudioLayer!=null){
                        	mainAudioLayer.setEndTimeUs(startTimeUs+durationTimeUs);
                        }
                    }

                    // The main layer is scaled to the pad only when MathUtil reports that the
                    // sizes differ enough to need it.
                    if (MathUtil.needScale(padWidth, padHeight,mainVideoLayer.layerWidth,mainVideoLayer.layerHeight)) {
                    	mainVideoLayer.setScaledValue(padWidth, padHeight);
                    }
                    
                    
                    attachLayer(mainVideoLayer);
                    
                    
                    // Despite its name, isFrameReady is true while recording or refresh is paused;
                    // only when neither is set are the encoder and audio started before the loop,
                    // otherwise they start later inside the loop.
                    if (!isFrameReady()) {
                    	if(encoder!=null){
                    		startAudio();
                    	}
                    }
                   
                    // These flags are set before the signal, so the caller of startDrawPad sees
                    // running and startSuccess as true once it wakes.
                    running = true;
                    startSuccess = true;
                    cancelled = false;
                    
                    signalFrame();
                    
                    GlRenderer.setSize(padWidth, padHeight);
    				GlRenderer.enable();
    				
    				GlUtil.clearColor(backgroundRed,backgroundGreen, backgroundBlue,backgroundAlpha);
    		  		GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);
    		  		
                    LayerShader.begin();
                    
                    lastPtsUs=0;
           
                    // Runs until the main layer finishes decoding or running is cleared by a stop
                    // call, an encoder error or the duration limit in renderFrame.
                    while(!mainVideoLayer.updateDecodeFinished() && running ){
                    	updateLayers();
                    	
						applyPendingChanges();
						// While paused nothing is decoded into frames or encoded; the loop keeps
						// applying queued layer changes.
						if (!isFrameReady()) {

							
							if(encoder!=null){
								 if(encoder.isStarted()==false ){
	                  		        startAudio();
	                	            }
							}
	                        
	           
	                        // Checks each video layer's decoder in list order and stops at the
	                        // first one that is not ready.
	                        drainVideoLayers(); 
	                        syncEncoderTime();
	                        updateLayerTimestamps();

								// canUpdate comes from the main layer only; other layers are
								// updated afterwards, so the main video sets the frame rate of the
								// output.
								boolean  canUpdate=false;
								if(needRender){
									
								if(mainVideoLayer!=null){
									 canUpdate= mainVideoLayer.canUpdate();
									 mainVideoLayer.updateFrameTexture();
								}
								
								if(canUpdate){
									updateOtherLayers();
									
									renderFrame();
									
									needRender=false;
								  }else{
									  // When no frame could be drawn, the encoder timestamp is
									  // still polled so that errors (-2) stop the loop.
									  syncEncoderTime();
								  }
							}else{
								syncEncoderTime();
							}

                       }
                     }//end while
                    
                    LayerShader.release();
                    
                    if(encoder!=null){
						// Takes the encoder's final timestamp after the loop, since frames encoded
						// after the last poll would otherwise be missed in the -t length.
						long tempUs = encoder.getLastTimeUs(); //同步一次时间戳
						if (tempUs > 0) {
							lastPtsUs = tempUs;
						}
					}
                    
                    releaseAllLayers();
                    
                    if(encoder!=null){
                        encoder.release();
                        encoder=null;
                    }
                    
                    // When cancelled, the mixed audio is discarded; otherwise the audio thread is
                    // joined so that tempAudioPath is complete before muxing.
                    if(audioPad != null && mainAudioLayer!=null){
                    	if(cancelled){
                    		audioPad.release();
                            audioPad=null;
                    	}else{
                            audioPad.joinSampleEnd();
                    		muxWithDuration(tempVideoPath,tempAudioPath,outputPath);
                    	}
                    }

                    // Reached when no audio pad was kept but the source had audio: the extracted
                    // (or source) audio is copied next to the encoded video.
                    if( audioPad==null && mediaInfo.hasAudio() && extractedAudioPath!=null){
                    	muxAacAudioVideo(tempVideoPath,extractedAudioPath,outputPath);
                    }
                    
                    if(audioPad!=null){
                	   audioPad.release();
                       audioPad=null;
                    }
                    
                    running=false;
                    // Deletes every path collected in tempFiles, including the temp video and
                    // audio, after the muxes have finished.
                    deleteTempFiles();

                    if(!cancelled){
                    	sendDrawMessage();
                    }
                    
                    cancelled = false;
                    // Wakes a caller blocked in stop, cancel or release; cancelled is reset so
                    // that a later start begins clean.
                    signalFrame();
                    return;
                }catch (Exception e){
                    LSOLog.e("DrawPad run is error!!!", e);
                    // Error path: GL, layers, encoder and audio pad are freed, then control falls
                    // through to onRunFailed, which sends -101 and signals the waiter.
                    LayerShader.release();
                    
                    releaseAllLayers();
                    
                    try{  
                   	 if(encoder!=null){
                         encoder.release();
                         encoder=null;
                     }
                   	}catch(Exception ex){
                   		ex.printStackTrace();
                   	}
                    if(audioPad!=null){
                    	audioPad.release();
                        audioPad=null;
                    }
                    running = false;
                   
                    e.printStackTrace();
                    LSOLog.e("DrawPad run printStackTrace!!",e);
                }
                onRunFailed();
        }
        
      
       private void startAudio() throws Exception {
    
    	   // The encoder is started before the audio pad, so audio mixing only begins once video
    	   // encoding is running.
    	   encoder.start();
    	   if(audioPad!=null){
    		   audioPad.start();
    	   }
	    }

       /**
        * 同步编码器的时间戳; 编码出错时停止运行.
        */
       private void syncEncoderTime()
       {
    	   MediaEncoder encoder=this.encoder;
    	   mainVideoLayer.updateDecodeFinished();
    	   // -2 from pollTimeUs marks an encoder failure: message -104 is sent and running cleared
    	   // to end the loop; only positive values update lastPtsUs.
    	   long timeUs=encoder.pollTimeUs();
    	   if(timeUs==-2){
    		   sendIntMessage(-104);
    		   running=false;
    	   }
    	   if(timeUs>0){
    		   lastPtsUs=timeUs;
    	   }
       }
	

      
        private boolean isFrameReady(){
        	// True when either pause flag is set; the loop uses it to skip decoding and encoding,
        	// not to report a frame.
        	return (isRecordPaused() || isRefreshPaused());
        }
        
        private void renderFrame(){
          	//currentPtsUs 更新了时间.
        	   if(!isRecordPaused()){
       			// Frames whose timestamp checkPts rejects are skipped without drawing or encoding.
       			if(!ptsChecker.checkPts(currentPtsUs)){
       				LSOLog.w("WARNNING::  check video pts Error. ignore this frame");
       				return;   
       			}
       			
       			long saveUs=currentPtsUs;
       			
       			for(Layer layer :(ArrayList<Layer>)layers){
       				// Every layer receives the main video's timestamp, so animations and progress
       				// follow the source timeline.
       				layer.setTimeUs(saveUs);
       			}    
       			
       			notifyThreadProgress(saveUs);
       			sendTimeMessage(saveUs);
       			// A failed background draw sends -105 and skips this frame without stopping the
       			// loop.
       			if(!LayerShader.drawBackground(backgroundRed,backgroundGreen, backgroundBlue,backgroundAlpha,2)){
       				sendIntMessage(-105);
       				return;
       			}
       			
       			// The lock on this object keeps the layer draw pass and the encoder null-check
       			// together.
       			synchronized (this) {
       				if(encoder!=null){
	       				for(Layer layer :(ArrayList<Layer>)layers){                    			 
	       					layer.runOldAnimations();
	       					layer.draw2();
	       				}
       				}
       			}
       			LayerShader.endFrame();
       			
       			MediaEncoder encoder=this.encoder;
       			if(encoder!=null){
						// The frame is encoded with the main layer's presentation time, so
						// stretch, freeze and repeat ranges show up as changed timestamps.
						encoder.encodeFrame(saveUs);
       			}

		            drawOutFrame(saveUs);
		       
				// Example: durationTimeUs 5,000,000 and a frame at 5,000,000 µs or later clears
				// running, so the loop ends after this frame.
				if (durationTimeUs  > 0){
					if (saveUs >= durationTimeUs) {
						running = false;
					}
				}
          }//end record pause 
       }
        
        
       private void updateLayerTimestamps()
       {
    	   for(Layer layer:(ArrayList<Layer>)layers){
    		   if (layer instanceof VideoLayer) {
					// Only a non-negative time from the main video layer updates currentPtsUs and
					// requests a render; other video layers are queried and ignored here.
					long  videoPts=((VideoLayer)layer).computePlaybackTimeUs();
					
					if(videoPts>=0){
						if(layer==mainVideoLayer){
							currentPtsUs=videoPts;
							needRender=true;
						}
					}
				}
    		   
    		   if(layer instanceof MVLayer){
					((MVLayer)layer).updateFrame();
				}
				if (layer instanceof GifLayer) {
					((GifLayer) layer).releaseFilterNodes();
				}
    	   }
    	   
       }
       

       private void drainVideoLayers()
       {
    	   for(Layer layer:(ArrayList<Layer>)layers){
    		   if(layer instanceof VideoLayer){
	               VideoLayer videoLayer=(VideoLayer)layer;
	               if (!videoLayer.isDecoderReady()) {
	                    break;
	               }
    		   }
    	   }
       }
       
        
    public void setAudioProgressListener(onAudioPadThreadProgressListener listener)
    {
    	if(this.audioPad!=null)
    	{
    		this.audioPad.setAudioPadThreadProgressListener(listener);
    	}
    }

    
    /**
	 * 移除一个层; 如果放在start()之前, 则不起作用. 有可能会出错.
	 * 
	 * @param layer
	 */
	@Override
	public void removeLayer(Layer layer)
	{
		// The layer is marked at once so it can be recognised as deleted; detaching and release
		// happen later on the drawing thread.
		if(layer !=null)
		{
			layer.markDeleted();
			
			synchronized (removeLayers) {
				removeLayers.add(layer);
			}
		}
	}
   

	/**
	 * 删除所有的层, 此指令只在解码线程运行中时有效!
	 * 
	 */
	@Override
	public void removeAllLayer()
	{
		synchronized (removeLayers) {
			// Picked up by applyPendingChanges, which only runs inside the render loop, so this
			// has effect only while the pad is running.
			removeAllPending=true;
		}
	
	}
	
	/**
	 * 此类中不改变画面的更新方式.
	 */
	@Override
	public void setUpdateMode(DrawPadUpdateMode mode,int fps)
	{
		// The mode and fps are ignored; layers keep the update mode given when they were created.
		synchronized (this) {
			
		}
	}
    

    public void setDurationTimeUs(long timeUs){
    	// Accepts only a positive time no longer than the rest of the source: with vDuration 10 s
    	// and startTimeUs 2,000,000, up to 8,000,000 µs.
    	if(timeUs>0 && timeUs<=mediaInfo.vDuration*1000.0f*1000.0f-startTimeUs){
            this.durationTimeUs = timeUs;
        }
    	
    }

    public void setEncoderBitrate(int bitrate){
            this.encoderBitrate = bitrate;
    }

    /**
     * 是否忽略声音.
     */
    public void setIngoreAudio(){
   	  // Ignored once running. Afterwards run() keeps no mixed audio, but a source audio track is
   	  // still extracted and muxed by muxAacAudioVideo.
   	  if(audioPad!=null && !isRunning()){
   		   audioPad.release();
           audioPad=null;
   		  }
    }
    
    /**
     * 重新设置画布的宽度和高度; 面积大于1088x1920时, 把当前画布的宽度和高度减半.
     * @param width 新的宽度
     * @param height 新的高度
     */
    public void setScaleValue(int width,int height)
    {
    	if(width>0 && height>0 && !this.isRunning()){
        	// Above 1088x1920 pixels the requested size is not used; the current pad size is
        	// halved instead, so a 1920x1080 pad asked for 3840x2160 becomes 960x540.
        	if(width*height> (1088*1920))
        	{
        		this.padWidth/=2;
        		this.padHeight/=2;
        		LSOLog.w(" setScaleValue  size biggeer than 1080P. divide to : "+width+" x "+height+" ===>"+padWidth+" x "+padHeight);
        	}
        	else
        	{
        		this.padWidth=width;
        		this.padHeight=height;
        	}
        }
    }
    

    
    /**
     * 从视频的什么时间开始; 默认从0开始.
     * @param timeUs
     */
    public void setStartTimeUs(long timeUs){
      // Only positive values are stored; prepareMedia ran in the constructor, so the main audio
      // layer keeps the offset it was built with.
      if(timeUs>0){
         this.startTimeUs = timeUs;
      }
   }
    public void setVideoFilter(LanSongFilter filter){
    	videoFilter=filter;
    }
    
    /**
     * 开始执行; 等待处理线程启动完成.
     */
    @Override
    public boolean startDrawPad(){

    	// Does nothing when already running. The flag is reset before the thread starts, so only a
    	// signal from this run() releases the wait.
    	if(!running)
    	{
    		setOutFrameEnabled(true);
    		synchronized (frameLock) {
    			frameSignaled = false;
    		}
            new Thread(this).start();
            waitForFrame();
    	}
        return startSuccess;
    }
    public boolean startDrawPad(boolean paused)
    {
    	// A paused start makes run() skip starting the encoder until refresh is resumed inside the
    	// loop.
    	setRefreshPaused(paused);
    	return startDrawPad();
    }
    /**
     * 强制停止此drawPad.
     */
    @Override
    public void stopDrawPad()
    {
    	// Same sequence as cancelDrawPad: the loop ends, the output is not muxed with mixed audio,
    	// and the call blocks until run() signals.
    	if (running) {
    		setOutFrameEnabled(false);
            	running = false;
              cancelled=true;
            	waitForFrame();	
        }
       
    	drawPadBusy=false;
    	running=false;

    }

    @Override
    public void releaseDrawPad()
    {
    	if (running) {
    		setOutFrameEnabled(false);
            	running = false;
              cancelled=true;
            	waitForFrame();	
        }
       
    	drawPadBusy=false;
    	running=false;
    }
    
    
	@Override
	public void release()
	{	
		if (running)
		{
			// Unlike stopDrawPad, cancelled is not set, so run() finishes normally, muxes the
			// output and sends the completion message before signalling.
			running = false;
			waitForFrame();
		}
		running = false;
	}

}
