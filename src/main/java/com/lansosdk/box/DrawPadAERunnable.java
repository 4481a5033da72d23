/*
 * Renders layers frame by frame on a worker thread into a video encoder, then muxes in audio to
 * produce the file at the save path. The layers are a background video, Lottie-style JSON
 * animations, MV color/mask pairs and bitmaps. Callers add layers and audio first; startDrawPad
 * then starts run() on a new thread and blocks on syncLock until run reports whether setup worked.
 * run() takes the pad size from the layers, picks bitrate and frame rate, and draws and encodes
 * timed frames until the end condition holds or running is cleared. It then muxes audio from the
 * AudioPad or the source file, deletes temp files and signals again, which release and cancel wait
 * for.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongAe.AEDrawable;
import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * LanSongAe:
 * 注意:在退出前(即完成回调,或者发出cance回调后)不推荐调用,建议释放;
 */
public class DrawPadAERunnable extends DrawPad implements Runnable {

    private int frameCount;
    private String outputPath;
    /**
     * Incremented in updateEncodeState each time the encoder reports a positive pts; reset with
     * frameCount at the start of run.
     */
    private int drawCount;
    private boolean hasAudioLayer;

    /**
     * Monitor for the startup and shutdown handshake between a calling thread and run();
     * signalReady is the condition it guards, volatile because callers clear it outside the lock.
     */
    final Object syncLock = new Object();
    volatile boolean signalReady = false;
    private boolean started = false;
    private long lastPtsUs = 0;
    String tempAudioPath;

    OnDrawPadCancelAsyncListener cancelListener;

    /**
     * Holds the final save path given to the constructor; outputPath is where the encoder writes,
     * and it equals this path only when there is no audio to mux.
     */
    private String sourcePath;
    private Context appContext;

    private MediaEncoder videoEncoder;
    boolean running = false;
    boolean cancelled = false;
    private ArrayList layerList;

    private int width = 0;

    private int height = 0;

    private int encodeBitrate = 0;
    private long frameIndex = 0;
    private int frameRate = 0;
    private AudioPad audioPad = null;
    private AudioLayer mainAudioLayer = null;

    private float bgRed = 0;
    private float bgGreen = 0;
    private float bgBlue = 0;

    private String videoPath;
    /**
     * Media file whose audio is muxed in: the background or added video if it has audio, or the
     * first MV color file with audio when none is set yet.
     */
    private String audioSourcePath;
    private boolean hasMvLayer = false;
    private boolean hasAeJsonLayer = false;
    private AEVideoLayer videoLayer;


    /**
     * -1 means not yet computed; getDuration fills these lazily and keeps the result for all later
     * calls.
     */
    private long cachedDurationUs = -1;
    private long mvDurationUs    = -1;
    private long jsonDurationUs  = -1;


