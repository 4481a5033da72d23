/*
 * Renders an After Effects style drawable on a worker thread, either as a live preview onto a
 * caller-supplied Surface or as an export to a video file. startDrawPad and startExport each start
 * a thread running run() and then block in awaitFrame until the worker calls signalFrame to report
 * whether setup worked. The release and cancel paths clear running and wait on the same handshake.
 * run() reads size and frame rate from the drawable, then enters either the preview loop in
 * refreshLayerIndices or runExport. If startExport was called during a preview, export follows on
 * the same thread; export encodes the frames and then muxes them with audio through muxVideo.
 */
package com.lansosdk.box;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.lansosdk.LanSongAe.AEDrawable;
import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LSOAeTextRunnable extends DrawPad implements Runnable {
    private EglCore frameBuffer;
    private VideoEncoder videoEncoder;

    /**
     * These two fields form the handshake between the caller and the worker. frameReady must be
     * cleared before a thread is started or stopped, awaitFrame blocks until it is true, and
     * signalFrame sets it.
     */
    private final Object frameLock = new Object();
    private volatile boolean frameReady = false;

    private MediaPlayer mediaPlayer;
    /**
     * Result returned by startDrawPad. The worker sets it before it signals, to true once setup
     * succeeds and to false on a setup failure.
     */
    private boolean started = false;
    /**
     * True while the preview loop is drawing; clearing it from another thread ends the loop after
     * the current frame.
     */
    private boolean running = false;
    /**
     * Set only by cancelDrawPad, so the end of the preview skips sendDrawMessage; run() resets it
     * to false on each start.
     */
    private boolean cancelled = false;
    private boolean exportMode;


    private AeRenderer renderer;//文本绘制器
    private AEDrawable aeDrawable;
    private List layerList;
    private MediaEncoder audioExporter;

    public String exportDstPath;
    private int width = 0;
    private int height = 0;
    private int bitrate = 0;
    /**
     * Number of frames handed out by nextFrameTimeUs; each frame's time is derived from it and
     * frameRate.
     */
    private long frameIndex = 0;
    private int frameRate = 0;
    private long lastTimeUs = 0;
    /**
     * Starts at 40 ms, which is 25 fps; run() recomputes it from the composition's frame rate.
     */
    private long frameIntervalMs = 1000 / 25;

    private Surface surface = null;
    private String audioPath = null;
    private String audioLayerPath = null;
    private float audioVolume=1.0f;
    private float audioLayerVolume=1.0f;

    private final Object frameCountLock = new Object();
    /**
     * Frames drawn so far, guarded by frameCountLock because getCurrentFrame reads it from other
     * threads.
     */
    private int currentFrame = 0;
    private long lastFrameTime = 0;
    private AudioPad audioPad = null; // for export mode:
    private String tempOutputPath = null;// for export mode:临时保存视频
    /**
     * Loop condition of runExport; it is set just before the export loop starts and cleared after
     * it ends.
     */
    private boolean exporting = false;
    private int audioFrameCount;
    private int frameCount;
    private String tempAudioPath;// 临时生成一个.


    public LSOAeTextRunnable(Context context) {
        super(context);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * The path is stored only when the file exists; otherwise any previously set path is kept.
     */
    public void addAudioPath(String path) {
        if(FileUtils2.fileExist(path)){
            this.audioPath=path;
        }
    }
    /**
     * Unlike the one-argument form, this does not check the files. A null layerpath means only the
     * main track is mixed.
     */
    public void addAudioPath(String mainpath,float mainvolume,String layerpath,float layervolume) {
        this.audioPath = mainpath;
        this.audioLayerPath = layerpath;
        this.audioVolume=mainvolume;
        this.audioLayerVolume=layervolume;
    }

    private boolean pendingFrame=false;

    private boolean readyFlag = false;
    /**
     * Cached by getDurationUS; -1 means it has not been computed yet.
     */
    private long durationUs =-1;
    private long unusedTimeA =-1;
    private long unusedTimeB =-1;

    /**
     *判定当前是否在运行.
     * @return
     */
    public boolean isRunning(){
        return this.running;
    }

    /**
     * 导出到指定路径.
     *
     * 如果正在预览, 预览结束后会自动开始导出.
     */
    public void startExport(String exportpath){
        // A null argument keeps a destination set earlier.
        if(exportpath!=null){
            this.exportDstPath=exportpath;
        }

        // When a preview is running, clearing running ends its loop, and the loop itself then sees
        // exportMode and calls runExport on the worker thread, so this call returns at once.
        // Otherwise a new worker starts in export mode and this call blocks until setup is
        // signalled.
        boolean existFlag=this.running;
            this.exportMode=true;
            this.running = false;
        if(existFlag){
            //todo 这里什么也不做,等待其完成后,自己再次调用一次.
        }else{
            this.frameReady = false;
            new Thread(this).start();
            awaitFrame();
        }
    }

    @Override
    public void updateDrawPadSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 启动绘制线程,成功时返回true.
     *
     * @return
     */
    @Override
    public boolean startDrawPad() {
        // A new worker starts only when none is running. If one is already running, the current
        // value of started is returned.
        if (!this.running) {
            this.exportMode = false;
            this.frameReady = false;
            new Thread(this).start();
            awaitFrame();
        }
        return this.started;
    }

    /**
     * 强制停止预览模式.
     */
    public void cancelDrawPad(){
        // Sets cancelled before waking the worker so that the finish message is not sent, then
        // blocks until the worker signals at the end of the preview.
        if (this.running) {
            this.frameReady = false;
            this.running = false;
            this.cancelled=true;
            awaitFrame();
        }
        if(this.mediaPlayer!=null){
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer=null;
        }
        this.running=false;
    }

    /**
     * 停止绘制线程.
     */
    @Override
    public void stopDrawPad() {
        this.releaseDrawPad();
    }

    @Override
    public void releaseDrawPad() {
        // Same stop sequence as cancelDrawPad but without setting cancelled, so the finish message
        // is still sent.
        if (this.running) {
            this.frameReady = false;
            this.running = false;
            awaitFrame();
        }
        if(this.mediaPlayer!=null){
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer=null;
        }
        this.running=false;
    }

    /**
     * This is where we do the actual drawing.
     */
    @Override
    public void run() {

        // The Surface is checked in export mode too. On failure only the caller is woken, and
        // started keeps its old value, which is false on first use.
        if (this.surface == null || !this.surface.isValid() || this.aeDrawable == null) {
            signalFrame();
            return;
        }
        width = this.aeDrawable.getWidth();
        height = this.aeDrawable.getHeight();
        // Rounds to the nearest integer, for example 29.97 + 0.5 = 30.47, which becomes 30.
        frameRate = (int) (this.aeDrawable.getComposition().getFrameRate()+0.5f);
        super.updateDrawPadSize(this.width, this.height);

        if (frameRate == 0) {
            LSOLog.w("enc frame rate is 0; setting to 15");
            frameRate = 15;
        }
        // Integer division, so 30 fps gives 33 ms.
        frameIntervalMs = 1000 / frameRate;
        bitrate = MathUtil.getBitrate(width * height, bitrate);
        try {
            if (this.audioPath != null) {
                // The MediaPlayer is used only for preview; export mixes its audio separately in
                // runExport.
                if (!exportMode) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                }
            }

            cancelled = false;

            // Export returns from here, while the preview path may still reach runExport later
            // from inside refreshLayerIndices.
            if (this.exportMode) {
                runExport();
                return;
            } else {
                refreshLayerIndices();
            }
        } catch (Exception e) {
            // Any setup exception frees the player, the encoder and the EGL core, reports error
            // code -101 and wakes the caller, so startDrawPad or startExport does not stay
            // blocked.
            LSOLog.e("DrawPad run is error!!!", e);
            sendIntMessage(-101);
            LayerShader.releaseAll();

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (videoEncoder != null) {
                videoEncoder.release();
                videoEncoder = null;
            }
            if (frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }
            this.running = false;
            signalFrame();
            e.printStackTrace();
        }

    }

    /**
     * 唤醒等待线程.
     */
    private void signalFrame() {
        // notify wakes one waiter, which is enough because a single caller waits at a time.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify(); // signal awaitFrame()
        }
    }

    /**
     * 等待画完成再返回,在surface模式用到.
     */
    private void awaitFrame() {
        // The loop rechecks the flag after spurious wakeups; interrupts are swallowed, so waiting
        // continues until signalFrame runs.
        synchronized (frameLock) {
            while (!frameReady) {
                try {
                    frameLock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * 设置AE绘制对象和图层列表.
     *
     * @param drawable
     * @param layers
     */
    public void setDrawable(LSOAeDrawable drawable, List layers) {
        // Must be called before starting; run() exits at once when aeDrawable is null. This
        // renderer uses the JSON size, while runExport builds its own renderer at the drawable's
        // size.
        renderer = new AeRenderer(drawable.getAeDrawable(), drawable.getJsonWidth(), drawable.getJsonHeight(), layers);
        this.aeDrawable = drawable.getAeDrawable();
        this.layerList = layers;
    }

    /**
     * release this DrawPad
     */
    @Override
    public void finalize() {
        release();
    }

    /**
     * 预览模式: 在surface上逐帧绘制, 结束后如已切换为导出模式则继续导出.
     *
     * 处理一帧的时间如下:
     * -------------------------------------------------------------
     * |        |     |              开始画画面           | 喂给编码器  |
     * -------|------------------------------------------|----------
     * startTime   nextFrameTimeUs                 lastTime
     */
    private void refreshLayerIndices() throws Exception {

        // Runs the preview: it sets up EGL on the Surface, signals the caller, then paces and
        // draws frames until the composition ends or running is cleared.
        frameBuffer = new EglCore(1);
        if (this.surface != null) {
            videoEncoder = new VideoEncoder(frameBuffer, this.surface);
            this.started = videoEncoder.setup();
            // On setup failure everything is released and the caller is woken with started false.
            if (!this.started) {
                videoEncoder.release();
                videoEncoder = null;
                if (frameBuffer != null) {
                    frameBuffer.release();
                    frameBuffer = null;
                }
                signalFrame();
                return;
            }
        }
        // The context must be current on this thread before any GL or renderer setup below.
        videoEncoder.makeCurrent();
        GlRenderer.setViewport(width, height);
        GlRenderer.prepare();
        LayerShader.init();
        renderer.init();
        renderer.prepare();
        renderer.setScaledValue(padWidth, padHeight);

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        this.running = true;
        this.started = true;
        // startDrawPad returns here, while drawing continues on the worker.
        signalFrame();

        long lastTime = 0;
        this.currentFrame = 0;
        while (!renderer.isEnd() && this.running) {

            long startTime = MathUtil.currentTime();
            long nextFrameTimeUs = nextFrameTimeUs();
            long readTimeUs = (MathUtil.currentTime() - startTime);

            // Sleep equals the frame interval minus the time spent fetching the frame, minus the
            // previous draw time, minus 2, clamped at zero. For example, with a 33 interval, 1
            // spent fetching and 10 spent on the last draw, it sleeps 33 - 1 - 10 - 2 = 20.
            long lastSleepTime = (long) (frameIntervalMs - readTimeUs - lastTime);
            lastSleepTime -= 2;// for other free wait(). not very exactly.
            if (lastSleepTime <= 0) {
                lastSleepTime = 0;
            }

            MathUtil.sleep((int) lastSleepTime);

            // lastTime first holds the time drawing started, then is replaced below by the draw
            // duration used for pacing on the next pass.
            lastTime = MathUtil.currentTime();

            renderFrame(nextFrameTimeUs); // do our processing and drawing
            // The microsecond frame time is multiplied by 1000 before it is handed to the encoder.
            videoEncoder.setPresentationTime(nextFrameTimeUs * 1000);
            videoEncoder.swapBuffers();

            long drawTimeUs = (MathUtil.currentTime() - lastTime);
            lastTime = drawTimeUs;

            synchronized (frameCountLock) {
                this.currentFrame++;
            }

        }

        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }

        this.running = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        renderer.release();


        // Reached when startExport cleared running during the preview; the export reuses the same
        // thread and audio settings.
        if (this.exportMode) {
            runExport();
        }
        super.release();
        deleteTempFiles();
        if (!cancelled) {
            sendDrawMessage();
        }
        // to break out of awaitFrame() if still waiting
        signalFrame();
    }

    /**
     * 统计 读取了多少frame.便于统计
     */
    private void countAudioFrame() {
        // Called before and after each exported frame; it counts only polls that return a
        // non-negative value.
        if (this.audioExporter != null && this.audioExporter.pollAudio() >= 0) {
            audioFrameCount++;
        }
    }

    private void runExport() throws Exception {
        // Without a destination, export reports failure to the waiting caller and stops.
        if (this.exportDstPath == null) {
            this.started = false;
            signalFrame();
            return;
        }

        /**
         * 用AudioPad生成临时音频文件.
         */
        if(this.audioPath==null || !this.audioPath.endsWith(".m4a") || this.audioLayerPath!=null){
            this.tempAudioPath = FileUtils2.getTempFilePath();
            this.audioPad = new AudioPad(this.context);
            this.audioPad.addMainAudio(this.audioPath).setVolume(this.audioVolume);
            if(this.audioLayerPath!=null){
                this.audioPad.addAudioLayer(this.audioLayerPath).setVolume(this.audioLayerVolume);
            }
            AudioProgressListener listener = new AudioProgressListener(this.tempAudioPath);
            this.audioPad.setProgressListener(listener);
            this.audioPad.start();
        }
        // This encoder writes the rendered video frames.
        audioExporter = new MediaEncoder();
        audioExporter.create();
        String videoOutputPath = this.exportDstPath;
        // With audio, the video goes to a temp file to be muxed afterwards. Without audio,
        // tempOutputPath stays null and the video is written straight to the destination.
        if (this.audioPath != null) {
            this.tempOutputPath = FileUtils2.getTempFilePath();
            videoOutputPath = this.tempOutputPath;
        }
        // On success the caller is woken with started true, while encoding continues on this
        // thread.
        if (audioExporter.prepare(padWidth, padHeight, bitrate, frameRate, videoOutputPath)) {
            audioExporter.start();
            audioExporter.makeCurrent();
            this.started = true;
            signalFrame();
        } else {
            this.started = false;
            signalFrame();
            return;
        }

        // Rewinds to frame 0 and uses a fresh renderer sized to the drawable, so export covers the
        // whole composition even after a preview.
        this.aeDrawable.setFrame(0);
        this.renderer = new AeRenderer(this.aeDrawable, this.aeDrawable.getWidth(), this.aeDrawable.getHeight(), this.layerList);

        GlRenderer.setViewport(padWidth, padHeight);
        GlRenderer.prepare();
        renderer.init();
        renderer.setScaledValue(padWidth, padHeight);

        // Frame times restart at 0 for the exported file.
        this.frameIndex = 0;
        long nextFrameTimeUs;
        this.exporting = true;
        this.frameCount = 0;
        this.audioFrameCount = 0;
        while (!renderer.isEnd() && exporting) {
            nextFrameTimeUs = nextFrameTimeUs();
            countAudioFrame();
            renderFrame(nextFrameTimeUs); // render
            if (this.audioExporter != null) {
                this.frameCount++;
                // Together with the call inside renderFrame, this sends two time messages for each
                // exported frame.
                sendTimeMessage(nextFrameTimeUs);
                audioExporter.encodeFrame(nextFrameTimeUs);
            }
            countAudioFrame();
            synchronized (frameCountLock) {
                this.currentFrame++;
            }
        }

        if (audioExporter != null) {
            audioExporter.stop();
        }
        this.exporting = false;
        renderer.release();


        if (audioExporter != null) {
            audioExporter.release();
            audioExporter = null;
        }

        // Mux with AudioPad's temp track. Otherwise a lone .m4a source is muxed directly; that
        // source file is the caller's and is kept.
        if (this.audioPad != null && tempOutputPath != null) {
            muxVideo(this.tempOutputPath, this.tempAudioPath, this.exportDstPath);
        } else {
            if (this.audioPath != null && this.audioPath.endsWith(".m4a")) {
                muxVideo(this.tempOutputPath, this.audioPath, this.exportDstPath);
                FileUtils2.deleteFile(this.tempOutputPath); // 删除该文件.
            }
        }
        // The temp video and temp audio paths are deleted after muxing, whichever branch ran
        // above.
        FileUtils2.deleteFile(this.tempOutputPath);
        FileUtils2.deleteFile(this.tempAudioPath);

        sendDrawMessage();
        signalFrame();
    }

    /**
     * Render one frame of data.
     */
    private void renderFrame(long nowNS) {
        // Clears to zero colour before drawing. A failed clear sends -105 and skips the frame, and
        // no time message is sent for it.
        boolean ret = LayerShader.clearFrame(0.0f, 0.0f, 0, 0, 3);// show nothing.
        if (!ret) {
            sendIntMessage(-105);
            return;
        }

        this.renderer.drawFrame(nowNS);
        this.renderer.flush();
        LayerShader.endFrame(); // the updated frame is now on screen

        sendTimeMessage(nowNS);
    }

    /**
     * 计算下一帧的时间(us), 已经结束时返回-1.
     */
    private long nextFrameTimeUs() {
        // For example, at 25 fps and frameIndex 10 the result is 1000000 * 10 / 25 = 400000 µs.
        // The renderer is advanced before the time is computed, and the method returns -1 once the
        // composition has ended.
        long drawTime = -1;
        if (!renderer.isEnd()) {
            this.renderer.nextFrame(); // 设置下当前循环的frame.
            drawTime = 1000000 * this.frameIndex / frameRate;
            this.frameIndex++;
        }
        return drawTime;
    }

    // -------------------------------导出模块----------------------------
    /*
     * 合并音视频.
     */
    private static int muxVideo(String videopath, String audioPath, String outpath) {
        // Builds the arguments: two inputs, the video and audio streams copied without
        // re-encoding, and -y to overwrite outpath. A return of 0 means success.
        List<String> commands = new ArrayList<String>();
        commands.add("-i"); // 添加命令.
        commands.add(videopath);
        commands.add("-i"); // 添加命令.
        commands.add(audioPath);
        commands.add("-vcodec"); // 添加命令.
        commands.add("copy");
        commands.add("-acodec"); // 添加命令.
        commands.add("copy");
        commands.add("-y"); // add ok command.
        commands.add(outpath);
        String[] acmd = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++)
            acmd[i] = commands.get(i);
        BoxVideoEditor videoEditor = new BoxVideoEditor();

        int ret = videoEditor.executeVideoEditor(acmd);
        // If muxing fails, the silent video is delivered at outpath rather than nothing.
        if (ret != 0) {
            new File(videopath).renameTo(new File(outpath));
        }
        return ret;
    }
    /**
     * get current render frame info......
     *
     * @return
     */
    public int getCurrentFrame() {
        // Counts frames from both preview and export. Only the preview loop resets it, so an
        // export that follows a preview keeps counting from there.
        synchronized (frameCountLock) {
            return this.currentFrame;
        }
    }
    /**
     *获取当前时长us.
     */
    public long getDurationUS()
    {
        // Computed once from the renderer's composition in milliseconds times 1000, so setDrawable
        // must have been called first.
        if(this.durationUs == -1){
            this.durationUs = this.renderer.getComposition().getDurationMs()*1000L;
        }
        return this.durationUs;
    }

    /**
     * 是否为导出模式.
     */
    public boolean isExportMode() {
        return exportMode;
    }
}
