/*
 * Holds the user id (suid), display name and comment id of the person a comment replies to, so it
 * can travel between Android components as a Parcelable. CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.soldaren.wallpaper.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentReplyeeData implements Parcelable {

	private int suid; 
	private String name; //名称
	private int cmtid; //评论ＩＤ

	public int getSuid() {
		return suid;
	}
	public void setSuid(int suid) {
		this.suid = suid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCmtid() {
		return cmtid;
	}
	public void setCmtid(int cmtid) {
		this.cmtid = cmtid;
	}
	public CommentReplyeeData(){
		super();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (suid, name, cmtid) must match the read order in the Parcel
		// constructor below. Reordering one side alone would hand values to the wrong fields.
		dest.writeInt(this.suid);
		dest.writeString(this.name);
		dest.writeInt(this.cmtid);
	}

	protected CommentReplyeeData(Parcel in) {
		this.suid = in.readInt();
		this.name = in.readString();
		this.cmtid = in.readInt();
	}

	public static final Parcelable.Creator<CommentReplyeeData> CREATOR = new Parcelable.Creator<CommentReplyeeData>() {
		@Override
		public CommentReplyeeData createFromParcel(Parcel source) {
			return new CommentReplyeeData(source);
		}

		@Override
		public CommentReplyeeData[] newArray(int size) {
			return new CommentReplyeeData[size];
		}
	};
}
