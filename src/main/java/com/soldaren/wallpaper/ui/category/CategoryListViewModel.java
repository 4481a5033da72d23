/*
 * Holds two fragments and a sort type, starting at hot, across configuration changes for classes
 * in this package. onCleared releases all three fields so the fragments are not retained once the
 * owner is gone.
 */
package com.soldaren.wallpaper.ui.category;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.soldaren.wallpaper.list.WallpaperList;

public class CategoryListViewModel extends AndroidViewModel {
	Fragment primaryFragment;
	Fragment secondaryFragment;
	WallpaperList.ESortType sortType;

	public CategoryListViewModel(@NonNull Application application) {
		super(application);
		sortType = WallpaperList.ESortType.SORT_BY_HOT;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		sortType = null;
		primaryFragment = null;
		secondaryFragment = null;
	}
}
