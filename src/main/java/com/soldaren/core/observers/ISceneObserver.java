/*
 * Observer told which scene, given as an int, the app switched to.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface ISceneObserver extends IObserverBase {
	public void onSwitchTo(int scene);
}
