/*
 * Observer notified without arguments when top list data updates.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface ITopListObserver extends IObserverBase{
	public void onDataUpdate();
}
