/*
 * Renders a main video and a second video through a TwoVideoLayer, plus any overlay layers, into
 * an encoded output file on a dedicated thread. startDrawPad reads the main video's media info,
 * starts run() on a new thread and blocks until run signals readiness through readyLock. Callers
 * on other threads queue layer additions, removals and reordering in shared lists and fields, and
 * the render loop applies them between frames. Each loop pass reads decoded frames, takes the main
 * video's timestamp, draws every layer and drains the VideoWriter. The loop ends when the video
 * layer ends, playback cannot continue, or release clears running.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 将两个视频合成,根据每个layer的图层关系,播放对应的显示;
 */

public class DrawPadTwoVideoExecute extends DrawPad implements Runnable {
	private final String mainVideoPath;
	private final String secondVideoPath;
	private TwoVideoLayer twoVideoLayer;
	/**
	 * Removals and the remove-all flag are guarded by this list's monitor; the render thread
	 * consumes them in applyPendingChanges.
	 */
	private ArrayList<Layer> removedLayers;
	/**
	 * Layers queued by the add methods; they are initialised on the render thread rather than on
	 * the caller's thread.
	 */
	private ArrayList<Layer> addedLayers;
	private Object layerOrderLock = new Object();

	/**
	 * Guards readyFlag; startDrawPad and release wait on it until run calls notifyReady.
	 */
	private final Object readyLock = new Object();
	private TextHolder frameTimer = new TextHolder("");

	private volatile boolean readyFlag = false;
	private int codecWidth;// 根据视频旋转角度计算出的宽度.
	private int codecHeight;// 根据视频旋转角度计算出的高度

	private int bitRate = 0;
	private float frameRate = 25;
	private long startTime = 0;
	private boolean useMainVideoPts = false;
	/**
	 * Latest timestamp read from the main video; -1 until the first one arrives.
	 */
	private long mainVideoPts = -1;
	/**
	 * Set when a new main timestamp has been read and cleared after that frame is rendered, so one
	 * render happens per fetched timestamp.
	 */
	private boolean hasMainVideoPts = false;
	private boolean effectVideoLoop = false; // 主视频时间如果超时,特效 视频是否循环.

	// 更新的模式,
	private DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;
	private int updateFps = 0; // 当是ON_DRAWPAD_TIMER模式时,设置的fps;
	/**
	 * EGL context created in run; encoder is a window surface on the VideoWriter's input surface
	 * in that context.
	 */
	private EglCore frameQueue;
	private EglWindowSurface encoder = null;
	private boolean encoderReady = false;
	private BoxMediaInfo mediaInfo;

	private String outputName = null;

	/*
	 * 设置布局的 图层顺序; 当需要把某一个Layer放在列表的最后时,使用这个
	 */
	private Layer pendingBottomLayer = null;
	private Layer pendingTopLayer = null;
	private Object lock = new Object();
	private boolean stopFlag = false;
	private Layer pendingLayer = null;
	private VideoWriter videoWriter = null;

	private boolean running = false;
	private long frameCount = 0;
	private final String outputPath;

	private int retryCount = 0;
	private boolean removeAllPending;

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            Context
	 * @param mainVideoPath
	 *            主视频 地址
	 * @param secondVideoPath
	 *            第二个视频地址.
	 */
	public DrawPadTwoVideoExecute(Context ctx,
			final String mainVideoPath, final String secondVideoPath, int width, int height, int bitrate, String outpath) {
		// Timestamps come from the main video by default; setUseMainVideoPts can switch to
		// frame-count timing before the pad starts.
		super(ctx, width, height);
		this.mainVideoPath = mainVideoPath;
		this.secondVideoPath = secondVideoPath;

		removedLayers = new ArrayList<Layer>();
		addedLayers = new ArrayList<Layer>();
		this.bitRate = bitrate;
		this.outputPath = outpath;
		useMainVideoPts=true;// 使用主视频时间戳;
	}

	private void releaseEncoder() {
		if (encoder != null) {
			encoder.release();
			encoder = null;
		}
		if (frameQueue != null) {
			frameQueue.release();
			frameQueue = null;
		}
	}

