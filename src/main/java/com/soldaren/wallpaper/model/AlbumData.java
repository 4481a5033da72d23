/*
 * Holds an album's twelve thumbnail links, intro, date, wallpaper count, owner fields and view,
 * share, collect and praise counters, and flattens them to an Android Parcel and back.
 * writeToParcel and the Parcel constructor walk the same field sequence, with the inherited name,
 * author, uploader and dataid placed right after count. Any field added or moved must therefore
 * change in both places, or every later value is read into the wrong field. getUserData repackages
 * the owner fields as a UserData.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;

public class AlbumData extends BaseData {
	public String thumblink1 = ""; // 图片缩略图链接
	public String thumblink2 = "";
	public String thumblink3 = "";
	public String thumblink4 = "";
	public String thumblink5 = "";
	public String thumblink6 = "";
	public String thumblink7 = "";
	public String thumblink8 = "";
	public String thumblink9 = "";
	public String thumblink10 = "";
	public String thumblink11 = "";
	public String thumblink12 = "";
	public String intro = ""; // 专辑简介
	public String date = "";
	public int count;  // 专辑中壁纸数量
	/**
	 * Passed to UserData.setSuid by getUserData and parcelled as an int after praise.
	 */
	public int suid;
	public String uname = "";
	public String user_pic_url = "";
	public int view;  // 专辑中壁纸浏览次数
	public int share;
	public int collect;
	public int praise;

	/**
	 * Builds a fresh UserData on each call, putting user_pic_url into both pic and picurl. suid,
	 * uname and user_pic_url are parcelled, so they survive a parcel round trip.
	 */
	public UserData getUserData() {
		UserData data = new UserData();
		data.setSuid(suid);
		data.setPic(user_pic_url);
		data.setPicurl(user_pic_url);
		data.setName(uname);
		return data;
	}
	
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Does not call super.writeToParcel; it writes the four BaseData fields itself, in the middle
	 * of the sequence rather than at the start.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.thumblink1);
		dest.writeString(this.thumblink2);
		dest.writeString(this.thumblink3);
		dest.writeString(this.thumblink4);
		dest.writeString(this.thumblink5);
		dest.writeString(this.thumblink6);
		dest.writeString(this.thumblink7);
		dest.writeString(this.thumblink8);
		dest.writeString(this.thumblink9);
		dest.writeString(this.thumblink10);
		dest.writeString(this.thumblink11);
		dest.writeString(this.thumblink12);
		dest.writeString(this.intro);
		dest.writeString(this.date);
		dest.writeInt(this.count);
		// The inherited fields go here, between count and view, so the constructor must read them
		// at this same position.
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
		dest.writeInt(this.view);
		dest.writeInt(this.share);
		dest.writeInt(this.collect);
		dest.writeInt(this.praise);
		dest.writeInt(this.suid);
		dest.writeString(this.uname);
		dest.writeString(this.user_pic_url);
	}

	public AlbumData() {
	}

	/**
	 * Reads in exactly the order writeToParcel wrote. A mismatch gives no error; values simply
	 * shift into the wrong fields.
	 */
	protected AlbumData(Parcel in) {
		this.thumblink1 = in.readString();
		this.thumblink2 = in.readString();
		this.thumblink3 = in.readString();
		this.thumblink4 = in.readString();
		this.thumblink5 = in.readString();
		this.thumblink6 = in.readString();
		this.thumblink7 = in.readString();
		this.thumblink8 = in.readString();
		this.thumblink9 = in.readString();
		this.thumblink10 = in.readString();
		this.thumblink11 = in.readString();
		this.thumblink12 = in.readString();
		this.intro = in.readString();
		this.date = in.readString();
		this.count = in.readInt();
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
		this.view = in.readInt();
		this.share = in.readInt();
		this.collect = in.readInt();
		this.praise = in.readInt();
		this.suid = in.readInt();
		this.uname = in.readString();
		this.user_pic_url = in.readString();
	}

	/**
	 * Hides BaseData.CREATOR, so unparcelling through AlbumData.CREATOR yields an AlbumData with
	 * all of its own fields, not a bare BaseData.
	 */
	public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
		@Override
		public AlbumData createFromParcel(Parcel source) {
			return new AlbumData(source);
		}

		@Override
		public AlbumData[] newArray(int size) {
			return new AlbumData[size];
		}
	};
}
