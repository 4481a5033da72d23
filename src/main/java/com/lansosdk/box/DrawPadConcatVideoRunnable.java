/*
 * Concatenates a list of videos into one file. Each video is decoded in turn through a single
 * VideoLayer, drawn between an optional background bitmap and an optional top bitmap, and encoded
 * with timestamps shifted by a running offset, while an AudioMixer places each source's audio back
 * to back. startDrawPad spawns the render thread and blocks until the encoder is started. The
 * thread then works through the list, tears down, muxes the mixed audio with the silent video when
 * audio is kept, and reports completion. Videos and bitmap layers can only be added before the
 * thread is running.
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
 * 
 * 多个视频输入,然后编码为1个视频文件的的操作类
 */
public class DrawPadConcatVideoRunnable extends DrawPad implements Runnable {

		private AudioMixer audioMixer;

	    private final Object lock = new Object();
		private VideoLayer videoLayer;
		private BitmapLayer bitmapLayer;
		private BitmapLayer backgroundLayer;
		private TextHolder labelTexture=new TextHolder("");

	    private MediaEncoder encoder;
		private Thread renderThread;
		/**
		 * Intermediate video path used when audio is kept; it is registered in tempFiles and later
		 * muxed into outputPath.
		 */
		private String yuvOutputPath=null;
	    private volatile boolean signaled = false;
		
		/**
		 * 0 means a bitrate is suggested from the pad area in run().
		 */
		private int encoderBitrate=0;		
		private boolean encodeSuccess=false;
		private boolean ignoreAudio = false;


		private boolean running = false;
		private boolean cancelled=false;
	    /**
	     * False means the next loop pass must read a fresh playback time before drawing.
	     */
	    private boolean videoStarted=false;//标识当前的视频是否开始遍历.

		private DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;


		private List <LSOVideoBody> videos=new ArrayList<LSOVideoBody>();
		/**
		 * Start time of the current video within the output, advanced after each video finishes.
		 */
		private long timeOffsetUs=0; //时间的偏移量.
		
		/**
		 * Set in run() to the average of the sources' frame rates, but at least 15.
		 */
		private int frameRate=0;
		private int encodedFrames=0;
		/**
		 * Counts pollStatus results of 0 or more in checkEncoderStatus.
		 */
		private int decodedFrames = 0;
		
		private final String outputPath;
	    private long totalDurationUs=0;
	    
		public DrawPadConcatVideoRunnable(Context context,int padWidth,int padHeight,String outPath){
			super(context,padWidth, padHeight);
			this.outputPath=outPath;		
		}
		
	    /**
	     * The pad size comes from the first video; with a null or empty list the size stays 0 and
	     * startDrawPad refuses to start.
	     */
	    public DrawPadConcatVideoRunnable(Context context,List<LSOVideoBody> list,String outPath)  {
	    	super(context, 0, 0);
	    	
	    	this.outputPath=outPath;
	    	if(list!=null && list.size()>0){
	    		padWidth=list.get(0).width;
	    		padHeight=list.get(0).height;
	    		videos=list;
	    	}
	    	for(LSOVideoBody body:videos){
	    		// For example, a body of 2.5 s adds 2500000 us.
	    		totalDurationUs+=(long)(body.getDurationS()*1E06F);
	    	}
		 }
		
		/**
		 * 添加视频.
		 * @param vb
		 */
	    public void addVideo(LSOVideoBody vb){
	    	// Refused while running, since run() iterates the list.
	    	if(running ==false){
	    		videos.add(vb);
	    		totalDurationUs+=(long)(vb.getDurationS()*1E06F);
	    	}else{
	    		LSOLog.e("add video ERROR   pad is running.");
	    	}
	    }

	    /**
	     * 获取所有视频的总时长.
	     */
	    public long getTotalDurationUs(){
	    	return totalDurationUs;
	    }

	    public void setEncoderBitrate(int bitrate) {
			this.encoderBitrate=bitrate;
		}

	    /**
	     * 不需要音频或者忽略源视频中的音频.需要在start开始前调运.
	     */
	    public void setIngoreAudio(){
	    	this.ignoreAudio=true;
	    }
	    
