/*
 * Runs a singing session as a graph of audio nodes whose render callbacks all branch on the shared
 * status field. While recording, the decoder feeds the song into mixer1 and on to the speaker, and
 * the mic joins on a second bus. mix1Callback and micCallback copy the raw song and voice PCM into
 * double-buffered files, and fill the fifos that mixCallbackRT drains for the encoder's mixer.
 * Previewing replays both PCM files through mixer1 to the speaker, and saving replays them through
 * mixer into the encoder; both shift the voice by totalDelayPos. Every node reports completion to
 * flistener, which counts finishes, closes the files, sets Stopped and can restart recording.
 * record, preview and save each rewire the buses before starting any node.
 */
package com.garretra.songstudio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 这个类实现了唱歌相关所有的功能
 */

public class SongStudio extends BaseSongStudio {

    public static final String TAG = "SongStudio";
    /**
     * Bus indices shared by both mixers: bus 1 carries the voice (the mic while recording, stub
     * while previewing or saving), and bus 0 carries the song.
     */
    public static final int recordBus = 1;
    public static final int songBus = 0;

    /**
     * fifo holds song-bus PCM and fifo1 holds voice-bus PCM between the callbacks that write them
     * and the callbacks that read them. configRealTime sizes both.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;

    /**
     * 本地录音文件的输入流
     */
    private RandomAccessFile recordRos = null;

    /**
     * 本地录音文件的buffer池
     */
    private PreviewByteBuffer recordBuffer1 = null;
    private PreviewByteBuffer recordBuffer2 = null;

    /**
     * 原唱文件的buffer池
     */
    private PreviewByteBuffer songBuffer1 = null;
    private PreviewByteBuffer songBuffer2 = null;

    /**
     * 原唱文件的输入流
     */
    private RandomAccessFile songRos = null;

    /**
     * The decoder feeds the song into mixer1's bus 0 during recording. The encoder pulls from
     * mixer and writes mixedSong.recordFileURL, and the speaker pulls from mixer1.
     */
    private FFAudioDecoder decoder = new FFAudioDecoder();
    private FFAudioEncoder encoder = new FFAudioEncoder();
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic();
    /**
     * stub takes the mic's place on the voice bus during preview and save, and produces its data
     * through stubCallback.
     */
    private AudioNodeStub stub = new AudioNodeStub();

    boolean isHeadPhone = false;
    boolean isRealTime = false;
    /**
     * Converted by record() through sd_24K: a positive value drops mic audio at the start via
     * skipFrame, and a negative value pre-fills fifo1 with silence.
     */
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    /**
     * totalFrame counts mic frames seen while recording, skipped ones included, and backs
     * getDuration. savedFrame counts frames delivered while saving. skipFrame is the number of mic
     * frames still to drop.
     */
    long totalFrame = 0;
    long savedFrame = 0;
    long skipFrame = 0;

    /**
     * Gates both mix1Callback's voice branch and micCallback; record() sets it just before the
     * speaker starts.
     */
    boolean isReady = false;
    /**
     * enableEffect attaches effect to the mic or stub; soundEffect sets the pitch and is attached
     * to the decoder.
     */
    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();

    int latency = 0;
    /**
     * Per-frame byte size of mixer's output format; multiplying it by frameCount gives the byte
     * count of a block.
     */
    int mixerFrameSize = 0;


    public String recordFifoFileURL = AppContext.getTmpDir()+"/recorFifo.mp4";
    File outputFile = new File(recordFifoFileURL);
    FileOutputStream fos = null ;

