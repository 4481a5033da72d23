/*
 * Runs a camera preview on its own render thread, composites layers over it, and can encode the
 * composited frames to a video file with microphone or extra audio, optionally in segments.
 * startDrawPad starts the thread and blocks on the notifyLock/signalReceived handshake until
 * runRenderLoop finishes setup. Each loop pass applies queued layer changes, may start an encoder
 * on a helper thread or stop one when a segment stop is pending, draws the preview, and encodes a
 * frame when needRender is set. Caller threads never touch the layer list directly: they queue
 * additions, removals and reorders under their own locks for the render thread to apply. On exit
 * the loop releases everything and, for an unsegmented recording with separate audio, merges the
 * audio file into the output.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 基于camera GPU视频录制处理的类。
 *
 *  设置录制的编码参数时，使用setEncoderEnable接口。
 */
public class DrawPadCameraRunnable extends DrawPad implements Runnable {
    /**
     * When set, and no camera layer was supplied, the camera layer is built at 1080x1920 or
     * 1920x1080 instead of the pad size.
     */
    public static boolean forceCamera1080P = false;
    public static boolean forceExtMini = false;
  
    /**
     * Guards the three pending reorder requests (layerToBottom, layerToFront, layerSwap) that
     * caller threads hand to the render thread.
     */
    private Object layerSwapLock = new Object();
    /**
     * Monitor for the start and stop handshake; waitForSignal waits on it and notifySignal sets
     * signalReceived and wakes a waiter.
     */
    private final Object notifyLock = new Object();
    
    /**
     * Set at the top of runRenderLoop; refreshLayerIndices compares the calling thread against it.
     */
    private Thread renderThread = null;

    /**
     * Set by removeAllLayer under layersToRemove's lock; flushPendingLayers releases all layers
     * and clears it on the render thread.
     */
    private boolean clearLayersPending;
    
    private VideoEncoder displayRenderer;
    private Surface displaySurface = null;
    /**
     * volatile because the render thread sets it in notifySignal while caller threads reset and
     * read it.
     */
    private volatile boolean signalReceived = false;
    private EglCore eglHelper;

    /**
     * True only when setEncoderEnable received a positive width, height, bitrate and frame rate.
     */
    private boolean encodeEnabled;
    private int encodeWidth;
    private int encodeHeight;
    private int encodeBitrate;
    private int encodeFrameRate;

    public boolean isRunning() {
        return running;
    }

    /**
     * True while mergeAudioVideo runs after the loop; lets waitForSignal leave its loop after its
     * next wake-up.
     */
    private boolean isMerging = false;

    /**
     * Created per encoding session by startEncodingSession and dropped by stopEncoding or a failed
     * configure.
     */
    private YuvEncoder encoder = null;
    /**
     * Rescales frame timestamps by encodeSpeed; exists only while a session is live.
     */
    private TimeStretcher speedController = null;
    private float encodeSpeed = 1.0f;

    private Object segmentLock = new Object();
    /**
     * Set by the segmentStop methods; the render loop sees it and starts a stop thread, and
     * stopEncoding clears it.
     */
    private boolean segmentPending = false;
    /**
     * Once set, configureEncoder writes straight to outputPath and the audio/video merge after the
     * loop is skipped.
     */
    private boolean segmenting = false;

    /**
     * EGL surface over the encoder's input surface; non-null means an encoding session is live,
     * which the loop uses to decide whether to start one.
     */
    private VideoEncoder encoderRenderer = null;

    private boolean micRecording = false;

    private float audioVolume = 1.0f;
    private MicLine micLine = null;
    private Object audioLock = new Object();
    private AudioLine audioLine = null;
    private MusicRecorder musicRecorder = null;
    /**
     * When true, stopEncoding only pauses musicRecorder, keeping the audio line so the next
     * session resumes the same music.
     */
    private boolean keepAudioOnStop = false;
    /**
     * File returned by audioLine.stop in stopEncoding; merged with tempOutputPath when the loop
     * ends.
     */
    private String musicRecordPath = null;

    private boolean cameraFrontFacing = false;
    private LanSongFilter cameraFilter = null;
    private CameraLayer cameraLayer;

    /**
     * Count of frames encoded with no audio source; the timestamp for that case is derived from
     * it.
     */
    private long frameCounter = 0L;

    private boolean running = false;
    private boolean initialized = false;

    private String outputPath = null;
    /**
     * Video-only file used when an audio line exists and recording is not segmented; merged into
     * outputPath at the end.
     */
    private String tempOutputPath = null;

    private long lastTimestamp = 0;
    private boolean encoderStarted = false;

    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;

    private Layer layerToBottom = null;
    private Layer layerToFront = null;
    private LayerPositionChange layerSwap = null;

    /**
     * Reference time for the deltaTime passed to sendEventTime; only stored on the first frame or
     * after runTimeSet.
     */
    private long lastRenderTime = 0;

    /**
     * Holds the current frame time in nanoseconds: microsecond values are multiplied by 1000 when
     * computed, and divided by 1000 for time messages and layer times.
     */
    private long presentationTimeUs = 0;
    /**
     * Starts at -1 so a first frame with time 0 still passes the strictly-greater check before
     * encoding.
     */
    private long lastPresentationTime = -1;

    /**
     * Wall-clock microseconds at which audio began; -1 means not yet known.
     */
    private long audioStartTime = -1;
    private long audioDelayUs = 0L;

    /**
     * Both in microseconds (currentTimeMillis × 1000); pauseTotalUs is subtracted from
     * audio-driven timestamps.
     */
    private long pauseTotalUs = 0;
    private long pauseStartTime = 0;

    private boolean fullScreen = false;

