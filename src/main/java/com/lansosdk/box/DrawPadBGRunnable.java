/*
 * Renders a stack of layers offscreen on its own thread and encodes the frames into a video file,
 * then optionally merges a mixed audio track into it. setup() starts the render thread and blocks
 * until the thread has created the GL renderer, the encoder and the buffers. The thread then
 * loops, applying queued layer changes, until start() clears keepRunning. After that it draws one
 * frame per step at frameTime(frameIndex), converts the pixels to Y and UV planes and writes them
 * to the encoder, until the frame time passes the duration or running is cleared. Add, remove and
 * reorder requests from other threads are queued and applied only on the render thread by
 * applyLayerChanges. release() and cancel() clear running and wait for the thread's final signal;
 * a normal end reports the output path through notifyComplete, a cancel deletes the file, and an
 * exception raises notifyError(-101).
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongAe.util.FrameUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 不用绘制,编码一个文件
 */
public class DrawPadBGRunnable extends DrawPadBase implements Runnable {

    private Context context;

    private int width;
    private int height;
    /**
     * Default encoder bitrate of 3 * 1024 * 1024 = 3145728. The constructor raises it for large
     * pads, and run() asks MathUtil for a suggested value when it is 0.
     */
    private int encodeBitrate = 3 * 1024 * 1024;
    /**
     * 0 means unset: frameTime and the encoder fall back to 25. When it is still unset, run() may
     * replace it with the average rate of the added video layers.
     */
    private int frameRate = 0;
    private FrameDataSource dataSource = null;
    /**
     * Counts failed readFrame calls in encodeFrame; an error is logged once the count exceeds 2.
     */
    private int readErrorCount = 0;
    /**
     * Frame bytes read from dataSource. The Y plane holds width*height bytes, the UV plane half
     * that, and yuvBuffer holds Y followed by UV, which is 3/2 of width*height.
     */
    private byte[] rawBuffer = null;
    private byte[] yPlane = null;
    private byte[] uvPlane = null;
    private byte[] yuvBuffer = null;
    /**
     * Set by run() during initialisation and returned by start(); only the error path clears it
     * again.
     */
    private boolean started = false;


    /**
     * Reorder requests guarded by positionLock and consumed on the render thread. The
     * bring-to-back and bring-to-front fields keep only the latest layer, while
     * pendingPositionChange keeps only the first request until it is applied.
     */
    private Layer bringToBackLayer = null;
    private Layer bringToFrontLayer = null;
    private LayerPositionChange pendingPositionChange = null;

    /**
     * True while the render thread is active. release() and cancel() clear it to stop the draw
     * loop, and run() clears it when it finishes.
     */
    private boolean running = false;

    /**
     * Collects audio layers and writes their mix to tempAudioPath. The mix is merged with the
     * video at the end only if prepare() succeeded, which audioMixed records.
     */
    private AudioLayerManager audioEngine;
    private String tempAudioPath = null;
    private boolean audioMixed = false;
    private long durationUs;
    /**
     * Set by cancel(); it makes run() delete the output instead of reporting completion.
     */
    private boolean cancelled = false;

    private long frameIndex = 0;

    private ArrayList<Layer> layers;

    private ArrayList<Layer> removedLayers; //从画板上要删除的图层
    private ArrayList<Layer> pendingLayers; //从画板上要插入的图层

    /**
     * Guarded by the removedLayers lock, not by its own lock.
     */
    private boolean removeAllPending;
    private Object positionLock = new Object();
    /**
     * Set at the start of run(). The add methods compare against it to decide whether a layer can
     * be prepared at once or must be queued.
     */
    private Thread renderThread;

    /**
     * One-shot handshake: notifySignal sets signaled and wakes one waiter, and waitForSignal
     * consumes it. run() signals once after initialisation or failure, and once when it ends.
     */
    private final Object waitLock = new Object();

    private volatile boolean signaled = false;

    private PadRenderer renderer;
    private FrameReverser videoEncoder;

    /**
     * When true, run() aligns width and height with MathUtil.alignSize before any buffer is sized.
     */
    private boolean checkSize = true;

    private boolean drawPending = true;
    /**
     * Holds the render thread in its pre-start loop; start() clears it.
     */
    private boolean keepRunning = true;

    /**
     * Sum and count of the eligible frame rates from addVideoLayer. run() averages them when no
     * rate was set.
     */
    private int frameRateSum = 0;
    private int frameRateCount = 0;
    private String outputPath;

    /**
     * tailUs is the total output duration in microseconds. It sets padDurationUs, durationUs (the
     * end of the draw loop) and the audio engine's duration in seconds; for example, 5000000
     * becomes 5.0f.
     */
    public DrawPadBGRunnable(Context context, int width, int height, long tailUs) {
        this.padDurationUs = tailUs;

        this.context = context;
        this.width = width;
        this.height = height;
        // Pads above 640*1440 = 921600 pixels get 4 MiB. 1080x1920 (2073600 pixels) qualifies,
        // while 720x1280 (exactly 921600) keeps 3 MiB.
        if (width * height > 640 * 1440) {
            encodeBitrate = 4 * 1024 * 1024;
        }

        layers = new ArrayList<>();
        // The temporary audio path is fixed here, so the audio manager writes the same file that
        // the final merge reads.
        tempAudioPath = FileUtils2.newAudioPath();
        audioEngine = new AudioLayerManager(tempAudioPath);
        audioEngine.setDuration(tailUs / 1000000.0f);
        removedLayers = new ArrayList<>();
        pendingLayers = new ArrayList<>();
        durationUs = tailUs;
    }

