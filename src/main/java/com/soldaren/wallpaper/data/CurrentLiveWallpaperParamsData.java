/*
 * Process-wide holder of the current live wallpaper's settings, mirrored in preferences. The
 * single instance loads every field from preferences once, when it is created. Each setter updates
 * the field and writes it back immediately. setHasVoice and setMode also post an event. Booleans
 * are stored as strings and parsed back with ConfigParser.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.EventManager;
import com.soldaren.wallpaper.utils.PrefUtils;

public class CurrentLiveWallpaperParamsData {
    /**
     * Created on the first getInstance call, inside a class-level lock.
     */
    private static CurrentLiveWallpaperParamsData mInstance;
    private String videoId; // 视频id
    private String path; // 本地视频存储路径
    private boolean hasVoice; // 是否有声音
    private String logUrl;
    private int mode;
    private boolean isVideo;
    private static final String PREF_LIVE_WALLPAPER_VIDEO_ID = "pref_live_wallpaper_video_id";
    private static final String PREF_LIVE_WALLPAPER_PATH = "pref_live_wallpaper_path";
    private static final String PREF_LIVE_WALLPAPER_VOICE = "pref_live_wallpaper_voice";
    private static final String PREF_LIVE_WALLPAPER_LOGURL = "pref_live_wallpaper_logurl";
    private static final String PREF_LIVE_WALLPAPER_MODE = "pref_live_wallpaper_mode";
    private static final String PREF_LIVE_WALLPAPER_ISVIDEO = "pref_live_wallpaper_isvideo";

    private CurrentLiveWallpaperParamsData() {
        loadParamsFronSp();
    }
    
    public static CurrentLiveWallpaperParamsData getInstance() {
        if (mInstance == null) {
            synchronized (CurrentLiveWallpaperParamsData.class) {
                if (mInstance == null) {
                    mInstance = new CurrentLiveWallpaperParamsData();
                }
            }
        }
        return mInstance;
    }

    private void loadParamsFronSp() {
        // load参数
        videoId = PrefUtils.get(AppUtils.getAppContext(),
                PREF_LIVE_WALLPAPER_VIDEO_ID, "");

        path = PrefUtils.get(AppUtils.getAppContext(),
                PREF_LIVE_WALLPAPER_PATH, "");
        // Sound defaults to false when nothing has been saved yet.
        hasVoice = ConfigParser.parseBoolean(
                PrefUtils.get(AppUtils.getAppContext(),
                        PREF_LIVE_WALLPAPER_VOICE), false);

        logUrl = PrefUtils.get(AppUtils.getAppContext(),
                PREF_LIVE_WALLPAPER_LOGURL, "");

        // mode defaults to 201 when nothing has been saved yet.
        mode = PrefUtils.get(AppUtils.getAppContext(),
                PREF_LIVE_WALLPAPER_MODE, 201);

        // 如果没保存过，默认为true
        isVideo = ConfigParser.parseBoolean(PrefUtils.get(AppUtils.getAppContext(),
                PREF_LIVE_WALLPAPER_ISVIDEO), true);
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
        PrefUtils.put(AppUtils.getAppContext(), PREF_LIVE_WALLPAPER_VIDEO_ID, this.videoId);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        PrefUtils.put(AppUtils.getAppContext(), PREF_LIVE_WALLPAPER_PATH, this.path);
    }

    public boolean isHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
        //!!!这里将hasVoice转化为String保存了
        PrefUtils.put(AppUtils.getAppContext(), PREF_LIVE_WALLPAPER_VOICE,
                String.valueOf(this.hasVoice));

        // 发送消息
        EventManager.getInstance().post("event_autochangelivewallpaper_voice_changed");
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
        PrefUtils.put(AppUtils.getAppContext(), PREF_LIVE_WALLPAPER_LOGURL, this.logUrl);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Besides saving the value, posts a mode-changed event, as setHasVoice does for sound.
        PrefUtils.put(AppUtils.getAppContext(), PREF_LIVE_WALLPAPER_MODE, this.mode);

        // 发送消息
        EventManager.getInstance().post("event_autochangelivewallpaper_mode_changed");
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
        // Unlike setHasVoice and setMode, this setter posts no event, so the change is only seen
        // by reading isVideo.
        PrefUtils.put(AppUtils.getAppContext(), PREF_LIVE_WALLPAPER_ISVIDEO, String.valueOf(isVideo));
    }
}
