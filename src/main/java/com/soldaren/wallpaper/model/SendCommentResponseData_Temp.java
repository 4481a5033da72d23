/*
 * Holds the fields returned after a comment is sent: counters, the comment's text and time, the
 * post it targets, the ids of attached media, reply targets and the sender's identifiers. The
 * class only stores values through getters and setters. It sets no defaults, so strings and lists
 * that are never set are null and numbers are 0. The nested IdBean wraps one string under the name
 * $id and is kept in _id.
 */
package com.soldaren.wallpaper.model;

import java.util.List;

public class SendCommentResponseData_Temp {
    private int commentnum;    // 评论总数
    private String dev;    // 发布者的设备序列号
    private int downnum;    // 本评论点踩数
    /**
     * A numeric id kept apart from the _id object below; each one is stored exactly as given.
     */
    private int id;    // 用于索引该数据
    private List<Integer> media;    // 本评论下的本次秀Sid集合
    private int porn;    // 本评论是否为淫秽色情内容
    private int praisenum;    // 本评论点赞数
    private int reply_cmtid;    // 回复评论id
    private int reply_suid;    // 回复的suid
    private int sharenum;    // 本评论分享数
    private int suid;    // 发布者的Suid
    private String text;    // 本评论文本内容
    private String time;    // 本评论发布时间
    private int to_post_id;    // 本评论PostID
    private String uid;    // 用户硬件Uid
    private String utoken;    // 发布者的用户身份认证token
    private int viewnum;    // 本评论浏览数
    /**
     * Nested object holding a single string; it is null when it is never set.
     */
    private IdBean _id;

    public int getCommentnum() {
        return commentnum;
    }

    public String getDev() {
        return dev;
    }

    public int getDownnum() {
        return downnum;
    }

    public int getId() {
        return id;
    }

    public List<Integer> getMedia() {
        return media;
    }

    public int getPorn() {
        return porn;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public int getReply_cmtid() {
        return reply_cmtid;
    }

    public int getReply_suid() {
        return reply_suid;
    }

    public int getSharenum() {
        return sharenum;
    }

    public int getSuid() {
        return suid;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getTo_post_id() {
        return to_post_id;
    }

    public String getUid() {
        return uid;
    }

    public String getUtoken() {
        return utoken;
    }

    public int getViewnum() {
        return viewnum;
    }

    public IdBean get_id() {
        return _id;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setDownnum(int downnum) {
        this.downnum = downnum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedia(List<Integer> media) {
        this.media = media;
    }

    public void setPorn(int porn) {
        this.porn = porn;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public void setReply_cmtid(int reply_cmtid) {
        this.reply_cmtid = reply_cmtid;
    }

    public void setReply_suid(int reply_suid) {
        this.reply_suid = reply_suid;
    }

    public void setSharenum(int sharenum) {
        this.sharenum = sharenum;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTo_post_id(int to_post_id) {
        this.to_post_id = to_post_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    public void setViewnum(int viewnum) {
        this.viewnum = viewnum;
    }

    public void set_id(IdBean _id) {
        this._id = _id;
    }

    /**
     * Holds one string field. The dollar sign is legal in Java identifiers, so $id is an ordinary
     * field with ordinary accessors.
     */
    public static class IdBean {
        private String $id;

        public String get$id() {
            return $id;
        }

        public void set$id(String $id) {
            this.$id = $id;
        }
    }
}