    /**
     * Period of the frame timer; 40 ms by default, replaced with 1000 / frameRate by
     * setEncoderEnable.
     */
    private long frameIntervalMs = 40;
    private boolean editMode = false;
    /**
     * True while a start or stop thread is in flight, so the loop spawns no second one; encoding
     * also waits while startingEncoder is true.
     */
    boolean startingEncoder = false;
    boolean stoppingEncoder = false;
    private Thread startThread;
    private Thread stopThread;
    private Timer frameTimer = null;

    /**
     * Guarded by frameLock; the loop encodes only while it is true and clears it after each encode
     * attempt.
     */
    boolean needRender = false;
    Object frameLock = new Object();

    /**
     * Queues of Layer objects filled by caller threads and drained by flushPendingLayers; each
     * list is locked on itself.
     */
    private ArrayList layersToRemove = new ArrayList();
    private ArrayList layersToAdd = new ArrayList();

    public DrawPadCameraRunnable(Context context, int padW, int padH) {
        super(context, padW, padH);
        encoderStarted = false;
    }

    /**
     * Returns false when no encoder exists or configure throws; on a throw it also drops the
     * encoder and signals waiting callers. With an audio line and no segmenting, the video goes to
     * a fresh temp file for the later merge; otherwise directly to outputPath.
     */
    private boolean configureEncoder(int bitrate) {
        if (editMode) {
            LayerShader.enableEditMode();
        }
        if (encoder != null) {
            try {
                if ((audioLine != null) && !segmenting) {
                    tempOutputPath = FileUtils2.newFilePath();
                    encoder.configure(encodeWidth, encodeHeight, bitrate,
                            encodeFrameRate, tempOutputPath);
                } else {
                    encoder.configure(encodeWidth, encodeHeight, bitrate,
                            encodeFrameRate, outputPath);
                }
                return true;
            } catch (Exception e) {
                LSOLog.e("DrawPad Camera Error.", e);
                encoder = null;
                notifySignal();
                return false;
            }
        }
        return false;
    }

    /**
     * Draws every layer under the layers lock: the encode pass (bInput true) marks each layer's
     * pending flag first, the display pass marks a reset instead.
     */
    private void renderLayers(boolean bInput) {
        synchronized (layers) {
            for (Layer layer : layers) {
                if (bInput) {
                    layer.markPendingFlag();
                } else {
                    layer.markReset();
                }
                layer.draw2();
            }
        }
    }

    /**
     * True only on the render thread; the add methods then call ensureEffects and addLayer at
     * once, and from any other thread they queue the layer for flushPendingLayers.
     */
    private boolean refreshLayerIndices() {
        return Thread.currentThread() == renderThread;
    }

    /**
     * Starts only when encoding is enabled, no encoder exists and no segment stop is pending;
     * otherwise posts -102 and returns false. It tries the configured bitrate, then 75% of it
     * (4,000,000 becomes 3,000,000). On success it resets the timing state, schedules the frame
     * timer, wires up the mic or audio line and starts the encoder. Each return is preceded by
     * notifySignal.
     */
    final boolean startEncodingSession() {
        if (encodeEnabled && encoder == null && !segmentPending) {
            speedController = new TimeStretcher();
            encoder = new YuvEncoder();
            boolean bInit = configureEncoder(encodeBitrate);
            if (!bInit) {
                // A failed configure nulls the encoder, so the retry needs a new instance.
                encoder = new YuvEncoder();
                bInit = configureEncoder((int) (encodeBitrate * 0.75f));
            }
            if (bInit) {
                // Wraps the encoder's input surface in an EGL surface on the same EglCore, so the
                // layers can be drawn into it.
                encoderRenderer = new VideoEncoder(eglHelper,
                        encoder.getInputSurface());
                if (!encoderRenderer.createSurface()) {
                    LSOLog.e("create yuvEncoder surface error .!!!");
                    encoderRenderer = null;
                    sendIntMessage(-102);
                } else {
                    // Resets the timeline so the first encoded frame of this session starts from
                    // zero and passes the increasing-time check.
                    setRecordPaused(false);
                    frameCounter = 0;
                    presentationTimeUs = 0;
                    lastPresentationTime = -1;
                    speedController.reset();
                    speedController.setSpeed(encodeSpeed);

                    // FrameTimerTask on this object runs immediately and then every
                    // frameIntervalMs.
                    frameTimer = new Timer();
                    final long period = frameIntervalMs;
                    frameTimer.schedule(new FrameTimerTask(this), 0, period);

                    // Mic recording gives the encoder an audio track and feeds it the stored
                    // volume and speed; a segmented audio line instead restarts its frame count
                    // for the new segment.
                    if (micRecording) {
                        encoder.enableAudio();
                        micLine.setVolume(audioVolume);
                        micLine.setEncoder(encoder);
                        micLine.setSampleSpeed(encodeSpeed);
                    } else if (audioLine != null && segmenting) {
                        audioLine.resetFrameCount();
                    }
                    // Music paused by stopEncoding resumes here, and audioStartTime restarts at
                    // now so the new segment's timestamps begin near zero.
                    if (keepAudioOnStop && musicRecorder != null) {
                        musicRecorder.resume();
                        audioStartTime = System.currentTimeMillis() * 1000;
                        pauseTotalUs = 0;
                    }
                    try {
                        // If start throws, encoderStarted stays false, which makes waitForSignal
                        // do a single bounded wait.
                        encoder.start();
                        encoderStarted = true;
                    } catch (Exception e1) {
                        encoderStarted = false;
                        sendIntMessage(-102);
                    }
                    notifySignal();
                    return true;
                }
            } else {
                // Both configure attempts failed; pausing recording stops the loop from spawning a
                // new start thread on every pass.
                encoder = null;
                sendIntMessage(-102);
                speedController = null;
                setRecordPaused(true);
            }
        } else {
            LSOLog.w("yuvEncoder startPreview is error, may be param error or yuvEncoder is running");
            sendIntMessage(-102);
        }
        notifySignal();
        return false;
    }

