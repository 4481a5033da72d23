/*
 * Runs a preview renderer on its own thread: it builds an EGL context on the supplied Surface,
 * then draws a sequence of concatenated layers with overlay layers on top, and drives audio layers
 * from a PlaybackClock. Callers set the size and surface, call setup (which blocks until the GL
 * thread is ready), add layers, then call startPreview to release the thread from its warm-up loop
 * into the timed preview loop. Pause, resume and seek only change shared atomic flags and clock
 * state, which the loop reads on each pass. cancel clears the flags and hands shutdown to a
 * separate CancelRunnable thread. The render thread reports its end through the shared lock and
 * the drawDone flag.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.view.Surface;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawPadConcatViewRender extends DrawPadBase implements Runnable {
    /**
     * A single monitor backs both handshakes: setup waits here for ready, and the cancel thread
     * waits here for drawDone.
     */
    final Object lock = new Object();
    /**
     * Set by the render thread when it finishes, on success or on error; cleared by setup before a
     * new thread starts and by awaitDrawDone once it has seen the flag.
     */
    volatile boolean drawDone = false;
    // --- 渲染线程的生命周期控制 ---
    private Thread renderThread;
    /**
     * The add*Layer methods use this to choose a path: on the GL thread a layer is attached with
     * addLayerDirect after ensureEffects, and from any other thread it goes through addLayer. It
     * is false until run has made the context current.
     */
    private boolean isRenderThread() {
        return Thread.currentThread() == renderThread;
    }
    private VideoEncoder windowSurface;  //绘制到屏幕的surface
    private EglCore eglCore;
    /**
     * Set true by signalReady on both the success path and the error path, so awaitReady in setup
     * always ends up released.
     */
    private volatile boolean ready = false;//OpenGl环境准备好了吗?
    /**
     * This is what setup and startPreview return. createSurface sets it first, and run sets it to
     * true only after the viewport, clear and shader loading have completed.
     */
    private boolean initialized = false;//DrawPad是否初始化OK.
    /**
     * Set by resumePreview and cleared on every idle pass of the preview loop that draws no frame.
     */
    private boolean resumed;  //resume后置为true.
    private int counter = 0;
    /**
     * Once set, it stops the warm-up loop, skips runPreviewLoop, ends the main loop and suppresses
     * the completion message.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private TimeUtils timeUtils;              //时间相关的类.
    private LayerList concatLayers;      //绘制列表
    private LayerList overlayLayers;       //叠加层列表
    private AudioLayerList audioLayers;  //音频层列表
    private PlaybackClock playbackClock;
    private Context context;
    private Surface surface = null; // Surface for rendering
    private int width;
    private int height;

    private AtomicBoolean previewing;
    private boolean previewLooping = true;
    private AtomicBoolean running;
    private long durationUs; //DrawPad的最长时长.
    /**
     * The minimum gap between frames drawn in normal play. At 40,000 us this caps drawing at
     * roughly 25 frames per second.
     */
    private long syncToleranceUs = 40000; // 40ms
    /**
     * Starts as true, so the render thread idles in its warm-up loop until startPreview clears it.
     */
    private AtomicBoolean previewPending;
    /**
     * An override for the preview duration. Zero means the total concat duration from timeUtils is
     * used instead.
     */
    private long drawPadDurationUs = 0;
    /**
     * The clock time of the last frame drawn in normal play. seekToUs also sets it, so playback
     * that resumes after a seek is compared against the seek target.
     */
    private long lastFrameUs = 0;
    private AtomicBoolean seekMode;     // 当前是否处于 Seek 模式
    /**
     * Read on every seek-mode pass. A frame is drawn only when this differs from the last value
     * rendered.
     */
    private long seekTargetUs = -1;     // 当前 Seek 的目标时间

    /**
     * Creates only the flags and the empty layer lists. No GL work and no thread start happen
     * until setup.
     */
    public DrawPadConcatViewRender(Context context)
    {
        previewing = new AtomicBoolean(false);
        seekMode = new AtomicBoolean(false);
        running = new AtomicBoolean(false);
        previewPending = new AtomicBoolean(true);

        this.context = context;
        timeUtils = new TimeUtils();
        concatLayers = new LayerList();
        overlayLayers = new LayerList();
        audioLayers = new AudioLayerList();
    }
    /**
     * Static, so it is shared by every instance. updateDrawPadSize joins it before changing the
     * size.
     */
    static Thread cancelWorker;  //执行cancel的线程.

    public long getDurationUs(){
        return durationUs;
    }


    /**
     * Goes through release to cancel, which does nothing unless the renderer is running.
     */
    @Override
    public void finalize(){
        release();
    }
    /**
     * 释放资源
     */
    @Override
    public void release(){
        cancel();
    }
    /**
     * Accepts only values above one second: 1,000,000 is ignored and 1,000,001 is kept. The value
     * is read when runPreviewLoop starts, so a call made after that has no effect on the current
     * preview.
     */
    public void setDrawPadDurationUs(long us){
        if(us>1000*1000) {
            this.drawPadDurationUs=us;
        }
    }
    /**
     * 设置宽度和高度.
     *
     * @param w
     * @param h
     */
    public void updateDrawPadSize(int w, int h) {
        // Waits at most one second for the previous cancel thread, then drops the reference even
        // if that thread is still running.
        if (cancelWorker != null) { // 等待之前的 cancel 执行完毕
            try {
                cancelWorker.join(1000); // 最多等1秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelWorker = null;
        }
        // run uses these for the viewport, and every new layer takes them in its constructor, so
        // set them before setup and before adding layers.
        this.width = w;
        this.height = h;
    }
    /**
     * 因为涉及的资源很多,所以返回true表示初始化正常,可以后续的操作. 返回false表示初始化异常.需要废弃这个对象
     *
     * @return
     */
    public boolean setup()
    {
        // running is set before the thread starts, so a second setup call returns false. After
        // starting the thread, the call blocks in awaitReady and then returns whatever run left in
        // initialized.
        if (!running.get()) { //只有在不运行的时候,才能开启.
            // Resetting these flags makes the new thread idle until startPreview, and makes a
            // later awaitDrawDone wait for this thread's end rather than an older signal.
            previewPending.set(true);
            running.set(true);
            ready = false;
            drawDone = false;
            new Thread(this).start();
            awaitReady();
            return initialized;
        } else {
            return false;
        }
    }

    public void setPreviewLooping(boolean loop) {
        this.previewLooping = loop;
    }
    /**
     * 开始预览显示的surface.
     *
     * @param surface
     */
    public void setSurface(Surface surface)
    {
        this.surface = surface;
    }
    /**
     * 启动绘制视频了. 即子线程中不在等待,而去运行.
     *
     * @return
     */
    public boolean startPreview() {
        // Needs a valid surface. Clearing previewPending lets the render thread leave its warm-up
        // loop and enter runPreviewLoop.
        if (surface != null && surface.isValid()) {
            previewPending.set(false);
            return initialized;
        } else {
            return false;
        }
    }
    public boolean isRunning() {
        return running.get();
    }

    public boolean isPreviewing() {
        return previewing.get();
    }

    /**
     * 暂停预览显示界面
     */
    public void pausePreview() {
        // Does nothing until runPreviewLoop has created playbackClock. Otherwise it pauses the
        // clock and all three layer lists together.
        if (playbackClock != null) {
            previewing.set(false);
            playbackClock.setPaused(true);
            concatLayers.setPaused(true);
            overlayLayers.setPaused(true);
            audioLayers.setPaused(true);
        }
    }

    /**
     * 回复预览显示界面.
     */
    public void resumePreview() {
        // Has the same precondition as pausePreview, and un-pauses the clock and all three lists.
        if (playbackClock != null) {
            previewing.set(true);
            playbackClock.setPaused(false);
            concatLayers.setPaused(false);
            overlayLayers.setPaused(false);
            audioLayers.setPaused(false);
            resumed = true;
        }
    }
    /**
     * 从某个时间开始绘制渲染视频.
     *
     * @param startUs
     */
    public void seekToUs(long startUs) {
        // Entering seek mode makes the main loop draw seekTargetUs once for each new value. The
        // clock and the audio layers are moved only once the clock exists; an earlier call still
        // records the target.
        seekMode.set(true);
        previewing.set(false);
        seekTargetUs = startUs;
        if (playbackClock != null) {
            playbackClock.seekTo(startUs);
            audioLayers.seekTo(startUs);
        }
        lastFrameUs = seekTargetUs;
    }

    /**
     * previewing is always set to the opposite of seek. Leaving seek mode does not move the clock,
     * so normal play continues from the clock's current position.
     */
    public void setSeekMode(boolean seek) {
        seekMode.set(seek);
        previewing.set(!seek);
    }
    /**
     * 通知运行状态调用cancel方法. 如果状态不是RUNNING, cancel无效.
     */
    public void cancel()
    {
        // Acts only while running. The flags are flipped here so the render loops stop, and the
        // remaining shutdown runs on CancelRunnable's own thread so the caller does not block.
        if (running.get()) {
            running.set(false);
            cancelled.set(true);
            //新建一个线程来执行停止命令.
            cancelWorker = new Thread(new CancelRunnable(this));
            cancelWorker.start();
        }
    }


    /**
     * 覆盖函数. 配置OpenGL环境,并加载着色器等操作. 等完成操作后进行渲染.
     */
    @Override
    public void run() {
        try {
            MathUtil.logInfo("DrawPadConcatView render...");
            // Any exception from here on lands in the catch block, which reports -101 and signals
            // both ready and drawDone so that neither waiting thread hangs.
            eglCore = new EglCore(1);

            if (surface != null) {
                windowSurface = new VideoEncoder(eglCore, surface);
                // If window surface creation fails, eglCore is released here and the exception
                // makes setup receive false.
                initialized = windowSurface.createSurface();
                if (!initialized) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e("DrawPadConcatViewRender build window surface error.");
                    throw new Exception("DrawPadConcatViewRender build window surface error.");
                }
            }
            windowSurface.makeCurrent();
            // Recorded only after the context is current, so any layer added from this thread
            // after this point can create its GL effects directly.
            renderThread = Thread.currentThread();

            GlRenderer.setViewport(width, height);
            GlUtil.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
            GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);

            LayerShader.loadShaders(); // OpenGl 环境设置完成，加载着色器等. 进行后续操作。


            initialized = true;
            signalReady(); // 安全通知 setup() 初始化完成

            // Warm-up loop: every 5 ms it prepares and updates all lists until startPreview,
            // cancel, or a cleared running flag.
            while (previewPending.get() && running.get() && !cancelled.get()) {
                concatLayers.prepare();
                concatLayers.update();

                overlayLayers.prepare();
                overlayLayers.update();

                audioLayers.update();
                MathUtil.sleepMs(5);
            }

            MathUtil.sleepMs(5);
            // One more prepare and update pass after leaving the warm-up loop, unless the renderer
            // was stopped meanwhile.
            if (running.get() && !cancelled.get()) {
                concatLayers.prepare();
                concatLayers.update();

                overlayLayers.prepare();
                overlayLayers.update();

                audioLayers.update();
            }

            if (!cancelled.get()) {
                runPreviewLoop();
            }

            releaseResources();

            MathUtil.logDebug("DrawPadConcatView render completed...");

            // drawDone is signalled before the completion message. sendStringMessage(null) is sent
            // only when the preview ends without cancel.
            signalDrawDone(); // 安全通知绘制结束
            if (!cancelled.get()) {
                sendStringMessage(null);
            }

        } catch (Exception e) {
            LSOLog.e("DrawPad ConcatRender run is error!!!", e);

            reportError(-101);
            LayerShader.release();
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            releaseResources();
            running.set(false);
            signalDrawDone();
            signalReady(); // 让等待中的 setup() 返回
            e.printStackTrace();
        }
    }
    /**
     * notify is enough here because setup's thread is the only waiter on ready.
     */
    private void signalReady() {
        synchronized (lock) {
            ready = true;
            lock.notify();  // 通知等待的调用线程，EGL 已经初始化完成
        }
    }
    /**
     * The 200 ms timed wait re-checks the flag, so a missed notify only adds delay. Interrupts are
     * ignored and the wait continues.
     */
    private void awaitReady() {
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait(200);  // 等待信号，最多 200ms
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
    private void signalDrawDone() {
        synchronized (lock) {
            drawDone = true;
            lock.notify();  // 通知等待的调用线程，绘制已经结束
        }
    }
    /**
     * 等待渲染线程绘制结束, 供取消线程调用.
     */
    void awaitDrawDone() {
        // The flag is reset in setup() and after waiting, so a signalDrawDone() sent before
        // this call is still seen.
        synchronized (lock) {
            while (!drawDone) {
                try {
                    lock.wait(200);
                } catch (InterruptedException ignored) {
                }
            }
        }
        drawDone = false;
    }
    /**
     * The duration comes from timeUtils unless an override was set. For example, a total of
     * 8,000,000 with an override of 10,000,000 gives 10,000,000, which feeds both
     * playbackDurationUs and the new clock.
     */
    private boolean runPreviewLoop() throws Exception {
        previewing.set(true);

        durationUs = timeUtils.getTotalDurationUs();
        if (drawPadDurationUs > 0) {
            durationUs = drawPadDurationUs;
        }
        playbackDurationUs = durationUs;

        playbackClock = new PlaybackClock();
        playbackClock.setDurationUs(durationUs);
        playbackClock.setLooping(previewLooping);

        previewing.set(true);
        //找到结束时间最晚的视频层
        if (concatLayers != null) {
            // Finds the VideoConcatLayer with the largest endTimeUs and calls releaseFilterNodes
            // on it. The strict less-than keeps the first layer on a tie, and layers of other
            // types are skipped.
            if (concatLayers.getLayers().size() > 0) {
                long lastTime = 0;
                VideoConcatLayer preLayer = null;
                for (Layer layer : (ArrayList<Layer>) concatLayers.layers) {
                    if (layer instanceof VideoConcatLayer) {
                        VideoConcatLayer cL = (VideoConcatLayer) layer;
                        if (lastTime < cL.endTimeUs) {
                            lastTime = cL.endTimeUs;
                            preLayer = cL;
                        }
                    }
                }
                if (preLayer != null) {
                    preLayer.releaseFilterNodes();
                }
            }
        }

        previewing.set(true);
        running.set(true);

        long lastRenderedUs = -1;
        boolean seekPrepared = false; // 只在 Seek 进入时设置一次
        // --- 主循环开始 ---
        while (!cancelled.get() && !(playbackClock != null && playbackClock.finished.get())) {

            // 每次循环都更新时间戳
            concatLayers.updateTime();
            overlayLayers.updateTime();


            if (seekMode.get()) { // 【Seek 模式】
                // setSeeking(true) is applied to the three lists once when seek mode starts, not
                // on every pass.
                if (!seekPrepared) {
                    concatLayers.setSeeking(true);
                    overlayLayers.setSeeking(true);
                    audioLayers.setSeeking(true);
                    seekPrepared = true;
                }
                // 只有目标时间变化时才渲染
                long targetUs = seekTargetUs;
                // lastRenderedUs starts at -1, so the first seek pass always draws, even for a
                // target of 0.
                if (lastRenderedUs != targetUs) {
                    renderFrame(targetUs);
                    lastRenderedUs = targetUs;
                } else {
                    // 目标时间没变, sleep 一下，避免 CPU 空转
                    MathUtil.sleepMs(4);
                }

            }else{ // 【Normal／Resume Play 模式】

                boolean needRender = false;
                if(playbackClock!=null){
                    long currentUs = playbackClock.getCurrentUs();
                    // A frame is drawn at time 0, when the clock goes back before the last drawn
                    // frame, or once the clock is more than syncToleranceUs
                    // past the last drawn frame. With lastFrameUs = 1,000,000 the next draw
                    // happens after 1,040,000, so at most about one frame per 40 ms.
                    if (currentUs == 0 || currentUs < lastFrameUs || currentUs > lastFrameUs + syncToleranceUs) {
                        // This reads the clock again, so the stored time can be slightly later
                        // than the currentUs that was just tested.
                        lastFrameUs = playbackClock.getCurrentUs();
                        needRender = true;
                    }
                }
                if (needRender) {
                    // 如果刚才处在 Seek 模式，现在退出
                    if(seekPrepared){
                        concatLayers.setSeeking(false);
                        overlayLayers.setSeeking(false);
                        audioLayers.setSeeking(false);
                        seekPrepared = false; // 恢复正常播放
                    }
                    renderFrame(lastFrameUs);
                }else{
                    // Idle pass: the lists are still updated, then the thread sleeps 5 ms before
                    // checking the clock again.
                    resumed = false;
                    concatLayers.update();
                    overlayLayers.update();
                    audioLayers.update();
                    // 等待并让出CPU
                    MathUtil.sleepMs(5);
                }
            }
        }

        // Layers are released before the window surface and EGL context, while the context they
        // were created on still exists.
        previewing.set(false);
        overlayLayers.releaseAll();
        concatLayers.releaseAll();
        audioLayers.releaseAll();

        if (windowSurface != null){
            windowSurface.release();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        return true;
    }

    /**
     * A failed clear reports -105 and skips the whole frame, including the progress message and
     * the buffer swap.
     */
    private void renderFrame(long targetUs) {
        // 清屏
        if (!LayerShader.clearFrame(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha,3)) {
            reportError(-105);
            return;
        }
        /**
         * 初始化时更新一遍layer的画面，防止出现加载不出来的情况。
         */
        if (targetUs == 0) {
            // A full refresh happens on the first frame and again every time playback loops back
            // to time 0.
            concatLayers.refreshAll();
            overlayLayers.refreshAll();
            audioLayers.refreshAll();
        }

        concatLayers.updateFrame(targetUs); //更新该层的时间戳
        overlayLayers.updateFrame(targetUs);
        // Concat layers are drawn before overlays, so overlays appear on top.
        concatLayers.drawAll();
        overlayLayers.drawAll();
        audioLayers.updateFrame(targetUs);

        LayerShader.finishFrame();

        sendTimeMessage(targetUs); //发送进度
        drawOutFrame(targetUs);
        // Presentation time is in nanoseconds: 2,500,000 us becomes 2,500,000,000.
        windowSurface.setPresentationTime(targetUs * 1000);
        windowSurface.swapBuffers();
    }
    /**
     * 拼接视频到DrawPad上.
     *
     * @param asset  视频素材文件
     * @param option 可选择的一些参数.
     * @return null:表示添加失败.  其他表示添加的视频层实例.
     */
    public VideoConcatLayer concatVideoLayer(LSOVideoAsset asset, LSOVideoOption2 option) {

        // A null asset returns null, and a null option is replaced by defaults.
        if (asset == null) {
            LSOLog.w("concatVideoLayer error asset is null");
            return null;
        }
        if (option == null) {
            option = new LSOVideoOption2();
        }

        VideoConcatLayer layer = new VideoConcatLayer(context, asset, option, this.width, this.height);
        // The layer always goes through addLayer, whichever thread makes the call.
        concatLayers.addLayer(layer);
        layer.isReadyToDraw();
        //更新这个层的时间信息, 包含overLap的叠加时间
        long validDurationUs = MathUtil.getCutDurationUs(asset.getDurationUs(), option.cutStartUS, option.cutEndUS);
        layer.setTimeRange(timeUtils.appendDuration(validDurationUs, option.overLapTimeUS), timeUtils.getTotalDurationUs());
        return layer;
    }
    /**
     * 添加GIF到DrawPad上.
     *
     * @param startTimeUS 该GIF在什么时候开始显示.微秒.
     * @param endTimeUS   该GIF在什么时候结束显示.微秒.
     * @return 添加的GIF层实例.
     */
    public GifLayer addGifLayer(String sourcePath, long startTimeUS, long endTimeUS) {

        // GIF, MV, bitmap and canvas overlays each get their own display range, unlike concat
        // layers, which take their place in the sequence.
        GifLayer layer = new GifLayer(sourcePath, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            layer.ensureEffects();
            overlayLayers.addLayerDirect(layer);
        } else {
            overlayLayers.addLayer(layer);
            layer.isReadyToDraw();
        }
        layer.addDisplayTimeRange(startTimeUS, endTimeUS);
        return layer;
    }
    public GifLayer addGifLayer(LSOGifAsset asset, long startTimeUS, long endTimeUS) {
        GifLayer layer = new GifLayer(asset.path, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            layer.ensureEffects();
            overlayLayers.addLayerDirect(layer);
        } else {
            overlayLayers.addLayer(layer);
            layer.isReadyToDraw();
        }
        layer.addDisplayTimeRange(startTimeUS, endTimeUS);
        return layer;
    }

    /**
     * 增加MV到拼接背景上.
     *
     * @param sourcePath
     * @param OtherPath
     * @param startTimeUS
     * @param endTimeUS
     * @return
     */
    public MVCacheLayer addMVLayer(String sourcePath, String OtherPath, long startTimeUS, long endTimeUS) {
        // Both paths are required; if either is null, nothing is added and null is returned.
        if (sourcePath != null && OtherPath != null) {

            MVCacheLayer layer = new MVCacheLayer(sourcePath, OtherPath, width, height, DrawPadUpdateMode.AUTO_FLUSH);
            if (isRenderThread()) {
                layer.ensureEffects();
                overlayLayers.addLayerDirect(layer);
            } else {
                overlayLayers.addLayer(layer);
                layer.isReadyToDraw();
            }
            layer.addDisplayTimeRange(startTimeUS, endTimeUS);
            return layer;
        }
        return null;
    }
    //增加了LSOMVAsset参数。
    public MVLayer addMVLayer(LSOMVAsset m, long startTimeUS, long endTimeUS) {
        if(m!=null){
            MVLayer layer = new MVLayer(m, width, height,DrawPadUpdateMode.AUTO_FLUSH);
            if (isRenderThread()) {
                layer.ensureEffects();
                overlayLayers.addLayerDirect(layer);
            } else {
                overlayLayers.addLayer(layer);
                layer.isReadyToDraw();
            }
            layer.addDisplayTimeRange(startTimeUS, endTimeUS);
            return layer;
        }
        return null;
    }


    /**
     * 增加Bitmap到DrawPad画面上.
     *
     * @param bitmap
     * @param startTimeUS
     * @param endTimeUS
     * @return
     */
    public BitmapLayer addBitmapLayer(LSOBitmapAsset bitmap, long startTimeUS, long endTimeUS) {
        // A null bitmap logs a warning and returns null.
        if (bitmap != null) {
            BitmapLayer layer = new BitmapLayer(bitmap, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            if (isRenderThread()) {
                layer.ensureEffects();
                overlayLayers.addLayerDirect(layer);
            } else {
                overlayLayers.addLayer(layer);
                layer.isReadyToDraw();
            }
            layer.addDisplayTimeRange(startTimeUS, endTimeUS);
            return layer;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }
    }
    public BitmapLayer concatBitmapLayer(LSOBitmapAsset bitmap,long displayDurationUs) {
        if (bitmap != null) {
            BitmapLayer layer = new BitmapLayer(bitmap, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            concatLayers.addLayer(layer);
            layer.isReadyToDraw();
            // The overlap passed to appendDuration is fixed at 1,000,000 us for bitmap concat
            // layers.
            layer.setDisplayTimeRange(timeUtils.appendDuration(displayDurationUs, 1000000), timeUtils.getTotalDurationUs());
            return layer;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }
    }

    /**
     * 增加一个画板层. 要想显示, 调用画板层的invalidate方法.
     *
     * @return
     */
    public CanvasLayer addCanvasLayer() {
        // Has no time range, so its display is governed by the layer itself.
        CanvasLayer layer = new CanvasLayer(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);

        if (isRenderThread()) {
            layer.ensureEffects();
            overlayLayers.addLayerDirect(layer);
        } else {
            overlayLayers.addLayer(layer);
            layer.isReadyToDraw();
        }

        return layer;
    }
    /**
     * 增加一个音频层. 到DrawPad的某个位置.
     *
     * @param fromUs  从DrawPad的什么时间开始播放音频.微秒单位.
     * @param startUs 从音频的什么时间开始播放,微秒单位.
     * @param stopUs  到音频的什么时间结束,微秒单位,如果比音频时长大,则使用音频时长.
     * @return
     */
    public AudioPreviewLayer addAudioLayer(LSOAudioAsset audioAsset, long fromUs, long startUs, long stopUs) {
        if (audioAsset != null) {
            // stopUs is clamped to the asset length. For a 10,000,000 us asset with fromUs
            // 2,000,000, startUs 1,000,000 and stopUs 15,000,000, stop becomes 10,000,000 and the
            // pad range is 2,000,000 to 11,000,000.
            if (stopUs > audioAsset.getDurationUs()) {
                stopUs = audioAsset.getDurationUs();
            }
            AudioPreviewLayer layer = new AudioPreviewLayer(audioAsset.getAudioSource(), startUs, stopUs);
            layer.setRange(fromUs, fromUs + (stopUs - startUs));
            audioLayers.addLayer(layer);
            return layer;
        } else {
            return null;
        }
    }
    public void removeALLAudioLayer(){
        if(audioLayers!=null){
            audioLayers.removeAll();
        }
    }

    /**
     * 移除音频层.
     *
     * @param layer
     */
    public void removeAudioLayer(AudioPreviewLayer layer) {
        if (layer != null) {
            audioLayers.removeLayer(layer);
        }
    }
    /**
     * 移除所有的图层.
     */
    public void removeAllLayers(){
        // Audio layers are left untouched; removeALLAudioLayer clears those.
        if(overlayLayers!=null){
            overlayLayers.removeAll();
        }
        if(concatLayers!=null){
            concatLayers.removeAll();
        }
    }
    /**
     * 移除layer层.
     *
     * @param layer
     */
    public void removeLayer(Layer layer) {
        if (layer != null) {
            // The layer is removed from both lists, since the caller may not know which one holds
            // it.
            overlayLayers.removeLayer(layer);
            concatLayers.removeLayer(layer);
        }
    }
}
