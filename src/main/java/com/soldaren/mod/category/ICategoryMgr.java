package com.soldaren.mod.category;

import com.soldaren.core.modulemgr.IModuleBase;

import java.util.ArrayList;

/**
 * ClassName: ICategoryMgr
 * Description: 用于维护分类列表
 */
public interface ICategoryMgr extends IModuleBase {
	/**
	 * 返回分类数据列表
	 */
	public ArrayList<CategoryData.CategoryItem> getCategoryListData();

	/**
	 * 数据是否准备好，可以使用
	 */
	public boolean isDataReady();

}
