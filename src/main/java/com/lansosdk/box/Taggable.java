/*
 * Stores a caller-supplied tag object as given; release does nothing here.
 */
package com.lansosdk.box;

/**
 * 图层, 动画和素材的共同父类; 也用作同步锁对象.
 */
public class Taggable {
    protected Object tag;
    protected String tagName;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 释放资源, 子类覆盖.
     */
    protected void release() {
    }
}
