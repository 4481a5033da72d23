package com.soldaren.mod.search;

import com.soldaren.core.modulemgr.IModuleBase;

import java.util.ArrayList;

/**
 * 搜索相关模块消息管理器
 */
public interface ISearchMgr extends IModuleBase {

	/* 获取热搜词数据 */
	public ArrayList<HotKeywordData> getHotKeyWords();

	/* 获取热搜词是否已经初始化 */
	public boolean isHotWordsReady();

}
