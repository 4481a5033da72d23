/*
 * Short form of a comment, holding time, text, a list of Integer media values and its user, and
 * used as the element type of CommentData's reply list. Its parcel order starts with the media
 * list, then text, time and user, and ends with the BaseData fields name, author, uploader and
 * dataid.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class CommentPreviewData extends BaseData{
	private String time = "";
	private String text = "";
	private List<Integer> media;
	private UserData user;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList stores each Integer with its own type tag, so the reader only needs a class
		// loader rather than a CREATOR.
		dest.writeList(this.media);
		dest.writeString(this.text);
		dest.writeString(this.time);
		dest.writeParcelable(this.user, flags);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	public CommentPreviewData() {
	}

	protected CommentPreviewData(Parcel in) {
		// readList adds into an existing list, so a fresh ArrayList must be created first. After a
		// round trip media is never null, even if it was null when written.
		this.media = new ArrayList<Integer>();
		in.readList(this.media, Integer.class.getClassLoader());
		this.text = in.readString();
		this.time = in.readString();
		// A null user was written as null by writeParcelable and stays null here.
		this.user = in.readParcelable(UserData.class.getClassLoader());
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<CommentPreviewData> CREATOR = new Creator<CommentPreviewData>() {
		@Override
		public CommentPreviewData createFromParcel(Parcel source) {
			return new CommentPreviewData(source);
		}

		@Override
		public CommentPreviewData[] newArray(int size) {
			return new CommentPreviewData[size];
		}
	};

	public List<Integer> getMedia() {
		return media;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public UserData getUser() {
		return user;
	}

	public void setMedia(List<Integer> media) {
		this.media = media;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUser(UserData user) {
		this.user = user;
	}
}
