/*
 * Sends statistics events for template download, compositing, the AE_TEMP_SO_DOWNLOAD step, music
 * preparation, video editing and list clicks. Most public methods fix an event name and a status
 * of "start", "finish" or "error", then hand off to log. log builds a map holding only the
 * non-null values and passes it to StatisticsHelper.onEvent with the context from BaseUmengEvent.
 * The AE_TEMP_SO_DOWNLOAD event builds its own map because it carries two separate message keys
 * instead of one.
 */
package com.soldaren.template;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;

/**
 * Statistics events for the video template screens. Each method packs its arguments into string
 * parameters under fixed keys; null values are left out.
 */
public class UmengEvent extends BaseUmengEvent {
    private final static String EVENT_AE_TEMP_DOWNLOAD = "AE_TEMP_DOWNLOAD";       // 模板下载
    private final static String EVENT_AE_TEMP_RECORD = "AE_TEMP_RECORD";           // 模板合成
    private final static String EVENT_AE_TEMP_SO_DOWNLOAD = "AE_TEMP_SO_DOWNLOAD"; // so下载
    private final static String EVENT_AE_TEMP_MUSIC = "AE_TEMP_MUSIC";             // 配乐准备
    private final static String EVENT_VIDEO_EDIT = "VIDEO_EDIT";                   // 视频编辑
    private final static String EVENT_CLICK_LIST_ITEM = "CLICK_LIST_ITEM";         // 列表点击

    private final static String KEY_STATUS = "status";
    private final static String KEY_ID = "id";
    private final static String KEY_MSG = "msg";
    private final static String KEY_DOWNLOAD_MSG = "download_msg";
    private final static String KEY_UNZIP_MSG = "unzip_msg";
    private final static String KEY_NAME = "name";

    /**
     * key names the parameter the id goes under, so the same helper serves numeric ids under "id"
     * and text under "name". The id is turned into a string with String.valueOf, so tempId 42
     * becomes "42".
     */
    private static void log(String event, String status, String key, Object id, String msg) {
        HashMap<String, String> params = new HashMap<>();
        if (status != null) {
            params.put(KEY_STATUS, status);
        }
        if (id != null) {
            params.put(key, String.valueOf(id));
        }
        if (msg != null) {
            params.put(KEY_MSG, msg);
        }
        StatisticsHelper.onEvent(getContext(), event, params);
    }

    /**
     * The template and video ids are ints and are boxed into a non-null Object, so these methods
     * always include the id entry.
     */
    public static void logAETempDownloadStart(int tempId) {
        log(EVENT_AE_TEMP_DOWNLOAD, "start", KEY_ID, tempId, null);
    }

    public static void logAETempDownloadFinish(int tempId) {
        log(EVENT_AE_TEMP_DOWNLOAD, "finish", KEY_ID, tempId, null);
    }

    public static void logAETempDownloadError(int tempId, String errMsg) {
        log(EVENT_AE_TEMP_DOWNLOAD, "error", KEY_ID, tempId, errMsg);
    }

    public static void logAETempRecordStart(int tempId) {
        log(EVENT_AE_TEMP_RECORD, "start", KEY_ID, tempId, null);
    }

    public static void logAETempRecordFinish(int tempId) {
        log(EVENT_AE_TEMP_RECORD, "finish", KEY_ID, tempId, null);
    }

    public static void logAETempRecordError(int tempId, String msg) {
        log(EVENT_AE_TEMP_RECORD, "error", KEY_ID, tempId, msg);
    }

    /**
     * Unlike log, status is put without a null check, and the two messages go under their own keys
     * so download and unzip failures can be told apart.
     */
    public static void logAETempSoDownload(String status, String downloadMsg, String unzipMsg) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_STATUS, status);
        if (downloadMsg != null) {
            params.put(KEY_DOWNLOAD_MSG, downloadMsg);
        }
        if (unzipMsg != null) {
            params.put(KEY_UNZIP_MSG, unzipMsg);
        }
        StatisticsHelper.onEvent(getContext(), EVENT_AE_TEMP_SO_DOWNLOAD, params);
    }

    public static void logAeTempMusicPrepare(String status) {
        // Passes no id, so the map holds only the given status, or nothing at all when status is
        // null.
        log(EVENT_AE_TEMP_MUSIC, status, KEY_ID, null, null);
    }

    public static void logVideoEditStart(int videoId) {
        log(EVENT_VIDEO_EDIT, "start", KEY_ID, videoId, null);
    }

    public static void logVideoEditFinish(int videoId) {
        log(EVENT_VIDEO_EDIT, "finish", KEY_ID, videoId, null);
    }

    public static void logVideoEditError(int videoId, String msg) {
        log(EVENT_VIDEO_EDIT, "error", KEY_ID, videoId, msg);
    }

    public static void logClickListItem(String name) {
        // Sends no status; the clicked item's name goes under "name" and is left out when null.
        log(EVENT_CLICK_LIST_ITEM, null, KEY_NAME, name, null);
    }
}
