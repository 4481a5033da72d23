/*
 * Declares the controls a song studio implementation must provide: recording, pause and resume,
 * retry, stop, playback time, volume, effects, pitch and delay. It also holds state shared by
 * every implementation: fixed temporary paths for song PCM, recorded PCM and video, the current
 * status (starting at Initted), the accumulated delay, the song pair, two listener slots and the
 * last stored microphone exception.
 */
package com.garretra.songstudio;

public abstract class BaseSongStudio {

	/**
	 * These two strings match the mode arguments java.io.RandomAccessFile accepts for read-only
	 * and read-write access.
	 */
	public static final String READMODE = "r";
	public static final String FILEMODE = "rw";//读写模式
	
	//歌曲pcm存放的路径
	public static final String songPcmFilePath = AppContext.getTmpDir() +"/song.pcm";
	
	//录音文件存放的路径
	public static final String RecordFilePath = AppContext.getTmpDir() +"/rec.pcm";
	
	//歌曲视频存放的路径
	public static final String videoFilePath = AppContext.getTmpDir() +"/video.mp4";
	
	
	//所有的状态
	public static enum SongStudioStatus{
		Initted,
		Stopped,
		Recording,
		Previewing,
		Saving,
		Paused
		
	}
	
	/**
	 * 取得当前的播放时间
	 * @return	播放时间（毫秒）
	 */
	public abstract long getCurrentPlaybackTime();
	public abstract long getDuration();

	//保存缓冲
	public abstract void saveBuffer();

	public abstract boolean isSinging();

	public abstract void record();
	public abstract void pause();
	
	public abstract void resume();
	
	public abstract void retry();
	
	public abstract void stop();
	
	//现在的状态
	public SongStudioStatus status = SongStudioStatus.Initted;
	
	//总的延迟时间
	public long totalDelayTime = 0;
	
	//音量
	//	(float) 0.0 <-> 1.0
	// 0 = mute, 1 = original volume
	public abstract void setVolume(int bus, float volume);
	
	public abstract void setSkipTime(long time);
	
	//音效
	public abstract void enableEffect(boolean enabled);

	public abstract void setEffectParam(int effect);

	public abstract void onValueChanged(String key, Object value);

	/**
	 * 耳返变声
	 * @param pitch
	 */
	public abstract void setPitch(int pitch);
	
	/**
	 *
	 * @param delay
	 * @param volume
	 */
	public abstract void setDelay(long delay, boolean volume);
	
	//当结束的时候需要自动的保存的次数
	public int savingQuitCount = 3;
	
	//判断是否断了
	public abstract boolean isWritingByteBuffer();

	//歌曲和伴奏
	public Song song;
	public Song mixedSong;

	
	/**
	 * Package-private and null until setOnFinishListener runs, so callers in this package must
	 * check it before use.
	 */
	OnFinishListener onFinishListener = null;
	
	/**
	 * 中断监听器
	 *
	 */
	public static interface OnInterruptListener {
		void OnInterrupted(BaseSongStudio audioNode,AudioNode.InterruptAction action);
	}
	/**
	 * 录音结束监听器
	 *
	 */
	public static interface OnFinishListener {
		void onFinished(BaseSongStudio audioNode);
	}
	/**
	 * 设置中断事件监听。 * @param onInterruptListener  to use
	 */
	OnInterruptListener onInterruptListener = null;
	
	public void setOnInterruptListener(OnInterruptListener onInterrupt){
		this.onInterruptListener = onInterrupt;
	}

	public void setOnFinishListener(OnFinishListener finish) {
		this.onFinishListener = finish;
	}

	public AudioNodeMic.RecordException mRecordException = null;
	/**
	 * A null argument is ignored, so once an exception is stored it can only be replaced by
	 * another one, never cleared through this method.
	 */
	public void setRecordException(AudioNodeMic.RecordException _e){
		if(_e!=null){
			mRecordException = _e;
		}
	}
}
