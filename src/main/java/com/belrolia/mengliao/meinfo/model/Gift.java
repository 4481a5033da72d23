/*
 * Plain data holder for one gift record: twenty String fields, each with a getter and setter, plus
 * a toString that prints them all. Nothing is parsed, checked or derived, so counts, amounts and
 * times stay exactly as the caller set them. There is only the default constructor, so every field
 * starts null until its setter is called. No field is read from another, so each must be filled on
 * its own.
 */
package com.belrolia.mengliao.meinfo.model;

public class Gift {

    private String id;
    private String uid;
    private String touid;
    private String gid;
    /**
     * giftcount, money and amount are kept as text; any numeric use needs parsing by the caller,
     * and a bad or empty value is not caught here.
     */
    private String giftcount;
    private String money;
    private String type;
    /**
     * recvtime is kept in whatever form it was given; no date parsing or ordering happens in this
     * class.
     */
    private String recvtime;
    private String mesg;
    private String username;
    private String nickname;
    private String gender;
    private String face;
    private String iconpath;
    private String giftname;
    private String amount;
    /**
     * The to_ and from_ name and face pairs are separate from the plain nickname and face fields,
     * and no setter copies one into another.
     */
    private String to_nickname;
    private String to_face;
    private String from_nickname;
    private String from_face;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public void setGiftcount(String giftcount) {
        this.giftcount = giftcount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRecvtime() {
        return recvtime;
    }

    public void setRecvtime(String recvtime) {
        this.recvtime = recvtime;
    }

    public String getMesg() {
        return mesg;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Accessor names keep the field's underscore, so the getter for to_nickname is getTo_nickname,
     * not getToNickname.
     */
    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public String getTo_face() {
        return to_face;
    }

    public void setTo_face(String to_face) {
        this.to_face = to_face;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public String getFrom_face() {
        return from_face;
    }

    public void setFrom_face(String from_face) {
        this.from_face = from_face;
    }

    @Override
    public String toString() {
        // Every field is printed in quotes, and an unset field prints as the text null; with only
        // id set to "7", the output starts Gift{id='7', uid='null', touid='null' and goes on
        // through all twenty fields.
        return "Gift{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", touid='" + touid + '\'' +
                ", gid='" + gid + '\'' +
                ", giftcount='" + giftcount + '\'' +
                ", money='" + money + '\'' +
                ", type='" + type + '\'' +
                ", recvtime='" + recvtime + '\'' +
                ", mesg='" + mesg + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", face='" + face + '\'' +
                ", iconpath='" + iconpath + '\'' +
                ", giftname='" + giftname + '\'' +
                ", amount='" + amount + '\'' +
                ", to_nickname='" + to_nickname + '\'' +
                ", to_face='" + to_face + '\'' +
                ", from_nickname='" + from_nickname + '\'' +
                ", from_face='" + from_face + '\'' +
                '}';
    }
}
