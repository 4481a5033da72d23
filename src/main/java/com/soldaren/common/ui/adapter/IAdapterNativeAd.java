/*
 * Supplies the ad slots CommonAdapter mixes into its list: how many there are and where they fall
 * for a given span count, their display style, and filling an ad container for a row.
 */
package com.soldaren.common.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.soldaren.common.advertisement.EAdStyle;

public interface IAdapterNativeAd {
	// 获取列表中广告的个数
	int getAdCount(int listSize, int spanCount);
	// 获取列表 listPos 位置前包含广告的个数（listPos 是列表新增广告前的位置）
	int frontAdNumForListPos(int listPos, int spanCount);
	// position 前面的广告的个数
	int frontAdNum(int position, int spanCount);
	// position 处可以显示广告
	boolean isAdPos(int position, int spanCount);
	// 广告的样式
	EAdStyle getAdStyle();
	// 展示原生广告
	boolean showNativeAd(Activity context, @NonNull ViewGroup root, int position);
}
