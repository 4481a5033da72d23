/*
 * Plays a wav or raw file through an Android AudioTrack in stream mode, exposed as one shared
 * instance. play stops any earlier playback, loads a fresh WavDecoder and sizes the track and
 * pcmBuffer from the track's minimum buffer. It then starts two threads: DecodeThread fills
 * pcmBuffer through decodeChunk, and PlayThread drains it into the track through writeChunk. The
 * threads hand off through pendingCount, the number of samples waiting in pcmBuffer; both methods
 * synchronize on the player and wait until the other side has emptied or filled the buffer.
 * stopPlayback sets playOver, interrupts and joins both threads, then releases the decoder and the
 * track.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.melnodex.media.decoder.Decoder;
import com.soldaren.base.log.DDLog;
import com.soldaren.util.CommonUtils;

public class WavPlayer extends BasePlayer {
    private static final String TAG = "WavPlayer";
    private AudioTrack audioTrack = null;
    private Decoder decoder;
    private short[] pcmBuffer = null;
    /**
     * pcmBuffer's length is rounded up to a multiple of this many shorts.
     */
    private static final int BLOCK_SIZE = 4096;
    /**
     * Estimated delay of audio queued in the track; getCurPos subtracts it from the decoder
     * position.
     */
    private int latencyMs = 0;
    /**
     * Samples decoded into pcmBuffer but not yet written; 0 means the buffer is free for the next
     * decode. decodeChunk sets it, and writeChunk or stopPlayback clears it.
     */
    private int pendingCount = 0;
    private boolean playOver = false;
    /**
     * Becomes true once a read returns nothing and the decoder reports end of file; it lets
     * writeChunk stop waiting and report completion.
     */
    private boolean decodeEnded = false;
    private DecodeThread decodeThread = null;
    private PlayThread playThread = null;
    private int seekPosition;
    /**
     * trackLock guards calls on audioTrack, and decoderLock guards calls on decoder and its
     * replacement.
     */
    private final Object trackLock = new Object();
    private final Object decoderLock = new Object();

    /**
     * The holder class delays creating the shared instance until getInstance first runs, relying
     * on JVM class initialization.
     */
    private static class InstanceHolder {
        public static WavPlayer INSTANCE = new WavPlayer();
    }

    public static WavPlayer getInstance() {
        return InstanceHolder.INSTANCE;
    }
    public void flush() {
        DDLog.d(TAG, "func:flush");

        if (!isPlaying()) return;

        synchronized (trackLock) {
            if (audioTrack != null) {
                try{
                    audioTrack.flush();
                }catch (IllegalStateException e){
                    DDLog.printStackTrace(e);
                }
            }
        }
    }

    public int getBitrate() {
        synchronized (decoderLock) {
            return decoder == null ? 0 : decoder.getBitrate();
        }
    }

    /**
     * While decoding continues, samples already read have not yet been heard, so latencyMs is
     * subtracted and the result is clamped at 0; for example, 3000 ms with 160 ms latency gives
     * 2840. Once decoding has ended, the decoder position is returned as it is.
     */
    public int getCurPos() {
        if (decoder == null) return 0;

        if (decodeEnded) {
            return decoder.getCurrentPosition();
        } else {
            return decoder.getCurrentPosition() - latencyMs >= 0 ? decoder.getCurrentPosition() - latencyMs : 0;
        }
    }

    public int getDuration() {
        return decoder == null ? 0 : ((WavDecoder) decoder).getDurationInMs();
    }

    public void pause() {
        DDLog.d(TAG, "func: pause");

        if (!isPlaying()) {
            return;
        }

        // State 3 is set before the track pauses; PlayThread then sits in its isPaused loop and
        // stops writing.
        setPlayState(3);

        synchronized (trackLock) {
            if (audioTrack != null) {
                try{
                    audioTrack.pause();
                }catch (IllegalStateException e){
                    DDLog.printStackTrace(e);
                }
            }
        }
    }

    public int play(String dataSource) {
        // stopPlayback sets decoder to null, so every call to play creates a new WavDecoder below.
        stopPlayback();
        playOver = false;
        int pos = dataSource.lastIndexOf(".");
        if (pos != -1) {
            final String postfix = dataSource.substring(pos + 1);
            // Case is ignored here, but WavDecoder.load matches lowercase only, so "a.WAV" passes
            // this check and then returns 3.
            if (!postfix.equalsIgnoreCase("wav") && !postfix.equalsIgnoreCase("raw")) {
                return 1;
            }

            if (decoder == null)
                decoder = new WavDecoder();

            setPlayState(1);

            int ChannelNum = 0;
            int SampleRate = 0;
            int Bitrate = 0;
            int Duration = 0;
            int SamplePerFame = 0;
            DDLog.d(TAG, "play, now load file.");
            synchronized (decoderLock) {
                // Return codes: 0 success, 1 unsupported name, 3 load or file info failure, 4
                // buffer size query failure, 5 track creation failure, 6 track start failure.
                if (decoder.load(dataSource) == -1) {
                    setPlayState(0);
                    DDLog.d(TAG, "play, load file failed");
                    return 3;
                }
                ChannelNum = decoder.getChannelNum();
                SampleRate = decoder.getSamplerate();
                Bitrate = decoder.getBitrate();
                Duration = decoder.getDuration();
                SamplePerFame = decoder.getSamplePerFrame();
                // Duration here is in whole seconds, so a file shorter than one second is
                // rejected.
                if (ChannelNum == 0 || SampleRate == 0 || Bitrate == 0 || Duration == 0) {
                    setPlayState(0);
                    DDLog.d(TAG, "play, read fileinfo failed");
                    return 3;
                }
            }
            DDLog.d(TAG, "play, finish loading file.");

            DDLog.d(TAG, "ChannelNum: " + ChannelNum + "  SampleRate: " + SampleRate + "  Bitrate: " + Bitrate + "  Duration: " + Duration + " SamplePerFame: " + SamplePerFame);

            final int channels = ChannelNum <= 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // Only an 8-bit file gets the 8-bit encoding; every other sample depth is played as
            // 16-bit.
            final int audioFormat = ((WavDecoder) decoder).getBitsPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;

            int bufferSize = 0;
            // Twice the platform minimum, measured in bytes.
            bufferSize = AudioTrack.getMinBufferSize(SampleRate, channels, audioFormat) << 1;
            if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                if (mOnErrorListener != null) mOnErrorListener.onError(WavPlayer.this, bufferSize, 0);
                setPlayState(0);
                DDLog.e(TAG, "play, AudioTrack getMinBufferSize failed");
                return 4;
            }

            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SampleRate, channels, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
                // latencyMs = bufferSize / (rate × channels) × 1000; for example, 14176 bytes at
                // 44100 Hz stereo gives 160 ms.
                latencyMs = (int) (((float) bufferSize / (SampleRate * ChannelNum)) * 1000);
            } catch (Exception e) {
                DDLog.printStackTrace(e);
                if (mOnErrorListener != null) mOnErrorListener.onError(WavPlayer.this, -1, 0);
                setPlayState(0);
                DDLog.e(TAG, "play, new AudioTrack failed");
                return 5;
            }
            DDLog.d(TAG, "audiotrack, buffersize:" + bufferSize );

            // Halving the byte size gives the number of 16-bit samples. Adding BLOCK_SIZE - 1 and
            // masking rounds up to a multiple of 4096, which works because BLOCK_SIZE is a power
            // of two; for example, 14176 bytes gives 7088, which rounds up to 8192.
            int pcmBufferSize = ((bufferSize >> 1) + BLOCK_SIZE - 1) & ~(BLOCK_SIZE - 1);
            // The existing buffer is reused when the size matches the previous play.
            if (pcmBuffer == null || pcmBuffer.length != pcmBufferSize) {
                pcmBuffer = null;
                pcmBuffer = new short[pcmBufferSize];
            }
            DDLog.d(TAG, "audiotrack, new buffersize:" + pcmBufferSize );

            setPlayState(2);
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }

            if (mAutoPlay) {
                synchronized (trackLock) {
                    try {
                        audioTrack.play();
                    } catch (IllegalStateException e) {
                        CommonUtils.umengReportError("AudioTrack.play Error! \n"+"bufferSize = " + pcmBufferSize + "\npath = " + dataSource);
                        // On this path the function returns before either thread is created.
                        return 6;
                    }
                }
                setPlayState(4);
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, 0, 1);
                }
            } else {
                setPlayState(3);
            }

            decodeThread = new DecodeThread();
            decodeThread.setName("decode_thread");
            playThread = new PlayThread();
            playThread.setName("play_thread");
            decodeThread.start();
            playThread.start();
        } else {
            return 1;
        }
        return 0;
    }

    /**
     * Only raises the flag; each thread exits at its next loop check.
     */
    public void prepareStop() {
        playOver = true;
    }

    public void release() {
        DDLog.v(TAG, "func: release");

        // Listeners are dropped only after reset has stopped playback.
        reset();
        seekPosition = 0;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnPreparedListener = null;
        mOnStateChangedListener = null;
        mOnInfoListener = null;
    }

    public void reset() {
        DDLog.v(TAG, "func: reset");
        stopPlayback();
        DDLog.d(TAG, "leave reset.");
    }

    public void resume() {
        DDLog.d(TAG, "func: resume");
        // Only a paused player resumes; if the track fails to restart, the state stays paused.
        if (!isPaused()) {
            DDLog.d(TAG, "not paused");
            return;
        }

        synchronized (trackLock) {
            if (audioTrack != null) {
                try{
                    audioTrack.play();
                }catch (IllegalStateException e){
                    DDLog.printStackTrace(e);
                    return;
                }
            }
        }

        setPlayState(4);
    }

    public void seekTo(int msec) {
        DDLog.i(TAG, "seek to :" + msec + "  in");
        // Moves only the decoder's read position; samples already in pcmBuffer or in the track
        // still play.
        seekPosition = msec;

        synchronized (decoderLock) {
            if (decoder != null) decoder.seekTo(seekPosition);
        }
        DDLog.i(TAG, "seek to :out");
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (audioTrack != null) {
            audioTrack.setStereoVolume(leftVolume, rightVolume);
        }
    }

    /**
     * The flag is set and both threads are joined before the decoder and track are released, so
     * neither thread touches them afterwards. The join on the play thread is skipped when
     * stopPlayback runs on that thread, for example from a completion listener, because a thread
     * joining itself would never return.
     */
    private void stopPlayback() {
        prepareStop();
        if (decodeThread != null && decodeThread.isAlive()) {
            try {
                // interrupt wakes the thread from sleep or wait so the join does not wait for the
                // full interval.
                decodeThread.interrupt();
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            decodeThread = null;
        }
        if (playThread != null && playThread.isAlive()) {
            try {
                playThread.interrupt();
                if (playThread != Thread.currentThread()) playThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            playThread = null;
        }

        synchronized (decoderLock) {
            if (decoder != null) {
                decoder.release();
            }
            pendingCount = 0;
            decodeEnded = false;
            decoder = null;
        }

        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    DDLog.printStackTrace(e);
                }
                audioTrack.release();
                audioTrack = null;
            }
        }

        setPlayState(0);
    }

    /**
     * Calls decodeChunk every 30 ms until playOver is set, the player is stopped, a sleep is
     * interrupted or the file ends.
     */
    class DecodeThread extends Thread {
        private boolean decodeDone = false; // 标记解码整个文件是否完成

        @Override
        public void run() {
            super.run();
            DDLog.d(TAG, "mPlayOver = " + playOver);
            while (!playOver) {
                // 解码完成或播放器已停止时，退出解码线程
                if (decodeDone) {
                    DDLog.d(TAG, "finish decoding!");
                    break;
                } else if (isStopped()) {
                    DDLog.d(TAG, "player is stopped");
                    break;
                } else {
                    if (decodeChunk() == 0) {
                        // A return of 0 can also come from an interrupted wait, so decodeEnded is
                        // checked before the loop is told to finish.
                        decodeDone = isDecodeEnded(); // 更新解码是否结束标记
                    }
                }
                try {
                    sleep(30);
                } catch (Exception e) {
                    break;
                }
            }
            DDLog.i(TAG, "decoder is stopping...");
        }
    }

    private boolean isDecodeEnded() {
        return decodeEnded;
    }
    /**
     * Synchronized on the player together with writeChunk; wait(10) releases the monitor so
     * writeChunk can drain the buffer. Once pendingCount reaches 0 it reads a new chunk into
     * pcmBuffer. It returns samples per channel, for example 8192 stereo samples give 4096, and 0
     * at end of file or after an interrupt.
     */
    private synchronized int decodeChunk() {
        while (pendingCount > 0) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 0;
            }
        }

        int ret = 0;
        int channels = 0;
        synchronized (decoderLock) {
            pendingCount = decoder.readSamples(pcmBuffer);
            if (pendingCount == 0 || pendingCount == -1) {
                decodeEnded = decoder.isFinished();
                DDLog.d(TAG, "decodingSamples finished, :" + decodeEnded);
            } else {
                channels = decoder.getChannelNum();
            }
        }

        ret = (pendingCount > 0 && channels > 0) ? (pendingCount / channels) : 0;
        // Wakes writeChunk if it is waiting for data.
        notifyAll();
        return ret;
    }


    /**
     * Calls writeChunk every 20 ms while playing, checks the pause state every 100 ms, and ends if
     * a sleep is interrupted.
     */
    class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!playOver && !isStopped()) {
                while (isPaused()) {
                    try {
                        sleep(100);
                    } catch (Exception e) {
                        DDLog.printStackTrace(e);
                        return;
                    }
                }

                writeChunk();

                try {
                    sleep(20);
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * Waits until samples are pending or decoding has ended, then writes the whole chunk to the
     * track and clears pendingCount so decodeChunk can refill the buffer. On an error code
     * pendingCount is kept, so the same chunk is written again on the next call. With nothing
     * pending after decoding has ended, it sets state 5 and notifies the completion listener.
     */
    private synchronized void writeChunk() {

        while (pendingCount == 0 && !decodeEnded) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        if (pendingCount > 0) {
            int written = 0;

            synchronized (trackLock) {
                // Rounded up to an even count, so 4095 becomes 4096.
                pendingCount = pendingCount % 2 == 0 ? pendingCount : pendingCount + 1;
                written = audioTrack.write(pcmBuffer, 0, pendingCount);
            }

            if (written == AudioTrack.ERROR_INVALID_OPERATION || written == AudioTrack.ERROR_BAD_VALUE) {
                if (mOnErrorListener != null) mOnErrorListener.onError(WavPlayer.this, written, 0);
                return;
            }

            pendingCount = 0;
        } else {
            if (decodeEnded) {
                DDLog.d(TAG, "finish playing, inform the listener");
                seekPosition = 0;
                setPlayState(5);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(this);
                }
            }
        }

        notifyAll();
    }

    /**
     * The remaining overrides are empty or return 0.
     */
    @Override
    public void playAsync(String dataSource) {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {}

    @Override
    public void setLooping(boolean looping) { }

    @Override
    public void setMute(boolean isMute) { }
}
