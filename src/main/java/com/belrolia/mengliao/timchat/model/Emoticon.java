/*
 * Plain bean for one emoticon: its index and its text name, both set after construction and 0 and
 * null until then.
 */
package com.belrolia.mengliao.timchat.model;

/**
 * 表情：序号(对应assets/emoticon/序号.png)和文字名称
 */
public class Emoticon {
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
