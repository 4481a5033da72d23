/*
 * Observer notified when a list of the given LIST_TYPE switches to another batch, identified by
 * its content ID.
 */
package com.soldaren.core.observers;

import com.soldaren.base.bean.ListType;
import com.soldaren.core.messagemgr.IObserverBase;

public interface IListChangeBatchObserver extends IObserverBase {

	/**
	 * 列表切换了一个批次。
	 * @param listContId 如果是更新或者新的列表，则不为空，如果是清空，则为空
	 */
	public void onChangeBatch(ListType.LIST_TYPE type, String listContId);
}