    /**
     * Takes effect only while the render thread is not running. A value of 0 makes run() pick a
     * suggested bitrate from the pixel count.
     */
    public void setEncodeBitrate(int bitRate) {
        if (!running) {
            encodeBitrate = bitRate;
        }
    }

    /**
     * Rates outside 15..60 are ignored and leave the previous value, where 0 means the 25 fps
     * default.
     */
    public void setFrameRate(int rate) {
        if (rate <= 60 && rate >= 15) {
            frameRate = rate;
        }
    }


    /**
     * 是否不检查VideoSize.
     */
    public void setNotCheckDrawPadSize() {
        checkSize = false;
    }


    public int getLayerSize() {
        if (layers != null) {
            return layers.size();
        } else {
            return 0;
        }
    }


    /**
     * Appends the layer at the end of the draw order under the layers lock and renumbers the list.
     * A layer already present is not added twice.
     */
    private void addLayer(Layer l) {
        synchronized (layers) {
            if (!layers.contains(l)) {
                layers.add(l);
                updateLayerIndices();
            }
        }
    }


    private boolean isRenderThread() {
        return Thread.currentThread() == renderThread;
    }


    /**
     * Marks the layer deleted at once but only queues it. applyLayerChanges on the render thread
     * later removes it from layers and releases it. Null is ignored.
     */
    public void removeLayer(Layer l) {
        if (l != null) {
            l.markDeleted();
            synchronized (removedLayers) {
                removedLayers.add(l);
            }
        }
    }


    /**
     * Only sets a flag. The next applyLayerChanges releases every active layer and drops queued
     * single removals.
     */
    public void removeAllLayer() {
        synchronized (removedLayers) {
            removeAllPending = true;
        }
    }


    /**
     * Only one position change is held at a time. While one is pending, further calls to this
     * method or to swapTwoLayerPosition are dropped.
     */
    public void changeLayerPosition(Layer l, int position) {
        synchronized (positionLock) {
            if (pendingPositionChange == null) {
                pendingPositionChange = new LayerPositionChange(l, position);
            }
        }
    }