	/**
	 * Loops on readyFlag rather than waiting once, so a wakeup before notifyReady runs does not
	 * end the wait.
	 */
	private void waitForReady() {
		synchronized (this.readyLock) {
			while (this.readyFlag != true) {
				try {
					this.readyLock.wait();
				} catch (InterruptedException e) {

				}
			}
		}
	}

	private void notifyReady() {
		synchronized (this.readyLock) {
			this.readyFlag = true;
			this.readyLock.notify();
		}
	}

	/**
	 * Runs on the render thread between frames, so layer init and list changes happen where the GL
	 * context is current. Remove-all is applied first, then single removals, then additions, then
	 * reordering.
	 */
	private void applyPendingChanges() {
		synchronized (this.removedLayers) {
			
				if (this.removeAllPending) {
					removeAllLayersNow();
					this.removedLayers.clear();
					this.removeAllPending = false;
				}
			
				
			// Each removed layer is detached from the pad and released; the list is walked from
			// the end so removing by index does not shift the entries still to visit.
			if (this.removedLayers.size() > 0) {
				for (int i = this.removedLayers.size() - 1; i >= 0; i--) {
					Layer layer = (Layer) this.removedLayers
							.get(i);
					removeLayerNow(layer);
					layer.release();
					this.removedLayers.remove(i);
				}

				this.removedLayers.clear();
			}
		}
		synchronized (this.addedLayers) {
			
				if (this.addedLayers.size() > 0) {
					for (int i = 0; i < this.addedLayers.size(); i++) {
						Layer layer = (Layer) this.addedLayers.get(i);
						// init runs before addLayerNow, so a layer is set up before it joins the
						// draw list.
						layer.init();
						addLayerNow(layer);
					}

					this.addedLayers.clear();
				}
			
		}
		synchronized (this.layerOrderLock) {
			// Bottom is applied before top, so if the same layer was requested for both, it ends
			// up on top.
			if (this.pendingBottomLayer != null) {
				moveLayerToBack(this.pendingBottomLayer);
				this.pendingBottomLayer = null;
			}
			if (this.pendingTopLayer != null) {
				moveLayerToFront(this.pendingTopLayer);
				this.pendingTopLayer = null;
			}
		}
	}

	private boolean shouldWait() {
		return isPaused() || isWaiting();
	}

	/**
	 * Draws all layers into the encoder surface and submits the frame with a timestamp in
	 * microseconds.
	 */
	private void renderFrame() {
		if (isPaused()) {
			return;
		}
		// With main-video timing, nothing is drawn and frameCount is not incremented when
		// frameTimer.isNewFrame returns false for the current main timestamp.
		if ((useMainVideoPts) && !this.frameTimer.isNewFrame(this.mainVideoPts)) {
			return;
		}

		this.frameCount += 1;
		long pts_us;
		if (this.useMainVideoPts) {
			pts_us = this.mainVideoPts;
		} else {
			// Without main-video timing the timestamp is derived from the frame count: frame 3 at
			// 25 fps gives 3 * 1000000 / 25 = 120000 µs. A zero frame rate falls back to 25.
			long l1 = this.frameCount;
			float frame_rate = this.frameRate;
			long l2 = l1 * 1000000L;
			if (frame_rate != 0) {
				pts_us = (long) (l2 / frame_rate);
			} else { // 帧率为0时按25帧计算.
				pts_us = l2 / 25;
			}
		}

		for (Layer layer : layers) {
			layer.setFrameTime(pts_us);
		}

		updateProgress(pts_us);
		checkDuration(pts_us);

		// If beginFrame fails, error -105 is posted and the frame is neither drawn nor swapped.
		if (!LayerShader.beginFrame(0.0F, 0.0F, 0.0F, 0.0F,
				2)) {
			postError(-105); // 设置出错值 -105
			return;
		}

		synchronized (this) {
			for (Layer layer : this.layers) {
				layer.update();
				layer.draw();
			}
		}

		LayerShader.endFrame();
		// EGL presentation time is in nanoseconds, hence the conversion from microseconds.
		encoder.setPresentationTime(pts_us * 1000L); // 设置当前帧时间到EGL
		encoder.swapBuffers(); // 告诉编码线程来编码
	}

