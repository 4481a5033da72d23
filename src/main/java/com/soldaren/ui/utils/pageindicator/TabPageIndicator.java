/*
 * Mirrors a ViewPager as a row of equal-width TextView tabs and keeps the selection in step in
 * both directions. Tab clicks set the pager's page, and the pager reports page changes through
 * onPageSelected, which calls setCurrentItem to mark the matching tab. Tabs are built only in
 * notifyDataSetChanged, so it must be called again whenever the page count or titles change.
 */
package com.soldaren.ui.utils.pageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个标签, 标题取自适配器的getPageTitle, 点击标签切换到对应页,
 * 当前页的标签为选中状态
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private int selectedIndex = 0;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager view) {
		// Returning early for the same pager avoids registering this listener twice; any previous
		// pager is unhooked first.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		removeAllViews();
		if (viewPager == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setFocusable(true);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// With no pages, this makes selectedIndex -1 until setCurrentItem below overwrites it with
		// the pager's current item.
		if (selectedIndex >= count) {
			selectedIndex = count - 1;
		}
		setCurrentItem(viewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			return;
		}
		selectedIndex = item;
		// Only pushes the page when it differs, so the call coming from onPageSelected does not
		// loop back into the pager.
		if (viewPager.getCurrentItem() != item) {
			viewPager.setCurrentItem(item);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
