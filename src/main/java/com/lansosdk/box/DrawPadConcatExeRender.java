/*
 * Lays video and bitmap clips end to end on one timeline, draws overlay layers (bitmaps, canvases,
 * GIFs, MV clips) on top, encodes every frame on a background thread and then muxes in the mixed
 * audio. The caller adds concat layers and then calls setup(), which starts the export thread and
 * blocks until the encoder is ready. startExport() then clears keepRunning, so the thread leaves
 * its idle loop and renders frames from 0 to the timeline's total duration. Layers added from
 * other threads go into pending lists that the export thread flushes; layers added on the export
 * thread are set up and attached directly. cancel() clears running and flags cancellation, so the
 * thread deletes its output files instead of reporting completion.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 把视频,图片等依次拼接,并可叠加其他图层,然后编码导出的类.
 */
public class DrawPadConcatExeRender extends DrawPadBase implements Runnable {
    /**
     * Monitor for the signaled handshake between the caller blocked in setup() and the export
     * thread.
     */
    private final Object lock = new Object();

    private Context context;

    private int width;
    private int height;

    /********************* 编码相关 *********************/

    private MediaEncoder encoder; //视频编码器.

    private Thread exportThread;

    /**
     * Set by signal() under the lock and cleared again by waitForSignal, so each wait consumes
     * exactly one signal.
     */
    private volatile boolean signaled = false;

    /**
     * Written by the export thread from encoder.setup and read by setup() only after waitForSignal
     * returns.
     */
    private boolean encoderReady = false; //编码器是否准备好.

    private AudioLayerManager audioManager; //音频合成类.

    private LayerList concatLayers; //合成的层可以是视频，图片列表等
    private LayerList overlayLayers; //叠加层.可以是图片，特效等.

    /**
     * Set only by cancel(); after the render loop it decides between deleting the outputs and
     * reporting completion.
     */
    private AtomicBoolean cancelRequested = new AtomicBoolean(false); //是否用户取消了合成操作?

    /**
     * Both the idle loop and the render loop in run() exit as soon as this is false.
     */
    boolean running = false; //是否需要绘制.

    private TimeUtils timeline;

    /**
     * Fixed step of 40000 us between rendered frames; setFrameRate changes only the rate passed to
     * the encoder, not this step.
     */
    private long frameIntervalUs = 1000000 / 25; //us
    private int frameRate = 25;//用户指定的帧率.

    /**
     * While true, the export thread stays in its idle loop flushing pending and removed layers;
     * startExport sets it to false.
     */
    private AtomicBoolean keepRunning = new AtomicBoolean(true); //为false时开始导出.

    private boolean audioPresent = false;

    /**
     * Audio output path created up front because AudioLayerManager needs it at construction; after
     * export it is muxed with the video and then deleted.
     */
    private String tempOutputPath = null;

    Thread cancelThread = null;

    private boolean checkPadSize = true;   //是否检查padSize .
    private boolean checkBitrate = true;

    /**
     * Default of 3145728; run() replaces it with MathUtil.suggestBitrate whenever checkBitrate is
     * true or the value is 0.
     */
    private int bitrate = 768 * 4096;
    private String outputPath;

    public DrawPadConcatExeRender(Context context, int w, int h) {
        this.context = context;
        timeline = new TimeUtils();
        this.width = w;
        this.height = h;

        //audioManager需要输出路径
        tempOutputPath = FileUtils2.createAudioPath();
        audioManager = new AudioLayerManager(tempOutputPath);
        concatLayers = new LayerList();
        overlayLayers = new LayerList();
    }

