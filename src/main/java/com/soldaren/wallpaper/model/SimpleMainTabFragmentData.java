/*
 * Top-level tab entry that holds a list of second-level tabs. getList never returns null, because
 * on its first call it creates and keeps an empty list if none was given.
 */
package com.soldaren.wallpaper.model;

import java.util.ArrayList;

public class SimpleMainTabFragmentData extends SimpleTabFragmentData {
    private ArrayList<SimpleTab2FragmentData> list;

    public ArrayList<SimpleTab2FragmentData> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public SimpleMainTabFragmentData() {
    }

    public SimpleMainTabFragmentData(String name, ArrayList<SimpleTab2FragmentData> list) {
        // Passes -1 as the id, since callers give only a name.
        super(-1, name);
        this.list = list;
    }
}
