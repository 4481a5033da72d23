/*
 * Keeps a SQLite table of cached ringtone files and downloads their audio in background threads.
 * getSong is the entry point: it looks up the record by rid, cancels other running downloads,
 * resets or inserts the record, and starts a DownloadThread. That thread resolves a URL, opens a
 * ranged HTTP connection and writes into the cache file, reporting start, progress, finish, cancel
 * or failure to the registered listeners while saving sizes through updateSongInfo. Database work
 * is serialized on the monitor of the TAG string, and the map of running threads is guarded by its
 * own monitor. On construction, a RenameThread moves records out of a legacy table when one
 * exists.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.base.log.Logger;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IDownloadListener;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A process-wide singleton built by getInstance. The resource table is created by createTable in
 * the constructor rather than in onCreate, and onUpgrade also creates it, so the table exists
 * whether the database file is new, current or older.
 */
public class DownloadManager extends SQLiteOpenHelper {
    /**
     * 数据库表属性
     */
    private static final String RESOURCE_TABLE_NAME = "ringtoneduoduo_resourcetable_3";
    /**
     * While either legacy table still exists in sqlite_master, each construction starts a
     * RenameThread for it. onUpgrade reads from one of them, depending on the stored database
     * version.
     */
    private static final String LEGACY_TABLE_NAME = "ringtoneduoduo_downloadtable"; // 旧的下载表，需要删除
    private static final String LEGACY_TABLE_V2_NAME = "ringtoneduoduo_downloadtable_2"; // 旧的下载表，需要删除
    public static final String DATABASE_NAME = "melnodex.ringtone.database";
    /**
     * A stored database of version 1 or 2 triggers onUpgrade on the first getWritableDatabase
     * call, which copies rows from LEGACY_TABLE_NAME or LEGACY_TABLE_V2_NAME respectively.
     */
    public static final int DATABASE_VERSION = 3;
    private static final String TAG = DownloadManager.class.getSimpleName();
    private static DownloadManager sInstance = null;
    /**
     * Holds the rid most recently passed to getSong. It is static and shared by every caller, and
     * clearCacheInfo keeps the cache entry for this rid.
     */
    private static int currentSong = 0;
    /**
     * Every error code is negative, and DownloadThread.notifyListeners treats any negative status
     * as a failure, passing the code unchanged to onDownloadFailed.
     */
    private static int ERROR_NETWORK = -1; // 没有网络
    private static int ERROR_GET_URL_FAILED = -2;// 获取铃音URL失败
    private static int ERROR_ENCODING = -3;// 解析返回的数据出错
    private static int ERROR_ANTISTEAL_LINK = -4;// 获取防盗链失败
    private static int ERROR_UNKNOWN_HOST = -5;// 未知host
    private static int ERROR_RESERVED_6 = -6;// UNUSED
    private static int ERROR_RESERVED_7 = -7;// 保留
    private static int ERROR_RESERVED_8 = -8; // 保留
    private static int ERROR_DISK_WRITE = -9;//写数据失败
    private static int ERROR_RESERVED_10 = -10;// 保留
    private static int ERROR_PARSE = -11;// 服务器返回的数据解析失败
    private static int ERROR_NO_SPACE = -12;// 存储空间不够
    private static int ERROR_URL_INDEX = -13;// URL index出错
    /**
     * The status codes are non-negative so they never collide with error codes. STATUS_CANCEL (0)
     * also serves as a DownloadException code when fetchRingUrl sees a cancellation, and
     * notifyListeners then handles it as a cancel, not a failure.
     */
    private static int STATUS_CANCEL = 0;
    private static int STATUS_START = 1;
    private static int STATUS_PROGRESS = 2;
    private static int STATUS_FINISH = 3;
    private Context context;
    /**
     * Set through setPlayer and cleared by onDestroy, so it may be null. clearCacheInfo and
     * fetchRingUrl both check for null before using it.
     */
    private PlayerService player;

    /**
     * 正在下载的线程
     */
    private HashMap<Integer, DownloadThread> downloadingThreads;

    /**
     * 需要从数据库中移除下载信息的线程
     */
    private RenameThread renameThread;

    private ArrayList<IDownloadListener> listeners; // 通知audioService或 activity的下载事件的监听器

    /**
     * Only used as the initial capacity of downloadingThreads. Field initializers run before the
     * constructor body, so the value 10 is already set when the map is built.
     */
    private int initialCapacity = 10;

    /**
     * Reads the static rid last requested through getSong. The value is 0 before any request.
     */
    public static int getCurrentSong() {
        return currentSong;
    }

    /**
     * The order matters: createTable runs first, so the resource table, and any onUpgrade copy,
     * exist before the legacy tables are checked. Only then can a RenameThread find resource rows
     * to rename.
     */
    private DownloadManager(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
                            int version) {
        super(context, name, cursorFactory, version);
        player = null;
        renameThread = null;
        listeners = new ArrayList<IDownloadListener>();
        downloadingThreads = new HashMap<Integer, DownloadThread>(
                initialCapacity);
        this.context = context;
        DDLog.d(TAG, "DownloadManager constructor begins.");
        createTable();
        String strTableName = null;
        // check whether old table exists
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (sqLiteDatabase != null) {
            // Checks LEGACY_TABLE_NAME first and queries for LEGACY_TABLE_V2_NAME only when the
            // first table is absent, so at most one legacy table is migrated per construction.
            String strSql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                    + LEGACY_TABLE_NAME + "'";
            Cursor cursor = sqLiteDatabase.rawQuery(strSql, null);
            if ((cursor != null) && (cursor.getCount() > 0))
                strTableName = LEGACY_TABLE_NAME;
            else {
                strSql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                        + LEGACY_TABLE_V2_NAME + "'";
                cursor = sqLiteDatabase.rawQuery(strSql, null);
                if ((cursor != null) && (cursor.getCount() > 0))
                    strTableName = LEGACY_TABLE_V2_NAME;
            }
            if (cursor != null)
                cursor.close();
            // The database is closed after the check. Later calls to getWritableDatabase or
            // getReadableDatabase on this helper reopen it.
            sqLiteDatabase.close();
        }
        // the old download table exists, so rename them and store the files
        // in our cache directory
        if (strTableName != null) {
            DDLog.d(TAG, "DownloadManager: rename thread start!");
            // The thread runs while the manager is already in use. Its database work takes the
            // same TAG lock per ring, so it interleaves with getSong and the other table methods.
            renameThread = new RenameThread(strTableName);
            renameThread.start();
        }
        DDLog.d(TAG, "DownloadManager constructor ends.");
    }

