/*
 * Observer told when a configuration update ends, and whether it succeeded.
 */
package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

public interface IConfigObserver extends IObserverBase{
	/**
	 * 配置更新完成。
	 * @param success 表示成功与否
	 */
	public void onConfigUpdateFinish(boolean success);
}