    public void swapTwoLayerPosition(Layer l1, Layer l2) {
        synchronized (positionLock) {
            if (pendingPositionChange == null) {
                pendingPositionChange = new LayerPositionChange(l1, l2);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Overwrites any earlier request, so only the last layer passed before the next
     * applyLayerChanges is moved; the same holds for bringToFront.
     */
    public void bringToBack(Layer layer) {
        synchronized (positionLock) {
            bringToBackLayer = layer;
        }
    }

    public void bringToFront(Layer layer) {
        synchronized (positionLock) {
            bringToFrontLayer = layer;
        }
    }

    /**
     * Starts run() on a new thread and blocks until it signals that initialisation finished or
     * failed. Calling it while running does nothing.
     */
    public void setup() {
        if (!running) {
            keepRunning = true;
            signaled = false;
            new Thread(this).start();

            waitForSignal();
        }
    }

    private void notifySignal() {
        synchronized (waitLock) {
            signaled = true;
            waitLock.notify();
        }
    }


    /**
     * 开始执行 对应的线程.
     *
     * @return 如果成功，返回true, 失败返回false
     */
    public boolean start() {
        // Clearing keepRunning lets run() leave its pre-start loop and create the encoder. Before
        // setup() has started the thread, running is false, so this only returns started.
        if (running) {
            keepRunning = false;
        }
        return started;
    }

    @Override
    public void release() {
        // Clears running so the draw loop stops, then waits for the final signal from run(). By
        // then the output has been finished and reported.
        if (running) {
            running = false;

            waitForSignal();
        }
        running = false;
    }


    private void waitForSignal() {
        // The flag is consumed after the wait, and the loop checks it again after each wake,
        // so a spurious wakeup does not return early. Interrupts are swallowed and the wait goes
        // on.
        synchronized (waitLock) {
            while (!signaled) {
                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                }
            }
            signaled = false;
        }
    }

    /**
     * Works like release(), but cancelled makes run() delete the encoded file and release the
     * audio engine instead of calling notifyComplete.
     */
    public void cancel() {
        if (running) {
            cancelled = true;
            running = false;
            waitForSignal();
        }
        running = false;
    }


    /**
     * Builds ffmpeg-style arguments that copy the video and audio streams into newfilePath without
     * re-encoding and overwrite any existing file (-y). Success needs both a zero result and an
     * existing output file.
     */
    private static boolean mergeAudioVideo(String videoPath, String audioPath, String newfilePath) {
        List<String> cmdList = new ArrayList<String>();

        cmdList.add("-i");
        cmdList.add(videoPath);
        cmdList.add("-i");
        cmdList.add(audioPath);
        cmdList.add("-vcodec");
        cmdList.add("copy");
        cmdList.add("-acodec");
        cmdList.add("copy");
        cmdList.add("-y");
        cmdList.add(newfilePath);

        String[] commands = new String[cmdList.size()];
        for (int i = 0; i < cmdList.size(); i++) {
            commands[i] = (String) cmdList.get(i);
        }
        int result = -1;

        BoxVideoEditor vEditor = new BoxVideoEditor();

        result = vEditor.executeVideoEditor(commands);
        return (result == 0 && FileUtils2.fileExists(newfilePath));
    }

    /**
     * flush is true only on a normal finish, so buffered frames are drained; the error path stops
     * the encoder without flushing. The fields are nulled, so a second call does nothing.
     */
    private void releaseResources(boolean flush) throws Exception {
        FrameReverser encoder = this.videoEncoder;
        if (encoder != null) {
            if (flush) {
                encoder.flush();
            }
            this.videoEncoder.stop();
            this.videoEncoder.release();
            this.videoEncoder = null;
        }
        PadRenderer padRenderer = this.renderer;
        if (padRenderer != null) {
            padRenderer.release();
            this.renderer = null;
        }
    }

    @Override
    public void run() {
        try {
            if (checkSize) {
                // Aligned before anything is sized, so the renderer, the readback buffers and the
                // encoder all share the same dimensions.
                width = MathUtil.alignSize(width);
                height = MathUtil.alignSize(height);
            }


            renderThread = Thread.currentThread();
            // 0 can only come from setEncodeBitrate(0) before the thread runs; it is replaced by a
            // value suggested from width*height.
            if (encodeBitrate == 0) {
                encodeBitrate = MathUtil.suggestBitrate(width * height, encodeBitrate);
            }

            started = true;
            MathUtil.beginTrace("DrawPadAllExecute2");

            renderer = new PadRenderer();
            renderer.init(width, height);

            // The GL context must be current on this thread before the clears, LayerShader.init
            // and any layer prepare in applyLayerChanges.
            renderer.makeCurrent();

            GlUtil.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);

            videoEncoder = new FrameReverser();

            dataSource = new FrameDataSource(width, height);

            // RGBA readback target for the non-PBO path, holding one int per pixel.
            pixelBuffer = IntBuffer.allocate(width * height);

            // Sized as the data source's row stride times height, because readFrame fills it.
            rawBuffer = new byte[dataSource.getStride() * height];

            // For 720x1280 this gives 921600 Y bytes and 460800 UV bytes, 1382400 in yuvBuffer.
            yPlane = new byte[width * height];
            uvPlane = new byte[width * height / 2];
            yuvBuffer = new byte[width * height * 3 / 2];


            GlRenderer.initSize(width, height);
            GlUtil.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);

            LayerShader.init();
            // From here on, setup() is released and addVideoLayer, which needs running, accepts
            // layers.
            running = true;

            started = true;

            notifySignal();

            // 等待start()被调用
            while (keepRunning && running) {
                // Busy loop before start(): layers can be added, removed, reordered and polled,
                // but nothing is drawn or encoded. release() or cancel() also end it by clearing
                // running.
                updateLayers();
                applyLayerChanges();
            }

            // The encoder is created only after start(), so it uses the bitrate and rate in effect
            // now; a rate of 0 becomes 25.
            int videoFrameRate = frameRate == 0 ? 25 : frameRate;
            outputPath = FileUtils2.newVideoPath();
            videoEncoder.init(width, height, videoFrameRate, encodeBitrate, outputPath);
            videoEncoder.start();

            if (audioEngine != null) {
                audioMixed = audioEngine.prepare();
            }

            long presentationTimeUs = 0;
            frameIndex = (long) 0;

            boolean pbo = DeviceCapability.isPboSupported();

            // With no explicit rate, the average of the video layers' rates becomes frameRate for
            // frameTime. For example, layers at 30 and 25 give (30+25)/2 = 27 by integer division.
            if (frameRateSum > 0 && frameRateCount > 0 && frameRate == 0) {
                frameRate = frameRateSum / frameRateCount;
                LSOLog.d("set DrawPadAllExecute2 frame rate is :" + frameRate);
            }

            // Marks a frame as drawn but not yet encoded. No new frame is drawn until this one has
            // been handed to the encoder.
            boolean draweFrame = false;
            while (true) {
                if (!running) {
                    break;
                }
                // Checked before drawing, so the first frame whose time exceeds durationUs is
                // still drawn. For 1 s at 25 fps, frame 26 at 1040000 us is drawn and, if the
                // encoder is ready on that pass, encoded before the loop exits.
                if (presentationTimeUs > durationUs) {
                    break;
                }

                updateLayers();
                applyLayerChanges();

                int layerSize = layers.size();
                if (layerSize > 0) {
                    if (!draweFrame) {
                        presentationTimeUs = frameTime(frameIndex);
                        frameIndex = frameIndex + 1;
                        refreshLayers();

                        drawLayers(presentationTimeUs);
                        draweFrame = true;
                    }
                } else {
                    // With no layers, nothing is drawn and the frame clock does not advance; the
                    // thread sleeps 1 ms and tries again.
                    MathUtil.sleepMs(1);
                    if (layers.size() == 0) {
                        emptyLayerCount++;

                        if ((emptyLayerCount / 2000) == 0) {
                            LSOLog.w("drawpad container is not Run.  no layer..");
                        }
                    }
                    continue;
                }

                if (draweFrame && videoEncoder.isReady()) {
                    // Without PBO support the framebuffer is read synchronously with glReadPixels;
                    // otherwise encodeFrame reads it through dataSource.
                    if (!pbo) {
                        readPixels();

                        int frameSize = width * height;
                        // A new buffer of width*height*4 bytes is allocated for each frame to turn
                        // the int readback into bytes. The bytes are copied into rawBuffer with a
                        // tight stride of width*4, split into Y and UV planes and packed Y first.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(frameSize << 2);
                        pixelBuffer.position(0);
                        byteBuffer.asIntBuffer().put(pixelBuffer);
                        byte[] rgba = byteBuffer.array();
                        int stride = width << 2;
                        FrameUtils.copyPixels(rgba, stride, rawBuffer, stride, width, height);
                        FrameUtils.scaleYuvFrame(rawBuffer, stride, width, height, yPlane, uvPlane);
                        System.arraycopy(yPlane, 0, yuvBuffer, 0, frameSize);
                        System.arraycopy(uvPlane, 0, yuvBuffer, frameSize, frameSize / 2);
                        videoEncoder.beginFrame();
                        LSOLog.w("AERender read data  will  very slow....");
                        videoEncoder.writeFrame(yuvBuffer, presentationTimeUs);
                    } else {
                        encodeFrame(presentationTimeUs);
                    }
                    draweFrame = false;
                } else {
                    // The encoder is not ready yet, so the drawn frame is kept and the loop
                    // retries after 1 ms.
                    MathUtil.sleepMs(1);
                }
            }


            // The next frame time is used for one final PBO read, which happens only when the loop
            // ended by time rather than by release() or cancel(), since running is then still
            // true.
            presentationTimeUs = frameTime(frameIndex);
            LayerShader.release();

            if (pbo && running && videoEncoder.isReady()) {
                encodeFrame(presentationTimeUs);
            }
            releaseAllLayers();

            releaseResources(true);

            String finalPath = null;
            // On cancel nothing is reported: the partial video is deleted and the audio engine is
            // released and nulled.
            if (cancelled) {
                FileUtils2.deleteFile(outputPath);
                if (audioMixed && audioEngine != null) {
                    audioEngine.release();
                    audioEngine = null;
                    audioMixed = false;
                }
            } else {
                finalPath = outputPath;
                // If the merge fails, the video-only file is kept as the result; the temporary
                // audio file is deleted in both cases.
                if (audioMixed) {
                    audioEngine.finish();
                    finalPath = FileUtils2.newVideoPath();

                    boolean mixResult = mergeAudioVideo(outputPath, tempAudioPath, finalPath);
                    if (mixResult) {
                        FileUtils2.deleteFile(outputPath);
                        FileUtils2.deleteFile(tempAudioPath);
                    } else {
                        finalPath = outputPath;
                        FileUtils2.deleteFile(tempAudioPath);
                    }
                }
                notifyComplete(finalPath);
            }
            // running is cleared before signalling, so a waiting release() or cancel() sees the
            // thread as finished.
            running = false;
            MathUtil.endTrace("DrawPadPixelRunnable");
            notifySignal();

        } catch (Exception e) {
            // Any exception tears everything down without flushing, deletes the partial output,
            // reports -101 and signals, so a caller blocked in setup, release or cancel returns.
            LSOLog.e("DrawPad run is error!!!", e);
            LayerShader.release();
            releaseAllLayers();
            try {
                releaseResources(false);
            } catch (Exception err) {
                err.printStackTrace();
            }

            FileUtils2.deleteFile(outputPath);
            running = false;
            started = false;
            notifyError(-101);
            notifySignal();
            e.printStackTrace();
        }
    }


