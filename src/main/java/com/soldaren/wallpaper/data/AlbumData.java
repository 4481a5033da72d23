/*
 * Album record that extends BaseData with twelve thumbnail link fields, plus intro text, an item
 * count and a date string.
 */
package com.soldaren.wallpaper.data;

public class AlbumData extends BaseData {
	public String thumblink1;
	public String thumblink2;
	public String thumblink3;
	public String thumblink4;
	public String thumblink5;
	
	public String thumblink6;
	public String thumblink7;
	public String thumblink8;
	public String thumblink9;
	public String thumblink10;
	public String thumblink11;
	public String thumblink12;
	
	public String intro;
	public int count;
	public String date;
}
