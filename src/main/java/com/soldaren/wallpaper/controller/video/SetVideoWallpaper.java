/*
 * Sets a downloaded video as the live wallpaper, and downloads the video first when it is not yet
 * on disk. The caller implements ISetVideoWallpaper and is held only weakly; it receives the UI
 * callbacks for progress, the plugin-install and sound-mode prompts, success and reset.
 * setVideoWallpaper records the video as currentVideo. It then either applies the local file
 * through VideoLiveWallpaperService, or asks for storage permission and starts a download. The
 * inner DownloadCallback is registered with the global DownloadManager in the constructor and
 * forwards UI updates only for the download whose url matches currentVideo. destory unregisters
 * that listener and drops the caller reference.
 */
package com.soldaren.wallpaper.controller.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.FullScreenPicActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SetVideoWallpaper {
    /**
     * Status codes returned by getDownloadStatus and passed to changeSetWallpaperStyle; IDLE
     * covers a download that never started as well as one that failed or whose file has gone.
     */
    public final static int DOWNLOAD_STATUS_IDLE = 1;
    public final static int DOWNLOAD_STATUS_DOWNLOADING = 2;
    public final static int DOWNLOAD_STATUS_FINISH = 3;
    private final static String TAG = "SetVideoWallpaper";
    /**
     * Milliseconds of the last progress update that isThrottled let through; it starts at 0, so
     * the first update always passes.
     */
    private long lastUpdateTime;
    /**
     * Guards currentVideo, which is written by UI-side calls and read in download callbacks that
     * may run off the main thread.
     */
    private final Object lock = new Object();
    /**
     * Set through setNeedSetVideo and used only when it is handed back to the caller in
     * requestReset after a matching download finishes.
     */
    private VideoData pendingVideo;
    /**
     * Video whose download events reach the caller; once it is null after destory, the progress,
     * finish and failure UI updates return early.
     */
    private volatile VideoData currentVideo;
    private DownloadCallback downloadListener;
    /**
     * Held weakly so that this controller does not keep the caller alive; each use checks for a
     * null field or a cleared reference.
     */
    private WeakReference<ISetVideoWallpaper> wallpaperRef;
    /**
     * 已销毁标记
     */
    private boolean destroyed = false;

    /**
     * The listener stays registered with the process-wide DownloadManager until destory is called.
     */
    public SetVideoWallpaper(ISetVideoWallpaper setVideoWallpaper) {
        this.wallpaperRef = new WeakReference<>(setVideoWallpaper);
        this.downloadListener = new DownloadCallback();
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Only changes which video's download events are forwarded; it starts nothing.
     */
    public void changeVideo(VideoData videoData) {
        synchronized (lock) {
            this.currentVideo = videoData;
        }
    }

    /**
     * Setting destroyed stops later finished downloads from decrementing the reward-ad count, and
     * removing the listener ends all callbacks.
     */
    public void destory() {
        if (wallpaperRef != null) {
            wallpaperRef.clear();
            this.wallpaperRef = null;
        }
        synchronized (lock) {
            this.currentVideo = null;
        }
        destroyed = true;
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * Returns a percentage from the DownloadManager record; for example, 3,000,000 of 12,000,000
     * bytes gives round(25.0) = 25. An existing local file reports 100 without asking the manager,
     * and a missing record or a total size of zero or less reports 0.
     */
    public int getDownloadProgress(VideoData videoData) {
        if (videoData == null || videoData.url == null) {
            return 0;
        }

        if (!StringUtils.isEmpty(videoData.path) && new File(videoData.path).exists()) {
            return 100;
        }

        String url = videoData.url;
        DownloadData downloadData = DownloadManager.getInstance().getDownloadData(url);
        if (downloadData == null) {
            return 0;
        } else {
            long totalSize = downloadData.total_size;
            if (totalSize <= 0) {
                return 0;
            } else {
                return Math.round(downloadData.down_size * 100.0F / totalSize);
            }
        }

    }

    /**
     * Checks in this order: existing local file, active download, then a stored record. As a side
     * effect, an empty videoData.path is filled with the path derived from the url, and
     * downloadVideo later uses that path as the destination.
     */
    public int getDownloadStatus(VideoData videoData) {
        if (videoData == null || videoData.url == null) {
            return DOWNLOAD_STATUS_IDLE;
        }

        if (StringUtils.isEmpty(videoData.path)) {
            videoData.path = CommonUtils.getVideoFilePath(videoData.url);
        }

        if (!StringUtils.isEmpty(videoData.path) && new File(videoData.path).exists()) {
            return DOWNLOAD_STATUS_FINISH;
        }

        String url = videoData.url;
        if (DownloadManager.getInstance().isDownloading(url)) {
            return DOWNLOAD_STATUS_DOWNLOADING;
        }

        DownloadData downloadData = DownloadManager.getInstance().getDownloadData(url);
        if (downloadData == null) {
            return DOWNLOAD_STATUS_IDLE;
        } else {
            if (DownloadManager.isDownloadSuccess(downloadData)) {
                // A record marked successful whose file has since vanished is deleted, so the
                // video can be downloaded again.
                if (!FileUtil.fileExists(videoData.path)) {
                    DownloadManager.getInstance().deleteDownload(url);
                    return DOWNLOAD_STATUS_IDLE;
                } else {
                    return DOWNLOAD_STATUS_FINISH;
                }
            } else {
                return DOWNLOAD_STATUS_IDLE;
            }
        }
    }

    /**
     * Unlike getDownloadStatus, this does not derive a missing path, so a video whose path was
     * never filled reports as not downloaded; videoData must be non-null.
     */
    public boolean hasDownload(VideoData videoData) {
        return !StringUtils.isEmpty(videoData.path) && new File(videoData.path).exists();
    }

    /**
     * Only request code 101 with RESULT_OK is handled, and success is reported only when the video
     * live wallpaper service is actually running.
     */
    public void onActivityResult(final Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            // 请求设置视频壁纸返回
            if (resultCode == Activity.RESULT_OK) {
                if (VideoLiveWallpaperService.isVideoLiveWallpaperRunning(context)) {
                    if (wallpaperRef != null && wallpaperRef.get() != null) {
                        wallpaperRef.get().setVideoWallpaperSuccess();
                    }
                }
            }
        }
    }

    public void setNeedSetVideo(VideoData videoData) {
        pendingVideo = videoData;
    }

    /**
     * Shorthand that uses the plugin, skips the sound-mode dialog and takes the voice flag from
     * the current live wallpaper parameters.
     */
    public void setVideoWallpaper(final Activity activity, final VideoData videoData, final boolean keepVideoRatio) {
        setVideoWallpaper(activity, videoData, true,
                false, CurrentLiveWallpaperParamsData.getInstance().isHasVoice(), keepVideoRatio);
    }

    /**
     * 下载视频
     */
    private void downloadVideo(final Activity activity, final VideoData videoData) {
        // Returns quietly for a missing activity or video, or for a url that StringUtils.isUrl
        // rejects.
        if (activity == null || videoData == null || !StringUtils.isUrl(videoData.url)) {
            return;
        }
        // 需要先看激励广告时不下载
        if (WallpaperddRewardAd.checkShowRewardAd(activity, 1001, null)) {
            return;
        }
        // getDownloadStatus also fills an empty videoData.path, which startDownload below uses as
        // the destination, so it must run before the download starts.
        int downloadStatus = getDownloadStatus(videoData);
        if (downloadStatus == DOWNLOAD_STATUS_FINISH) {
            return;
        } else if (downloadStatus == DOWNLOAD_STATUS_DOWNLOADING) {
            // If a download is already running, the caller's progress display is resynced and no
            // second download is started.
            if (wallpaperRef != null && wallpaperRef.get() != null) {
                int progress = getDownloadProgress(videoData);
                wallpaperRef.get().startDownloadVideo(progress);
            }
            return;
        }

        if (wallpaperRef != null && wallpaperRef.get() != null) {
            wallpaperRef.get().startDownloadVideo(0);
        }

        UmengEvent.logLiveWallpaperDownload();
        AppDepend.Ins.provideDataManager()
                .logVideoWPDown(videoData.getDataid(), 106, videoData.suid)
                .enqueue(null); //统计下载

        DDLog.d(TAG, "downloadVideo: url = " + videoData.url);
        // Progress and completion come back through DownloadCallback, which matches them by this
        // url.
        DownloadManager.getInstance()
                .startDownload(videoData.url, videoData.path, videoData.url);
    }

    /**
     * 设置视频壁纸
     */
    public void setVideoWallpaper(final Activity activity, final VideoData videoData,
                                  final boolean usePlugin, final boolean isNeedShowSoundModeDialog, final boolean hasVoice,
                                  final boolean keepVideoRatio) {
        // 一些 sanity 检查
        if (activity == null || activity.isFinishing() || videoData == null) {
            return;
        }

        // Server switch vwp_setting, default 3: 0 disables the feature, 1 allows downloading but
        // not setting, 2 skips the plugin version check, and any other value runs the full flow.
        int setting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
        if (setting == 0) {
            return;
        }

        // 保存当前视频
        synchronized (lock) {
            // Recorded before any branch, so the download callbacks recognise this video's url
            // even when its download was started earlier.
            this.currentVideo = videoData;
        }

        // 如果已下载，且需要设置壁纸，则设置
        if (hasDownload(videoData)) {
            // Setting 1 with the file already on disk: the user may not set it, so only a toast is
            // shown.
            if (setting == 1) { // 不让用户设置视频壁纸
                ToastUtil.showShort("该视频已下载");
                return;
            }

            // 添加到自动切换列表
            AutoChangeLiveWallpaperList alcswl = (AutoChangeLiveWallpaperList) WallpaperListManager
                    .getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
            // addData returns the item's index in the list, which becomes the current one.
            int cachedVideo = alcswl.addData(videoData);
            alcswl.setCurrentVideo(cachedVideo);

            // Unless setting is 2, a plugin older than WPPluginInstall.PLUGIN_VERSION_CODE sends
            // the caller to the install dialog with all the flags, and nothing is applied.
            if (setting != 2 && usePlugin && VideoLiveWallpaperService.getPluginVersionCode() <
                    WPPluginInstall.PLUGIN_VERSION_CODE) {
                if (wallpaperRef != null && wallpaperRef.get() != null) {
                    wallpaperRef.get().showInstallWPPluginDialog(videoData, isNeedShowSoundModeDialog, hasVoice, keepVideoRatio);
                }
                return;
            }

            // When asked, the sound-mode dialog is shown instead of applying; it receives
            // usePlugin and keepVideoRatio but not hasVoice.
            if(isNeedShowSoundModeDialog) {
                // 显示选择音效dialog
                if (wallpaperRef != null && wallpaperRef.get() != null) {
                    wallpaperRef.get().showSelectSoundModeDialog(videoData, usePlugin, keepVideoRatio);
                }
                return;
            }

            UserLiveWallpaperList userVideoList = (UserLiveWallpaperList)WallpaperListManager.getInstance().
                getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
            // Adds the video to the user's list once, keyed by data id, and only a new addition
            // asks the caller to refresh its favourite state.
            if(!userVideoList.isInList(videoData.getDataid())) {
                userVideoList.addData(videoData,true);
                if(wallpaperRef != null && wallpaperRef.get() != null) {
                    wallpaperRef.get().updateFavorateStatus();
                }
            }

            int mode = CurrentLiveWallpaperParamsData.getInstance().getMode();

            // keepStyle comes from the stored parameters and keepVideoRatio from the argument;
            // both are passed to the service.
            boolean keepStyle = CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio();

            // A video without a server id (getDataid() == 0) gets an id that
            // CacheUtil.generateLocalDataID derives from its local path.
            String videoId = (videoData.getDataid() != 0) ? String.valueOf(videoData.getDataid()) :
                    String.valueOf(CacheUtil.generateLocalDataID(videoData.path));
            VideoLiveWallpaperService.setVideoLiveWallpaper(activity, videoData.path, hasVoice,
                    videoId, mode, true, keepStyle, keepVideoRatio);

            AppDepend.Ins.provideDataManager()
                    .logVideoWPSet(videoData.getDataid(), 106, videoData.suid)
                    .enqueue(null); //统计设置
            return;
        }

        // 如果没有下载，根据需要下载
        Runnable runnable = () -> {
            boolean needMobileAlert = AppDepend.Ins.provideDataManager()
                    .getNeedMobilDataAlert();

            // 非wifi下载需要提示
            if (!CommonUtils.isWifi() && needMobileAlert) {
                // On a non-Wi-Fi connection with the alert enabled, the download waits for this
                // dialog; ticking the checkbox before pressing continue turns the alert off for
                // later downloads.
                new DDAlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("正在使用流量下载，要继续吗？")
                        .setLeftButton("继续下载", dialog -> {
                            boolean checked = dialog.isChecked();
                            AppDepend.Ins.provideDataManager()
                                    .setNeedMobilDataAlert(!checked);
                            dialog.dismiss();
                            downloadVideo(activity, videoData);
                        })
                        .setRightButton("暂不下载", Dialog::dismiss)
                        .setCheckBox("不再提示", false, null)
                        .show();
                return;
            }

            // 开始下载
            downloadVideo(activity, videoData);
        };

        // Grant and denial both run the same action, so the download goes ahead without storage
        // permission too; a full grant first prepares the storage directory.
        requestStorageThen(activity, runnable);
    }

    private void requestStorageThen(final Activity activity, final Runnable action) {
        PermissionUtil.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_DOWN_VIDEO,
                new PermissionUtil.PermissionListener() {
                    @Override
                    public void onGranted(List<String> grantedPermissions, boolean isAllGranted) {
                        if (isAllGranted) {
                            DirManager.getInstance().checkStorageDir();
                        }
                        action.run();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission, boolean neverAskAgain) {
                        action.run();
                    }
                });
    }

    /**
     * Returns true when the last accepted update was under 200 ms ago; otherwise it records now
     * and accepts. After an accept at 1000 ms, 1150 is dropped (150 < 200) and 1250 passes and
     * becomes the new mark.
     */
    private boolean isThrottled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 200) {
            return true;
        }
        lastUpdateTime = currentTime;
        return false;
    }

    /**
     * changeSetWallpaperStyle and requestReset are posted through CommonUtils.runOnUiThread, while
     * startDownloadVideo is called directly from downloadVideo.
     */
    public interface ISetVideoWallpaper {
        void startDownloadVideo(int percent);
        void showInstallWPPluginDialog(VideoData videoData, boolean isNeedShowSoundModeDialog,
                                       boolean hasVoice, boolean keepVideoRatio);
        void showSelectSoundModeDialog(VideoData videoData, boolean usePlugin, boolean keepVideoRatio);

        void setVideoWallpaperSuccess();

        void changeSetWallpaperStyle(int downloadStatus, int percent);

        void updateFavorateStatus();

        void requestReset(VideoData currentVideo, VideoData pendingVideo);
    }


    /**
     * Receives events for every download in DownloadManager, not only this controller's; UI
     * updates for progress, finish and failure are sent only when the url matches currentVideo's,
     * ignoring case.
     */
    private class DownloadCallback implements IDownloadListener {
        @Override
        public void onDownloadStart(DownloadData downloadData) {

        }

        @Override
        public void onDownloadProgress(final DownloadData downloadData) {
            // With no known total the percentage cannot be computed, so nothing is reported.
            if (downloadData.total_size <= 0) {
                return;
            }
            if (wallpaperRef == null || wallpaperRef.get() == null) {
                return;
            }
            int percent = Math.round(downloadData.down_size * 100.0F / downloadData.total_size);
            // 如果小于100%，且距离上次更新时间小于200ms，则过滤
            if (percent < 100 && isThrottled()) {
                return;
            }
            // Only the url check is held under the lock; the UI update is posted after it is
            // released.
            synchronized (lock) {
                if (currentVideo == null || !StringUtils.equalsIgnoreCase(downloadData.url, currentVideo.url)) {
                    return;
                }
            }
            // 更新进度
            CommonUtils.runOnUiThread(() -> {
                // Checked again because the caller may be released between posting this task and
                // running it.
                if (wallpaperRef == null || wallpaperRef.get() == null) {
                    return;
                }
                wallpaperRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_DOWNLOADING, percent);
            });
        }

        @Override
        public void onDownloadFinish(final DownloadData downloadData) {
            final String url = downloadData.url;
            final String path = downloadData.destPath;
            // Copying the file into user storage is file I/O, so on the main thread it moves to a
            // new thread, and on any other thread it runs inline; the media scan runs only if the
            // copy succeeded.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                new Thread( ()-> {
                    String dst = CommonUtils.getVideoStoragePath(url);
                    if (FullScreenPicActivity.copy2UserDir(new File(path), new File(dst))) {
                        // 通知系统更新
                        CommonUtils.sysMediaScanVideo(dst);
                    }
                }).start();
            } else {
                String dst = CommonUtils.getVideoStoragePath(url);
                if (FullScreenPicActivity.copy2UserDir(new File(path), new File(dst))) {
                    CommonUtils.sysMediaScanVideo(dst);
                }
            }
            // The copy above happens for any finished download, but the UI is updated only for the
            // current video.
            if (wallpaperRef != null && wallpaperRef.get() != null) {
                synchronized (lock) {
                    if (currentVideo == null || !StringUtils.equalsIgnoreCase(downloadData.url, currentVideo.url)) {
                        return;
                    }
                }
                CommonUtils.runOnUiThread(() -> {
                    if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 1) {
                        ToastUtil.showShort("视频下载完成"); //不让用户设置视频壁纸
                    } else {
                        if (wallpaperRef == null || wallpaperRef.get() == null) {
                            return;
                        }
                        wallpaperRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_FINISH, 100);
                        // currentVideo and pendingVideo are read when this posted task runs, not
                        // when the download finished.
                        wallpaperRef.get().requestReset(currentVideo, pendingVideo);
                    }
                });
            }
            // While this controller is not destroyed, each finished download decrements the
            // WallpaperddRewardAd remaining count under the same 1001 key that downloadVideo
            // checks.
            if (!destroyed) {
                WallpaperddRewardAd.subRemainCount(1001);
            }
        }

        @Override
        public void onDownloadFailed(final DownloadData downloadData, int reason) {
            // Failures for other videos, or after the caller is gone, are ignored without a toast;
            // otherwise the caller is reset to idle.
            if (wallpaperRef == null || wallpaperRef.get() == null ||
                    currentVideo == null || !StringUtils.equalsIgnoreCase(downloadData.url, currentVideo.url)) {
                return;
            }
            ToastUtil.showShort("下载失败，请稍后重试。");
            CommonUtils.runOnUiThread(() -> {
                if (wallpaperRef == null || wallpaperRef.get() == null) {
                    return;
                }
                wallpaperRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_IDLE, 0);
            });
        }

        @Override
        public void onDownloadCancel(final DownloadData downloadData) {
            // Cancellation resets the caller to idle without checking which video was cancelled.
            CommonUtils.runOnUiThread(() -> {
                if (wallpaperRef == null || wallpaperRef.get() == null) {
                    return;
                }
                wallpaperRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_IDLE, 0);
            });
        }
    }
}