    /**
     * Presentation time in microseconds for a frame index; at 25 fps, frame 3 is 3 * 1000000 / 25
     * = 120000 us. It reads the current frameRate, so it follows the average computed in run().
     */
    private long frameTime(long frameIndex) {
        int frameRate = this.frameRate != 0 ? this.frameRate : 25;
        return frameIndex * 1000000L / (long) frameRate;
    }


    /**
     * Rewrites each layer's index to its list position. Every reorder calls it while holding the
     * layers lock.
     */
    private void updateLayerIndices() {
        for (int i = 0; i < layers.size(); i++) {
            Layer l = layers.get(i);
            l.setLayerIndex(i);
        }
    }


    /**
     * Runs only on the render thread, in a fixed order: remove-all, then single removals, then
     * queued additions, then the position change, bring-to-back and bring-to-front. A layer added
     * in this pass can therefore already be reordered in the same pass.
     */
    private void applyLayerChanges() {
        synchronized (removedLayers) {
            // Remove-all releases every active layer and discards the queued single removals along
            // with them.
            if (removeAllPending) {
                synchronized (layers) {
                    for (int i = layers.size() - 1; i >= 0; i--) {
                        layers.get(i).release();
                        layers.remove(i);
                    }
                    layers.clear();
                }
                removedLayers.clear();
                removeAllPending = false;
            }

            int s = removedLayers.size();
            if (s > 0) {
                // Each queued layer is released whether or not it was found in layers.
                for (int i = s - 1; i >= 0; i--) {
                    Layer layer = removedLayers.get(i);
                    synchronized (layers) {
                        if (layers.contains(layer)) {
                            layers.remove(layer);
                            updateLayerIndices();
                        }
                    }
                    layer.release();
                    removedLayers.remove(i);
                }
                removedLayers.clear();
            }
        }
        synchronized (pendingLayers) { //add new Layer to draw
            int s = pendingLayers.size();
            if (s > 0) {
                for (int i = 0; i < s; i++) {
                    Layer layer = pendingLayers.get(i);
                    // SubLayers are not prepared here; they only get setLayoutByUser, the same as
                    // on addSubLayer's direct path. Other layers are prepared now, with the GL
                    // context current.
                    if (layer instanceof SubLayer) {
                        ((SubLayer) layer).setLayoutByUser(true);
                    } else {
                        layer.prepare();
                    }
                    addLayer(layer);
                }
                pendingLayers.clear();
            }
        }

        synchronized (positionLock) {
            if (pendingPositionChange != null) {
                LayerPositionChange change = pendingPositionChange;
                if (change != null) {
                    synchronized (layers) {
                        // Move: for [A,B,C], moving A to 2 gives [B,C] and then [B,C,A]. The size
                        // check runs before the removal, so position must be below the current
                        // count.
                        if (change.type == 0 && change.layer != null && layers.contains(change.layer)
                                && layers.size() > change.position) { //change
                            layers.remove(change.layer);
                            layers.add(change.position, change.layer);
                            updateLayerIndices();
                        } else if (change.type == 1 && change.layer != null && change.otherLayer != null
                                && layers.contains(change.layer) && layers.contains(change.otherLayer)) { //swap
                            // Swap: the two layers trade places, and every index is then
                            // renumbered.
                            int oldIndex = layers.indexOf(change.layer);
                            int newIndex = layers.indexOf(change.otherLayer);
                            Collections.swap(layers, oldIndex, newIndex);
                            updateLayerIndices();
                        } else {
                            // An invalid request is logged and dropped, not retried.
                            LSOLog.e("DrawPadAllRunnable2 change Layer Position error.");
                        }
                    }
                }
                pendingPositionChange = null;
            }
            // Index 0 is drawn first in drawLayers.
            if (bringToBackLayer != null) {
                Layer l = bringToBackLayer;
                synchronized (layers) {
                    if (layers.contains(l)) {
                        layers.remove(l);
                        layers.add(0, l);
                        updateLayerIndices();
                    }
                }
                bringToBackLayer = null;
            }

            // Appended at the end, so it is drawn last.
            if (bringToFrontLayer != null) {
                Layer l = bringToFrontLayer;
                synchronized (layers) {
                    if (layers.contains(l)) {
                        layers.remove(l);
                        layers.add(l);
                        updateLayerIndices();
                    }
                }
                bringToFrontLayer = null;
            }
        }
    }


