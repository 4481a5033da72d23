/*
 * Holds one font entry with id, name, archive url, file name and size, and can be passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the five fields in
 * the same order, which is the only way the reader knows which value is which. CREATOR lets the
 * platform rebuild single instances and arrays from a Parcel.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 模板使用的字体: url 是字体压缩包, pinyin 是字体文件名.
 */
public class FontData implements Parcelable {
	private int id;
	private String name;
	private String url;
	private String pinyin;
	private long size;

	/**
	 * Empty constructor for building an instance field by field through the setters.
	 */
	public FontData() {}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor below, so a new field has to be added at
		// the same position in both.
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.url);
		dest.writeString(this.pinyin);
		dest.writeLong(this.size);
	}

	protected FontData(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.url = in.readString();
		this.pinyin = in.readString();
		this.size = in.readLong();
	}

	public static final Creator<FontData> CREATOR = new Creator<FontData>() {
		@Override
		public FontData createFromParcel(Parcel source) {
			return new FontData(source);
		}

		@Override
		public FontData[] newArray(int size) {
			return new FontData[size];
		}
	};
}
