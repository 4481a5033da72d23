/*
 * Holds one gift entry as nineteen fields, eighteen strings and one boolean selection flag, each
 * with a getter and setter. Nothing converts or checks values: fields such as price, width and
 * height stay text. Any arithmetic needs the caller to parse them and to handle null or
 * non-numeric text. toString prints all nineteen fields.
 */
package com.belrolia.mengliao.entities;

public class GiftBean {

    private String gid;
    private String name;
    /**
     * The price is kept as a String, so comparing two prices with compareTo compares text. For
     * example, "10" sorts before "9" because '1' comes before '9'.
     */
    private String price;
    private String width;
    private String height;
    private String playtime;
    /**
     * onsale, withsound and ontest are strings too, not booleans. What they mean depends on the
     * text a caller stores, and nothing here maps them to true or false.
     */
    private String onsale;
    private String image;
    private String abbr;
    private String exchange;
    private String scorerate;
    private String withsound;
    private String effects;
    private String ontime;
    private String period;
    private String sound;
    private String ontest;
    private String mtype;
    /**
     * The only non-string field. As a primitive boolean it starts false and can never be null,
     * unlike the string fields.
     */
    private boolean is_select;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getOnsale() {
        return onsale;
    }

    public void setOnsale(String onsale) {
        this.onsale = onsale;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getScorerate() {
        return scorerate;
    }

    public void setScorerate(String scorerate) {
        this.scorerate = scorerate;
    }

    public String getWithsound() {
        return withsound;
    }

    public void setWithsound(String withsound) {
        this.withsound = withsound;
    }

    public String getEffects() {
        return effects;
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public String getOntime() {
        return ontime;
    }

    public void setOntime(String ontime) {
        this.ontime = ontime;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getOntest() {
        return ontest;
    }

    public void setOntest(String ontest) {
        this.ontest = ontest;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    /**
     * The getter is named is_select() while the setter is setIs_select, so a search for one
     * spelling does not find the other.
     */
    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }

    /**
     * Strings print inside single quotes and the boolean without them, for example gid='7', …,
     * is_select=false. A string that was never set appears as 'null'.
     */
    @Override
    public String toString() {
        return "GiftBean{" +
                "gid='" + gid + '\'' +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", playtime='" + playtime + '\'' +
                ", onsale='" + onsale + '\'' +
                ", image='" + image + '\'' +
                ", abbr='" + abbr + '\'' +
                ", exchange='" + exchange + '\'' +
                ", scorerate='" + scorerate + '\'' +
                ", withsound='" + withsound + '\'' +
                ", effects='" + effects + '\'' +
                ", ontime='" + ontime + '\'' +
                ", period='" + period + '\'' +
                ", sound='" + sound + '\'' +
                ", ontest='" + ontest + '\'' +
                ", mtype='" + mtype + '\'' +
                ", is_select=" + is_select +
                '}';
    }

}
