/*
 * Module contract that exposes the top-list entries and whether they are ready to use.
 */
package com.soldaren.mod.list;

import com.soldaren.base.bean.TopListData;
import com.soldaren.core.modulemgr.IModuleBase;

import java.util.ArrayList;

/**
 * ClassName: ITopListMgr
 */
public interface ITopListMgr extends IModuleBase {
	public ArrayList<TopListData> getTopListData();

	public boolean isDataReady();
}