    /**
     * Called on the render thread at shutdown. It releases queued additions, queued removals and
     * active layers, in that order, and empties every list.
     */
    private void releaseAllLayers() {

        int s = pendingLayers.size();
        if (s > 0) {
            for (int i = s - 1; i >= 0; i--) {
                pendingLayers.get(i).release();
                pendingLayers.remove(i);
            }
            pendingLayers.clear();
        }

        s = removedLayers.size();
        if (s > 0) {
            for (int i = s - 1; i >= 0; i--) {
                removedLayers.get(i).release();
                removedLayers.remove(i);
            }
            removedLayers.clear();
        }

        if (layers.size() > 0) {
            for (int i = layers.size() - 1; i >= 0; i--) {
                layers.get(i).release();
                layers.remove(i);
            }
            layers.clear();
        }
    }

    /**
     * 更新图层
     */
    private void updateLayers() {
        // Each active layer polls for updates on every pass of both the pre-start loop and the
        // draw loop.
        for (Layer l : layers) {
            l.pollUpdate();
        }
    }


    /**
     * Before each drawn frame, MV, MV cache and GIF layers release their filter nodes.
     */
    private void refreshLayers() {
        for (Layer l : layers) {
            if (l instanceof MVLayer) {
                ((MVLayer) l).releaseFilterNodes();
            }
            if (l instanceof MVCacheLayer) {
                ((MVCacheLayer) l).releaseFilterNodes();
            }
            if (l instanceof GifLayer) {
                ((GifLayer) l).releaseFilterNodes();
            }
        }
    }

    /**
     * PBO path: reads the rendered frame through dataSource into rawBuffer, treats it as width*4
     * bytes per row, converts it to Y and UV planes and packs them Y first before writing with the
     * given time. A failed read drops this frame, and the draw loop still moves on to the next
     * frame time.
     */
    private void encodeFrame(long presentationTimeUs) {
        if (dataSource.readFrame(rawBuffer)) {
            videoEncoder.beginFrame();
            FrameUtils.scaleYuvFrame(rawBuffer, width << 2, width, height, yPlane, uvPlane);

            MathUtil.copyBytes(yPlane, 0, yuvBuffer, 0, width * height);
            MathUtil.copyBytes(uvPlane, 0, yuvBuffer, width * height, width * height / 2);

            videoEncoder.writeFrame(yuvBuffer, presentationTimeUs);
        } else {
            if (readErrorCount > 2) {
                LSOLog.e("AERender read data error....");
            }
            readErrorCount++;
        }
    }

    ////// Drawing. ///////

    private IntBuffer pixelBuffer;

    private int emptyLayerCount;

    /**
     * Synchronous read of the whole pad from the current framebuffer, as RGBA bytes written into
     * pixelBuffer from position 0.
     */
    private void readPixels() {
        pixelBuffer.position(0);

        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
    }


