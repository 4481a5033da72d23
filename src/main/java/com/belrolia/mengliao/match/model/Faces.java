/*
 * Groups a list of FaceZip entries with two icon strings, icon and icon_c, each reached through
 * plain getters and setters; toString prints all three fields.
 */
package com.belrolia.mengliao.match.model;

import java.util.List;

public class Faces {

    private List<FaceZip> zips;

    private String icon_c;
    private String icon;

    public List<FaceZip> getZips() {
        return zips;
    }

    public void setZips(List<FaceZip> zips) {
        this.zips = zips;
    }

    public String getIcon_c() {
        return icon_c;
    }

    public void setIcon_c(String icon_c) {
        this.icon_c = icon_c;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "Faces{" +
                "zips=" + zips +
                ", icon_c='" + icon_c + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
