/*
 * Previews a composition of layers (video, AE JSON, transparent MV video, bitmap) onto a
 * caller-supplied Surface on a dedicated render thread, pacing frames by the audio player's
 * position. Callers add layers and audio, set the surface, then call startDrawPad, which starts
 * the thread and blocks until run signals through runLock and readyFlag. run sizes the pad, picks
 * a frame rate, prepares and exports audio, sets up EGL and shaders, then loops between drawing a
 * frame and refreshing layers. Cancel and release clear running and block until run signals again
 * as it exits. running, cancelled and readyFlag are shared between the calling thread and the
 * render thread.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DrawPadAePreviewRunnable extends DrawPad implements Runnable {
	private Context appContext;
	/**
	 * Guards readyFlag; every start, cancel and release handshake with the render thread waits and
	 * signals on this lock.
	 */
	final Object runLock = new Object();
	volatile boolean readyFlag = false;
	private boolean prepared = false;

	boolean running = false;
	boolean cancelled = false;

	private int padWidth = 0;
	private int padHeight = 0;

	/**
	 * Counts frames only for refreshLayerIndices when it has to make up a timestamp.
	 */
	private long frameCounter=0;
	private int frameRate = 0;
	private long durationUs=0;
	/**
	 * Microseconds per frame. addAeLayer overwrites it, and run recomputes it from frameRate, so
	 * 25 fps gives 40000.
	 */
	private long frameIntervalUs=60000;

	private Surface surface = null;
	private final Object frameLock = new Object();
	private AudioMixer audioMixer;
	private String audioSourcePath=null;

	private long startTimeMs = 0;
	private EglCore eglCore;
	
	private boolean hasExternalAudio = false;

	private AudioPlayer audioPlayer;
	/**
	 * -1 marks the first loop pass, so the first frame is drawn before the audio position is read.
	 */
	private long elapsed = -1;
	private int currentFrame = 0;

	private float bgRed = 0.0f;
	private float bgGreen = 0.0f;
	private float bgBlue = 0.0f;
	private boolean hasMvLayer=false;
	private boolean hasJsonLayer=false;
	/**
	 * Mixed audio file written in run, played during preview and deleted by cancelDrawPad or
	 * releaseDrawPad.
	 */
	String exportAudioPath;

	private ArrayList layerList;

	private AEVideoLayer videoLayer;
	private VideoEncoder aeDrawer;

	public DrawPadAePreviewRunnable(Context context) {
		super(context);
		appContext = context;
		layerList = new ArrayList();
		audioPlayer = new AudioPlayer(appContext);
		audioMixer = new AudioMixer();
	}

	public boolean isRunning() {
		return running;
	}
	public void setSurface(Surface s) {
		this.surface = s;
	}

	@Override
	public void finalize() {
		release();
	}

	/**
	 * Applies each layer's pending changes and animations. The last AEMVLayer's releaseFilterNodes
	 * result wins. When that result is 0, a time is made from frameCounter, falling back to 25
	 * fps, so frameCounter 50 gives 2,000,000. It returns -1 when there is no AEMVLayer.
	 */
	private long refreshLayerIndices() {
		long time=-1;
		Iterator it=layerList.iterator();
		while (it.hasNext()) {
			Layer  layer = (Layer) it.next();
			if (layer instanceof AEMVLayer) {
				time= ((AEMVLayer)layer).releaseFilterNodes();
			}
			layer.applyPendingChanges();
			layer.runOldAnimations();
		}
		if(time==0){
			int frameRate2=(frameRate>0)?frameRate:25;
			time=frameCounter*1000000/frameRate2;
			frameCounter++;
		}
		return time;
	}

	/**
	 * The mixer is prepared with the known duration in seconds, so a video, AE or MV layer must
	 * set durationUs first. Returns true when the mixer is null or already prepared.
	 */
	private boolean prepareAudio() {
		if (audioMixer != null && !audioMixer.isPrepared()) {
			if (durationUs > 0) {
				audioMixer.prepare((durationUs / 1000000f));
			} else {
				LSOLog.e("please add AE export files first!!");
				return false;
			}
		}
		return true;
	}

	public long getDurationUS() {
		return this.durationUs;
	}

	/**
	 * 取消 阻塞方法, 在UI线程里面执行。
	 */
	public void cancelDrawPad() {
		// Clearing running ends the render loop, and cancelled suppresses the completion message.
		// The wait returns once run signals at its end.
		if (running) {
			running = false;
			cancelled = true;
			waitForReady();
		}
        FileUtils2.deleteFile(exportAudioPath);
        running = false;
	}

	/**
	 * 释放 阻塞方法, 在UI线程里面执行。
	 */
	@Override
	public void releaseDrawPad() {
		// Same as cancelDrawPad but leaves cancelled unset, so run still sends its completion
		// message.
		if (running) {
			running = false;
			waitForReady();
		}
		FileUtils2.deleteFile(exportAudioPath);
		running = false;
	}

	OnDrawPadCancelAsyncListener cancelListener;

	/**
	 * 异步取消方法 在UI线程里面执行。
	 * 
	 * @param l
	 */
	public void cancelWithAsync(OnDrawPadCancelAsyncListener l) {
		// The listener is stored but only called when the pad is running, from the background
		// cancel thread.
		cancelListener = l;
		if (running) {
			new Thread(new CancelTask2(this)).start();
		}
	}

	@Override
	public boolean startDrawPad() {
		if (!running) {
			// Reset so that only the new thread's signal releases this wait. run returns prepared
			// false for no layers, an invalid surface, a zero size or a failed encoder setup.
			readyFlag = false;
			new Thread(this).start();
			waitForReady();
		}
		return prepared;
	}

	@Override
	public void stopDrawPad() {
		releaseDrawPad();
	}
	public void setPlayerVolume(float volume) {
		if(audioPlayer!=null){
			audioPlayer.setVolume(volume);
		}
	}

	public void setbackgroundColor(float red, float green, float blue) {
		bgRed = red;
		bgGreen = green;
		bgBlue = blue;
	}

	/**
	 * Does the blocking cancel off the caller's thread, then reports through cancelListener once
	 * the render thread has signalled.
	 */
	class CancelTask2 implements Runnable {
		DrawPadAePreviewRunnable mWeakDrawPad;

		CancelTask2(DrawPadAePreviewRunnable drawpad) {
			mWeakDrawPad = drawpad;
		}

		@Override
		public void run() {
			mWeakDrawPad.running = false;
			mWeakDrawPad.cancelled = true;
			waitForReady();
			mWeakDrawPad.cancelListener.onCancelCompleted(mWeakDrawPad);
		}
	}

	public int getCurrentFrame() {
		synchronized (frameLock) {
			return currentFrame;
		}
	}
	
	/**
	 * Blocks the caller until the render thread calls signalReady. The flag is cleared when the
	 * wait ends, so each signal releases one wait. Interrupts are swallowed, so only signalReady
	 * ends the wait.
	 */
	private void waitForReady() {
		synchronized (runLock) {
			while (!readyFlag) {
				try {
					runLock.wait();
				} catch (InterruptedException ie) {
				}
			}
			readyFlag = false;
		}
	}

	/**
	 * The flag is set under the lock, so a wait that starts after this signal still returns at
	 * once.
	 */
	private void signalReady() {
		synchronized (runLock) {
			readyFlag = true;
			runLock.notify();
		}
	}

	@Override
	public void run() {
		// Every early exit signals, or startDrawPad would block forever.
		if(layerList.size()==0){
			prepared=false;
			signalReady();
			return;
		}
		if(surface==null || surface.isValid()==false){
			prepared=false;
			signalReady();
			return;
		}
		
		boolean naLayer = videoLayer != null;
		boolean jsonLayer = hasJsonLayer;
		boolean mvLayer =  hasMvLayer;
		// When neither updateDrawPadSize nor addVideoLayer has set a size, the size comes from the
		// layers. The last AEMVLayer or AEJsonLayer in the list wins.
		if (padWidth == 0 || padHeight == 0) {
			Iterator it=layerList.iterator();
			while (it.hasNext()) {
				Layer layer = (Layer) it.next();
				if(layer instanceof AEMVLayer){
					AEMVLayer mLayer=(AEMVLayer)layer;
					padWidth=mLayer.layerWidth;
					padHeight=mLayer.layerHeight;
				}
				if(layer instanceof AEJsonLayer){
					AEJsonLayer mLayer=(AEJsonLayer)layer;
					padWidth=mLayer.sourceWidth;
					padHeight=mLayer.sourceHeight;
				}
			}
		}
		if(padWidth==0 || padHeight==0){
			prepared = false;
			signalReady();
			return;
		}
		
		super.updateDrawPadSize(padWidth, padHeight);
		Iterator it=layerList.iterator();
		while (it.hasNext()) {
			Layer  layer = (Layer) it.next();
			layer.setPadSize(padWidth, padHeight);
		}
		
		// Rate priority is the video layer (only while frameRate is still 0), then the first MV
		// layer, then the first JSON layer. Rates are rounded, so 29.97 gives 30.
		if (naLayer) {
			if (frameRate == 0) {
				frameRate = (int)videoLayer.videoSource.vFrameRate;
			}
		} else if (mvLayer) {
			it=layerList.iterator();
			while (it.hasNext()) {
				Layer  layer = (Layer) it.next();
				if(layer instanceof AEMVLayer){
					AEMVLayer mLayer=(AEMVLayer)layer;
					frameRate = (int) (mLayer.mediaInfo.vFrameRate + 0.5f);
					break;
				}
			}
		} else if (jsonLayer) {
			it=layerList.iterator();
			while (it.hasNext()) {
				Layer  layer = (Layer) it.next();
				if(layer instanceof AEJsonLayer){
					AEJsonLayer aeLayer=(AEJsonLayer)layer;
					frameRate = (int) (aeLayer.getDrawable().getComposition().getFrameRate() + 0.5f);
					break;
				}
			}
		}
		
		if (frameRate == 0) {
			LSOLog.w("enc frame rate is 0; setting to 15");
			frameRate = 15;
		}
		// For example, 30 fps gives 33333 µs.
		frameIntervalUs = 1000 * 1000 / frameRate;
		
		try {
			if (audioMixer != null) {
				if (!audioMixer.isPrepared()) {
					// The duration is passed in seconds, so 5,000,000 µs gives 5.0.
					audioMixer.prepare((durationUs / 1000000f));
				}
				audioMixer.start();
			}

			this.cancelled = false;
			eglCore = new EglCore(1);
			if (surface != null) {
				aeDrawer = new VideoEncoder(eglCore, this.surface);
				prepared = aeDrawer.setup();
				if (!prepared) {
					if (eglCore != null) {
						eglCore.release();
						eglCore = null;
					}
					signalReady();
					return;
				}
			}
			aeDrawer.makeCurrent();
			
			GlRenderer.setViewportSize(padWidth, padHeight);
			
			GlRenderer.setup();

			LayerShader.setup();
			it=layerList.iterator();
			while (it.hasNext()) {
				Layer  layer = (Layer) it.next();
				layer.setup();
				layer.setScaledValue(drawPadWidth, drawPadHeight);
			}
			
			running = true;
			startTimeMs = System.currentTimeMillis();
			prepared=true;
			
			// With a source file, no added audio and an unchanged scene audio layer, the mixer is
			// dropped and the source is played directly. Otherwise the mix is exported to a file.
			// Both paths leave audioMixer null.
			if(audioSourcePath!=null && !hasExternalAudio && audioMixer!=null && !audioMixer.sceneAudioLayer.changed){
				audioMixer.release();
				audioMixer=null;
			}else if(audioMixer!=null){
				exportAudioPath=audioMixer.exportAudio();
				audioMixer.release();
				audioMixer=null;
			}
			running=true;
			
			//开始通知等待的线程
			signalReady();
			
			if (exportAudioPath != null) {
				audioPlayer.setDataSource(exportAudioPath);
				audioPlayer.start();
			}else if(audioSourcePath!=null){
				audioPlayer.setDataSource(audioSourcePath);
				audioPlayer.start();
			}

			// Layers are refreshed once before the first draw, so it sees their pending changes.
			refreshLayerIndices();
			boolean drawPending = true;
			// Ends on release or cancel, when audio completes, or when isLayersEnd reports the
			// end.
			while (running && !cancelled && !audioPlayer.completed && !isLayersEnd()) {
				// 根据音频播放的位置计算当前帧, 每画一帧后刷新一次图层
				boolean newFrame;
				if (elapsed == -1) {
					elapsed = 0;
					newFrame = true;
				} else {
					// The position is scaled by 1000 into the unit of frameIntervalUs. For
					// example, 1000 at 40000 µs per frame gives frame 25. A frame index that has
					// not advanced draws nothing.
					int frame = (int) (audioPlayer.getCurrentPosition() * 1000 / frameIntervalUs);
					if (frame <= currentFrame) {
						newFrame = false;
					} else {
						currentFrame = frame;
						newFrame = true;
					}
				}
				// Draws alternate with refreshes. After a draw the next pass refreshes layers, and
				// the following draw waits for a higher frame index; otherwise the loop sleeps 1
				// ms.
				if (newFrame && drawPending) {
					long timeUs = currentFrame * frameIntervalUs;
					// A failed beginFrame reports -105, yet the buffer is still swapped below.
					if (!LayerShader.beginFrame(bgRed, bgGreen, bgBlue, 0.0f, 3)) {
						sendIntMessage(-105);
					}else{
						it=layerList.iterator();
						while (it.hasNext()) {
							Layer  layer = (Layer) it.next();
							layer.prepareFrame();
							layer.setTimeUs(timeUs);
						}
						LayerShader.endFrame();
						sendTimeMessage(timeUs);
					}
					// The presentation time is given in nanoseconds, converted from microseconds.
					aeDrawer.setPresentationTime(timeUs*1000);
					aeDrawer.swapBuffers();
					drawPending = false;
				} else if (!drawPending) {
					refreshLayerIndices();
					drawPending = true;
				} else {
					MathUtil.sleep(1);
				}
			}
			
		} catch (Exception e) {
			// Releases GL objects and signals so a blocked caller returns.
			LSOLog.e("DrawPadAePreview run is error!!!",e);
			sendIntMessage(-101);
			LayerShader.release();
			if (aeDrawer != null) {
				aeDrawer.release();
				aeDrawer = null;
			}
			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
			running = false;
			e.printStackTrace();
			signalReady();
			return;
		}
		
		// Layers are released while the EGL context still exists, before the drawer and EGL core
		// are torn down.
		it=layerList.iterator();
		while (it.hasNext()) {
			Layer  layer = (Layer) it.next();
			layer.release();
		}
		this.videoLayer=null;
		
		running = false;

		if (aeDrawer != null) {
			aeDrawer.release();
			aeDrawer = null;
		}
		super.release();
		
		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}
		
		this.deleteTempFiles();
		
		// The completion message goes out only when the run was not cancelled.
		if (!cancelled) {
			this.sendDrawMessage();
		}
		// Releases a caller blocked in cancelDrawPad, releaseDrawPad or CancelTask2.
		signalReady();
		
	}
	
	@Override
	public void updateDrawPadSize(int w, int h) {
		this.padWidth=w;
		this.padHeight=h;
	}
	
	/**
	 * A video layer decides if present. Otherwise the first JSON layer's isPadSizeZero decides,
	 * then the first MV layer's isFinished. With bitmap layers alone it returns false, so only
	 * audio completion or stopping ends the loop.
	 */
	private boolean isLayersEnd(){
		if(videoLayer!=null){
			return videoLayer.isEnd();
		}
		Iterator it=layerList.iterator();
		while (it.hasNext()) {
			Layer layer = (Layer) it.next();
			if(layer instanceof AEJsonLayer){
				return ((AEJsonLayer)layer).isPadSizeZero();
			}
		}
		it=layerList.iterator();
		while (it.hasNext()) {
			Layer layer = (Layer) it.next();
			if(layer instanceof AEMVLayer){
				return ((AEMVLayer)layer).isFinished();
			}
		}
		return false;
	}
	

	/**
	 * 1: 添加视频图层,
	 */
	public AEVideoLayer addVideoLayer(String videoFile) throws IOException {
		// The pad size and duration come from this video and overwrite earlier values. Its audio
		// becomes the main mixer audio and the direct playback source.
		MediaFileInfo mInfo = new MediaFileInfo(videoFile);
		if (mInfo.prepare()) {
			try {
				padWidth = mInfo.getWidth();
				padHeight = mInfo.getHeight();
				videoLayer=new AEVideoLayer(mInfo, padWidth, padHeight,null,DrawPadUpdateMode.AUTO_FLUSH);
				layerList.add(videoLayer);
				this.durationUs = (long) (mInfo.vDuration * 1000000);

				if (mInfo.hasAudio()) {
					this.audioMixer.addMainAudio(videoFile);
					this.audioSourcePath = videoFile;
				}
			} catch (Exception e) {
				throw new IOException("input File error. please MediaInfo.checkFileReturnString(xxx):" + videoFile);
			}
		} else {
			throw new IOException("input File error. please MediaInfo.checkFileReturnString(xxx):" + videoFile);
		}
		return videoLayer;
	}


	/**
	 * 2: 添加AE JSON或者png序列的AE导出
	 * 
	 * @param mAeDrawable
	 */
	public AEJsonLayer addAeLayer(LSOAeDrawable mAeDrawable) {
		// Ignored while running or without a composition. The duration is set only if still 0,
		// with getDuration multiplied by 1000 to reach microseconds.
		if (running == false && mAeDrawable != null && mAeDrawable.getAeDrawable().getComposition() != null) {

			if (this.durationUs == 0) {
				this.durationUs = mAeDrawable.getAeDrawable().getDuration() * 1000L;
			}
			AEJsonLayer mLayer=new AEJsonLayer(mAeDrawable.getAeDrawable(), mAeDrawable.getAeDrawable().getComposition().getWidth(), mAeDrawable.getAeDrawable().getComposition().getHeight());
			frameIntervalUs = (long) (1000000f / mAeDrawable.getJsonFrameRate());
			hasJsonLayer=true;
			layerList.add(mLayer);
			return mLayer;
		}
		return null;
	}
	
	
	
	/**
	 * 3,添加背景音乐图层.
	 * @param audioPath
	 * @return
	 */
	public AudioLayer addAudioLayer(String audioPath) {
		if (prepareAudio()) {
			// Marks added audio, so run exports the mix instead of playing the source directly.
			hasExternalAudio = true;
			return audioMixer.addAudioLayer(audioPath);
		}
		return null;
	}
	
	
	
	/**
	 * 3B :添加背景音乐图层, 对背景音频加工.
	 * 
	 * @param audioPath 添加的音频路径
	 * @return audioLayer
	 */
	public AudioLayer addAudioLayer(String audioPath, long _leftVolume, long _rightVolume, long _duration) {
		if (prepareAudio()) {
			// Clearing the source path forces run to export and play the mix.
			audioSourcePath = null; //不让AE素材中声音生效
			hasExternalAudio = true;
			return audioMixer.addAudioLayer(audioPath, _leftVolume, _rightVolume, _duration);
		} else {
			return null;
		}
	}
	
	
	/**
	 * 4: 添加一个图片图层
	 * 
	 * @param mBmp
	 */
	public BitmapLayer addBitmapLayer(Bitmap mBmp) {
		// Bitmap layers affect neither pad size, frame rate nor end detection.
		if (mBmp != null && mBmp.getWidth() > 0 && mBmp.getHeight() > 0) {
			BitmapLayer mLayer=new BitmapLayer(mBmp);
			layerList.add(mLayer);
			return mLayer;
		}
		return null;
	}
	
	
	/**
	 * 5: 导入一个含有alpha的透明视频,作为特效层
	 *
	 * @param aePath
	 */
	public AEMVLayer addMVLayer(String aePath, String aeVideo) {
		
		BoxMediaInfo mInfo = new BoxMediaInfo(aePath);
		
		BoxMediaInfo maskInfo = new BoxMediaInfo(aeVideo);

		// Both files must prepare and the pad must not be running. Audio from the first file is
		// preferred, and only that file becomes audioSourcePath.
		if (mInfo.prepare() && maskInfo.prepare()) {
			if(this.running==false){
				AEMVLayer mAeLayer=new AEMVLayer(mInfo,maskInfo);
				layerList.add(mAeLayer);
				hasMvLayer=true;
				
				if (mInfo.hasAudio()) { // 如果有音频,添加到音频混合器中.
					this.audioMixer.addMainAudio(aePath);
					this.audioSourcePath = aePath;
				} else if (maskInfo.hasAudio()) {
					this.audioMixer.addMainAudio(aeVideo);
				}
				
				if (this.durationUs == 0) {
					this.durationUs = (long) (mInfo.vDuration * 1000000);
				}
				return mAeLayer;
			}else{
				LSOLog.w("drawPadAePreview  add mvLayer  error");
				return null;
			}
		} else {
			LSOLog.w("drawPadAePreview  add mvLayer  error");
			return null;
		}
	}
	
	
	/**
	 * 6: 获取一个音频图层.添加后的音频图层
	 * @return
	 */
	public AudioLayer getAEAudioLayer(){
		// Returns null once run has discarded the mixer, and before any audio layer has prepared
		// it.
		if(audioMixer!=null && audioMixer.isPrepared()){
			return audioMixer.sceneAudioLayer;
		}else{
			return null;
		}
	}
	
}
