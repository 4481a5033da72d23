/*
 * Plain data holder for one ring collection; favNum is kept as a string.
 */
package com.soldaren.base.bean;

/**
 * 铃声合集
 */
public class CollectData {
	public String id;
	public String pic;
	public String title;
	public String content;
	public String artist;
	public String time;
	public String favNum;
	public boolean isNew;
}
