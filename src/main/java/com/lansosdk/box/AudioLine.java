/*
 * Records pushed PCM frames into a generated .m4a file. prepare creates an AudioEncoder writing to
 * that path and an AudioEncodeThread bound to this line. start prepares if needed, starts the
 * thread and sets recording. pushAudioData copies each correctly sized frame, with its wall-clock
 * milliseconds, into dataQueue. stop clears recording, releases writeSemaphore, stops the encoder,
 * joins the thread and returns the path. timeLock keeps frameCount, ptsOffset and lastNanoTime
 * consistent between pushAudioData and getCurrentPTSNS.
 */
package com.lansosdk.box;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioLine {
    protected long firstTimeUs = -1;
    volatile AtomicBoolean recording = new AtomicBoolean(false);
    private long frameCount=0;
    LinkedBlockingQueue dataQueue = new LinkedBlockingQueue();

    private AudioEncodeThread encodeThread = null;
    private final int frameSize;
    private int channels = 2;
    private int bitRate = 64000;
    private long ptsOffset = 0;
    private int sampleRate = 44100;
    private long lastNanoTime;
    private float frameDurationNs;
    private boolean prepared = false;
    private String outputPath;
    private Semaphore writeSemaphore = new Semaphore(1);
    private final Object timeLock = new Object();
    AudioEncoder encoder;

    private  onAudioLineStartedListener startedListener=null;
	public AudioLine(int channelNum, int srate, int bitrate) {
        // This is the exact byte length a frame must have to be accepted by pushAudioData: 4096
        // for stereo, 2048 otherwise.
        frameSize = channelNum == 2 ? 4096 : 2048;
        this.channels = channelNum;
        this.bitRate = bitrate;
        this.sampleRate = srate;
    }

    protected final String getOutputPath() {
        return this.outputPath;
    }
    protected  final void resetFrameCount(){
        frameCount=0;
    }

    protected final void markTime() {
        this.lastNanoTime = System.nanoTime();
    }

    public int getBitRate() {
        return this.bitRate;
    }

    public int getChannels() {
        return this.channels;
    }

    /**
     * Returns 0 before the first accepted frame. Otherwise it returns ptsOffset plus the
     * nanoseconds since the last push; at 44100 Hz, 10 frames give about 232,199,550 ns plus the
     * time elapsed since then.
     */
    public long getCurrentPTSNS() {
        synchronized (this.timeLock) {
            return frameCount == 0 ? 0 : System.nanoTime() - this.lastNanoTime + this.ptsOffset ;
        }
    }

    public int getFrameSize() {
        return this.frameSize;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public boolean isRecording() {
        return recording.get();
    }

    public void prepare() {
        synchronized (this) {
            // Repeated prepare calls do nothing until stop clears prepared, after which the next
            // call builds a new encoder, path and thread.
            if (!this.prepared) {
                this.outputPath =FileCleaner.generateOutputPath("m4a");
                this.encoder = new AudioEncoder();
                this.encoder.init(this.sampleRate, this.channels, this.bitRate, this.outputPath);
                this.encoder.start();
                this.prepared = true;

                // Gives one frame's duration of 1024 samples. At 44100 Hz, 1024/44.1 ≈ 23.22 ms,
                // times 1000 ≈ 23,220 µs, and the next line scales this to about 23,219,955 ns.
                this.frameDurationNs = ((float) (1024 / (((float) this.sampleRate) / 1000))) * 1000;
                this.frameDurationNs = this.frameDurationNs * 1000;
                encodeThread = new AudioEncodeThread(this);
            }
        }
    }
    
    public void pushAudioData(byte[] data) {
        // firstTimeUs is taken in microseconds from the wall clock on the first call, even if that
        // frame is then rejected.
        if (this.firstTimeUs == -1) {
            this.firstTimeUs = System.currentTimeMillis() * 1000;
        }
        // Frames are silently dropped when not recording, when null, or when their length differs
        // from frameSize.
        if (isRecording() && data != null && data.length == this.frameSize) {
        	long tmpTime=System.currentTimeMillis();
            synchronized (this.timeLock) {
                frameCount++;
                this.ptsOffset =(long)(this.frameDurationNs * frameCount);
                
                this.lastNanoTime = System.nanoTime();
            }
            // Data is copied so the caller may reuse its buffer after this call returns.
            byte[] renderCopy = new byte[data.length];
            System.arraycopy(data, 0, renderCopy, 0, data.length);
            this.dataQueue.add(new TimedAudioChunk(tmpTime, renderCopy));
        }
    }

    /**
     * 如果正在录制,则先停止录制.
     */
    public void release() {
        if (isRecording()) {
            stop();
        }
        // Clears the path, so getOutputPath returns null afterwards.
        this.outputPath = null;
    }

    public void setOnAudioLineStartedListener(onAudioLineStartedListener l) {
        this.startedListener = l;
    }

	public void start() {
        if (!this.prepared) {
            prepare();
        }
        // Calling start while already recording does nothing, so the thread is never started
        // twice.
        if (!recording.get()) {
            encodeThread.start();
            recording.set(true);
            
            // Resetting the count makes getCurrentPTSNS report 0 until the first frame is
            // accepted. The listener then runs on the caller's thread, after recording is set.
            frameCount=0;
            if(this.startedListener!=null){
            	this.startedListener.onStarted(this);
            }
        }
    }

    /**
     * stop 后返回文件的路径, 文件不存在则返回null.
     */
    public String stop() {
        if (recording.get()) {
            try {
                recording.set(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Released once on each change from recording to stopped.
                this.writeSemaphore.release();
            }
        }
        if (this.encoder != null) {
            this.encoder.stop();
            this.encoder.release();
            this.encoder = null;
            this.prepared = false;
        }
        frameCount=0;
        // 等待线程停止.
        if(encodeThread!=null){
            try {
            	// Waits for the encode thread to finish. If the thread was never started, join
            	// returns at once.
            	encodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        // The path is returned only if the encoder actually produced a file there.
        if (FileCleaner.exists(this.outputPath)) {
            return this.outputPath;
        }
        return null;
    }
}