    /**
     * Every layer's frame time is updated and progress is reported before the shader frame begins.
     * If LayerShader.beginFrame fails, error -105 is reported and no layer is drawn.
     */
    private void drawLayers(long presentationTimeUs) {
        for (Layer l : layers) {
            l.updateFrame(presentationTimeUs);
        }

        notifyFrameTime(presentationTimeUs);
        notifyProgress(presentationTimeUs);

        if (!LayerShader.beginFrame(bgRed, bgGreen, bgBlue, bgAlpha, 6)) {
            notifyError(-105);
        } else {
            synchronized (this) {
                // CanvasLayers render their textures in a separate first pass. Then each layer is
                // drawn in list order inside beginDraw/endDraw.
                for (Layer l : layers) {
                    if (l instanceof CanvasLayer) {
                        l.renderTexture();
                    }
                }
                for (Layer l : layers) {
                    l.beginDraw();

                    if (!(l instanceof CanvasLayer)) {
                        l.renderTexture();
                    }
                    l.updateFrame(presentationTimeUs);
                    l.endDraw();
                }
            }
            LayerShader.endFrame();
            drawPending = false;
        }
    }

    /**
     * 添加一个自定义的图层
     *
     * @param customLayer 自定义的图层
     */
    public boolean addSubLayer(SubLayer customLayer) {
        // Returns false only for null. On the render thread the layer is added at once; from any
        // other thread it waits in pendingLayers for the next applyLayerChanges.
        if (customLayer != null) {
            if (isRenderThread()) {
                customLayer.setLayoutByUser(true);
                addLayer(customLayer);
            } else {
                synchronized (pendingLayers) {
                    pendingLayers.add(customLayer);
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * 增加一个GIF图层.
     *
     * @param filename       GIF文件路径
     * @param DisplayTimeUs  显示时间起点
     * @param durationTimeUs 显示的结束时间, 单位us
     * @return 返回一个可操作的图层GifLayer
     */
    public GifLayer addGifLayer(String filename, long DisplayTimeUs, long durationTimeUs) {
        // Sized to the pad and shown between DisplayTimeUs and durationTimeUs. Like the other add
        // methods, it prepares and adds the layer directly on the render thread, and otherwise
        // queues it and marks it pending.
        GifLayer l = new GifLayer(filename, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            l.prepare();
            addLayer(l);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(l);
            }
            l.setPending();
        }
        l.drawInBackground = true;
        l.addDisplayTimeRange(DisplayTimeUs, durationTimeUs);
        return l;
    }

    /**
     * 增加一个GIF图层,GIF图层使用res下raw路径.
     *
     * @param resID          一个资源
     * @param DisplayTimeUs  显示开始时间, 单位us
     * @param durationTimeUs 显示的结束时间, 单位us
     * @return 返回一个可操作的图层GifLayer
     */
    public GifLayer addGifLayer(int resID, long DisplayTimeUs, long durationTimeUs) {
        // Same flow as the path-based overload, but the GIF is read from a raw resource through
        // context.
        GifLayer l = new GifLayer(context, resID, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            l.prepare();
            addLayer(l);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(l);
            }
            l.setPending();
        }
        l.drawInBackground = true;
        l.addDisplayTimeRange(DisplayTimeUs, durationTimeUs);
        return l;
    }

    /**
     * 增加一个GIF图层.
     *
     * @param gifAsset       一个gif资源
     * @param DisplayTimeUs  显示开始时间, 单位us
     * @param durationTimeUs 显示的结束时间, 单位us
     * @return 返回一个可操作的图层GifLayer
     */
    public GifLayer addGifLayer(LSOGifAsset gifAsset, long DisplayTimeUs, long durationTimeUs) {
        // gifAsset must be non-null, and only its path is used.
        GifLayer l = new GifLayer(gifAsset.path, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            l.prepare();
            addLayer(l);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(l);
            }
            l.setPending();
        }
        l.drawInBackground = true;
        l.addDisplayTimeRange(DisplayTimeUs, durationTimeUs);
        return l;
    }

    /**
     * 增加一个视频图层, 只在dstStartUs到dstDurationUs之间显示.
     * 画板还没有运行时返回null.
     *
     * @param videoAsset      视频选项
     * @param dstStartUs      显示的起点时间
     * @param dstDurationUs   显示的结束时间
     * @param waitingForFrame 是否等待接受帧数据
     * @param renderIdle      是否使用渲染线程空闲时间显示数据
     * @return 返回一个可操作的图层VideoFrameLayer
     */
    public VideoFrameLayer addVideoLayer(LSOVideoOption videoAsset,
                                         long dstStartUs, long dstDurationUs, boolean waitingForFrame, boolean renderIdle) {

        // Returns null until run() has set running, that is, before setup() completes or after the
        // thread has ended.
        if (!running) {
            LSOLog.e("addVideoLayer error.  running is  false ");
            return null;
        }
        // The layer is given both the asset's own size and the pad size.
        VideoFrameLayer l = new VideoFrameLayer(context, videoAsset.getWidth(), videoAsset.getHeight(), width, height, null, DrawPadUpdateMode.AUTO_FLUSH);

        l.startTimeUs = dstStartUs;
        l.setWaitingForFrame(waitingForFrame);
        l.setRenderIdle(renderIdle);
        l.setVideoOption(videoAsset);

        if (isRenderThread()) {
            l.prepare();
            addLayer(l);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(l);
            }
            l.setPending();
        }
        l.drawInBackground = true;

        float vFrameRate = videoAsset.mediaInfo.vFrameRate;
        // Only rates from 20 to 31 feed the average, truncated to int: 29.97 counts as 29, while a
        // 60 fps source is left out.
        if (vFrameRate <= 31 && vFrameRate >= 20) {
            int videoFrameRate = 0;
            videoFrameRate = (int) vFrameRate;
            if (vFrameRate + 0.5f > 45.0f) {
                videoFrameRate = videoFrameRate / 2;
            }
            frameRateSum += videoFrameRate;
            frameRateCount++;
        }

        // Audio is added only when the source has audio and a volume above 0. dstDurationUs is
        // treated as an end time, so the span is end minus start, and it is resolved against the
        // source's cut length.
        if (videoAsset.mediaInfo.hasAudio() && videoAsset.audioVolume > 0) {
            long dpadTimeus = dstDurationUs - dstStartUs;
            long vtime = videoAsset.cutEndUs - videoAsset.cutStartUs;
            long audiotime = MathUtil.resolveDuration(dpadTimeus, vtime);

            AudioLayer audioLayer = audioEngine.addAudioLayer(videoAsset.mediaInfo.filePath, dstStartUs, videoAsset.cutStartUs, audiotime);
            if (audioLayer != null) {
                audioLayer.setLooping(videoAsset.looping);
                audioLayer.setVolume(videoAsset.audioVolume);
            }
        }

        float w = l.getLayerWidth();
        float h = l.getLayerHeight();

        // Snaps to the pad size when within 10 pixels; for example, a 712-wide layer on a 720 pad
        // is scaled to 720.
        if (MathUtil.abs(l.getPadWidth() - l.getLayerWidth()) < 10) {
            w = l.getPadWidth();
        }
        if (MathUtil.abs(l.getPadHeight() - l.getLayerHeight()) < 10) {
            h = l.getPadHeight();
        }
        l.setScaledValue(w, h);
        l.addDisplayTimeRange(dstStartUs, dstDurationUs);
        return l;
    }


