/*
 * Builds a custom tab view per page showing that page's name and keeps those views by position, so
 * a dot on a given tab can be toggled later. The selected tab's title uses the theme colour and
 * every other tab's title is gray.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.ArrayList;
import java.util.List;

public class UserMessageTabAdapter extends TabAdapter implements PagerSlidingTabStrip.CustomTabProvider {
	@NonNull
	private Context context;
	private List<View> pageTabViews;

	public UserMessageTabAdapter(@NonNull Context context, FragmentManager fm, List<TabFragmentData> tabFragmentDataList) {
		super(fm, tabFragmentDataList);
		this.context = context;
		pageTabViews = new ArrayList<>();
	}

	@Override
	public View getPageTabView(int position) {
		View view = View.inflate(context, R.layout.wallpaperdd_item_usermessage_tab, null);
		TabFragmentData data = mTabFragmentDataList.get(position);
		TextView title = (TextView) view.findViewById(R.id.title_tv);
		title.setText(data.getName());

		// add(position, view) inserts rather than replaces, so tabs must be requested in order
		// from 0. A position past the current size throws.
		pageTabViews.add(position, view);

		return view;
	}

	public void showDotView(int position, boolean show) {
		// Positions whose tab has not been built yet are ignored.
		if (position < pageTabViews.size()) {
			View view = pageTabViews.get(position);
			if (view != null) {
				view.findViewById(R.id.dot_view).setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void updateTabStyles(int position, View tab, int currentPage, float pageOffset) {
		TextView title = (TextView) tab.findViewById(R.id.title_tv);
		if (title == null) {
			return;
		}
		if (currentPage == position) {
			title.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_theme_color));
		} else {
			title.setTextColor(Color.GRAY);
		}
	}
}
