package com.soldaren.base.bean;

/**
 * 铃声、合集、歌手等列表的公共接口, 数据由retrieveData分页获取.
 */
public interface DDList {
	String getBaseURL();

	String getListId();

	ListType.LIST_TYPE getListType();

	boolean hasMoreData();

	boolean isRetrieving();

	void reloadData();

	void retrieveData();

	int size();

	Object get(int index);
}
