package com.soldaren.core.observers;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.messagemgr.IObserverBase;

/**
 * The same ring object may come from a list item or from the user's ring library.
 */
public interface IRingChangeObserver extends IObserverBase {

	/**
	 * 铃音的内容改变了(列表元素，或者是用户铃音库的)
	 * @param changeType 改变类型：UI_CHANGE_RINGTONE_INFO
	 * @param ring 改变的铃音。
	 */
	public void onRingtoneChanged(int changeType, RingData ring); // changeType: UI_MSG_TYPE
}