    /************************* 视频，图片，MV等合成的层封装 ******************************************/
    public VideoConcatLayer concatVideoLayer(LSOVideoAsset videoAsset, LSOVideoOption2 videoOption) {
        // A null asset is rejected before anything is queued or added to the timeline.
        if (videoAsset == null) {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }

        // A null option is replaced by a default LSOVideoOption2, so the cut, overlap and audio
        // fields below are always readable.
        LSOVideoOption2 option=videoOption;
        if (option ==null){
            option=new LSOVideoOption2();
        }


        VideoConcatLayer layer = new VideoConcatLayer(videoAsset,option,true, width, height);
        // Queued as pending; the export thread attaches it on its next flushPending.
        concatLayers.addPending(layer);

        layer.prepareGL(); //创建opengl相关的.
        // Clip length after applying cutStartUS and cutEndUS, which both the timeline slot and the
        // audio segment use.
        long dur = MathUtil.cutDuration(videoAsset.getDurationUs(), option.cutStartUS,option.cutEndUS);
        // The value append returns is used as the clip's start, and the total duration after
        // appending is used as its end, so clips follow one another in call order.
        long startUs = timeline.append(dur, option.overLapTimeUS);
        long endUs=timeline.getTotalDuration();
        layer.addDisplayTimeRange(startUs, endUs);

        layer.setTimeRange(startUs, endUs);

        // Audio is added only when the asset has a track and the option allows it; it is placed at
        // startUs, read from cutStartUS, and lasts dur.
        if (videoAsset.hasAudio() && option.isAudioAvaiable()) {
            AudioLayer al = audioManager.addAudioLayer(videoAsset.getVideoPath(), startUs, option.cutStartUS, dur);
            if (al != null) {
                al.setVolume(option.audioVolume);
            }
        }
        return layer;
    }

    public BitmapLayer concatBitmapLayer(LSOBitmapAsset bitmapAsset, long displayDuration) {
        if (bitmapAsset == null) {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }

        BitmapLayer layer = new BitmapLayer(bitmapAsset,width,height,null,DrawPadUpdateMode.AUTO_FLUSH);
        concatLayers.addPending(layer);
        layer.prepareGL(); //接着创建opengl相关的.
        // Same timeline placement as concatVideoLayer, but the second append argument, which
        // concatVideoLayer takes from overLapTimeUS, is fixed at 1000000 us here.
        layer.setDisplayTimeRange(timeline.append(displayDuration, 1000000L),timeline.getTotalDuration());
        return layer;
    }

    public BitmapLayer addBitmapLayer(LSOBitmapAsset bitmapAsset, long sUS,long eUs) {
        if (bitmapAsset == null) {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }

        BitmapLayer layer = new BitmapLayer(bitmapAsset,width,height,null,DrawPadUpdateMode.AUTO_FLUSH);

        // Overlay layers are not placed on the timeline; they use the absolute range sUS..eUs. On
        // the export thread the GL setup can run at once, while other threads queue the layer for
        // the export loop to flush.
        if (isExportThread()) {
            layer.setupGL();
            overlayLayers.addDirect(layer);
        } else {
            overlayLayers.addPending(layer);
            layer.prepareGL();
        }
        layer.addDisplayTimeRange(sUS, eUs);
        return layer;
    }


    /**
     * Adds a full-pad canvas overlay with no display range set here, using the same export-thread
     * or pending branch as the other overlays.
     */
    public CanvasLayer addCanvasLayer() {
        CanvasLayer layer = new CanvasLayer(width,height,null,DrawPadUpdateMode.AUTO_FLUSH);

        if (isExportThread()) {
            layer.setupGL();
            overlayLayers.addDirect(layer);
        } else {
            overlayLayers.addPending(layer);
            layer.prepareGL();
        }
        return layer;
    }
    /**
     * GIF overlay from a file path, shown from sUS to eUs.
     */
    public GifLayer addGifLayer(String gifFile, long sUS,long eUs) {
        GifLayer layer = new GifLayer(gifFile,width,height,null,DrawPadUpdateMode.AUTO_FLUSH);

        if (isExportThread()) {
            layer.setupGL();
            overlayLayers.addDirect(layer);
        } else {
            overlayLayers.addPending(layer);
            layer.prepareGL();
        }
        layer.addDisplayTimeRange(sUS, eUs);
        return layer;
    }

    public GifLayer addGifLayer(LSOGifAsset gifAsset, long sUS, long eUs) {
        GifLayer layer = new GifLayer(gifAsset.path, width,height,null,DrawPadUpdateMode.AUTO_FLUSH);

        if (isExportThread()) {
            layer.setupGL();
            overlayLayers.addDirect(layer);
        } else {
            overlayLayers.addPending(layer);
            layer.prepareGL();
        }
        layer.addDisplayTimeRange(sUS, eUs);
        return layer;
    }