    /**
     * Lazy singleton guarded by the TAG monitor, the same lock as all table operations. The first
     * call therefore blocks until the constructor's database work is done. The context is used
     * only on that first call, and later arguments are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        DDLog.d(TAG, "enter DownloadManger.getInstance.");
        synchronized (TAG) {
            if (null == sInstance) {
                sInstance = new DownloadManager(context, DATABASE_NAME, null, DATABASE_VERSION);
            } else {
                DDLog.d(TAG, "mThis = " + sInstance.toString());
            }
            return sInstance;
        }
    }

    /**
     * Inserts a new resource row and returns a matching RingCacheData with its cache path set, or
     * null when the database is unavailable or the insert fails. The path is chosen inside the
     * same TAG lock as the insert, so the uniqueness check in buildCachePath and the insert cannot
     * interleave with another insert. A null format passes through String.valueOf and is stored as
     * the text "null".
     */
    public RingCacheData addDownloadInfo(int id, String name, String artist, String album,
                                         int downloaeSize, int fileSize, int bitrate, String format, String url) {
        synchronized (TAG) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            if (sqLiteDatabase == null) {
                CommonUtils.umengReportError("addDownloadInfo returns null because mDB is null!");
                return null;
            }
            String songPath = buildCachePath(sqLiteDatabase, name, artist, id,
                    format);

            // The autoincrement id column is left out, and the other ten columns follow the order
            // of the CREATE TABLE schema. Text values are quoted with sqlEscapeString and numbers
            // are appended directly.
            String strSql = "insert into " + RESOURCE_TABLE_NAME
                    + " (" + "rid, " + "name, " + "artist, " + "album, "
                    + "down_size, " + "total_size, " + "bitrate, " + "format, "
                    + "url, " + "path)"; // id 是autoincrement,自动加1
            strSql += "VALUES (" + id + ","
                    + DatabaseUtils.sqlEscapeString(name) + ","
                    + DatabaseUtils.sqlEscapeString(artist) + ","
                    + DatabaseUtils.sqlEscapeString(album) + ","
                    + Integer.toString(downloaeSize) + ","
                    + Integer.toString(fileSize) + "," + bitrate + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(format))
                    + "," + DatabaseUtils.sqlEscapeString(url) + ","
                    + DatabaseUtils.sqlEscapeString(songPath) + ");";
            DDLog.d(TAG, "SQLITE: " + strSql);
            try {
                sqLiteDatabase.execSQL(strSql);
                DDLog.d(TAG, "Success: Add new ring to the table.");
            } catch (android.database.SQLException e) {
                e.printStackTrace();
                CommonUtils.umengReportError(
                        "addDownloadInfo returns null because fail to insert into resource table!\n"
                                + Logger.getStackTraceString(e));
                DDLog.e(TAG, "Database: insert into table FAILED!");
                return null;
            }
            RingCacheData songInfo = new RingCacheData(name, artist, id,
                    downloaeSize, fileSize, bitrate, format, url);
            songInfo.setPath(songPath);
            return songInfo;
        }
    }

    /**
     * 清除缓存信息
     */
    public void clearCacheInfo() {
        // Deletes the record and the cached file for every ring except the one the player is
        // playing, currentSong, and rings in the favorite_ring_list user list. Records are first
        // gathered into a list and the cursor is closed, so no row is deleted while the cursor
        // still walks the table.
        synchronized (TAG) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            if (sqLiteDatabase != null) {
                try {
                    String strSql = "select * from " + RESOURCE_TABLE_NAME
                            + ";";
                    DDLog.d(TAG, strSql);
                    Cursor cursor = sqLiteDatabase.rawQuery(strSql, null);
                    if (cursor == null || cursor.getCount() == 0) {
                        if (cursor != null)
                            cursor.close();
                        DDLog.e(TAG, "searchSongById: c == null || c.getCount() == 0");
                        return;
                    }
                    ArrayList<RingCacheData> rs = new ArrayList<RingCacheData>();
                    while (cursor.moveToNext()) {
                        // Column indices follow the schema: 0 id, 1 rid, 2 name, 3 artist, 4
                        // album, 5 down_size, 6 total_size, 7 bitrate, 8 format, 9 url, 10 path.
                        int rid = cursor.getInt(1);
                        int downSize = cursor.getInt(5);
                        int totalSize = cursor.getInt(6);
                        String format = cursor.getString(8);
                        String name = cursor.getString(2);
                        String artist = cursor.getString(3);
                        String path = cursor.getString(10);
                        DDLog.d(TAG, "searchSongById: i1=" + rid + ",i2=" + downSize + ",i3=" + totalSize);
                        if (player != null) {
                            if (player.getCurrentSong() == rid
                                    || rid == currentSong
                                    || ModMgr
                                    .getUserListMgr()
                                    .containRing(rid + "", "favorite_ring_list"))
                                continue;
                        } else {
                            if (rid == currentSong
                                    || ModMgr
                                    .getUserListMgr()
                                    .containRing(rid + "", "favorite_ring_list"))
                                continue;
                        }
                        RingCacheData data = new RingCacheData(name, artist, rid, downSize,
                                totalSize, 0, format, "");
                        data.setPath(path);
                        rs.add(data);
                    }
                    if (cursor != null)
                        cursor.close();
                    for (int i = 0; i < rs.size(); i++) {
                        RingCacheData data = rs.get(i);
                        // deleteDownloadInfoByRID also synchronizes on TAG. Java monitors are
                        // reentrant, so this thread, which already holds the lock, does not block
                        // itself.
                        deleteDownloadInfoByRID(data.rid);
                        DeleteFileUtil.delete(data.getSongPath());
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    DDLog.e(TAG, "searchSongById: database query failed!");
                }
                DDLog.e(TAG, "searchSongById: return null");
                return;
            } else
                return;
        }
    }

    public void deleteDownloadInfo(String name, String artist, int id, int bitrate) {
    }

    /**
     * Removes every row with this rid, not just one. The rid is written as a quoted literal, and
     * SQLite converts it to a number when comparing it with the INTEGER column, so '42' matches
     * rid 42. SQL errors are logged and not rethrown.
     */
    public void deleteDownloadInfoByRID(int id) {
        synchronized (TAG) {
            SQLiteDatabase sqliteDatabase = getWritableDatabase();
            if (sqliteDatabase == null)
                return;

            String strSql = "delete from " + RESOURCE_TABLE_NAME + " where rid='" + id + "'";
            try {
                sqliteDatabase.execSQL(strSql);
                DDLog.d(TAG, "Success: delete ring record from the table.");
            } catch (android.database.SQLException e) {
                e.printStackTrace();
                DDLog.e(TAG, "Database: exec \"" + strSql + "\" FAILED!");
            }
        }
    }

    /**
     * Returns the cache record for the ring and makes sure it is downloaded. The call returns
     * right away; the transfer runs in a DownloadThread. Returns null when a new row cannot be
     * inserted.
     */
    public RingCacheData getSong(RingData data, String format) {
        int id = data.getRid();
        RingCacheData songInfo = searchSongById(id);
        // Set before any lookup, so clearCacheInfo spares this ring even while the rest of this
        // method is still running.
        currentSong = id;
        synchronized (downloadingThreads) {
            // One pass does two jobs. A live, non-cancelled thread for this rid means the download
            // is already running, so only the fresh link fields are copied and no second thread
            // starts. Every other enabled thread is cancelled, so only the requested ring keeps
            // downloading.
            for (Map.Entry<Integer, DownloadThread> entry : downloadingThreads
                    .entrySet()) {
                if (entry.getKey() == id) {
                    if (entry.getValue().cancelled == false) {
                        DDLog.d(TAG, "song in downloading and NOT CANCEL!");
                        songInfo.lowAACBitrate = data.lowAACBitrate;
                        songInfo.lowAACURL = data.lowAACURL;
                        songInfo.highAACBitrate = data.highAACBitrate;
                        songInfo.highAACURL = data.highAACURL;
                        songInfo.mp3URL = data.mp3URL;
                        songInfo.mp3Bitrate = data.mp3Bitrate;
                        return songInfo;
                    }
                } else {
                    DownloadThread thread = entry.getValue();
                    if (thread.isEnabled()) {
                        thread.setCancelled(true);
                    }
                }// If id exists in the downloadingThreads
            }// for iterator each item in downloadingThreads
        }// synchronized(downloadingThreads)
        // A cached file in another format cannot be resumed. For example, stored "mp3" with
        // requested "aac" deletes the row, and the code below inserts a fresh record with format
        // aac and a new path.
        if (songInfo != null && songInfo.format != null
                && !songInfo.format.equalsIgnoreCase(format)) {
            deleteDownloadInfoByRID(id);
            songInfo = null;
        }
        // 如果曲目已经在数据库且 文件编码和码率信息已获取
        if (songInfo != null
                && !TextUtils.isEmpty(songInfo.format)
                && songInfo.bitrate != 0
                ) {
            // 将新的铃声CID写入
            songInfo.cid = data.cid;
            songInfo.hasmedia = data.hasmedia;
            songInfo.ctcid = data.ctcid;
            songInfo.cthasmedia = data.cthasmedia;
            songInfo.lowAACBitrate = data.lowAACBitrate;
            songInfo.lowAACURL = data.lowAACURL;
            songInfo.highAACBitrate = data.highAACBitrate;
            songInfo.highAACURL = data.highAACURL;
            songInfo.mp3URL = data.mp3URL;
            songInfo.mp3Bitrate = data.mp3Bitrate;

            //验证path对应的文件是否存在，不存在则重置下载信息并更新DB
            File songFile = new File(songInfo.getSongPath());
            if (!songFile.exists()) {
                songInfo.downSize = 0;
                songInfo.totalSize = -1;
                songInfo.format = format;
                songInfo.bitrate = 0;
                songInfo.url = "";
                updateSongInfo(songInfo);
            }

            // Resumes a partial download. With downSize 40000 and totalSize 100000, the new thread
            // asks the server for bytes from 40000 on. A totalSize of -1 also starts a thread. A
            // complete record is returned with no thread.
            if (songInfo.downSize < songInfo.totalSize
                    || songInfo.totalSize < 0) // 如果没下载完或totalSize未知，则接着下载
            {
                DownloadThread newThread = new DownloadThread(
                        songInfo);
                newThread.start();
            }
            return songInfo;
        } else {
            // Two cases reach this branch: no record at all, which inserts a row with downSize 0
            // and totalSize -1, or a record whose format or bitrate is not yet known. Both then
            // start a download.
            if (songInfo == null) // 数据库中不存在，则插入新的记录
            {
                songInfo = addDownloadInfo(id, data.name, data.artist, "", 0,
                        -1, 0, format, "");
                if (songInfo == null)
                    return null;
            } else {
                // 采用新的格式，其他信息清零
                songInfo.format = format;
                songInfo.totalSize = -1;
                songInfo.downSize = 0;
                songInfo.bitrate = 0;
                songInfo.url = "";
            }
            // 将新的铃声CID写入
            songInfo.cid = data.cid;
            songInfo.hasmedia = data.hasmedia;
            songInfo.ctcid = data.ctcid;
            songInfo.cthasmedia = data.cthasmedia;
            songInfo.lowAACBitrate = data.lowAACBitrate;
            songInfo.lowAACURL = data.lowAACURL;
            songInfo.highAACBitrate = data.highAACBitrate;
            songInfo.highAACURL = data.highAACURL;
            songInfo.mp3URL = data.mp3URL;
            songInfo.mp3Bitrate = data.mp3Bitrate;
            DownloadThread newThread = new DownloadThread(
                    songInfo);
            newThread.start();
            return songInfo;
        }
    }

    /**
     * Returns true while any thread is registered for the id, including one that was cancelled but
     * has not yet finished. Entries leave the map only through
     * DownloadThread.removeFromDownloading.
     */
    public boolean isInDownload(int id) {
        synchronized (downloadingThreads) {
            Iterator<Map.Entry<Integer, DownloadThread>> iter = downloadingThreads
                    .entrySet().iterator();
            while (iter.hasNext()) {
                // 检查下载的线程是否是当前这个铃声
                Map.Entry<Integer, DownloadThread> entry = iter.next();
                int key = entry.getKey();
                if (key == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the player and every listener. The singleton instance, its database and any running
     * threads stay as they are, and threads still running simply find no listener to notify.
     */
    public void onDestroy() {
        player = null;
        if (listeners != null) {
            listeners.clear();
        }

    }

    /**
     * Left empty because createTable in the constructor creates the resource table, both for new
     * databases and for existing ones.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION. If creating
     * the resource table fails, the method returns early and nothing is copied.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DDLog.d(TAG, "database upgrade begins!");
        try {
            String sql;
            sql = "CREATE TABLE IF NOT EXISTS "
                    + RESOURCE_TABLE_NAME
                    + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "rid INTEGER, "
                    + "name VARCHAR, "
                    + "artist VARCHAR, "
                    + "album VARCHAR, "
                    + "down_size INTEGER, "
                    + "total_size INTEGER, "
                    + "bitrate INTEGER, "
                    + "format VARCHAR, "
                    + "url VARCHAR, "
                    + "path VARCHAR" + ");";
            db.execSQL(sql);
            DDLog.d(TAG, "onUpgrade: Create " + RESOURCE_TABLE_NAME);
        } catch (SQLException e) {
            e.printStackTrace();
            DDLog.e(TAG, "Create database failed!");
            return;
        }
        // From version 1, only fully downloaded rows are copied (downSize equal to totalSize).
        // Each gets bitrate 128000, format mp3, an empty url and the path given by
        // RingCacheData.oldGetSongPath. The legacy rows stay behind for RenameThread to process.
        if (oldVersion == 1) {// 是版本1的数据库
            try {
                DDLog.d(TAG, "select * from " + LEGACY_TABLE_NAME + ";");
                Cursor cursor = db.rawQuery(
                        "select * from " + LEGACY_TABLE_NAME + ";", null);
                if (cursor == null) {
                    DDLog.e(TAG, "onUpgrade: c == null");
                    return;
                }
                while (cursor.moveToNext()) {
                    int rid = cursor.getInt(1);
                    String name = cursor.getString(2);
                    String artist = cursor.getString(3);
                    String album = cursor.getString(4);
                    int downSize = cursor.getInt(5);
                    int totalSize = cursor.getInt(6);

                    String path = RingCacheData.oldGetSongPath(rid, null);

                    // ignore items which have not been downloaded completely.
                    if (downSize != totalSize)
                        continue;

                    String strSql = "insert into "
                            + RESOURCE_TABLE_NAME
                            + " ("
                            + "rid, "
                            + "name, "
                            + "artist, "
                            + "album, "
                            + "down_size, "
                            + "total_size, "
                            + "bitrate, "
                            + "format, "
                            + "url, " + "path)"; // id 是autoincrement,自动加1
                    strSql += "VALUES (" + rid + ","
                            + DatabaseUtils.sqlEscapeString(name) + ","
                            + DatabaseUtils.sqlEscapeString(artist) + ","
                            + DatabaseUtils.sqlEscapeString(album) + ","
                            + Integer.toString(downSize) + ","
                            + Integer.toString(totalSize) + "," + 128 * 1000 + ",'"
                            + "mp3" + "','" + "" + "',"
                            + DatabaseUtils.sqlEscapeString(path) + ");";
                    DDLog.d(TAG, "SQLITE: " + strSql);
                    try {
                        db.execSQL(strSql);
                        DDLog.d(TAG, "onUpgrade: Success: Add new ring to the table.");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                        DDLog.e(TAG, "onUpgrade: Database: insert into table FAILED!");
                    }
                }
                cursor.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                DDLog.e(TAG, "onUpgrade: database operation failed!");
            }
        } else if (oldVersion == 2) {// 是版本2的数据库的缓存数据
            try {
                DDLog.d(TAG, "select * from " + LEGACY_TABLE_V2_NAME + ";");
                Cursor cursor = db.rawQuery(
                        "select * from " + LEGACY_TABLE_V2_NAME + ";", null);
                if (cursor == null) {
                    DDLog.e(TAG, "onUpgrade: c == null");
                    return;
                }
                while (cursor.moveToNext()) {
                    String path;
                    int rid = cursor.getInt(1);
                    String name = cursor.getString(2);
                    String artist = cursor.getString(3);
                    String album = cursor.getString(4);
                    int progress = cursor.getInt(5);
                    int size = cursor.getInt(6);
                    int bitrate = cursor.getInt(7);
                    String format = cursor.getString(8);
                    String url = cursor.getString(9);
                    //oldPath是用于文件操作的路径
                    String oldPath = RingCacheData.oldGetSongPath(rid,
                            format);
                    path = oldPath;

                    String strSql = "insert into "
                            + RESOURCE_TABLE_NAME
                            + " ("
                            + "rid, "
                            + "name, "
                            + "artist, "
                            + "album, "
                            + "down_size, "
                            + "total_size, "
                            + "bitrate, "
                            + "format, "
                            + "url, " + "path)"; // id 是autoincrement
                    strSql += "VALUES (" + rid + ","
                            + DatabaseUtils.sqlEscapeString(name) + ","
                            + DatabaseUtils.sqlEscapeString(artist) + ","
                            + DatabaseUtils.sqlEscapeString(album) + ","
                            + progress + "," + size + "," + bitrate + ","
                            + DatabaseUtils.sqlEscapeString(format) + ","
                            + DatabaseUtils.sqlEscapeString(url) + ","
                            + DatabaseUtils.sqlEscapeString(path) + ");";
                    DDLog.d(TAG, "SQLITE: " + strSql);
                    try {
                        db.execSQL(strSql);
                        DDLog.d(TAG, "onUpgrade: Success: Add new ring to the table.");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                        DDLog.e(TAG, "onUpgrade: Database: insert into table FAILED!");
                    }
                }
                cursor.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                DDLog.e(TAG, "onUpgrade: database operation failed!");
            }
        }
    }

    /**
     * Sets down_size on every row with this rid. Returns true when the statement ran and false
     * when the database is unavailable or the SQL fails.
     */
    public boolean updateDownloadProgress(int progress, int id) {
        synchronized (TAG) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            if (sqLiteDatabase == null)
                return false;
            try {
                String strSql = "UPDATE " + RESOURCE_TABLE_NAME
                        + " SET down_size=" + progress + " WHERE rid=" + id;
                DDLog.d(TAG, strSql);
                sqLiteDatabase.execSQL(strSql);
                DDLog.d(TAG, "Success:updateDownloadProgress.");
                return true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                DDLog.e(TAG, "FAIL:updateDownloadProgress.");
                return false;
            }
        }
    }

    /**
     * A rid of 0 is rejected, matching searchSongById, which treats 0 as "no ring". Only the
     * sizes, bitrate, format and url are rewritten; name, artist and path stay unchanged.
     */
    public boolean updateSongInfo(RingCacheData songInfo) {
        if (songInfo.rid == 0)
            return false;
        synchronized (TAG) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            if (sqLiteDatabase == null)
                return false;
            try {
                String strSql = "UPDATE " + RESOURCE_TABLE_NAME
                        + " SET " + "down_size=" + songInfo.downSize + ","
                        + "total_size=" + songInfo.totalSize + ","
                        + "bitrate=" + songInfo.bitrate + "," + "format="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(songInfo.format))
                        + "," + "url="
                        + DatabaseUtils.sqlEscapeString(songInfo.url)
                        + " WHERE rid=" + songInfo.rid;
                DDLog.d(TAG, strSql);
                sqLiteDatabase.execSQL(strSql);
                DDLog.d(TAG, "Success:updateSongInfo.");
                return true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                DDLog.e(TAG, "FAIL:updateSongInfo.");
                return false;
            }
        }
    }

    /**
     * The column order here fixes the cursor indices used by every select in this class (1 rid
     * through 10 path). It must stay in step with the schema in onUpgrade. The getWritableDatabase
     * call is also what triggers onUpgrade on an older database.
     */
    private void createTable() {
        String strSql;
        DDLog.d(TAG, "DownloadManager CreateTable begins.");
        synchronized (TAG) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            if (sqLiteDatabase != null) {
                DDLog.d(TAG, "DownloadManager CreateTable 1");
                try {
                    strSql = "CREATE TABLE IF NOT EXISTS "
                            + RESOURCE_TABLE_NAME
                            + " ("
                            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "rid INTEGER, " + "name VARCHAR, " + "artist VARCHAR, "
                            + "album VARCHAR, " + "down_size INTEGER, "
                            + "total_size INTEGER, " + "bitrate INTEGER, "
                            + "format VARCHAR, " + "url VARCHAR, "
                            + "path VARCHAR" + ");";
                    sqLiteDatabase.execSQL(strSql);
                    DDLog.d(TAG, "Create " + RESOURCE_TABLE_NAME);
                } catch (SQLException e) {
                    e.printStackTrace();
                    DDLog.e(TAG, "Create " + RESOURCE_TABLE_NAME + " failed!");
                }
            }
        }
        DDLog.d(TAG, "DownloadManager CreateTable ends.");
    }

    /**
     * Returns the single record for the rid, or null when the id is 0, nothing matches, or a query
     * fails. It opens the writable database because it may delete rows.
     */
    public RingCacheData searchSongById(int id) {
        RingCacheData s = null;
        int rid, downSize, totalSize, bitrate;
        String format, name, artist, url;
        if (id == 0)
            return null;

        synchronized (TAG) {
            SQLiteDatabase sqliteDatabase = getWritableDatabase();
            if (sqliteDatabase == null)
                return null;
            try {
                String strSql = "select * from " + RESOURCE_TABLE_NAME
                        + " where rid=" + id + " order by rid;";
                DDLog.d(TAG, strSql);
                Cursor cursor = sqliteDatabase.rawQuery(strSql, null);
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null)
                        cursor.close();
                    DDLog.e(TAG, "searchSongById: c == null || c.getCount() == 0");
                    return null;
                }
                // Duplicates are resolved by removing every row for the rid. For example, two rows
                // with rid 42 are both deleted and null is returned, so getSong then inserts one
                // fresh record.
                if (cursor.getCount() != 1) {
                    cursor.close();
                    deleteDownloadInfoByRID(id);
                    DDLog.e(TAG, "searchSongById: c.getCount() != 1");
                    return null;
                }
                if (cursor.moveToNext()) {
                    rid = cursor.getInt(1);
                    downSize = cursor.getInt(5);
                    totalSize = cursor.getInt(6);
                    bitrate = cursor.getInt(7);
                    format = cursor.getString(8);
                    name = cursor.getString(2);
                    artist = cursor.getString(3);
                    url = cursor.getString(9);
                    String path = cursor.getString(10);
                    cursor.close();
                    DDLog.d(TAG, "searchSongById: rid=" + rid + ",down_size=" + downSize
                            + ",total_size=" + totalSize + "bitrate=" + bitrate + "format="
                            + format + "url=" + url + ", path = " + path);
                    s = new RingCacheData(name, artist, rid, downSize, totalSize, bitrate, format, url);
                    s.setPath(path);
                    return s;
                }
                cursor.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                DDLog.e(TAG, "searchSongById: database query failed!");
            }
            DDLog.e(TAG, "searchSongById: return null");
            return null;
        }// synchrozized(TAG)
    }

    // 通过文件名，检查记录中是否存在该文件名的曲目；查询出错时按已存在处理
    private boolean hasPathRecord(SQLiteDatabase db, String filePath) {
        if (db == null || filePath == null || filePath.length() == 0)
            return false;
        synchronized (TAG) {
            try {
                String strSql = "select * from " + RESOURCE_TABLE_NAME
                        + " where path="
                        + DatabaseUtils.sqlEscapeString(filePath) + " order by rid;";
                DDLog.d(TAG, strSql);
                Cursor c = db.rawQuery(strSql, null);
                if (c == null || c.getCount() == 0) {
                    if (c != null)
                        c.close();
                    DDLog.e(TAG, "searchSongByPath: c == null || c.getCount() == 0");
                    return false;
                }
                c.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                DDLog.e(TAG, "searchSongByPath: database query failed!");
            }
            DDLog.e(TAG, "searchSongByPath: return null");
            return true;
        }// synchrozized(TAG)
    }

    /**
     * Builds the cache file path for a ring from its name and artist. For name "A/B  C", artist
     * "D:E" and a null format, the result is cacheDir + prefix + "_AB C_DE.mp3". If that path
     * already belongs to a record, the rid is appended, for example "_AB C_DE_42.mp3".
     */
    private String buildCachePath(SQLiteDatabase db, String name, String artist, int rid,
                                  String format) {
        String cacheDir;
        int maxFileLen = 100;
        //cacheDir是文件夹名
        cacheDir = MelnodexCache.getCachePath();
        // With both name and artist empty, the path is just the rid plus extension, for example
        // cacheDir + "42.mp3". No prefix is added and no uniqueness check is made.
        if ((name == null || name.length() == 0) && (artist == null || artist.length() == 0)) {
            return cacheDir +
                    rid + "."
                    + ((format == null || format.length() == 0) ? "mp3" : format);
        }
        // Matches any single character from the set $ | & * [ ] " ' \ / : ; < > @ # { }, and each
        // match is removed from the name and the artist.
        String invalid = "[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]";
        // Runs after the removal, so any run of whitespace, including gaps left by removed
        // characters, becomes one space.
        String regEx = "\\s+";
        if (name != null)
            name = name.replaceAll(invalid, "");
        if (name != null)
            name = name.replaceAll(regEx, " ");
        if (artist != null)
            artist = artist.replaceAll(invalid, "");
        if (artist != null)
            artist = artist.replaceAll(regEx, " ");

        String fileName = name + "_" +
                artist;
        // The 100-character limit applies only to the name_artist part. The directory, prefix, rid
        // suffix and extension are added afterwards.
        if (fileName.length() > maxFileLen) {
            fileName = fileName.substring(0, maxFileLen);
        }
        String prefix = context.getResources()
                .getString(R.string.cache_file_prefix);

        String songPath = cacheDir +
                prefix + "_" + fileName + "." + ((format == null || format.length() == 0) ? "mp3" : format);
        if (!hasPathRecord(db, songPath)) {
            return songPath;
        }
        fileName = fileName + "_" + rid;
        songPath = cacheDir +
                prefix + "_" + fileName + "." + ((format == null || format.length() == 0) ? "mp3" : format);
        return songPath;
    }

    /**
     * Appends the listener; a null is ignored and duplicates are not filtered. Listeners are
     * called on the DownloadThread that reports the event, not on the caller's thread.
     */
    public void setListener(IDownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }

    }

    public void setPlayer(PlayerService player) {
        this.player = player;
    }

    /**
     * 将旧下载表中记录的缓存文件按新的命名规则重命名，并从旧表中移除记录。
     */
    class RenameThread extends Thread {

        /**
         * Renames the cache files listed in a legacy table to the current naming scheme, updates
         * their path in the resource table, and empties the legacy table row by row, dropping it
         * once it is empty.
         */
        private SQLiteDatabase dbRings;
        private String tableName;
        /**
         * run clears running once its work begins and sets it back on each return path.
         * waitForFinish sets stopRequested and polls every 100 ms until running is true again, so
         * it returns at once if the thread has not started work or is done.
         */
        public boolean running = true;
        public boolean stopRequested = false;
        /**
         * File paths set as a custom contact ringtone. Records with these paths are not renamed,
         * so those files keep their current names.
         */
        private HashSet<String> contactPaths;

        public RenameThread(String tableName) {
            this.tableName = tableName;
        }


        /**
         * Each contact's custom ringtone URI is resolved to a file path through the MediaStore
         * DATA column. Entries are skipped when the URI is null, cannot be loaded as a ringtone,
         * is the system ringtone setting, or equals the actual default. When no default ringtone
         * is set, every entry is skipped and the set stays empty. Any exception ends the scan and
         * keeps what was collected so far.
         */
        private void collectContactRingPaths() {
            DDLog.d(TAG, "getAllContactRingID");
            contactPaths = new HashSet<String>();

            Uri defaultRingtoneUri = RingtoneManager
                    .getActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_RINGTONE);
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,
                    "sort_key"};

            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                Cursor cursor;
                try {
                    cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                            null, null, "sort_key COLLATE LOCALIZED asc");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // 通讯录中联系人自定义铃声uri
                            String customRingtone = cursor.getString(2);
                            // 没有可用的自定义铃声或自定义铃声为默认铃声时跳过
                            if (customRingtone == null
                                    || RingtoneManager.getRingtone(context,
                                    Uri.parse(customRingtone)) == null
                                    || customRingtone != null
                                    && customRingtone
                                    .equals("content://settings/system/ringtone")
                                    || defaultRingtoneUri == null
                                    || customRingtone.equals(defaultRingtoneUri
                                    .toString()))
                                continue;
                            //从自定义ringtone的uri中找到path
                            String path = null;
                            String str[] = {MediaStore.Audio.Media.DATA};
                            Cursor cur_1 = resolver.query(Uri.parse(customRingtone), str,
                                    null, null, null);
                            if (cur_1 != null) {
                                int column_index = cur_1
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                                cur_1.moveToFirst();
                                path = cur_1.getString(column_index);
                                cur_1.close();
                            }
                            if (path != null) {
                                contactPaths.add(path);
                            }

                        }
                        cursor.close();
                    }

                } catch (Exception e) {
                }
            }
        }

        public void waitForFinish() {
            while (running == false) {
                stopRequested = true;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }

        public void run() {
            int ringID;
            Cursor cResult = null;
            // Uses this helper's shared database. Each per-ring step below takes the TAG lock, so
            // manager calls can run between rings.
            dbRings = getWritableDatabase();
            if (dbRings == null || tableName == null)
                return;
            running = false;
            // 获得用户设置的alarm、notification、通话音，打电话时和设置通告时
            // 如果正在使用则不能删除，另外还监测用户设置了自定义铃声的联系人和下载的铃声
            collectContactRingPaths();
            String phoneRingId = null;
            String alarmRingId = null;
            String noticeRingId = null;

            //save the found file object
            ArrayList<Integer> ringIDs;

            // get data from the database
            try {
                // All legacy rids are read and the cursor is closed before any row is deleted, so
                // the loop below never changes the table under an open cursor. An empty table ends
                // the thread without dropping it.
                String strSql = "select * from " + tableName;
                cResult = dbRings.rawQuery(strSql, null);
                if (cResult == null) {
                    running = true;
                    return;
                }
                if (cResult.getCount() != 0) {
                    ringIDs = new ArrayList<Integer>();
                } else {
                    cResult.close();
                    running = true;
                    return;
                }
                while (cResult.moveToNext()) {
                    if (stopRequested) {
                        running = true;
                        return;
                    }
                    ringID = cResult.getInt(1);
                    ringIDs.add(ringID);
                }
                cResult.close();
            } catch (SQLException e) {
                running = true;
                return;
            }
            Iterator<Integer> ringIterator;
            for (ringIterator = ringIDs.iterator(); ringIterator.hasNext(); ) {
                if (stopRequested) {
                    running = true;
                    return;
                }
                ringID = ringIterator.next();
                // The preferences are read again for each ring, so a selection changed during the
                // migration is still respected.
                phoneRingId = SharedPref.loadPrefString(
                        context, "user_ring_phone_select", "");
                alarmRingId = SharedPref.loadPrefString(
                        context, "user_ring_alarm_select", "");
                noticeRingId = SharedPref.loadPrefString(
                        context, "user_ring_notification_select", "");

                // A ring selected for phone, alarm or notification keeps its file name. Its legacy
                // row is deleted without a rename.
                if (alarmRingId.equals(ringID + "")
                        || phoneRingId.equals(ringID + "")
                        || noticeRingId.equals(ringID + "")
                        ) {
                    try {
                        String strSql = "delete from " + tableName
                                + " where rid='" + ringID + "'";
                        dbRings.execSQL(strSql);
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                synchronized (TAG) {
                    try {
                        String strSql = "select * from "
                                + RESOURCE_TABLE_NAME + " where rid=" + ringID
                                + " order by rid;";
                        cResult = dbRings.rawQuery(strSql, null);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                        cResult = null;
                    }

                    // With no matching resource record there is nothing to rename, so only the
                    // legacy row is removed.
                    if (cResult == null || cResult.getCount() == 0) {
                        if (cResult != null)
                            cResult.close();
                        try {
                            String strSql = "delete from " + tableName
                                    + " where rid='" + ringID + "'";
                            dbRings.execSQL(strSql);
                        } catch (android.database.SQLException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    while (cResult.moveToNext()) {
                        String format = cResult.getString(8);
                        String name = cResult.getString(2);
                        String artist = cResult.getString(3);
                        String path = cResult.getString(10);
                        // Stops renaming for this ring but still falls through to delete its
                        // legacy row, so a contact's ringtone file keeps its old path in the
                        // record.
                        if (contactPaths.contains(path))
                            break;
                        // Runs inside the TAG lock. hasPathRecord locks TAG again on the same
                        // thread, which is allowed because Java monitors are reentrant.
                        String newPath = buildCachePath(dbRings, name, artist, ringID, format);
                        boolean ok = FileUtils.rename(path, newPath);
                        // The record's path changes only when the rename succeeds. On failure the
                        // record keeps the old path, which still names the existing file.
                        if (ok) {
                            try {
                                String strSql = "UPDATE "
                                        + RESOURCE_TABLE_NAME + " SET "
                                        + "path="
                                        + DatabaseUtils.sqlEscapeString(newPath)
                                        + " WHERE rid=" + ringID;
                                dbRings.execSQL(strSql);
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    cResult.close();
                }
                // Reached by every ring that was not skipped earlier, so each processed rid leaves
                // the legacy table whether or not its file was renamed.
                try {
                    String strSql = "delete from " + tableName + " where rid='"
                            + ringID + "'";
                    dbRings.execSQL(strSql);
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The table is dropped only when it is empty. If a stop request left rows behind,
                // the table still exists on the next construction, which starts a new RenameThread
                // to finish them.
                long numEntries = DatabaseUtils.queryNumEntries(dbRings, tableName);
                if (numEntries == 0) {
                    dbRings.execSQL("DROP TABLE " + tableName + ";");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            running = true;
            return;
        }
    }

    /**
     * 用于下载指定铃声的线程类。
     * 创建该线程时需要指定该线程负载的铃声。
     *
     * @see RingCacheData
     */
    class DownloadThread extends Thread {
        // 文件长度未知时使用的占位长度
        private static final int UNKNOWN_LENGTH = 1000000000;
        /**
         * Inside this class, TAG refers to this field, so log lines carry the thread class name.
         * Outer methods such as updateSongInfo still lock on the outer TAG.
         */
        private final String TAG = DownloadThread.class.getSimpleName();
        private RingCacheData ringData = null;
        /**
         * Set from another thread through setCancelled, usually by getSong. It is checked before
         * connecting, after each connection attempt and after each buffer. It also changes
         * notifyListeners: once set, listeners hear nothing, and a cancel only saves the sizes.
         */
        private boolean cancelled = false;
        /**
         * getSong cancels another ring's thread only when this flag is true. It defaults to true.
         */
        private boolean enabled = true;

        public DownloadThread(RingCacheData data) {
            ringData = data;
        }

        /**
         * Removes the map entry only while it still points at this thread. A newer thread for the
         * same rid replaces the entry in its own run, and removing that entry would hide the newer
         * download from getSong and isInDownload.
         */
        private void removeFromDownloading() {
            synchronized (downloadingThreads) {
                if (downloadingThreads.get(ringData.rid) == this)
                    downloadingThreads.remove(ringData.rid);
            }
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            DDLog.d(TAG, "begin running.");
            int id = ringData.rid;
            //oldThread获取downloadingThreads中该ID列表的previous值
            DownloadThread oldThread = null;
            //将本Thread置为当前rid的thread
            synchronized (downloadingThreads) {
                if (downloadingThreads.containsKey(id))
                    oldThread = downloadingThreads.get(id);
                // Taking over the map entry first means getSong sees this thread as the active
                // download for the rid while the older one winds down.
                downloadingThreads.put(id, this);
            }
            DDLog.d(TAG, "run: 1");

            //确保本ID只有一个Thread在运行
            if (oldThread != null) {
                // Polls every 200 ms until the older thread for this rid has ended, so two threads
                // never write the same file at once.
                while (oldThread.isAlive()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            DDLog.d(TAG, "run: 2");
            HttpURLConnection httpURLConnection = null;
            // The resume offset. openConnection builds its Range header from the same
            // ringData.downSize, so the offset and the request agree.
            int startPos = ringData.downSize;
            int bitrate = ringData.bitrate;
            //先将oldName和oldArtist记录下来，用于失败时回调中的新的RingCacheData对象用。
            String oldName = ringData.name;
            String oldArtist = ringData.artist;
            if (cancelled == true) {
                DDLog.d(TAG, "downloadSong(" + id + "): Cancel 1.");
                RingCacheData temp = new RingCacheData(oldName,
                        oldArtist, id, startPos,
                        -1, bitrate, "", "");
                notifyListeners(listeners, temp, STATUS_CANCEL);
                removeFromDownloading();
                return;
            }

            UrlInfo urlInfo = null;
            String url = null;
            String format = null;
            boolean getcmmp3fail = false;
            boolean getctmp3fail = false;
            // A result of 0 means no network. The value is also sent to the server, and resolveUrl
            // treats 2 as the case for low-bitrate AAC.
            int networkType = HttpRequest.checkNetwork();
            if (networkType == 0) {
                DDLog.d(TAG, "downloadSong(" + id + "): network is unavailable.");
                RingCacheData temp = new RingCacheData(oldName,
                        oldArtist, id, startPos,
                        -1, bitrate, "", "");
                notifyListeners(listeners, temp, ERROR_NETWORK);
                removeFromDownloading();
                return;
            }

            // Picks the link source. A cid with hasmedia 0 uses the first carrier lookup, fixed to
            // mp3 at 128000. A ctcid with cthasmedia 0 uses the second, which supplies bitrate and
            // format. Any other ring goes through resolveUrl. The getcmmp3fail and getctmp3fail
            // flags tell the retry path which carrier lookup to repeat with its second argument
            // set to true.
            if (ringData.hasmedia == 0 && !ringData.cid.equals("")) {//需要缓存的铃声是移动彩铃资源
                byte[] content = HttpRequest.httpGetCMCailingUrl(ringData.cid, false, "ring");
                if (content != null) {
                    // If the lookup returns null, url stays null. new URL(null) then throws
                    // MalformedURLException, which openConnection maps to ERROR_UNKNOWN_HOST, and
                    // that sends the code into the retry path below.
                    url = new String(content);
                }
                DDLog.d(TAG, "缓冲移动彩铃资源， url:" + url);
                getcmmp3fail = true;
                format = "mp3";
                bitrate = 128 * 1000;
            } else if (ringData.cthasmedia == 0 && !ringData.ctcid.equals("")) {//需要缓存的铃声为电信彩铃资源
                DDLog.d(TAG, "缓冲电信彩铃资源");
                RingAntiStealData antistealData = HttpRequest.httpGetCTCailingUrl(ringData.ctcid, false);
                if (antistealData != null) {
                    url = antistealData.getUrl();
                    bitrate = antistealData.getBitrate();
                    format = antistealData.getFormat();
                }
                getctmp3fail = true;
            } else {//多多资源
                DDLog.d(TAG, "缓冲多多资源");
                try {
                    // Resolution errors such as ERROR_GET_URL_FAILED or ERROR_PARSE end the
                    // thread. A code of STATUS_CANCEL from fetchRingUrl is handled by
                    // notifyListeners as a cancel.
                    urlInfo = resolveUrl(networkType, false);
                    url = urlInfo.url;
                    bitrate = urlInfo.bitrate;
                    format = urlInfo.format;
                } catch (DownloadException e) {
                    notifyListeners(
                            listeners,
                            new RingCacheData(oldName, oldArtist, id,
                                    startPos, -1, bitrate, "", ""), e.errorCode);
                    removeFromDownloading();
                    return;
                }
            }

            DDLog.d(TAG, "downloadSong(" + id + "): start_pos = " + startPos);
            try {
                // ERROR_UNKNOWN_HOST is the one code that does not end the thread here; the
                // connection stays null and the retry path runs. IOExceptions and non-2xx statuses
                // return null from openConnection without throwing, so they reach the same path.
                httpURLConnection = openConnection(url);
            } catch (DownloadException e) {
                if (e.errorCode != ERROR_UNKNOWN_HOST) {
                    notifyListeners(
                            listeners,
                            new RingCacheData(oldName, oldArtist, id,
                                    startPos, -1, bitrate, "", ""), e.errorCode);
                    removeFromDownloading();
                    return;
                }

            }
            if (cancelled == true) {
                DDLog.d(TAG, "downloadSong(" + id + "): Cancel 2.");
                RingCacheData temp = new RingCacheData(oldName,
                        oldArtist, id, startPos,
                        -1, bitrate, "", "");
                notifyListeners(listeners, temp, STATUS_CANCEL);
                removeFromDownloading();
                return;
            }

            // Retry path. A URL taken from the ring's stored links (fallback true) is replaced by
            // a server lookup with reason "failconnect". A server URL (fallback false) is retried
            // unchanged. A carrier link is fetched again with the second argument set to true. At
            // this stage every DownloadException ends the thread.
            if (httpURLConnection == null) {
                if (urlInfo != null && urlInfo.fallback) {
                    try {
                        urlInfo = resolveUrl(networkType, true);
                        url = urlInfo.url;
                        bitrate = urlInfo.bitrate;
                        format = urlInfo.format;
                    } catch (DownloadException e) {
                        notifyListeners(
                                listeners,
                                new RingCacheData(oldName, oldArtist, id,
                                        startPos, -1, bitrate, "", ""), e.errorCode);
                        removeFromDownloading();
                        return;
                    }
                } else if (urlInfo == null) {
                    if (getcmmp3fail) {
                        byte[] content = HttpRequest.httpGetCMCailingUrl(ringData.cid, true, "ring");
                        if (content != null) {
                            url = new String(content);
                        }
                    } else if (getctmp3fail) {
                        RingAntiStealData antistealData = HttpRequest.httpGetCTCailingUrl(ringData.ctcid, true);
                        if (antistealData != null) {
                            url = antistealData.getUrl();
                            bitrate = antistealData.getBitrate();
                            format = antistealData.getFormat();
                        }
                    }
                }

                try {
                    httpURLConnection = openConnection(url);
                } catch (DownloadException e) {
                    notifyListeners(
                            listeners,
                            new RingCacheData(oldName, oldArtist, id,
                                    startPos, -1, bitrate, "", ""), e.errorCode);
                    removeFromDownloading();
                    return;
                }

                if (cancelled == true) {
                    DDLog.d(TAG, "downloadSong(" + id + "): Cancel 2.");
                    RingCacheData temp = new RingCacheData(oldName,
                            oldArtist, id, startPos,
                            -1, bitrate, "", "");
                    notifyListeners(listeners, temp, STATUS_CANCEL);
                    removeFromDownloading();
                    return;
                }

                // One last attempt with the same URL.
                if (httpURLConnection == null) {
                    try {
                        httpURLConnection = openConnection(url);
                    } catch (DownloadException e) {
                        notifyListeners(
                                listeners,
                                new RingCacheData(oldName, oldArtist, id,
                                        startPos, -1, bitrate, "", ""), e.errorCode);
                        removeFromDownloading();
                        return;
                    }
                }

                if (cancelled == true) {
                    DDLog.d(TAG, "downloadSong(" + id + "): Cancel 2.");
                    RingCacheData temp = new RingCacheData(oldName,
                            oldArtist, id, startPos,
                            -1, bitrate, "", "");
                    notifyListeners(listeners, temp, STATUS_CANCEL);
                    removeFromDownloading();
                    return;
                }
            }//if (httpURLConnection == null)

            DDLog.d(TAG, "downloadSong(" + id + "): connect finished!");

            InputStream is = null;
            int size = -1;
            RandomAccessFile raf = null;
            int readLen = 0;
            try {
                // 服务器忽略Range返回了完整内容时，从头开始写
                if (startPos > 0 && httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    startPos = 0;
                }
                // A missing length (-1) or 0 becomes UNKNOWN_LENGTH. Notifications then report a
                // totalSize of -1 and the file is not pre-sized. Otherwise total = size +
                // startPos; for example, offset 40000 plus Content-Length 60000 gives 100000.
                size = httpURLConnection.getContentLength();
                if (size <= 0)
                    size = UNKNOWN_LENGTH;
                // STATUS_START writes the URL, format, bitrate and sizes through updateSongInfo
                // before any data arrives. A later getSong then sees a known format and bitrate
                // and resumes instead of starting over.
                notifyListeners(
                        listeners,
                        new RingCacheData(oldName, oldArtist, id,
                                startPos,
                                size == UNKNOWN_LENGTH ? -1 : size
                                        + startPos, bitrate, format, url),
                        STATUS_START);
                DDLog.d(TAG, "downloadSong(" + id + "): filesize = "
                        + (size == UNKNOWN_LENGTH ? -1 : size + startPos));

                is = httpURLConnection.getInputStream();

                try {
                    raf = new RandomAccessFile(
                            ringData.getSongPath(), "rw");

                } catch (IOException e) {
                    e.printStackTrace();
                    DDLog.e(TAG, "IOException, check melnodex DIR and retry");
                    // The file is opened a second time only when DirManager.checkMelnodexDir
                    // returns true. Otherwise the IOException is rethrown and reported as a disk
                    // error below.
                    if (DirManager.checkMelnodexDir()) {
                        raf = new RandomAccessFile(
                                ringData.getSongPath(), "rw");
                    } else {
                        throw e;
                    }
                }
                // The file is pre-sized to the full length, so its length on disk does not show
                // progress. down_size in the table is what resume relies on.
                if (size != UNKNOWN_LENGTH)
                    raf.setLength(size + startPos);
                raf.seek(startPos);
                byte[] buffer = new byte[1024];
                int bytes = 0;
                // InputStream.read returns -1 at the end of the stream, and the loop also stops if
                // a read returns 0. Progress is counted per buffer; for example, 30 full buffers
                // from offset 0 give 30720 bytes.
                while ((bytes = is.read(buffer, 0, 1024)) > 0) {
                    raf.write(buffer, 0, bytes);
                    readLen += bytes;
                    // Because cancelled is already true, this STATUS_CANCEL sends no callback.
                    // notifyListeners instead saves the partial downSize, so getSong can later
                    // resume from that byte.
                    if (cancelled == true) {
                        DDLog.d(TAG, "downloadSong(" + id + "): Cancel 2.");
                        notifyListeners(
                                listeners,
                                new RingCacheData(oldName, oldArtist, id,
                                        readLen + startPos, size == UNKNOWN_LENGTH ? -1
                                        : size + startPos, bitrate,
                                        format, url), STATUS_CANCEL);
                        raf.close();
                        httpURLConnection.disconnect();
                        removeFromDownloading();
                        return;
                    }
                    // 在getSong中会判断下载是否结束，并决定是否重启。
                    notifyListeners(
                            listeners,
                            new RingCacheData(oldName, oldArtist, id,
                                    readLen + startPos,
                                    size == UNKNOWN_LENGTH ? -1 : size
                                            + startPos, bitrate,
                                    format, url), STATUS_PROGRESS);
                }
                DDLog.d(TAG, "downloadSong(" + id + "): out of read loop.");
                // With an unknown length, totalSize is set to the bytes actually written plus the
                // offset, so the record ends with downSize equal to totalSize and getSong does not
                // restart it.
                notifyListeners(
                        listeners,
                        new RingCacheData(oldName, oldArtist, id,
                                readLen + startPos, size == UNKNOWN_LENGTH ? readLen
                                + startPos : size + startPos, bitrate,
                                format, url), STATUS_FINISH);
                raf.close();
                httpURLConnection.disconnect();
                DDLog.d(TAG, "downloadSong(" + id + "): download thread end!");
                removeFromDownloading();
            } catch (IOException e) {
                DDLog.d(TAG, "downloadSong(" + id + "): notify listener that disk failed!");
                String msg = e.getLocalizedMessage();
                notifyListeners(
                        listeners,
                        new RingCacheData(oldName, oldArtist, id,
                                readLen + startPos, size == UNKNOWN_LENGTH ? -1
                                : size + startPos, bitrate,
                                "", ""),
                        msg != null && msg.contains("No space left on device") ? ERROR_NO_SPACE : ERROR_DISK_WRITE);
                e.printStackTrace();
                removeFromDownloading();
                return;
            } catch (Exception e) {
                DDLog.d(TAG, "downloadSong(" + id + "): notify failed, exception");
                String msg = e.getLocalizedMessage();
                notifyListeners(
                        listeners,
                        new RingCacheData(oldName, oldArtist, id,
                                readLen + startPos, size == UNKNOWN_LENGTH ? -1
                                : size + startPos, bitrate,
                                "", ""),
                        msg != null && msg.contains("No space left on device") ? ERROR_NO_SPACE : ERROR_DISK_WRITE
                );
                e.printStackTrace();
                removeFromDownloading();
                return;
            }
        }

        @Override
        public void start() {
            super.start();
        }

        /**
         * Carries either one of the negative error codes or STATUS_CANCEL. run passes the code on
         * to notifyListeners unchanged.
         */
        private class DownloadException extends Exception {
            int errorCode;

            public DownloadException(int errorCode) {
                this.errorCode = errorCode;
            }
        }

        /**
         * Result of URL resolution. fallback is true when the URL came from the ring's stored
         * links, which lets run ask the server for a replacement after a failed connection;
         * server-supplied URLs carry false.
         */
        private class UrlInfo {
            String url;
            String format;
            int bitrate;
            boolean fallback;

            public UrlInfo() {
            }

            public UrlInfo(String url, String format, int bitrate, boolean fallback) {
                this.url = url;
                this.format = format;
                this.bitrate = bitrate;
                this.fallback = fallback;
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Dispatches by status. A negative status calls onDownloadFailed; CANCEL calls
         * onDownloadCancel; PROGRESS, FINISH and START call the matching callbacks. Every callback
         * is skipped once the thread is cancelled. START and FINISH save the record whether or not
         * the thread is cancelled; PROGRESS never writes to the table.
         */
        private void notifyListeners(
                ArrayList<IDownloadListener> observer,
                RingCacheData ringData, int status) {
            if (observer == null)
                return;
            if (status < 0) {
                if (cancelled == false) {
                    for (Iterator<IDownloadListener> iter = observer
                            .iterator(); iter.hasNext(); ) {
                        IDownloadListener listener = iter.next();
                        listener.onDownloadFailed(ringData, status);
                    }
                }
                return;
            }

            if (status == STATUS_CANCEL) {
                if (cancelled == false) {
                    for (Iterator<IDownloadListener> iter = observer
                            .iterator(); iter.hasNext(); ) {
                        IDownloadListener listener = iter.next();
                        listener.onDownloadCancel(ringData);
                    }
                } else {
                    // A cancelled thread saves its sizes only when there is something to keep. For
                    // example, a cancel before connecting at offset 0 reports sizes 0 and -1 and
                    // writes nothing.
                    if (ringData.totalSize > 0 || ringData.downSize > 0) {
                        updateSongInfo(ringData);
                    }
                }
            } else if (status == STATUS_PROGRESS) {
                if (cancelled == false) {
                    for (Iterator<IDownloadListener> iter = observer
                            .iterator(); iter.hasNext(); ) {
                        IDownloadListener listener = iter.next();
                        listener.onDownloadProgress(ringData);
                    }
                }
            } else if (status == STATUS_FINISH) {
                updateSongInfo(ringData);
                if (cancelled == false) {
                    for (Iterator<IDownloadListener> iter = observer
                            .iterator(); iter.hasNext(); ) {
                        IDownloadListener listener = iter.next();
                        listener.onDownloadFinish(ringData);
                    }
                }
            } else if (status == STATUS_START) {
                updateSongInfo(ringData);
                if (cancelled == false) {
                    for (Iterator<IDownloadListener> iter = observer
                            .iterator(); iter.hasNext(); ) {
                        IDownloadListener listener = iter.next();
                        listener.onDownloadStart(ringData);
                    }
                }
            }
        }

        /**
         * Asks the ring service for a download link. The query carries user, product, install
         * source, type geturlv1, rid, network, format, bitrate (empty when 0), the player's song
         * source (empty without a player) and the reason, and is passed through
         * HttpRequest.encodePara as the q parameter. A null response gives ERROR_GET_URL_FAILED.
         */
        private UrlInfo fetchRingUrl(int networkType, String reason) throws DownloadException {
            int rid = ringData.rid;
            int bitrate = ringData.bitrate;

            StringBuilder link = new StringBuilder();
            link.append("user=");
            link.append(CommonUtils.getUserID());
            link.append("&prod=");
            link.append(CommonUtils.getVersion());
            link.append("&isrc=");
            link.append(CommonUtils.getInstallSrc());

            link.append("&type=");
            link.append("geturlv1");
            link.append("&rid=");
            link.append(rid);
            link.append("&network=");
            link.append(networkType);
            link.append("&fmt=");
            link.append(ringData.format);
            link.append("&br=");
            link.append(bitrate == 0 ? "" : bitrate);
            link.append("&from=");
            link.append(player == null ? "" : player.getSongSrc());
            link.append("&reason=");
            link.append(reason);

            String paraString = link.toString();
            DDLog.d(TAG, "downloadSong: getURL: paraString = " + paraString);

            String requestUrl = "http://www.ringservice.example/ring_enc.php?q=" + HttpRequest.encodePara(paraString);
            DDLog.d(TAG, "url encoded: " + requestUrl);
            byte[] content = http.httpGet(requestUrl);
            if (content == null) {
                DDLog.e(TAG, "downloadSong(" + rid
                        + "): fail to get ring URL 1.  requese url:" + requestUrl);
                throw new DownloadException(ERROR_GET_URL_FAILED);
            }
            // The check runs after the blocking request, so a cancel that arrived during it stops
            // the thread before the reply is parsed.
            if (cancelled == true) {
                DDLog.d(TAG,
                        "downloadSong(" + rid + "): Cancel 1.");
                throw new DownloadException(STATUS_CANCEL);
            }

            String[] result = null;
            try {
                DDLog.d(TAG, "downloadSong(" + rid + "): getURL return = "
                        + new String(content, "UTF-8"));
                // The reply must be UTF-8 text with exactly three tab-separated fields: bitrate,
                // format, URL. A limit of 0 drops trailing empty fields, so a reply that ends in a
                // tab with no URL after it splits into only two fields and gives
                // ERROR_ANTISTEAL_LINK.
                result = new String(content, "UTF-8").split("\t", 0);
            } catch (UnsupportedEncodingException e) {
                DDLog.e(TAG, "downloadSong(" + rid + "): fail to get ring URL 2. ");
                throw new DownloadException(ERROR_ENCODING);
            }

            if (result == null || result.length != 3) {
                DDLog.e(TAG, "downloadSong(" + rid + "): fail to get ring URL 3. ");
                CommonUtils.umengReportError("get AntiStealingLink failure!\n"
                        + "paraString = " + paraString + "\n" + "url = "
                        + requestUrl + "\n" + "return content = "
                        + new String(content));
                throw new DownloadException(ERROR_ANTISTEAL_LINK);
            }
            for (int i = 0; i < result.length; i++) {
                DDLog.d(TAG, "result " + i + ": " + result[i]);
            }
            DDLog.d(TAG, "downloadSong(" + rid + "): url =" + result[2]);
            DDLog.d(TAG, "downloadSong(" + rid + "): bitrate =" + result[0]);
            DDLog.d(TAG, "downloadSong(" + rid + "): format =" + result[1]);
            int tmp_bitrate = 0;
            try {
                // A non-numeric bitrate field, such as "128k", throws NumberFormatException and
                // becomes ERROR_PARSE.
                tmp_bitrate = Integer.valueOf(result[0]).intValue();
            } catch (NumberFormatException e) {
                DDLog.e(TAG, "downloadSong(" + rid + "): fail to get ring URL 4. ");
                CommonUtils.umengReportError("parse Error! NumberformatException." + new String(content));
                throw new DownloadException(ERROR_PARSE);
            }
            String format = result[1].toLowerCase();
            // The server must return the format that was asked for, ignoring case. A reply of
            // "aac" for an mp3 record is rejected with ERROR_PARSE, because the cache path's
            // extension and the record's format were fixed at insert.
            if (ringData.format.compareToIgnoreCase(format) != 0) {
                DDLog.e(TAG,
                        "downloadSong(" + rid + "), mData.format:"
                                + ringData.format);
                CommonUtils.umengReportError("format error! \n" + "paraString = "
                        + paraString + "\n" + "url = " + requestUrl + "\n"
                        + "return content = " + new String(content));
                throw new DownloadException(ERROR_PARSE);
            }
            String url = result[2];
            return new UrlInfo(url, format, tmp_bitrate, false);
        }

        /**
         * Picks a URL without the network when it can. backupUrl asks the server with reason
         * "failconnect". An mp3, null or empty format uses the stored mp3URL when hasMP3Url is
         * true, and otherwise asks with "wantmp3". AAC uses the low link when networkType is 2 and
         * the high link otherwise, each only when its URL is non-empty and its bitrate is
         * positive. Any missing AAC link and any other format ask with "nolink".
         */
        private UrlInfo resolveUrl(int networkType, boolean backupUrl) throws DownloadException {
            UrlInfo urlInfo = new UrlInfo();
            if (backupUrl) {
                return fetchRingUrl(networkType, "failconnect");
            } else if (ringData.format == null || ringData.format.equalsIgnoreCase("mp3") || ringData.format.length() == 0) {
                if (ringData.hasMP3Url()) {
                    return new UrlInfo(ringData.mp3URL, "mp3", ringData.mp3Bitrate, true);
                } else {
                    return fetchRingUrl(networkType, "wantmp3");
                }
            } else if (ringData.format.equalsIgnoreCase("aac")) {
                if (networkType == 2) // low bitrate aac
                {
                    if (ringData.lowAACURL != null
                            && ringData.lowAACURL.length() > 0
                            && ringData.lowAACBitrate > 0) {
                        return new UrlInfo(ringData.lowAACURL, "aac",
                                ringData.lowAACBitrate, true);
                    } else {
                        urlInfo = fetchRingUrl(networkType, "nolink");
                    }
                } else {
                    if (ringData.highAACURL != null
                            && ringData.highAACURL.length() > 0
                            && ringData.highAACBitrate > 0) {
                        return new UrlInfo(ringData.highAACURL, "aac",
                                ringData.highAACBitrate, true);
                    } else {
                        urlInfo = fetchRingUrl(networkType, "nolink");
                    }
                }
            } else {
                return fetchRingUrl(networkType, "nolink");
            }
            return urlInfo;
        }

        private HttpURLConnection openConnection(String url) throws DownloadException {
            HttpURLConnection httpURLConnection = null;
            int status = -1;
            // Reads ringData.downSize directly, which equals run's initial startPos. For example,
            // downSize 40000 sends "bytes=40000-".
            int startPos = ringData.downSize;
            String hostName = "";
            String hostAddress = "";
            String ipAddresses = "";
            DDLog.d(TAG, "buildConnection, url = " + url);
            try {
                URL u = new URL(url);
                hostName = u.getHost();
                // The host lookups feed only the error report. An unknown host throws here, before
                // any connection is attempted.
                InetAddress[] addresses = InetAddress.getAllByName(hostName);
                for (InetAddress ip : addresses) {
                    ipAddresses = ipAddresses + (ip == null ? "unknown" : ip.getHostAddress());
                    ipAddresses = ipAddresses + ",";
                }
                InetAddress address = InetAddress.getByName(hostName);
                hostAddress = address.getHostAddress();
                httpURLConnection = (HttpURLConnection) u.openConnection();
                DDLog.d(TAG, "downloadSong(" + ringData.rid + "): conn = "
                        + httpURLConnection.toString());
                // 开始传输文件
                httpURLConnection.setRequestProperty("RANGE", "bytes="
                        + startPos + "-"); // 设置获取实体数据的范围
                httpURLConnection.connect();
                status = httpURLConnection.getResponseCode();
            } catch (UnknownHostException e) {
                DDLog.d(TAG, "downloadSong(" + ringData.rid + "): UnknownHostException!");
                reportConnectionError(url, hostAddress, ipAddresses, -1, Logger.getStackTraceString(e));
                throw new DownloadException(ERROR_UNKNOWN_HOST);
            } catch (IndexOutOfBoundsException e) {
                DDLog.d(TAG, "downloadSong(" + ringData.rid + "): IndexOutOfBoundsException!");
                reportConnectionError(url, hostAddress, ipAddresses, -1, Logger.getStackTraceString(e));
                throw new DownloadException(ERROR_URL_INDEX);
            } catch (MalformedURLException e) {
                DDLog.d(TAG, "downloadSong(" + ringData.rid + "): MalformedURLException!");
                reportConnectionError(url, hostAddress, ipAddresses, -1, Logger.getStackTraceString(e));
                throw new DownloadException(ERROR_UNKNOWN_HOST);
            } catch (IOException e) {
                DDLog.d(TAG, "downloadSong(" + ringData.rid + "): IOException!" + Logger.getStackTraceString(e));
                reportConnectionError(url, hostAddress, ipAddresses, -1, Logger.getStackTraceString(e));
                httpURLConnection = null;
            }
            DDLog.d(TAG, "downloadSong(" + ringData.rid + "): http status code = "
                    + status + "url = " + url);
            // Any real status outside 200 to 299, such as 404 or 500, is reported and turned into
            // a null return. Both 200 and 206 pass; run then uses the code to decide the write
            // offset.
            if (status < 200 || status >= 300) {
                // 协议错误
                if (status >= 0) {
                    DDLog.d(TAG, "downloadSong(" + ringData.rid + "): http status code error!");
                    reportConnectionError(url, hostAddress, ipAddresses, status, "status code error!");
                    httpURLConnection = null;
                }
            }
            return httpURLConnection;
        }

        /**
         * Counts a CONNECTION_ERROR statistics event for every failure. A 404 also sends the rid
         * and URL through HttpRequest.logDownloadErrorAsyc.
         */
        private void reportConnectionError(String url, String host, String ip, int errorcode, String details) {
            StatisticsHelper.onEvent(App.getContext(), "CONNECTION_ERROR");
            if (ringData != null && errorcode == 404) {
                HttpRequest.logDownloadErrorAsyc("rid:" + ringData.rid + " url:" + url);
            }
        }
    }
}
