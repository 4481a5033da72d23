/*
 * Wraps an already loaded list of BaseData items as a MelnodexList, so list-based UI code can page
 * through local media with no fetching or parsing. The fetch and parse hooks do nothing, and
 * hasMoreData reports false. It can also subscribe to praise, diss and comment events. When an
 * event's bundle carries this list's mID, it raises the matching counter on the item whose
 * getDataid equals the event's id. It also holds a caller-supplied selection list and a maximum
 * selection size, which setCurSelectDatas sets together.
 */
package com.soldaren.wallpaper.ui.local;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.io.InputStream;
import java.util.ArrayList;

// 临时列表
public class TempMediaList extends MelnodexList<BaseData> implements Observer {
	/**
	 * The list passed to the constructor is kept by reference, so counter increments made here
	 * show in every other holder of that list.
	 */
	private ArrayList<BaseData> dataList;
	/**
	 * The size is captured once at construction and getListSize returns it, so items added to
	 * dataList later are not counted.
	 */
	private int dataCount;
	private ArrayList<BaseData> selectDatas;// 当前选中的图片或者视频列表
	private int selectMaxSize;// 用户可选取的最大数量

	public TempMediaList(ArrayList<BaseData> datas) {
		this(datas, false);
	}

	/**
	 * With registerEvents true, the instance registers itself for five event names. update then
	 * ignores any event whose key_list_id differs from mID.
	 */
	public TempMediaList(ArrayList<BaseData> datas, boolean registerEvents) {
		super(999999991);
		dataList = datas;
		dataCount = dataList.size();
		if (registerEvents) {
			EventManager.getInstance().registerEvent("event_pic_addpraisenum", 4, this);
			EventManager.getInstance().registerEvent("event_pic_adddissnum", 4, this);
			EventManager.getInstance().registerEvent("event_video_addpraisenum", 4, this);
			EventManager.getInstance().registerEvent("event_video_adddissnum", 4, this);
			EventManager.getInstance().registerEvent("event_comment_add", 4, this);
		}
	}

	@Override
	protected MyArrayList<BaseData> parseContent(InputStream is) {
		return null;
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		return new byte[0];
	}

	@Override
	public void retrieveData() {

	}

	@Override
	public void forceRetrieveData() {

	}

	@Override
	public int getListID() {
		return mID;
	}

	@Override
	public BaseData getListData(int id) {
		// Negative or out-of-range ids return null instead of throwing; for example, id 5 on a
		// five-item list gives null.
		if (dataList != null && id >= 0 && id < dataList.size()) {
			return dataList.get(id);
		}
		return null;
	}

	@Override
	public int getListSize() {
		return dataCount;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	public ArrayList<BaseData> getSelectDatas() {
		return selectDatas;
	}

	public int getSelectMaxSize() {
		return selectMaxSize;
	}

	/**
	 * The caller's list reference and limit are stored as a pair, and getSelectDatas returns null
	 * until this is first called.
	 */
	public void setCurSelectDatas(ArrayList<BaseData> selectDatas, int maxSize) {
		this.selectDatas = selectDatas;
		this.selectMaxSize = maxSize;
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		Bundle data = arg.getBundle();
		if (data == null) {
			return;
		}
		// A missing key_list_id reads as -1, which matches only if mID is -1.
		int id = data.getInt("key_list_id", -1);
		if (id != this.mID) {
			return;
		}
		if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")
				|| arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")) { // 赞数量
			increasePraiseNum(data.getInt("key_praiseanddiss_id", -1));
		} else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")
				|| arg.getEventName().equalsIgnoreCase("event_video_adddissnum")) { // 踩数量
			increaseDissNum(data.getInt("key_praiseanddiss_id", -1));
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
			String type = data.getString("key_comment_type");
			if (type == null) {
				return;
			}
			// Only picture and video comment types update a count; any other type string is
			// ignored.
			if (type.equalsIgnoreCase(CommentList.COMMENT_TYPE.PIC.name())
					|| type.equalsIgnoreCase(CommentList.COMMENT_TYPE.VIDEO.name())) {
				int dataid = data.getInt("key_comment_id", -1);
				increaseCommentNum(dataid);
			}
		}
	}

	// 某个壁纸的赞数量加1
	private void increasePraiseNum(int id) {
		// Ids of zero or below are skipped, including the -1 default for a missing key. The linear
		// search stops at the first item with a matching getDataid, so only one item changes even
		// if ids repeat.
		if (dataList == null || dataList.size() <= 0 || id <= 0) {
			return;
		}
		BaseData wallpaperData = null;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i) != null && dataList.get(i).getDataid() == id) {
				wallpaperData = dataList.get(i);
				break;
			}
		}
		if (wallpaperData == null) {
			return;
		}
		// Only VideoData and WallpaperData carry the counter; a matching item of any other
		// BaseData subtype is left unchanged.
		if (wallpaperData instanceof VideoData) {
			((VideoData) wallpaperData).praisenum++;
		} else if (wallpaperData instanceof WallpaperData) {
			((WallpaperData) wallpaperData).praisenum++;
		}
	}

	// 某个壁纸的踩数量加1
	private void increaseDissNum(int id) {
		// This uses the same lookup as increasePraiseNum but increments dissnum.
		if (dataList == null || dataList.size() <= 0 || id <= 0) {
			return;
		}
		BaseData wallpaperData = null;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i) != null && dataList.get(i).getDataid() == id) {
				wallpaperData = dataList.get(i);
				break;
			}
		}
		if (wallpaperData == null) {
			return;
		}
		if (wallpaperData instanceof VideoData) {
			((VideoData) wallpaperData).dissnum++;
		} else if (wallpaperData instanceof WallpaperData) {
			((WallpaperData) wallpaperData).dissnum++;
		}
	}

	// 某个壁纸的评论数量加1
	private void increaseCommentNum(int id) {
		// This uses the same lookup and increments commentnum. For example, an event with
		// key_comment_id 42 raises by one the commentnum of the first item whose getDataid is 42.
		if (dataList == null || dataList.size() <= 0 || id <= 0) {
			return;
		}
		BaseData wallpaperData = null;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i) != null && dataList.get(i).getDataid() == id) {
				wallpaperData = dataList.get(i);
				break;
			}
		}
		if (wallpaperData == null) {
			return;
		}
		if (wallpaperData instanceof VideoData) {
			((VideoData) wallpaperData).commentnum++;
		} else if (wallpaperData instanceof WallpaperData) {
			((WallpaperData) wallpaperData).commentnum++;
		}
	}
}