		/**
		 * A single slot: a later call replaces the earlier layer. It is drawn above the video.
		 */
		public BitmapLayer addBitmapLayer(Bitmap bmp) {
			if(running==false){
				bitmapLayer=new BitmapLayer(bmp, padWidth, padHeight,null,updateMode);
				return bitmapLayer;
			}else{
				LSOLog.e("addBitmapLayer   pad is running.");
				return null;
			}
		}
		@Override
		public BitmapLayer addBitmapLayer(Bitmap bmp, LanSongFilter filter) {

			return null;
		}
		/**
		 * 设置背景图片层
		 * @param bmp	位图
		 */
		public BitmapLayer addBackGroundBitmapLayer(Bitmap bmp) {
			// Drawn below the video and scaled to the full pad.
			if(running==false){
				backgroundLayer=new BitmapLayer(bmp, padWidth, padHeight,null,updateMode);
				return backgroundLayer;
			}else{
				LSOLog.e("setBackGroundBitmapLayer   pad is running.");
				return null;	
			}
		}
		
		/**
		 * Needs at least one video. Returns encodeSuccess as set by the render thread, or the last
		 * value if already running.
		 */
		@Override
		public boolean startDrawPad() {	
			if(videos.size()==0){
				LSOLog.e("no video added.concat video error.");
				return false;
			}
			if(running==false){
				encodeSuccess=false;
				signaled = false;
				new Thread(DrawPadConcatVideoRunnable.this).start(); 
			    waitForSignal(); 
			}
			return encodeSuccess;
		}
		
		@Override
		public void setUpdateMode(DrawPadUpdateMode mode,int fps){
			synchronized (this) {
			}
		}

		@Override
		protected final void drawLayers(){
		} 
		
		@Override
		public void removeLayer(Layer layer) {
		}
		@Override
		public void removeAllLayer() {
		}
		@Override
		public void stopDrawPad() {
		}
		@Override
		public void releaseDrawPad() {	
		}

		/**
		 * Clearing running makes encodeVideoLoop break and skips the remaining videos. The wait
		 * ends on the thread's final signal, and cancelled suppresses the completion message and
		 * the audio merge.
		 */
		public void cancelDrawPad(){
			if(running){
				signaled = false;
				running=false;
				cancelled=true;
				waitForSignal();
			}	
			DrawPad.drawPadBusy=false;
			running=false;
		}
		/**
		 * 停止运行并等待线程结束.
		 */
		@Override
		public void release(){
			// Stops like cancelDrawPad but leaves cancelled false, so the audio is still merged
			// and completion is still reported.
			if(running==true){
				signaled = false;
				running=false;
				waitForSignal();
			}
			 running=false;
		}

		public boolean isRunning(){
			return running;
		}
		@Override
		public void run(){

			
			// Each video contributes its audio duration when it has audio, else its video
			// duration; for example, rates 25 and 30 average to 27, while 10 and 12 average to 11
			// and are raised to 15.
			float duration=0;
			int av_frameRate=0;

			for(LSOVideoBody v:videos){
				 av_frameRate +=v.frameRate;
				 duration +=(v.hasAudio? v.aDurationS : v.vDurationS);
			}
			if(ignoreAudio==false){
				audioMixer=new AudioMixer();
				audioMixer.setup(duration, 44100);
				
				long startUs=0;
				for(LSOVideoBody v:videos){
					 if(v.hasAudio){
						 // Each source's audio is placed at the running startUs, which advances by
						 // the same per-video duration used for the mixer length.
						 audioMixer.addAudio(v.videoPath, startUs, 0, Long.MAX_VALUE);
					 }
					 startUs +=(v.hasAudio? (long)(v.aDurationS*1000*1000) : (long)(v.vDurationS*1000*1000));
				}
			}
			
			av_frameRate=av_frameRate/videos.size();
			frameRate=av_frameRate>=15 ? av_frameRate  : 15;
			 			 			
			try{
				if (checkDrawPadSize){
                    padWidth=MathUtil.alignSize(padWidth);
                    padHeight=  MathUtil.alignSize(padHeight);
                }
				
				if(bitmapLayer!=null)
					bitmapLayer.setPadSize(padWidth, padHeight);
				if(backgroundLayer!=null)
					backgroundLayer.setPadSize(padWidth, padHeight);
				
				renderThread = Thread.currentThread();
				if(encoderBitrate==0){
				 	encoderBitrate=MathUtil.suggestBitrate(padWidth*padHeight, encoderBitrate);
				}	
				encoder =new MediaEncoder();
				encoder.init();
				
				// Without audio the encoder writes straight to outputPath; otherwise it writes to
				// a temporary file that is muxed later.
				if(ignoreAudio){ //指定无音频.
					encodeSuccess=encoder.setup(padWidth, padHeight, encoderBitrate,  frameRate,outputPath);
				}else{
					yuvOutputPath= FileUtils2.createVideoPath();
					tempFiles.add(yuvOutputPath);
					encodeSuccess=encoder.setup(padWidth, padHeight, encoderBitrate, frameRate,yuvOutputPath);
				}
				if(encodeSuccess ==false){
					LSOLog.e("startPreview setup yuvEncoder error.XDrawPadConcatVideo.");
					// Signals before returning so startDrawPad wakes up and returns false.
					signal();
					return ;
				}
				if(audioMixer!=null)
					audioMixer.start();
				encoder.prepare();
				
				GlUtil.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
				GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);
			
				 // The signal comes after encoder.start, so startDrawPad returns true while GL and
				 // layer setup continue on this thread.
				 encoder.start();
				 running=true;
				 encodeSuccess=true;
				 cancelled=false;
				 //初始化完成,通知等待的线程.
				 signal();
				
					
				
				GlRenderer.init(padWidth, padHeight);
				GlUtil.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
				GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);
	
