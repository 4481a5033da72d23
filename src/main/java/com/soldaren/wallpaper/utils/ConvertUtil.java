/*
 * Static helpers that turn loosely typed values and media models into the forms the wallpaper code
 * uses. The scalar converters parse an object's string form and return a caller default on null,
 * blank or unparseable input. The enum converters do the same through valueOf. The model
 * converters build PostData, CommentToData and slide URL lists from MediaData, VideoData,
 * WallpaperData or a WallpaperList. Pipe-separated strings convert to lists through
 * convertToListString and back through convertToString.
 */
package com.soldaren.wallpaper.utils;

import android.support.annotation.NonNull;

import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentToData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConvertUtil {
	/**
	 * Null input gives an empty list; each element's own convertToBaseData does the mapping.
	 */
	public static ArrayList<BaseData> convertToBaseDataList(List<MediaData> mediaDataList) {
		ArrayList<BaseData> dataArrayList = new ArrayList<BaseData>();
		if (mediaDataList == null) {
			return dataArrayList;
		}

		for(MediaData mediaData : mediaDataList) {
			dataArrayList.add(mediaData.convertToBaseData());
		}

		return dataArrayList;
	}

	/**
	 * Only the words true and false, in any case, are recognised; anything else, such as "1" or
	 * "yes", yields the default.
	 */
	public static boolean convertToBoolean(Object value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}

		if ("true".equalsIgnoreCase(value.toString())) {
			return true;
		} else if ("false".equalsIgnoreCase(value.toString())) {
			return false;
		}

		return defaultValue;
	}

	/**
	 * The replyType number, as a string, becomes the target id in the field chosen by commentType,
	 * e.g. VIDEO with 42 sets the video target id to "42"; commentId is stored as the text.
	 */
	public static CommentToData convertToCommentToData(CommentList.COMMENT_TYPE commentType, String commentId, int replyType, UserData userData, MediaData mediaData) {
		CommentToData commentToData = new CommentToData();
		commentToData.setText(commentId);

		switch (commentType) {
			case POST:
				commentToData.setTo_post_id(String.valueOf(replyType));
				break;
			case PIC:
				commentToData.setTo_pic_id(String.valueOf(replyType));
				break;
			case VIDEO:
				commentToData.setTo_video_id(String.valueOf(replyType));
				break;
			case COMMENT:
				commentToData.setTo_comment_id(String.valueOf(replyType));
				break;
		}

		commentToData.setUser(userData);
		commentToData.setMedia(mediaData);

		return commentToData;
	}

	public static double convertToDouble(Object value, double defaultValue) {
		// Blank or whitespace-only input returns the default before parsing, and a parse failure
		// also returns the default.
		if (value == null || "".equals(value.toString().trim())) {
			return defaultValue;
		}

		try {
			return Double.valueOf(value.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float convertToFloat(Object value, float defaultValue) {
		if (value == null || "".equals(value.toString().trim())) {
			return defaultValue;
		}

		try {
			return Float.valueOf(value.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String convertToFullUrl(String urlBase, String url) {
		if (url == null || url.isEmpty()) {
			return "";
		}

		if (urlBase != null && !urlBase.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = urlBase + url;
		}

		return url;
	}

	/**
	 * Falls back to parsing as a double and truncating, so "3.7" gives 3 and "-2.9" gives -2; a
	 * number beyond int range such as 3000000000 saturates to Integer.MAX_VALUE through the double
	 * path.
	 */
	public static int convertToInt(Object value, int defaultValue) {
		if (value == null || "".equals(value.toString().trim())) {
			return defaultValue;
		}

		try {
			return Integer.valueOf(value.toString());
		} catch (Exception e) {
			try {
				return Double.valueOf(value.toString()).intValue();
			} catch (Exception e1) {
				return defaultValue;
			}
		}
	}

	/**
	 * The pipe is escaped because split takes a regex; split drops trailing empty pieces, so
	 * "a|b|" gives [a, b], while "" gives one empty element, and the returned list is fixed-size.
	 */
	public static List<String> convertToListString(String value, List<String> defaultValue) {
		if (value == null) {
			return defaultValue;
		}

		return Arrays.asList(value.split("\\|"));
	}

	/**
	 * Same two-stage parse as convertToInt, truncating the double to a long.
	 */
	public static long convertToLong(Object value, long defaultValue) {
		if (value == null || "".equals(value.toString().trim())) {
			return defaultValue;
		}

		try {
			return Long.valueOf(value.toString());
		} catch (Exception e) {
			try {
				return Double.valueOf(value.toString()).longValue();
			} catch (Exception e1) {
				return defaultValue;
			}
		}
	}

	/**
	 * Copies the counters, the date and the uploader fields from the item, and wraps the item
	 * itself as the post's only media entry. The user picture URL fills both pic and picurl. Null
	 * input gives an empty PostData.
	 */
	public static PostData convertToPostData(MediaData data) {
		PostData postData = new PostData();
		if (data == null) {
			return postData;
		}

		postData.setId(data.getId());
		postData.setCommentnum(data.getComment());
		postData.setPraisenum(data.getPraise());
		postData.setDissnum(data.getDiss());
		postData.setSharenum(data.getShare());
		postData.setViewnum(data.getView());
		postData.setTime(data.getDate());

		ArrayList<MediaData> mediaList = new ArrayList<MediaData>();
		mediaList.add(data);
		postData.setMedia(mediaList);

		UserData userData = new UserData();
		userData.setName(data.getUname());
		userData.setPic(data.getUser_pic_url());
		userData.setPicurl(data.getUser_pic_url());
		userData.setSuid(data.getSuid());
		postData.setUser(userData);

		postData.setText(data.getIntroString());
		postData.setLabels(data.getLabels());

		return postData;
	}

	public static WallpaperList.EResType convertToResType(String type) {
		return convertToResType(type, WallpaperList.EResType.RES_IMAGE);
	}

	/**
	 * Only wallpaper and video entries count toward maxNum, because each entry of another type
	 * raises the limit by one. For example, with maxNum 3 and another type at index 1, indices 0
	 * to 3 are scanned and three URLs are collected, within the list size.
	 */
	public static ArrayList<String> convertToSlideDataList(WallpaperList wallpaperList, int maxNum) {
		ArrayList<String> list = new ArrayList<>();

		for (int i = 0; i < wallpaperList.getListSize() && i < maxNum; i++) {
			BaseData data = wallpaperList.getListData(i);
			if (data instanceof WallpaperData) {
				list.add(((WallpaperData)data).url);
			} else if (data instanceof VideoData) {
				list.add(((VideoData)data).url);
			} else {
				maxNum++;
			}
		}

		return list;
	}

	public static WallpaperList.ESortType convertToSortType(String type) {
		return convertToSortType(type, WallpaperList.ESortType.SORT_NO_USE);
	}

	public static String convertToString(Object value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}

		return String.valueOf(value);
	}

	/**
	 * Formats with the default locale, so the decimal separator may be a comma; 12345 becomes
	 * "1.2w" and 9999 stays "9999".
	 */
	public static String convertToWCount(int count) {
		if (count >= 10000) {// 超过1万时转为 xx.xw 形式
			float wcount = count / 10000f;
			String sWcount = String.format(Locale.getDefault(), "%.1f", wcount);
			sWcount += "w";
			return sWcount;
		}
		return String.valueOf(count);
	}

	/**
	 * valueOf needs the exact constant name, case included; an unknown name prints the stack trace
	 * and returns defaultType.
	 */
	public static WallpaperList.EResType convertToResType(String type, WallpaperList.EResType defaultType) {
		if (type == null) {
			return defaultType;
		}

		try {
			return WallpaperList.EResType.valueOf(type);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultType;
		}
	}

	public static WallpaperList.ESortType convertToSortType(String type, WallpaperList.ESortType defaultType) {
		if (type == null) {
			return defaultType;
		}

		try {
			return WallpaperList.ESortType.valueOf(type);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultType;
		}
	}

	/**
	 * Joins with "|" so that convertToListString can split the result again; an empty list gives
	 * "", and null elements appear as "null".
	 */
	public static String convertToString(List<String> valList, String defaultValue) {
		if (valList == null) {
			return defaultValue;
		}

		StringBuilder sb = new StringBuilder();
		for (String val : valList) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(val);
		}
		return sb.toString();
	}

	/**
	 * Same collection rule as the WallpaperList overload, applied to a plain list.
	 */
	public static ArrayList<String> convertToSlideDataList(@NonNull List<BaseData> baseDataList, int maxNum) {
		ArrayList<String> list = new ArrayList<>();

		for (int i = 0; i < baseDataList.size() && i < maxNum; i++) {
			BaseData data = baseDataList.get(i);
			if (data instanceof WallpaperData) {
				list.add(((WallpaperData)data).url);
			} else if (data instanceof VideoData) {
				list.add(((VideoData)data).url);
			} else {
				maxNum++;
			}
		}

		return list;
	}

	/**
	 * Video fields, including the user token and user id, fill the user, and the single media
	 * entry is the video's own converted MediaData; labels and comments are set to null and the
	 * device string to empty.
	 */
	public static PostData convertToPostData(VideoData data) {
		PostData postData = new PostData();
		if (data == null) {
			return postData;
		}

		postData.setId(data.getDataid());
		postData.setTime(data.upload_date);

		UserData userData = new UserData();
		userData.setName(data.uname);
		userData.setPic(data.user_pic_url);
		userData.setPicurl(data.user_pic_url);
		userData.setSuid(data.suid);
		userData.setUtoken(data.user_token);
		userData.setUid(data.user_id);
		postData.setUser(userData);

		ArrayList<MediaData> mediaList = new ArrayList<MediaData>();
		mediaList.add(data.convertToMediaData());
		postData.setMedia(mediaList);

		postData.setText(data.intro);

		postData.setViewnum(data.view_count);
		postData.setCommentnum(data.commentnum);
		postData.setSharenum(data.sharenum);
		postData.setPraisenum(data.praisenum);
		postData.setDissnum(data.dissnum);
		postData.setDev("");

		postData.setLabels(null);
		postData.setComment(null);

		return postData;
	}

	/**
	 * Mirrors the video version, but the text comes from the wallpaper's name and the share count
	 * from share_count, and no user token or user id is set.
	 */
	public static PostData convertToPostData(WallpaperData data) {
		PostData postData = new PostData();
		if (data == null) {
			return postData;
		}

		postData.setId(data.getDataid());
		postData.setTime(data.date);

		UserData userData = new UserData();
		userData.setName(data.uname);
		userData.setPic(data.user_pic_url);
		userData.setPicurl(data.user_pic_url);
		userData.setSuid(data.suid);
		postData.setUser(userData);

		ArrayList<MediaData> mediaList = new ArrayList<MediaData>();
		mediaList.add(data.convertToMediaData());
		postData.setMedia(mediaList);

		postData.setText(data.getName());

		postData.setViewnum(data.view_count);
		postData.setCommentnum(data.commentnum);
		postData.setSharenum(data.share_count);
		postData.setPraisenum(data.praisenum);
		postData.setDissnum(data.dissnum);
		postData.setDev("");

		postData.setLabels(null);
		postData.setComment(null);

		return postData;
	}
}
