/*
 * Describes the item a reply points at: an optional MediaData, text, the owning user and four
 * string ids for a post, video, picture or comment target. CommentData holds up to four of these,
 * one per target kind. The parcel order is media, text, user, the post, video, picture and comment
 * ids, then the BaseData fields, and the constructor must read them in that same order.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;

public class CommentToData extends BaseData{
	private MediaData media;
	private String text = "";
	private UserData user;
	/**
	 * These id strings start as null, unlike text, which starts as an empty string.
	 */
	private String to_post_id;
	private String to_video_id;
	private String to_pic_id;
	private String to_comment_id;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable accepts null and writes the class name, so a missing media object comes
		// back as null and needs no CREATOR here.
		dest.writeParcelable(this.media, flags);
		dest.writeString(this.text);
		dest.writeParcelable(this.user, flags);
		// writeString accepts null, so unset ids round-trip as null.
		dest.writeString(this.to_post_id);
		dest.writeString(this.to_video_id);
		dest.writeString(this.to_pic_id);
		dest.writeString(this.to_comment_id);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	public CommentToData() {
	}

	/**
	 * Reads in the exact order of writeToParcel, including the BaseData fields at the end.
	 */
	protected CommentToData(Parcel in) {
		this.media = in.readParcelable(MediaData.class.getClassLoader());
		this.text = in.readString();
		this.user = in.readParcelable(UserData.class.getClassLoader());
		this.to_post_id = in.readString();
		this.to_video_id = in.readString();
		this.to_pic_id = in.readString();
		this.to_comment_id = in.readString();
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<CommentToData> CREATOR = new Creator<CommentToData>() {
		@Override
		public CommentToData createFromParcel(Parcel source) {
			return new CommentToData(source);
		}

		@Override
		public CommentToData[] newArray(int size) {
			return new CommentToData[size];
		}
	};

	public MediaData getMedia() {
		return media;
	}

	public String getText() {
		return text;
	}

	public String getTo_comment_id() {
		return to_comment_id;
	}

	public String getTo_pic_id() {
		return to_pic_id;
	}

	public String getTo_post_id() {
		return to_post_id;
	}

	public String getTo_video_id() {
		return to_video_id;
	}

	public UserData getUser() {
		return user;
	}

	public void setMedia(MediaData media) {
		this.media = media;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTo_comment_id(String to_comment_id) {
		this.to_comment_id = to_comment_id;
	}

	public void setTo_pic_id(String to_pic_id) {
		this.to_pic_id = to_pic_id;
	}

	public void setTo_post_id(String to_post_id) {
		this.to_post_id = to_post_id;
	}

	public void setTo_video_id(String to_video_id) {
		this.to_video_id = to_video_id;
	}

	public void setUser(UserData user) {
		this.user = user;
	}
}
