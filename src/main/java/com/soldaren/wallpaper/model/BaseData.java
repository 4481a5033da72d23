/*
 * Base for the Parcelable models: holds an id, name, author and uploader, parcels them in the
 * order name, author, uploader, dataid, and treats two objects as equal when their dataid matches.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseData implements Parcelable {
	protected int dataid; // id号
	protected String name = "";// 名称
	protected String author = ""; // 作者
	protected String uploader = "";// 上传者
	
	/**
	 * Compares dataid only, and instanceof accepts any subclass. An AlbumData with dataid 5
	 * therefore equals a CommentData with dataid 5, while null or any non-BaseData object gives
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BaseData)) {
			return false;
		}

		if (getDataid() != ((BaseData) o).getDataid()) {
			return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	public BaseData() {
	}

	/**
	 * AlbumData, CommentData, CommentPreviewData and CommentToData call neither this constructor
	 * nor super.writeToParcel; each writes and reads these four fields at its own position.
	 */
	protected BaseData(Parcel in) {
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
		@Override
		public BaseData createFromParcel(Parcel source) {
			return new BaseData(source);
		}

		@Override
		public BaseData[] newArray(int size) {
			return new BaseData[size];
		}
	};

	public String getAuthor() {
		return author;
	}

	public int getDataid() {
		return dataid;
	}

	public String getName() {
		return name;
	}

	public String getUploader() {
		return uploader;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDataid(int dataid) {
		this.dataid = dataid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}
}