    /**
     * Supplies mixer's buses, and so the encoder. While recording it drains a full block from the
     * bus's fifo, waiting for one if needed. In Saving or Paused it first tops the fifo up from
     * the voice file.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int frameCount) {
            // The song bus reads fifo; any other bus reads fifo1.
            AudioWrapBuffer fi = (bus == songBus)?fifo:fifo1;

            Log.d(TAG, "mixcallbackRt: " + status);
            if (status == SongStudioStatus.Saving || status == SongStudioStatus.Paused) {
                int ret = 0;
                try{
                    // In this branch the requested frameCount is returned unchanged; rr only feeds
                    // savedFrame and the decoder check below.
                    ret = recordRos.read(data, 0, mixerFrameSize * frameCount);
                }catch (IOException e){
                    ThrowableExtension.printStackTrace(e);
                }
                if (ret > 0) {
                    fi.write(data, ret);
                }
                int rr = fi.read(data, mixerFrameSize * frameCount) / mixerFrameSize;

                Log.d(TAG, "decoder.status: " + decoder.getStatus() + "; encoder.status: ");
                // While the decoder runs, the read was a full block, status is Saving, and either
                // the encoder has room for fewer than five blocks or the decoder holds fewer than
                // frameCount*5 (a count not scaled by frame size), it sleeps half a block's
                // duration per pass.
                while ((decoder.getStatus() != FFAudioDecoder.Stopped)&& rr == frameCount
                        && (( encoder.getBufferRemainSize() < frameCount * 5 * mixerFrameSize ) || decoder.getBufferUsedSize() < frameCount * 5)
                        && status == SongStudioStatus.Saving) {
                    long time = mixer.getOutputStreamFormat().getMillsByFrame(frameCount);
                    try {
                        Thread.sleep(time / 2);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                savedFrame += rr;
                // A short read on the voice bus while the decoder is still running sets the
                // decoder's status to 3.
                if (rr < frameCount && bus == recordBus && decoder.getStatus() != FFAudioDecoder.Stopped) {
                    decoder.setStatus(3);
                }
            } else if (status == SongStudioStatus.Recording) {
                // Sleeps in half-block steps until the fifo holds a full block, or the decoder has
                // stopped with less than a block buffered, or status leaves Recording.
                while ((decoder.getStatus() != FFAudioDecoder.Stopped || decoder.getBufferUsedSize() >= mixerFrameSize * frameCount)
                        && fi.contentSize() < mixerFrameSize * frameCount  && status == SongStudioStatus.Recording) {
                    long time = mixer.getOutputStreamFormat().getMillsByFrame(frameCount);
                    try {
                        Thread.sleep(time / 2);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                int rr = fi.read(data, mixerFrameSize * frameCount) / mixerFrameSize;
                // While still recording, a short block can only follow the decoder stopping and
                // draining, so the mic and the speaker are stopped synchronously.
                if (rr < frameCount && status == SongStudioStatus.Recording) {
                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();
                }
                // Only the whole frames actually read are reported back to the mixer.
                frameCount = rr;
            }
            return frameCount;
        }

    };

    /**
     * 表示当前写入的buffer(true 为buffer1, false 为buffer2) 
     */
    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;
    /**
     * Renders both of mixer1's buses, and mixer's bus 0 while saving. In Recording it forwards
     * each block the bus produced: song blocks go into fifo and the song file buffers, mic blocks
     * into fifo1. In Previewing and Saving it reads the stored PCM files instead, applying any
     * pending seek first.
     */
    AudioNode.RenderCallback mix1Callback  = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int frameCount) {

            if (status == SongStudioStatus.Recording) {

                AudioWrapBuffer ff = (bus == songBus)?fifo:fifo1;
                if (bus == recordBus) {
                    if (mic.isRunning && isReady) {
                        totalFrame += frameCount;
                        // Drops mic blocks until skipFrame reaches zero or below. For example,
                        // skipFrame 1000 with 480-frame blocks goes to 520, then 40, then -440, so
                        // writing starts on the fourth block. From then on it returns the frames
                        // fifo1 accepted.
                        if (skipFrame > 0) {
                            skipFrame -= frameCount;
                        } else {
                            frameCount = ff.write(data, frameCount * mixer1.getSampleSize()) / mixer1.getSampleSize();
                        }
                    }
                } else if (bus == songBus) {
                    // The returned frame count is what fifo accepted; the full block is also
                    // offered to the active song file buffer.
                    int w = ff.write(data, frameCount * mixer1.getSampleSize()) / mixer1.getSampleSize();
                    // When hasCanPut returns false the flag flips, so later blocks go to the other
                    // buffer; this block is not offered to it.
                    if (songBufferBus1){
                        if (songBuffer1!=null){
                            if (!songBuffer1.hasCanPut(data,0,frameCount * mixer1.getSampleSize())){
                                songBufferBus1 = false;
                            }
                        }
                    }else{
                        if (songBuffer2!=null){
                            if (!songBuffer2.hasCanPut(data,0,frameCount * mixer1.getSampleSize())){
                                songBufferBus1 = true;
                            }
                        }
                    }
                    frameCount = w;
                }
            } else if (status == SongStudioStatus.Previewing||status == SongStudioStatus.Saving) {
                int ret = frameCount;
                // A seek requested by seekToPosition is applied here. The voice file goes to
                // seekPos+totalDelayPos and the song file to seekPos, each rounded down to a
                // multiple of 4 bytes (1003 becomes 1000), and then the request is cleared.
                if (seekPos>=0){
                    try {
                        Log.d(TAG, "totalDelayPos :"+totalDelayPos);
                        recordRos.getChannel().position((seekPos+totalDelayPos)/4*4);
                        songRos.getChannel().position(seekPos/4*4);
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    seekPos = -1;
                }
                try{
                    if (bus == recordBus) {
                        // While the song position plus a negative delay is still below zero, the
                        // voice bus plays silence: the whole data array is zeroed and a full block
                        // is reported.
                        if (songRos.getFilePointer() + totalDelayPos >=0){
                            ret = recordRos.read(data, 0, mixer1.getSampleSize() * frameCount);
                        }else{
                            ret = mixer1.getSampleSize() * frameCount;
                            for (int i = 0;i<data.length;i++){
                                data[i] = 0;
                            }
                        }
                    }else if (bus ==songBus){
                        ret = songRos.read(data, 0, mixer1.getSampleSize() * frameCount);
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Log.d(TAG, "mix1Callback read ret: " + ret + "; busNum: " + bus);
                // RandomAccessFile.read returns -1 at end of file, which becomes zero frames; any
                // other byte count is floored to whole frames.
                if (ret < 0){
                    frameCount = 0;
                }else{
                    frameCount = ret / mixer1.getSampleSize();
                }
            }
            return frameCount;
        }

    };

    /**
     * While recording with isReady set, copies each mic block into the active voice file buffer
     * and flips to the other buffer once hasCanPut returns false. frameCount is returned
     * unchanged.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback(){

        @Override
        public int renderCallback(int bus, byte[] data, int frameCount) {

            if (status == SongStudioStatus.Recording && isReady) {
                /**
                // 写入文件buffer 处理 注意：在playback 里，是写入原唱的，在recording里是记录人声的，即这里
                 */
                if (recordBufferBus1){
                    if (recordBuffer1!=null){
                        if (!recordBuffer1.hasCanPut(data,0,frameCount * mixer1.getSampleSize())){
                            recordBufferBus1 = false;
                        }
                    }
                }else{
                    if (recordBuffer2!=null){
                        if (!recordBuffer2.hasCanPut(data,0,frameCount * mixer1.getSampleSize())){
                            recordBufferBus1 = true;
                        }
                    }
                }
            }
            return frameCount;
        }
    };

    /**
     * Produces the voice bus for mixer while saving and for mixer1 while previewing, reading the
     * stored voice file.
     */
    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int frameCount) {
            Log.d(TAG, "stubCallback: " + status);
            if (status == SongStudioStatus.Saving) {
                int ret = 0;
                try{
                    ret = recordRos.read(data, 0, mixerFrameSize * frameCount);
                }catch(IOException e){
                    ThrowableExtension.printStackTrace(e);
                }
                // Sending file data through fifo1 makes the zero bytes that save() queued for a
                // negative delay come out first.
                if (ret > 0) {
                    fifo1.write(data, ret);
                }
                int retFC = fifo1.read(data, mixerFrameSize * frameCount) / mixerFrameSize;
                Log.d(TAG, "stubCallback read: " + retFC + "; frames: " + frameCount);
                // Sleeps while a full block was read and the encoder has room for fewer than five
                // blocks, pacing file reads to the encoder.
                while ( retFC == frameCount
                        && ( encoder.getBufferRemainSize() < frameCount * 5 * mixerFrameSize  )
                        && status == SongStudioStatus.Saving) {
                    long time = mixer.getOutputStreamFormat().getMillsByFrame(frameCount);
                    try {
                        Thread.sleep(time / 2);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                savedFrame += retFC;
                frameCount = retFC;
            } else if (status == SongStudioStatus.Previewing) {

                int ret = frameCount;
                try{
                    // Same silence rule as mix1Callback's voice branch, but pending seeks are not
                    // applied here.
                    if (songRos.getFilePointer() + totalDelayPos >=0){
                        ret = recordRos.read(data, 0, mixer1.getSampleSize() * frameCount);
                    }else{
                        ret = mixer1.getSampleSize() * frameCount;
                        for (int i = 0;i<data.length;i++){
                            data[i] = 0;
                        }
                    }
                }catch(IOException e){
                    ThrowableExtension.printStackTrace(e);
                }
                if (ret < 0){
                    frameCount = 0;
                }else{
                    frameCount = ret / mixer1.getSampleSize();
                }
            }
            return frameCount;
        }
    };

    /**
     * finishFlag counts finish events from speaker, decoder, mic and encoder type nodes. flistener
     * acts when it equals the quit count: 4, or savingQuitCount while saving, which save() sets to
     * 2.
     */
    int finishFlag = 0;
    public int savingQuitCount = 3;

    /**
     * flistener 监听的是各个node播放完的事件
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {
        @Override
        public void onFinished(AudioNode node) {
            int quitCount = 4;
            Log.d(TAG, "onFinished status = " + status + " :" + node.getClass()+"; savingQuitCount: " + savingQuitCount);
            Log.d(TAG, "before finishFlag = " + finishFlag + "; quitCount: " + quitCount);
            // Saving replaces quitCount and then falls through into default. Previewing only logs,
            // and any other status uses 4.
            switch(status){
                case Saving:
                    quitCount = savingQuitCount;
                default:

                    // Other node types reach flistener through the shared listener but are not
                    // counted.
                    switch(node.getType()){
                        case AudioNodeType_Speaker:
                        case AudioNodeType_Decoder:
                        case AudioNodeType_Mic:
                        case AudioNodeType_Encoder:
                            finishFlag++;
                            break;
                        default:
                            break;
                    }
                    Log.d(TAG, "finishFlag = " + finishFlag + "; quitCount: " + quitCount);

                    // Equality resets the counter, so events arriving after the reset start a new
                    // count.
                    if (finishFlag == quitCount) {
                        finishFlag = 0;
                        // The listener runs before the files are closed and status becomes
                        // Stopped, so it still sees the old status.
                        if (onFinishListener != null) {
                            Log.d(TAG, "Saving onFinishListener status = " + status);
                            onFinishListener.onFinished(SongStudio.this);
                        }

                        try{
                            if (recordRos!=null){
                                recordRos.close();
                            }
                        }catch(IOException e){
                            ThrowableExtension.printStackTrace(e);
                        }finally {
                            recordRos = null;
                        }

                        try{
                            if (songRos!=null){
                                songRos.close();
                            }
                        }catch(IOException e){
                            ThrowableExtension.printStackTrace(e);
                        }finally {
                            songRos = null;
                        }

                        status = SongStudioStatus.Stopped;
                        Log.d(TAG, "status: " + status + "; onFinished");
                        // A retry requested through retry() restarts recording only once every
                        // counted node has finished.
                        if (callRetry)
                            record();
                    }
                    break;
                case Previewing:
                    Log.d(TAG, "status previewing: return");
                    break;
            }


        }
    };
    /**
     * sd_24K is the format given to every node and the base for all byte, frame and time
     * conversions in this class.
     */
    StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
    StreamDescription sd_44K = new StreamDescription(44100, 2, 1);

    static {
        // Loads the native library from the app's private libs directory when the class is
        // initialized, before any instance or node field is created.
        System.load(AppContext.getInstance().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/aichang_so_1.0.0/libffmpeg_jni.so");
    }

    /**
     * 放音乐文件的一个客户端;
     * @param song
     * @param isRealTime
     */
    public SongStudio(Song song, boolean isRealTime) {
        this.song = song;
        this.isRealTime = isRealTime;
        try {
            // mixedSong's recordFileURL is later used as the encoder's output path; if cloning
            // fails, an empty Song is used.
            mixedSong = (Song) song.clone();   //克隆song
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
            mixedSong = new Song();
        }

        configRealTime();
    }

    public SongStudio(Song song) {
        // Defaults to real-time mode, where the mic's bus in mixer1 may reach the speaker.
        this(song, true);
    }

    /**
     * Takes effect at the next record() call, which converts it into skipFrame or leading silence.
     */
    @Override
    public void setSkipTime(long time){
        skipTime = time;
    }

    /**
     * Set by retry() so that flistener calls record() after the stopped take finishes; record()
     * clears it.
     */
    boolean callRetry = false;
    @Override
    public void onValueChanged(String key, Object value) {
        // The mic's bus in mixer1 reaches the speaker only in real-time mode with the value true;
        // in every other case it is disabled.
        if (status == SongStudioStatus.Recording && key.equals("headphone")) {    // 边唱边听时判断是否为有线耳机，只有有线耳机才需要边唱边听
            isHeadPhone = (Boolean) value;
            if (isHeadPhone){
                mic.changeVoicePlayBack(1);
            }else{
                mic.changeVoicePlayBack(0);
            }
            if (!isRealTime){
                mixer1.disableBus(1, true);
            }else{
                if (!isHeadPhone){
                    mixer1.disableBus(1, true);
                }else {
                    mixer1.disableBus(1, false);
                }
            }
        }
    }

    // 配置实时录音的结点
    void configRealTime() {
        // All nodes share flistener, so their finishes add to one counter.
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);

        effect.attachEffect("sox");
        effect.setEffectParam(1);

        soundEffect.attachEffect("pitch");
        soundEffect.setPitch(0);

        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);
        mixer1.setOutputStreamFormat(sd_24K);
        // mixer1 has two input buses, both rendered by mix1Callback. mixer's bus 1 uses
        // mixCallbackRT from here, and record() adds bus 0.
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(songBus, mix1Callback);
        mixer1.setRenderCallback(recordBus, mix1Callback);
        mixer.setOutputStreamFormat(sd_24K);
        mixer.setInputBusNumber(2);

        mixer.setRenderCallback(1, mixCallbackRT);
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();
        mic.setOutputStreamFormat(sd_24K);
        speaker.setOutputStreamFormat(sd_24K);

        // The speaker plays mixer1's output and the encoder encodes mixer's.
        speaker.setInputNode(0, mixer1);
        encoder.setInputNode(0, mixer);
        latency = sd_24K.getByteSize(speaker.getLatency() + mic.getLatency()); //缓冲区太大，时延太大，作废

        latency = sd_24K.getByteSize(1000);
        // Each fifo holds ten times the byte size sd_24K gives for 1000.
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);
    }

    /**
     * Starts a fresh take. It deletes and reopens the song and voice PCM files, creates two
     * 512000-byte (256*2000) buffers for each, and wires the decoder and mic into mixer1 with
     * mixCallbackRT feeding the encoder's mixer. The speaker starts at once, and the mic and
     * encoder only on the speaker's first marker. A FileNotFoundException is logged and setup
     * continues.
     */
    @Override
    public void record() {
        callRetry = false;

        try {
            File f=new File(songPcmFilePath);
            if(f.exists())
            {
                f.delete();
            }

            File f2=new File(RecordFilePath);
            if(f2.exists())
            {
                f2.delete();
            }

            // The files are opened rw after deletion, so each take starts from empty files.
            songRos = new RandomAccessFile(songPcmFilePath,"rw");
            recordRos = new RandomAccessFile(RecordFilePath,"rw");

            recordBuffer1 = new PreviewByteBuffer(256 * 2000, recordRos);
            recordBuffer2 = new PreviewByteBuffer(256 * 2000, recordRos);

            songBuffer1 = new PreviewByteBuffer(256 * 2000, songRos);
            songBuffer2 = new PreviewByteBuffer(256 * 2000, songRos);

        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        status = SongStudioStatus.Recording;
        Log.d(TAG, "status: " + status + "; record");
        // In non-real-time mode the mic bus of mixer1 is disabled, so the voice is not mixed into
        // the speaker.
        if (!isRealTime){  //在非实时下，只录人声,不开启播歌的bus1
            mixer1.disableBus(1, true);
        }
        fifo.clear();
        fifo1.clear();
        effect.reset();
        totalFrame = 0;

        mixer1.setInputNode(songBus, decoder);
        // With no node on mixer's bus 0, mixCallbackRT supplies it from fifo.
        mixer.setInputNode(0, null);

        mixer.setRenderCallback(0, mixCallbackRT);

        // 解码的是歌曲文件,让embedDecoder解；用解码器去解 歌曲伴奏文件；
        decoder.setDataSource(song.fileURL, sd_24K);
        decoder.reset();
        decoder.attachEffect(soundEffect);
        decoder.startNode();

        encoder.setFile(mixedSong.recordFileURL, sd_24K);
        mic.setRecordException(mRecordException);
        mic.reset();
        // Reapplies the last enableEffect choice; with status now Recording it lands on the mic.
        enableEffect(EffectEnable); // 按当前设置开关混响特效


        stub.attachEffect(null);
        if (status == SongStudioStatus.Previewing || status == SongStudioStatus.Stopped) {
        } else {
            // 在实时录音环境下, mixer1的第二路：麦克风的的数据通过它传入
            mixer1.setInputNode(recordBus, mic);
            // A positive skipTime becomes a count of mic frames to drop. A negative one queues
            // sd_24K.getByteSize(-skipTime) zero bytes in fifo1, so the voice lags the song by
            // that amount.
            if (skipTime > 0) {
                skipFrame = sd_24K.getSamples(skipTime);
            } else if (skipTime < 0) {
                byte[] b = new byte[sd_24K.getByteSize(-skipTime)];
                fifo1.write(b, b.length);
            }
            Log.d(TAG, "skipTime: " + skipTime);
            // Must be true before the mic starts, or mix1Callback and micCallback ignore its
            // blocks.
            isReady = true;
            speaker.prepare();
            mic.prepare();
            speaker.startNode();
            speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {

                @Override
                public void onMarkerFirst(int time) {
                    // Skipped if a stop or preview has already changed status; cutBuffer receives
                    // the marker time before the encoder starts.
                    if (status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped) {
                        Log.d(TAG, "setOnMarkerListen: status " + status);
                        mic.startNode();
                        mic.cutBuffer(time);
                        encoder.startNode();
                    }
                }

            });
        }
    }

    /**
     * Writes whatever each of the four buffers holds to its file channel at the current position:
     * record buffers first, then song buffers. flip exposes the written bytes and clear readies
     * the buffer for reuse. Null buffers are skipped, and an IOException stops the remaining
     * writes.
     */
    @Override
    public void saveBuffer() {

        try {
            if (recordBuffer1!=null){
                recordBuffer1.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                recordBuffer1.getByteBuffer().clear();
            }
            if (recordBuffer2!=null){
                recordBuffer2.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                recordBuffer2.getByteBuffer().clear();
            }
            if (songBuffer1 != null){
                songBuffer1.getByteBuffer().flip();
                songRos.getChannel().write(songBuffer1.getByteBuffer());
                songBuffer1.getByteBuffer().clear();
            }
            if (songBuffer2 != null){
                songBuffer2.getByteBuffer().flip();
                songRos.getChannel().write(songBuffer2.getByteBuffer());
                songBuffer2.getByteBuffer().clear();
            }

        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reports false unless all four buffers exist.
     */
    @Override
    public boolean isWritingByteBuffer(){
        if (recordBuffer1!=null&&recordBuffer2!=null&&songBuffer1!=null&&songBuffer2!=null){
            return (recordBuffer1.isWriting || recordBuffer2.isWriting || songBuffer1.isWriting|| songBuffer2.isWriting);
        }
        return false;
    }

    /**
     * Stops any session and reopens both PCM files read-only. It reapplies the stored delay to
     * position the voice file, then plays through mixer1: bus 0 is read from the song file by
     * mix1Callback and bus 1 by stub through stubCallback.
     */
    public void preview() {
        // stop() with im false does not set Stopped; status is overwritten with Previewing below.
        stop();
        fifo.clear();
        fifo1.clear();
        effect.reset();
        try{
            if (recordRos!=null){
                recordRos.close();
            }
            recordRos = new RandomAccessFile(RecordFilePath,"r");
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }

        try{
            if (songRos!=null){
                songRos.close();
            }
            songRos = new RandomAccessFile(songPcmFilePath,"r");
            songRos.getChannel().position(0);
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }

        Log.d(TAG, "totaldealyTime: " + totalDelayTime);
        // setDelay needs recordRos, so it runs after the reopen; with zero delay the voice file
        // stays at 0.
        if (totalDelayTime != 0) {
            setDelay(totalDelayTime, true);
        }
        status = SongStudioStatus.Previewing;
        Log.d(TAG, "status: " + status + "; preview");
        enableEffect(EffectEnable);
        // The enableEffect call above already put the effect on stub, because status is
        // Previewing.
        mic.attachEffect(null);

        mixer1.setInputNode(recordBus, (stub));
        stub.setRenderCallback(0, stubCallback);
        mixer1.disableBus(1, false);
        mixer1.setRenderCallback(songBus, mix1Callback);
        mixer1.setRenderCallback(recordBus, null);
        mixer1.setInputNode(0, null);
        speaker.prepare();
        speaker.startNode();
    }

    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    public void previewPause() {
        // With a stopped speaker, preview() restarts from the beginning of the song file rather
        // than pausing.
        if (speaker.isStopped())
            preview();
        else
            speaker.pause();
    }

    public void previewPlay() {
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.play();
        }
    }

    boolean imStop = true;

    /**
     * For Recording and Paused it stops the nodes and chooses a flushing encoder stop (im false)
     * or an immediate one (im true). Status is left for flistener to change once the nodes finish.
     * Previewing with im true sets Stopped at once; with im false status is unchanged.
     */
    private void stop(boolean im) {
        boolean statusChanged = true;
        Log.d(TAG, "status " + status + " imstop " + im);
        switch (status) {
            case Paused:
            case Recording:
                speaker.stopNode();
                decoder.stopNode();
                mic.stopNode();
                if (!im){
                    encoder.stop(FFAudioEncoder.STOP_FLUSH);    // return
                }else{
                    encoder.stop(FFAudioEncoder.STOP_RIGHTNOW);    // retry
                }
                statusChanged = false;
                break;
            case Previewing:
                speaker.stopNode();
                break;
            default:
                break;
        }
        if (im && statusChanged) {
            status = SongStudioStatus.Stopped;
            Log.d(TAG, "status: " + status + "; stop:" + im);
        }

    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void retry() {
        if (status == SongStudioStatus.Initted) {    //是否可改为[status == SongStudioStatus.Stopped]？
            record();
        } else {
            // A running take is stopped at once; callRetry makes flistener call record() once the
            // counted finishes arrive. Any other status does nothing.
            if (status == SongStudioStatus.Paused || status == SongStudioStatus.Recording) {
                callRetry = true;
                stop(true);
                effect = new AudioEffect();
                effect.attachEffect("sox");
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object.
     */
    private Handler mHandler = new Handler();
    /**
     * Encodes the stored song and voice files into mixedSong.recordFileURL. It stops recording
     * with a flush, reopens both files read-only, shifts the voice by totalDelayPos, and routes
     * song and voice through mixer to the encoder. The encoder starts 500 ms later through
     * mHandler. savedFrame restarts at zero for getSavingProgress.
     */
    public void save() {
        finishFlag = 0;
        Log.d(TAG, "save stop");
        stop();
        Log.d(TAG, "save stop end");
        fifo.clear();
        fifo1.clear();
        savedFrame = 0;
        status = SongStudioStatus.Saving;
        Log.d(TAG, "status: " + status + "; totalDealyPos: " + totalDelayPos);
        // flistener completes saving after two counted finishes.
        savingQuitCount = 2;
        mixer.setName("mixer");
        mixer1.setName("mixer1");
        try{//open file
            if (recordRos!=null){
                recordRos.close();
            }
            recordRos = new RandomAccessFile(RecordFilePath, "r");
            // For a negative delay, -totalDelayPos zero bytes go into fifo1 and stubCallback emits
            // them before file data; -4800 queues 4800 zero bytes. For a positive delay, that many
            // bytes are skipped, so the voice starts later in its file.
            if (totalDelayPos < 0) {
                fifo1.clear();
                byte[] b = new byte[(int) -totalDelayPos];
                fifo1.write(b, b.length);
            } else if (totalDelayPos > 0) {
                recordRos.skipBytes((int)totalDelayPos);
            }
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }

        try{//open file
            if (songRos!=null){
                songRos.close();
            }
            songRos = new RandomAccessFile(songPcmFilePath, "r");
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }

        enableEffect(EffectEnable);
        mic.attachEffect(null);
        // mixer now renders the stored files: bus 1 through stub, and bus 0 through mix1Callback
        // reading the song file.
        mixer.setInputNode(1, stub);
        stub.setRenderCallback(0, stubCallback);
        mixer.disableBus(1, false);
        mixer.setRenderCallback(songBus, mix1Callback);
        mixer.setRenderCallback(recordBus, null);
        mixer.setInputNode(0, null);

        // postDelayed delays are in milliseconds; the encoder file is set only inside the delayed
        // task.
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                encoder.setFile(mixedSong.recordFileURL, sd_24K);
                encoder.startNode();
            }
        },500);
        Log.d(TAG, "save staring");
    }

    /**
     * Byte offset of the voice relative to the song, set by setDelay and used by preview, save and
     * seeking.
     */
    private long totalDelayPos;                              // 粗调延时后定位值（+正常定位可控）

    /**
     * Does nothing until recordRos is open. It moves the voice file to the song file's position
     * plus the offset, rounded down to 4 bytes, or to 0 if that sum is negative.
     */
    @Override
    public void setDelay(long delay, boolean change) {             // change 没啥用了
        if (recordRos != null) {
            totalDelayTime = delay;
            totalDelayPos = sd_24K.getByteSize(delay);
            Log.d(TAG, "seek totalDelayPos :" + totalDelayPos);
            Log.d(TAG, "seekDelayTime :" + delay);
            Log.d(TAG, "totalDelayTime :" + totalDelayTime);
            try {
                synchronized (recordRos) {
                    // For example, song pointer 4000 with offset 1002 seeks to 5000, and with
                    // offset -6000 it seeks to 0.
                    long seekPos = songRos.getFilePointer() + totalDelayPos;
                    if (seekPos < 0) {
                        recordRos.seek(0);
                    } else {
                        recordRos.seek(seekPos / 4 * 4);
                    }
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }
    /**
     * -1 means no seek is pending; mix1Callback applies and clears any other value.
     */
    private int seekPos = -1;
    /**
     * Only records the request; the files move on the next mix1Callback render.
     */
    public void seekToPosition(int position){
        if (status != SongStudioStatus.Previewing){
            seekPos = -1;
        }else {
            try{
                // Out-of-range positions leave any earlier pending seekPos in place.
                if (recordRos != null&&position+totalDelayPos < recordRos.length()&&position+totalDelayPos >= 0) seekPos = position;
            }catch (IOException e){
                ThrowableExtension.printStackTrace(e);
            }
            Log.d(TAG,"Position"+ "seekToPosition" + position);
        }
    }

    private boolean EffectEnable = false;
    /**
     * While previewing or saving the effect goes on stub, otherwise on the mic. EffectEnable keeps
     * the choice so record, preview and save can reapply it.
     */
    @Override
    public void enableEffect(boolean enable) {             // 混响设置(开始混响)(recording、preview、save)
        AudioNode node;
        switch (status) {
            case Previewing:
            case Saving:
                node = stub;
                break;
            default:
                node = mic;
        }
        EffectEnable = enable;
        if (enable) {
            node.attachEffect(effect);
        } else {
            node.attachEffect(null);
        }
        mic.enableEffect(enable);
    }

    /**
     * Both branches make the same calls: track is passed as the bus index to both mixers and to
     * the mic.
     */
    @Override
    public void setVolume(int track, float volume) {   // 调整音量
        switch (track) {
            case 1:
                mixer.setInputVolume(track, volume);
                mixer1.setInputVolume(track, volume);
                mic.setInputVolume(track, volume);
                break;
            default:
                mixer.setInputVolume(track, volume);
                mixer1.setInputVolume(track, volume);
                mic.setInputVolume(track, volume);
                break;

        }
    }

    @Override
    public void setEffectParam(int param) {   // 混响参数设置(回调recording中设置混响参数)
        // A value of 4 turns the effect off; any other value enables it and is passed to both
        // effect and the mic.
        if (param == 4) {  // 原声
            enableEffect(false);
        } else {
            enableEffect(true);
            effect.setEffectParam(param);
            mic.setEffectParam(param);

            Log.d("devsetEffectParam", "setEffectParam: " + param);
        }
    }

    /**
     * soundEffect is attached to the decoder, so only the song's pitch changes.
     */
    @Override
    public void setPitch(int param) {
        if (soundEffect != null) {
            soundEffect.setPitch(param);
        }
    }

    /**
     * Before any mic frame is counted it uses the decoder's duration times 1000 (215.5 gives
     * 215500); afterwards it uses sd_24K's time for totalFrame.
     */
    @Override
    public long getDuration() {
        return totalFrame == 0 ? (long) (decoder.getDuration() * 1000.0) : sd_24K.getMillsByFrame(totalFrame);

    }

    @Override
    public long getCurrentPlaybackTime() {
        return speaker.getCurrentPlaybackTime();
    }

    /**
     * This getter and the three below return 0 when the file is closed or the call throws.
     */
    public long getSongRosLength(){
        if (songRos!=null){
            try{
                return songRos.length();
            }catch(IOException e){
                ThrowableExtension.printStackTrace(e);
            }
        }
        return 0;
    }

    public long getSongRosPointer(){
        try{
            if (songRos!=null)
                return songRos.getFilePointer();
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    public long getRecordRosLength(){
        try{
            if (recordRos!=null){
                return recordRos.length();
            }
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    public long getRecordRosPointer(){
        try{
            if (recordRos!=null){
                return recordRos.getFilePointer();
            }
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    public long getMillsByByte(long byteSize) {
        return sd_24K.getMillsByByte(byteSize);
    }

    /**
     * savedFrame converted by sd_24K and divided by 1000; a conversion result of 12500 returns
     * 12.5.
     */
    public double getSavingProgress() {
        return sd_24K.getMillsByFrame(savedFrame) / 1000.0;
    }

    /**
     * Seeks only the decoder; the PCM files and any preview position are untouched.
     */
    public void seek(double seekTime) {
        decoder.seek(seekTime);

    }

    /**
     * Only acts from Recording, pausing the encoder and speaker; the decoder and mic are not
     * touched here.
     */
    @Override
    public void pause() {
        if (status == SongStudioStatus.Recording) {
            status = SongStudioStatus.Paused;
            Log.d(TAG, "status: " + status + "; pause");
            encoder.pause();
            speaker.pause();
        }
    }

    /**
     * Only acts from Paused, restarting the speaker before the encoder.
     */
    @Override
    public void resume() {
        if (status == SongStudioStatus.Paused) {
            status = SongStudioStatus.Recording;
            Log.d(TAG, "status: " + status + "; recording");
            speaker.play();
            encoder.resume();
        }
    }

    /**
     * True only when the mic's getVice value is positive.
     */
    @Override
    public boolean isSinging() {
        int ret = mic.getVice();
        Log.d("isSinging", "ret: " + ret);
        if (ret > 0) {
            return true;
        }
        return false;
    }
}