    /**
     * 添加YUV图层.
     *
     * @param width          YUV数据的宽度
     * @param height         Yuv数据的高度
     * @param dstStartTimeUs 这个图层显示的起点时间
     * @param durationTimeUs 这个图层显示的结束时间
     * @return 返回一个可操作的图层
     */
    public YUVLayer addYUVLayer(int width, int height, long dstStartTimeUs, long durationTimeUs) {
        // The width and height parameters describe the YUV data, while this.width and this.height
        // are the pad size.
        YUVLayer yuvLayer = new YUVLayer(context, width, height, this.width, this.height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            yuvLayer.prepare();
            addLayer(yuvLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(yuvLayer);
            }
            yuvLayer.setPending();
        }
        yuvLayer.drawInBackground = true;
        yuvLayer.addDisplayTimeRange(dstStartTimeUs, durationTimeUs);
        return yuvLayer;
    }


    /**
     * 增加一个AE自定义动画 MV图层,这个图层显示动画并且可以显示背景, 这个程序内需要有对应的color路径和alpha路径的视频.
     *
     * @param colorPath             MV 视频路径
     * @param alphaPath             MV 背景路径
     * @param dstStartTimeUs        显示的起点时间
     * @param durationTimeUs        显示的结束时间
     * @param ignoreBackgroundAudio 是否忽略动画的背景音乐,true忽略,false不忽略.
     * @return 返回一个可操作的图层MVCacheLayer
     */
    public MVCacheLayer addMVLayer(String colorPath, String alphaPath,
                                   long dstStartTimeUs, long durationTimeUs, boolean ignoreBackgroundAudio) {

        // Either path missing returns null and creates no layer.
        if (colorPath == null || alphaPath == null) {
            return null;
        }

        MVCacheLayer mCachelayer = new MVCacheLayer(colorPath, alphaPath, width, height, DrawPadUpdateMode.AUTO_FLUSH);

        if (isRenderThread()) {
            mCachelayer.prepare();
            addLayer(mCachelayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(mCachelayer);
            }
            mCachelayer.setPending();
        }
        mCachelayer.drawInBackground = true;

        // Unless ignored, the MV video's audio is added from source time 0 and looped over the
        // span durationTimeUs - dstStartTimeUs.
        if (mCachelayer.videoSource.hasAudio() && !ignoreBackgroundAudio) {
            long dpadTime = durationTimeUs - dstStartTimeUs;

            AudioLayer audioLayer = audioEngine.addAudioLayer(mCachelayer.videoSource.filePath, dstStartTimeUs, 0, dpadTime);
            if (audioLayer != null) {
                audioLayer.setLooping(true);
            }
        }
        mCachelayer.addDisplayTimeRange(dstStartTimeUs, durationTimeUs);
        return mCachelayer;
    }