    /**
     * Probes the background video; on success it fixes the pad size to the video size, puts its
     * layer first in layerList and uses it as audio source if it has audio. On failure only an
     * error is logged, so width and height stay 0 and run takes the size from MV or JSON layers or
     * refuses to start.
     */
    public DrawPadAERunnable(Context context, String backgroundVideopath, String saveVideoPath) {
        super(context);
        appContext = context;
        sourcePath = saveVideoPath;
        layerList = new ArrayList();

        MediaFileInfo info = new MediaFileInfo(backgroundVideopath);
        if (info.prepare()) {
            videoPath = backgroundVideopath;
            width = info.getWidth();
            height = info.getHeight();
            videoLayer = new AEVideoLayer(info, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            layerList.add(videoLayer);

            if (info.hasAudio()) {
                audioSourcePath = backgroundVideopath;
            }
        } else {
            LSOLog.e("DrawPadAERunnable background  input file Error.");
        }
    }

    /**
     * Creates an empty pad; its size comes from layers added later.
     */
    public DrawPadAERunnable(Context context, String saveVideoPath) {
        super(context);
        appContext = context;
        sourcePath = saveVideoPath;
        layerList = new ArrayList();
    }

    /**
     * Builds an ffmpeg-style argument list taking audio from the first input (audioPath) and video
     * from the second, copying both streams without re-encoding, applying the aac_adtstoasc
     * bitstream filter and overwriting saveVideoPath. The editor's return code is passed through;
     * run treats 0 as success.
     */
    private static int muxAudioVideo(String videoPath, String audioPath, String saveVideoPath) {

        List<String> cmdList = new ArrayList<String>();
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
        cmdList.add(saveVideoPath);

        String[] transCode = new String[cmdList.size()];
        for (int i = 0; i < cmdList.size(); i++) {
            transCode[i] = cmdList.get(i);
        }
        BoxVideoEditor editor = new BoxVideoEditor();
        return editor.executeVideoEditor(transCode);
    }

    /**
     * Creates the AudioPad on the first addAudioLayer call. Its main audio is the audio source
     * file when known, otherwise a silent track of getDuration() seconds at 44100 Hz, e.g.
     * 6,000,000 us gives 6.0 s. Since both audioSourcePath and the cached duration are read here,
     * video, MV and JSON layers should be added before the first audio layer.
     */
    private void refreshLayerIndices() {
        if (audioPad == null) {
            audioPad = new AudioPad(appContext);
            if (audioSourcePath != null) {
                mainAudioLayer = audioPad.addMainAudio(audioSourcePath);
            } else {
                float sec = getDuration() / 1000000f;
                mainAudioLayer = audioPad.addMainAudio(sec, 44100);
            }
        }
    }

    /**
     * hasAudioLayer is set only when the AudioPad accepts the file; that makes run keep the pad
     * and encode to a temp file for muxing.
     */
    public AudioLayer addAudioLayer(String audioFilePath) {
        refreshLayerIndices();
        if (audioPad != null) {
            AudioSourceLayer layer = audioPad.addAudioLayer(audioFilePath);
            if (layer != null) {
                hasAudioLayer = true;
            }
            return layer;
        } else {
            return null;
        }
    }

    /**
     * Same, but the source start offset and the pad range startUs to endUs are handed to the
     * AudioPad as given.
     */
    public AudioLayer addAudioLayer(String videoOrAudioPath, long videoOrAudioStartTimeUs, long startUs, long endUs) {
        refreshLayerIndices();
        if (audioPad != null) {
            AudioSourceLayer layer = audioPad.addAudioLayer(videoOrAudioPath, videoOrAudioStartTimeUs, startUs, endUs);
            if (layer != null) {
                hasAudioLayer = true;
            }
            return layer;
        } else {
            return null;
        }
    }

    /**
     * The main audio layer: taken from the background audio, or a silent one as long as the pad.
     */
    public AudioLayer getMainAudioLayer() {
        return mainAudioLayer;
    }

    /**
     * Maps to the four-argument AudioPad call with startAtUs as the source start, a pad start of 0
     * and durationUs as the end.
     */
    public AudioLayer addAudioLayer(String videoPath, long startAtUs, long durationUs) {
        refreshLayerIndices();
        if (audioPad != null) {
            AudioSourceLayer layer = audioPad.addAudioLayer(videoPath, startAtUs, 0, durationUs);
            if (layer != null) {
                hasAudioLayer = true;
            }
            return layer;
        } else {
            return null;
        }
    }

    public void setAudioProgressListener(onAudioPadThreadProgressListener listener) {
        // The AudioPad exists only after an addAudioLayer call, so a listener set earlier is
        // dropped.
        if (audioPad != null) {
            audioPad.setAudioPadThreadProgressListener(listener);
        }
    }

    /**
     * Determine if the layer has reached the end.
     */
    private boolean hasReachedEnd() {
        // A video layer decides alone. Otherwise the first AEJsonLayer in the list decides even
        // when MV layers exist, then the first AEMVLayer; with neither, false is returned and the
        // render loop runs until running is cleared.
        if (videoLayer != null) {
            return videoLayer.isEnd();
        } else {

            for (Object layer : layerList) {
                if (layer instanceof AEJsonLayer) {
                    AEJsonLayer aeLayer = (AEJsonLayer) layer;
                    return aeLayer.isPadSizeZero();
                }
            }
            for (Object layer : layerList) {
                if (layer instanceof AEMVLayer) {
                    AEMVLayer aeMVLayer = (AEMVLayer) layer;
                    return aeMVLayer.ensureBaseSize();
                }
            }
        }
        return false;
    }
    /**
     * Polls the encoder's pts: -2 posts message -103 and stops the render loop; a positive pts is
     * counted and kept in lastPtsUs.
     */
    private void updateEncodeState() {
        MediaEncoder encoder = videoEncoder;
        // determine the end condition
        hasReachedEnd();
        long ptsUs = encoder.getPts();

        if (ptsUs == -2) {
            sendIntMessage(-103);
            running = false;
        }
        if (ptsUs > 0) {
            drawCount++;
            lastPtsUs = ptsUs;
        }
    }

    private void waitForSignal() {
        // Callers clear this before triggering the signal so that a signal from an earlier run is
        // not taken as the answer. Interrupts are swallowed and the wait continues until sendSignal.
        synchronized (syncLock) {
            while (!signalReady) {
                try {
                    syncLock.wait();
                } catch (InterruptedException e) {

                }
            }
        }
    }

    /**
     * The flag is set under the lock before notify, so a waiter that has not yet reached wait()
     * still sees it in its loop and does not block.
     */
    private void sendSignal() {
        synchronized (syncLock) {
            signalReady = true;
            syncLock.notify();
        }
    }

    /**
     * Set the background color when synthesizing.
     */
    public void setBackGroundColor(float red, float green, float blue) {
        bgRed = red;
        bgGreen = green;
        bgBlue = blue;
    }

    @Override
    public void finalize() {
        release();
    }


    /**
     * Returns at once; the blocking cancelDrawPad runs on a new thread. Nothing happens when the
     * pad is not running.
     */
    public void cancelWithAsync(OnDrawPadCancelAsyncListener listener) {
        cancelListener = listener;
        if (running) {
            signalReady = false;

            Thread listenerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    cancelDrawPad();
                }
            });
            listenerThread.start();
        }
    }

    /**
     * Stops the render loop and marks the run cancelled, then blocks until run() finishes its
     * cleanup; a cancelled run skips audio muxing and the completion message and deletes the save
     * file.
     */
    public void cancelDrawPad() {
        if (running) {
            signalReady = false;
            running = false;
            cancelled = true;
            waitForSignal();
        }
        running=false;
    }

    @Override
    public void release() {
        // Stops the loop without marking a cancel, so run still muxes and reports completion;
        // blocks until it has signalled.
        if (running) {
            signalReady = false;
            running = false;
            waitForSignal();
        }
        running=false;
    }

    @Override
    public void releaseDrawPad() {
        if (running) {
            signalReady = false;
            running = false;
            waitForSignal();
        }
        running=false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Add a lottie json format layer.
     */
    public AEJsonLayer addAeLayer(LSOAeDrawable aeLayer) {
        // Refused while running or when the drawable has no composition; the layer takes the
        // JSON's own width and height, which run uses as pad size when there is no video layer.
        if (running)
            return null;
        if (aeLayer == null || aeLayer.getAeDrawable().getComposition() == null)
            return null;

        AEJsonLayer layer = new AEJsonLayer(aeLayer.getAeDrawable(), aeLayer.getAeDrawable().getJsonWidth(), aeLayer.getAeDrawable().getJsonHeight());
        hasAeJsonLayer = true;
        layerList.add(layer);
        return layer;
    }

    public BitmapLayer addBitmapLayer(Bitmap bmp) {
        // Bitmap layers affect neither pad size, duration nor the end condition, so a pad with
        // only bitmap layers fails to start for lack of a size.
        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            BitmapLayer layer = new BitmapLayer(bmp);
            layerList.add(layer);
            return layer;
        }
        return null;
    }

    public BitmapLayer addBitmapLayer(ArrayList bitmaps, long frameUs, boolean _isLoop) {
        // frameUs and _isLoop go to BitmapLayer unchanged; a null or empty list adds nothing.
        if (bitmaps != null && bitmaps.size() > 0) {
            BitmapLayer layer = new BitmapLayer(bitmaps, frameUs, _isLoop);
            layerList.add(layer);
            return layer;
        }
        return null;
    }

    /**
     * Add MV type layer
     */
    public AEMVLayer addMVLayer(String colorPath, String maskPath) {
        // Both files are probed before the running check, so a call while running still pays for
        // probing before returning null.
        BoxMediaInfo colorInfo = new BoxMediaInfo(colorPath);
        BoxMediaInfo maskInfo = new BoxMediaInfo(maskPath);
        if (!colorInfo.prepare() || !maskInfo.prepare()) {
            return null;
        }
        if (running)
            return null;

        AEMVLayer layer = new AEMVLayer(colorInfo, maskInfo);
        layerList.add(layer);

        hasMvLayer = true;
        // The color file's audio is used only if no audio source is set yet, so a video with audio
        // added earlier keeps priority.
        if (colorInfo.hasAudio() && audioSourcePath == null) {
            audioSourcePath = colorPath;
        }
        return layer;
    }

    public AEVideoLayer addVideoLayer(String videoPath) {
        // Replaces videoLayer, the pad size and, if the file has audio, the audio source, so the
        // last video added drives size, end and duration.
        MediaFileInfo info = new MediaFileInfo(videoPath);
        if (info.prepare()) {
            this.videoPath = videoPath;
            width = info.getWidth();
            height = info.getHeight();
            videoLayer = new AEVideoLayer(info, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            layerList.add(videoLayer);
            if (info.hasAudio()) {
                audioSourcePath = videoPath;
            }
            return videoLayer;
        } else {
            return null;
        }
    }

    public void setEncodeBitrate(int bitrate) {
        encodeBitrate = bitrate;
    }

    public void setFrateRate(int rate) {
        frameRate = rate;
    }

    /**
     * Return the total duration in microseconds.
     */
    public long getDuration() {
        // Video layer: vDuration seconds scaled to microseconds, e.g. 2.5 s gives 2,500,000.
        // Otherwise the first MV layer's value, else the first JSON drawable's milliseconds times
        // 1000 (4000 ms gives 4,000,000), else 1000.
        long ret = 0;
        if (cachedDurationUs == -1) {
            if (videoLayer != null) {
                AEVideoLayer layer = videoLayer;
                ret = (long) (layer.mediaInfo.vDuration * 1000000f);
                cachedDurationUs = ret;
            } else {
                if (hasMvLayer) {
                    if (mvDurationUs == -1) {
                        for (Object layer : layerList) {
                            if (layer instanceof AEMVLayer) {
                                AEMVLayer aeLayer = (AEMVLayer) layer;
                                mvDurationUs = aeLayer.isPadSizeZero();
                                break;
                            }
                        }
                    }
                    ret = mvDurationUs;
                    cachedDurationUs = ret;

                } else {
                    if (hasAeJsonLayer) {
                        if (jsonDurationUs == -1) {
                            for (Object layer : layerList) {
                                if (layer instanceof AEJsonLayer) {
                                    AEJsonLayer bgLayer = (AEJsonLayer) layer;
                                    AEDrawable drawable = bgLayer.getDrawable();
                                    if (drawable != null) {
                                        jsonDurationUs = drawable.getDurationMs() * 1000L;
                                        break;
                                    }
                                }
                            }
                        }
                        ret = jsonDurationUs;
                        cachedDurationUs = ret;
                    } else {
                        ret = 1000;
                        cachedDurationUs = ret;
                    }
                }
            }
        }
        // The floor also replaces a -1 left when no MV or JSON layer yields a value, so callers
        // always get at least 1000 us.
        if (cachedDurationUs < 1000) {
            cachedDurationUs = 1000;
        }
        return cachedDurationUs;
    }

    @Override
    public boolean startDrawPad() {

        // Blocks the caller until run signals; started is true only once encoder and layers are
        // set up and the loop is about to begin. A call while running just returns the current
        // started value.
        if (sourcePath == null)
            return false;
        if (!running) {
            signalReady = false;
            new Thread(this).start();
            waitForSignal();
        }
        return started;
    }

    @Override
    public void stopDrawPad() {
        releaseDrawPad();
    }


    @Override
    public void run() {
        // Each early return sets started false and signals, so the waiting startDrawPad wakes.
        if (layerList.size() == 0) {
            started = false;
            sendSignal();
            return;
        }

        // Without a video size, the size comes from MV or JSON layers; the loop does not break, so
        // the last such layer in the list wins.
        if (width == 0 || height == 0) {
            for (Object layer : layerList) {
                if (layer instanceof AEMVLayer) {
                    AEMVLayer bgLayer = (AEMVLayer) layer;
                    width = bgLayer.padWidth;
                    height = bgLayer.padHeight;
                }
                if (layer instanceof AEJsonLayer) {
                    AEJsonLayer jsonLayer = (AEJsonLayer) layer;
                    width = jsonLayer.sourceWidth;
                    height = jsonLayer.sourceHeight;
                }
            }
        }

        if (width <= 0 || height <= 0) {
            started = false;
            sendSignal();
            return;
        }

        // Every entry of layerList must be a Layer for this cast to hold.
        for (Layer layer : (ArrayList<Layer>) layerList) {
            layer.setPadSize(width, height);
        }

        try {

            cancelled = false;

            super.updateDrawPadSize(width, height);

            // A source bitrate of 4,000,000 gives 6,000,000 here; a value above 0 from
            // setEncodeBitrate is kept.
            if (encodeBitrate <= 0 && videoLayer != null) {
                encodeBitrate = (int) (videoLayer.mediaInfo.vBitRate * 1.5f);
            }

            videoEncoder = new MediaEncoder();
            videoEncoder.prepare();

            frameCount = 0;
            drawCount = 0;

            if (videoLayer != null) {
                if (encodeBitrate == 0) {
                    encodeBitrate = (int) (videoLayer.mediaInfo.vBitRate * 1.5f);
                }
                if (frameRate == 0) {
                    frameRate = (int) videoLayer.mediaInfo.vFrameRate;
                }
            } else {
                if (hasAeJsonLayer) {
                    for (Layer layer : (ArrayList<Layer>) layerList) {
                        if (layer instanceof AEJsonLayer) {
                            AEJsonLayer bgLayer = (AEJsonLayer) layer;
                            float rate = bgLayer.getDrawable().getComposition().getFrameRate();

                            // Rounds to the nearest integer: 29.97 becomes 30.
                            frameRate = (int) (rate + 0.5f);
                            break;
                        }
                    }
                }
            }
            if (frameRate == 0) {
                LSOLog.w("enc frame rate is 0; setting to 25");
                frameRate = 25;
            }

            // Sizes other than exactly 720x720, and any size on blacklisted or low-end devices,
            // pass through align16 before the encoder opens; layers and the draw pad keep the size
            // set above.
            if (((width * height) != 720 * 720) || DeviceCapability.isBlacklisted || DeviceCapability.isLowEnd) {
                width = MathUtil.align16(width);
                height = MathUtil.align16(height);
            }

            // checkBitRate replaces any earlier bitrate with one computed from the pixel count.
            if (encodeBitrate == 0 || checkBitRate) {
                encodeBitrate = MathUtil.computeBitrate(width * height);
            }

            outputPath = sourcePath;
            // With an audio source or added audio layers the encoder writes to a temp file, and
            // audio and video are then muxed into sourcePath.
            if (audioSourcePath != null || hasAudioLayer) {
                outputPath = FileUtils2.createTempVideoPath();
                tempFiles.add(outputPath);
            }
            // An AudioPad with no accepted layer is dropped, so audio then comes only from
            // audioSourcePath through muxAudioVideo.
            if (!hasAudioLayer) {
                if (audioPad != null) {
                    audioPad.release();
                    audioPad = null;
                }
            }

            if (audioPad != null) {
                // The temp path is registered in tempFiles for the deleteTempFiles call after
                // muxing.
                tempAudioPath = FileUtils2.createTempAudioPath();
                AudioProgressListener listener = new AudioProgressListener(tempAudioPath);
                audioPad.setProgressListener(listener);
                tempFiles.add(tempAudioPath);
            }

            started = videoEncoder.open(width, height, encodeBitrate, frameRate, outputPath);
            // On open failure the encoder and AudioPad are freed and started stays false for
            // startDrawPad to return.
            if (!started) {
                videoEncoder.release();
                if (audioPad != null) {
                    audioPad.release();
                    audioPad = null;
                }
                sendSignal();
                return;
            }

            videoEncoder.startEncode();
            GlUtil.clearColor(0, 0, 0, 0);
            GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);

            GlRenderer.setViewport(width, height);

            GlRenderer.begin();

            LayerShader.setup();
            lastPtsUs = 0;
            videoEncoder.startRecording();

            if (audioPad != null) {
                audioPad.start();
            }

            for (Layer layer : (ArrayList<Layer>) layerList) {
                layer.ensureEffects();
            }
            // The signal comes only after running is true, so a release or cancel issued right
            // after startDrawPad returns sees running and waits for the end.
            running = true;
            started = true;
            sendSignal();

            while (!hasReachedEnd() && running) {
                if (!hasReachedEnd()) {//当没有结束时候.
                    for (Layer layer : (ArrayList<Layer>) layerList) {
                        if(layer instanceof AEMVLayer){
                            AEMVLayer mvlayer=(AEMVLayer)layer;
                            mvlayer.releaseFilterNodes();
                        }
                        layer.applyPendingChanges();
                        layer.runOldAnimations();

                    }

                    // The timestamp comes from the video layer's current frame; without one it is
                    // derived from a counter, e.g. at 25 fps frame 3 gives 120,000 us.
                    long timeUs = -1;
                    if(videoLayer!=null) {
                        timeUs = videoLayer.getFramePtsUs();
                    }
                    if (timeUs == -1) {
                        if (frameRate <= 0) {
                            timeUs = (frameIndex * 1000000) / 25;
                        } else {
                            timeUs = (frameIndex * 1000000) / frameRate;
                        }
                        frameIndex++;
                    }
                    updateEncodeState();
                    // A failed background draw is reported as -105, but the layers are still drawn
                    // and the frame encoded.
                    if (!LayerShader.drawBackground(bgRed, bgGreen, bgBlue, 0, 0x00000003)) {  //set the background to clear
                        sendIntMessage(-105);
                    }

                    for (Layer layer : (ArrayList<Layer>) layerList) {
                        layer.setTimeUs(timeUs);
                        layer.draw2();
                    }
                    LayerShader.finishFrame();
                    frameCount++;
                    long ptsUS = videoEncoder.encodeFrame(timeUs);

                    // Progress is reported with the encoder's pts, not timeUs, and only when it is
                    // positive.
                    if (ptsUS > 0) {
                        sendTimeMessage(ptsUS);
                    }
                }

                // Polled again after encoding so a -2 pts from this frame stops the loop before
                // the next end check.
                updateEncodeState();
            }

            for (Layer layer : (ArrayList<Layer>) layerList) {
                layer.release();
            }
            videoLayer = null;

            long ptsUs = videoEncoder.getLastPts();
            if (ptsUs > 0) {
                lastPtsUs = ptsUs;
            }

            if (videoEncoder != null) {
                videoEncoder.release();
                videoEncoder = null;
            }

            // 0 stands for success or for nothing to mux; only a non-zero editor result triggers
            // the rename below.
            int muxResult = 0;
            if (audioPad != null) {
                if (cancelled) {
                    audioPad.release();
                    audioPad = null;
                } else {
                    // joinSampleEnd is called before the temp audio file is used; video comes from
                    // outputPath, audio from tempAudioPath, both copied into sourcePath.
                    audioPad.joinSampleEnd();
                    List<String> cmdList = new ArrayList<String>();
                    cmdList.add("-i");
                    cmdList.add(outputPath);
                    cmdList.add("-i");
                    cmdList.add(tempAudioPath);
                    cmdList.add("-vcodec");
                    cmdList.add("copy");
                    cmdList.add("-acodec");
                    cmdList.add("copy");
                    cmdList.add("-y");
                    cmdList.add(sourcePath);
                    String[] transCode = new String[cmdList.size()];
                    for (int i = 0; i < cmdList.size(); i++) {
                        transCode[i] = cmdList.get(i);
                    }
                    muxResult = new BoxVideoEditor().executeVideoEditor(transCode);
                }
            } else {
                if (audioSourcePath != null && !cancelled) { //有些合成时候,没有声音.
                    muxResult = muxAudioVideo(outputPath, audioSourcePath, sourcePath);
                }
            }
            // If muxing fails, the silent video is delivered at sourcePath rather than nothing.
            if (muxResult != 0) {
                new File(outputPath).renameTo(new File(sourcePath));
            }

            if (audioPad != null) {
                audioPad.release();
                audioPad = null;
                mainAudioLayer = null;
            }

            // running is cleared before the final signal; a cancelled run removes the save file,
            // otherwise sendDrawMessage reports completion.
            running = false;
            deleteTempFiles();
            if (cancelled) {
                FileUtils2.deleteFile(sourcePath);
            } else {
                sendDrawMessage();
            }
            // Wakes a release or cancel call waiting for cleanup to finish.
            sendSignal();
        } catch (Exception e) {
            // On any exception, -101 is posted, shader and encoder are freed and the signal is
            // still sent, so a caller blocked in startDrawPad or release wakes.
            LSOLog.e("DrawPad run is error!!!", e);
            sendIntMessage(-101);
            LayerShader.release();
            try {
                if (videoEncoder != null) {
                    videoEncoder.release();
                    videoEncoder = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                LSOLog.e("DrawPad run is error!!!", e2);
            }
            running = false;
            e.printStackTrace();
            sendSignal();
        }
    }
}
