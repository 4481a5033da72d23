/*
 * Decodes an audio file through native FFmpeg calls for playback, feeding PCM to the node graph
 * through render. Its flow matches FFAudioDecoder except that a short decoded read is returned as
 * is, every render is logged, the handler stops the node on Completed or Error in every case, and
 * the decode thread does not end at the first negative frame result but keeps polling until
 * stopNode sets a volatile stop flag.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 从文件中解码音频
 * <p>
 * <code>
 * FFAudioDecoderPlay decoder = new FFAudioDecoderPlay();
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
public class FFAudioDecoderPlay extends AudioNode {
	private static final String TAG = "FFAudioDecoderPlay";
	public static final int Idle = 0;
	public static final int Prepared = 1;
	public static final int Playing = 2;
	public static final int Completed = 3;
	public static final int Full =4;
	public static final int Error = 5;
	public static final int Stopped = 6;

	/**
	 * Volatile because stopNode sets it on the caller's thread while the decode thread reads it in
	 * its polling loop.
	 */
	private volatile boolean mShoudStop = false;

	private float volume = (float) 0.8;
	AudioNode.RenderCallback callback;
	
	public static interface  DecodeListener{
		public void onStatusChanged(FFAudioDecoderPlay node);
	}
	
	Thread mThread;
	
	int mStatus= Idle;
	DecodeListener mListener = new DecodeListener() {
		@Override
		public void onStatusChanged(FFAudioDecoderPlay node) {}
	};
	DBuffer mDBuffer;
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Completed or Error stops the node without a native reset; setStatus(Stopped) in that
			// path posts another message that only notifies the listener.
			if (mStatus == Completed
					|| mStatus == Error) {
				stopNode(false);
			}
			mListener.onStatusChanged(FFAudioDecoderPlay.this);
		}
		
	};

	public FFAudioDecoderPlay() {
		super();
		mDBuffer = new DBuffer(0);
		setType(AudioNodeType.AudioNodeType_Decoder);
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
		// first.
		if (StreamDescription == null) {
			StreamDescription = m_streamDescription;
		}else{
			//重新给node 创建输出buffer
			setOutputStreamFormat(StreamDescription);
		}
		
		ffmpegSetDataSource(path, StreamDescription);
		
		StreamDescription codecDes = new StreamDescription();
		getCodecFormat(codecDes);
		// Unlike FFAudioDecoder, the second argument comes from the output description as
		// sampleSize*8/channels, e.g. 4*8/2 = 16, with the output and codec rates last.
		initResample(2, StreamDescription.getSampleSize() * 8 / StreamDescription.getChannels(),
				StreamDescription.getChannels(), StreamDescription.getSampleRate(),codecDes.getSampleRate());

	}
	
	public void setStatus(int status){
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
	
	// ////////////////////////////
	// === Data Stream ===
	// ////////////////////////////
	/**
	 * @param size bytes to read
	 * @return data read, if data size is size, else a error occurred
	 */
	public int render(byte[] data, int size){
		int copied = getDecodedData(data, size);

		// A short read is returned at once, skipping the callback, the gain and AudioNode.render.
		if(copied<size){
            return copied;
		}

		// The callback's return replaces the count passed to AudioNode.render.
		if(callback!=null){
            copied = callback.renderCallback(0, data, size);
        }

		Log.d("FFAudioDecoderPlay", "decorder render ret = " + copied);

		// Gain defaults to 0.8, so samples are scaled unless setInputVolume sets 1.0 or more.
		if(volume<1.0){
			filter(data, size, volume);
		}

		return super.render(data, copied);
	}
	
	//Start/Stop - Ctrl
	@Override
	public void startNode(){
		// A Playing status means a decode thread is running, so a second one is not started.
		if (mStatus == Playing) {
            // thread is running
            return;
        }
		
		super.startNode();

		ffmpegDecoderReset();
		
		ffmpegDecoderStart();
		
		// Cleared before the thread starts; otherwise a flag left from an earlier stop would end
		// the polling loop at once.
		mShoudStop = false;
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
				// After the first negative result the thread keeps polling every 10 ms until
				// stopNode asks it to exit.
				while(!mShoudStop){
					int ret = ffmpegDecodeFrame(4);
					if(ret<0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							ThrowableExtension.printStackTrace(e);
						}
						continue;
					}
					// Checks the stop flag again so no Playing status is posted after stopNode has
					// asked the thread to end.
					if(mStatus!=Playing && !mShoudStop){
						setStatus(Playing);
					}
				}
			}
		});
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}
	
	private void stopNode(boolean needReset){
		// Already stopped: only the optional native reset runs.
		if (mStatus == Stopped) {
            if (needReset) {
                ffmpegDecoderReset();
            }
		}else{
			// The flag is set before the native stop and the join, so the polling loop, which
			// never exits on its own, ends and the join returns.
			mShoudStop = true;
			ffmpegDecoderStop();
			
			if (needReset) {
				reset();
			}
			try {
				// mThread is null if startNode never ran.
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

			// offset+count must stay within buffer.length; the copy is then written with offset as
			// the DBuffer position.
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
