/*
 * Holds the name, intro, picture URL and download URL of a recommended app.
 */
package com.soldaren.base.bean;

/**
 * 推荐软件的信息
 */
public class MelnodexSoftData {
	public String mSoftName;
	public String mSoftIntro;
	public String mPicURL;
	public String mSoftURL;
}
