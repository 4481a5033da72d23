/*
 * Static helpers that report slide video analytics events. Each method builds a new HashMap of
 * string parameters, turning ints into decimal strings, and passes it to StatisticsHelper.onEvent
 * with getContext() and a fixed event name. Each event name constant sits next to the parameter
 * keys its method uses. Several keys share the string from or status, so those values appear under
 * the same parameter name across events.
 */
package com.soldaren.slidevideo;

import android.support.annotation.Nullable;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;

public class UmengEvent extends BaseUmengEvent {
    /*****************************************  图集视频预览界面相关的统计 start **************************************************************/
    private final static String EVENT_SLIDE_PREVIEW_CREATE = "SLIDE_PREVIEW_CREATE";             // 统计进入预览页面的入口
    private final static String KEY_PREVIEW_FROM = "from";   // 入口页面
    private final static String KEY_FROM_NAME = "fromName";  // 分析的数据名称
    private final static String KEY_FROM_ID = "fromId";   // 分类的id

    /**
     * Sends nothing when from is null. fromName is added only when it is non-null, while fromId is
     * always sent. For example, from "home", fromName null and fromId 7 give {from=home,
     * fromId=7}.
     */
    public static void logSlidePreviewCreate(String from, @Nullable String fromName, int fromId) {
        if (from == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PREVIEW_FROM, from);
        if (fromName != null) {
            params.put(KEY_FROM_NAME, fromName);
        }
        params.put(KEY_FROM_ID, String.valueOf(fromId));

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_CREATE, params);
    }


    private final static String EVENT_SLIDE_PREVIEW_STATUS = "SLIDE_PREVIEW_STATUS";     // 统计预览界面的状态
    private final static String KEY_PREVIEW_STATUS = "status"; // 预览页面的状态

    /**
     * Unlike logSlidePreviewCreate, this and the later helpers put their arguments in as given,
     * null included, since HashMap accepts null values.
     */
    public static void logSlidePreviewStatus(String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PREVIEW_STATUS, status);

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_STATUS, params);
    }


    private final static String EVENT_SLIDE_PREVIEW_TOTALTIME_SELECT = "SLIDE_PREVIEW_TOTALTIME_SELECT"; // 统计预览界面选择的总时长
    private final static String KEY_TIME = "time"; // 预览页面选择的总时长

    /**
     * time is sent as its decimal string, so 15 becomes "15".
     */
    public static void logSlidePreviewTotalTimeSelect(int time) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_TIME, Integer.toString(time));

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_TOTALTIME_SELECT, params);
    }

    private final static String EVENT_SLIDE_PREVIEW_RESOLUTION_SELECT = "SLIDE_PREVIEW_RESOLUTION_SELECT";  // 统计预览界面选择录制视频的分辨率
    private final static String KEY_DESC = "desc";        // 预览页面选择的分辨率描述

    /**
     * desc is the only parameter of this event and is sent unchanged.
     */
    public static void logSlidePreviewResolutionSelect(String desc) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_DESC, desc);

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_RESOLUTION_SELECT, params);
    }

    private final static String EVENT_SLIDE_PREVIEW_CLICK = "SLIDE_PREVIEW_CLICK";       // 统计预览界面控件的点击
    private final static String KEY_NAME = "name";        // 预览界面控件的名字

    public static void logSlidePreviewClick(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_NAME, name);

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_CLICK, params);
    }

    private final static String EVENT_SLIDE_PREVIEW_BACK = "SLIDE_PREVIEW_BACK";       // 统计预览界面点击返回键
    private final static String KEY_FROM = "from";        // 预览界面的数据来源
    private final static String KEY_STATUS = "status";    // 按返回键时的状态

    /**
     * KEY_FROM and KEY_STATUS hold the same strings as KEY_PREVIEW_FROM and KEY_PREVIEW_STATUS, so
     * back events share parameter names with create and status events.
     */
    public static void logSlidePreviewBack(String from, String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_FROM, from);
        params.put(KEY_STATUS, status);

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_BACK, params);
    }

    private final static String EVENT_SLIDE_PREVIEW_RECORD_FINISH = "SLIDE_PREVIEW_RECORD_FINISH"; // 统计预览界面录制完成
    private final static String KEY_RECORD_FROM = "from";            // 预览页面录制完成的数据是从哪里来的
    private final static String KEY_PIC_NUM = "pic_num";        // 预览页面录制完成的视频包括几张图片
    private final static String KEY_TOTAL_TIME = "total_time";      // 预览页面录制的视频的总时长
    private final static String KEY_RESOLUTION = "resolution";  // 预览页面录制的视频的分辨率
    private final static String KEY_MUSIC_URL = "music_url";    // 预览页面录制的视频的音乐链接

    /**
     * Sends five parameters in one event, with picNum and totalTime as decimal strings. For
     * example, 6 pictures and a total of 30 give pic_num=6 and total_time=30.
     */
    public static void logSlidePreviewRecordFinish(String from, int picNum, int totalTime, String resolution, String musicUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_RECORD_FROM, from);
        params.put(KEY_PIC_NUM, Integer.toString(picNum));
        params.put(KEY_TOTAL_TIME, Integer.toString(totalTime));
        params.put(KEY_RESOLUTION, resolution);
        params.put(KEY_MUSIC_URL, musicUrl);

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_RECORD_FINISH, params);
    }

    /**
     * Public, unlike the other event names above, so other classes can refer to it directly.
     */
    public final static String EVENT_SLIDE_ADD_MUSIC_PREPARE = "EVENT_SLIDE_ADD_MUSIC_PREPARE"; // 统计用户设置音频的行为
    private final static String KEY_ACTION  = "action";   // 用户对音频的操作

    public static void logSlideAddMusicPrepare(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_ACTION, action);
        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_ADD_MUSIC_PREPARE, params);
    }
    /*****************************************  图集视频预览界面相关的统计 end ****************************************************************/


    /******************************************* 图集视频 相关的统计 start **************************************************************/
    public static final String EVENT_SLIDE_RESOLUTION_SELECT = "EVENT_SLIDE_RESOLUTION_SELECT";  // 视频分辨率选择标签变化

    private final static String EVENT_SLIDE_SO_DOWNLOAD = "SLIDE_SO_DOWNLOAD";                   // SO库下载错误统计
    private final static String KEY_SO_DOWNLOAD_STATUS = "status";                                              // so下载状态
    private final static String KEY_DOWNLOAD_FAILED_MESSAGE = "download_failed_message";     // so下载失败信息
    private final static String KEY_UNZIP_FAILED_MESSAGE = "unzip_failed_message";            // so 解压失败信息

    /**
     * Sends one event with the status and both failure messages. The message parameters are put
     * even when they are null.
     */
    public static void logSlideSoDownload(String status, String downloadFailedMessage, String unzipFailedMessage) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_SO_DOWNLOAD_STATUS, status);
        params.put(KEY_DOWNLOAD_FAILED_MESSAGE, downloadFailedMessage);
        params.put(KEY_UNZIP_FAILED_MESSAGE, unzipFailedMessage);

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_SO_DOWNLOAD, params);
    }

    private final static String EVENT_SLIDE_PREVIEW_ENCODE_ERROR = "SLIDE_PREVIEW_ENCODE_ERROR";      // 录制失败统计
    private final static String KEY_ERROR_CODE = "error_code";                   // 录制视频错误码

    /**
     * errorCode is sent as a decimal string, so -1 becomes "-1".
     */
    public static void logSlidePreviewEncodeError(int errorCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_ERROR_CODE, Integer.toString(errorCode));

        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_ENCODE_ERROR, params);
    }

    /******************************************* 图集视频 相关的统计 end ****************************************************************/
}
