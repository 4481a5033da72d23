/*
 * Plain bean for one carousel entry; data_type is kept as free text, so the three kinds listed are
 * not enforced here and callers compare strings.
 */
package com.belrolia.mengliao.im.model;

/**
 * 首页轮播广告：图片、标题、点击后的类型(WebView、Player、UserList)和地址
 */
public class Adv {
    private String image;
    private String title;
    private String data_type;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
