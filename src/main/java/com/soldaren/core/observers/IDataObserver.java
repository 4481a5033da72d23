package com.soldaren.core.observers;

import com.soldaren.base.bean.DDList;
import com.soldaren.core.messagemgr.IObserverBase;

/**
 * updateType decides whether to rebuild the whole view or one item; data may be null when the list
 * is empty.
 */
public interface IDataObserver extends IObserverBase {

	/**
	 * 由回调的控件自己判断改变消息。
	 * @param data 返回列表当前的数据，如果列表为空，则返回Null
	 * @param updateType 消息的更新类型，
	 * UPDATE_TYPE_REFLESH 完全刷新
	 * UPDATE_TYPE_DETAIL_INFO 单一铃音项的信息改变
	 * UPDATE_TYPE_FAV 收藏 / 删除
	 * UPDATE_TYPE_REFLESH_START表示刷新开始，刷新完成 成功失败的回调是另外的。
	 */
	public void onDataUpdate(DDList data, int updateType);
}