    /**
     * 增加一个AE自定义动画 MV图层,这个图层显示动画并且可以显示背景, 这个程序内需要有对应的color路径和alpha路径的视频.
     *
     * @param mvAsset               mv资源
     * @param dstStartTimeUs        显示的起点时间
     * @param durationTimeUs        显示的结束时间
     * @param ignoreBackgroundAudio 是否忽略动画的背景音乐,true忽略,false不忽略.
     * @return 返回一个可操作的图层MVCacheLayer
     */
    public MVCacheLayer addMVLayer(LSOMVAsset mvAsset,
                                   long dstStartTimeUs, long durationTimeUs, boolean ignoreBackgroundAudio) {

        if (mvAsset == null) {
            return null;
        }

        // mvAsset supplies the color and mask paths; the rest matches the path-based overload.
        MVCacheLayer mCachelayer = new MVCacheLayer(mvAsset.colorPath, mvAsset.maskPath, width, height, DrawPadUpdateMode.AUTO_FLUSH);

        if (isRenderThread()) {
            mCachelayer.prepare();
            addLayer(mCachelayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(mCachelayer);
            }
            mCachelayer.setPending();
        }
        mCachelayer.drawInBackground = true;

        if (mCachelayer.videoSource.hasAudio() && !ignoreBackgroundAudio) {
            long dpadTime = durationTimeUs - dstStartTimeUs;

            AudioLayer audioLayer = audioEngine.addAudioLayer(mCachelayer.videoSource.filePath, dstStartTimeUs, 0, dpadTime);
            if (audioLayer != null) {
                audioLayer.setLooping(true);
            }
        }
        mCachelayer.addDisplayTimeRange(dstStartTimeUs, durationTimeUs);
        return mCachelayer;
    }

    /**
     * 给画面添加一个bitmap 图层.
     *
     * @param bitmap         需要显示的bitmap
     * @param dstStartTimeUs 显示的起点时间
     * @param durationTimeUs 显示的结束时间
     * @return 返回一个可操作的图层BitmapLayer
     */
    public BitmapLayer addBitmapLayer(Bitmap bitmap, long dstStartTimeUs, long durationTimeUs) {

        // A null bitmap logs a warning and returns null without creating a layer.
        if (bitmap != null) {
            BitmapLayer bitmapLayer = new BitmapLayer(bitmap, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);

            if (isRenderThread()) {
                bitmapLayer.prepare();
                addLayer(bitmapLayer);
            } else {
                synchronized (pendingLayers) {
                    pendingLayers.add(bitmapLayer);
                }
                bitmapLayer.setPending();
            }
            bitmapLayer.drawInBackground = true;
            bitmapLayer.addDisplayTimeRange(dstStartTimeUs, durationTimeUs);
            return bitmapLayer;

        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }
    }


    /**
     * 给画面添加一个bitmap图层.
     *
     * @param bitmap         bitmap资源
     * @param dstStartTimeUs 起始时间
     * @param durationTimeUs 显示的结束时间
     * @return 返回一个可操作的图层BitmapLayer
     */
    public BitmapLayer addBitmapLayer(LSOBitmapAsset bitmap, long dstStartTimeUs, long durationTimeUs) {

        if (bitmap != null) {
            BitmapLayer bitmapLayer = new BitmapLayer(bitmap, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);

            if (isRenderThread()) {
                bitmapLayer.prepare();
                addLayer(bitmapLayer);
            } else {
                synchronized (pendingLayers) {
                    pendingLayers.add(bitmapLayer);
                }
                bitmapLayer.setPending();
            }
            bitmapLayer.drawInBackground = true;
            bitmapLayer.addDisplayTimeRange(dstStartTimeUs, durationTimeUs);
            return bitmapLayer;

        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }
    }

    /**
     * 添加一个CanvasLayer图层.
     *
     * @return 返回一个可操作的图层CanvasLayer
     */
    public CanvasLayer addCanvasLayer() {
        // No display time range is set for canvas layers here.
        CanvasLayer canvasLayer = new CanvasLayer(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            canvasLayer.prepare();
            addLayer(canvasLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(canvasLayer);
            }
            canvasLayer.setPending();
        }
        canvasLayer.drawInBackground = true;
        return canvasLayer;
    }


    /**
     * 添加一个数据图层.
     *
     * @param pixelBufferWidth  pixelbuffer数据的宽度
     * @param pixelBufferHeight pixelbuffer 数据的高度
     * @param dstStartTimeUs    显示的起点时间
     * @param durationTimeUs    显示的结束时间
     * @return 返回一个可操作的图层DataLayer
     */
    public DataLayer addDataLayer(int pixelBufferWidth, int pixelBufferHeight, long dstStartTimeUs, long durationTimeUs) {
        // The layer gets both the pixel buffer size and the pad size.
        DataLayer dataLayer = new DataLayer(pixelBufferWidth, pixelBufferHeight, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isRenderThread()) {
            dataLayer.prepare();
            addLayer(dataLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(dataLayer);
            }
            dataLayer.setPending();
        }
        dataLayer.drawInBackground = true;
        dataLayer.addDisplayTimeRange(dstStartTimeUs, durationTimeUs);
        return dataLayer;
    }


    /**
     * 添加一个音频图层.
     *
     * @param srcAudioPath      音频的路径
     * @param dstStartTimeUs    显示的起点时间
     * @param srcCutStartTimeUs 要裁剪的原始起始时间.
     * @param durationTimeUs    显示的持续时间
     * @return 返回一个可操作的AudioLayer 音频图层.
     */
    public AudioLayer addAudioLayer(String srcAudioPath, long dstStartTimeUs, long srcCutStartTimeUs, long durationTimeUs) {
        // Delegates to the audio manager and returns null once a cancel has released it.
        if (audioEngine != null) {
            return audioEngine.addAudioLayer(srcAudioPath, dstStartTimeUs, srcCutStartTimeUs, durationTimeUs);
        }
        return null;
    }
}
