/*
 * Pairs an int enable flag, 0 by default, with a list of AppData2 entries.
 */
package com.soldaren.wallpaper.model;

import java.util.List;

public class AppRecommendData {
    private int enable = 0;
    private List<AppData2> list = null;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Returns the stored reference, which is null until setList is called.
     */
    public List<AppData2> getList() {
        return list;
    }

    public void setList(List<AppData2> list) {
        this.list = list;
    }
}
