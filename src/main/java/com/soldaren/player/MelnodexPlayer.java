/*
 * Plays local mp3 and aac files by decoding them with a native decoder and streaming 16-bit PCM
 * into an AudioTrack. play resets any earlier session, picks a decoder from the file extension and
 * loads it, then sizes the track and the shared sample buffer. It then starts a decode thread and
 * a play thread. The two threads pass audio through one slot, sampleBuffer plus sampleCount,
 * inside the synchronized decodeSamples and writeSamples: the decoder fills the slot only when it
 * is empty, and the writer empties it only when it is full. reset stops both threads before
 * releasing the decoder and the track.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.melnodex.media.decoder.Decoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import com.soldaren.base.log.DDLog;
import com.soldaren.util.CommonUtils;

public class MelnodexPlayer extends BasePlayer {

	private static final String	TAG = "MelnodexAudioPlayer";
	/**
	 * Unit, in shorts, that play rounds the sample buffer length up to.
	 */
	private static final int	FRAME_SIZE = 4 * 1024; //运算加速，数组长度必须为2的n次方倍!!!
	/**
	 * Held around the track's play, pause, write and stop/release calls, so the play thread's
	 * write does not interleave with pause, resume or teardown.
	 */
	private final Object		trackLock = new Object();

	private	AudioTrack			audioTrack = null;
	private Decoder				decoder;
	/**
	 * Held around decoder load, reads, seeks and release, so a caller's seek cannot interleave
	 * with the decode thread's readSamples.
	 */
	private final Object		decoderLock = new Object();
	private DecodeThread		decodeThread = null;
	private PlayThread			playThread = null;
	private final Object 		lock = new Object();
	private short[]				sampleBuffer = null; //array to store decoded samples
	/**
	 * 0 means the slot is free for the decoder; above 0 means it holds samples the writer has not
	 * yet sent.
	 */
	private int					sampleCount = 0; //decoded samples in array
	/**
	 * Set by prepareStop; both thread loops exit when they next see it true.
	 */
	private boolean				playOver = false;
	/**
	 * Set from decoder.isFinished() only after a read returns no samples; it lets writeSamples
	 * stop waiting once nothing more will arrive.
	 */
	private boolean				decodeFinished = false;

	/**
	 * 获取比特率
	 * @return
	 */
	@Override
	public int getBitrate(){
		// Reads the bitrate under decoderLock; returns 0 when no decoder is loaded.
		synchronized (decoderLock){
			if(decoder == null){
				return 0;
			}
			else{
				return decoder.getBitrate();
			}
		}
	}

	/**
	 * 获取当前播放位置
	 * @return
	 **/
	@Override
	public int getCurPos(){	return (decoder == null)?0 : decoder.getCurrentPosition();}

	/**
	 * get音源长度，以毫秒为单位
	 * @return
	 */
	@Override
	public int getDuration(){return (decoder == null) ? 0 : decoder.getDuration() * 1000;}

	@Override
	public	void	pause(){
		DDLog.d(TAG, "func: pause");
		if(!isPlaying()){
			return;
		}
		setPlayState(3);

		synchronized(trackLock){
			if(audioTrack != null){
				try{
					audioTrack.pause();
				}catch(IllegalStateException e){
					DDLog.printStackTrace(e);
				}
			}
		}
	}

	@Override
	public int play(String path) {
		DDLog.d(TAG, "play, file path:" + path);
			// Stops the threads, decoder and track of any earlier session before the new one is
			// set up.
			reset();
		playOver = false;
		// Takes the text after the last dot, so 'a.b.MP3' gives 'MP3', which is matched
		// case-insensitively below; a path with no dot returns 1.
		int point = path.lastIndexOf(".");
		if(point != -1){
			String format = path.substring(point + 1);
			DDLog.d(TAG, "format:" + format);
			boolean useCurrentDecoder = false;
			if(decoder != null){
				String[] decoderFormats = decoder.getFormats();
				for(String f : decoderFormats){
					if(f.equalsIgnoreCase(format)){
						useCurrentDecoder = true;
						DDLog.d(TAG, "useCurrentDecoder = true!");
						break;
					}
				}
				if(!useCurrentDecoder)
					decoder = null;
			}
			if(decoder == null){
				// Only mp3 and aac are accepted; any other extension returns 2.
				if(format.equalsIgnoreCase("mp3")){
					decoder =  new NativeMP3Decoder();
				}else if(format.equalsIgnoreCase("aac")){
					decoder = new NativeAACDecoder();
				}else{
					DDLog.e(TAG, "not support format:" + format);
					return 2;
				}
			}
		}else{
			DDLog.e(TAG, "wrong audio file path");
			return 1;
		}
		setPlayState(1);
		
		int numChannels = 0;
		int sampleRate = 0;
		int	bitrate = 0;
		int	duration = 0;
		int	samplePerFrame = 0;

		DDLog.d(TAG, "play, now load file.");
		synchronized (decoderLock) {
			// A load result of -1 returns 3, and so does a zero channel count, sample rate,
			// bitrate or samples-per-frame; a zero duration is allowed.
			int ret = decoder.load(path);
			if(ret == -1){
				setPlayState(0);
				DDLog.e(TAG, "decoder load error");
				return 3;
			}
			numChannels = decoder.getChannelNum();
			sampleRate = decoder.getSamplerate();
			bitrate = decoder.getBitrate();
			duration = decoder.getDuration();
			samplePerFrame = decoder.getSamplePerFrame();
			if(numChannels == 0 || sampleRate == 0 || bitrate == 0 || samplePerFrame == 0){
				setPlayState(0);
				return 3;
			}
		}
		DDLog.d(TAG, "play, finish loading file.");

		DDLog.d(TAG, "ChannelNum: " + numChannels + "  SampleRate: " + sampleRate + "  Bitrate: " + bitrate + "  Duration: " + duration + " SamplePerFame: " + samplePerFrame);

		// One channel or fewer gives mono; two or more are output as front-left plus front-right
		// stereo.
		int channel = (numChannels <= 1) ? AudioFormat.CHANNEL_OUT_MONO : (AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT);
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
		// Doubles the minimum size, in bytes, that the platform reports.
		bufferSize <<= 1;

		DDLog.d(TAG, "play buffer size = " + bufferSize);
		if(bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE){
			if(mOnErrorListener != null){
				mOnErrorListener.onError(this, bufferSize, 0);
			}
			setPlayState(0);
			return 4;
		}
		
		try{					
			// Any constructor exception reports -1 to the error listener, returns 5 and leaves
			// state 0.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, bufferSize , AudioTrack.MODE_STREAM);
		}catch(Exception e){
			DDLog.printStackTrace(e);
			if(mOnErrorListener != null){
				mOnErrorListener.onError(this, -1, 0);
			}
			setPlayState(0);
			return 5;
		}
		
		// 反复播放时，即使播放结束，sampleBuffer也不会被置为null
		int next = (((bufferSize >> 1) + FRAME_SIZE - 1) & ~(FRAME_SIZE - 1));
		// next is half the byte size, so a count of 16-bit samples, rounded up to a multiple of
		// FRAME_SIZE by adding FRAME_SIZE-1 and masking the low bits: 7056 bytes give 3528
		// samples, and (3528+4095) & ~4095 = 4096. The array is replaced only when that length
		// changes.
		if(sampleBuffer == null || sampleBuffer.length != next){
			sampleBuffer = null;
			sampleBuffer = new short[next];
		}
		setPlayState(2);
		if(mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(this);
		// With auto-play the track starts before the threads exist, and a failed start returns 6
		// before either thread is created. Without auto-play, state 3 is set, the same value that
		// pause sets.
		if(mAutoPlay){
			synchronized (trackLock){
				try{
					audioTrack.play();
				}catch(IllegalStateException e){
					CommonUtils.umengReportError("AudioTrack.play Error! \n" + "bufferSize = " + next + "\n" + "path = " + path);
					return 6;
				}
			}
			setPlayState(4);
			if(mOnInfoListener != null)
				mOnInfoListener.onInfo(this, 0, 1);
		}else{
			setPlayState(3);
		}
		// The threads start last, after the track and buffer exist, because both use them from
		// their first iteration.
		decodeThread = new DecodeThread();
		decodeThread.setName("decode_thread");
		playThread = new PlayThread();
		playThread.setName("play_thread");
		decodeThread.start();
		playThread.start();

		return 0;
	}

	/**
	 * 停止播放，但可读入新的资源
	 */
	public void prepareStop(){
        // Only raises the flag; the threads leave at their next loop check, and reset joins them.
        playOver = true;
	}
	
	@Override
	public	void	release(){
		DDLog.v(TAG, "func: release");
		// Listeners are dropped after reset has joined both threads.
		reset();
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnPreparedListener = null;
		mOnStateChangedListener = null;
		mOnInfoListener = null;
	}
	
	@Override
	public	void	reset(){
		DDLog.v(TAG, "func: reset");
		prepareStop();
		// interrupt breaks the thread out of its sleep or wait, so join returns promptly.
		if(decodeThread != null && decodeThread.isAlive()){
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
			decodeThread = null;
		}
		if(playThread != null && playThread.isAlive()){
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			playThread = null;
		}
		// The decoder and track are released only after both threads are gone, so neither thread
		// calls into a released object. Clearing sampleCount and decodeFinished lets the next play
		// start with an empty slot.
		synchronized (decoderLock) {
			if(decoder != null){
				decoder.release();
			}
			sampleCount = 0;
			decodeFinished = false;
			decoder = null;
		}

		synchronized(trackLock){
			// If stop or release throws IllegalStateException, it is swallowed, and the line after
			// the block still clears the field.
			try{
				if(audioTrack != null){
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}catch(IllegalStateException e){
			}
			audioTrack = null;
		}
		
		setPlayState(0);
		DDLog.d(TAG, "leave reset.");
	}
	
	@Override
	public	void	resume(){
		DDLog.d(TAG, "func: resume");
		// Acts only from the paused state; if the track's play throws, the state is left
		// unchanged.
		if(!isPaused()){
			DDLog.d(TAG, "not paused");
			return;
		}
		synchronized(trackLock){
			if(audioTrack != null){
				try{
					audioTrack.play();
				}catch(IllegalStateException e){
					DDLog.printStackTrace(e);
					return;
				}
			}
		}
		setPlayState(4);
	}
	
	@Override
	public	void	seekTo(int msec){	
		// Runs under decoderLock, so the seek does not happen while the decode thread is inside
		// readSamples.
		synchronized (decoderLock) {
			if(decoder != null){
				decoder.seekTo(msec);
			}
		}
	}
	
	@Override
	public void setLooping(boolean bLooping){}
	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {}
	@Override
	public void setVolume(float leftVolume, float rightVolume){
		if(audioTrack != null){
			audioTrack.setStereoVolume(leftVolume, rightVolume);
		}
	}
	@Override
	public int getVideoHeight(){return 0;}
	@Override
	public int getVideoWidth(){return 0;}
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn){}
	@Override
	public void playAsync(String playUri){}

    @Override
    public int getVolume(){return 0;}

    @Override
    public void setMute(boolean enable){}
	
	private	boolean	isDecodeFinished(){
		return decodeFinished;
	}
	
	/**
	 * Runs on the decode thread: it refills the shared slot once the writer has emptied it, and
	 * returns the number of samples per channel read.
	 */
	private synchronized	int		decodeSamples(){
		int channels = 0;
		int samplesPerChannel = 0;

		// Waits in 10 ms slices while the writer still holds unsent samples; wait releases the
		// player's monitor so writeSamples can run. An interrupt, as from reset, returns 0.
		while(sampleCount > 0){
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}
	
		synchronized (decoderLock){
			// Overwrites the slot. A read of 0 samples asks the decoder whether it has reached the
			// end; otherwise the channel count is taken for the per-channel figure.
			sampleCount = decoder.readSamples(sampleBuffer);
			
			if(sampleCount == 0){
				decodeFinished = decoder.isFinished();
			}else{
				channels = decoder.getChannelNum();
			}
		}

		// For example, 4096 stereo samples give 2048 per channel; 0 is returned both at the end
		// and for an empty read.
		if(sampleCount > 0 && channels > 0){
			samplesPerChannel = sampleCount / channels;
		}

		notifyAll();	//wake the writing side
		return samplesPerChannel;
	}

	/**
	 * Runs on the play thread: it sends a full slot to the track and marks it empty again.
	 */
	private synchronized	void	writeSamples(){
		// Waits while the slot is empty and the decoder may still produce; once decodeFinished is
		// set, an empty slot falls straight through.
		while(sampleCount == 0 && (!decodeFinished)){
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		if(sampleCount > 0){
			int w = 0;
			synchronized(trackLock){
				if(isPaused()){
					// The track is paused, so a write could block; the samples stay for the next call.
					return;
				}
				w = audioTrack.write(sampleBuffer, 0, sampleCount);
			}
			
			// On these error codes the listener is told and sampleCount is kept, so the same
			// samples are tried again on the next call.
			if(w == AudioTrack.ERROR_INVALID_OPERATION || w == AudioTrack.ERROR_BAD_VALUE){
				if(mOnErrorListener != null){
					mOnErrorListener.onError(this, w, 0);
				}
				return;
			}
			
			// Frees the slot for decodeSamples.
			sampleCount = 0;
		}
		
		notifyAll();

	}

	/**
	 * Drives decodeSamples until the end, a stop or playOver. At the end it sets state 5, fires
	 * completion once, then exits.
	 */
	class DecodeThread extends Thread{
		private boolean finished = false;
		@Override
		public void run() {
			super.run();
			DDLog.d(TAG, "mPlayOver = " + playOver);
			while (!playOver) {
				// finished is set one pass earlier, so completion follows the 30 ms sleep after
				// the last empty read.
				if (finished){
					DDLog.d(TAG, "finish decoding!");
					setPlayState(5);
					if (mOnCompletionListener != null){
						mOnCompletionListener.onCompletion(MelnodexPlayer.this);
					}
					break;
				}
				if (isStopped())
					break;
				// 0 can mean an empty read or an interrupted wait, so only isDecodeFinished
				// decides whether decoding is over.
				if(decodeSamples() == 0){
					finished = isDecodeFinished();
				}
				// 避免decode线程饿死play线程
				try {
					Thread.sleep(30);
				} catch (Exception e) {
					// An interrupted sleep, as from reset, ends the thread.
					break;
				}
			}
			DDLog.i(TAG, "decoder is stopping...");
		}
	}

	/**
	 * Feeds the track through writeSamples until playOver or a stop, polling every 100 ms while
	 * paused so no write is attempted then.
	 */
	class PlayThread extends Thread{
		@Override
		public void run() {
			super.run();
			while (true) {
				boolean bCond1 = !playOver;
				boolean bCond2 = !isStopped();
				if (!bCond1 || !bCond2)
					break;
				while(isPaused()){
					try{
						Thread.sleep(100);
					}catch(Exception e){
						DDLog.printStackTrace(e);
						return;
					}
				}

				writeSamples();
				// 避免play线程饿死decode线程
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

}
