/*
 * Observer notified with no arguments when banner ad data is updated.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface IBannerAdObserver extends IObserverBase {
	public void onDataUpdate();
}