				LayerShader.init();
		
				timeOffsetUs=0;
				
				if(bitmapLayer!=null){
					bitmapLayer.setupGL();
				}
				if(backgroundLayer!=null){
					backgroundLayer.setupGL();
					backgroundLayer.setScaledValue(padWidth, padHeight);
				}
				for(LSOVideoBody v:videos){
					
					// Each video gets a fresh VideoLayer after the previous one is released; once
					// running is false, the remaining videos are skipped.
					if(running){
						if(videoLayer!=null){
						videoLayer.release();
						videoLayer=null;
						}
						videoLayer=new VideoLayer(this.context,v, padWidth, padHeight,updateMode);
						videoLayer.setupGL();
						/**
						 * 如果android5.0以下,且视频的旋转角度是90或者270度,则用旋转角来处理.
						 */
						if(v.rotateAngle==270 || v.rotateAngle==90){
							// Below API 21, a 90 or 270 rotation is applied as 270 or 90.
							if(Build.VERSION.SDK_INT<21){
								videoLayer.setRotate(360-v.rotateAngle);
							}
						}
						float laysRatio=(float)videoLayer.layerWidth/(float)videoLayer.layerHeight;
						float padRatio=(float)videoLayer.padWidth/(float)videoLayer.padHeight;
						
						// The video is stretched to the pad only if the aspect ratios differ by at
						// most 0.35; for example, 1.778 against 1.333 differs by 0.444, so only a
						// log line is written.
						if(MathUtil.abs(laysRatio-padRatio)<=0.35){
							videoLayer.setScaledValue(videoLayer.padWidth, videoLayer.padHeight);
						}else{
							LSOLog.e("layRatio: "+laysRatio+" padRatio:"+padRatio);
						}
						encodeVideoLoop();
			
					}
				}
				if(videoLayer!=null){
				videoLayer.release();
				videoLayer=null;
				}
				if(bitmapLayer!=null){
				bitmapLayer.release();
				bitmapLayer=null;
				}
				if(backgroundLayer!=null){
				backgroundLayer.release();
				backgroundLayer=null;
				}
				
				LayerShader.release();
				if (encoder != null ) {
					long  tt=encoder.stop();
				  if(tt>0)	timeOffsetUs=tt;
				}
			  
				if(encoder !=null){
					encoder.release();
					encoder=null;
				}
			
