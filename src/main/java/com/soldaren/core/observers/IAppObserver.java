/*
 * Callback sent to registered observers when the app is about to exit.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface IAppObserver extends IObserverBase {
	/**
	 * 当退出APP的时候，注册了IAppObserver的窗口，都会收到此消息。
	 */
	public void IAppObserver_PrepareExitApp();
}
