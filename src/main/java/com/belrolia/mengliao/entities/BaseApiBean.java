/*
 * Wraps a tag string together with a BaseApiBeanContent. Only the content can be reached from
 * outside, because the tag accessors are private, yet toString prints both.
 */
package com.belrolia.mengliao.entities;

public class BaseApiBean {
    private String tag;
    private BaseApiBeanContent content;

    public BaseApiBeanContent getContent() {
        return content;
    }

    public void setContent(BaseApiBeanContent content) {
        this.content = content;
    }

    private String getTag() {
        return tag;
    }

    private void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "BaseApiBean{" +
                "tag='" + tag + '\'' +
                ", content=" + content +
                '}';
    }
}
