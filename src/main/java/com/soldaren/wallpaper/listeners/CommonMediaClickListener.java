/*
 * Turns a clicked media list into a TempMediaList, stores it in WallpaperListManager under a key
 * built from this listener's hashCode, and opens a detail screen with LID_TEMP_MEDIA_LIST, that
 * key and the position. The setters must be called before a click, because the click reads the
 * fragment, selection, flag, log name and sexy values. When a log name is set, the click is also
 * reported to analytics and to the server.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.ui.LocalWallpaperActivity;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.local.TempMediaList;
import com.soldaren.wallpaper.utils.ConvertUtil;

import java.util.ArrayList;

/**
 * 点击媒体时，生成临时列表并打开媒体详情界面
 */
public class CommonMediaClickListener implements IMediaClickListener {
    private Fragment fragment;
    private String logName = null;
    private boolean intoLocalWallpaper = false;
    private ArrayList<BaseData> curSelectDatas = null;
    /**
     * Passed to the temporary list along with curSelectDatas, and only when curSelectDatas is set.
     */
    private int curSelectIndex = 0;
    /**
     * 生成临时列表时使用的标志，为null时按列表数据类型决定
     */
    private Boolean tempListFlag = null;
    //是否性感类型壁纸
    private boolean sexy = false;

    /**
     * Once called, the given value replaces the type-based flag for every later click.
     */
    public void notifyToTempMediaList(boolean isFav) {
        tempListFlag = isFav;
    }

    @Override
    public void onMediaClick(Activity activity, int position, ArrayList mediaList) {
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }
        // A position past the end falls back to 0; a negative position is passed on unchanged.
        if (position >= mediaList.size()) {
            position = 0;
        }
        // Every click on this listener uses the same key, so each click replaces the list stored
        // by the previous one.
        String listKey = String.valueOf(this.hashCode());// 缓存壁纸列表，可以传递大数据列表
        TempMediaList cacheList;

        // 生成临时列表，以使用WallpaperActivity
        if (tempListFlag == null) {
            // Only the first element decides the type. A MediaData list is converted and flagged
            // true, and any other list is flagged false.
            if (mediaList.get(0) instanceof MediaData) {
                // 参数为媒体数据类型，先转换为基本数据类型
                cacheList = new TempMediaList(ConvertUtil.convertToBaseDataList(mediaList), true);
            } else {
                cacheList = new TempMediaList(mediaList, false);
            }
        } else {
            // An explicit flag is used for both list types; MediaData lists are still converted
            // first.
            if (mediaList.get(0) instanceof MediaData) {
                // 参数为媒体数据类型，先转换为基本数据类型
                cacheList = new TempMediaList(ConvertUtil.convertToBaseDataList(mediaList),
                        tempListFlag);
            } else {
                cacheList = new TempMediaList(mediaList, tempListFlag);
            }
        }

        if (curSelectDatas != null) {
            cacheList.setCurSelectDatas(curSelectDatas, curSelectIndex);
        }

        // Stored before the screen opens, so the screen can find the list by key. Nothing here
        // removes it afterward.
        WallpaperListManager.getInstance().setTempMediaList(listKey, cacheList);

        if (!intoLocalWallpaper) {
            WallpaperActivity_V2.
                    start(activity, WallpaperListManager.LID_TEMP_MEDIA_LIST, position, null,
                            listKey, null, sexy);
        } else {
            // A fragment takes priority, so the result goes to it. If both fragment and activity
            // are null, nothing opens.
            if (fragment != null) {
                LocalWallpaperActivity.
                        startForResult(fragment, WallpaperListManager.LID_TEMP_MEDIA_LIST,
                                position, null, listKey, null);
            } else if (activity != null) {
                LocalWallpaperActivity.
                        startForResult(activity, WallpaperListManager.LID_TEMP_MEDIA_LIST,
                                position, null, listKey, null);
            }
        }

        if (logName != null) {
            BaseUmengEvent.logClickListItem(logName);
            // Passing null to enqueue gives no callback, so the server's reply is not handled.
            AppDepend.Ins.provideDataManager().logClickListItem(logName).enqueue(null);
        }

    }

    public CommonMediaClickListener setCurSelectDatas(ArrayList<BaseData> curSelectDatas, int
            curSelectIndex) {
        this.curSelectDatas = curSelectDatas;
        this.curSelectIndex = curSelectIndex;

        return this;
    }

    public CommonMediaClickListener setFragment(Fragment fragment) {
        this.fragment = fragment;

        return this;
    }

    public CommonMediaClickListener setIntoLocalWallpaper(boolean intoLocalWallpaper) {
        this.intoLocalWallpaper = intoLocalWallpaper;
        return this;
    }

    public CommonMediaClickListener setLogName(String logName) {
        this.logName = logName;

        return this;
    }

    /**
     * Unlike the other setters, this one does not return the listener, so it cannot be chained.
     */
    public void setSexy(boolean sexy) {
        this.sexy = sexy;
    }
}
