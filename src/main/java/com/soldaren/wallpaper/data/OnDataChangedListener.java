/*
 * Single-method callback signalling that data has changed, so the implementer can update its
 * views.
 */
package com.soldaren.wallpaper.data;

public interface OnDataChangedListener {
	/**
	 * 数据发生变化了，在此处可以更新视图了
	 */
	void onDataChanged();
}
