/*
 * Composites a stack of layers offscreen on one dedicated thread and passes each finished frame to
 * a MediaEncoder that writes to mediaPath. startDrawPad spawns the thread and blocks on a ready
 * handshake until run() has prepared the encoder, or failed to. release and releaseDrawPad clear
 * running and block on the same handshake until the loop has torn everything down. Layers added
 * from other threads, and removal, clear and reorder requests, are queued in fields; the draw
 * thread applies them after every loop pass. Each pass updates layer data, computes a presentation
 * timestamp, renders, encodes and drains the encoder.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class DrawPadAllRunnable extends DrawPad implements Runnable {

    /**
     * Output file. When null, run() exits at once and startDrawPad returns false.
     */
    private final String mediaPath;
    private Layer bottomLayer;
    private Layer topLayer;
    /**
     * When 0, or when autoBitrate is set, run() derives the value from the pad area before
     * preparing the encoder.
     */
    private int encodeBitrate = 0; // 编码的码率.
    /**
     * Passed to the encoder and used to space AUTO_FLUSH timestamps; 0 is treated as 25 there.
     */
    private int frameRate = 25; // 帧率

    /**
     * Result of encoder preparation; startDrawPad returns it after the handshake, and the error
     * path resets it to false.
     */
    private boolean initialized = false;

    private final Object readyLock = new Object();
    /**
     * Handshake flag set by signalReady and consumed by awaitReady, so a signal sent before the
     * wait is not lost.
     */
    private volatile boolean ready = false;
    /**
     * Loop condition for run(). The draw thread sets it only after the encoder is prepared; the
     * release calls, or a drain error, clear it.
     */
    private boolean running = false;

    /**
     * Assigned at the start of run(); until then isDrawThread is false, so every add call goes
     * through the queue.
     */
    private Thread drawThread;
    /**
     * Guards pendingPosition, topLayer and bottomLayer between caller threads and the draw thread.
     */
    private Object positionLock = new Object(); // 使用一个锁.
    private TextHolder nameHolder = new TextHolder("");

    /**
     * AUTO_FLUSH derives timestamps from frameCount; ALL_VIDEO_READY takes them from the video
     * layers. Each new layer also receives this mode.
     */
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;
    /**
     * Advanced only in AUTO_FLUSH mode, where it is the sole source of currentPtsUs.
     */
    private long frameCount = 0;// 当前帧
    private long currentPtsUs = 0; // 当前时间戳,单位US

    private MediaEncoder encoder;

    /**
     * The monitor of removedLayers also guards clearRequested.
     */
    private ArrayList<Layer> removedLayers = new ArrayList<>();
    private ArrayList<Layer> addedLayers = new ArrayList<>();

    /**
     * 新的对图层的实时的view,移动,交换操作.
     */
    private boolean clearRequested;
    /**
     * Holds at most one pending move or swap; requests made while one is pending are dropped.
     */
    private LayerPositionChange pendingPosition;

    /**
     * Only stores settings; no thread or encoder exists until startDrawPad.
     */
    public DrawPadAllRunnable(Context ct, int wid, int hei, int frameRate, int bitrate, String path) {
        super(ct, wid, hei);
        this.encodeBitrate = bitrate;
        this.frameRate = frameRate;
        this.mediaPath = path;
    }

    private boolean isDrawThread() {
        return Thread.currentThread() == drawThread;
    }

    /**
     * Blocks the caller until the draw thread calls signalReady(). The flag is cleared after the
     * wait, so a signal sent before this call is kept and consumed here.
     */
    private void awaitReady() {

        // The loop guards against spurious wakeups; an interrupt is swallowed and the wait simply
        // continues.
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException ie) { /* not expected */
                }
            }
            // Consuming the flag makes the next waiter, such as release after startDrawPad, block
            // until a fresh signal instead of returning at once.
            ready = false;
        }
    }

    private void signalReady() {
        synchronized (readyLock) {
            ready = true;
            // A single notify is enough because each handshake has one waiting caller.
            readyLock.notify();
        }
    }

    /**
     * 添加或删除layer时处理.
     */
    private void applyPendingChanges() {
        synchronized (removedLayers) {
            // After clearAllLayers, the queued removals are dropped instead of being detached one
            // by one.
            if (clearRequested) {
                clearAllLayers();
                removedLayers.clear();
                clearRequested = false;
            }
            if (removedLayers.size() > 0) {
                // Walking backwards keeps indices valid while removing; each layer is detached
                // from the pad before it is released.
                for (int i = removedLayers.size() - 1; i >= 0; i--) {
                    Layer layer = removedLayers.get(i);
                    detachLayer(layer);
                    layer.release();
                    removedLayers.remove(i);
                }
                removedLayers.clear();
            }
        }

        // setupOnGlThread runs here, on the thread whose encoder context was made current in
        // run(); callers on other threads are blocked in waitForSetup until then.
        synchronized (addedLayers) {
            if (addedLayers.size() > 0) {
                for (int i = 0; i < addedLayers.size(); i++) {
                    Layer layer = addedLayers.get(i);
                    layer.setupOnGlThread();
                    attachLayer(layer);
                }
                addedLayers.clear();
            }
        }

        // The move or swap is applied first, then back, then front. If the same layer was sent
        // both to back and to front before a pass, it ends in front.
        synchronized (positionLock) {
            if (pendingPosition != null) {
                applyPositionChange(pendingPosition);
                pendingPosition = null;
            }
            if (bottomLayer != null) {
                moveToBack(bottomLayer);
                bottomLayer = null;
            }
            if (topLayer != null) {
                moveToFront(topLayer);
                topLayer = null;
            }
        }
    }

    /**
     * Called once the loop has ended. It releases layers still queued for adding or removal as
     * well as every attached layer.
     */
    private void releaseAllLayers() {
        //线程安全的方法
        if (addedLayers.size() > 0) {
            for (int i = addedLayers.size() - 1; i >= 0; i--) {
                addedLayers.get(i).release();
                addedLayers.remove(i);
            }
            addedLayers.clear();
        }
        if (removedLayers.size() > 0) {
            for (int i = removedLayers.size() - 1; i >= 0; i--) {
                removedLayers.get(i).release();
                removedLayers.remove(i);
            }
            removedLayers.clear();
        }

        //以下不是线程安全的方法.
        if (layerList.size() > 0) {
            // Reverse index removal releases each attached layer and empties layerList.
            for (int i = layerList.size() - 1; i >= 0; i--) {
                layerList.get(i).release();
                layerList.remove(i);
            }
            layerList.clear();
        }
    }

    private boolean isFrameBlocked() {
        // A frame is skipped when the base pad reports no frame available or the pad is paused.
        return isFrameUnavailable() || isPaused();
    }

    //帧编码函数,进行录制编码操作.
    private void renderFrame() {
        // Draws each layer at currentPtsUs, runs the base hooks, then clears the buffers. A failed
        // clear reports -105 and skips encoding for this frame.
        if (!isFrameUnavailable()) {
            //绘制所有的画面.
            for (Layer layer : layerList) {
                layer.drawFrame(currentPtsUs);
            }
            onFrameStart(currentPtsUs);
            drawOverlay(currentPtsUs);
            if (!LayerShader.clearBuffers(0f, 0f, 0f, 0f, 6)) {
                notifyError(-105);
                return;
            }

            // The per-layer output pass runs only when an encoder exists, and it holds this
            // object's monitor.
            synchronized (this) {
                //如果编码器不为空,进行编码操作
                if (null != encoder) {
                    for (Layer layer : layerList) {
                        layer.prepareOutput();
                        layer.renderOutput();
                    }
                }
            }
            LayerShader.finishFrame();

            //开始编码原画面
            long pts = currentPtsUs;
            if (null != encoder) {
                encoder.encodeFrame(pts);
            }
            onFrameEncoded(pts);
        } else {
            LSOLog.e("all frames is not available. or check pts is error.");
        }
    }

    @Override
    public void setUpdateMode(DrawPadUpdateMode mode, int framesPerSecond) {
        // The next loop pass reads the new mode. The frame rate reaches the encoder only if this
        // is called before run() prepares it.
        this.updateMode = mode;
        this.frameRate = framesPerSecond;
    }

    /**
     * Starts the draw thread and blocks until the encoder has been prepared. Returns whether
     * preparation succeeded, or false if mediaPath is null, since run() signals without preparing
     * in that case.
     */
    @Override
    public boolean startDrawPad() {
        // Starts only when not already running. Otherwise it returns the earlier initialized
        // result without starting a second thread.
        if (!running) {
            setPadStarted(true);
            // Clears any stale signal so awaitReady waits for this thread's own signal.
            ready = false;
            Thread t = new Thread(this);
            t.start();
            // Returns once run() signals: after successful preparation, on a null path, on a
            // failed prepare, or from the exception path.
            awaitReady();
        }
        return initialized;
    }

    public boolean startDrawPad(boolean isNeedRealTime) {
        // The flag is stored as the paused state. With true, the pad starts paused, and the
        // encoder starts only after resumeDrawPad, in the loop.
        setPaused(isNeedRealTime);
        return startDrawPad();
    }

    @Override
    public void stopDrawPad() {
        releaseDrawPad();
    }

    @Override // 停止绘制线程, 并等待其结束.
    public void release() {
        // Clearing running ends the loop, and the wait returns only after run() has torn down and
        // called onCompleted. Unlike releaseDrawPad, it leaves padStarted and drawPadActive
        // untouched.
        if (running) {
            running = false;
            awaitReady();
        }
        running = false;
    }

    @Override
    public void releaseDrawPad() {
        /**
         * need wait for run over
         */
        if (running) {
            // Marks the pad stopped before ending the loop and waiting for teardown.
            setPadStarted(false);
            running = false;
            awaitReady();
        }
        // The static flag is cleared even when the loop was not running.
        DrawPad.drawPadActive = false;
        running = false;
    }

    public void resumeDrawPad() {
        setPaused(false);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 用一个线程进行绘制,编码 处理
     */
    @Override
    public void run() {
        // Signals with initialized false so that the blocked startDrawPad caller wakes and returns
        // false.
        if (mediaPath == null) {
            LSOLog.e("path is null! error");
            initialized = false;
            signalReady();
            return;
        }
        try {
            // 对齐输出的宽高
            if (alignResolution) {
                // Alignment happens before the bitrate and encoder sizes are computed, so the
                // encoder, renderer and layers share the same dimensions.
                padWidth = MathUtil.alignTo(padWidth);
                padHeight = MathUtil.alignTo(padHeight);
            }
            //
            drawThread = Thread.currentThread(); // 仅在run()方法里创建,其他地方使用该变量

            if (autoBitrate || encodeBitrate == 0) {
                // The bitrate is derived from the pixel count, with the current value passed in as
                // a second argument.
                encodeBitrate = MathUtil.calcBitrate(padWidth * padHeight, encodeBitrate);
            }

            // 创建编码器,填入 输出视频大小,码率,fps,以及输出文件
            encoder = new MediaEncoder();
            encoder.create();
            initialized = encoder.prepare(padWidth, padHeight, encodeBitrate, frameRate, mediaPath);
            if (initialized == true) {
                encoder.makeCurrent();
                //
                GlUtil.setClearColor(0f, 0f, 0f, 0f); //
                GlUtil.clear(GL10.GL_COLOR_BUFFER_BIT); // 把画布设置成一个特定的颜色。
                // When paused or no frame is available, the encoder is not started here; the loop
                // starts it lazily on the first unblocked pass.
                if (!isFrameBlocked()) {
                    if (encoder != null) {
                        encoder.start();
                    }
                }
                //

                running = true;
                initialized = true;
                signalReady();
            } else {
                // When preparation fails, the caller is woken with initialized false and the
                // thread ends before any renderer setup.
                signalReady();
                return;
            }

            // Renderer and shader setup run after the handshake, so the starting caller may
            // already be adding layers. Those calls wait in the queue until the loop drains it.
            GlRendererProxy.setSize(padWidth, padHeight);
            GlRendererProxy.init();
            LayerShader.setup();

            while (running) {
                // A full pass needs an unblocked pad and at least one attached layer; otherwise
                // the idle branch below runs.
                if (!isFrameBlocked() && (layerList.size() > 0)) {
                    if (null != encoder) {
                        if (!encoder.isStarted())
                            encoder.start();
                    }

                    for (Layer layer : layerList) {
                        if (layer instanceof VideoLayer) {
                            VideoLayer l = (VideoLayer) layer;

                            // Each video layer's decoder is looked at once a pass; the frame itself
                            // is decoded below, in computePlaybackTimeUs.
                            if (!l.isDecoderReady()) {
                                break;
                            }
                        }
                    }

                    for (Layer layer : layerList) {
                        // 都进行数据更新.
                        if (layer instanceof VideoLayer) {
                            VideoLayer l = (VideoLayer) layer;
                            // In ALL_VIDEO_READY mode every video layer writes currentPtsUs, so
                            // the last video layer in the list decides the timestamp.
                            long ts = l.computePlaybackTimeUs();
                            if (updateMode == DrawPadUpdateMode.ALL_VIDEO_READY) {
                                if (ts == -1) // 为-1时, 按每帧40ms递增时间戳.
                                {
                                    // (1f / 25) * 1000000 evaluates to 40000, so a layer with no
                                    // time of its own advances the clock by 40 ms.
                                    currentPtsUs = currentPtsUs + (long) ((1f / 25) * 1000000);
                                } else {
                                    currentPtsUs = ts;
                                }
                            }
                        }

                        // MV and GIF layers advance their own frames once per pass, whatever the
                        // update mode.
                        if (layer instanceof MVLayer) {
                            ((MVLayer) layer).updateMvFrame();
                        }

                        if (layer instanceof GifLayer) {
                            ((GifLayer) layer).updateGifFrame();
                        }
                    }

                    // 如果是固定式,则按照fps进行计算.
                    if (updateMode == DrawPadUpdateMode.AUTO_FLUSH) {
                        // The count is incremented before use, so the first frame is already one
                        // interval in. At 25 fps, frame 1 gets 40000 us and frame 2 gets 80000 us;
                        // at 30 fps, frame 1 gets 33333 us after integer division.
                        ++frameCount;// 按固定fps计算.
                        int tmp = frameRate;
                        if (tmp == 0) {
                            // This fallback avoids a division by zero when the frame rate was set
                            // to 0.
                            tmp = 25;
                        }
                        currentPtsUs = (long) (frameCount * 1000000 / tmp); // 始终是微秒.
                    }

                    // 绘制画面,更新视频
                    for (Layer layer : layerList) {
                        // Video textures and canvas contents are refreshed before renderFrame
                        // draws all the layers.
                        if (layer instanceof VideoLayer) {
                            VideoLayer l = (VideoLayer) layer;
                            l.prepareVideoFrame();
                            l.updateFrameTexture();
                        }
                        if (layer instanceof CanvasLayer) {
                            ((CanvasLayer) layer).drawCanvas();
                        }
                    }
                    renderFrame();
                    //

                    if (null != encoder) {
                        // A drain result of -2 reports -101 and stops the loop after this pass;
                        // onFrameLoopEnd and pending changes still run once more.
                        if (encoder.drainOutput() == -2) {
                            notifyError(-101);
                            running = false;
                        }
                    }
                } else {
                    /**
                     * <pre>
                     * 短暂sleep，降低消耗;
                     * 如果里面没有任何layer且可绘制, 则进行空画板处理.
                     * </pre>
                     */
                    MathUtil.sleepMs(2);
                    // When the pad has no layers and is not blocked, onIdle is called after each 2
                    // ms sleep.
                    if (layerList.size() == 0) {
                        if (!isFrameBlocked()) {
                            onIdle();
                        }
                    }
                }
                // This runs on both branches, so a layer queued while the pad is empty still gets
                // attached and starts the next full pass.
                onFrameLoopEnd();
                // 对添加和删除的layer进行处理
                applyPendingChanges();
            }
            //
            LayerShader.teardown();
            if (null != encoder) {
                encoder.stop();
            }
            releaseAllLayers();
            //
            if (null != encoder) {
                encoder.release();
                encoder = null;
            }
            running = false;
            onCompleted();
            signalReady();
        } catch (Exception e) {
            // The exception path repeats the cleanup without stopping the encoder, reports -101,
            // and signals so that a blocked starter or releaser wakes.
            LSOLog.e("DrawPad run is error!!!", e);
            //
            LayerShader.teardown();
            releaseAllLayers();
            try {
                if (null != encoder) {
                    encoder.release();
                    encoder = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                LSOLog.e("DrawPad run is error!!!", e1);
            }
            running = false;
            initialized = false;
            //
            notifyError(-101);
            signalReady();

            e.printStackTrace();

        }
    }

    /**
     * 设置编码的码率
     *
     * @param bitrate 码率
     */
    public void setEncodeBitrate(int bitrate) {
        // Takes effect only if set before run() prepares the encoder; once running, the value is
        // not read again.
        encodeBitrate = bitrate;
    }

    /*******************************************************************
     * 数据层接口,添加,删除layer,改变layer的顺序,在视图上的加入,删除
     ******************************************************************/
    /**
     * 动态添加视频图层到画板
     *
     * @param path 视频路径
     * @return
     */
    public VideoLayer addVideoLayer(String path, LanSongFilter filter) {
        BoxMediaInfo mi = new BoxMediaInfo(path);
        boolean isPrepare = false;
        // A layer is created only while the loop is running and the media info prepares, so a call
        // before startDrawPad returns null.
        if (running) {
            if (mi.prepare()) {
                isPrepare = true;
            }
        }
        if (isPrepare == false) {
            LSOLog.e("addVideoLayer \u8fd4\u56denull: ");
            return null;
        }

        int width, height;// 需要对原始显示帧渲染的宽高,需要根据图层显示时交换宽高
        // From API 21, a 90 or 270 degree video gets its coded width and height swapped, so
        // 1920x1080 at 90 becomes a 1080x1920 layer. Below 21, the coded size is kept and the
        // layer is rotated further down.
        if ((mi.vRotateAngle == 90 || mi.vRotateAngle == 270) && Build.VERSION.SDK_INT >= 21) {
            width = mi.vCodecHeight;
            height = mi.vCodecWidth;
        } else {
            width = mi.vCodecWidth;
            height = mi.vCodecHeight;
        }

        VideoLayer layer = new VideoLayer(path, width, height, padWidth, padHeight, filter, updateMode);
        // On the draw thread the layer is set up and attached at once. Any other thread queues it
        // and blocks until applyPendingChanges sets it up.
        if (isDrawThread()) {
            layer.setupOnGlThread();
            attachLayer(layer);
        } else {
            synchronized (addedLayers) {
                addedLayers.add(layer);
            }
            layer.waitForSetup();
        }
        // 视频旋转时, 在Android L以下设置图层的旋转角度.
        if ((mi.vRotateAngle == 90 || mi.vRotateAngle == 270) && Build.VERSION.SDK_INT < 21) {
            // The compensating rotation is the opposite angle: 90 becomes 270, and 270 becomes 90.
            if (mi.vRotateAngle == 90) {
                layer.setRotate(270);
            } else {
                layer.setRotate(90);
            }
        }
        return layer;
    }

    /**
     * 添加一个不经过解码的video画面
     *
     * @param _w 宽度
     * @param _h 高度
     * @return
     */
    public YUVLayer addYUVLayer(int _w, int _h) {
        // Unlike addVideoLayer, this does not check running before creating the layer.
        YUVLayer layer = new YUVLayer(context, _w, _h, padWidth, padHeight, null, updateMode);
        if (isDrawThread()) {
            layer.setupOnGlThread();
            attachLayer(layer);
        } else {
            synchronized (addedLayers) {
                addedLayers.add(layer);
            }
            layer.waitForSetup();
        }
        return layer;
    }

    /**
     * 添加一个一定尺寸的数据层
     *
     * @param _w 宽度
     * @param _h 高度
     * @return
     */
    @Override
    public DataLayer addDataLayer(int _w, int _h) {
        DataLayer layer = new DataLayer(_w, _h, padWidth, padHeight, null, updateMode);
        if (isDrawThread()) {
            layer.setupOnGlThread();
            attachLayer(layer);
        } else {
            synchronized (addedLayers) {
                addedLayers.add(layer);
            }
            layer.waitForSetup();
        }
        return layer;
    }

    /**
     * 添加一个Canvas图层
     *
     * @return
     */
    @Override
    public CanvasLayer addCanvasLayer() {
        CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null, updateMode);
        if (isDrawThread()) {
            layer.setupOnGlThread();
            attachLayer(layer);
        } else {
            synchronized (addedLayers) {
                addedLayers.add(layer);
            }
            layer.waitForSetup();
        }
        return layer;
    }

    /**
     * 动态增加一个Bitmap图层
     *
     * @param bitmapLayer 图片
     * @param filter      图层的滤镜
     * @return 加入失败, 返回null
     */
    @Override
    public BitmapLayer addBitmapLayer(Bitmap bitmapLayer, LanSongFilter filter) {
        // A null bitmap is logged and yields null without creating a layer.
        if (bitmapLayer != null) {
            BitmapLayer layer = new BitmapLayer(bitmapLayer, padWidth, padHeight, filter, updateMode);
            if (isDrawThread()) {
                layer.setupOnGlThread();
                attachLayer(layer);
            } else {
                synchronized (addedLayers) {
                    addedLayers.add(layer);
                }
                layer.waitForSetup();
            }
            return layer;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }
    }

    /**
     * 增加MV图层
     *
     * @param name  mv文件的名称
     * @param path2 第二个文件的路径
     * @return 如果加入成功，返回MV图层对象，否则null
     */
    public MVLayer addMVLayer(String name, String path2) {
        MVLayer layer = null;
        // Any exception while building the asset or layer, or while setting it up, is printed and
        // turns into a null result.
        try {
            LSOMVAsset asset = new LSOMVAsset(name, path2);
            layer = new MVLayer(asset, padWidth, padHeight, updateMode);
            //
            if (isDrawThread()) {
                layer.setupOnGlThread();
                attachLayer(layer);
            } else {
                synchronized (addedLayers) {
                    addedLayers.add(layer);
                }
                layer.waitForSetup();
            }
            //
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return layer;
    }

    /**
     * 增加MV图层
     *
     * @param name   mv文件的名称
     * @param path2  第二个文件的路径
     * @param tUseMV 未使用
     * @return 如果加入成功，返回MV图层对象，否则null
     */
    public MVLayer addMVLayer(String name, String path2, boolean tUseMV) {
        // The tUseMV flag is not read; this behaves like the two-argument overload.
        MVLayer layer = null;
        try {
            LSOMVAsset asset = new LSOMVAsset(name, path2);
            layer = new MVLayer(asset, padWidth, padHeight, updateMode);
            //
            if (isDrawThread()) {
                layer.setupOnGlThread();
                attachLayer(layer);
            } else {
                synchronized (addedLayers) {
                    addedLayers.add(layer);
                }
                layer.waitForSetup();
            }
            //
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return layer;
    }

    /**
     * 增加一个Gif动画图层,
     *
     * @param resId Gif图片的资源id
     * @return Gif图层
     */
    public GifLayer addGifLayer(int resId) {
        GifLayer layer = new GifLayer(context, resId, padWidth, padHeight, null, updateMode);
        if (isDrawThread()) {
            layer.setupOnGlThread();
            attachLayer(layer);
        } else {
            synchronized (addedLayers) {
                addedLayers.add(layer);
            }
            layer.waitForSetup();
        }
        return layer;
    }

    /**
     * 增加一个Gif动画图层,
     *
     * @param path Gif图片的路径
     * @return Gif图层
     */
    public GifLayer addGifLayer(String path) {
        GifLayer layer = new GifLayer(path, padWidth, padHeight, null, updateMode);
        if (isDrawThread()) {
            layer.setupOnGlThread();
            attachLayer(layer);
        } else {
            synchronized (addedLayers) {
                addedLayers.add(layer);
            }
            layer.waitForSetup();
        }
        return layer;
    }

    public void bringToFront(Layer layer) {
        synchronized (positionLock) {
            // Only the latest request before the next pass is kept; it is applied after any
            // pending move or swap.
            topLayer = layer;
        }
    }

    public void bringToBack(Layer layer) {
        synchronized (positionLock) {
            bottomLayer = layer;
        }
    }

    /**
     * 删除一个layer
     *
     * @param layer
     */
    @Override
    public void removeLayer(Layer layer) {
        if (null != layer) {
            // The layer is marked at once, while detach and release wait for the draw thread's
            // next pass. A null argument is ignored.
            layer.markRemoved();
            synchronized (removedLayers) {
                removedLayers.add(layer);
            }
        }
    }

    /**
     * 删除所有的layer
     */
    @Override
    public void removeAllLayer() {
        synchronized (removedLayers) {
            // Only sets the flag; the draw thread performs the clear and discards queued removals
            // on its next pass.
            clearRequested = true;
        }
    }

    /**
     * 改变一个layer的位置.
     *
     * @param layer
     * @param index
     */
    public void changeLayerPosition(Layer layer, int index) {
        synchronized (positionLock) {
            // The first request wins. For example, changeLayerPosition(A, 0) followed by
            // swapTwoLayerPosition(B, C) before a pass applies only the move of A.
            if (pendingPosition == null) {
                pendingPosition = new LayerPositionChange(layer, index);
            }
        }
    }

    /**
     * 两个layer交换位置
     *
     * @param lay1
     * @param lay2
     */
    public void swapTwoLayerPosition(Layer lay1, Layer lay2) {
        synchronized (positionLock) {
            if (pendingPosition == null) {
                pendingPosition = new LayerPositionChange(lay1, lay2);
            }
        }
    }

    /**
     * 依次刷新所有图层.
     */
    @Override
    protected final void updateLayers() {
        // Walks layerList directly rather than the queues: each layer is marked dirty, renders its
        // output, then advances to its next state.
        for (Layer layer : layerList) {
            layer.markDirty();
            layer.renderOutput();
            layer.updateNext();
        }
    }
}