    /**
     * 添加一个Mv层. 注意,当前检测是否有音频,只检测是否有colorPath字段, 防止有的模板虽然有音频,但却没填写colorPath,
     * 如果没填写,不做处理, 如果填写了,却没有音轨,也不做处理.
     *
     * @param mvAseet MV素材,
     * @param sUS     开始时间
     * @param eUS     结束的时间.
     * @param useAudio 是否使用其中的音频.
     * @return MVLayer
     */
    public MVLayer addMVLayer(LSOMVAsset mvAseet, long sUS, long eUS, boolean useAudio) {
        if (mvAseet == null) {
            return null;
        }
        MVLayer layer = new MVLayer(mvAseet, width, height,DrawPadUpdateMode.AUTO_FLUSH);
        if (isExportThread()) {
            layer.setupGL();
            overlayLayers.addDirect(layer);
        } else {
            overlayLayers.addPending(layer);
            layer.prepareGL();
        }


        // The MV's own audio is used only when it has a track and useAudio is true; it is read
        // from the colour file, starts at sUS, runs eUS-sUS and loops.
        if(mvAseet.hasAudioTrack() && useAudio){
            AudioLayer al=audioManager.addAudioLayer(mvAseet.getColorPath(), sUS, 0, eUS-sUS);
            if(al!=null){
                al.setLooping(true);
            }
        }
        layer.addDisplayTimeRange(sUS, eUS);
        return layer;
    }


    /**
     * Arguments follow AudioLayerManager.addAudioLayer: timeline start, cut start within the
     * source, and duration, all in microseconds.
     */
    public AudioLayer addAudioLayer(LSOAudioAsset aAsset, long start, long cs, long dur) {
        if (aAsset != null) {
            return audioManager.addAudioLayer(aAsset.getAudioPath(), start, cs, dur);
        } else {
            return null;
        }
    }

    /**
     * Values outside 15..30 are ignored silently; for example, 60 keeps the previous rate.
     */
    public void setFrameRate(int rate) {
        if (rate >= 15 && rate <= 30) {
            frameRate = rate;
        }
    }

    public void setNotCheckBitRate() {
        checkBitrate = false;
    }

    public void setNotCheckDrawPadSize(){
        checkPadSize=false;
    }

    /**
     * Only values above 1048576 are stored; anything lower keeps the current bitrate.
     */
    public void setEncodeBitrate(int bitrate) {
        if (bitrate > 1 * 1024 * 1024) {
            this.bitrate = bitrate;
        }
    }

    /**
     * Returns false at once if already running. Otherwise it starts the export thread and blocks
     * until that thread signals either a ready encoder or a failure, then returns encoderReady.
     */
    public boolean setup() {
        if (!running) {
            keepRunning.set(true);
            running = true;
            signaled = false;
            new Thread(this).start();
            waitForSignal();

            return encoderReady;
        } else {
            return false;
        }
    }

    /**
     * The stop work runs on a separate ConcatCancelRunnable thread, so the caller is not blocked;
     * startExport joins that thread before releasing the idle loop.
     */
    public void cancel() {
        if (running) {
            running = false;
            cancelRequested.set(true);
            /**
             * 在后台线程里执行停止.
             */
            cancelThread = new Thread(new ConcatCancelRunnable(this));
            cancelThread.start();
        }
    }

    @Override
    public void finalize() {
        release();
    }

    public boolean isRunning() {
        return running;
    }
    /**
     * Release only cancels a running export; nothing further is freed here.
     */
    @Override
    public void release() {
        if (running) {
            cancel();
        }
    }
    /************************** 视频合成 **********************************************************************************/

    private boolean isExportThread() {
        // exportThread is set at the start of run(), so before that this is false for every
        // thread.
        return Thread.currentThread() == exportThread;
    }

