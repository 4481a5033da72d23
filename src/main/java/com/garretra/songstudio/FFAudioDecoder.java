/*
 * Decodes an audio file through native FFmpeg calls and hands the decoded PCM to the node graph
 * through render. setDataSource opens the file and sets up resampling from the codec format to the
 * output format; startNode resets and starts the native decoder, then runs a high-priority thread
 * that calls ffmpegDecodeFrame(4) until it returns a negative value. Status changes go through a
 * Handler, so listener calls and automatic stops happen on the Handler's thread. In Perform mode a
 * drained decoder yields silence and, after repeated short reads, fires a one-shot song-end
 * callback.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 从文件中解码音频
 * <p>
 * <code>
 * FFAudioDecoder decoder = new FFAudioDecoder();
 * // set param
 * decoder.setDataSource();
 * // get param
 * ....
 * //
 * decoder.startNode();
 * ...
 * // after get data, stop it
 * decoder.stopNode();
 * </code>
 * <p>
 * note:<br>
 * decoder status:<br>
 * Idle, <br>
 * Prepared, <br>
 * Playing, <br>
 * Completed, <br>
 * Full, <br>
 * Error, <br>
 * Stopped;
 *
 */
public class FFAudioDecoder extends AudioNode {
	private static final String TAG = "FFAudioDecoder";
	public static final int Idle = 0;
	public static final int Prepared = 1;
	public static final int Playing = 2;
	public static final int Completed = 3;
	public static final int Full =4;
	public static final int Error = 5;
	public static final int Stopped = 6;

	//歌曲结束时的回调
	private OnSongEndListener mSongEndListener = null;
	
	private boolean mShoudStop = false;
	/**
	 * Counts short Perform-mode renders while a song-end listener is set; hasCall then limits the
	 * callback to once per data source, and setDataSource clears both.
	 */
	private int mSongEndNum = 0;
	private boolean hasCall = false;
	
	/**
	 * The default gain of 0.8 is below 1.0, so render scales samples through filter unless
	 * setInputVolume raises it to 1.0 or more.
	 */
	private float volume = (float) 0.8;
	AudioNode.RenderCallback callback;
	
	public static interface DecodeListener{
		public void onStatusChanged(FFAudioDecoder node);
	}
	
	Thread mThread;
	
	int mStatus= Idle;
	DecodeListener mListener = new DecodeListener() {
		@Override
		public void onStatusChanged(FFAudioDecoder node) {}
	};
	DBuffer mDBuffer;
	
