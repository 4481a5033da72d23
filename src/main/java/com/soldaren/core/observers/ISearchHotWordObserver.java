/*
 * No-argument callback for updates to the search hot word data.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

/**
 * 搜索页面的热词数据回调接口
 *
 */
public interface ISearchHotWordObserver extends IObserverBase{
	public void onDataUpdate();
}
