/*
 * Serializable item in a filter or beauty list shown by FilterAdapter. The four-argument
 * constructor builds local entries with isLocal set, and the empty one is for parsed items.
 */
package com.belrolia.mengliao.match.model;

import java.io.Serializable;

/**
 * 美颜或滤镜项：type为"filters"的是滤镜，其余为美颜档位。
 * 本地滤镜isLocal为true，id为FilterUtil列表中的下标，图标为mLocalIcon资源
 */
public class FilterZip implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * BaseGiftFragment passes this id to changeFilterClass when a filter row is picked.
     */
    private int id;
    private String name;
    /**
     * The local constructor never sets icon, so local items have only mLocalIcon.
     */
    private String icon;
    private String type;
    /**
     * The transient fields skip serialization, so select, isLocal and mLocalIcon read false or 0
     * on a deserialized copy.
     */
    private transient boolean select;
    public transient boolean isLocal;
    public transient int mLocalIcon;

    public FilterZip() {
    }

    public FilterZip(int id, String name, String type, int localIcon) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.isLocal = true;
        this.mLocalIcon = localIcon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
