/*
 * Records every layer on a worker thread and encodes each frame into a file at outputPath.
 * startDrawPad starts that thread and blocks until drawLoop has set up the encoder. Each pass of
 * the loop first applies the queued removals, additions and front/back moves. It then draws the
 * layers, stamps the frame from its index and frame rate, and encodes it. Calls made from other
 * threads only fill queues and flags, which the loop reads under their locks. When the loop ends,
 * it releases every layer and the encoder, then signals any thread blocked in releaseDrawPad.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在独立线程中逐帧绘制所有图层, 并编码输出到文件的画板.
 */

public class DrawPadAutoRunnable extends DrawPad implements Runnable
{


    /**
     * Guards paused and the notified handshake that startDrawPad and releaseDrawPad block on.
     */
    private final Object pauseLock = new Object();
    /**
     * Limit in microseconds, compared against each frame's timeUs; zero or a negative value means
     * no limit.
     */
    private final long maxDuration;//画板最大时间
    private final int frameRate;
    /**
     * Read and cleared by the draw thread at the start of each pass, under this list's own
     * monitor, which also guards removeAllPending.
     */
    private ArrayList<Layer> pendingRemoveLayers = new ArrayList<Layer>();
    /**
     * 待添加的图层对象.
     */
    private ArrayList<Layer> pendingAddLayers = new ArrayList<Layer>();
    /**
     * Guards pendingBackLayer and pendingFrontLayer, which hold only the latest request of each
     * kind.
     */
    private Object layerLock = new Object();
    private MediaEncoder encoder;
    private String outputPath;
    private int encodeBitrate;
    private boolean running;                               //是否在运行
    private Thread thread;//当前正在运行的线程;
    private TimeStretcher timer = null;
    private boolean initialized = false;
    private boolean removeAllPending = false;
    private Layer pendingBackLayer = null;  //置底层
    private Layer pendingFrontLayer = null; //置顶层
    private volatile boolean notified = false;
    /**
     * Counts drawn frames and is reset at each drawLoop start; it is a long, so frameIndex *
     * 1000000 does not overflow int.
     */
    private long frameIndex = 0;
    private boolean paused = false;
    /**
     * Set only by cancel; when true, drawLoop skips end of input and the completion message.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    public DrawPadAutoRunnable(Context context, int width, int height, long maxDurationUs, int encodeFrameRate, String outpath) {
        super(context, width, height);
        outputPath = outpath;
        maxDuration = maxDurationUs;
        frameRate = encodeFrameRate;
        running = false;
    }

    private void encodeFrame(long timeUs) {
        if (encoder != null) {
            encoder.encode(timeUs);
        }
    }

    /**
     * True only on the draw thread, where drawLoop made the encoder current, so the add methods
     * can prepare GL at once; any other caller queues the layer.
     */
    private boolean refreshLayerIndices() {
        return (Thread.currentThread() == thread);
    }

