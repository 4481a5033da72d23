/*
 * Plays PCM from an input node, a callback or both through an AudioTrack in streaming mode.
 * prepare builds the track and starts a writer thread that idles until startNode calls play. The
 * thread then renders 1024-sample blocks and writes them, and it ends on a stop or after too many
 * short blocks in a row. stopNoCallback stops the track, sets shouldStop and joins the thread, and
 * stopNode does the same and then fires the finish listener. The playback-time getters turn the
 * frame counts of the head position into milliseconds.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AudioNodeSpeaker extends AudioNode implements android.media.AudioTrack.OnPlaybackPositionUpdateListener,Runnable {

	AudioTrack mPlayer;
	Thread mThread;
	RenderCallback callback;
	boolean shouldStop;
	AudioNode mInputNode;
	/**
	 * Set to 1 on the first marker callback and back to 0 on stop.
	 */
	int mStatus = 0;
	boolean isRunning = false;
	/**
	 * Bumped by startNode; a syncStop posted before the latest start finds a different value and
	 * is ignored.
	 */
	private int signature = 0;
	private static final String TAG = "AudioNodeSpeaker";
	
	public AudioNodeSpeaker(){
		setType(AudioNodeType.AudioNodeType_Speaker);
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	@Override
	public int render(byte[] rawdata, int size){
		int ret = 0;
        
		if (mInputNode != null)
			ret = mInputNode.render(rawdata, size);
		// The callback runs only when the input produced a full buffer, or when there is no input
		// node.
		if ((mInputNode == null || ret >= size) && callback != null)
			ret = callback.renderCallback(0, rawdata, size);
		return ret;
    }
	
	
	public void prepare() {
		// Must run before startNode, which calls mPlayer.getState and so needs a track.
		if(!isRunning) {
			initAudioPlayer();
	    	mThread = new Thread(this); 
	    	mThread.setPriority(Thread.MAX_PRIORITY);
	    	mThread.start();
		}
	}
	
	private int minBufferSize = 0;
	private int minSize;
	private void initAudioPlayer() {
		if (mPlayer != null) {
            mPlayer= null;
        }
		int channelout = m_streamDescription.mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int encoding = m_streamDescription.mAudioFormat == StreamDescription.AudioFormat_8BIT ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT; 
		
		shouldStop = false;
        
        minBufferSize = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate, 
        		channelout, encoding);
        
        // The track buffer is five times the minimum; for example, a minimum of 4096 gives 20480
        // bytes.
        minSize = minBufferSize * 5;
        mPlayer=new AudioTrack(AudioManager.STREAM_MUSIC, m_streamDescription.mSampleRate, 
        		channelout, encoding,
                minSize, AudioTrack.MODE_STREAM);
        // The marker at frame 1 makes onMarkerReached fire once playback starts; updates every 512
        // frames go to an empty handler.
        mPlayer.setNotificationMarkerPosition(1);
        mPlayer.setPositionNotificationPeriod(512);
        mPlayer.setPlaybackPositionUpdateListener(this);
	}
	
	@Override
	public void startNode() {
		if(!isRunning){
			lastTotalPlayTime = 0;
			signature ++;
			// Rebuilds the track every 50 ms until it initializes, with no limit on retries.
			while(mPlayer.getState() != AudioTrack.STATE_INITIALIZED){
				initAudioPlayer();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			mPlayer.play();
			isRunning = true;
		}
	}
	
	@Override
    public void onPeriodicNotification(AudioTrack track) {
	   
    } 
	
	
	 @Override
    public void onMarkerReached(AudioTrack track) {
    	mStatus = 1;
       
   	 	if(markerListen != null){
   	 		markerListen.onMarkerFirst(track.getPlaybackHeadPosition());
   	 	}
    }
	 
	interface onMarkerListen{
		void onMarkerFirst(int position);
	}
	
	private onMarkerListen markerListen = null;
	public void setOnMarkerListen(onMarkerListen markerListen){
		this.markerListen = markerListen;
	}
	
	
	public void pause() {
		if (isRunning) {
			if (mPlayer != null)
				mPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	public boolean isStopped() {
		return mPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
	}

	public void play() {
		if (mPlayer != null)
			mPlayer.play();
	}
	
	/**
	 * Posted to the handler, so stopNode runs on the handler's looper thread and only if signature
	 * is unchanged.
	 */
	public void syncStop(){
		mHandler.sendEmptyMessage(signature);
	}
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == signature){
				stopNode();
			}
		}
		
	};
	
	
	@Override
	public void stopNode() {
		
		if(stopNoCallback()){
			onFinished();
		}
		
	}
	
    public boolean stopNoCallback() {
    	if(isRunning){
			mPlayer.stop();
			// The track is stopped first, so its play state leaves PLAYING and the writer loop
			// goes idle or sees shouldStop.
			shouldStop = true;
			try {
				mThread.join();
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
			mStatus = 0;
			shouldStop = false;
			isRunning = false;
			return true;
		}
    	return false;
    }
	
	@Override
	public void setRenderCallback(int bus, RenderCallback renderCallback) {
		assert(bus == 0);
		callback = renderCallback;
	}

	@Override
	public void setInputNode(int bus, AudioNode audioNode) {
		assert (bus == 0);
		mInputNode = audioNode;
	}
	
	public long getLatency() {
		int channelout = m_streamDescription.mChannels == 1 ? 
				AudioFormat.CHANNEL_OUT_MONO : 
					AudioFormat.CHANNEL_OUT_STEREO;
		int encoding = m_streamDescription.mAudioFormat == StreamDescription.AudioFormat_8BIT ? 
				AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT; 
		// Minimum buffer duration in ms: for example, 7056 bytes at 44100 Hz with a sample size of
		// 4 gives 7056000/176400 = 40.
		return AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate, 
        		channelout, encoding) * 1000 / (m_streamDescription.mSampleRate * m_streamDescription.getSampleSize());
	}
	

	public int writeSize = 0;
	@Override
	public void run() {
		// -19 is Android's urgent-audio thread priority.
		android.os.Process.setThreadPriority(-19);
		byte[] data = new byte[sampleSize * 1024];
		int ret;
		boolean first = true;
		int sleepcount = 0;
		
		while (! shouldStop) {
			if(mPlayer != null && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
				// Counts requested samples, not samples actually written.
				writeSize += 1024;
				ret = render(data, 1024);
				// a short read still gets written; give up after too many in a row
				if (ret < 1024){
					// 51 short blocks in a row are written with a 10 ms pause each; the 52nd ends
					// the loop without being written.
					if(sleepcount ++ <= 50){
						Log.d("Speaker", "no enough data: "+1024+"; sleepcount: "+sleepcount);
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}else {
						break;
					}
				} else {
					sleepcount = 0;
				}
				
				if (first) {
					first = false;
				}
				
				// render returns samples, and multiplying by sampleSize gives the byte count for
				// AudioTrack.write.
				mPlayer.write(data, 0, ret * sampleSize);
			}else{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					ThrowableExtension.printStackTrace(e);
				}
				continue;
			}
		}
		// Also reached when the loop breaks on underrun, in which case the track stops without the
		// finish listener firing.
		mPlayer.stop();
	}
	/**
	 * Sets the baseline that getCurrentPlaybackTime subtracts from the head position.
	 */
	public void changeLastPlaybackHeadPosition(){
        if(mPlayer != null){
            lastPlaybackHeadPosition = mPlayer.getPlaybackHeadPosition();
        }
    }
	
	 private long lastPlaybackHeadPosition = 0;
	    public long getCurrentPlaybackTime() {
	        if (mPlayer == null) {
	            return 0;
	        }

	        long time = mPlayer.getPlaybackHeadPosition() - lastPlaybackHeadPosition;
	        if (time < 0) {
	            time = 0;
	        }

	        // Frames since the baseline, clamped at 0, turned into ms: 22050 frames at 44100 Hz
	        // gives 500.
	        time = (long) ((double) time / m_streamDescription.getSampleRate() * 1000);
	        return time;
	    }

	    private long lastTotalPlayTime = 0;
	    private long lastSystemTime = 0;

	    // 获取当前播放位置
	    public long getTotalPlaybackTime() {
	        if (mPlayer == null) {
	            return 0;
	        }

	        // Uses the track's own head position, not the baseline: 88200 frames at 44100 Hz gives
	        // 2000 ms.
	        return (long) ((double) mPlayer.getPlaybackHeadPosition() / m_streamDescription.getSampleRate() * 1000);
	    }
}
