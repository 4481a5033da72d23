/*
 * Holds one tab's id, name and fragment; the fragment is either given up front or built on first
 * request by a LazyInstantiate callback and then cached.
 */
package com.soldaren.common.ui.adapter;

import android.support.v4.app.Fragment;

public class TabFragmentData {
    public interface LazyInstantiate {
        Fragment instantiate();
    }

    private int tabId;
    private String tabName;
    private Fragment fragment;
    private LazyInstantiate lazyInstantiate;

    public TabFragmentData(int tabId, String tabName, LazyInstantiate lazyinstantiate){
        this.tabId = tabId;
        this.tabName = tabName;
        this.lazyInstantiate = lazyinstantiate;
    }

    public TabFragmentData(int tabId, String tabName, Fragment fragment) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.fragment = fragment;
    }

    public int getId() {
        return tabId;
    }

    public Fragment getInstance() {
        // The callback runs only while nothing is cached; if it returns null, it runs again on the
        // next call.
        if (fragment == null && lazyInstantiate != null) {
            fragment = lazyInstantiate.instantiate();
        }

        return fragment;
    }

    public String getName() {
        if (tabName == null) {
            // A null name is stored back as an empty string.
            tabName = "";
        }
        return tabName;
    }

    public boolean hasInstantiation() {
        return fragment != null;
    }
}
