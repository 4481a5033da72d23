/*
 * Pager adapter whose pages and titles come from a list of TabFragmentData entries. A null list
 * gives no pages, and a null entry gives an empty Fragment and an empty title.
 */
package com.soldaren.template.ui.aetemp;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soldaren.common.ui.adapter.TabFragmentData;

import java.util.List;

public class AERecordTabAdapter extends FragmentStatePagerAdapter {

    protected List<? extends TabFragmentData> mTabFragmentDataList;

    public AERecordTabAdapter(FragmentManager fm, List<? extends TabFragmentData> tabFragmentDataList) {
        super(fm);
        mTabFragmentDataList = tabFragmentDataList;
    }

    @Override
    public int getCount() {
        if (mTabFragmentDataList == null) {
            return 0;
        }
        return mTabFragmentDataList.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabFragmentData data = mTabFragmentDataList.get(position);
        return data == null ? new Fragment() : data.getInstance();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged recreate all pages from the
        // list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabFragmentData data = mTabFragmentDataList.get(position);
        return data == null ? "" : data.getName();
    }
}
