/*
 * Plain holder of an app entry's text fields, with a package-private id.
 */
package com.soldaren.wallpaper.model;

public class AppData {
    public String name = "";
    public String pic = "";
    public String des = "";
    public String pkg = "";
    public String url = "";
    public String shortName = "";
    int id = 0;
}
