/*
 * Holds a list of FilterZip entries in zips, read and written through a getter and setter, and
 * printed by toString.
 */
package com.belrolia.mengliao.match.model;

import java.util.List;

public class Filters {
    private List<FilterZip> zips;

    public List<FilterZip> getZips() {
        return zips;
    }

    public void setZips(List<FilterZip> zips) {
        this.zips = zips;
    }

    @Override
    public String toString() {
        return "Filters{" +
                "zips=" + zips +
                '}';
    }

}
