/*
 * Shows a grid of videos from the plugin recommend list held by WallpaperListManager, using the
 * column count of LiveWallpaperListFragment. Refresh, load-more and native ads are all off, so
 * only items already in that list appear. newInstance stores an index in the arguments; initViews
 * scrolls to it, and a tap opens WallpaperActivity with the list id and the tapped position.
 */
package com.soldaren.wallpaper.video;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.VideoListAdapter;
import com.soldaren.wallpaper.list.PluginRecommendList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;

/**
 * 插件推荐的视频 (今日推荐): 列表由 AutoChangeLiveWallpaperListActivity 放进 WallpaperListManager,
 * 打开时滚动到传入的位置, 点击进入视频详情.
 */
public class PluginRecommendListFragment extends WallpaperBaseListFragment<PluginRecommendList, VideoListAdapter> {
	/**
	 * Holds the position to scroll to; an absent value is read as -1.
	 */
	private static final String KEY_SELECTED_INDEX = "key_selected_index";

	public static PluginRecommendListFragment newInstance(int selectedIndex) {
		Bundle args = new Bundle();
		args.putInt(KEY_SELECTED_INDEX, selectedIndex);
		PluginRecommendListFragment fragment = new PluginRecommendListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Grid with 1-dp gaps on both axes between cells.
		setLayoutManager(new GridLayoutManager(mActivity, LiveWallpaperListFragment.VIDEO_LIST_COLUMN));
		addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));
		// Missing arguments or a negative index mean no scroll, and the scroll is skipped if the
		// RecyclerView is not available.
		int selectedIndex = getArguments() == null ? -1 : getArguments().getInt(KEY_SELECTED_INDEX, -1);
		if (selectedIndex >= 0 && mListRv != null) {
			mListRv.scrollToPosition(selectedIndex);
		}
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(view, holder, position);
		// With no list there is no id to give the detail page, so the tap only reaches the base
		// handler.
		if (mList == null) {
			return;
		}
		// Passes the list id and position so the detail page can read the same list held by
		// WallpaperListManager.
		WallpaperActivity.start(mActivity, mList.getListID(), position, null, null, null);
	}

	@Override
	protected PluginRecommendList getList() {
		return WallpaperListManager.getInstance().getPluginRecommendList();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_video_list;
	}

	@Override
	protected VideoListAdapter getAdapter() {
		return new VideoListAdapter(mActivity, mList);
	}

	@Override
	protected WallpaperddNativeAd getWallpaperddNativeAd() {
		return null;
	}

	@Override
	protected boolean isCanRefresh() {
		// Neither refresh nor load-more is offered, so the list is shown exactly as held.
		return false;
	}

	@Override
	protected boolean isCanLoadMore() {
		return false;
	}
}
