/*
 * Describes one cached ring file: identity, download progress and size, and candidate AAC and MP3
 * sources. The file path is stored rather than computed, so callers set it with setPath; the
 * static helper builds a path under the cache directory.
 */
package com.soldaren.base.bean;

import android.text.TextUtils;

import com.soldaren.util.MelnodexCache;

//一个缓存文件对应一个这样的文件描述结构
public class RingCacheData {
	public String name;//铃声名称
	public String artist;//歌手名称
	public int rid;//铃声id
	public int downSize;//已经下载的文件大小
	public int totalSize;//铃声文件大小
	public int bitrate;//铃音文件也可能包括有不同品质
	public String format;//铃音格式	
	public String url;
	private String path;
	public String cid;
	public int hasmedia;

	public int lowAACBitrate;
	public String lowAACURL;

	public int highAACBitrate;
	public String highAACURL;

	public String mp3URL;
	public int mp3Bitrate;

	//只针对电信铃声的字段
	public String ctcid;
	public int cthasmedia;

	/**
	 * Builds cache dir + rid + "." + format, using mp3 for a null or empty format; e.g. rid 42
	 * with format null gives the cache path followed by 42.mp3.
	 */
	public static String oldGetSongPath(int rid,String format) {
		StringBuffer path = new StringBuffer();
		path.append(MelnodexCache.getCachePath());
		path.append(String.valueOf(rid));			
		path.append(".");
		path.append((format == null || format.length() == 0) ? "mp3" : format);
		return path.toString();
	}
		
	public RingCacheData(String name,String artist,int rid,int downSize,int totalSize,int bitrate,String format,String url){
		this.name = name;
		this.artist = artist;
		this.rid = rid;
		this.downSize = downSize;
		this.totalSize = totalSize;
		this.bitrate = bitrate;
		this.format = format;
		this.url = url;
		path = "";
		cid = "";
		hasmedia = 0;

		//dx
		ctcid = "";
		cthasmedia = 0;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Returns whatever setPath stored; the constructor leaves it empty.
	 */
	public String getSongPath() {
		return path;
	}

	//是否具有AAC下载URL
	public boolean hasAACUrl() {
		// High quality is tested first; either source counts only with a non-empty URL and a
		// bitrate above zero.
		if(!TextUtils.isEmpty(highAACURL) && highAACBitrate > 0)
			return true;
		else if(!TextUtils.isEmpty(lowAACURL) && lowAACBitrate > 0)
			return true;
		else
			return false;
	}

	//是否具有MP3下载URL
	public boolean hasMP3Url() {
		if(!TextUtils.isEmpty(mp3URL) && mp3Bitrate > 0)
			return true;
		else
			return false;
	}
}
