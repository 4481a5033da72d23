/*
 * Result of the anti-steal lookup: the ring's real URL, format and bitrate, set in the constructor
 * and only read afterwards through getters.
 */
package com.soldaren.base.bean;

/**
 * 防盗链接口返回的铃声真实地址、格式与码率
 */
public class RingAntiStealData {
	private String url;
	private String format;
	private int bitrate;

	public RingAntiStealData(String url, String format, int bitrate) {
		this.url = url;
		this.format = format;
		this.bitrate = bitrate;
	}

	public String getUrl() {
		return url;
	}

	public String getFormat() {
		return format;
	}

	public int getBitrate() {
		return bitrate;
	}
}
