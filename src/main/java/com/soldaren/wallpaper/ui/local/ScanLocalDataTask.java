/*
 * Scans local media on a background thread and streams it to a listener as data items, newest
 * first. run() queries the platform media store for videos and images and walks several
 * short-video cache folders on external storage for video files. It then counts everything, and
 * mergeAndDispatch interleaves the three date-sorted sources, turning each entry into a VideoData
 * or WallpaperData. Every entry, kept or skipped, goes through postMessage, which batches results
 * and posts them through a WeakHandler so handleMsg can call the ScanListener. Batches are
 * throttled to one per 300 ms and held back while the task is not in the foreground.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WeakHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 在后台扫描本地视频和图片，按添加时间合并后分批回调
 */
public class ScanLocalDataTask extends Thread implements WeakHandler.IHandler {
    private static final String TAG = ScanLocalDataTask.class.getSimpleName();

    /**
     * Message kinds handled by handleMsg; MSG_DATA carries the total in arg1 and the 1-based index
     * of the latest entry in arg2.
     */
    private static final int MSG_START = 0;
    private static final int MSG_TOTAL = 1; //总个数
    private static final int MSG_DATA = 2;  //数据
    private static final int MSG_FINISH = 3;

    /**
     * Relative folders under the external storage root that scanVideoFiles walks; sendFileItem
     * also tests a file's path against them to set its source tag.
     */
    public static final String SHORT_VIDEO_PATH_KS = "Android/data/com.smile.gifmaker/cache/.video_cache";
    public static final String SHORT_VIDEO_PATH_HS = "Android/data/com.ss.android.ugc.live/cache/video";
    public static final String SHORT_VIDEO_PATH_DY = "Android/data/com.ss.android.ugc.aweme/cache/cache";
    public static final String SHORT_VIDEO_PATH_DY_V2 = "Android/data/com.ss.android.ugc.aweme/cache/cachev2";
    public static final String SHORT_VIDEO_PATH_ZY = "Android/data/cn.xiaochuankeji.tieba/cache/video-cache";
    /**
     * Byte bounds collectFiles applies to cache files: from 100 bytes up to 104,857,600 bytes (100
     * MiB), both ends inclusive.
     */
    public static final int SHORT_VIDEO_SIZE_MAX = 100 * 1024 * 1024;
    public static final int SHORT_VIDEO_SIZE_MIN = 100;

    /**
     * Duration bounds (milliseconds, as the media store reports them) and size bounds for the
     * upload-page video query, inlined into its BETWEEN clauses.
     */
    public static final int VIDEO_DURATION_SHORT = 1000;
    public static final int VIDEO_DURATION_LONG = 3000000;
    public static final int VIDEO_SIZE_MAX = 100 * 1024 * 1024;
    public static final int VIDEO_SIZE_MIN = 0;

    public static final int PIC_WIDTH_MIN = 400;
    public static final int PIC_HEIGHT_MIN = 800;
    public static final int PIC_SIZE_MAX = 5 * 1024 * 1024;
    /**
     * The upload-page image query keeps images of at least this many bytes, or with a size of zero
     * or less.
     */
    public static final int PIC_SIZE_MIN = 20 * 1000;