	/**
	 * 添加一个GIFLayer图层(播放gif)
	 * 
	 * @param localPath
	 *            : gif地址.
	 * @return: GifLayer
	 */
	public GifLayer addGifLayer(String localPath) {
		// Like the other add methods, the layer is only queued here; applyPendingChanges
		// initialises it, and awaitReady is called before the layer is returned.
		GifLayer layer = new GifLayer(localPath, drawPadWidth, drawPadHeight, null, updateMode);
		synchronized (this.addedLayers) {
			this.addedLayers.add(layer);
		}
		layer.awaitReady();
		return layer;
	}

	/**
	 * 添加一个GIFLayer图层(播放gif)
	 * 
	 * @param resourceId
	 *            : gif的资源id.
	 * @return: GifLayer
	 */
	public GifLayer addGifLayer(int resourceId) {
		GifLayer layer = new GifLayer(context, resourceId, drawPadWidth, drawPadHeight, null, updateMode);
		synchronized (this.addedLayers) {
			this.addedLayers.add(layer);
		}
		layer.awaitReady();
		return layer;
	}

	/**
	 * 添加一个绘制(缓存)图层
	 * 
	 * @return: DataLayer
	 */
	@Override
	public DataLayer addDataLayer(int width, int height) {
		DataLayer layer = new DataLayer(width, height, drawPadWidth, drawPadHeight, null,
				updateMode);
		synchronized (this.addedLayers) {
			this.addedLayers.add(layer);
		}
		layer.awaitReady();
		return layer;
	}

