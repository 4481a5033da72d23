/*
 * Pairs a type string with an id and name; statics supply type values.
 */
package com.soldaren.base.bean;

public class TopListData {

    public static String list_type = "list";
    public static String collect_type = "collect";
    public static String artist_type = "artist";
	public String type;
	public int id;
	public String name;
	
}