    /**
     * Weak so the scan does not hold the activity; once it is cleared or collected, queries return
     * null, postMessage drops everything and the merge loop stops.
     */
    private WeakReference<Activity> activityRef;
    private ScanListener listener;
    /**
     * Items to hide; contains() decides by the data classes' equals, and a match still advances
     * progress with a null entry.
     */
    private List<BaseData> excludeData;
    private boolean containWallpaperCache; // 是否扫描壁纸缓存的文件
    private boolean uploadPage; // 扫描的是否是上传页面
    /**
     * Time of the last batch actually sent, in milliseconds; starting at 0 makes the first data
     * entry go out at once.
     */
    private long lastSendTime = 0;
    private WeakHandler handler = new WeakHandler(this);
    private int scanMode; // 要扫描的种类
    private boolean foreground; // 是否相应回调
    private List<String> excludedDirs; // 要排除的文件夹
    /**
     * Finish message held while in the background; setForeground sends it after any pending batch.
     */
    private Message pendingFinish;
    /**
     * Items gathered since the last send; its arg1 and arg2 are overwritten by each entry, so when
     * sent it reports the latest progress. Reset to null after each send.
     */
    private Message pendingBatch;
    public ScanLocalDataTask(@NonNull Activity activity, int scanMode) {
        // Defaults: wallpaper-cache folders included, not the upload page, in the foreground. The
        // user GIF folder is always excluded, both from the media-store queries and from the
        // cache-file walk.
        activityRef = new WeakReference<>(activity);
        this.scanMode = scanMode;
        this.containWallpaperCache = true;
        this.uploadPage = false;
        this.foreground = true;
        excludedDirs = new ArrayList<>();
        excludedDirs.add(DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF));
    }

    /**
     * 混合 图片、视频、文件列表数据并回调
     *
     * @param videoCursor 视频库
     * @param videoFiles  缓存视频
     * @param imageCursor 图片库
     * @param total        总数
     */
    private void mergeAndDispatch(@Nullable Cursor videoCursor,
                                  @Nullable List<File> videoFiles,
                                  @Nullable Cursor imageCursor,
                                  int total) {

        // Three-way merge of date-sorted sources. Each cursor is moved to its first row and each
        // source's head date is kept in seconds. The loop runs total times, each time emitting the
        // source with the greatest head date and then advancing it. Ties go to the video cursor,
        // then to cache files, then to images, and an exhausted source's date becomes 0 so it
        // stops beating live ones. Example: videos dated 50 and 20, one file at 40 and one image
        // at 30 come out as video 50, file 40, image 30, video 20, with indices 1 to 4.
        long dateAddedVideo = 0;
        long dateFile = 0; // 文件的修改时间
        long dateAddedImage = 0;
        long height;
        long width;
        long size;

        if (videoCursor != null) {
            videoCursor.moveToFirst();
            if (!videoCursor.isAfterLast()) {
                dateAddedVideo = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
            }
        }

        if (videoFiles != null && videoFiles.size() > 0) {
            // lastModified is in milliseconds; dividing by 1000 puts it on the same seconds scale
            // as DATE_ADDED, e.g. 1,500,000 ms becomes 1500.
            dateFile = videoFiles.get(0).lastModified() / 1000;
        }

        if (imageCursor != null) {
            imageCursor.moveToFirst();
            if (!imageCursor.isAfterLast()) {
                dateAddedImage = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                // These reads of the first image row only feed the debug log; the values used for
                // items are read again in sendImageItem.
                height = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                width = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                size = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                DDLog.d(TAG, "scanData: height = " + height);
                DDLog.d(TAG, "scanData: width = " + width);
                DDLog.d(TAG, "scanData: size = " + size);
            }
        }
        for (int i = 0; i < total; i++) {
            // destory() or collection of the activity ends the loop early, leaving the remaining
            // rows unsent.
            if (activityRef == null || activityRef.get() == null) {
                break;
            }
            // A null video cursor never wins here even when its date is 0, so control falls to the
            // file or image branch.
            if ((videoCursor != null) && (dateAddedVideo >= dateFile) && (dateAddedVideo >= dateAddedImage)) {
                sendVideoItem(videoCursor, i + 1, total);
                videoCursor.moveToNext();
                if (!videoCursor.isAfterLast()) {
                    dateAddedVideo = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                } else {
                    dateAddedVideo = 0;
                }
                continue;
            }

            if (dateFile >= dateAddedVideo && dateFile >= dateAddedImage) {
                if (videoFiles != null && videoFiles.size() > 0) {
                    sendFileItem(videoFiles.get(0), i + 1, total);
                    // Removing the head consumes the caller's list, so afterwards fileList holds
                    // only the entries never reached.
                    videoFiles.remove(0);
                }

                if (videoFiles != null && videoFiles.size() > 0) {
                    dateFile = videoFiles.get(0).lastModified() / 1000;
                } else {
                    dateFile = 0;
                }
                continue;
            }

            // Images are the fallback, and their cursor is only advanced here.
            if (imageCursor != null) {
                sendImageItem(imageCursor, i + 1, total);
                imageCursor.moveToNext();
                if (!imageCursor.isAfterLast()) {
                    dateAddedImage = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                } else {
                    dateAddedImage = 0;
                }
            }
        }
    }

    // 回调视频库中的视频
    private void sendVideoItem(Cursor videoCursor, int index, int total) {
        // Builds one VideoData from the current video row and posts it. A null entry is posted
        // instead, so progress still advances, when the file is missing on disk, has size 0, was
        // already uploaded (upload page only), or is in excludeData.
        String data = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        long size = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        if (!FileUtil.fileExists(data) || size == 0) {
            postMessage(MSG_DATA, total, index, null);
            return;
        }
        //在上传页面不显示本地已上传的文件
        if (uploadPage) {
            if (AppDepend.Ins.provideDataManager().getUploadPath().contains(data)) {
                postMessage(MSG_DATA, total, index, null);
                return;
            }
        }

        String name = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        long time = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
        long duration = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        long id = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        // The data id is derived from the file path, so the same path yields the same id across
        // scans and sources.
        int videoId = CacheUtil.generateLocalDataID(data);

        VideoData videoData = new VideoData();
        videoData.setDataid(videoId);
        videoData.setName(name);
        videoData.thumb_url = null;
        videoData.path = data;
        videoData.url = data;
        videoData.has_sound = true;
        videoData._id = id;

        videoData.size_in_byte = (int) size;
        // DATE_ADDED is in seconds, hence the * 1000 for Date; "hh" gives a 12-hour hour with no
        // AM/PM marker.
        videoData.upload_date = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date(time * 1000)).toString();
        videoData.duration = (int) duration;
        if (excludeData != null && excludeData.contains(videoData)) {
            postMessage(MSG_DATA, total, index, null);
        } else {
            postMessage(MSG_DATA, total, index, videoData);
        }
    }

    // 查询视频库中的视频
    private Cursor queryVideos(){
        // Queries external video media ordered by DATE_ADDED descending, the order
        // mergeAndDispatch relies on. The selection is AND-joined: one "NOT LIKE ?" per excluded
        // folder with the argument folder + "%", which is a path-prefix exclusion. Two more prefix
        // exclusions for the wallpaper storage homes are added when containWallpaperCache is
        // false, and literal size and duration ranges on the upload page. An empty selection is
        // passed as null, and any exception is logged and yields null, which run() treats as no
        // videos.
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] project = {
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
        };
        StringBuilder selections = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (excludedDirs.size() > 0) {
            for (String ex : excludedDirs) {
                if (selections.length() != 0) {
                    selections.append(" AND ");
                }
                selections.append(MediaStore.Video.Media.DATA + " NOT LIKE ?");
                args.add(ex+"%");
            }
        }
        //排除多点提供的壁纸缓存路径和多点酷秀提供的壁纸缓存路径
        if (!containWallpaperCache) {
            if (selections.length() != 0) {
                selections.append(" AND ");
            }
            selections.append(MediaStore.Video.Media.DATA + " NOT LIKE ?");
            args.add(DirManager.getInstance().getStorageHomeDir()+"%");
            // No length check is needed before this AND, because the clause just above always
            // precedes it.
            selections.append(" AND ");
            selections.append(MediaStore.Video.Media.DATA + " NOT LIKE ?");
            args.add(DirManager.getInstance().getStorageHomeDir("com.soldaren.videodesk")+"%");
        }
        //上传页面只取大小和时长在范围内的视频
        if (uploadPage) {
            if(selections.length()!=0) {
                selections.append(" AND ");
            }
            // Values are inlined as literals rather than bound arguments. BETWEEN is inclusive, so
            // 1000 to 3000000 ms keeps videos from one second to fifty minutes long.
            selections.append(MediaStore.Video.VideoColumns.SIZE +
                    " BETWEEN " +
                    ScanLocalDataTask.VIDEO_SIZE_MIN +
                    " AND " +
                    ScanLocalDataTask.VIDEO_SIZE_MAX +
                    " AND " +
                    MediaStore.Video.VideoColumns.DURATION +
                    " BETWEEN " +
                    ScanLocalDataTask.VIDEO_DURATION_SHORT +
                    " AND " +
                    ScanLocalDataTask.VIDEO_DURATION_LONG);
        }
        try {
            String selectionStr = (selections.length() == 0)? null : selections.toString();
            String[] selectionArgs = (args.size() == 0)? null : args.toArray(new String[0]);
            return CommonUtils.getAppContext().getContentResolver().query(
                    videoUri,
                    project,
                    selectionStr,
                    selectionArgs,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            DDLog.e(TAG, "queryVideo: " + e.getMessage());
            return null;
        }
    }

    /**
     * Cuts the task off from the UI. Clearing activityRef makes postMessage drop messages and ends
     * the merge loop, removing handler messages discards anything already queued, and nulling the
     * listener silences handleMsg. The thread itself is not interrupted, so a file walk already in
     * progress still finishes.
     */
    public void destory() {
        activityRef = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener = null;
    }

    /**
     * WeakHandler Interface
     */

    @Override
    public void handleMsg(Message msg) {
        // Runs on the handler's thread; messages arriving after the listener is cleared are
        // dropped. A data message whose obj is null, meaning every entry in that batch was
        // skipped, produces no onItems call.
        if (listener == null) {
            return;
        }

        switch (msg.what) {
            case MSG_START:
                listener.onStart();
                break;

            case MSG_TOTAL:
                listener.onTotal(msg.arg1);
                break;

            case MSG_DATA:
                if (msg.obj != null) {
                    // arg1 is the total and arg2 the 1-based index of the newest entry, matching
                    // onItems' totalCount and scannedCount.
                    listener.onItems((ArrayList<BaseData>) msg.obj, msg.arg1, msg.arg2);
                }
                break;

            case MSG_FINISH:
                listener.onFinish();
                break;
        }
    }

    /**
     * Sequence on the scan thread: start, query sources, report the total, merge, close the
     * cursors, finish. The total is posted before any data so listeners can size their progress
     * first.
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        postMessage(MSG_START, 0, 0, null);
        Cursor videoCursor = null;
        Cursor imageCursor = null;
        List<File> fileList = null;
        // scanMode | 0xfe equals 0xfe only when scanMode has bit 0 clear and no bit above 0xff;
        // the next test does the same for bit 1. So scanMode 0 scans both kinds, 1 only images, 2
        // only videos, and 3 neither.
        if (0xfe == (scanMode |0xfe)) {
            videoCursor = queryVideos();
            fileList = scanVideoFiles();
        }
        if (0xfd == (scanMode | 0xfd)) {
            imageCursor = queryImages();
        }
        int total = 0;
        if (videoCursor != null) {
            total += videoCursor.getCount();
        }
        if (fileList != null) {
            total += fileList.size();
        }

        if (imageCursor != null) {
            total += imageCursor.getCount();
        }
        postMessage(MSG_TOTAL, total, 0, null);
        mergeAndDispatch(videoCursor, fileList, imageCursor, total);
        // Cursors are closed only after the merge, because mergeAndDispatch reads them row by row.
        if (imageCursor != null) {
            imageCursor.close();
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
        // Posted even when the merge stopped early; postMessage drops it if the activity is
        // already gone.
        postMessage(MSG_FINISH, 0, 0, null);
    }

    public void setContainWallpaperCache(boolean containWallpaperCache) {
        this.containWallpaperCache = containWallpaperCache;
    }

    public void setExcludeData(List<BaseData> data) {
        excludeData = data;
    }

    /**
     * Only a real change does anything. Returning to the foreground releases held messages only if
     * a finish is waiting: the pending batch first, then the finish, so onItems precedes onFinish.
     * With no finish waiting, a held batch stays until a later data entry or the finish triggers a
     * send.
     */
    public void setForeground(boolean foreground) {
        if (this.foreground != foreground) {
            this.foreground = foreground;
            if (this.pendingFinish == null || this.handler == null) {
                return;
            }

            if (this.pendingBatch != null) {
                this.handler.sendMessage(this.pendingBatch);
                this.pendingBatch = null;
            }

            if (this.pendingFinish != null) {
                this.handler.sendMessage(this.pendingFinish);
                this.pendingFinish = null;
            }
        }
    }

    public void setScanLocalDataListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setUploadPage(boolean uploadPage) {
        this.uploadPage = uploadPage;
    }

    //扫描短视频应用缓存目录中的视频文件
    private List<File> scanVideoFiles() {
        // Returns cache files from the five short-video folders under external storage, newest
        // first, or an empty list when no SD card is mounted. Each relative folder path is tested
        // against the exclusion prefixes before it is walked.
        String scanPathRoot;
        if (DirManager.hasSDCardMounted()) {
            scanPathRoot = Environment.getExternalStorageDirectory().toString();
        } else {
            scanPathRoot = null;
        }
        if (scanPathRoot == null) {
            return new ArrayList<>();
        } else {
            List<String> scanPath = new ArrayList<>(Arrays.asList(SHORT_VIDEO_PATH_KS, SHORT_VIDEO_PATH_HS, SHORT_VIDEO_PATH_DY,
                    SHORT_VIDEO_PATH_DY_V2, SHORT_VIDEO_PATH_ZY));

            // 要扫描的路径不为空，开始扫描文件
            List<File> files = new ArrayList<>();
            for (String path : scanPath) {
                if (isExcludedDir(path))
                    continue;
                files.addAll(collectFiles(scanPathRoot + "/" + path));
            }

            // 将文件按时间排序
            Collections.sort(files, (File file1, File file2) -> {
                try {
                    if (file1.lastModified() == file2.lastModified()) {
                        return 0;
                    } else {
                        return file1.lastModified() >= file2.lastModified() ? -1 : 1;
                    }
                } catch (Exception e) {
                    DDLog.e(TAG, "compare: " + e.getMessage());
                    return 1;
                }
            });
            return files;
        }
    }

    /**
     * Turns a cache file into a VideoData with the same skip rules as sendVideoItem. An empty or
     * missing file, a path already uploaded (upload page only), or a match in excludeData each
     * post a null entry.
     */
    private void sendFileItem(File file, int i, int itemCount) {
        String path = file.getAbsolutePath();
        long size = file.length();
        if (size <= 0 || !FileUtil.fileExists(path)) {
            postMessage(MSG_DATA, itemCount, i, null);
            return;
        }
        if (uploadPage) {
            if (AppDepend.Ins.provideDataManager().getUploadPath().contains(path)) {
                postMessage(MSG_DATA, itemCount, i, null);
                return;
            }
        }
        String name = file.getName();
        long time = file.lastModified();
        int dataId = CacheUtil.generateLocalDataID(path);

        VideoData videoData = new VideoData();
        videoData.setDataid(dataId);
        videoData.setName(name);
        videoData.thumb_url = null;
        videoData.path = path;
        videoData.url = path;
        videoData.has_sound = true;
        videoData.size_in_byte = (int) size;

        //本地的视频统一设为0
        videoData._id = 0;
        // lastModified is already in milliseconds, so unlike DATE_ADDED it is not multiplied by
        // 1000.
        videoData.upload_date = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date(time)).toString();
        // Duration stays 0 because no media metadata is read for these files.
        videoData.duration = 0;

        // The first matching folder wins. A path under the DY_V2 folder also contains the DY
        // folder string, and both map to "dy"; a path under none of them leaves from unset.
        if (path.contains(SHORT_VIDEO_PATH_KS)) {
            videoData.from = "ks";
        } else if (path.contains(SHORT_VIDEO_PATH_HS)) {
            videoData.from = "hs";
        } else if (path.contains(SHORT_VIDEO_PATH_DY)||path.contains(SHORT_VIDEO_PATH_DY_V2)) {
            videoData.from = "dy";
        }else if (path.contains(SHORT_VIDEO_PATH_ZY)) {
            videoData.from = "zy";
        }

        if (excludeData != null && excludeData.contains(videoData)) {
            postMessage(MSG_DATA, itemCount, i, null);
        } else {
            postMessage(MSG_DATA, itemCount, i, videoData);
        }
    }

    /**
     * Prefix test against excludedDirs; a null argument or a null entry never matches. With
     * "/sd/gif" excluded, "/sd/gif/a.mp4" and also "/sd/giffy" match, since this is a plain
     * startsWith, while "/sd/other" does not.
     */
    private boolean isExcludedDir(String dir) {
        if (dir == null) {
            return false;
        }
        if (excludedDirs.size() > 0) {
            for (String s : excludedDirs) {
                if (s != null && dir.startsWith(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a WallpaperData from the current image row. Unlike the video builders it checks only
     * that the file exists, not its size, and it uses the local path as thumbnail, local path and
     * url alike.
     */
    private void sendImageItem(Cursor imageCursor, int i, int itemCount) {
        String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        long size = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        if (!FileUtil.fileExists(path)) {
            postMessage(MSG_DATA, itemCount, i, null);
            return;
        }
        //在上传页面不显示本地已上传的文件
        if (uploadPage) {
            if (AppDepend.Ins.provideDataManager().getUploadPath().contains(path)) {
                postMessage(MSG_DATA, itemCount, i, null);
                return;
            }
        }
        String name = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
        long width = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
        long height = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
        int dataid = CacheUtil.generateLocalDataID(path);
        WallpaperData wallpaperData = new WallpaperData();
        wallpaperData.setDataid(dataid);
        wallpaperData.setName(name);
        wallpaperData.thumblink = path;
        wallpaperData.localPath = path;
        wallpaperData.url = path;
        wallpaperData.size_in_byte = (int) size;
        wallpaperData.width = (int) width;
        wallpaperData.height = (int) height;
        if (excludeData != null && excludeData.contains(wallpaperData)) {
            postMessage(MSG_DATA, itemCount, i, null);
        } else {
            postMessage(MSG_DATA, itemCount, i, wallpaperData);
        }
    }

    /**
     * 递归遍历文件夹
     * @param path 路径
     * @return List<File> 不可能包含文件夹
     */
    private List<File> collectFiles(String path) {
        // Depth-first walk returning only regular files. A file is kept when its length lies
        // within SHORT_VIDEO_SIZE_MIN..SHORT_VIDEO_SIZE_MAX inclusive, its path does not end in
        // ".download", and it is not under an excluded folder. A missing path is neither a file
        // nor listable, so it yields an empty list.
        if (path == null) {
            return new ArrayList<>();
        }

        List<File> files = new ArrayList<>();
        File file = new File(path);
        if (file.isFile()) {
            if (file.length() >= SHORT_VIDEO_SIZE_MIN && file.length() <= SHORT_VIDEO_SIZE_MAX &&
                    !file.getAbsolutePath().endsWith(".download") && !isExcludedDir(file.getAbsolutePath())) {
                files.add(file);
            }
        } else {
            // listFiles returns null for a non-directory or on an I/O error.
            File[] subFiles = file.listFiles();
            if (subFiles == null) {
                // 也有可能返回null
                return files;
            }
            for (File subFile : subFiles) {
                files.addAll(collectFiles(subFile.getAbsolutePath()));
            }
        }
        return files;
    }

    // 查询图片
    private Cursor queryImages(){
        // Uses the same selection scheme and newest-first order as queryVideos, applied to the
        // image table, except that the upload-page clause filters on size alone.
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] project = {
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
        };
        StringBuilder selections = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (excludedDirs.size() > 0) {
            for (String ex : excludedDirs) {
                if (selections.length() != 0) {
                    selections.append(" AND ");
                }
                selections.append(MediaStore.Images.Media.DATA + " NOT LIKE ?");
                args.add(ex+"%");
            }
        }
        if (!containWallpaperCache) {
            if (selections.length() != 0) {
                selections.append(" AND ");
            }
            selections.append(MediaStore.Images.Media.DATA + " NOT LIKE ?");
            args.add(DirManager.getInstance().getStorageHomeDir()+"%");
            selections.append(" AND ");
            selections.append(MediaStore.Images.Media.DATA + " NOT LIKE ?");
            args.add(DirManager.getInstance().getStorageHomeDir("com.soldaren.videodesk")+"%");
        }
        //上传页面过滤掉大小小于PIC_SIZE_MIN的图片，大小未知(<=0)的保留
        if (uploadPage) {
            if(selections.length()!=0) {
                selections.append(" AND ");
            }
            // Wrapped in parentheses so the OR does not mix with the AND-joined exclusion clauses
            // before it.
            selections.append("(" + MediaStore.Images.Media.SIZE + " <= 0 OR " + MediaStore.Images.Media.SIZE
                    + " >= " + ScanLocalDataTask.PIC_SIZE_MIN + ")");
        }
        try {
            String selectionStr = (selections.length() == 0)? null : selections.toString();
            String[] selectionArgs = (args.size() == 0)? null : args.toArray(new String[0]);
            return CommonUtils.getAppContext().getContentResolver().query(
                    imageUri,
                    project,
                    selectionStr,
                    selectionArgs,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            DDLog.e(TAG, "queryImage: " + e.getMessage());
            return null;
        }
    }

    /**
     * Single channel from the scan thread to the handler; messages are dropped once the handler or
     * activity is gone. START, TOTAL and FINISH are sent directly in the foreground. In the
     * background START and TOTAL are lost and only FINISH is kept for setForeground. Data entries
     * are appended to pendingBatch, where nulls add nothing but still update progress, and the
     * batch is sent when in the foreground and more than 300 ms have passed since the last send.
     */
    private void postMessage(int what, int arg1, int arg2, BaseData obj) {
        // Local copy so that destory() nulling the field cannot leave a null between the check and
        // its use.
        WeakHandler handler = this.handler;
        if (handler == null) {
            return;
        }
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // 不在前台时只保存结束消息，回到前台后再发送
        if (what != MSG_DATA) {
            if (!foreground) {
                if (what == MSG_FINISH) {
                    this.pendingFinish = handler.obtainMessage();
                    this.pendingFinish.what = what;
                    this.pendingFinish.arg1 = arg1;
                    this.pendingFinish.arg2 = arg2;
                    this.pendingFinish.obj = obj;
                }
            } else {
                // Flushing the held batch first ensures the last entries reach onItems before
                // onFinish.
                if (what == MSG_FINISH && this.pendingBatch != null) {
                    handler.sendMessage(this.pendingBatch);
                    this.pendingBatch = null;
                }
                handler.obtainMessage(what, arg1, arg2).sendToTarget();
            }
            return;
        }

        if (pendingBatch == null) {
            pendingBatch = handler.obtainMessage();
        }
        if (obj != null) {
            if (!(pendingBatch.obj instanceof ArrayList)) {
                pendingBatch.obj = new ArrayList<>();
            }
            //noinspection unchecked
            ((ArrayList<BaseData>) pendingBatch.obj).add(obj);
        }
        pendingBatch.what = what;
        pendingBatch.arg1 = arg1;
        pendingBatch.arg2 = arg2;

        long now = System.currentTimeMillis();
        // Example: a send at T; entries at T+100 and T+250 accumulate; one at T+320 sends all
        // three with arg2 set to the last index. In the background the batch just keeps growing.
        if (foreground && now - lastSendTime > 300) {
            lastSendTime = now;
            handler.sendMessage(pendingBatch);
            pendingBatch = null;
        }
    }

    /**
     * Receiver for scan events; every callback except onItems defaults to a no-op, so subclasses
     * override only what they need.
     */
    abstract static class ScanListener {

        /**
         * Scan to start
         */
        void onStart() {
        }


        void onFinish() {
        }

        /**
         * @param total 需要扫描的总个数
         */
        void onTotal(int total) {

        }

        /**
         * 增量的
         *
         * @param data data
         * @param totalCount   需要扫描的总个数
         * @param scannedCount 已扫描的个数
         */
        abstract void onItems(ArrayList<BaseData> data, int totalCount, int scannedCount);

        /**
         * Shows a short toast of the message followed by the number in parentheses, e.g. "fail"
         * and 3 give "fail(3)"; nothing is shown when no app context is available.
         */
        void showError(String ex, int stack) {
            if (CommonUtils.getAppContext() != null) {
                ToastUtil.showShort(ex + "(" + stack + ")");
            }
        }
    }




}