	/**
	 * 添加MV(透明动画 图层)到绘图板中.
	 * 
	 * @param mvDir
	 *            :动画(asset中)或者sd卡地址 不要以xxxx.zip文件包的形式.
	 * @param jsonName
	 *            : json文件的名称.
	 * @return: MVLayer
	 */
	public MVLayer addMVLayer(String mvDir, String jsonName) {
		// Any exception while building the asset or layer is printed and null is returned.
		try {
			LSOMVAsset mvAsset = new LSOMVAsset(mvDir, jsonName);

			MVLayer layer = new MVLayer(mvAsset, this.drawPadWidth, this.drawPadHeight, updateMode);
			synchronized (this.addedLayers) {
				this.addedLayers.add(layer);
			}
			layer.awaitReady();
			return layer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	
	/**
	 * 绘制Bitmap (支持最简单的绘制Bitmap),注意最好等比例,如果不是等比例,需要在drawbitmap时进行缩放和调整;
	 * 
	 * @param bitmap
	 *            :需要绘制到界面上的 Bitmap
	 * @param filter
	 *            :需要增加的滤镜
	 * @return: BitmapLayer
	 */
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
		BitmapLayer layer = new BitmapLayer(bitmap, drawPadWidth, drawPadHeight, filter,
				updateMode);
		synchronized (this.addedLayers) {
			this.addedLayers.add(layer);
		}
		layer.awaitReady();
		return layer;
	}

	/**
	 * 添加一个可用于画笔绘制的图层(CanvasLayer
	 * 
	 * @return: CanvasLayer
	 */
	@Override
	public CanvasLayer addCanvasLayer() {
		CanvasLayer layer = new CanvasLayer(drawPadWidth, drawPadHeight, null, updateMode);
		synchronized (this.addedLayers) {
			this.addedLayers.add(layer);
		}
		layer.awaitReady();
		return layer;
	}
	

	/**
	 * 把一个图层移动到最下层
	 * 
	 * @param layer
	 *void
	 */
	public void bringToBack(Layer layer) {
		// Only the latest request is kept until the next applyPendingChanges; an earlier pending
		// layer is overwritten.
		synchronized (this.layerOrderLock) {
			pendingBottomLayer = layer;
		}
	}

	/**
	 * 把一个图层移动到最上层
	 * 
	 * @param layer
	 *void
	 */
	public void bringToFront(Layer layer) {
		synchronized (this.layerOrderLock) {
			pendingTopLayer = layer;
		}
	}

	public TwoVideoLayer getTwoVideoLayer(){
		return twoVideoLayer;
	}

	/**
	 * 当前是否在运行
	 * 
	 * @return true 运行中. false:停止中.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Draws each layer between beginDirectDraw and endDirectDraw.
	 */
	@Override
	protected final void drawAllLayers() {
		for (Layer layer : this.layers) {
			layer.beginDirectDraw();
			layer.draw();
			layer.endDirectDraw();
		}
	}

	/**
	 * When running, clears readyFlag and running, then blocks until run leaves its loop and calls
	 * notifyReady after teardown.
	 */
	@Override
	public void release() {
		if (running) {
			this.readyFlag = false;
			running = false;
			waitForReady();
		}
		running = false;
	}

	@Override
	public void releaseDrawPad() {
		if (running) {
			this.readyFlag = false;
			running = false;
			waitForReady();
		}
		sICANCEL = false;
		running = false;
	}

	/**
	 * remove所有图层
	 * 
	 * void
	 */
	@Override
	public void removeAllLayer() {
		// Only sets a flag; the actual removal happens on the render thread.
		synchronized (this.removedLayers) {
			this.removeAllPending = true;
		}
	}

	/**
	 * 删除一个Layer图层;
	 * 
	 * @param layer
	 *            void
	 */
	@Override
	public void removeLayer(Layer layer) {
		if (layer != null) {
			// The layer is marked at once but stays in the draw list until the render thread
			// processes the removal queue.
			layer.markRemoved();
			synchronized (this.removedLayers) {
				this.removedLayers.add(layer);
			}
		}
	}

	/**
	 * Every exit path calls notifyReady so that startDrawPad, which is blocked in waitForReady,
	 * returns.
	 */
	public void run() {
		if ((this.mainVideoPath == null) || (this.outputPath == null)) {
			LSOLog.e("mvideoPath or outputpath is null! error");
			this.notifyReady();
			return;
		}

		// mediaInfo comes from startDrawPad, so run must be started through it; zero bitrate or
		// size counts as invalid input.
		if ((this.mediaInfo.vBitRate == 0) || (mediaInfo.vCodecHeight == 0)
				|| (mediaInfo.vCodecWidth == 0)) {
			LSOLog.e("mVideoInfo is error");
			this.notifyReady();
			return;
		}

		try {
			this.videoWriter = new VideoWriter();
			videoWriter.setup(drawPadWidth, drawPadHeight, this.bitRate,
					(int) mediaInfo.vFrameRate, outputPath);

			// The encoder surface wraps the writer's input surface, so frames swapped on it go to
			// the video encoder.
			frameQueue = new EglCore(1);
			encoder = new EglWindowSurface(frameQueue, this.videoWriter.getInputSurface());
			encoderReady = encoder.setup();

			if (!encoderReady) {
				if (frameQueue != null) {
					frameQueue.release();
					frameQueue = null;
				}

				if (this.videoWriter != null) {
					this.videoWriter.release();
					this.videoWriter.release();
				}
				encoder.release();
				encoder = null;

				this.notifyReady();
				return;
			}

			// Makes the encoder surface current so the clear and all later GL drawing on this
			// thread target it.
			encoder.makeCurrent();
			GlUtil.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
			GlUtil.clear(
					GLES20.GL_COLOR_BUFFER_BIT);
			// For 90 or 270 degrees on API 21 and above, width and height are swapped here; below
			// 21 the codec size is kept and the layer is rotated instead.
			if ((mediaInfo.vRotateAngle == 90.0F)
					|| (mediaInfo.vRotateAngle == 270.0F)) {
				if (Build.VERSION.SDK_INT >= 21) {// 如果大于5.0,则设置输出给长宽颠倒.
					codecWidth = mediaInfo.vCodecHeight;
					codecHeight = mediaInfo.vCodecWidth;
				}else{
					codecWidth = mediaInfo.vCodecWidth;
					codecHeight = mediaInfo.vCodecHeight;
				}
			} else {
				codecWidth = mediaInfo.vCodecWidth;
				codecHeight = mediaInfo.vCodecHeight;
			}
			
			twoVideoLayer = new TwoVideoLayer(context, null, mainVideoPath,
					this.secondVideoPath, codecWidth, codecHeight, drawPadWidth, drawPadHeight,
					this.updateMode);
			twoVideoLayer.setEffectVideoLoop(this.effectVideoLoop);
			twoVideoLayer.init();
			
			if((mediaInfo.vRotateAngle == 90.0F) ||(mediaInfo.vRotateAngle == 270.0F)){
				if (Build.VERSION.SDK_INT < 21)
				{
					if(mediaInfo.vRotateAngle == 90.0F){
						twoVideoLayer.setRotate90();//视频旋转90度
					}else if(mediaInfo.vRotateAngle == 270.0F){
						twoVideoLayer.setRotate270();//视频旋转270度
					}
				}
			}
			

			addLayerNow(twoVideoLayer);
			// The writer starts now unless the pad is paused or waiting; otherwise the loop starts
			// it once waiting ends.
			if (!this.shouldWait()) {
				videoWriter.start();
			}
			// running is set before notifyReady, so once startDrawPad returns, isRunning is true.
			running = true;
			this.notifyReady();

			GlRenderer.init(drawPadWidth, drawPadHeight);
			GlRenderer.begin();
			
			LayerShader.init();

			while (twoVideoLayer.isEnded() == false) {
				
				if (this.running == false) {
					break;
				}

				if (!shouldWait()) {
					
					if(!videoWriter.started){
						videoWriter.start();
					}

					// 首先:从decodethread获取所有解码出来的视频的时间;
					for (Layer layer : layers) {
						if (layer instanceof TwoVideoLayer) {
							TwoVideoLayer tlayer = (TwoVideoLayer) layer;
							// Reads every frame the decoder has ready in one go, so the layer
							// holds the newest one.
							while (tlayer.readFrame()) {
								/*
								 * 把所有的视频帧读取到SurfaceTexture中.
								 */
							}
						}
					}

					// 第二:更新源视频的pts. 所有的尽量更新一遍.
					for (Layer layer : layers) {
						if (layer instanceof TwoVideoLayer) {
							TwoVideoLayer tlayer = (TwoVideoLayer) layer;
							long pts = tlayer.getMainPts();// 获取主视频播放的POts.

							// Only the pad's own TwoVideoLayer supplies the main timestamp;
							// negative values mean no new frame.
							if (pts >= 0 && tlayer == twoVideoLayer) {
								mainVideoPts = pts;
								hasMainVideoPts = true;
							}
						}

						if (layer instanceof MVLayer) {
							MVLayer mvlayer = (MVLayer) layer;
							mvlayer.updateFrame();
						}
						
						if(layer instanceof GifLayer){
							GifLayer glayer=(GifLayer)layer;
							glayer.updateFrame();
						}
					}
					// 第三:更新所有图层.
					if (hasMainVideoPts) {
						boolean canPlay = true;
						for (Layer layer : layers) {
							// 1:首先分析twolayer
							if (layer instanceof TwoVideoLayer) {
								TwoVideoLayer tlayer = (TwoVideoLayer) layer;

								// Retries are counted across the whole run. Once more than 10 have
								// accumulated, or the main timestamp has reached the video
								// duration while a frame is not ready, the loop stops.
								if (tlayer.isFrameReady() == false) {
									retryCount++;
									if (retryCount > 10 || mainVideoPts >= this.mediaInfo.vDuration) {
										canPlay = false;
										break;
									}
								}
								// 显示下一帧,会更新底图的 内容
								tlayer.switchFrame();
							}
							// 2:其他图层
							if (layer instanceof CanvasLayer) {
								CanvasLayer canvasLayer = (CanvasLayer) layer;
								canvasLayer.drawCanvas();
							}
						}
						if (!canPlay) {
							this.running = false;
							break;
						}
						renderFrame();
						videoWriter.drain();
						hasMainVideoPts = false;
					}else{
						videoWriter.drain();
					}
				}
				// Pending tasks and layer changes are handled on each pass, even while paused or
				// waiting.
				runPendingTasks();
				applyPendingChanges();
			}

			LayerShader.release();
			if (running) {
				videoWriter.drain();
			}

			if (this.videoWriter != null) {
				this.videoWriter.release();
				this.videoWriter.release();
			}

			// Layers queued but never applied, or removed but never processed, are released here
			// together with the active layers.
			if (addedLayers.size() > 0) {

				for (int i = this.addedLayers.size() - 1; i >= 0; i--) {
					addedLayers.get(i).release();
					addedLayers.remove(i);
				}
				addedLayers.clear();
			}

			if (removedLayers.size() > 0) {
				for (int i = this.removedLayers.size() - 1; i >= 0; i--) {
					removedLayers.get(i).release();
					removedLayers.remove(i);
				}
				removedLayers.clear();
			}

			if (layers.size() > 0) {
				for (int i = this.layers.size() - 1; i >= 0; i--) {
					layers.get(i).release();
					layers.remove(i);
				}
				layers.clear();
			}

			releaseEncoder();
			running = false;
			// onCompleted runs before notifyReady, so a caller blocked in release returns only
			// after it.
			onCompleted();
			this.notifyReady();
		} catch (Exception e) {
			// On failure, layers, writer and EGL objects are released, error -101 is posted, and
			// notifyReady unblocks any waiting caller.
			running = false;
			encoderReady = false;
			try {
				for (int i = this.layers.size() - 1; i >= 0; i--) {
					layers.get(i).release();
					layers.remove(i);
				}
				if (this.videoWriter != null) {
					this.videoWriter.release();
					this.videoWriter = null;
				}
				releaseEncoder();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			this.notifyReady();
			e.printStackTrace();
			postError(-101);
			LSOLog.e("DrawPad run is error!!!", e);
		}

	}

	/**
	 * 当主视频的时间戳比当前视频时间戳大时,当前视频播放完后是否循环播放; 默认是false;
	 * 
	 * @param isLoop
	 *            void
	 */
	public void setEffectVideoLoop(boolean isLoop) {
		this.effectVideoLoop = isLoop;
	}

	/**
	 * 设置更新模式
	 * 
	 * @param mode
	 *            取值为 DrawPad.DrawPadUpdateMode; 具体请参考该类的说明.
	 * @param fps
	 *            当模式取值为ON_DRAWPAD_TIMER时设置的fps; 与初始帧率不同时只打印警告.
	 */
	@Override
	public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
		// Only updates the mode and fps; if the fps differs from the video's frame rate, a warning
		// is logged instead.
		synchronized (this) {
			updateMode = mode;
			updateFps = fps;

			if (this.frameRate != this.updateFps) {
				LSOLog.w("set update mode  fps is:" + fps
						+ "but init frame rate is:" + frameRate
						+ " setting not used");
			}
		}
	}

	public void setUseMainVideoPts(boolean use) {
		// Timing cannot change while the pad is running; the call is logged and ignored.
		if(this.running){
			LSOLog.e("set use main Video pts ERROR!!!, DrawPad is using...");
			return;
		}
		this.useMainVideoPts = use;
	}

	/**
	 * 开始绘制. true表示成功,false表示失败.
	 * 
	 * @return the boolean
	 */
	@Override
	public boolean startDrawPad() {
		// Starts only when not running. The main video's frame rate becomes the default rate
		// before the render thread starts.
		if (this.running == false) {
			mediaInfo = new BoxMediaInfo(this.mainVideoPath);
			if (mediaInfo.prepare()) {
				frameRate = mediaInfo.vFrameRate;

				this.readyFlag = false;
				new Thread(this).start();
				this.waitForReady();
			} else {
				LSOLog.e(" Draw pad video execute Error, video path maybe not support.!!!");
			}

		}
		// The result is encoderReady, which is false if media info preparation failed, the encoder
		// setup failed, or the pad was already running without a successful setup.
		return encoderReady;
	}

	/**
	 * 先把参数交给DrawPad, 再开始绘制.
	 * 
	 * @param except
	 *            传给DrawPad的设置
	 * @return true表示成功,false表示失败.
	 */
	public boolean startDrawPad(boolean except) {
		// Sets the base class's exception mode, then starts as usual.
		super.setExceptionMode(except);
		return this.startDrawPad();
	}
	/**
	 * 停止绘制;
	 */
	@Override
	public void stopDrawPad() {

		this.releaseDrawPad();

	}

}
