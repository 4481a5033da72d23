/*
 * Abstract base for a media channel, keeping its name and parameters, in and out sizes, bitrate
 * and quality, and the manager references that subclasses push through. Server and connection ids
 * live in mFinger as decimal strings under "sid" and "cid". They are written by setSid and setCid
 * and parsed back with a fallback of 0.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class Channel {
	public String mChannelName = "";
	public String[] mChannelParams = null;
	public RtmpClientManager manager;
	public RtmpClientManager2 manager2;
	public Map<String, String> mFinger = new HashMap<String, String>();
	
	public int width = 0; //宽
	public int height = 0; //高
	
	public int owidth = 0; //宽
	public int oheight = 0; //高
	
	public int bitrate = 300 * 1000; //码流
	
	public int quality = 0;
	/**
	 * -1 until setBuffer stores a value.
	 */
	public int mBufferTime = -1;
	/**
	 * Set by the subclasses' stopChannel; their pushdata forwards nothing once it is true.
	 */
	public boolean shouldStop = false;
	
	public Channel(String url, String[] param) {
		mChannelName = url;
		mChannelParams = param;
	}
	
	/**
	 * 设置出入宽高
	 */
	public void setInOutSize( int w, int h, int ow, int oh )
	{
		width = w;
		height = h;
		
		owidth = ow;
		oheight = oh;
	}
	
	public void setOutQuality(int b, int q)
	{
		bitrate = b;
		quality = q;
	}

	/**
	 * 是否设置了宽高
	 */
	public boolean isSetInOutSize()
	{
		// True only when all four sizes are positive; 640, 480, 0, 360 gives false.
		return !(width <= 0 || height <= 0 || owidth <= 0 || oheight <= 0);
	}
	
	public void setBuffer(int mBufferTime)
	{
		this.mBufferTime = mBufferTime;
		int serverId = 0;
		int connId = 0;

		// A missing, empty or non-numeric id stays 0; the call below passes connId before
		// serverId.
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				serverId = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {
			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				connId = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {
			}
		}
		if (manager2 != null) {
			manager2.setBuffer(connId, serverId, true, mBufferTime);
		}
	}
	
	public void setSid(int conn)
	{
		mFinger.put("sid", "" + conn);
	}
	
	public void setCid(int index)
	{
		mFinger.put("cid", "" + index);
	}
	
	public String getCid() {
		return mFinger.get("cid");
	}
	
	public String getSid() {
		return mFinger.get("sid");
	}

	public abstract void startChannel();
	public abstract void stopChannel();
	/**
	 * 比较不同的Channel是不是相同
	 */
	public boolean equal(Channel channel)
	{
		// Name-based and null-tolerant: false when either name is empty; Client.checkChannels uses
		// it to reject duplicates.
		return !(channel == null || TextUtils.isEmpty(channel.mChannelName) || TextUtils.isEmpty(mChannelName)) && mChannelName.equals(channel.mChannelName);
	}
	
	
	public void updateManager(RtmpClientManager m)
	{
		manager = m;
	}
	public void updateManager(RtmpClientManager2 m)
	{
		manager2 = m;
	}
}
