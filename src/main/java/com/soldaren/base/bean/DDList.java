/*
 * Paged list contract: items by index, paging through retrieveData and reloadData, with
 * hasMoreData and isRetrieving reporting the paging state.
 */
package com.soldaren.base.bean;

/**
 * 铃声等各种列表数据的公共接口
 */
public interface DDList {

	ListType.LIST_TYPE getListType();

	String getListId();

	String getBaseURL();

	int size();

	Object get(int index);

	// 获取下一页数据
	void retrieveData();

	// 重新加载数据
	void reloadData();

	boolean hasMoreData();

	boolean isRetrieving();
}