	/**
	 * 歌曲结束回调
	 *
	 */
	public static interface OnSongEndListener{
		void onSongEnd();
	}
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the decoder, and that thread needs one.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (mMod) {
            	case Normal: {
            		// Only in Normal mode does a Completed or Error status stop the node, without
            		// resetting the native decoder; the case then falls into default, and the
            		// listener is notified in every mode.
            		if (mStatus == Completed || mStatus == Error) {
            			stopNode(false);
            		}
            	}
            	
            	default: {
                    break;
                }
                
            }
			mListener.onStatusChanged(FFAudioDecoder.this);
		}
		
	};

	public FFAudioDecoder() {
		super();
		mDBuffer = new DBuffer(0);
		setType(AudioNodeType.AudioNodeType_Decoder);
	}

	// ///////////////////////////////////////////////////////////
	// = Stream : { clear } -> { clear } -> { Data Source }
	// ///////////////////////////////////////////////////////////
	public void setDecodeListener(DecodeListener listener) {
		if (listener != null) {
			mListener = listener;
		}
	}

	public DBuffer getDBuffer() {
		return mDBuffer;
	}

	//
	// native methods
	//
	
	public native void setRawFile(String path);
	
	 public void setRenderCallback(int inputBus, RenderCallback cb) {
		assert inputBus == 0;
		callback = cb;
	}
	 
	 public void setInputVolume(int inputBus, float vol){
		 volume = vol;
	 }
	 
	//
	// Public interface
	//
	/**
	 * Sets the data source to use.
	 *
	 * @param path
	 *            the path of the file, or the URL of the stream you
	 *            want to play
	 */
	public void setDataSource(String path,StreamDescription StreamDescription) {
		// A null description keeps the node's current output format; a non-null one replaces it
		// before the native source is opened.
		if (StreamDescription == null) {
			StreamDescription = m_streamDescription;
		}else{
			//重新给node 创建输出buffer
			setOutputStreamFormat(StreamDescription);
		}
		
		ffmpegSetDataSource(path, StreamDescription);
		
		StreamDescription codecDes = new StreamDescription();
		getCodecFormat(codecDes);
		// The second argument comes from the codec format as sampleSize*8/channels, e.g. 4*8/2 =
		// 16; the last two arguments are the output and codec sample rates.
		initResample(2, codecDes.getSampleSize() * 8 / codecDes.getChannels(),
				codecDes.getChannels(), StreamDescription.getSampleRate(),codecDes.getSampleRate());
		
		mSongEndNum = 0;
		hasCall = false;
	}
	
	public void setStatus(int status){
		// The status is stored before the message is posted, so handleMessage reads the latest
		// value.
		mStatus = status;
		mHandler.sendEmptyMessage(0);
	}
	
	public int getStatus(){
		return mStatus;
	}
	
	private native void ffmpegSetDataSource(String path, StreamDescription description);

	private native void getCodecFormat(StreamDescription outStreamFormat);
	/**
	 * 将状态置为 Prepared
	 */
	public void prepare(){
		setStatus(Prepared);
	}

	private boolean checkStatus(){
		return true;
	}
	
	public void setSongEndListener(OnSongEndListener mSongEndListener) {
		this.mSongEndListener = mSongEndListener;
	}
	// ////////////////////////////
	// === Data Stream ===
	// ////////////////////////////
	/**
	 * @param size bytes to read
	 * @return data read, if data size is size, else a error occurred
	 */
	public int render(byte[] data, int size){
		// getDecodedData returns how many bytes it filled; a result below size is handled as a
		// short read.
		int copied = getDecodedData(data, size);

		if(copied<size){
			switch (mMod) {
				case Normal:
					return copied;
				// Perform: the whole buffer is overwritten with zeros and reported as full, then
				// the case falls through into default and the rest of render runs as for a full
				// read.
				case Perform:
					Arrays.fill(data, (byte) 0);
					copied = size;
					callSongEnd();
				default:
					break;
			}
		}
        if(callback!=null){
            copied = callback.renderCallback(0, data, size);
        }

		if(volume<1.0){
			filter(data, size, volume);
		}

		return super.render(data, copied);
	}

	private void callSongEnd() {
		if(!hasCall){
			if(mSongEndListener != null){
				// Post-increment check: with a listener set, the first 21 short reads only count,
				// and the 22nd (counter 21 > 20) fires onSongEnd.
				if(mSongEndNum++ > 20){
					mSongEndListener.onSongEnd();
					hasCall = true;
				}
			}
		}
	}
	
	//Start/Stop - Ctrl
	@Override
	public void startNode(){
		if (mStatus == Playing) {
            // thread is running
            return;
        }
		
		super.startNode();

		// Native reset and start run before the thread is created, so its first ffmpegDecodeFrame
		// call sees a started decoder.
		ffmpegDecoderReset();
		
		ffmpegDecoderStart();
		
		mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true){
					int ret = ffmpegDecodeFrame(4);
					if(ret<0) break;
					if(mStatus!=Playing){
						setStatus(Playing);
					}
					
				}
			}
		});
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}
	
	private void stopNode(boolean needReset){
		// Already stopped: the join, status and onFinished steps are skipped and only the optional
		// native reset runs.
		if (mStatus == Stopped) {
            if (needReset) {
                ffmpegDecoderReset();
            }
		}else{
			// The decode loop exits only on a negative ffmpegDecodeFrame result, so the native
			// stop runs before the join.
			ffmpegDecoderStop();
			
			if (needReset) {
				reset();
			}
			try {
				// mThread is null if startNode never ran, so the join is skipped then.
				if (mThread != null) {
					mThread.join();
				}
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
			setStatus(Stopped);
			
			onFinished();
		}
	}
	
	@Override
	public void stopNode(){
		stopNode(true);
	}
	
	// ////////////////////////////
	// === Data Control ===
	// ////////////////////////////
	public void reset() {
		ffmpegDecoderReset();
		setStatus(Idle);
	}
	
	public void stopDecoder(){
		ffmpegDecoderStop();
		if (mThread != null && mThread.isAlive()) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	public void reset(boolean deep) {
		// A deep reset stops the native decoder and waits for a live decode thread before
		// resetting, unlike reset().
		if(deep){
			ffmpegDecoderStop();
			if (mThread != null && mThread.isAlive()) {
				try {
					mThread.join();
				} catch (InterruptedException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		ffmpegDecoderReset();
		setStatus(Idle);
	}

	public void release() {
		ffmpegDecoderRelease();
	}

	public native double getDuration();

	public native double currentPlaybackTime();

	public native void seek(double time);

	public native int getDecodedData(byte[] data, int size);

	public native byte[] getDecodedData(int size);

	public native int getBufferUsedSize();

	public native int getBufferRemainSize();


	/***************************************************
	 *                 private native
	 ***************************************************/

	/**
	 * Internal pcm
	 */
	private native void ffmpegDecoderPrepare();

	private native byte[] ffmpegDecoderGetData(int size);

	private native int ffmpegDecodeFrame(int count);

	private native void ffmpegDecoderReset();

	private native void ffmpegDecoderRelease();
	//stop the wait thread
	private native void ffmpegDecoderStop();

	private native void ffmpegDecoderStart();

	@Override
	protected void finalize() throws Throwable {
		ffmpegDecoderRelease();
		super.finalize();
	}

	/**
	 * 
	 * 输出流适配器 <br>
	 * 当 AudioDecoder 用户的下一级未限定数据源时，作为输出流
	 *
	 */
	private class AudioDecoderOutputStream extends OutputStream {

		@Override
		public void write(int oneByte) throws IOException {
			byte[] data = { (byte) oneByte };
			mDBuffer.write(data, -1);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			mDBuffer.write(buffer, -1);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {

			// Copies count bytes starting at offset, so offset+count must not exceed buffer.length
			// or the loop throws ArrayIndexOutOfBoundsException.
			byte[] copy = new byte[count];

			for (int i = 0; i < count; i++) {
				copy[i] = buffer[offset + i];
			}

			mDBuffer.write(copy, offset);
		}

		@Override
		public void flush() throws IOException {
			super.flush();
		}

		@Override
		public void close() throws IOException {
			super.close();
		}

	}

}
