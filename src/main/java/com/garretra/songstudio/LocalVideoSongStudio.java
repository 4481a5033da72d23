/*
 * Records a sung take with video through two linked audio graphs, and later replays or saves it
 * from two raw PCM files. While recording, the speaker pulls from mixer1, whose song bus reads the
 * decoder and whose record bus reads the mic. mix1Callback copies both streams into fifo and fifo1
 * and into double buffers for the song and record files. The encoder pulls from mixer, whose
 * mixCallbackRT drains those same fifos, so the fifos are the only link between playback and
 * encoding. Preview reopens both files read-only and feeds mixer1 from the song file and from
 * stub, shifted by totalDelayPos. Nodes report completion to flistener, which counts finishes,
 * closes the files and sets Stopped.
 */
package com.garretra.songstudio;

import android.app.Service;
import android.os.Handler;
import android.util.Log;

import cn.symetix.aichang.rtmpclient.LocalAudioPubChannel;
import cn.symetix.aichang.rtmpclient.LocalVideoPubChannel;
import cn.symetix.aichang.rtmpclient.PubInterface;
import cn.symetix.aichang.rtmpclient.RtmpClientManager2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalVideoSongStudio extends BaseSongStudio {
    static public final String TAG = "SongStudio";
    static {
        // Runs once when the class is initialized; if the library file is missing from the app's
        // private libs directory, System.load throws and the class cannot be used.
        System.load(AppContext.getInstance().getDir("libs", Service.MODE_PRIVATE).getAbsolutePath() + "/aichang_so_1.0.0/libffmpeg_jni.so");
    }

    /**
     * Set by initInOutVideo; initRtmpClient passes these sizes to startLocalFile, so they must be
     * set before record() is called.
     */
    private int mWidth, mHeight;
    private int mOutWidth, mOutHeight;
    /**
     * Byte offset of the recording relative to the song file, derived by setDelay from
     * totalDelayTime. A negative value makes the record bus play silence until the song pointer
     * passes -totalDelayPos.
     */
    private long totalDelayPos;

    /**
     * effect is the reverb used on mic or stub, and soundEffect is the pitch effect on the
     * decoder; both are built in the constructor and configRealTime.
     */
    AudioEffect effect;
    AudioEffect soundEffect;
    static private long MIN_DELAY_TIME = 30;

    public void initInOutVideo(int inWidth, int inHeight, int outWidth, int outHeight) {
        mWidth = inWidth;
        mHeight = inHeight;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
    }

    /**
     * Raw PCM files opened read-write by record() and read-only by preview(); flistener closes
     * them and sets them to null once the finish count is reached.
     */
    private RandomAccessFile recordRos = null;
    /**
     * Each file has a pair of buffers. A callback puts into the current one until hasCanPut
     * returns false, then flips its flag so that later blocks go to the other one.
     */
    private PreviewByteBuffer recordBuffer1 = null;
    private PreviewByteBuffer recordBuffer2 = null;
    private PreviewByteBuffer songBuffer1 = null;
    private PreviewByteBuffer songBuffer2 = null;
    private RandomAccessFile songRos = null;

    private FFAudioDecoder decoder = new FFAudioDecoder();
    private RtmpClientAudioEncoder encoder = new RtmpClientAudioEncoder();
    private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder(false);
    private RtmpClientVideoEncoder videoBlockEncoder = new RtmpClientVideoEncoder(true);

    /**
     * The speaker pulls mixer1, and the encoder pulls mixer; mic and stub take turns as mixer1's
     * record-bus input.
     */
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic();
    private AudioNodeStub stub = new AudioNodeStub();

    /**
     * Bus indexes shared by both mixers; the callbacks also use them to choose a fifo, with bus 0
     * mapping to fifo and any other bus to fifo1.
     */
    public static final int songBus = 0;
    public static final int recordBus = 1;

    /**
     * Each holds ten seconds of 24K bytes, as sized in configRealTime; fifo carries song audio and
     * fifo1 carries voice.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;

    boolean isHeadPhone = false;
    boolean isRealTime = false;
    long skipTime = 0; // < 0 mic is prior; > 0 decoder is prior
    boolean isTimeAdjusted = false;
    /**
     * Counts the mic frames mix1Callback sees while recording, including skipped ones; getDuration
     * converts this count to milliseconds.
     */
    long totalFrame = 0;
    /**
     * Sum of the frames stubCallback returns while Saving.
     */
    long savedFrame = 0;
    /**
     * Mic frames still to be dropped. It is decremented by whole callback lengths, so it can end
     * slightly below zero.
     */
    long skipFrame = 0;
    /**
     * Gates whether stopNoCallback moves the studio to Stopped.
     */
    boolean imStop = true;
    /**
     * Set once record() starts the nodes; mix1Callback and micCallback write mic data only while
     * it is true.
     */
    boolean isReady = false;

    public static enum SongStudioMod {
        Normal, Perform
    }

    public SongStudioMod mMod = SongStudioMod.Normal;

    public String recordFifoFileURL = AppContext.getTmpDir() + "/recorFifo.mp4";
    File outputFile = new File(recordFifoFileURL);
    FileOutputStream fos = null;

    /**
     * mixedSong starts as a clone of song, or as an empty Song if cloning fails. configRealTime
     * wires the graph once, and those links hold until record, preview or play change them.
     */
    public LocalVideoSongStudio(Song song, boolean isRealTime) {
        effect = new AudioEffect();
        this.song = song;
        try {
            mixedSong = (Song) song.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
            mixedSong = new Song();
        }
        this.isRealTime = isRealTime;
        configRealTime();
    }

    @Override
    public void setSkipTime(long time) {

    }

    /**
     * Acts only on the headphone key and only while Recording; the value must be a Boolean.
     * mixer1's record bus, which feeds the speaker, is enabled only when real-time mode and
     * headphones are both on; every other combination disables it.
     */
    @Override
    public void onValueChanged(String key, Object value) {
        if (status == SongStudioStatus.Recording && key.equals("headphone")) {
            isHeadPhone = (Boolean) value;
            if (isHeadPhone) {
                mic.changeVoicePlayBack(1);
            } else {
                mic.changeVoicePlayBack(0);
            }
            Log.d("luoleionvaluechanged", "headPhone: " + isHeadPhone + "; isRealTime: " + isRealTime);
            if (!isRealTime) {
                mixer1.disableBus(recordBus, true);
            } else {
                if (!isHeadPhone) {
                    mixer1.disableBus(recordBus, true);
                } else {
                    mixer1.disableBus(recordBus, false);
                }
            }
        }
    };

    /**
     * Stops the current mode, empties both fifos and reopens both PCM files read-only, with the
     * song at its start.
     */
    public void preview() {
        stop();
        fifo.clear();
        fifo1.clear();
        effect.reset();
        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(RecordFilePath, "r");
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            if (songRos != null) {
                songRos.close();
            }
            songRos = new RandomAccessFile(songPcmFilePath, "r");
            songRos.getChannel().position(0);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        Log.d(TAG, "totaldealyTime: " + totalDelayTime);
        // setDelay needs recordRos, so it runs after the reopen; it places the recording relative
        // to song position 0.
        if (totalDelayTime != 0) {
            setDelay(totalDelayTime, true);
        }
        // Status is set before enableEffect, because enableEffect attaches the effect to stub
        // rather than mic only when the status is Previewing.
        status = SongStudioStatus.Previewing;
        Log.d(TAG, "status: " + status + "; preview");
        enableEffect(EffectEnable);
        mic.attachEffect(null);

        // stub replaces mic on the record bus and reads the recording through stubCallback. The
        // song bus has no input node, so mix1Callback fills it from songRos.
        mixer1.setInputNode(recordBus, stub);
        stub.setRenderCallback(0, stubCallback);

        mixer1.disableBus(recordBus, false);
        mixer1.setRenderCallback(songBus, mix1Callback);
        // With the record-bus callback cleared, mix1Callback serves only the song bus during
        // preview.
        mixer1.setRenderCallback(recordBus, null);

        mixer1.setInputNode(songBus, null);

        speaker.prepare();
        speaker.startNode();

    }

    /**
     * A stopped speaker restarts the whole preview from the beginning; a running one is only
     * paused.
     */
    public void previewPause() {
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.pause();
        }
    }

    /**
     * Same rule as previewPause: restart when the speaker is stopped, otherwise resume it.
     */
    public void previewPlay() {
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.play();
        }
    }

    /**
     * Starts a new take. It truncates both PCM files, arms the double buffers and starts the
     * publisher and decoder; mic and encoder start later, on the speaker's first marker.
     */
    @Override
    public void record() {
        // Reset so that pushVideoData accepts the first frame of the new take.
        lastPlayTime = 0;

        try {

            File songFile = new File(songPcmFilePath);
            if (songFile.exists()) {
                songFile.delete();
            }

            File recordFile = new File(RecordFilePath);
            if (recordFile.exists()) {
                recordFile.delete();
            }
            // If opening a file fails, the exception is caught and the buffer fields keep their
            // earlier values.
            songRos = new RandomAccessFile(songPcmFilePath, "rw");
            recordRos = new RandomAccessFile(RecordFilePath, "rw");
            // Each buffer is 2 * 256 * 1000 = 512000 bytes and is bound to its file.
            recordBuffer1 = new PreviewByteBuffer(2 * 256 * 1000, recordRos);
            recordBuffer2 = new PreviewByteBuffer(2 * 256 * 1000, recordRos);
            songBuffer1 = new PreviewByteBuffer(2 * 256 * 1000, songRos);
            songBuffer2 = new PreviewByteBuffer(2 * 256 * 1000, songRos);
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The status must be Recording before initRtmpClient, because that method passes
        // onlyPlayBack as false only in this state.
        status = SongStudioStatus.Recording;

        try {
            initRtmpClient();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Outside real-time mode, the voice is kept off mixer1's record bus from the start;
        // onValueChanged applies the same rule when headphones change.
        if (!isRealTime) {
            mixer1.disableBus(recordBus, true);
        }

        fifo.clear();
        fifo1.clear();
        effect.reset();
        // With totalFrame at zero, getDuration reports the decoder's duration until mic frames
        // arrive.
        totalFrame = 0;

        // mixer's song bus has no input node and gets fifo data through mixCallbackRT, the same
        // callback configRealTime gave its record bus.
        mixer1.setInputNode(songBus, decoder);
        mixer.setInputNode(songBus, null);
        mixer.setRenderCallback(songBus, mixCallbackRT);

        decoder.setMod(mMod);
        if (song != null) {
            decoder.setDataSource(song.fileURL, sd_24K);
        }
        decoder.reset();
        decoder.attachEffect(soundEffect);
        decoder.startNode();
        // mAudioInput comes from initRtmpClient above; if that call threw, this uses whatever
        // channel was set before.
        encoder.setPubChannel(mAudioInput);

        if (mVideoInput != null) {
            videoencoder.setPubChannel(mVideoInput);

            // The video encoder is stopped before it starts, so a retry begins a fresh run.
            videoencoder.stopNode();
            videoencoder.startNode();
        }

        mic.setRecordException(mRecordException);
        mic.reset();

        enableEffect(EffectEnable);
        stub.attachEffect(null);

        // The graph starts only if the status is still neither Previewing nor Stopped at this
        // point.
        if (status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped) {
            mixer1.setInputNode(recordBus, mic);

            // Aligns voice with song. A positive skipTime drops that many milliseconds of mic
            // frames in mix1Callback. A negative one puts zero bytes ahead of the voice in fifo1;
            // for example, -100 puts 100 ms of silence before the voice the encoder reads.
            if (skipTime > 0) {
                skipFrame = sd_24K.getSamples(skipTime);
            } else if (skipTime < 0) {
                byte[] noise = new byte[sd_24K.getByteSize(-skipTime)];
                fifo1.write(noise, noise.length);
            }
            Log.d(TAG, "skipTime: " + skipTime);
            isReady = true;
            speaker.prepare();
            mic.prepare();
            speaker.startNode();
            // The mic, cutBuffer and the encoder start only on the speaker's first marker, and
            // only if the status has not become Previewing or Stopped by then.
            speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {

                @Override
                public void onMarkerFirst(int time) {
                    if (status == SongStudioStatus.Previewing || status == SongStudioStatus.Stopped) {
                        return;
                    }
                    Log.d(TAG, "setOnMarkerListen: status " + status);
                    mic.startNode();
                    mic.cutBuffer(time);
                    encoder.startNode();
                }
            });
        }
    }

    /**
     * Reads the status once so that the switch and the later check use the same snapshot. During
     * preview it stops the speaker without its finish callback.
     */
    private void stopNoCallback() {
        SongStudioStatus status = this.status;
        closeFile();
        switch (status) {
            case Previewing:
                speaker.stopNoCallback();
                break;
            default:
                break;
        }
        if (imStop) {
            this.status = SongStudioStatus.Stopped;
        }
    }

    public void save() {

    }

    /**
     * flip sets the limit to the bytes put so far and the position to 0; the write appends them at
     * the channel's current position; clear empties the buffer for reuse. Null buffers are
     * skipped.
     */
    @Override
    public void saveBuffer() {
        // All four writes share one try, so an IOException leaves the remaining buffers unwritten.
        try {
            if (recordBuffer1 != null) {
                recordBuffer1.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                recordBuffer1.getByteBuffer().clear();
            }
            if (recordBuffer2 != null) {
                recordBuffer2.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                recordBuffer2.getByteBuffer().clear();
            }

            if (songBuffer1 != null) {
                songBuffer1.getByteBuffer().flip();
                songRos.getChannel().write(songBuffer1.getByteBuffer());
                songBuffer1.getByteBuffer().clear();
            }
            if (songBuffer2 != null) {
                songBuffer2.getByteBuffer().flip();
                songRos.getChannel().write(songBuffer2.getByteBuffer());
                songBuffer2.getByteBuffer().clear();
            }

        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns false until all four buffers exist, and after that true while any of them reports
     * isWriting.
     */
    @Override
    public boolean isWritingByteBuffer() {
        if (recordBuffer1 != null && recordBuffer2 != null && songBuffer1 != null && songBuffer2 != null) {
            return recordBuffer1.isWriting || recordBuffer2.isWriting || songBuffer1.isWriting || songBuffer2.isWriting;
        } else
            return false;
    }

    /**
     * Feeds mixer, and through it the encoder, from fifo on bus 0 or fifo1 on bus 1. Outside
     * Recording and Paused, it returns frameLength and leaves data untouched.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int frameLength) {
            AudioWrapBuffer fifo = bus == 0 ? LocalVideoSongStudio.this.fifo : LocalVideoSongStudio.this.fifo1;
            int ret = frameLength;
            if (status == SongStudioStatus.Recording || status == SongStudioStatus.Paused) {
                // wait until enough data is buffered for this frame
                while ((decoder.getStatus() != FFAudioDecoder.Stopped || decoder.getBufferUsedSize() >= mixerFrameSize * frameLength)
                        && (fifo.contentSize()) < mixerFrameSize * frameLength
                        && status == SongStudioStatus.Recording) {
                    // Sleeps half a callback's duration per pass. The wait ends when the fifo
                    // holds a full callback (for instance 4096 bytes for 1024 frames with
                    // mixerFrameSize 4), when the decoder has stopped and holds less than that, or
                    // when the status leaves Recording.
                    long ms = mixer.getOutputStreamFormat().getMillsByFrame(frameLength);
                    try {
                        Thread.sleep(ms / 2);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                int r = fifo.read(data, mixerFrameSize * frameLength);
                // A short read while Recording means the song has run dry, so mic and speaker are
                // stopped synchronously and the take ends. In Paused there is no wait and no stop;
                // whatever the fifo has is returned.
                ret = r / mixerFrameSize;
                if (ret < frameLength && status == SongStudioStatus.Recording) {
                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();
                }
            }
            return ret;
        }
    };

    /**
     * true means the first buffer of the pair is the current one.
     */
    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;
    /**
     * Per-bus callback of mixer1, returning the frame count it accepted or read.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] data, int frameLength) {
            int ret = frameLength;
            if (status == SongStudioStatus.Recording) {
                AudioWrapBuffer fifo = bus == 0 ? LocalVideoSongStudio.this.fifo : LocalVideoSongStudio.this.fifo1;
                if (bus == recordBus) {
                    // Before the mic is running and ready, mic frames are neither counted nor
                    // stored, and frameLength is returned.
                    if (mic.isRunning && isReady) {
                        totalFrame += frameLength;
                        if (skipFrame > 0) {
                            skipFrame -= frameLength;
                        } else {
                            Log.d(TAG, "write fifo1 ret = " + frameLength);
                            int r = fifo.write(data, frameLength * mixer1.getSampleSize());
                            ret = r / mixer1.getSampleSize();
                        }
                    }
                } else if (bus == songBus) {
                    // Song frames go to fifo for the encoder and to the current song buffer for
                    // the song file.
                    int r = fifo.write(data, frameLength * mixer1.getSampleSize());
                    ret = r / mixer1.getSampleSize();

                    // When the current buffer cannot take the block, the flag switches so the next
                    // block goes to the other buffer.
                    if (songBufferBus1) {
                        if (songBuffer1 != null && !songBuffer1.hasCanPut(data, 0, frameLength * mixer1.getSampleSize())) {
                            songBufferBus1 = false;
                        }
                    } else {
                        if (songBuffer2 != null && !songBuffer2.hasCanPut(data, 0, frameLength * mixer1.getSampleSize())) {
                            songBufferBus1 = true;
                        }
                    }
                    Log.d(TAG, "songBus write ret: " + ret);
                }
            } else if (status == SongStudioStatus.Previewing || status == SongStudioStatus.Saving) {
                Log.d(TAG, "mix1Callback");
                // seekPos is set only by seekToPosition and consumed once here, on the render
                // thread. A negative value means no seek is pending.
                if (seekPos >= 0) {
                    try {
                        Log.d(TAG, "totalDelayPos :" + totalDelayPos);
                        // Both positions are rounded down to a multiple of 4. For example, seekPos
                        // 1003 with totalDelayPos 480 puts the record file at 1480 and the song
                        // file at 1000.
                        recordRos.getChannel().position((seekPos + totalDelayPos) / 4 * 4);
                        songRos.getChannel().position(seekPos / 4 * 4);
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    seekPos = -1;
                }
                int r = frameLength;
                try {
                    if (bus == recordBus) {
                        // While the delay is still ahead of the song, a full frame of zeros is
                        // returned. For example, with totalDelayPos -4800 and the song pointer at
                        // 1000, the sum is -3800, so recordRos is not read.
                        if (songRos.getFilePointer() + totalDelayPos >= 0) {
                            r = recordRos.read(data, 0, frameLength * mixer1.getSampleSize());
                        } else {
                            r = frameLength * mixer1.getSampleSize();
                            for (int i = 0; i < data.length; i++) {
                                data[i] = 0;
                            }
                        }
                    } else if (bus == songBus) {
                        r = songRos.read(data, 0, frameLength * mixer1.getSampleSize());
                    }

                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Log.d(TAG, "mix1Callback read ret: " + r + "; busNum: " + bus);
                // read returns -1 at end of file, which becomes zero frames.
                if (r < 0) {
                    ret = 0;
                } else {
                    ret = r / mixer1.getSampleSize();
                }
            }
            return ret;
        }
    };

    FFAudioDecoder.DecodeListener decodeListener = new FFAudioDecoder.DecodeListener() {

        @Override
        public void onStatusChanged(FFAudioDecoder node) {

        }
    };
    /**
     * While recording and ready, puts each mic block into the current record buffer and flips to
     * the other buffer when it is full; it always returns length unchanged.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] data, int length) {
            if (status == SongStudioStatus.Recording && isReady) {
                if (recordBufferBus1) {
                    if (recordBuffer1 != null && !recordBuffer1.hasCanPut(data, 0, length * mixer1.getSampleSize())) {
                        recordBufferBus1 = false;
                    }
                } else {
                    if (recordBuffer2 != null && !recordBuffer2.hasCanPut(data, 0, length * mixer1.getSampleSize())) {
                        recordBufferBus1 = true;
                    }
                }

            }
            return length;
        }
    };

    /**
     * Serves mixer1's record bus when stub is its input, in preview and saving. In other states it
     * returns length and leaves data untouched.
     */
    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] data, int length) {
            int ret = length;
            Log.d(TAG, "stubCallback: " + status);
            if (status == SongStudioStatus.Saving) {
                int r = 0;
                try {
                    // The bytes read are pushed through fifo1 and then read back, so anything
                    // already queued there, such as a silence prefix, comes out first.
                    r = recordRos.read(data, 0, mixerFrameSize * length);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (r > 0)
                    fifo1.write(data, r);
                r = fifo1.read(data, mixerFrameSize * length);
                ret = r / mixerFrameSize;
                Log.d(TAG, "stubCallback read: " + ret + "; frames: " + length);
                savedFrame += ret;

            } else if (status == SongStudioStatus.Previewing) {

                int r = length;
                try {
                    // Uses the same delay rule as mix1Callback's record path, filling the frame
                    // with zeros until the song pointer passes -totalDelayPos.
                    if (songRos.getFilePointer() + totalDelayPos >= 0) {
                        r = recordRos.read(data, 0, length * mixer1.getSampleSize());
                    } else {
                        r = length * mixer1.getSampleSize();
                        for (int i = 0; i < data.length; i++) {
                            data[i] = 0;
                        }
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (r < 0) {
                    ret = 0;
                } else {
                    ret = r / mixer1.getSampleSize();
                }
            }
            return ret;
        }
    };

    /**
     * Number of finish notifications counted since the last completed stop; savingQuitCount is the
     * threshold used while Saving.
     */
    int finishFlag = 0;
    public int savingQuitCount = 3;
    /**
     * Passes each node interrupt to the studio's listener, with this studio as the source.
     */
    AudioNode.InterruptListener interruptlistener = new AudioNode.InterruptListener() {
        @Override
        public void onInterrupted(AudioNode node, AudioNode.InterruptAction action) {
            if (LocalVideoSongStudio.this.onInterruptListener != null) {
                LocalVideoSongStudio.this.onInterruptListener.OnInterrupted(LocalVideoSongStudio.this, action);
            }
        }
    };
    /**
     * Handler() binds to the looper of the constructing thread, so the studio must be built on a
     * thread that has one.
     */
    private Handler mHandler = new Handler();
    private long mBeginSave = 0;
    /**
     * Counts finishes from the decoder, mic, speaker, audio encoder and video encoder. The
     * threshold is 2 in Previewing, savingQuitCount in Saving and 4 otherwise; when the count
     * reaches it, the count resets, the listener is notified, both files are closed and the status
     * becomes Stopped.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {

        @Override
        public void onFinished(AudioNode node) {
            Log.d(TAG, "onFinished status = " + status + " :" + node.getClass() + "; type: " + node.getType());
            Log.d("luoleisave", "onFinished status = " + status + " :" + node.getClass() + "; type: " + node.getType());
            Log.d("luoleisave", "end finishFlag: " + finishFlag);
            int quit = 4;
            switch (status) {
                case Previewing:
                    quit = 2;
                    break;
                case Saving:
                    quit = savingQuitCount;
                    break;
                default:
                    break;
            }
            switch (node.getType()) {
                case AudioNodeType_Decoder:
                case AudioNodeType_Mic:
                case AudioNodeType_Speaker:
                    finishFlag++;
                    break;
                case AudioNodeType_Encoder:
                    // If the audio encoder finishes during Recording, the double buffers are
                    // flushed to the files and the publisher is stopped before the finish is
                    // counted.
                    if (status == SongStudioStatus.Recording) {
                        saveBuffer();
                        stopRtmpClient();
                    }
                    finishFlag++;
                    break;
                case VideoNodeType_Encoder:
                    // The video encoder stops the publisher in every status, then repeats the
                    // flush and stop when Recording.
                    stopRtmpClient();
                    if (status == SongStudioStatus.Recording) {
                        saveBuffer();
                        stopRtmpClient();
                    }
                    finishFlag++;
                    break;
                default:
                    break;
            }
            Log.d("luoleisave", "save end: " + (System.currentTimeMillis() - mBeginSave));
            if (finishFlag == quit) {
                finishFlag = 0;
                Log.d("luoleisave", "save end: " + (System.currentTimeMillis() - mBeginSave));
                if (onFinishListener != null) {
                    Log.d(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(LocalVideoSongStudio.this);
                }
                try {
                    if (recordRos != null) {
                        recordRos.close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    recordRos = null;
                }
                try {
                    if (songRos != null) {
                        songRos.close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    songRos = null;
                }

                LocalVideoSongStudio.this.status = SongStudioStatus.Stopped;
            }

        }
    };
    /**
     * Every node and every byte/millisecond conversion in the class uses sd_24K.
     */
    StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
    StreamDescription sd_44K = new StreamDescription(44100, 2, 1);

    /**
     * Local publish channels, created and replaced by initRtmpClient.
     */
    private PubInterface mAudioInput = null;
    private PubInterface mVideoInput = null;
    /**
     * Remembers the last enableEffect choice so that preview and record can reapply it.
     */
    private boolean EffectEnable = false;

    /**
     * Called once, from the constructor: it registers listeners, builds the effects and links the
     * nodes.
     */
    void configRealTime() {
        decoder.setFinishListener(flistener);
        decoder.setDecodeListener(decodeListener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        encoder.setInterruptListener(interruptlistener);
        mic.setFinishListener(flistener);

        effect.attachEffect("reverb");// 设置效果器的种类
        effect.setEffectParam(1);// 设置效果器的参数
        soundEffect = new AudioEffect();
        soundEffect.attachEffect("pitch");// 设置效果器的种类
        soundEffect.setPitch(0);

        mic.attachEffect(effect);

        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);

        // mixer1 has two buses, and both start with mix1Callback; preview later clears the record
        // bus's callback.
        mixer1.setOutputStreamFormat(sd_24K);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(songBus, mix1Callback);
        mixer1.setRenderCallback(recordBus, mix1Callback);

        mixer.setOutputStreamFormat(sd_24K);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(recordBus, mixCallbackRT);

        // Bytes per frame of mixer output; every fifo byte count is a frame count multiplied by
        // this value.
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(sd_24K);
        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(0, mixer1);

        encoder.setInputNode(0, mixer);
        // The latency-based size is replaced by one second of 24K bytes, so each fifo holds ten
        // seconds.
        latency = sd_24K.getByteSize(speaker.getLatency() + mic.getLatency());
        latency = sd_24K.getByteSize(1 * 1000L);
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);

    }

    /**
     * Builds local audio and video channels, stops and replaces any earlier ones, then starts the
     * manager and local-file output at mixedSong.recordFileURL. record() catches anything this
     * throws.
     */
    public void initRtmpClient() throws Exception {

        boolean bAudio = true;
        boolean bVideo = true;
        LocalAudioPubChannel aChannel = null;
        LocalVideoPubChannel vChannel = null;

        aChannel = new LocalAudioPubChannel("local", null);
        aChannel.setSid(2);
        aChannel.setCid(2);

        vChannel = new LocalVideoPubChannel("local", null);
        vChannel.setOutQuality(-1, 0);
        vChannel.setSid(2);
        vChannel.setCid(2);

        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
        if (bAudio && aChannel != null) {
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput = null;
            }
            aChannel.updateManager(manager);
            mAudioInput = aChannel;
            aChannel.startChannel();
        }

        if (bVideo && vChannel != null) {
            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput = null;
            }
            vChannel.updateManager(manager);
            mVideoInput = vChannel;
            vChannel.startChannel();
        }

        manager.startManager();
        // onlyPlayBack is false only when the status is Recording at the time of the call.
        boolean onlyPlayBack = true;
        if (status == SongStudioStatus.Recording) {
            onlyPlayBack = false;
        }
        manager.startLocalFile(mixedSong.recordFileURL, mWidth, mHeight, mOutWidth, mOutHeight, onlyPlayBack);
    }

    /**
     * Stops both channels if they are set, but keeps the references; then it closes the manager's
     * connection and local file. flistener and stop can both call it during one take.
     */
    public void stopRtmpClient() {
        if (mAudioInput != null) {
            mAudioInput.stop();
        }
        if (mVideoInput != null) {
            mVideoInput.stop();
        }
        RtmpClientManager2.getInstance().stopConnect(-1);
        RtmpClientManager2.getInstance().stopLocalFile();
    }

    FileOutputStream mFile = null;
    FileOutputStream mFile2 = null;
    FileOutputStream mFile3 = null;

    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    /**
     * Closes one stream and logs any IOException.
     */
    private void closeFile(FileOutputStream file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Closes each debug stream that is set; the fields keep their references afterward.
     */
    private void closeFile() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (mFile2 != null) {
            try {
                mFile2.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (mFile3 != null) {
            try {
                mFile3.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Stops according to a snapshot of the status. Only a forced stop sets Stopped here; otherwise
     * the status changes once flistener has counted enough finishes.
     */
    private void stop(boolean force) {
        SongStudioStatus status = this.status;
        closeFile();
        switch (status) {
            case Previewing:
                speaker.stopNode();
                break;
            case Recording:
            case Paused:
                stopRtmpClient();
                speaker.stopNode();
                decoder.stopNode();
                mic.stopNode();
                if (!force) {
                    // Without force, the encoder flushes pending audio; with force, it stops right
                    // away.
                    encoder.stop(RtmpClientAudioEncoder.STOP_FLUSH);
                } else {
                    encoder.stop(RtmpClientAudioEncoder.STOP_RIGHTNOW);
                }
                videoencoder.stopNode();
                if (mAudioInput != null) {
                    mAudioInput.stop();
                }
            // Recording and Paused fall through to this empty default.
            default:
                break;
        }
        if (force) {
            this.status = SongStudioStatus.Stopped;
        }
    }

    @Override
    public void stop() {
        stop(false);
    }

    /**
     * The forced stop makes the status Stopped at once. record() then calls enableEffect, which
     * attaches this fresh reverb to the mic when effects are enabled.
     */
    @Override
    public void retry() {
        stop(true);
        effect = new AudioEffect();
        effect.attachEffect("reverb");
        record();
    }

    public void prepareForPlay() {
        speaker.prepare();
        decoder.prepare();
    }

    /**
     * Plays a file straight from the decoder to the speaker, bypassing both mixers; it replaces
     * mixer1 as the speaker's input node.
     */
    public void play(final String path) {
        status = SongStudioStatus.Previewing;
        decoder.prepare();
        decoder.setDataSource(path, sd_24K);
        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(0, decoder);
        speaker.prepare();
        decoder.startNode();
        speaker.startNode();
    }

    /**
     * Byte sizes that configRealTime sets once.
     */
    int latency = 0;
    int mixerFrameSize = 0;

    /**
     * Chooses the node by status: stub while Previewing or Saving, and mic in every other state.
     * mic.enableEffect is called in all cases.
     */
    @Override
    public void enableEffect(boolean enabled) {
        AudioNode mix = null;
        switch (status) {
            case Previewing:
            case Saving:
                mix = stub;
                break;
            case Recording:
            default:
                mix = mic;
                break;
        }
        EffectEnable = enabled;
        if (enabled) {
            mix.attachEffect(effect);
        } else {
            mix.attachEffect(null);
        }
        mic.enableEffect(enabled);
    }

    /**
     * Every type takes the same path, and type is used as the bus index on both mixers and the
     * mic.
     */
    @Override
    public void setVolume(int type, float volume) {
        switch (type) {
            case 1:
            default:
                mixer.setInputVolume(type, volume);
                mixer1.setInputVolume(type, volume);
                mic.setInputVolume(type, volume);
                break;
        }
    }

    @Override
    public void setEffectParam(int param) {
        // Parameter 4 turns the effect off; any other value enables it and applies the value to
        // both effect and mic.
        if (param == 4) {
            enableEffect(false);
        } else {
            enableEffect(true);
            effect.setEffectParam(param);
            mic.setEffectParam(param);
        }
    }

    @Override
    public long getDuration() {
        // Until any mic frame is counted, this is the decoder's duration times 1000; after that,
        // totalFrame converted to milliseconds.
        return totalFrame == 0 ? (long)(decoder.getDuration() * 1000) : sd_24K.getMillsByFrame(totalFrame);
    }

    long lastPlayTime = 0;
    /**
     * Acts only while Recording. Each frame is stamped with the speaker's total playback time and
     * is dropped unless that time is later than the last pushed one; only data, the time and sync
     * reach the encoder.
     */
    public void pushVideoData(byte[] data, int offset, int dataLen, int encType, int ignoreVideo, long timeout, boolean sync) {
        if (videoencoder != null && status == SongStudioStatus.Recording) {
            long sec = getTotalPlaybackTime();
            if (sec - lastPlayTime > 0) {
                videoencoder.pushVideo(data, sec, sync);
                lastPlayTime = sec;
            }
        }
    }

    /**
     * Returns null when there is no video encoder.
     */
    public byte[] getPauseData() {
        return videoencoder != null ? videoencoder.getPauseHolder() : null;
    }

    @Override
    public long getCurrentPlaybackTime() {
        return speaker.getCurrentPlaybackTime();
    }

    public long getTotalPlaybackTime() {
        return speaker.getTotalPlaybackTime();
    }

    /**
     * The four file getters return 0 when the file is closed or on IOException.
     */
    public long getSongRosLength() {
        try {
            if (songRos != null)
                return songRos.length();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    public long getSongRosPointer() {
        try {
            if (songRos != null)
                return songRos.getFilePointer();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    public long getRecordRosLength() {
        try {
            if (recordRos != null)
                return recordRos.length();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;

    }

    public long getRecordRosPointer() {
        try {
            if (recordRos != null)
                return recordRos.getFilePointer();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * Converts using the 24K format shared by all nodes.
     */
    public long getMillsByByte(long byteNum) {
        return sd_24K.getMillsByByte(byteNum);
    }

    /**
     * Seeks the decoder by seconds; the PCM files are not moved.
     */
    public void seek(double sec) {
        decoder.seek(sec);
    }

    private int seekPos = -1;

    /**
     * Only when pos + totalDelayPos lies within 0 and the record file's length is pos stored in
     * seekPos, for mix1Callback to apply. For example, pos 1000, delay 480 and length 10000 are
     * stored.
     */
    public void seekToPosition(int pos) {
        try {
            if (recordRos != null) {
                if ((pos + totalDelayPos) > recordRos.length()) {
                    pos = (int)(recordRos.length() - totalDelayPos);
                } else if (pos + totalDelayPos < 0) {
                    pos = 0;
                } else {
                    seekPos = pos;
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Log.d(TAG, "PositionseekToPosition" + pos);
    }

    /**
     * Runs only while recordRos is open; needResetPlay does not change the steps.
     */
    @Override
    public void setDelay(long delaytime, boolean needResetPlay) {
        if (recordRos != null) {
            totalDelayTime = delaytime;
            totalDelayPos = sd_24K.getByteSize(totalDelayTime);
            Log.d(TAG, "seek totalDelayPos :" + totalDelayPos);
            Log.d(TAG, "seekDelayTime :" + delaytime);
            Log.d(TAG, "totalDelayTime :" + totalDelayTime);

            try {
                synchronized (recordRos) {
                    // The record file goes to the song pointer plus the delay, rounded down to a
                    // multiple of 4, or to 0 when that sum is negative.
                    long pos = songRos.getFilePointer() + totalDelayPos;
                    if (pos < 0) {
                        recordRos.seek(0);
                    } else {
                        recordRos.seek(pos / 4 * 4);

                    }
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    @Override
    public void setPitch(int pitch) {
        // soundEffect is the pitch effect attached to the decoder in record().
        if (soundEffect != null) {
            soundEffect.setPitch(pitch);
        }
    }

    /**
     * Acts only from Recording; once the status is Paused, mixCallbackRT stops waiting and stops
     * ending the take on short reads.
     */
    @Override
    public void pause() {
        if (status == SongStudioStatus.Recording) {
            status = SongStudioStatus.Paused;
            encoder.pause();
            videoencoder.pause();
            speaker.pause();
        }
    }

    /**
     * Acts only from Paused, restarting the speaker before both encoders.
     */
    @Override
    public void resume() {
        if (status == SongStudioStatus.Paused) {
            status = SongStudioStatus.Recording;
            speaker.play();
            encoder.resume();
            videoencoder.resume();

        }
    }

    @Override
    public boolean isSinging() {
        // Reports singing when the mic's getVice value is above 2.
        int db = mic.getVice();
        Log.d("isSinging", "ret: " + db);
        return db > 2;
    }
}
