/*
 * Bean for one app entry: name, description, icon, package, url, market, int id and a float
 * weight, each read and written only through its getter and setter. AppRecommendData keeps a list
 * of these.
 */
package com.soldaren.wallpaper.model;

public class AppData2 {
    /**
     * Unlike AppData, these String fields start as null, so reading a field that was never set
     * returns null rather than an empty string.
     */
    private String name;
    private String desp;
    private String icon;
    private String pkg;
    private String url;
    private String market;
    private int id;
    /**
     * Holds whatever value setWeight stores; no code in this class reads it apart from getWeight.
     */
    private float weight;

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
