/*
 * Second-level tab entry with an id, a name and its own list of tabs. Unlike the top-level entry,
 * getList never creates a list, so it returns null when the entry was built without one and
 * setList has not been called.
 */
package com.soldaren.wallpaper.model;

import java.util.ArrayList;

public class SimpleTab2FragmentData extends SimpleTabFragmentData {
    private ArrayList<SimpleTabFragmentData> list;

    public SimpleTab2FragmentData() {
    }

    public ArrayList<SimpleTabFragmentData> getList() {
        return list;
    }

    public void setList(ArrayList<SimpleTabFragmentData> list) {
        this.list = list;
    }

    public SimpleTab2FragmentData(int id, String name) {
        super(id, name);
    }

    public SimpleTab2FragmentData(int id, String name, ArrayList<SimpleTabFragmentData> list) {
        super(id, name);
        this.list = list;
    }
}
