/*
 * Observer with one no-argument callback for VIP state changes.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface IVipObserver extends IObserverBase {
	public void onStateChange(); // vip状态改变。
}
