/*
 * Holds one template record, with display text, media URLs, category and date strings, a list of
 * FontData and engagement counters, and carries it between Android components as a Parcelable. The
 * getters and setters only return and store fields, with no checks, so any value including null is
 * accepted. writeToParcel and the Parcel constructor walk the fields in one fixed order. That
 * order is the wire format, so adding, removing or reordering a field means changing both methods
 * together.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AETempData implements Parcelable {
	private int id;
	private String title;
	private String preview_pic;
	private String url;
	private String preview_video_url;
	private String desp;
	private String cate;
	private String date;
	private String from;
	private String ratio;
	private int type;
	private int isnew;
	private List<FontData> font; // 使用该ae的字体列表
	private int commentnum; // 评论次数
	private int dissnum; // 不喜欢次数
	private int downnum; // 下载次数
	private int mixnum; // 混剪次数
	private int praisenum; // 赞次数
	private int savenum; // 收藏次数
	private int sharenum; // 分享次数
	private int viewnum;
	/**
	 * score is kept and parcelled as a String, not a number, so any numeric use needs parsing by
	 * the caller.
	 */
	private String score;

	public AETempData() {}

	public String getCate() {
		return cate;
	}

	public int getCommentnum() {
		return commentnum;
	}

	public String getDate() {
		return date;
	}

	public String getDesp() {
		return desp;
	}

	public int getDissnum() {
		return dissnum;
	}

	public int getDownnum() {
		return downnum;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by this object.
	 */
	public List<FontData> getFont() {
		return font;
	}

	public String getFrom() {
		return from;
	}

	public int getId() {
		return id;
	}

	public int getIsnew() {
		return isnew;
	}

	public int getMixnum() {
		return mixnum;
	}

	public int getPraisenum() {
		return praisenum;
	}

	public String getPreview_pic() {
		return preview_pic;
	}

	public String getPreview_video_url() {
		return preview_video_url;
	}

	public String getRatio() {
		return ratio;
	}

	public int getSavenum() {
		return savenum;
	}

	public String getScore() {
		return score;
	}

	public int getSharenum() {
		return sharenum;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public int getViewnum() {
		return viewnum;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public void setDissnum(int dissnum) {
		this.dissnum = dissnum;
	}

	public void setDownnum(int downnum) {
		this.downnum = downnum;
	}

	/**
	 * Stores the caller's list reference without copying it; a null list is parcelled and restored
	 * as null by writeTypedList and createTypedArrayList.
	 */
	public void setFont(List<FontData> font) {
		this.font = font;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public void setMixnum(int mixnum) {
		this.mixnum = mixnum;
	}

	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}

	public void setPreview_pic(String preview_pic) {
		this.preview_pic = preview_pic;
	}

	public void setPreview_video_url(String preview_video_url) {
		this.preview_video_url = preview_video_url;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public void setSavenum(int savenum) {
		this.savenum = savenum;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSharenum(int sharenum) {
		this.sharenum = sharenum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	/**
	 * Writes every field in declaration order, so the declaration order doubles as the parcel
	 * layout; the constructor below must read the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.preview_pic);
		dest.writeString(this.url);
		dest.writeString(this.preview_video_url);
		dest.writeString(this.desp);
		dest.writeString(this.cate);
		dest.writeString(this.date);
		dest.writeString(this.from);
		dest.writeString(this.ratio);
		dest.writeInt(this.type);
		dest.writeInt(this.isnew);
		// writeTypedList needs FontData to be Parcelable and writes the items without class names,
		// which is why the reader supplies FontData.CREATOR.
		dest.writeTypedList(this.font);
		dest.writeInt(this.commentnum);
		dest.writeInt(this.dissnum);
		dest.writeInt(this.downnum);
		dest.writeInt(this.mixnum);
		dest.writeInt(this.praisenum);
		dest.writeInt(this.savenum);
		dest.writeInt(this.sharenum);
		dest.writeInt(this.viewnum);
		dest.writeString(this.score);
	}

	/**
	 * Mirrors writeToParcel: each read must match the type and position of its write. For example,
	 * swapping the readInt for id with the readString for title would misread every later field.
	 */
	protected AETempData(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.preview_pic = in.readString();
		this.url = in.readString();
		this.preview_video_url = in.readString();
		this.desp = in.readString();
		this.cate = in.readString();
		this.date = in.readString();
		this.from = in.readString();
		this.ratio = in.readString();
		this.type = in.readInt();
		this.isnew = in.readInt();
		// FontData.CREATOR is passed directly because no class name was stored per item; a null
		// font list written earlier yields null here.
		this.font = in.createTypedArrayList(FontData.CREATOR);
		this.commentnum = in.readInt();
		this.dissnum = in.readInt();
		this.downnum = in.readInt();
		this.mixnum = in.readInt();
		this.praisenum = in.readInt();
		this.savenum = in.readInt();
		this.sharenum = in.readInt();
		this.viewnum = in.readInt();
		this.score = in.readString();
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AETempData> CREATOR = new Creator<AETempData>() {
		@Override
		public AETempData createFromParcel(Parcel source) {
			return new AETempData(source);
		}

		@Override
		public AETempData[] newArray(int size) {
			return new AETempData[size];
		}
	};

}