    /**
     * Blocks the caller until the encoder start thread ends; if interrupted, startThread stays
     * set.
     */
    private void joinStartThread() {
        if (startingEncoder && startThread != null) {
            if (startThread != null) {
                try {
                    startThread.join();
                    startThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks the caller until the encoder stop thread ends; if interrupted, stopThread stays set.
     */
    private void joinStopThread() {
        if (stoppingEncoder && stopThread != null) {
            if (stopThread != null) {
                try {
                    stopThread.join();
                    stopThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tears down the session under this object's monitor: audio first (under audioLock), then the
     * frame timer, encoder, speed controller and encoder surface. It then posts outputPath and
     * clears segmentPending so a later session can start. The render loop calls it after exiting.
     */
    final void stopEncoding() {
        synchronized (this) {

            synchronized (audioLock) {
                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }
                // With keepAudioOnStop the audio line and music recorder survive for the next
                // segment; otherwise the audio line is stopped and its file path kept in
                // musicRecordPath for the merge.
                if (keepAudioOnStop) {
                    if (musicRecorder != null) {
                        musicRecorder.pause();
                    }
                } else {
                    if (audioLine != null) {
                        musicRecordPath = audioLine.stop();
                        audioLine.release();
                        audioLine = null;
                    }
                    if (musicRecorder != null) {
                        musicRecorder.release();
                        musicRecorder = null;
                    }
                }
            }
            if (frameTimer != null) {
                frameTimer.cancel();
                frameTimer = null;
            }
            try {
                if (encoder != null) {
                    encoder.setPts(-1);
                    encoder.stop();
                    encoder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (speedController != null) {
                speedController.release();
                speedController = null;
            }
            if (encoderRenderer != null) {
                encoderRenderer.release();
                encoderRenderer = null;
            }

            sendStringMessage(outputPath);
            segmentPending = false;
        }
    }

    /**
     * Runs on the thread started by startDrawPad. Each setup failure releases what was built,
     * leaves initialized false and signals, so startDrawPad returns false. On success it sets
     * running, signals, and loops until running is cleared; then it tears down, waits for a stop
     * thread, merges if needed and signals again for releaseDrawPad.
     */
    private void runRenderLoop() throws Exception {
        if (checkSizeEnable) {
            // checkSizeEnable comes from DrawPad; MathUtil.alignSize adjusts both encode
            // dimensions.
            encodeHeight = MathUtil.alignSize(encodeHeight);
            encodeWidth = MathUtil.alignSize(encodeWidth);
        }

        this.renderThread = Thread.currentThread();
        // Without a display surface nothing can be drawn, so startup fails.
        if (displaySurface == null) {
            initialized = false;
            notifySignal();
            return;
        } else {
            eglHelper = new EglCore(1);
            this.displayRenderer = new VideoEncoder(eglHelper,
                    displaySurface);
            initialized = this.displayRenderer.createSurface();
            if (!initialized) {
                if (eglHelper != null) {
                    eglHelper.release();
                    eglHelper = null;
                }
                notifySignal();
                return;
            }
        }

        // A layer supplied through setExtCameraLayer is kept; one is only built when none exists.
        if (this.cameraLayer == null) {
            if (forceCamera1080P) {
                int forceW;
                int forceH;
                // A portrait pad (width < height) gets 1080x1920, otherwise 1920x1080.
                if (this.padWidth < this.padHeight) {
                    // 竖屏
                    forceW = 1080;
                    forceH = 1920;

                } else {
                    forceW = 1920;
                    forceH = 1080;
                }
                LSOLog.w("force cameraLayer Size is " + forceW + " x " + forceH);
                this.cameraLayer = new CameraLayer(context, cameraFrontFacing,
                        forceW, forceH, cameraFilter, DrawPadUpdateMode.AUTO_FLUSH);

            } else {
                this.cameraLayer = new CameraLayer(context, cameraFrontFacing,
                        this.padWidth, this.padHeight, cameraFilter, DrawPadUpdateMode.AUTO_FLUSH);
            }
        }
        this.cameraLayer.configureCamera(encodeFrameRate, fullScreen);

        frameCounter = 0;

        // The display surface must be current before GL setup so the viewport and clear colour
        // apply to it.
        displayRenderer.makeCurrent();
        GlRenderer.setViewport(padWidth, padHeight);
        GlRenderer.setup();
        GlUtil.clearColor(0.0f, 0.0f, 0.0f, 1.0f);

        try {
            this.cameraLayer.ensureEffects();
        } catch (Exception e2) {
            if (eglHelper != null) {
                eglHelper.release();
                eglHelper = null;
            }
            if (cameraLayer != null) {
                cameraLayer.release();
                cameraLayer = null;
            }
            this.initialized = false;
            notifySignal();
            return;
        }

        // The camera layer is only added when preview actually started; otherwise startup fails
        // the same way as an effects failure.
        if (this.cameraLayer.isPreviewing()) {
            addLayer(cameraLayer);
        } else {
            if (eglHelper != null) {
                eglHelper.release();
                eglHelper = null;
            }
            if (cameraLayer != null) {
                cameraLayer.release();
                cameraLayer = null;
            }
            this.initialized = false;
            notifySignal();
            LSOLog.e("camera open error... not preview");
            return;
        }

        // running is set before the signal, so startDrawPad wakes to a live loop with initialized
        // true.
        running = true;
        notifySignal();

        LayerShader.init();

        while (running) {
            updateLayers();
            flushPendingLayers();

            // The stop happens on its own thread so the loop keeps drawing the preview meanwhile;
            // stoppingEncoder prevents a second stop thread.
            synchronized (segmentLock) {
                if (segmentPending && !stoppingEncoder) {
                    stoppingEncoder = true;
                    stopThread = new Thread(new StopEncodingTask(this));
                    stopThread.start();
                }
            }

            // 首先渲染一帧
            renderFrame();
            // Encoding runs only while enabled and not paused; when paused with a live session,
            // the else branch pauses the mic.
            if (encodeEnabled && !isRecordPaused()) {
                // With no session yet, the encoder is started off the render thread.
                if ((encoderRenderer == null) && !startingEncoder) {
                    startingEncoder = true;
                    startThread = new Thread(new StartEncodingTask(this));
                    startThread.start();
                }
                synchronized (frameLock) {
                    // A frame is encoded only when requested, refresh is not paused and no start
                    // thread is in flight.
                    if (needRender && !isRefreshPaused() && !startingEncoder) {
                        boolean canRender = false;
                        if (cameraLayer != null) {
                             canRender = cameraLayer.releaseFilterNodes();
                        }
                        if (canRender) {
                            boolean encoded = false;
                            if (encoderRenderer != null) {
                                // The timestamp comes from mic frames when a mic line exists, from
                                // the frame counter with no audio, or from the wall clock relative
                                // to the audio line's start.
                                if (micLine != null) {
                                    // The first frame starts the mic and restarts the timeline; a
                                    // paused mic is resumed with the time reset to zero.
                                    if (!micLine.isStarted()) {
                                        micLine.start();
                                        lastPresentationTime = -1;
                                        presentationTimeUs = 0;
                                    } else if (!micLine.paused) {
                                        // 按已写入的音频帧数（每帧约23.22ms）推算时间戳
                                        long elapsedNs = System.nanoTime() - micLine.lastFrameTimeNs;
                                        // For example, 100 written audio frames give 2,321,995,600
                                        // ns, plus the nanoseconds since the last mic frame.
                                        presentationTimeUs = (long) (micLine.frameCount * 2.3219956E07F + elapsedNs);
                                    } else {
                                        micLine.resume();
                                        presentationTimeUs = 0;
                                    }
                                } else if (audioLine == null) {
                                    // Example: frame 50 at 25 fps gives 2,000,000 µs, then ×1000
                                    // gives 2,000,000,000 ns. A non-positive frame rate falls back
                                    // to 25.
                                    presentationTimeUs = (encodeFrameRate <= 0 ? frameCounter * 1000000 / 25 : frameCounter * 1000000 / encodeFrameRate);
                                    presentationTimeUs *= 1000;
                                    frameCounter++;
                                } else {
                                      // The first frame starts the audio line; timing restarts
                                      // from its first timestamp with no pause time.
                                      if (!audioLine.isRecording() ) {
                                          audioLine.start();
                                          lastPresentationTime = -1;
                                          presentationTimeUs = 0;
                                          audioStartTime = audioLine.firstTimeUs;
                                          pauseTotalUs = 0;
                                      }else {
                                          if (audioStartTime < 0) {
                                              audioStartTime = audioLine.firstTimeUs;
                                          }
                                          if (audioStartTime > 0) {
                                              // Wall-clock µs since audio start minus paused µs,
                                              // ×1000 to ns. Example: 3,000,000 µs elapsed with
                                              // 500,000 paused gives 2,500,000,000 ns;
                                              // audioDelayUs then adds delay × 1000.
                                              presentationTimeUs = (System.currentTimeMillis() * 1000 - audioStartTime - pauseTotalUs)
                                                      * 1000;
                                              if (audioDelayUs != 0) {
                                                  presentationTimeUs += audioDelayUs * 1000;
                                              }
                                              // Once the music stops playing, the whole render
                                              // loop ends.
                                              if (musicRecorder != null && !musicRecorder.isPlaying()) {
                                                  running = false;
                                              }
                                          } else {
                                              // With no positive start time the frame time becomes
                                              // 0, which fails the increasing-time check once a
                                              // frame has been encoded.
                                              audioStartTime = audioLine.firstTimeUs;
                                              presentationTimeUs = 0;
                                              LSOLog.w("audio play is too slow. drop this frame");
                                          }
                                    }
                                }
                                if (speedController != null) {
                                    presentationTimeUs = speedController
                                            .stretch(presentationTimeUs);
                                }
                                // Timestamps must strictly increase; an equal or older time skips
                                // encoding and is logged as a dropped frame.
                                if (presentationTimeUs > lastPresentationTime) {
                                    // Draws into the encoder surface at the encode size, then
                                    // makes the display surface and pad viewport current again for
                                    // drawOutFrame and the next pass.
                                    encoderRenderer.makeCurrent();
                                    GlRenderer.setViewport(encodeWidth, encodeHeight);
                                    LayerShader.beginFrame(0.0F, 0.0F, 0.0F, 0.0F, 1);
                                    notifyThreadProgress( presentationTimeUs / 1000);
                                    sendTimeMessage( presentationTimeUs / 1000);
                                    renderLayers(true);
                                    LayerShader.endFrame();
                                    encoder.encodeFrame();
                                    lastPresentationTime = presentationTimeUs;

                                    encoderRenderer
                                            .setPresentationTime(presentationTimeUs);
                                    encoderRenderer.swapBuffers();
                                    displayRenderer.makeCurrent();
                                    GlRenderer.setViewport(padWidth, padHeight);
                                    encoded = true;
                                }
                            }
                            if (!encoded) {
                                LSOLog.e("yuvEncoder error; drop this frame!! current TimeStamp (NS):"+ presentationTimeUs +" last :" + lastPresentationTime );
                            }
                            needRender = false;
                           
                        }
                        // Runs on every requested frame while running, whether or not a frame was
                        // encoded.
                        if (running) {
                            drawOutFrame(presentationTimeUs / 1000);
                        }
                    }
                }
            } else if ((encoderRenderer != null) && (micLine != null)
                    && !micLine.paused) {
                micLine.pause();
            }

            // A second flush applies layer requests queued during this pass before the 1 ms sleep.
            flushPendingLayers();

            MathUtil.sleep(1);
        }

        if (encoder != null) {
            encoder.encodeFrame();
        }

        LayerShader.release();

        running = false;
        stopEncoding();
        releaseLayerLists();
        super.release();
        if (displayRenderer != null) {
            displayRenderer.release();
            displayRenderer = null;
        }
        if (eglHelper != null) {
            eglHelper.release();
            eglHelper = null;
        }

        // Any stop thread started by the loop must finish before the merge inputs are checked.
        joinStopThread();

        // Merges only an unsegmented recording with separate audio: the video-only temp file and
        // the audio file become outputPath, then the temp file is deleted. isMerging lets a
        // waiting releaseDrawPad stop waiting.
        if ((tempOutputPath != null) && (musicRecordPath != null)
                && !segmenting) {
            isMerging = true;
            mergeAudioVideo(tempOutputPath, musicRecordPath, outputPath);
            FileUtils2.deleteFile(tempOutputPath);
            isMerging = false;
        }
        displaySurface = null;
        encodeEnabled = false;
        cameraLayer = null;

        notifySignal();
        sendDrawMessage();
    }

    /**
     * Draws one preview frame into the display surface; a beginFrame failure posts -105 and skips
     * the frame. Layers get the current frame time in µs, and a pending snapshot is taken after
     * endFrame and before the swap.
     */
    private void renderFrame() {
        if ((displayRenderer != null) && !isRefreshPaused()) {
            displayRenderer.makeCurrent();
            GlRenderer.setViewport(padWidth, padHeight);
            if (!LayerShader.beginFrame(0.0F, 0.0F, 0.0F, 0.0F, 1)) {
                sendIntMessage(-105);
                return;
            }

            synchronized (layers) {
                for (Layer layer : layers) {
                    layer.runOldAnimations();
                }
            }
            long deltaTime;
            // deltaTime is measured from the stored reference time: the first frame stores now and
            // sends 0; a frame 40 ms later sends 40,000 µs.
            if ((lastRenderTime == 0) || runTimeSet) {
                deltaTime = 0;
                lastRenderTime = System.currentTimeMillis();
                runTimeSet = false;
            } else {
                long now = System.currentTimeMillis();
                deltaTime = now - lastRenderTime;
            }
            
            sendEventTime(deltaTime * 1000);

            
            for (Layer layer : layers) {
                layer.setTimeUs(presentationTimeUs / 1000);
            }
          
            renderLayers(false);
            LayerShader.endFrame();
            if (isSnapShotPending()) {
                drawSnapShot();
            }
            
            
            displayRenderer.setPresentationTime(presentationTimeUs);
            displayRenderer.swapBuffers();
           
        }
    }

    /**
     * Runs only on the render thread. The order is: removals (each detached then released), then
     * clear-all, then additions (ensureEffects then addLayer), then reorders, then canRender and
     * onInit on every layer. Removals go backwards so remove(i) never shifts an unvisited entry.
     */
    private void flushPendingLayers() {
        synchronized (layersToRemove) {
            for (int i = layersToRemove.size() - 1; i >= 0; --i) {
                Layer layer = (Layer) layersToRemove.get(i);
                detachLayer(layer);
                layer.release();
                layersToRemove.remove(i);
            }

            layersToRemove.clear();

            // The clear-all request is read under the same lock removeAllLayer sets it with.
            if (clearLayersPending) {
                releaseLayers();
                clearLayersPending = false;
            }
        }

        synchronized (layersToAdd) {
            if (layersToAdd.size() > 0) {
                for (int i = 0; i < layersToAdd.size(); ++i) {
                    Layer layer = (Layer) layersToAdd.get(i);
                    layer.ensureEffects();
                    addLayer(layer);
                }
                layersToAdd.clear();
            }
        }

        // Each reorder request is applied once and cleared; the setters overwrite, so only the
        // latest request of each kind is applied.
        synchronized (layerSwapLock) {
            if (layerToBottom != null) {
                sendLayerToBack(layerToBottom);
                layerToBottom = null;
            }
            if (layerToFront != null) {
                bringLayerToFront(layerToFront);
                layerToFront = null;
            }
            if (layerSwap != null) {
                moveLayer(layerSwap);
                layerSwap = null;
            }
        }

        synchronized (layers) {
            for (Layer layer : layers) {
                layer.canRender();
                layer.onInit();
            }
        }
    }

    /**
     * At shutdown, releases and empties the queued additions, queued removals and live layers,
     * including queued layers that were never added.
     */
    private void releaseLayerLists() {
        int i;
        if (layersToAdd.size() > 0) {
            for (i = layersToAdd.size() - 1; i >= 0; --i) {
                ((Layer) layersToAdd.get(i)).release();
                layersToAdd.remove(i);
            }
            layersToAdd.clear();
        }
        if (layersToRemove.size() > 0) {
            for (i = layersToRemove.size() - 1; i >= 0; --i) {
                ((Layer) layersToRemove.get(i)).release();
                layersToRemove.remove(i);
            }
            layersToRemove.clear();
        }
        if (layers.size() > 0) {
            for (i = layers.size() - 1; i >= 0; --i) {
                ((Layer) layers.get(i)).release();
                layers.remove(i);
            }
            layers.clear();
        }
    }

    /**
     * Callers reset signalReceived before starting the work they wait for. Once the encoder has
     * started, it waits until signaled, waking every 5 s and breaking out during a merge;
     * otherwise, unless already signaled, it waits at most 5 s once.
     */
    private void waitForSignal() {
        synchronized (notifyLock) {
            if (encoderStarted) {
                while (!signalReceived) {
                    try {
                        this.notifyLock.wait(5 * 1000);
                        // isMerging is only checked after a wake-up, so a merge ends the wait at
                        // the next notify or 5 s timeout.
                        if (isMerging) {
                            break;
                        }
                    } catch (InterruptedException iex) {
                        LSOLog.e("DrawPadCamera wait out.", iex);
                    }
                }
            } else {
                try {
                    if (!signalReceived) {
                        this.notifyLock.wait(5 * 1000);
                    }
                } catch (final InterruptedException iex) {
                    LSOLog.e("DrawPadCamera wait out.", iex);
                }
            }
        }
    }

    /**
     * The flag stays true until a caller resets it, so a signal sent before the caller starts
     * waiting is not lost.
     */
    final void notifySignal() {
        synchronized (notifyLock) {
            signalReceived = true;
            notifyLock.notify();
        }
    }

    @Override
    public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
        BitmapLayer layer = new BitmapLayer(bitmap, padWidth,
                padHeight, filter, updateMode);
        if (refreshLayerIndices()) {
            layer.ensureEffects();
            addLayer(layer);
        } else {
            synchronized (layersToAdd) {
                layersToAdd.add(layer);
            }
            layer.isReadyToDraw();
        }

        return layer;
    }

    @Override
    public CanvasLayer addCanvasLayer() {
        if (running) {
            CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null, updateMode);
            if (refreshLayerIndices()) {
                layer.ensureEffects();
                addLayer(layer);
            } else {
                synchronized (layersToAdd) {
                    layersToAdd.add(layer);
                }
                layer.isReadyToDraw();
            }
            return layer;
        }

        return null;
    }


    /**
     * Always returns true; from another thread the layer is only queued.
     */
    public boolean addCustemLayer(Layer layer) {

        if (refreshLayerIndices()) {
            layer.ensureEffects();
            addLayer(layer);
        } else {
            synchronized (layersToAdd) {
                layersToAdd.add(layer);
            }
            layer.isReadyToDraw();
        }
        return true;
    }
    @Override
    public DataLayer addDataLayer(int width, int height) {
        DataLayer layer = new DataLayer(width, height, padWidth,
                padHeight, null, updateMode);
        if (refreshLayerIndices()) {
            layer.ensureEffects();
            addLayer(layer);
        } else {
            synchronized (layersToAdd) {
                layersToAdd.add(layer);
            }
            layer.isReadyToDraw();
        }

        return layer;
    }

    /**
     * Returns null while the pad is not running.
     */
    public GifLayer addGifLayer(int resId) {
        if (running) {
            GifLayer layer = new GifLayer(context, resId, padWidth,
                    padHeight, null, updateMode);
            if (refreshLayerIndices()) {
                layer.ensureEffects();
                addLayer(layer);
            } else {
                synchronized (layersToAdd) {
                    layersToAdd.add(layer);
                }
                layer.isReadyToDraw();
            }
            return layer;
        }

        return null;
    }

    /**
     * Returns null while the pad is not running.
     */
    public GifLayer addGifLayer(String path) {
        if (running) {

            GifLayer layer = new GifLayer(path, padWidth,
                    padHeight, null, updateMode);
            if (refreshLayerIndices()) {
                layer.ensureEffects();
                addLayer(layer);
            } else {
                synchronized (layersToAdd) {
                    layersToAdd.add(layer);
                }
                layer.isReadyToDraw();
            }
            return layer;
        }

        return null;
    }

    /**
     * Returns null when the pad is not running or building the asset or layer throws.
     */
    public MVLayer addMVLayer(String colorPath, String alphaPath) {

        if (running) {
            try {
                MVLayer layer = new MVLayer(
                        new LSOMVAsset(colorPath, alphaPath), padWidth,
                        padHeight, updateMode);
                if (refreshLayerIndices()) {
                    layer.ensureEffects();
                    addLayer(layer);
                } else {
                    synchronized (layersToAdd) {
                        layersToAdd.add(layer);
                    }
                    layer.isReadyToDraw();
                }
                return layer;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LSOLog.e("add MVLayer error!");
        return null;
    }

    /**
     * Builds the layer with null for its second and third constructor arguments; needs no running
     * pad.
     */
    public VideoLayer addVideoLayer(int dataWidth, int dataHeight,
                                    LanSongFilter filter) {

        VideoLayer layer = new VideoLayer(context, null, null, dataWidth,
                dataHeight, padWidth, padHeight, filter, updateMode);
        if (refreshLayerIndices()) {
            layer.ensureEffects();
            addLayer(layer);
        } else {
            synchronized (layersToAdd) {
                layersToAdd.add(layer);
            }
            layer.isReadyToDraw();
        }
        return layer;
    }

    /**
     * Returns null and logs while the pad is not running.
     */
    public ViewLayer addViewLayer() {

        if (running) {
            ViewLayer layer = new ViewLayer(padWidth, padHeight, null, updateMode);
            if (refreshLayerIndices()) {
                layer.ensureEffects();
                addLayer(layer);
            } else {
                synchronized (layersToAdd) {
                    layersToAdd.add(layer);
                }
                layer.isReadyToDraw();
            }
            return layer;
        }
        LSOLog.e("DrawPad is not running . add ViewLayer error!");
        return null;
    }

    /**
     * Returns null while the pad is not running.
     */
    public YUVLayer addYUVLayer(int dataWidth, int dataHeight) {

        if (running) {
            YUVLayer layer = new YUVLayer(context, dataWidth, dataHeight,
                    padWidth, padHeight, null, updateMode);

            if (refreshLayerIndices()) {
                layer.ensureEffects();
                addLayer(layer);
            } else {
                synchronized (layersToAdd) {
                    layersToAdd.add(layer);
                }
                layer.isReadyToDraw();
            }
            return layer;
        }

        return null;
    }

    /**
     * Applies at once to a live speed controller and mic, and is stored for startEncodingSession
     * to use in the next session.
     */
    public void adjustEncodeSpeed(float speed) {
        if (speedController != null) {
            speedController.setSpeed(speed);
        }
        if (micLine != null) {
            micLine.setSampleSpeed(speed);
        }
        encodeSpeed = speed;
    }

    /**
     * Stored for the next flushPendingLayers; a later call replaces a request not yet applied.
     */
    public void bringToBack(Layer layer) {
        synchronized (layerSwapLock) {
            layerToBottom = layer;
        }
    }

    public void bringToFront(Layer layer) {
        synchronized (layerSwapLock) {
            layerToFront = layer;
        }
    }

    /**
     * Replaces any pending layerSwap request, including one from swapTwoLayerPosition.
     */
    public void changeLayerLayPosition(Layer layer, int newPosition) {
        synchronized (layerSwapLock) {
            layerSwap = new LayerPositionChange(layer, newPosition);
        }
    }

    /**
     * Clearing running lets a render loop that is still alive leave its loop.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (running) {
            running = false;
        }

        running = false;
    }

    public AudioLine getAudioLine() {
        return audioLine;
    }

    public CameraLayer getCameraLayer() {
        return cameraLayer;
    }

    public MicLine getMicLine() {
        return micLine;
    }

    /**
     * Prefers the live audio line's path; otherwise returns the path saved by the last
     * stopEncoding.
     */
    public String getMusicRecordPath() {
        if (audioLine != null) {
            return audioLine.getOutputPath();
        }
        return musicRecordPath;
    }

    /**
     * 直接返回传入的坐标，不做转换。
     */
    public float getTouchX(float x) {
        return x;
    }

    /**
     * 直接返回传入的坐标，不做转换。
     */
    public float getTouchY(float y) {
        return y;
    }

    /**
     * Each layer gets its mirror applied before drawing, and its coordinates cleared after.
     */
    @Override
    protected final void drawLayers() {
        for (Layer layer : layers) {
            layer.applyLayerMirror();
            layer.draw2();
            layer.clearLayerCoord();
        }

    }

    /**
     * Records the pause start in µs; resumeRecordDrawPad adds the paused span to pauseTotalUs.
     */
    @Override
    public void pauseRecordDrawPad() {
        super.pauseRecordDrawPad();
        if (musicRecorder != null) {
            musicRecorder.pause();
        }
        pauseStartTime = System.currentTimeMillis() * 1000;
    }
    
    @Override
    public void release() {
        releaseDrawPad();
    }

    /**
     * Stop running, once invoked,you will can't do any actions;
     * you should release all the resources.
     */
    @Override
    public void releaseDrawPad() {
    	
    	if (startThread!=null) {
    		 joinStartThread();
		}
    	
        keepAudioOnStop = false;
        if (running) {
            signalReceived = false;
            running = false;
            setOutFrameEnabled(false);
             joinStopThread();
            pauseRecordDrawPad();
            pauseRefreshDrawPad();
            waitForSignal();
        }

        drawPadBusy = false;
        running = false;
        segmenting = false;
        CameraHelper.release();
    }


    public void removeAllLayer() {
        synchronized (layersToRemove) {
            // Only a request; the layers are released on the render thread.
            clearLayersPending = true;
        }
    }

    @Override
    public void removeLayer(final Layer layer) {
        if (layer != null ) {
        	layer.markDeleted();
        	synchronized (layersToRemove) {
        		 layersToRemove.add(layer);
			}
        }
    }

    @Override
    public void resumeRecordDrawPad() {
        super.resumeRecordDrawPad();
        if (musicRecorder != null) {
            musicRecorder.resume();
        }
        if (audioLine != null) {
            audioLine.markTime();
        }
        long pauseStopTime = System.currentTimeMillis() * 1000;
        long pauseTime = pauseStopTime - pauseStartTime;
        pauseTotalUs += pauseTime;
    }


    @Override
    public void run() {
        try {
             runRenderLoop();
        } catch (Exception e) {
            notifySignal();
            e.printStackTrace();
            sendIntMessage(-101);
            LSOLog.e("DrawPad run is error!!!",e);
        }
    }

    /**
     * Prepares a new segment: waits for a stop thread in flight, picks a new output file and
     * resets the timeline. With no live session it unpauses and sets needRender so the loop starts
     * an encoder on its next pass.
     */
    public void segmentStart() {

        segmenting = true;
        if (stoppingEncoder) {
            if (stopThread != null) {
                LSOLog.w("WARNNING:: warting for yuvEncoder cancel...");
                joinStopThread();
            }
        }            
        outputPath = FileUtils2.newFilePath();
        musicRecordPath = null;
        segmentPending = false;
        if (speedController != null) {
            speedController.reset();
        }
        lastPresentationTime = -1L;
        if (encoder == null && encoderRenderer == null) {
            setRecordPaused(false);
            needRender = true;
        }
    }

    /**
     * Blocking stop: resets the signal, flags segmentPending so the loop starts a stop thread,
     * stops the mic here, then waits. Returns the segment's outputPath, or null when no session is
     * live.
     */
    public String segmentStop() {
    	joinStartThread();
        signalReceived = false;
        segmenting = true;
        setRecordPaused(true);
        if (encoder != null && encoderRenderer != null) {
            synchronized (segmentLock) {
                if (audioLine != null) {
                    keepAudioOnStop = false;
                }
                segmentPending = true;
            }
            synchronized (audioLock) {
                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }
            }
            waitForSignal();
            return outputPath;
        }

        return null;
    }

    /**
     * Returns outputPath immediately without waiting; keepAudioOnStop takes bKeepAudio only when
     * an audio line exists. Returns null when no session is live.
     */
    public String segmentStop(boolean bKeepAudio) {
    	joinStartThread();
        setRecordPaused(true);
        segmenting = true;

        if (encoder != null && encoderRenderer != null) {
            synchronized (audioLock) {
                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }
            }
            synchronized (segmentLock) {
                if (audioLine != null) {
                    keepAudioOnStop = bKeepAudio;
                }
                segmentPending = true;
            }
            return outputPath;
        }

        return null;
    }

    /**
     * Same as segmentStop without the wait and without a return value; audio is never kept.
     */
    public void segmentStopAsync() {
    	 if (startingEncoder) {
             if (startThread != null) {
                 LSOLog.w("WARNNING: waiting yuvEncoder started");
                 joinStartThread();
             }
		}
        segmenting = true;
        setRecordPaused(true);
        if (encoder != null && encoderRenderer != null) {
            synchronized (segmentLock) {
                if (audioLine != null) {
                    keepAudioOnStop = false;
                }
                segmentPending = true;
            }
            synchronized (audioLock) {
                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }
            }
        }
    }

    /**
     * Like segmentStop(boolean) but returns nothing; audio is kept only when bKeepAudio is true
     * and an audio line exists.
     */
    public void segmentStopAsync(boolean bKeepAudio) {
    	joinStartThread();
        setRecordPaused(true);
        segmenting = true;

        if (encoder != null && encoderRenderer != null) {
            synchronized (audioLock) {
                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }
            }
            synchronized (segmentLock) {
                if (audioLine != null) {
                    keepAudioOnStop = bKeepAudio;
                }
                segmentPending = true;
            }
        }

    }

    /**
     * Stored for sessions started later and applied to a live mic line at once.
     */
    public void setAudioVolume(float volume) {
        this.audioVolume = volume;
        if (micLine != null) {
            micLine.setVolume(audioVolume);
        }
    }

    /**
     * Read only when runRenderLoop builds the camera layer, so it must be called before
     * startDrawPad.
     */
    public void setCameraParam(boolean frontFacing, LanSongFilter filter) {
        cameraFrontFacing = frontFacing;
        cameraFilter = filter;
    }

    /**
     * Must be set before startDrawPad; a null surface makes startup fail.
     */
    public void setDisplaySurface(View view, Surface surface) {
        displaySurface = surface;
    }

    @Override
    public void setEditModeVideo(boolean bEdit) {
        editMode = bEdit;
    }

    /**
     * Example: 30 fps gives frameIntervalMs 33. A non-positive frame rate disables encoding and
     * never reaches the division.
     */
    public void setEncoderEnable(int width, int height, int bitrate,
                                 int frameRate, String outputPath) {
        this.outputPath = outputPath;
        encodeWidth = width;
        encodeHeight = height;
        encodeBitrate = bitrate;
        encodeFrameRate = frameRate;
        if (encodeWidth > 0 && encodeHeight > 0 && encodeBitrate > 0
                && encodeFrameRate > 0) {
            encodeEnabled = true;
            frameIntervalMs = 1000 / frameRate;
        } else {
            encodeEnabled = false;
            LSOLog.w("set yuvEncoder enable error. may be some param is error.");
        }

    }

    /**
     * Used instead of building a camera layer at startup; configureCamera is still applied to it.
     */
    public void setExtCameraLayer(CameraLayer extLayer) {
        cameraLayer = extLayer;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public AudioLine setRecordExtraMp3(String inputPath) {
        return setRecordExtraMp3(inputPath, 0L);
    }

    /**
     * Returns null when the file cannot be probed or has no audio. It turns mic recording off,
     * builds the audio line and music recorder only once, and later calls just update the delay. A
     * delay of 0 leaves an earlier delay in place.
     */
    public AudioLine setRecordExtraMp3(String inputPath, long delayUs) {
        BoxMediaInfo info = new BoxMediaInfo(inputPath);
        if (!info.prepare() || !info.hasAudio()) {
            return null;
        }

        synchronized (audioLock) {
            if (micRecording) {
                micRecording = false;
                if (micLine != null) {
                    micLine.release();
                    micLine = null;
                }
            }
            if (audioLine == null) {
                audioLine = new AudioLine(info.aChannels,
                        info.aSampleRate, info.aBitRate);
                audioLine.prepare();
                musicRecorder = new MusicRecorder(inputPath,
                        audioLine);
                musicRecorder.start();
            }

            if (delayUs != 0)
                audioDelayUs = delayUs;

            return audioLine;
        }
    }

    /**
     * Replaces any audio line with a new prepared one with no music recorder, and turns the mic
     * off; false returns null and changes nothing.
     */
    public AudioLine setRecordExtraPcm(boolean bRecord, int channelCount,
            int samplerate, int bitrate) {
        if (bRecord) {
            synchronized (audioLock) {
                if (micRecording) {
                    micRecording = false;
                    if (micLine != null) {
                        micLine.release();
                        micLine = null;
                    }
                }
                if (audioLine != null) {
                    audioLine.release();
                    audioLine = null;
                }
                audioLine = new AudioLine(channelCount, samplerate,
                        bitrate);
                audioLine.prepare();
                return audioLine;
            }
        } else {
            return null;
        }
    }

    /**
     * Always releases the old mic line and returns a new one; true also drops the audio line. With
     * false the line is created but startEncodingSession does not wire it to the encoder.
     */
    public MicLine setRecordMic(boolean bRecord) {
        micRecording = bRecord;
        if (micRecording && (audioLine != null)) {
            audioLine.release();
            audioLine = null;
        }
        if (micLine != null) {
            micLine.release();
            micLine = null;
        }
        micLine = new MicLine();
        return micLine;
    }

    @Override
    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
        LSOLog.e("setUpdateMode is not used");
    }

    /**
     * 启动DrawPadCamera;本接口会创建1个线程去执行。
     *
     * @return false if failed to start
     */
    @Override
    public boolean startDrawPad() {
        if (!running) {
            setOutFrameEnabled(true);
            signalReceived = false;
            new Thread(this).start();
            waitForSignal();
        }
        return initialized;
    }

    @Override
    public void stopDrawPad() {
        releaseDrawPad();
    }

    /**
     * Replaces any pending layerSwap request, including one from changeLayerLayPosition.
     */
    public void swapTwoLayerPosition(Layer layer1, Layer layer2) {
        synchronized (layerSwapLock) {
            layerSwap = new LayerPositionChange(layer1, layer2);
        }
    }

}
