/*
 * Observer for ordering a cailing and for changes in its ordered status.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface ICailingObserver extends IObserverBase {
	public void onOrderCailing();
	public void onStatusChange(boolean isOrdered);
}