    private void drawLoop() throws Exception {
        timer = new TimeStretcher();
        if (checkDrawPadSize) {
            // Alignment must come before encoder.setup, which takes padWidth and padHeight.
            padWidth = MathUtil.alignSize(padWidth);
            padHeight = MathUtil.alignSize(padHeight);
        }
        // Recorded before any layer can be added, so refreshLayerIndices recognises this thread.
        thread = Thread.currentThread();
        if (checkBitRate || encodeBitrate == 0) {
            // Also used when no bitrate was set, so a zero rate is replaced by one derived from
            // the pad area.
            encodeBitrate = MathUtil.calcBitrate(padWidth * padHeight, encodeBitrate);
        }
        encoder = new MediaEncoder();
        encoder.init();

        if (!encoder.setup(padWidth, padHeight, encodeBitrate, frameRate, outputPath)) {

            // Wakes startDrawPad, which then returns initialized and sees false; the loop never
            // starts.
            this.signal();
            initialized = false;
            return;
        }
        encoder.start();
        encoder.makeCurrent();

        timer.start();
        // Both flags are set before signal so the woken startDrawPad returns true.
        initialized = true;
        running = true;
        this.signal();
        GlRenderer.setSize(padWidth, padHeight);

        GlRenderer.prepare();

        frameIndex = 0;

        long timeUs = 0;
        while (running) {
            //处理图层增加删除
            updateLayers();
            synchronized (pendingRemoveLayers) {
                // A remove-all also discards single removals queued in the same pass.
                if (removeAllPending) { //需要全部移除,则全部移除
                    releaseLayers();
                    pendingRemoveLayers.clear();
                    removeAllPending = false;
                }
                if (pendingRemoveLayers.size() > 0) {
                    // Each queued layer is detached from the draw list before its resources are
                    // released.
                    for (int i = pendingRemoveLayers.size() - 1; i >= 0; i--) {
                        Layer layer = pendingRemoveLayers.get(i);
                        detachLayer(layer);
                        layer.release();
                        pendingRemoveLayers.remove(i);
                    }
                    pendingRemoveLayers.clear();
                }
            }
            //process pending adds
            synchronized (pendingAddLayers) {
                if (pendingAddLayers.size() > 0) {
                    for (int i = 0; i < pendingAddLayers.size(); i++) {
                        Layer layer = pendingAddLayers.get(i);
                        // prepareGl runs here because only this thread may make GL calls; layers
                        // join in queue order.
                        layer.prepareGl();
                        addLayer(layer);
                    }
                    pendingAddLayers.clear();
                }
            }
            synchronized (layerLock) {
                //处理置底和置顶的逻辑;
                if (pendingBackLayer != null) {
                    // A move request for a layer not yet in the list is kept and retried next
                    // pass; a layer queued for adding is already in the list by this point.
                    if (layers.contains(pendingBackLayer)) {
                        sendLayerToBack(pendingBackLayer);
                        pendingBackLayer = null;
                    }
                }
                if (pendingFrontLayer != null) {
                    if (layers.contains(pendingFrontLayer)) {
                        bringLayerToFront(pendingFrontLayer);
                        pendingFrontLayer = null;
                    }
                }
            }
            // No frame is counted while paused or empty, so timestamps resume where they stopped
            // instead of jumping.
            if (isPaused() || layers.size() <= 0) {//暂停或没有图层时休眠线程;
                MathUtil.sleep(1);
            } else {

                for (Layer layer : layers) {
                    if (layer instanceof MVLayer) {
                        ((MVLayer) layer).updateFrame();
                    }
                    if (layer instanceof GifLayer) {
                        //如果是GIF图层, 则需要把上一帧做的渲染释放掉;
                        ((GifLayer) layer).releaseFilterNodes();
                    }
                }
                // A failed clear reports -105 and leaves the loop; the end-of-stream steps still
                // run, since cancelled is untouched.
                if (!LayerShader.clearFrame(0, 0, 0, 0, 4)) {
                    sendIntMessage(-105);
                    break;
                }

                synchronized (this) {
                    if (encoder != null) {
                        //先把画布图层显示
                        for (Layer layer : layers) {
                            // Canvas layers run their animations first, then the second loop
                            // animates the other layers and draws every layer in list order.
                            if (layer instanceof CanvasLayer) {
                                layer.runOldAnimations();
                            }
                        }
                        //在将其他图层显示
                        for (Layer layer : layers) {
                            if (!(layer instanceof CanvasLayer)) {
                                layer.runOldAnimations();
                            }
                            layer.draw2();
                        }
                    }
                }
                LayerShader.finishFrame();
                // Stamp of the frame just drawn; at 30 fps frame 3 gives 100000 µs, and a zero
                // rate falls back to 25 fps, so frame 1 gives 40000 µs.
                timeUs = (frameIndex * 1000000) / (frameRate != 0 ? frameRate : 25);
                frameIndex++;
                this.notifyThreadProgress(timeUs);

                this.sendTimeMessage(timeUs);//发送时间监听.

                for (Layer layer : layers) {
                    // Layers learn the time only after drawing, so they draw each frame with the
                    // previous frame's time.
                    layer.setTimeUs(timeUs);
                }


                if (encoder != null) {
                    encoder.swapBuffers();
                }
                //由timer调整时间戳, 小于0则不编码该帧
                long adjustedUs = timeUs * 1000;
                if (timer != null) {
                    adjustedUs = timer.adjust(adjustedUs);
                }
                if (adjustedUs >= 0) {
                    encodeFrame(adjustedUs / 1000);
                }

                /**
                 * 如果设置了最大时间,并且大于最大输出时间,则停止
                 */
                if (maxDuration > 0 && timeUs >= maxDuration) {
                    running = false;
                    break;
                }
            }
        }

        // After end of input, one more encode call is made with the last timestamp; a cancel skips
        // both steps and the completion message.
        if (!cancelled.get()) {
            if (encoder != null) encoder.signalEndOfInput();
            encodeFrame(timeUs);
        }
        running = false;
        //清除所有图层

        if (pendingRemoveLayers.size() > 0) {
            for (int i = pendingRemoveLayers.size() - 1; i >= 0; i--) {
                Layer layer = pendingRemoveLayers.get(i);
                layer.release();

                pendingRemoveLayers.remove(i);
            }
            pendingRemoveLayers.clear();
        }
        if (pendingAddLayers.size() > 0) {
            for (int i = pendingAddLayers.size() - 1; i >= 0; i--) {
                Layer layer = pendingAddLayers.get(i);
                layer.release();

                pendingAddLayers.remove(i);
            }
            pendingAddLayers.clear();
        }

        // 这里必须要移除全部;
        if (layers.size() > 0) {
            for (int i = layers.size() - 1; i >= 0; i--) {
                layers.get(i).release();
                layers.remove(i);
            }
            layers.clear();
        }
        if (null != encoder) {
            encoder.release();
            encoder = null;
        }
        if (!cancelled.get()) {
            sendDrawMessage();
        }

        // Wakes releaseDrawPad, which blocks until this cleanup is done.
        this.signal();
    }


