/*
 * Plain mutable record of one user's upload contribution figures: created empty by the no-argument
 * constructor, filled through setters and read back through getters, with no checks on any value.
 * Only getTemp alters what it returns.
 */
package com.soldaren.wallpaper.model;

/**
 * 用户上传贡献值信息
 */

public class UserContributionData {
    private String pic;
    private int post;
    private int praise;
    private int rank;
    private int score;
    private int suid;
    private String temp;
    private String uname;

    public UserContributionData() {
    }

    public String getPic() {
        return pic;
    }

    public int getPost() {
        return post;
    }

    public int getPraise() {
        return praise;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public int getSuid() {
        return suid;
    }

    /**
     * A null temp is replaced by "" and stored, so this getter never returns null. Later calls
     * return that same empty string until setTemp assigns again, including setTemp(null).
     */
    public String getTemp() {
        if (temp == null)
            temp = "";
        return temp;
    }

    public String getUname() {
        return uname;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPost(int post) {
        this.post = post;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
