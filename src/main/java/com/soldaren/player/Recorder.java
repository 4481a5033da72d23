/*
 * Abstract base for recorders: it holds the current state, the record position and three listener
 * lists, while subclasses implement pause, resume, stop and save. Subclasses report through the
 * protected on... methods, which post each listener call to a Handler, so listeners run later on
 * that Handler's thread rather than inside the caller.
 */
package com.soldaren.player;

import android.os.Handler;

import java.util.ArrayList;

public	abstract	class	Recorder {

	public enum	MediaState{
		none,
		Start,
		Pause,
		Stop,
		Complete,
		Error
	}
	public static final int ERROR_IS_RECORDING = -100;

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * recorder, and that thread must have one.
	 */
	protected Handler					handler = new Handler();
	public	MediaState					state	= MediaState.none;
	protected int 						mCurRecordPos = 0;	//current record progress
	
	protected ArrayList<OnWavNewDataListener> 		WavNewDataListenerList = new ArrayList<OnWavNewDataListener>();
	protected ArrayList<OnRecordDurationChangedListener>	PositionChangedListenerList = new ArrayList<OnRecordDurationChangedListener>();
	protected ArrayList<OnRecordStateChangedListener>		RecordStateChangedListenerList = new ArrayList<OnRecordStateChangedListener>();

	public static interface	OnWavNewDataListener{
		void onWavNewData(Recorder recorder, short[] data);
	}

	public static interface OnRecordDurationChangedListener{
		/**
		 * 录音过程中，录音时间被更新后调用的回调函数
		 * @param recorder 录音器
		 * @param curRecPos 当前录音时间
		 */
		void onRecordDurationChanged(Recorder recorder, long curRecPos);
	}

	public static interface OnRecordStateChangedListener{
		/**
		 * 录音状态改变时调用的回调
		 * @param recorder 录音器
		 * @param state 当前录音状态。
		 */
		void onRecordStateChanged(Recorder recorder, MediaState state);
	}

	/**
	 * 开始录音
	 * @return
	 */
	public	int		start(){
		// Does nothing and returns 0 unless a subclass overrides it.
		return 0;
	}

	/**
	 * 获取录音状态
	 * @return
	 */
	public	MediaState	getRecordState(){
		return state;
	}

	/**
	 * 停止录音并保存录音结果到指定的路径
	 * @param strPath
	 * 				保存路径
	 */
	public	void	stop(String strPath){
		// The result is saved first and stop runs afterwards, so a subclass's save sees the
		// recorder before it is stopped.
		save(strPath);
		stop();
	}

	public	abstract	void	pause(); 	//pause record
	public	abstract	void	resume(); 	//resume record
	public	abstract	void	stop(); 

	public	abstract	void	save(String strPath); 

	/**
	 * Duplicates are allowed: a listener added twice is notified twice, and each remove drops only
	 * one occurrence.
	 */
	public	void	addWavNewDataListener (OnWavNewDataListener listener){WavNewDataListenerList.add(listener);}
	public	void	removeWavNewDataLisener (OnWavNewDataListener listener){
		if (WavNewDataListenerList.contains(listener))
			WavNewDataListenerList.remove(listener);
	}

	public	void	addDurationChangedListener(OnRecordDurationChangedListener listener){
		PositionChangedListenerList.add(listener);
	}
	public	void	removeDurationChangedListener(OnRecordDurationChangedListener listener){
		if (PositionChangedListenerList.contains(listener))
			PositionChangedListenerList.remove(listener);
	}

	public	void	addStateChangedListener(OnRecordStateChangedListener listener){
		RecordStateChangedListenerList.add(listener);
	}
	public	void	removeStateChangedListener(OnRecordStateChangedListener listener){
		if (RecordStateChangedListenerList.contains(listener))
			RecordStateChangedListenerList.remove(listener);
	}

	/**
	 * mCurRecordPos is read when each posted Runnable runs, not when it is posted, so a listener
	 * sees the position at that moment. Null entries are skipped.
	 */
	protected void onPositionChanged(final Recorder cls){
		for(final OnRecordDurationChangedListener listener : PositionChangedListenerList){
			if (listener != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRecordDurationChanged(cls, mCurRecordPos);
					}
				});
			}
		}
	}
	
	protected void onRecordStateChanged(final Recorder cls, final MediaState newState){
		// state changes at once, before any listener runs; each listener gets the newState
		// captured here.
		state = newState;
		for(final OnRecordStateChangedListener listener : RecordStateChangedListenerList){
			if (listener != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRecordStateChanged(cls, newState);
					}
				});
			}
		}
	}
	
	/**
	 * Every listener receives the same array reference after the post, so changing the array
	 * afterwards changes what later listeners see.
	 */
	protected void onWavNewData(final Recorder recorder, final short[] data){
		for(final OnWavNewDataListener listener : WavNewDataListenerList){
			if (listener != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onWavNewData(recorder, data);
					}
				});
			}
		}
	}
}
