/*
 * Tab entry that groups child tabs: it passes -1, the title and the lazy instantiator to
 * TabFragmentData and keeps the children in a list.
 */
package com.soldaren.wallpaper.model;

import java.util.ArrayList;

public class MainTabFragmentData extends TabFragmentData{
    private ArrayList<TabFragmentData> list;

    public MainTabFragmentData(String titleResId, ArrayList<TabFragmentData> list, LazyInstantiate newInstance) {
        super(-1, titleResId, newInstance);
        this.list = list;
    }

    /**
     * Replaces a null list with a new empty one and keeps it, so this never returns null.
     */
    public ArrayList<TabFragmentData> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
