/*
 * Entry in the face-mask list. id, icon, res and md5 come from the parsed server list, while
 * select and loading are UI-only flags.
 */
package com.belrolia.mengliao.match.model;

/**
 * 面具资源：id、图标、zip地址和md5；select、loading只在界面上使用，不保存
 */
public class FaceZip {
    /**
     * BaseGiftFragment matches this id against a downloaded file's name, and the value "face_null"
     * marks the no-mask entry it adds.
     */
    private String id;
    private String icon;
    private String res;
    /**
     * Passed together with id to FaceChange when the mask is applied.
     */
    private String md5;
    /**
     * transient keeps these flags out of Java serialization and out of Gson's reading and writing,
     * so they start false on every parsed item.
     */
    private transient boolean select;
    private transient boolean loading;

    public FaceZip(String id, String icon, String res, String md5) {
        this.id = id;
        this.icon = icon;
        this.res = res;
        this.md5 = md5;
    }

    public FaceZip() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

}
