/*
 * Holds one wallpaper's metadata, its uploader and its social counters, on top of the name,
 * author, uploader and dataid fields that BaseData supplies. convertToMediaData and getUserData
 * copy these fields into the more general MediaData and UserData models. writeToParcel and the
 * Parcel constructor form one pair that must list the fields in the same order, and CREATOR
 * rebuilds an instance through that constructor. The copy constructor duplicates every field but
 * shares the same hotcmt list object.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

// 壁纸数据信息
public class WallpaperData extends BaseData {
	public int downnum;
	public String thumblink;
	public String url;
	public boolean isnew;
	public String localPath; // 本地文件路径
	public int width;
	public int height;
	public int size_in_byte;
	public String tag_words;
	public int category;
	public boolean isuse;
	
	public String uname;
	public int suid;
	public String user_pic_url;

    public int commentnum;
    public int dissnum;
    public int praisenum;
    public int share_count;
    public int view_count;
    public String date;
    public List<CommentData> hotcmt;
    public boolean is_followee; // 用于保存本地的关注状态

	
	/**
	 * Sets every String field to "" so callers reading a fresh instance get empty text instead of
	 * null. hotcmt is left null and is_followee false, so code that reads the hot comments must
	 * allow for a missing list.
	 */
	public WallpaperData() {
		name = "";
		downnum = 0;
		thumblink = "";
		url = "";
		author = "";
		uploader = "";
		isnew = false;
		localPath = "";
		width = 0;
		height = 0;
		size_in_byte = 0;
		tag_words = "";
		category = 0;
		isuse = false;
		dataid = 0;
		
		uname = "";
		suid = 0;
		user_pic_url = "";

        commentnum = 0;
        dissnum = 0;
        praisenum = 0;
        share_count = 0;
        view_count = 0;
        date = "";
    }

    /**
     * Maps the wallpaper onto the shared media model. The video flag is fixed at 0, and the
     * wallpaper name becomes the only entry of the intro list. hotcmt is handed over by reference,
     * so changes made through the MediaData show up here too.
     */
    public MediaData convertToMediaData() {
    	MediaData data = new MediaData();
    	data.setId(this.dataid);
    	data.setComment(commentnum);
    	data.setPraise(praisenum);
    	data.setDiss(dissnum);
    	data.setShare(share_count);
    	data.setView(view_count);
    	data.setThumb(thumblink);
    	data.setUrl(url);
    	data.setVideo(0);
    	data.setDate(date);
    	data.setUname(uname);
    	data.setUser_pic_url(user_pic_url);
    	data.setSuid(suid);
    	
    	ArrayList<String> intro = new ArrayList<String>();
    	intro.add(this.name);
    	data.setIntro(intro);
    	
    	// 壁纸不需要设置labels
    	data.setLabels(null);
    	data.setHotcmt(hotcmt);
    	data.setCategory(category);
    	data.setIs_followee(is_followee);
    	
    	return data;
    }
    
    /**
     * Two wallpapers are equal when their dataid values match. When the ids differ, they are still
     * equal if this localPath is non-null, non-empty and matches the other's path, ignoring case. For
     * example, ids 5 and 7 that share the path "a.jpg" compare equal.
     */
    @Override
    public boolean equals(Object o) {
    	if (o instanceof WallpaperData) {
    		if (this.dataid != ((WallpaperData) o).dataid) {
    			if (localPath != null && localPath.length() > 0 && StringUtils.equalsIgnoreCase(localPath, ((WallpaperData) o).localPath))
    				return true;
        		return false;
    		} else {
    			return true;
    		}
    	} else {
    		return false;
    	}
    	
    }


    /**
     * Builds the uploader's profile from the flattened user fields. The same user_pic_url is
     * written to both pic and picurl.
     */
    public UserData getUserData() {
        UserData userData = new UserData();
        userData.setSuid(suid);
        userData.setPic(user_pic_url);
        userData.setPicurl(user_pic_url);
        userData.setName(uname);
        userData.setIs_followee(is_followee);

        return userData;
    }
    
    /**
     * Unpacks through the protected Parcel constructor, so the read order there decides what each
     * field receives.
     */
    public static final Parcelable.Creator<WallpaperData> CREATOR = new Parcelable.Creator<WallpaperData>() {
		@Override
		public WallpaperData createFromParcel(Parcel in) {
			return new WallpaperData(in);
		}

		@Override
		public WallpaperData[] newArray(int size) {
			return new WallpaperData[size];
		}
	};

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and width of every write here must match the reads in the Parcel constructor
        // exactly. Inserting or dropping one field shifts every later value, for example an int
        // read where a string was written. isnew and isuse are written as single bytes, while
        // is_followee is written as an int.
        dest.writeInt(downnum);
        dest.writeString(thumblink);
        dest.writeString(url);
        dest.writeByte(isnew ? (byte) 1 : (byte) 0);
        dest.writeString(localPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(size_in_byte);
        dest.writeString(tag_words);
        dest.writeInt(category);
        dest.writeByte(isuse ? (byte) 1 : (byte) 0);
        dest.writeString(uname);
        dest.writeInt(suid);
		dest.writeString(user_pic_url);
        dest.writeInt(commentnum);
        dest.writeInt(dissnum);
        dest.writeInt(praisenum);
        dest.writeInt(share_count);
        dest.writeInt(view_count);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(uploader);
        dest.writeInt(dataid);
        // A null hotcmt is written as a null marker, and createTypedArrayList then reads it back
        // as null rather than an empty list.
        dest.writeTypedList(hotcmt);
        dest.writeInt(is_followee ? 1 : 0);
    }

	/**
	 * Makes a shallow copy. The Strings are immutable, but hotcmt points to the same list, so
	 * adding a comment through the copy also changes the source.
	 */
	public WallpaperData(WallpaperData data) {
		name = data.name;
		downnum = data.downnum;
		thumblink = data.thumblink;
		url = data.url;
		dataid = data.dataid;
		author = data.author;
		uploader = data.uploader;
		isnew = data.isnew;
		localPath = data.localPath;
		width = data.width;
		height = data.height;
		size_in_byte = data.size_in_byte;
		tag_words = data.tag_words;
		category = data.category;
		isuse = data.isuse;
		
		uname = data.uname;
		suid = data.suid;
		user_pic_url = data.user_pic_url;

	    commentnum = data.commentnum;
	    dissnum = data.dissnum;
	    praisenum = data.praisenum;
	    share_count = data.share_count;
	    view_count = data.view_count;
	    date = data.date;
		hotcmt = data.hotcmt;
		is_followee = data.is_followee;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Each byte and int flag
	 * becomes true when it is non-zero, or exactly 1 in the case of is_followee.
	 */
	protected WallpaperData(Parcel in) {
        downnum = in.readInt();
        thumblink = in.readString();
        url = in.readString();
        isnew = in.readByte() != 0;
        localPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        size_in_byte = in.readInt();
        tag_words = in.readString();
        category = in.readInt();
        isuse = in.readByte() != 0;
        uname = in.readString();
        suid = in.readInt();
        user_pic_url = in.readString();
        commentnum = in.readInt();
        dissnum = in.readInt();
        praisenum = in.readInt();
        share_count = in.readInt();
        view_count = in.readInt();
        date = in.readString();
        name = in.readString();
        author = in.readString();
        uploader = in.readString();
        dataid = in.readInt();
        hotcmt = in.createTypedArrayList(CommentData.CREATOR);
        is_followee = in.readInt() == 1;
    }
}
