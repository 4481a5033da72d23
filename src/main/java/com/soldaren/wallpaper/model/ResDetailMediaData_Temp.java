/*
 * Holds a media detail as it is parsed, with the publisher as a nested UserData, and converts it
 * to the flat MediaData used elsewhere. convertToMediaData copies each counter, link, date and
 * list, renaming commentnum to comment. It also lifts the publisher's name, picture link, suid and
 * follow flag into MediaData's own fields.
 */
package com.soldaren.wallpaper.model;

import java.util.List;

public class ResDetailMediaData_Temp {
    private int id;    // 本次秀Sid
    private int commentnum;    // 本次秀评论数
    private int praise;    // 本次秀点赞数
    private int diss;    // 本次秀点踩数
    private int share;    // 本次秀分享数
    private int view;    // 本次秀浏览数
    /**
     * Unlike MediaData, these strings have no default, so a value that is never set stays null and
     * is passed on as null.
     */
    private String thumb;    // 本次秀缩略图链接地址
    private String url;    // 本次秀壁纸原图链接地址/视频地址
    private int video;    // 本次秀是否视频, 1 为视频
    private String date;    // 本次秀发闭日期
    private UserData user;   // 本次秀发布者信息
    private List<String> intro;    // 本次秀简介
    private List<String> labels;    // 本次秀标签
    private List<CommentData> hotcmt;    // 本次秀热门评论

    /**
     * The lists are passed on by reference, so the new MediaData shares intro, labels and hotcmt
     * with this object, and category is left at 0.
     */
    public MediaData convertToMediaData() {
        MediaData data = new MediaData();
        data.setId(getId());
        data.setComment(getCommentnum());
        data.setPraise(getPraise());
        data.setDiss(getDiss());
        data.setShare(getShare());
        data.setView(getView());
        data.setThumb(getThumb());
        data.setUrl(getUrl());
        // The flag is copied unchanged, so MediaData.convertToBaseData later picks the video model
        // only when it is 1.
        data.setVideo(getVideo());
        data.setDate(getDate());
        // Without a user, the four publisher fields keep MediaData's defaults: an empty name and
        // picture link, suid 0 and not followed.
        if (getUser() != null) {
            data.setUname(getUser().getName());
            data.setUser_pic_url(getUser().getPic());
            data.setSuid(getUser().getSuid());
            data.setIs_followee(getUser().isIs_followee());
        }
        data.setIntro(getIntro());
        data.setLabels(getLabels());
        data.setHotcmt(getHotcmt());
        return data;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public String getDate() {
        return date;
    }

    public int getDiss() {
        return diss;
    }

    public List<CommentData> getHotcmt() {
        return hotcmt;
    }

    public int getId() {
        return id;
    }

    public List<String> getIntro() {
        return intro;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getPraise() {
        return praise;
    }

    public int getShare() {
        return share;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public UserData getUser() {
        return user;
    }

    public int getVideo() {
        return video;
    }

    public int getView() {
        return view;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDiss(int diss) {
        this.diss = diss;
    }

    public void setHotcmt(List<CommentData> hotcmt) {
        this.hotcmt = hotcmt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(List<String> intro) {
        this.intro = intro;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public void setView(int view) {
        this.view = view;
    }
}
