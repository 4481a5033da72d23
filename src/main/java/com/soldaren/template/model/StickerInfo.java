/*
 * Holds a catalogue entry for a sticker, with id, category, cover and content URLs, and date and
 * from strings, and passes it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor share one fixed field order, and the two must stay in step.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerInfo implements Parcelable {
	private int id;
	private int cate;	// 0:gif视频贴纸, 1:图片视频贴纸, 2:文字视频贴纸
	private String cover_url;
	private String url;
	private String date;
	private String from;

	/**
	 * These CATE_ values number GIF as 0, while StickerDetailInfo.TYPE_TEXT is 0, so a cate cannot
	 * be compared directly with a config type.
	 */
	public static final int CATE_GIF = 0;
	public static final int CATE_IMAGE = 1;
	public static final int CATE_TEXT = 2;

	public StickerInfo() {}

	public int getCate() {
		return cate;
	}

	public String getCover_url() {
		return cover_url;
	}

	public String getDate() {
		return date;
	}

	public String getFrom() {
		return from;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setCate(int cate) {
		this.cate = cate;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Writes id, cate, then the four strings; the constructor below reads the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.cate);
		dest.writeString(this.cover_url);
		dest.writeString(this.url);
		dest.writeString(this.date);
		dest.writeString(this.from);
	}

	protected StickerInfo(Parcel in) {
		this.id = in.readInt();
		this.cate = in.readInt();
		this.cover_url = in.readString();
		this.url = in.readString();
		this.date = in.readString();
		this.from = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
		@Override
		public StickerInfo createFromParcel(Parcel source) {
			return new StickerInfo(source);
		}

		@Override
		public StickerInfo[] newArray(int size) {
			return new StickerInfo[size];
		}
	};
}
