/*
 * Pairs an audio and a video Channel under a name and an sid, and fans stop and manager updates
 * out to whichever of the two is non-null.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

public class NetStream {
	Channel audioChannel = null;
	Channel videoChannel = null;
	public String name;
	/**
	 * Only the boolean constructor can set it; the others leave it false.
	 */
	public boolean isInput = false;
	public RtmpClientManager2 manager2;
	/**
	 * Stays 0 unless given to the sid constructor or setSid; Client.findStream and removeStream
	 * match on it.
	 */
	public int sid = 0;
	
	public NetStream(String name, Channel audio, Channel video) {
		this.name = name;
		this.audioChannel = audio;
		this.videoChannel = video;
		this.isInput = false;
	}
	
	public NetStream(String name, Channel audio, Channel video, int sid) {
		this.name = name;
		this.audioChannel = audio;
		this.videoChannel = video;
		this.isInput = false;
		this.sid = sid;
	}
	
	public NetStream(String name, Channel audio, Channel video, boolean isInput) {
		this.name = name;
		this.audioChannel = audio;
		this.videoChannel = video;
		this.isInput = isInput;
	}
	
	public void setSid(int sid) {
		this.sid = sid;
	}
	
	public int getSid() {
		return sid;
	}
	
	/**
	 * Replaces one side and may set it to null, which the stop methods then skip.
	 */
	public void setChannel(boolean isAudio, Channel channel)
	{
		if (isAudio) {
			this.audioChannel = channel;
		}
		else{
			this.videoChannel = channel;
		}
	}
	
	public void stopChannel()
	{
		if (audioChannel != null) {
			audioChannel.stopChannel();
		}
		if (videoChannel != null) {
			videoChannel.stopChannel();
		}
	}
	
	public void stopAudioChannel()
	{
		if (audioChannel != null) {
			audioChannel.stopChannel();
		}
	}
	
	public void stopVideoChannel()
	{
		if (videoChannel != null) {
			videoChannel.stopChannel();
		}
	}
	
	/**
	 * 比较不同的Channel是不是相同
	 */
	public boolean equal(NetStream stream)
	{
		// Name-based, unlike Object.equals, which Client.checkNetStreams uses instead.
		return !(stream == null || TextUtils.isEmpty(stream.name) || TextUtils.isEmpty(name)) && name.equals(stream.name);
	}
	
	public void updateManager(RtmpClientManager2 m)
	{
		manager2 = m;
		if (audioChannel != null) {
			audioChannel.updateManager(m);
		}
		if (videoChannel != null) {
			videoChannel.updateManager(m);
		}
	}
}
