/*
 * Describes an automatic wallpaper-change list by the set of source list ids stored in
 * preferences. The preference-based constructor reads the comma-separated ids, writing a default
 * on first use. It drops 999999999, sorts the rest and names its cache file after the joined ids,
 * so a given set of sources maps to a single file name. getListContent returns idArray serialized
 * by DataReporter as the list's content.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;

public class AutoChangeWallpaperList extends WallpaperList {
	private ArrayList<Integer> idArray = new ArrayList<>(); // idArray是列表中的id序列

	/**
	 * 根据preference中保存的来源列表构建
	 *
	 * @param mID 列表id
	 */
	public AutoChangeWallpaperList(int mID) {
		this.mID = mID;
		// 根据preference中的当前列表，构建一个以id为序列的名字
		String idList = PrefUtils.get(AppUtils.getAppContext(), "pref_auto_change_source_list", "");
		// On first use, the default 0,1,999999999 is saved back to the preference.
		if (idList == "") {
			// 第一次使用，写入默认的id列表
			idList = "0,1," + new Integer(999999999).toString();

			PrefUtils.put(AppUtils.getAppContext(), "pref_auto_change_source_list", idList);
		}
		// 然后从idList中提取ArrayList<Integer>，排序，得到真正的idList
		String[] idStrs = idList.split(",");
		for (int i = 0; i < idStrs.length; i++) {
			// A non-numeric entry throws NumberFormatException here. 999999999 stays in the stored
			// preference but is left out of idArray and the cache name.
			if (Integer.valueOf(idStrs[i]) != 999999999) { // 999999999不加入此列表
				idArray.add(Integer.valueOf(idStrs[i]));
			}
		}

		// Sorting makes the file name independent of the stored order. For example, a stored
		// 5,0,999999999 gives idArray [0,5] and the file 0,5.aulist.tmp.
		Collections.sort(idArray); // 注意 将ID序列排序

		// 获得这个列表中的Id
		idList = "";
		for (int i = 0; i < idArray.size(); i++) {
			if (i == idArray.size() - 1) {
				idList += String.valueOf(idArray.get(i));
			} else {
				idList += String.valueOf(idArray.get(i)) + ",";
			}
		}
		String tmpFileName = idList + ".aulist.tmp";
		mCache = new WallpaperListCache(tmpFileName);
	}

    /**
     * 由给定的id序列构建列表
     *
     * @param idArray 列表中包含的id序列
     */
    public AutoChangeWallpaperList(ArrayList<Integer> idArray) {
        // Uses the given list as is, without sorting or filtering out 999999999.
        super(999999996);
        this.idArray = idArray;
    }

	/**
	 * 获取AutoChangeWallpaperList的文件内容
	 */
	@Override
	protected byte[] getListContent() {
		return DataReporter.serializeIds(idArray);
	}
}
