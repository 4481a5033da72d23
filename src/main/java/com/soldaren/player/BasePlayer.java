/*
 * Base class for players. It holds one listener slot for each event type, an auto-play flag, and
 * an integer play state that subclasses set and callers query. isPlaying, isPaused and isStopped
 * test the codes 4, 3 and 0 from the class comment. Each setter replaces the previous listener
 * instead of adding to a list.
 */
package com.soldaren.player;

import android.view.SurfaceHolder;

/**
 * 播放器基类.<br>
 * 播放状态: 0 停止, 1 准备中, 2 准备完成, 3 暂停, 4 播放中, 5 播放完成
 */
public abstract class BasePlayer {

	public interface OnCompletionListener {
		void onCompletion(BasePlayer player);
	}

	public interface OnErrorListener {
		boolean onError(BasePlayer player, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(BasePlayer player);
	}

	public interface OnInfoListener {
		boolean onInfo(BasePlayer player, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(BasePlayer player, int percent);
	}

	public interface OnStateChangedListener {
		void onStateChanged(BasePlayer player);
	}

	protected OnCompletionListener mOnCompletionListener;
	protected OnErrorListener mOnErrorListener;
	protected OnPreparedListener mOnPreparedListener;
	protected OnInfoListener mOnInfoListener;
	protected OnBufferingUpdateListener mOnBufferingUpdateListener;
	protected OnStateChangedListener mOnStateChangedListener;

	protected boolean mAutoPlay = true;
	/**
	 * volatile, so a state set on one thread is seen by readers on others. It starts at 0, which
	 * isStopped reports as stopped.
	 */
	private volatile int mPlayState = 0;

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
	}

	protected void setPlayState(int state) {
		mPlayState = state;
	}

	public int getPlayState() {
		return mPlayState;
	}

	public boolean isPlaying() {
		return mPlayState == 4;
	}

	public boolean isPaused() {
		return mPlayState == 3;
	}

	public boolean isStopped() {
		return mPlayState == 0;
	}

	public void stop() {
		// stop only delegates to reset, so a subclass that overrides reset also changes stop
		// unless it overrides stop too.
		reset();
	}

	public abstract int getBitrate();

	public abstract int getCurPos();

	public abstract int getDuration();

	public abstract int play(String path);

	public abstract void playAsync(String path);

	public abstract void pause();

	public abstract void resume();

	public abstract void release();

	public abstract void reset();

	public abstract void seekTo(int msec);

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract void setLooping(boolean looping);

	public abstract void setScreenOnWhilePlaying(boolean screenOn);

	public abstract void setVolume(float leftVolume, float rightVolume);

	public abstract int getVolume();

	public abstract void setMute(boolean enable);

	public abstract int getVideoHeight();

	public abstract int getVideoWidth();
}