    /**
     * The while loop guards against spurious wakeups, and interrupts are swallowed, so this
     * returns only after a real signal().
     */
    final void waitForSignal() {
        synchronized (lock) {
            while (!signaled) {
                try {
                    lock.wait();
                } catch (final InterruptedException e) {

                }
            }
            signaled = false;
        }
    }

    private void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }
    /**
     * 开始合成.
     */
    public void startExport(){
        // Waits for any cancel thread to finish before the idle loop is released.
        if(cancelThread!=null){
            try {
                cancelThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        keepRunning.set(false);
    }

    /**
     * Runs on the export thread: it sets up the encoder and GL, signals setup(), idles until
     * startExport, renders the whole timeline, tears down, and then either deletes the outputs or
     * muxes the audio and reports the result.
     */
    @Override
    public void run() {
        try{
            // The pad size is aligned before the encoder and GL renderer are sized from it.
            if(checkPadSize){
                this.width=MathUtil.alignSize(width);
                this.height=MathUtil.alignSize(height);
            }
            exportThread = Thread.currentThread();

            if(checkBitrate || bitrate==0){
                bitrate=MathUtil.suggestBitrate(width*height, bitrate);
            }


            encoder =new MediaEncoder();
            encoder.init();
             outputPath= FileUtils2.createVideoPath();

             int rate=(frameRate==0)?25:frameRate;
             encoderReady=encoder.setup(width, height, bitrate, rate,outputPath);

            if (encoderReady) {
                MathUtil.markStart("DrawPadConcat");
                encoder.prepare();

                GlUtil.clearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
                GlUtil.clear(GLES20.GL_COLOR_BUFFER_BIT);
                GlRenderer.init(width, height);
                GlRenderer.setup();

                LayerShader.init();

                // The signal releases setup(), which then reads encoderReady as true.
                encoderReady = true;
                signal();
                // Keeps attaching and detaching layers until startExport or cancel ends the wait.
                while (keepRunning.get() && running) {
                    concatLayers.flushRemoved();
                    overlayLayers.flushRemoved();

                    concatLayers.flushPending();
                    overlayLayers.flushPending();
                }
                // The duration is frozen here, so concat layers added after startExport do not
                // extend the export; it is passed to the audio side in seconds, for example
                // 12500000 us becomes 12.5.
                durationUs=(long)(timeline.getTotalDuration());
                audioManager.setDurationS(durationUs/1E06F);

                audioPresent=audioManager.start();

                if(encoder!=null&& !encoder.isStarted()){
                    encoder.start();
                }
                boolean loadFirst=true;
                long currentUS = 0;
                // Frames are rendered at 0, 40000, 80000 us and so on up to and including
                // durationUs; a 1000000 us timeline gives 26 frames.
                while (running && currentUS <= durationUs) {
                    concatLayers.flushPending();
                    overlayLayers.flushPending();

                    concatLayers.flushRemoved();
                    overlayLayers.flushRemoved();

                    concatLayers.prepareFrame();
                    overlayLayers.prepareFrame();

                       renderFrame(currentUS);
                    //第一帧之后检查编码器状态,出错时回调错误.
                    if(encoder!=null && loadFirst==false && encoder.pollStatus()==-2){
                         dealResultCode(-101);
                    }
                    currentUS += frameIntervalUs; //按25帧的时间来叠加.
                    loadFirst=false;
                }

                // The shader is released and the encoder stopped before the layers are released,
                // and the encoder is released last.
                LayerShader.release();
                if (encoder != null) {
                     encoder.stop();
                }
                concatLayers.releaseAll();
                overlayLayers.releaseAll();

                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
                running = false;

                /**
                 * 下面是对音频操作的判断,如果合成时有音频,则混合一下,否则直接生成视频
                 */
                if(this.cancelRequested.get()){ //如果是取消操作
                    FileUtils2.deleteFile(outputPath);
                    if(audioPresent &&audioManager!=null){
                        audioManager.cancel();
                        audioManager=null;
                        audioPresent=false;
                    }
                    FileUtils2.deleteFile(tempOutputPath);
                }else{
                    // With audio, the video and audio files are copied stream for stream into a
                    // new file by the editor command. On success both inputs are deleted and the
                    // new file is reported; otherwise the silent video is reported.
                    if(audioPresent){
                        int ret=-1;
                        audioManager.finish();
                        audioManager=null;
                        String outPath=FileUtils2.createVideoPath();
                        String v1Path=outputPath;
                        String a1Path=tempOutputPath;
                        List<String> commands = new ArrayList<String>();
                        commands.add("-i");
                        commands.add(v1Path);
                        commands.add("-i");
                        commands.add(a1Path);
                        commands.add("-vcodec");
                        commands.add("copy");
                        commands.add("-acodec");
                        commands.add("copy");
                        commands.add("-y");
                        commands.add(outPath);

                        String[] commandArray = new String[commands.size()];
                        for(int i = 0; i < commands.size(); i++)
                            commandArray[i] = commands.get(i);
                        BoxVideoEditor exeCommand=new BoxVideoEditor();
                        int result = exeCommand.executeVideoEditor(commandArray);
                        if((result==0)&& FileUtils2.fileExists(outPath)){
                           ret=0;
                        }

                        if(ret==0){
                            FileUtils2.deleteFile(outputPath);
                            FileUtils2.deleteFile(tempOutputPath);
                            notifyCompleted(outPath);
                        }else{
                            FileUtils2.deleteFile(tempOutputPath);
                            notifyCompleted(outputPath);
                        }
                    }else{ //回调给用户
                        notifyCompleted(outputPath);
                    }
                }
                MathUtil.markEnd("DrawPadConcatExecuteRender");
                 finishRender();//这儿不能去掉.
                // Wakes any thread still blocked in waitForSignal once the export is finished.
                signal();
            } else {
                // Encoder setup failed, so setup() wakes up and returns false.
                running = false;
                signal();
            }
        }catch(Exception e){
            LSOLog.e("AEComposition run is error!!!",e);
            encoderReady = false;
            running = false;
            signal();
            dealResultCode(-101);

            LayerShader.release();

            concatLayers.releaseAll();
            overlayLayers.releaseAll();

            if(encoder!=null){
                try{
                    encoder.release();
                }catch(Exception e2){
                    e2.printStackTrace();
                }
                encoder =null;
            }
            finishRender();
            e.printStackTrace();
        }
    }

    /**
     * Renders one frame at currentUS. If beginFrame fails, -105 is reported and nothing is drawn
     * or encoded for that time.
     */
    private void renderFrame(long currentUS) {
        concatLayers.setFrameTime(currentUS);
        overlayLayers.setFrameTime(currentUS);
        notifyProgress(currentUS);
         notifyFrameTime(currentUS);
        if( LayerShader.beginFrame(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha,6) ==false){
            dealResultCode(-105);
            return;
        }

        synchronized (this) {
            if(encoder!=null){
                for (Layer baseLayer : concatLayers.getLayers()) {
                    // CanvasLayers in both lists are updated first, before any layer is drawn.
                    if (baseLayer instanceof CanvasLayer) {   //CanvasLayer的需要外部接口调用,所以在外面调用更新数据
                        baseLayer.updateFrame();
                    }
                }
                for (Layer baseLayer : overlayLayers.getLayers()) {
                    if (baseLayer instanceof CanvasLayer) {   //CanvasLayer的需要外部接口调用,所以在外面调用更新数据
                        baseLayer.updateFrame();
                    }
                }
                // Concat layers are drawn before overlay layers, so overlays appear on top of the
                // clips.
                for (Layer baseLayer : concatLayers.getLayers()) {
                    if (baseLayer instanceof CanvasLayer == false) {
                        baseLayer.updateFrame();
                    }
                    baseLayer.setFrameTime(currentUS);
                    baseLayer.draw();
                }
                for (Layer baseLayer : overlayLayers.getLayers()) {
                    if (baseLayer instanceof CanvasLayer == false) {
                        baseLayer.updateFrame();
                    }
                    baseLayer.setFrameTime(currentUS);
                    baseLayer.draw();
                }
            }
        }
        LayerShader.endFrame();

        if(encoder !=null){
            // The frame is encoded with currentUS as its timestamp.
            encoder.encodeFrame(currentUS);
        }
    }

}
