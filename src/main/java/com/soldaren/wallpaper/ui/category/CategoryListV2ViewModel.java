/*
 * Keeps one CategoryListV2Fragment across configuration changes: the first obtainFragment call
 * creates it, and later calls return it and ignore their id and name. onCleared drops the
 * reference.
 */
package com.soldaren.wallpaper.ui.category;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

public class CategoryListV2ViewModel extends AndroidViewModel {
	private CategoryListV2Fragment fragment = null;

	public CategoryListV2ViewModel(@NonNull Application application) {
		super(application);
	}

	CategoryListV2Fragment obtainFragment(int listId,String listName){
		if (fragment == null){
			fragment = CategoryListV2Fragment.newInstance(listId,listName);
		}
		return fragment;
	}
	@Override
	protected void onCleared() {
		super.onCleared();
		fragment = null;
	}
}
