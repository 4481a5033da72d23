/*
 * Groups the channels and net streams of one connection by url. Streams are added without
 * duplicates, looked up or removed by sid, and stopped together. They are handed a manager that
 * they pass on to their channels, while channels receive the other manager type directly.
 */
package cn.symetix.aichang.rtmpclient;

import java.util.ArrayList;
import java.util.List;

public class Client {
	public String mUrl = "";
	public String[] mParams = null;
	
	List<Channel> mChannels = new ArrayList<Channel>();
	List<NetStream> mStreams = new ArrayList<NetStream>();
	private RtmpClientManager manager;
	private RtmpClientManager2 manager2;
	public int cid;

	public Client(String url, String[] param) {
		mUrl = url;
		mParams = param;
	}
	
	public Client(String url, String[] param, int cid) {
		mUrl = url;
		mParams = param;
		this.cid = cid;
	}
	
	public void setCid(int cid)
	{
		this.cid = cid;
	}
	
	/**
	 * Linear search returning the first stream with this sid, or null.
	 */
	public NetStream findStream(int sid)
	{
		for (int i = 0; i < mStreams.size(); i++) {
			NetStream s = mStreams.get(i);
			if (s != null && s.sid == sid) {
				return s;
			}
		}
		return null;
	}
	
	public void removeStream(int sid)
	{
		// Removes only the first match.
		for (int i = 0; i < mStreams.size(); i++) {
			NetStream s = mStreams.get(i);
			if (s != null && s.sid == sid) {
				mStreams.remove(i);
				break;
			}
		}
	}
	
	public void stop()
	{
		for (int i = 0; i < mStreams.size(); i++) {
			NetStream s = mStreams.get(i);
			if (s != null) {
				s.stopChannel();
			}
		}
		// Clearing after the loop means stopped streams can no longer be found by sid.
		mStreams.clear();
	}
	
	public void checkChannels()
	{
		if (mChannels == null) {
			mChannels = new ArrayList<Channel>();
		}
	}
	
	/**
	 * False for null, or for a channel whose name equals one already held.
	 */
	public boolean checkChannels(Channel channel)
	{
		checkChannels();
		if (channel != null) {
			for (int i = 0; i < mChannels.size(); i++) {
				if (channel.equal(mChannels.get(i)))
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	public void checkNetStreams()
	{
		if (mStreams == null) {
			mStreams = new ArrayList<NetStream>();
		}
	}
	
	public boolean checkNetStreams(NetStream channel)
	{
		checkNetStreams();
		if (channel != null) {
			for (int i = 0; i < mStreams.size(); i++) {
				// NetStream declares no equals, so only the same instance counts as a duplicate;
				// two streams sharing a name are both added.
				if (channel.equals(mStreams.get(i)))
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	public void addChannel(Channel channel)
	{
		if (checkChannels(channel)) {
			mChannels.add(channel);
		}
	}
	
	public void addStream(NetStream stream)
	{
		if (checkNetStreams(stream)) {
			mStreams.add(stream);
		}
	}
	
	public void updateManager(RtmpClientManager m)
	{
		checkChannels();
		manager = m;
		for (int i = 0; i < mChannels.size(); i++) {
			mChannels.get(i).updateManager(m);
		}
	}
	/**
	 * Each stream also forwards the manager to its audio and video channels.
	 */
	public void updateManager(RtmpClientManager2 m)
	{
		checkNetStreams();
		manager2 = m;
		for (int i = 0; i < mStreams.size(); i++) {
			mStreams.get(i).updateManager(m);
		}
	}
}
