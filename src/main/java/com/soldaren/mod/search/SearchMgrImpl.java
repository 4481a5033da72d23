/*
 * Search module that, on init, creates a HotKeyword and starts its background load, then exposes
 * the keywords only after that load has succeeded.
 */
package com.soldaren.mod.search;

import java.util.ArrayList;

/**
 * 搜索模块实现
 */

public class SearchMgrImpl implements ISearchMgr {
	private HotKeyword hotKeyword;

	public void init() {
		hotKeyword = new HotKeyword();
		hotKeyword.retriveData();
	}

	@Override
	public void release() {

	}

	/**
	 * Returns null until loading succeeds; init must have run first, since hotKeyword is null
	 * before it.
	 */
	public ArrayList<HotKeywordData> getHotKeyWords() {
		return hotKeyword.isDataReady() ? hotKeyword.getData() : null;
	}

	@Override
	public boolean isHotWordsReady() {
		return hotKeyword.isDataReady();
	}

}
