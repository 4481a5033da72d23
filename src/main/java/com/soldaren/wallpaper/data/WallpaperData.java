/*
 * Holds one wallpaper's metadata and lets it pass between Android components as a Parcelable. An
 * instance is built empty, from a name, download count, thumbnail and image address, as a
 * field-by-field copy, or by CREATOR reading a Parcel in the order writeToParcel writes. equals
 * treats two objects as the same wallpaper by server id or, failing that, by local file path.
 */
package com.soldaren.wallpaper.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.utils.StringUtils;

public class WallpaperData extends BaseData implements Parcelable {
	public int downnum;
	public String thumblink;
	public String url;
	public boolean isnew; // 是否最新
	public String localPath; // 本地路径
	public int width;
	public int height;
	public int size_in_byte;
	public String tag_words;
	public int category;
	public boolean isuse; // 是否使用过
	public String uname;
	public int suid;
	public String user_pic_url;

	/**
	 * Parcelable needs this static CREATOR; it sends unparcelling to the protected Parcel
	 * constructor.
	 */
	public static final Creator<WallpaperData> CREATOR = new Creator<WallpaperData>() {
		@Override
		public WallpaperData createFromParcel(Parcel in) {
			return new WallpaperData(in);
		}

		@Override
		public WallpaperData[] newArray(int size) {
			return new WallpaperData[size];
		}
	};

	/**
	 * Starts every string field at "" and every number at zero, so an object built this way has no
	 * null fields.
	 */
	public WallpaperData() {
		name = "";
		downnum = 0;
		thumblink = "";
		url = "";
		author = "";
		uploader = "";
		isnew = false;
		localPath = "";
		width = 0;
		height = 0;
		size_in_byte = 0;
		tag_words = "";
		category = 0;
		isuse = false;
		dataid = 0;
		uname = "";
		suid = 0;
		user_pic_url = "";
	}

	// 构造一个图片数据，只设置名称、下载数、缩略图和图片地址，其余字段保持默认值
	public WallpaperData(String _name, int _downnum, String _thumb,
			String _wallpaper) {
		// This calls super() instead of this(), so the no-arg defaults do not run: strings of this
		// class not set below, such as localPath or tag_words, stay null.
		super();
		this.name = _name;
		this.downnum = _downnum;
		this.thumblink = _thumb;
		this.url = _wallpaper;
	}

	public WallpaperData(WallpaperData wpData) {
		super();
		this.name = wpData.name;
		this.downnum = wpData.downnum;
		this.thumblink = wpData.thumblink;
		this.url = wpData.url;
		this.dataid = wpData.dataid;
		this.author = wpData.author;
		this.uploader = wpData.uploader;
		this.isnew = wpData.isnew;
		this.localPath = wpData.localPath;
		this.width = wpData.width;
		this.height = wpData.height;
		this.size_in_byte = wpData.size_in_byte;
		this.tag_words = wpData.tag_words;
		this.category = wpData.category;
		this.isuse = wpData.isuse;
		this.uname = wpData.uname;
		this.suid = wpData.suid;
		this.user_pic_url = wpData.user_pic_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format. The Parcel constructor reads the same fields in the
		// same sequence, so a field added or moved here must change there too, or every later
		// value lands in the wrong field.
		dest.writeInt(this.downnum);
		dest.writeString(this.thumblink);
		dest.writeString(this.url);
		dest.writeByte(isnew ? (byte) 1 : (byte) 0);
		dest.writeString(this.localPath);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeInt(this.size_in_byte);
		dest.writeString(this.tag_words);
		dest.writeInt(this.category);
		dest.writeByte(isuse ? (byte) 1 : (byte) 0);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
		dest.writeString(this.uname);
		dest.writeInt(this.suid);
		dest.writeString(this.user_pic_url);
	}

	protected WallpaperData(Parcel in) {
		this.downnum = in.readInt();
		this.thumblink = in.readString();
		this.url = in.readString();
		// Any non-zero byte reads as true, matching the 1 or 0 written for isnew and isuse.
		this.isnew = in.readByte() != 0;
		this.localPath = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.size_in_byte = in.readInt();
		this.tag_words = in.readString();
		this.category = in.readInt();
		this.isuse = in.readByte() != 0;
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
		this.uname = in.readString();
		this.suid = in.readInt();
		this.user_pic_url = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof WallpaperData) {
			WallpaperData wd = (WallpaperData) o;
			// Objects match on a shared non-zero dataid, or on a non-empty localPath equal to the
			// other's. For example, ids 0 and 0 with paths "a.jpg" and "a.jpg" are equal, while
			// ids 0 and 0 with empty paths are not.
			if ((this.dataid != 0 && this.dataid == wd.dataid)
					|| (null != this.localPath && this.localPath.length() > 0 && StringUtils.equals(
							this.localPath, wd.localPath))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
