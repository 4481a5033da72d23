/*
 * Plain data holder for one artist, with public mutable fields.
 */
package com.soldaren.base.bean;

/**
 * 歌手
 */
public class ArtistData {
	public String id;
	public String name;
	public String pic;
	public String work;
	public int sale;
	public boolean isNew;
}
