/*
 * Category module that delegates loading, readiness and release to one CategoryData instance
 * created with the manager.
 */
package com.soldaren.mod.category;

import java.util.ArrayList;

/**
 * ClassName: CategoryMgrImpl
 */
public class CategoryMgrImpl implements ICategoryMgr {
	private CategoryData categoryData;
	
	public CategoryMgrImpl() {
		categoryData = new CategoryData();
	}
	
	@Override
	public ArrayList<CategoryData.CategoryItem> getCategoryListData() {
		// Returns null instead of a partial list until the data reports ready.
		if(categoryData.isDataReady()) {
			return categoryData.getCategoryListData();
		} else {
			return null;
		}
	}

	@Override
	public void init() {
		categoryData.initData();
	}

	@Override
	public boolean isDataReady() {
		return categoryData.isDataReady();
	}

	@Override
	public void release() {
		categoryData.release();
	}
}
