/*
 * Observer of playback state: a ring is set to play, is cancelled, or changes state, and each call
 * is tagged with its play type.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

/**
 * 播放状态改变消息
 *
 */
public interface IPlayStatusObserver extends IObserverBase {
	public void onSetPlay(String ringId, int playType);
	public void onCancelPlay(String ringId, int playType);
	public void onStatusChange(String ringId, int playType, int playState);
}