				if(audioMixer!=null){
					// When cancelled, the mixer is released without finishing. Otherwise its
					// output is muxed into outputPath and then deleted.
					if(cancelled){
						audioMixer.release();
						audioMixer=null;
						
					}else{
					  String audioPath=audioMixer.finish();
					  mergeAudioVideo2(yuvOutputPath,audioPath,outputPath);
					  FileUtils2.deleteFile(audioPath);
					}
				}
				if(audioMixer!=null){
					audioMixer.release();
					audioMixer=null;
				}
				running = false;
				releaseResources(); 
				// Completion is reported only when not cancelled; the final signal releases
				// cancelDrawPad or release.
				if(cancelled==false){
					sendCompletedMessage();
				}
				cancelled=false;
			    signal();
		    }catch(Exception e){
		    	// On failure the layers and encoder are released, -101 is sent, and the signal
		    	// wakes any waiter.
		    	LSOLog.e("DrawPadConcatVideoRunnable run is error!!!"+e);
		    	LayerShader.release();
		    	try{
			    	if(videoLayer!=null){
			    	videoLayer.release();
			    	videoLayer=null;
			    	}
			    	if(encoder!=null){
			    	encoder.release();
			    	encoder=null;
			    	}
		    	}catch(Exception e2){
		    		e2.printStackTrace();
		    	}
		    	releaseResources();
		    	running = false;
		    	e.printStackTrace();
		    	
		    	encodeSuccess=false;
				sendIntMessage(-101);
				
				signal();
			}
		}
	

		/**
		 * 渲染视频层的循环.
		 * 也编解码时间戳的循环
		 */
		private void encodeVideoLoop( ) { 
	        // Loops until the current video finishes decoding or running turns false, busy-waiting
	        // for the decoder each pass. After each encoded frame, videoStarted is reset, so the
	        // next pass reads a new playback time.
	        long currentUS=0;
	        long previewUS=0;
	        
	        while (videoLayer.updateDecodeFinished() ==false ){
	        	
	        	if(running==false) break;
	        	while(!videoLayer.isDecoderReady()){  //等待解码器.
	        		
	        	}

	        	if(videoStarted ==false){
		         	currentUS=videoLayer.computePlaybackTimeUs();
		        	if(currentUS >=0  ){
		        		videoStarted=true;
		        		previewUS=currentUS;
		        		
		        	}
	        	}
	        	if (videoStarted)
				{
	        		boolean decoded=false;
					if(videoLayer!=null){
						    decoded=videoLayer.hasNewFrame();
						    videoLayer.updateFrameTexture();
					}
					// Only a newly decoded frame is drawn and encoded, at offset plus playback
					// time; for example, an offset of 4990000 and a currentUS of 40000 give
					// 5030000.
					if(decoded){
						checkEncoderStatus();

						long frameUS=timeOffsetUs+currentUS;
					
						videoLayer.setFrameTime(frameUS);

						sendTimeMessage(frameUS); //实时回调给使用者.
						
						// If beginFrame fails, -105 is sent; the encode step below runs either
						// way.
						if( LayerShader.beginFrame(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha,2) ==false){
					        sendIntMessage(-105);
					    }else{
						    synchronized (this) {		
						    	if(backgroundLayer!=null){
								    	backgroundLayer.updateFrame();	
								    	backgroundLayer.draw();
								 }
								if(encoder !=null){
									videoLayer.updateFrame();
									videoLayer.draw();
								}
								if(bitmapLayer!=null){
									bitmapLayer.updateFrame();
									bitmapLayer.draw();
								}
							}
						    LayerShader.endFrame();
					    }
					   
					    encodedFrames++;
					  // A return of -1 from encodeFrame means the frame is not counted.
					  if(encoder.encodeFrame(frameUS) == -1){
						  encodedFrames--;
					   }
					    
					    videoStarted=false;
				
						continue;
					} 
				}
	        	checkEncoderStatus();
	        }
	        // previewUS holds the last playback time read, so the next video starts 30000 us after
	        // it; a last time of 4960000 advances the offset by 4990000.
	        if(previewUS>0)
	        	timeOffsetUs+=previewUS+30000L;
		}
		


		/**
		 * -2 reports -104 and clears running, which ends both the frame loop and the video loop.
		 */
		private void checkEncoderStatus(){
			long enState=encoder.pollStatus(); //查看状态
			if(enState == -2){//如果出错了,  
				sendIntMessage(-104);
				
			    running =false;
			}
			if(enState>=0){
				decodedFrames++;
			}
		}
		
		
	    /**
	     * Takes the audio stream of the first input and the video stream of the second, copies
	     * both without re-encoding, applies aac_adtstoasc to the audio, and overwrites outPath;
	     * returns the editor's result code.
	     */
	    private static int  mergeAudioVideo2(String video,String audio,String outPath)
	    {
	    	//合成会覆盖原来的文件.
	    	 List<String> commands = new ArrayList<String>();
	    	 
	            commands.add("-i");
		        commands.add(audio);
		        commands.add("-i");
		        commands.add(video);
		        commands.add("-map");
		        commands.add("0:a");
		        commands.add("-map");
		        commands.add("1:v");
		        commands.add("-acodec");
		        commands.add("copy");
		        commands.add("-vcodec");
		        commands.add("copy");
		        commands.add("-absf");//音频流使用aac_adtstoasc过滤器.
		        commands.add("aac_adtstoasc");
		        commands.add("-y");
		        commands.add(outPath);
	  
	        String[] commandArray = new String[commands.size()];
	        for(int i = 0; i < commands.size(); i++)
	            commandArray[i] = (String) commands.get(i);

	        BoxVideoEditor cmdEditor=new BoxVideoEditor();
	       return cmdEditor.executeVideoEditor(commandArray);
	    } 
	    /**
	     * Unlike the other class, this does not clear signaled; callers clear it themselves before
	     * waiting.
	     */
	    private void waitForSignal() {
	        synchronized (lock) {
	            while (!signaled) {
	                try {
	                    lock.wait();
	                } catch (final InterruptedException e) {

	                }
	            }
	        }
	    }
	    private void signal() {
	        synchronized (lock) {
	            signaled = true;
	            lock.notify();
	        }
	    }

}
