/*
 * Models a comment or reply: its author, text, media list and counters, inline preview replies,
 * the user being replied to, and four optional targets. It flattens to a Parcel field by field
 * with the inherited BaseData fields written last, and the Parcel constructor reads the same
 * sequence back, so the two must stay in lockstep. clone returns a shallow copy that shares the
 * media list, reply list, user and target objects with the original.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class CommentData extends BaseData implements Cloneable{
	private int id;             // 评论的id
	private String time = "";
	private String text = "";
	/**
	 * An ArrayList so it can go through writeTypedList and createTypedArrayList. A null list comes
	 * back as null, because writeTypedList writes a marker for null and createTypedArrayList
	 * returns null for it.
	 */
	private ArrayList<MediaData> media;
	private UserData user;
	private String dev = "";
	private int praisenum;      // 点赞数
	private int dissnum;        // 否定数
	private int commentnum;     // 评论（回复）数
	private int sharenum;       // 分享数
	private int viewnum;        // 浏览数
	private int total_reply;    // 回复数据
	/**
	 * Preview entries, parcelled as a typed list and read back as an ArrayList of
	 * CommentPreviewData.
	 */
	private List<CommentPreviewData> reply;
	private CommentReplyeeData replyee;

	//如果有以下字段，就表示这是一条回复
	private CommentToData to_post;  // 回复的帖子
	private CommentToData to_pic;   // 回复的图片
	private CommentToData to_video; // 回复的视频
	private CommentToData to_comment;   // 回复的评论

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the wire format: own fields first, then name, author, uploader and dataid
	 * at the end, unlike AlbumData, which places them in the middle.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.time);
		dest.writeString(this.text);
		// writeTypedList omits each element's class name, so the reader must supply
		// MediaData.CREATOR explicitly.
		dest.writeTypedList(this.media);
		// writeParcelable records the concrete class name and accepts null, so a missing user
		// reads back as null.
		dest.writeParcelable(this.user, flags);
		dest.writeString(this.dev);
		dest.writeInt(this.praisenum);
		dest.writeInt(this.dissnum);
		dest.writeInt(this.commentnum);
		dest.writeInt(this.sharenum);
		dest.writeInt(this.viewnum);
		dest.writeInt(this.total_reply);
		dest.writeTypedList(this.reply);
		dest.writeParcelable(this.replyee, flags);
		dest.writeParcelable(this.to_post, flags);
		dest.writeParcelable(this.to_pic, flags);
		dest.writeParcelable(this.to_video, flags);
		dest.writeParcelable(this.to_comment, flags);
		// The BaseData fields come last here, so the constructor reads them last as well.
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	public CommentData() {
	}

	/**
	 * Object.clone copies every field by reference, so editing the copy's media or reply list also
	 * changes the original's. If cloning throws, the method prints the error and returns this, so
	 * callers cannot rely on getting a separate object.
	 */
	@Override
	public CommentData clone() {
		CommentData commentData = null;
		try{
			commentData = (CommentData)super.clone();
		}catch(Exception e) {
			e.printStackTrace();
			commentData = this;
		}
		return commentData;
	}

	/**
	 * Mirrors writeToParcel step for step; inserting or removing a read shifts every value that
	 * follows.
	 */
	protected CommentData(Parcel in) {
		this.id = in.readInt();
		this.time = in.readString();
		this.text = in.readString();
		this.media = in.createTypedArrayList(MediaData.CREATOR);
		this.user = in.readParcelable(UserData.class.getClassLoader());
		this.dev = in.readString();
		this.praisenum = in.readInt();
		this.dissnum = in.readInt();
		this.commentnum = in.readInt();
		this.sharenum = in.readInt();
		this.viewnum = in.readInt();
		this.total_reply = in.readInt();
		this.reply = in.createTypedArrayList(CommentPreviewData.CREATOR);
		// readParcelable picks the class from the name stored in the parcel; the class loader
		// passed here is only used to look that class up.
		this.replyee = in.readParcelable(UserData.class.getClassLoader());
		this.to_post = in.readParcelable(CommentToData.class.getClassLoader());
		this.to_pic = in.readParcelable(CommentToData.class.getClassLoader());
		this.to_video = in.readParcelable(CommentToData.class.getClassLoader());
		this.to_comment = in.readParcelable(CommentToData.class.getClassLoader());
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<CommentData> CREATOR = new Creator<CommentData>() {
		@Override
		public CommentData createFromParcel(Parcel source) {
			return new CommentData(source);
		}

		@Override
		public CommentData[] newArray(int size) {
			return new CommentData[size];
		}
	};

	public int getCommentnum() {
		return commentnum;
	}

	public String getDev() {
		return dev;
	}

	public int getDissnum() {
		return dissnum;
	}

	public int getId() {
		return id;
	}

	public ArrayList<MediaData> getMedia() {
		return media;
	}

	public int getPraisenum() {
		return praisenum;
	}

	public List<CommentPreviewData> getReply() {
		return reply;
	}

	public CommentReplyeeData getReplyee() {
		return replyee;
	}

	public int getSharenum() {
		return sharenum;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public CommentToData getTo_comment() {
		return to_comment;
	}

	public CommentToData getTo_pic() {
		return to_pic;
	}

	public CommentToData getTo_post() {
		return to_post;
	}

	public CommentToData getTo_video() {
		return to_video;
	}

	public int getTotal_reply() {
		return total_reply;
	}

	public UserData getUser() {
		return user;
	}

	public int getViewnum() {
		return viewnum;
	}

	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public void setDissnum(int dissnum) {
		this.dissnum = dissnum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMedia(ArrayList<MediaData> media) {
		this.media = media;
	}

	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}

	public void setReply(List<CommentPreviewData> reply) {
		this.reply = reply;
	}

	public void setReplyee(CommentReplyeeData replyee) {
		this.replyee = replyee;
	}

	public void setSharenum(int sharenum) {
		this.sharenum = sharenum;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTo_comment(CommentToData to_comment) {
		this.to_comment = to_comment;
	}

	public void setTo_pic(CommentToData to_pic) {
		this.to_pic = to_pic;
	}

	public void setTo_post(CommentToData to_post) {
		this.to_post = to_post;
	}

	public void setTo_video(CommentToData to_video) {
		this.to_video = to_video;
	}

	public void setTotal_reply(int total_reply) {
		this.total_reply = total_reply;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}
}
