/*
 * Carries an outgoing comment: its text, optional media and user, and the id of the post, video,
 * picture or comment it is aimed at, plus the name, author, uploader and dataid fields inherited
 * from BaseData. writeToParcel and the Parcel constructor mirror each other field for field, and
 * CREATOR uses that constructor to rebuild instances passed between Android components.
 */
package com.soldaren.wallpaper.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentToData extends BaseData {
	private MediaData media;
	private String text;
	private UserData user;
	private String to_post_id;
	private String to_video_id;
	private String to_pic_id;
	private String to_comment_id;//回复评论的ID
	
	public CommentToData(){
		super();
		// Only objects built in code get an empty default text. The Parcel constructor does not
		// call this constructor, so text read back from a parcel is null if null was written.
		text="";
	}

	public MediaData getMedia() {
		return media;
	}

	public void setMedia(MediaData media) {
		this.media = media;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public UserData getUser() {
		return user;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public String getTo_post_id() {
		return to_post_id;
	}

	public void setTo_post_id(String to_post_id) {
		this.to_post_id = to_post_id;
	}

	public String getTo_video_id() {
		return to_video_id;
	}

	public void setTo_video_id(String to_video_id) {
		this.to_video_id = to_video_id;
	}

	public String getTo_pic_id() {
		return to_pic_id;
	}

	public void setTo_pic_id(String to_pic_id) {
		this.to_pic_id = to_pic_id;
	}

	public String getTo_comment_id() {
		return to_comment_id;
	}

	public void setTo_comment_id(String to_comment_id) {
		this.to_comment_id = to_comment_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Media and user are written as nested Parcelables and may be null. The inherited fields
		// go after this class's own fields. The Parcel constructor must read in exactly this
		// order, or every later value shifts.
		dest.writeParcelable(this.media, flags);
		dest.writeString(this.text);
		dest.writeParcelable(this.user, flags);
		dest.writeString(this.to_post_id);
		dest.writeString(this.to_video_id);
		dest.writeString(this.to_pic_id);
		dest.writeString(this.to_comment_id);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	/**
	 * Media and user are read with their own class loaders so the nested Parcelables can be
	 * recreated. The reads follow writeToParcel one to one.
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

	public static final Parcelable.Creator<CommentToData> CREATOR = new Parcelable.Creator<CommentToData>() {
		@Override
		public CommentToData createFromParcel(Parcel source) {
			return new CommentToData(source);
		}

		@Override
		public CommentToData[] newArray(int size) {
			return new CommentToData[size];
		}
	};
}
