/*
 * Supplies a ViewPager with one fragment per TabFragmentData, titled by its name.
 * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position.
 */
package com.soldaren.wallpaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {
	protected List<? extends TabFragmentData> mTabFragmentDataList;

	public TabAdapter(FragmentManager fm, List<? extends TabFragmentData> tabFragmentDataList) {
		super(fm);
		mTabFragmentDataList = tabFragmentDataList;
	}

	@Override
	public int getCount() {
		// A null list means no pages.
		return mTabFragmentDataList == null ? 0 : mTabFragmentDataList.size();
	}

	@Override
	public Fragment getItem(int position) {
        return mTabFragmentDataList.get(position).getInstance();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		TabFragmentData data = mTabFragmentDataList.get(position);
		// A null entry gets an empty title.
		return data == null ? "" : data.getName();
	}
}
