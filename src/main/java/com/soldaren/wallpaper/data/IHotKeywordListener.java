package com.soldaren.wallpaper.data;

import java.util.ArrayList;

/**
 * Delivers the hot-keyword list with an update type code.
 */
public interface IHotKeywordListener {
	/**
	 * 
	 * @param kwList 热门搜索的关键字
	 * @param type 数据更新的类型
	 */
	public void onDataUpdate(ArrayList<String> kwList, int type);
}