    /**
     * 阻塞等待绘制线程发出通知.
     */
    private void awaitSignal() {
        // notified is cleared once the wait ends, so a signal sent before this call still ends
        // the wait. Interrupts are ignored and waiting continues.
        synchronized (pauseLock) {
            while (!notified) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                }
            }
            notified = false;
        }
    }

    /**
     * Failure path used by run; it clears running, releases drawn and queued additions, drops
     * queued removals without releasing them, and frees the encoder, but leaves the signal to run.
     */
    private void releaseOnError() {
        running = false;
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).release();
        }
        layers.clear();
        synchronized (pendingAddLayers) {
            for (int i = pendingAddLayers.size() - 1; i >= 0; i--) {
                pendingAddLayers.get(i).release();
            }
            pendingAddLayers.clear();
        }
        synchronized (pendingRemoveLayers) {
            pendingRemoveLayers.clear();
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    private void signal() {
        // notified is set under the lock before notify, so a waiter that arrives later still sees
        // it and does not block.
        synchronized (pauseLock) {
            notified = true;
            pauseLock.notify();
        }
    }

    private boolean isPaused() {
        boolean result;
        synchronized (pauseLock) {
            result = paused;
        }
        return result;
    }

    /**
     *	添加图片层;
     * @param bitmap   位图
     * @param filter   增加滤镜对象, 不需要可以为空.
     * @return  {@link BitmapLayer}
     */
    @Override
    public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
        // Returned at once even when queued; markPending flags it until the draw thread prepares
        // it.
        final BitmapLayer layer = new BitmapLayer(bitmap, padWidth, padHeight, filter, DrawPadUpdateMode.AUTO_FLUSH);
        if (refreshLayerIndices()) {
            layer.prepareGl();
            addLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.markPending();
        }
        return layer;
    }

    /**
     * 添加画布图层, 就是能让你能够在上面画图的图层.
     *
     * @return {@link CanvasLayer}
     */
    @Override
    public CanvasLayer addCanvasLayer() {

        // Same direct-or-queued path as addBitmapLayer.
        final CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (refreshLayerIndices()) {
            layer.prepareGl();
            addLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.markPending();
        }
        return layer;
    }
    /**
     * 添加数据图层, 就是能让你能够自定义填充uint8数据图层.
     */
    @Override
    public DataLayer addDataLayer(int w,int h) {
        // w and h size the data layer; padWidth and padHeight give the pad it is drawn into.
        final DataLayer layer = new DataLayer(w, h, padWidth, padHeight, null,DrawPadUpdateMode.AUTO_FLUSH);
        if (refreshLayerIndices()) {
            layer.prepareGl();
            addLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.markPending();
        }
        return layer;
    }

    /**
     * 添加一个gif 图层.
     *
     * @return 相关的GIF图层.
     */
    public GifLayer addGifLayer(int resourdID) {
        // Same direct-or-queued path as addBitmapLayer; the GIF comes from a resource through
        // context.
        final GifLayer layer = new GifLayer(context, resourdID, padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (refreshLayerIndices()) {
            layer.prepareGl();
            addLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.markPending();
        }
        return layer;
    }

    /**
     * 添加GifLayer 图层,
     *
     * @return 相关的GIF图层.
     */
    public GifLayer addGifLayer(String gifpath) {
        // Same path, with the GIF loaded from a file path.
        final GifLayer layer = new GifLayer(gifpath, padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (refreshLayerIndices()) {
            layer.prepareGl();
            addLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.markPending();
        }
        return layer;
    }

    public MVLayer addMVLayer(String colorFilepath, String maskFilepath) {
        try {
            // Any exception, whether from building the asset or preparing it on the draw thread,
            // is printed and gives a null layer.
            final MVLayer layer = new MVLayer(new LSOMVAsset(colorFilepath, maskFilepath), padWidth, padHeight, DrawPadUpdateMode.AUTO_FLUSH);
            if (refreshLayerIndices()) {
                layer.prepareGl();
                addLayer(layer);
            } else {
                synchronized (pendingAddLayers) {
                    pendingAddLayers.add(layer);
                }
                layer.markPending();
            }
            return layer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only records the request; a second call before the next pass replaces the first.
     */
    public void bringToBack(Layer layer) {
        synchronized (layerLock) {
            pendingBackLayer = layer;
        }
    }

    public void bringToFront(Layer layer) {
        synchronized (layerLock) {
            pendingFrontLayer = layer;
        }
    }

    /**
     * Does not wait for the thread; cancelled is set before running is cleared, so the loop sees
     * it when it ends.
     */
    public void cancel() {
        if (running) {
            cancelled.set(true);
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 暂停编码线程.
     */
    public void pauseThread() {
        // The loop keeps turning while paused, but draws and encodes nothing.
        synchronized (pauseLock) {
            paused = true;
        }
    }

    /**
     * 释放该画板
     */
    @Override
    public void release() {
        releaseDrawPad();
    }

    /**
     * 释放该画板
     */
    @Override
    public void releaseDrawPad() {
        // Only waits when running; after cancel it returns at once, without waiting for cleanup.
        if (running) {
            running = false;
            awaitSignal();
        }
        running = false;
    }

    /**
     * 移除全部图层
     */
    @Override
    public void removeAllLayer() {
        synchronized (pendingRemoveLayers) {
            // Handled at the start of the next pass on the draw thread.
            removeAllPending = true;
        }
    }

    @Override
    public void removeLayer(Layer layer) {
        // Queued even when called on the draw thread; the layer is detached and released at the
        // next pass.
        synchronized (pendingRemoveLayers) {
            pendingRemoveLayers.add(layer);
        }
    }

    /**
     * 恢复画板的编码线程.
     */
    public void resumeThread() {
        synchronized (pauseLock) {
            paused = false;
        }
    }

    @Override
    public void run() {
        // Any exception from drawLoop still ends in signal, so a blocked startDrawPad or
        // releaseDrawPad wakes; the error is then reported as -101.
        try {
            drawLoop();

        } catch (Exception ex) {
            try {
                releaseOnError();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.signal();
            ex.printStackTrace();
            sendIntMessage(-101);
            LSOLog.e("DrawPad run is error!!!", ex);
        }
    }

    /**
     * 设置编码码率, 如果不设置则根据画板尺寸计算
     *
     * @param rate 码率
     */
    public void setEncodeBitrate(int rate) {
        // drawLoop reads it once at startup, so set it before startDrawPad; it is recomputed when
        // zero or when checkBitRate is set.
        encodeBitrate = rate;
    }

    /**
     * 开始画板,并且会阻塞住.
     *
     * @return true:表示画板初始成功, false:表示初始失败.
     */
    @Override
    public boolean startDrawPad() {
        if (!running) {
            // Clears any stale signal so the wait ends only on this run's setup signal; when
            // already running, no new thread starts.
            notified = false;
            Thread thread = new Thread(this);
            thread.start();
            awaitSignal();
        }
        return initialized;
    }

    /**
     * 停止画板
     */
    @Override
    public void stopDrawPad() {
        // Same as releaseDrawPad: stops the loop, then blocks until the file is finished.
        releaseDrawPad();
    }
}
