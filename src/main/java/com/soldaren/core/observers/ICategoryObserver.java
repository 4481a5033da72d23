package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

/**
 * onJumpToSearch passes the search key to use; selection passes both the name and the id.
 */
public interface ICategoryObserver extends IObserverBase {
	public void onCategoryListUpdate();
	/**
	 * 选中一个分类项
	 * @param categoryName 分类名称
	 * @param categoryId 分类id
	 */
	public void onCategorySelect(String categoryName, String categoryId);
	public void onJumpToSearch(String key);
}
