/*
 * Carries the user being replied to, an int suid, a name and an int cmtid, and parcels them in
 * that order; the Parcel constructor reads them back in the same order. It implements Parcelable
 * directly instead of extending BaseData, so it has no dataid and does not use BaseData's id-based
 * equals.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentReplyeeData implements Parcelable{
	private int suid;
	/**
	 * Starts as null, unlike the empty-string defaults in the BaseData subclasses.
	 */
	private String name;
	private int cmtid;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.suid);
		dest.writeString(this.name);
		dest.writeInt(this.cmtid);
	}

	public CommentReplyeeData() {
	}

	/**
	 * Reads suid, name, cmtid in write order; changing either method alone shifts values into the
	 * wrong fields.
	 */
	protected CommentReplyeeData(Parcel in) {
		this.suid = in.readInt();
		this.name = in.readString();
		this.cmtid = in.readInt();
	}

	public static final Creator<CommentReplyeeData> CREATOR = new Creator<CommentReplyeeData>() {
		@Override
		public CommentReplyeeData createFromParcel(Parcel source) {
			return new CommentReplyeeData(source);
		}

		@Override
		public CommentReplyeeData[] newArray(int size) {
			return new CommentReplyeeData[size];
		}
	};

	public int getCmtid() {
		return cmtid;
	}

	public String getName() {
		return name;
	}

	public int getSuid() {
		return suid;
	}

	public void setCmtid(int cmtid) {
		this.cmtid = cmtid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSuid(int suid) {
		this.suid = suid;
	}
}
