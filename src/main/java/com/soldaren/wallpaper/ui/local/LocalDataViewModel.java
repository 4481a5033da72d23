/*
 * Holds the local data page's state across configuration changes: load state, current folder,
 * selected paths, passed options and paging. onCleared drops the references when the ViewModel is
 * discarded.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

public class LocalDataViewModel extends AndroidViewModel {
	int loadState;
	/**
	 * 当前列表数据要显示的目录
	 */
	String folderPath = null;
	/**
	 * 选择模式下，已经选过的文件
	 */
	String[] selectedPaths = null;
	/**
	 * 传过来的参数
	 */
	LocalDataOption option;
	int pageIndex;
	int pageSize;


	public LocalDataViewModel(@NonNull Application application) {
		super(application);
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		folderPath = null;
		selectedPaths = null;
		option = null;
	}
}
