package com.soldaren.core.observers;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.messagemgr.IObserverBase;

import java.util.List;

/**
 * reqId lets listeners ignore a completion whose request they did not start; data and message are
 * exclusive.
 */
public interface IUserRingListObserver extends IObserverBase {
	/**
	 * 加载用户数据时，首先调用这个方法
	 */
	public void onLoadStart();
	
	/**
	 * 加载用户数据时，获取onLoadStart后调用。
	 * @param reqId 请求id
	 * @param data 若成功，则返回数据，否则返回为null
	 * @param message 若成功，则返回null，失败则放回失败提示
	 */
	public void onLoadComplete(int reqId, List<RingData> data, String message);
}
