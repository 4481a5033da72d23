/*
 * Observer for the make-ring flow, with one callback, lookUserRing, that takes no arguments.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface IMakeRingObserver extends IObserverBase {
	public void lookUserRing(); // 用户查看自己的铃音库
}
