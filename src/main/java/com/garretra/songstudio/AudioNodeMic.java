/*
 * Captures microphone audio with AudioRecord on a background thread and hands it to native code
 * through write. render then takes buffered data back through native read, calls the optional
 * render callback and applies the base effect. prepare must run before startNode: prepare builds
 * the recorder and the native resampler, and startNode starts recording and the thread. stopNode
 * sets shouldStop, wakes a paused thread, joins it and fires the finish listener, while the thread
 * itself stops and releases the recorder. The signature counter lets syncStop ignore stop requests
 * posted before the latest prepare or start.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Arrays;

public class AudioNodeMic extends AudioNode implements AudioRecord.OnRecordPositionUpdateListener, Runnable {

	Thread mThread ;
	/**
	 * Capture rate in Hz, also passed as the source rate to the resampler.
	 */
	int mInSampleRate = 44100;
	AudioRecord mRecord;
	RenderCallback callback;
	boolean firstTime = true;
	long skipframes = 0;
	boolean shouldStop = false;
	/**
	 * Bytes per captured sample, 1 for 8-bit and 2 for 16-bit; run divides byte counts by it
	 * before write.
	 */
	int inputSampleSize = 2;
	boolean isRunning = false;
	/**
	 * Bumped by prepare and startNode. syncStop posts the current value, and the handler stops the
	 * node only if the value still matches, so a stale request does nothing.
	 */
	private int signature = 0;
	
	public enum RecordErrorException{
		MIC_REUSEED,
		MIC_NOT_ALLOW,
		MIC_ERROR
	}
	public interface  RecordException{
		public void OnException(RecordErrorException err);
	}
	
	/**
	 * The default listener does nothing and setRecordException ignores null, so error reports
	 * always have a target.
	 */
	public RecordException mRecordException = new RecordException() {
		
		@Override
		public void OnException(RecordErrorException err) {
			
		}
	};
	
	
	public void setRecordException(RecordException recordException) {
		if(recordException != null)
			this.mRecordException = recordException;
	}
	
	public AudioNodeMic() {
		setType(AudioNodeType.AudioNodeType_Mic);
		// Sets up the native buffer with 8192 as its length.
		init(8192);
	}


	boolean first = true;
	private int rendercount = 0;
	
	private float initSongVol = 0.7f;
	private float initRecordVol = 0.7f;
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == signature){
				stopNode();
			}
		}
		
	};
	
	
	@Override
	public void setRenderCallback(int bus, RenderCallback renderCallback) {
		assert(bus == 0);
		callback = renderCallback;
	}

	@Override
	public int render(byte[] rawdata, int size) {
		int ret = size;
		// Before start, nothing is read, and the caller's buffer goes only through the base
		// effect.
		if(!isRunning) {
			ret = super.render(rawdata, size);
		}else {
			// A short native read skips the callback and the effect and is returned as it is, so
			// callers can see the underrun.
			ret = read(rawdata, 0, size);
			if (ret >= size) {
				if (callback != null)
					callback.renderCallback(0, rawdata, ret);
				ret = super.render(rawdata, ret);
			}
		}
    
		return ret;
	}

	@Override
	public void setOutputStreamFormat(StreamDescription streamFormat) {
		super.setOutputStreamFormat(streamFormat);
        // Keeps the native frame size in step with a format change made after prepare.
        inputSampleSize = m_streamDescription.mAudioFormat == StreamDescription.AudioFormat_8BIT ? 1 : 2;
        setInputFrameSize(inputSampleSize);
	}
	
	public void prepare() {
		reset();
		signature++;
		// The recorder is built only once, so a later prepare only resets and bumps signature and
		// does not change the AudioRecord format.
		if (mRecord == null) {
			int audio_encoding = AudioFormat.ENCODING_PCM_16BIT;
			int pcm_format = 16;
            if(m_streamDescription.mAudioFormat == StreamDescription.AudioFormat_8BIT){
            	audio_encoding =AudioFormat.ENCODING_PCM_8BIT ;
            	pcm_format = 8;
            } else {
            	audio_encoding = AudioFormat.ENCODING_PCM_16BIT;
            	pcm_format = 16;
            }
            
				inputSampleSize = (audio_encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16) / 8;
				setInputFrameSize(inputSampleSize);
				int minBufferSize = AudioRecord.getMinBufferSize(mInSampleRate,
						AudioFormat.CHANNEL_IN_MONO, audio_encoding);
				// A non-positive minimum size is an AudioRecord error code. The listener is told
				// and no recorder is built, so startNode later does nothing.
				if (minBufferSize <= 0) {
					if(mRecordException != null){
						mRecordException.OnException(RecordErrorException.MIC_ERROR);
					}
				}
				if (minBufferSize > 0) {
					mRecord = new AudioRecord(AudioSource.MIC,mInSampleRate, AudioFormat.CHANNEL_IN_MONO,audio_encoding, minBufferSize);
					
				}
				skipframes = minBufferSize / 2;
				// Quality 2 matches Quality_Medium; the resampler converts from mInSampleRate to
				// the output format's sample rate.
				initResample(2, pcm_format,1, m_streamDescription.mSampleRate,mInSampleRate);
		}
	}
	
	
	@Override
	public void startNode() {
		super.startNode();
		firstTime = true;
		reset();
		signature ++;
		rendercount = 0;
		if (mRecord != null) {
			try {
				// A failed start is reported as MIC_REUSEED but the thread still starts, and run
				// retries startRecording while the state reads stopped.
				mRecord.startRecording();
			}catch(Exception ex) {
				ThrowableExtension.printStackTrace(ex);
	    		if(mRecordException != null)
	    			mRecordException.OnException(RecordErrorException.MIC_REUSEED);
	    	}
			isRunning = true;
	    	mThread = new Thread(this);
	    	mThread.setPriority(Thread.MAX_PRIORITY);
	    	mThread.start();
		}
	}
	public void enableEffect(boolean enabled) {
		
	}
	
	public void setEffectParam(int effectType) {
		
	}
	
	public void changeVoicePlayBack(int ispub) {
		
	}
	
	/**
	 * Only stores the values: bus 0 sets initSongVol, bus 1 sets initRecordVol, and other buses
	 * are ignored.
	 */
	public  void  setInputVolume(int bus, float volume){
		switch (bus) {
		case 0:
			this.initSongVol = volume;
			break;
		case 1:
			this.initRecordVol = volume;
			break;
		}
	}
	
	/**
	 * Posts to the handler, so stopNode runs on the thread whose looper the handler was created
	 * on.
	 */
	public void syncStop(){
		mHandler.sendEmptyMessage(signature);
	}
	
	@Override
	public void stopNode() {
		super.stopNode();
		// shouldStop is set before notify so a paused thread wakes and leaves its loop; join then
		// waits for run to release the recorder.
		if(isRunning){
			shouldStop = true;
			synchronized (this) {
				notify();
			}
			stop();
			try {
				if(mThread != null)
					mThread.join();
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
			// Cleared so that a later start can run the loop again; onFinished fires only if the
			// node was running.
			shouldStop = false;
			onFinished();
		}
	}

	
	boolean paused = false;
	
	/**
	 * Toggles pause: the first call sets the flag, a second call clears it and wakes the waiting
	 * thread.
	 */
	public void pause() {
		if(isRunning){
			synchronized (this) {
				if(paused){
					paused = false;
					notify();
				}else{
					paused = true;
				}
			}
		}
	}
	
	public long getLatency() {
		int encoding = m_streamDescription.mAudioFormat == StreamDescription.AudioFormat_8BIT ? AudioFormat.ENCODING_PCM_8BIT:AudioFormat.ENCODING_PCM_16BIT;
		// Minimum buffer duration in ms, assuming 2 bytes per sample: for example, 3528 bytes at
		// 44100 Hz gives 3528*1000/88200 = 40.
		return AudioRecord.getMinBufferSize(mInSampleRate,
				AudioFormat.CHANNEL_IN_MONO, encoding) * 1000 / (mInSampleRate * 2);
	}
	
	@Override
	public void onMarkerReached(AudioRecord recorder) {
		
		
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		
		
	}
	
	protected void finalize() throws Throwable {
		dealloc();
		super.finalize();
	}
	
	private native void init(int bufferLength);
	private native void dealloc();
	private native int read(byte[] dst, int offset, int count);
	private native int write(byte[] dst, int offset, int count);
	private native void setInputFrameSize(int size);
	private native void stop();
	public native void cutBuffer(int buffsize);
	public native void reset();
	
	private int recorderSize = 0;
	
	private AudioEigen mAudioEigen = null;
	@Override
	public void run() {
		// Up to 1024 bytes per pass, which is 512 samples at 16 bit.
		int buffersize = 1024;
		byte[] tempBuffer = new byte[buffersize];
		int bytesRead = 0;
		int encoding = m_streamDescription.mAudioFormat == StreamDescription.AudioFormat_8BIT ? 8:16;
		if (mRecord != null) {
			inputSampleSize = encoding / 8;
			setInputFrameSize(inputSampleSize);
		
			// lastRet changes only on a new read result, so a steady negative result reports
			// MIC_NOT_ALLOW once and not on every pass.
			int lastRet = -100;
			int retry = 0;
			while (! shouldStop) {
				
				synchronized (AudioNodeMic.this) {
					// The !shouldStop guard keeps a stop that races a pause from blocking, and the
					// notify in stopNode also releases the wait.
					if (paused && !shouldStop) {
						try {
							AudioNodeMic.this.wait();
						} catch (InterruptedException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
				
				// While recording reads stopped, start is retried every 200 ms. retry counts
				// across the whole run, so the 21st such pass ends the loop with MIC_NOT_ALLOW.
				if(mRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED){
					try{
						mRecord.startRecording();
					}catch(Exception ex) {
						ThrowableExtension.printStackTrace(ex);
			    	}
					retry++;
					if (retry > 20) {
						shouldStop = true;
						if(mRecordException != null)
							mRecordException.OnException(RecordErrorException.MIC_NOT_ALLOW);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
					bytesRead = 0;
				} else {
					bytesRead = mRecord.read(tempBuffer, 0, buffersize);
				
					if (lastRet != bytesRead) {
						if (bytesRead < 0) {
							if(mRecordException != null)
								mRecordException.OnException(RecordErrorException.MIC_NOT_ALLOW);
						}
						lastRet = bytesRead;
					}
				}
				
				// Zero bytes while recording simply loops again; zero after a stopped pass becomes
				// -1, so silence is written and downstream stays fed during retries.
				if (bytesRead == 0) {
					if (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
						continue;
					bytesRead = -1;
				}
				
				// on a failed read, pass a full buffer of silence downstream
				if (bytesRead < 0) {
					Arrays.fill(tempBuffer, (byte)0);
					
					bytesRead = tempBuffer.length;
				}
				
				// write takes a sample count: 1024 bytes at 16 bit gives 512.
				write(tempBuffer, 0, bytesRead/inputSampleSize);
				
				//获取元音
		        if(mAudioEigen != null){
		        		// Samples go to the analyser only after getVice has created it.
		        		mAudioEigen.addSamples(tempBuffer, bytesRead);
		        	
		        	int axisValue = tempBuffer[0] & 0xff |
		        			tempBuffer[1] << 8 & 0xff00 |
		        			tempBuffer[2] << 24 >>> 8 |
		        			tempBuffer[3] << 24;
		        }
			}
			// The recorder is released here and mRecord is cleared, so the next prepare builds a
			// new one.
			try {
				mRecord.stop();
				mRecord.release();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			mRecord = null;
			isRunning = false;

		}
	}

	/**
	 * Creates the analyser on the first call with the capture rate; after that run feeds it
	 * samples and this returns the native result.
	 */
	public int getVice(){
		if(mAudioEigen == null){
       	 mAudioEigen = new AudioEigen(new StreamDescription(mInSampleRate, 1, 1));
       }
		return mAudioEigen.get();
	}
}
