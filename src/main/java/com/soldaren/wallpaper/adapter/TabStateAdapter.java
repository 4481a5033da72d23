/*
 * Pages fragments from a TabFragmentData list, but replaces the base class's item handling so
 * fragments are detached and re-attached by tag instead of destroyed. instantiateItem and
 * destroyItem queue into one shared transaction, which finishUpdate commits and runs.
 * instantiateItem reuses the fragment whose tag matches this adapter's id and the position, and
 * calls getItem only when none exists. setPrimaryItem turns menu visibility and the user-visible
 * hint on for the current fragment and off for the previous one.
 */
package com.soldaren.wallpaper.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

public class TabStateAdapter extends FragmentStatePagerAdapter {
    private List<TabFragmentData> tabFragmentDataList;
    private FragmentManager fragmentManager;

    /**
     * Opened lazily by the first instantiateItem or destroyItem of an update pass and shared until
     * finishUpdate commits it.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentFragment = null;
    /**
     * Starts as this instance's hash code and is replaced by the saved value in restoreState.
     */
    private int mTagId = hashCode();

    public TabStateAdapter(FragmentManager fm, List<TabFragmentData> dataList) {
        super(fm);
        fragmentManager = fm;
        tabFragmentDataList = dataList;
    }

    private String makeItemTag(long itemId) {
        // The adapter's hashCode is part of the tag, so a tag matches only fragments added by this
        // adapter instance. saveState keeps it, so the pager of a recreated activity finds its
        // restored fragments.
        return "android:switcher:" + mTagId + ":" + itemId;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putInt("tag_id", mTagId);
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            // State that isn't a Bundle is ignored, and a Bundle without the key keeps the current
            // id.
            mTagId = ((Bundle) state).getInt("tag_id", mTagId);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager under its tag, so instantiateItem can
        // re-attach it later instead of creating a new one.
        mCurTransaction.detach((Fragment)object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing with state loss allowed lets updates go through after the activity has
            // saved its state. Running pending transactions at once makes the fragments findable
            // by tag in the next pass.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getCount() {
        return tabFragmentDataList.size();
    }

    @Override
    public Fragment getItem(int i) {
        return tabFragmentDataList.get(i).getInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabFragmentDataList.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        String tag = makeItemTag(itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, makeItemTag(itemId));
        }
        // Every fragment other than the current one starts hidden; setPrimaryItem later shows the
        // chosen one.
        if (fragment != mCurrentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to a fragment when it is that fragment's root view.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != mCurrentFragment) {
            if (mCurrentFragment != null) {
                mCurrentFragment.setMenuVisibility(false);
                mCurrentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentFragment = fragment;
        }
    }

    /**
     * The position is the id, so tags follow positions: the fragment found for a position is
     * whichever one was added there, whatever the list holds now.
     */
    public long getItemId(int position) {
        return position;
    }
}
