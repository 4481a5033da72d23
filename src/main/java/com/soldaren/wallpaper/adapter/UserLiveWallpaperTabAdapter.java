/*
 * Supplies custom tab views for a PagerSlidingTabStrip: each tab shows its TabFragmentData name,
 * and the current tab's title is drawn in the theme colour while the other tabs are gray.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

/**
 * 自定义tab的adapter
 */
public class UserLiveWallpaperTabAdapter extends TabAdapter implements PagerSlidingTabStrip.CustomTabProvider {
	private Context context;

	public UserLiveWallpaperTabAdapter(Context context, FragmentManager fm,
									   List<TabFragmentData> tabFragmentDataList) {
		super(fm, tabFragmentDataList);
		this.context = context;
	}

	@Override
	public View getPageTabView(int position) {
		// The layout is inflated with no parent, so layout parameters are left to the tab strip
		// that adds it.
		View view = View.inflate(context, R.layout.wallpaperdd_item_userlivewallpaper_tab, null);

		// The position must lie within the list the base class holds; the list is indexed directly
		// without a check.
		TabFragmentData tabFragmentData = mTabFragmentDataList.get(position);
		TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
		titleTV.setText(tabFragmentData.getName());
		return view;
	}

	@Override
	public void updateTabStyles(int position, View view, int currentPosition, float positionOffset) {
		TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
		// Views without a title_tv are left unstyled.
		if (titleTV == null) {
			return;
		}
		if (currentPosition == position) {
			// 选中
			titleTV.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_theme_color));
		} else {
			titleTV.setTextColor(Color.GRAY);
		}
	}
}
