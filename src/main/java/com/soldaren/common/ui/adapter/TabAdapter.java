/*
 * Serves ViewPager pages from a TabFragmentData list: the list size is the page count, and each
 * entry supplies its page's fragment through getInstance and its title through getName.
 */
package com.soldaren.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {
    protected List<? extends TabFragmentData> mTabFragmentDataList;

    public TabAdapter(FragmentManager fm, List<? extends TabFragmentData> tabFragmentData) {
        super(fm);
        mTabFragmentDataList = tabFragmentData;
    }
    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mTabFragmentDataList == null ? 0 : mTabFragmentDataList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // getInstance may build the fragment on first use and returns the cached one afterwards.
        return mTabFragmentDataList.get(position).getInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabFragmentData tabFragmentData = mTabFragmentDataList.get(position);
        return tabFragmentData == null ? "" : tabFragmentData.getName();
    }
}
