/*
 * Observer with a no-argument callback fired when search ad data updates.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

/**
 * 搜索页面的广告数据回调接口
 *
 */
public interface ISearchAdObserver extends IObserverBase {
	public void onDataUpdate();	
}
