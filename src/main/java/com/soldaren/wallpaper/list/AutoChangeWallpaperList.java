/*
 * Fetches wallpapers for automatic changing from a set of source ids and names its cache after
 * those ids. The ids come from a comma-separated preference, and getListContent sends them to the
 * data manager and returns the raw response bytes.
 */
package com.soldaren.wallpaper.list;

import android.content.Context;

import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 自动更换壁纸列表
 */
public class AutoChangeWallpaperList extends WallpaperList {
	private ArrayList<Integer> sourceIds = new ArrayList<>();

	public AutoChangeWallpaperList(int listId) {
		super();
		mID = listId;
		Context appContext = CommonUtils.getAppContext();
		String autoChangeSourceList = SPUtil.loadPrefString(appContext,
				"pref_auto_change_source_list", "");
		// An empty preference gets the default 0,1,999999999, which is saved so later reads find
		// it.
		if ("".equals(autoChangeSourceList)) {
			autoChangeSourceList = "0,1," + new Integer(999999999).toString();
			SPUtil.savePrefString(CommonUtils.getAppContext(), "pref_auto_change_source_list",
					autoChangeSourceList);
		}

		// Entries equal to 999999999 are dropped and the rest sorted; a non-numeric entry makes
		// Integer.valueOf throw. Example: "1,0,999999999" gives [0, 1] and cache id
		// "0,1.aulist.tmp".
		String ids[] = autoChangeSourceList.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (Integer.valueOf(ids[i]) != (999999999)) {
				sourceIds.add(Integer.valueOf(ids[i]));
			}
		}

		Collections.sort(sourceIds);
		String id = "";
		for (int i = 0; i < sourceIds.size(); i++) {
			if (i == sourceIds.size() - 1) {
				id += String.valueOf(sourceIds.get(i));
			} else {
				id += String.valueOf(sourceIds.get(i)) + ",";
			}
		}
		id += ".aulist.tmp";
		mCache = new WallpaperListCache(id);
	}

	/**
	 * Takes the given ids unsorted and unfiltered, and sets no cache here.
	 */
	public AutoChangeWallpaperList(ArrayList<Integer> sourceIds) {
		super(999999996, null, null, null, false);
		this.sourceIds = sourceIds;
	}

	@Override
	protected byte[] getListContent(boolean loadMore) {
		// Blocking request; loadMore is ignored, so every call asks for the same list.
		return AppDepend.Ins.provideDataManager().getAutoChangeList(sourceIds).execute().getData();
	}
}
