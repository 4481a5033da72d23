package com.soldaren.base.bean;

// 家族软件
public class MelnodexSoftData {
	public String mSoftName = "";
	public String mPicURL = "";
	public String mSoftURL = "";
	public String mSoftIntro = "";
}
