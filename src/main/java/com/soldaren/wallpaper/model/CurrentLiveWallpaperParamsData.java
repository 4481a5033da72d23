/*
 * Process-wide cache of the live wallpaper settings: video id, path, sound, aspect-ratio keeping,
 * log url, mode, the video-or-image choice and lock-screen support. The single instance loads
 * every value from the data manager on the first getInstance call, and each setter writes its new
 * value back to that store. Several setters also post a named event through EventManager so
 * listeners can react. Getters read only the cached copy, so changes made to the store by other
 * means after the instance exists are not seen.
 */
package com.soldaren.wallpaper.model;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.wallpaper.di.AppDepend;

public class CurrentLiveWallpaperParamsData {
    /**
     * volatile is what lets double-checked locking work: without it another thread could see the
     * reference before construction has finished.
     */
    private static volatile CurrentLiveWallpaperParamsData mInstance;
    private String videoId;
    private String path;
    private boolean keepVideoRatio;
    private boolean hasVoice;
    private String logUrl;
    private int mode;
    private boolean isVideo; //已选视频还是图片
    private boolean isLockScreenEnable; //是否支持锁屏时调用壁纸

    /**
     * Reads the store at once, so AppDepend.Ins must be able to provide the data manager before
     * the first getInstance call.
     */
    private CurrentLiveWallpaperParamsData() {
        loadParamsFromSp();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops a second
     * thread that waited on the lock from building another instance.
     */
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

    private void loadParamsFromSp() {
        videoId = AppDepend.Ins.provideDataManager().getLiveWallpaperVideoId();
        path = AppDepend.Ins.provideDataManager().getLiveWallpaperPath();
        hasVoice = AppDepend.Ins.provideDataManager().getLiveWallpaperVoice();
        keepVideoRatio = AppDepend.Ins.provideDataManager().getLiveWallpaperKeepRatio();
        logUrl = AppDepend.Ins.provideDataManager().getLiveWallpaperLogurl();
        mode = AppDepend.Ins.provideDataManager().getLiveWallpaperMode();
        isVideo = AppDepend.Ins.provideDataManager().getLiveWallpaperIsVideo();
        isLockScreenEnable = AppDepend.Ins.provideDataManager().getLiveWallpaperLockScreenEnable();
    }

    public String getLogUrl() {
        return logUrl;
    }

    public int getMode() {
        return mode;
    }

    public String getPath() {
        return path;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isHasVoice() {
        return hasVoice;
    }

    public boolean isKeepVideoRatio() {
        return keepVideoRatio;
    }

    /**
     * Returns early when the value is unchanged. With hasVoice already true, setHasVoice(true)
     * neither writes to the store nor sends the event.
     */
    public void setHasVoice(boolean hasVoice) {
        if (this.hasVoice == hasVoice) {
            return;
        }
        this.hasVoice = hasVoice;
        AppDepend.Ins.provideDataManager().setLiveWallpaperVoice(hasVoice);
        EventManager.getInstance().sendEvent("event_autochangelivewallpaper_voice_changed");
    }

    /**
     * Same early return as setHasVoice: the store write and the ratio event happen only on a real
     * change.
     */
    public void setKeepVideoRatio(boolean keepVideoRatio) {
        if (this.keepVideoRatio == keepVideoRatio) {
            return;
        }
        this.keepVideoRatio = keepVideoRatio;
        AppDepend.Ins.provideDataManager().setLiveWallpaperKeepRatio(keepVideoRatio);
        EventManager.getInstance().sendEvent("event_autochangelivewallpaper_video_ration");
    }

    /**
     * Always persists the value and sends no event.
     */
    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
        AppDepend.Ins.provideDataManager().setLiveWallpaperLogurl(this.logUrl);
    }

    /**
     * Persists the value and sends the mode event on every call, even when the mode is unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
        AppDepend.Ins.provideDataManager().setLiveWallpaperMode(this.mode);
        EventManager.getInstance().sendEvent("event_autochangelivewallpaper_mode_changed");
    }

    /**
     * Ignores null. The comparison ignores case, so with path "A.mp4", calling setPath("a.mp4")
     * changes nothing. No event is sent.
     */
    public void setPath(String path) {
        if (path == null) {
            return;
        }
        if (!this.path.equalsIgnoreCase(path)) {
            this.path = path;
            AppDepend.Ins.provideDataManager().setLiveWallpaperPath(this.path);
        }
    }

    /**
     * Same rules as setPath: null is ignored, a case-insensitive match causes no write, and no
     * event is sent.
     */
    public void setVideoId(String videoId) {
        if (videoId == null) {
            return;
        }
        if (!this.videoId.equalsIgnoreCase(videoId)) {
            this.videoId = videoId;
            AppDepend.Ins.provideDataManager().setLiveWallpaperVideoId(this.videoId);
        }
    }

    /**
     * Persists on every call without checking for change and sends no event.
     */
    public void setVideo(boolean video) {
        isVideo = video;
        AppDepend.Ins.provideDataManager().setLiveWallpaperIsVideo(isVideo);
    }

    /**
     * Persists and sends the lock-screen event on every call, even when the value is unchanged.
     */
    public void setLockScreenEnable(boolean lockScreenEnable) {
        isLockScreenEnable = lockScreenEnable;
        AppDepend.Ins.provideDataManager().setLiveWallpaperLockScreenEnable(isLockScreenEnable);
        EventManager.getInstance().sendEvent("event_autochangelivewallpaper_lock_screen_enable_changed");
    }

    public boolean isVideo() {
        return isVideo;
    }

    public boolean isLockScreenEnable() {
        return isLockScreenEnable;
    }
}
