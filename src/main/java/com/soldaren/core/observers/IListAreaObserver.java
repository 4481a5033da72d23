/*
 * Observer told that the list area changed, given the province and city names.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface IListAreaObserver extends IObserverBase {
	public void onAreaChanged(String province, String city);
}
