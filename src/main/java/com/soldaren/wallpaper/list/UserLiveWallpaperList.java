/*
 * Stores the user's live wallpaper list (VideoData entries) in a local SQLite table through the
 * DBList hooks: table creation, row insert, cursor load and delete by data id. The constructor
 * tags the list with LIVEWALLPAPER_LIST, which links it to the cloud merge in UserListCloud.
 * Schema version 2 added five columns (downnum, sharenum, path, uname, suid). Insert and load both
 * fall back to the older 22-column layout when those columns are missing. Reads reverse the stored
 * order, so position 0 is the last entry in mData.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;

import java.util.HashMap;

public class UserLiveWallpaperList extends DBList {
    /**
     * Also serves as the lock object in createTable.
     */
    private static final String TAG = "UserLiveWallpaperList";

    /**
     * Shared by createTable, onUpgrade, the insert and delete statements, and getTableName.
     */
    public static final String TABLE_NAME = "wallpaper_melnodex_user_video_list";

    public UserLiveWallpaperList() {
        super(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
        // Tells cloud sync which server-side list mirrors this table.
        cloudListType = UserListCloud.LIST_TYPE.LIVEWALLPAPER_LIST;
    }

    /**
     * Static hook meant for the database helper. Only oldVersion below 2 does anything, and
     * newVersion is not read. The five ALTERs run one at a time, so if one throws (for example, a
     * column that already exists) the later ones are skipped. The failure is reported as a
     * statistics event carrying the exception message.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 向数据库中添加新增字段: downnum, sharenum, path, uname, suid
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD downnum INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD sharenum INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD path VARCHAR");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD uname VARCHAR");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD suid INTEGER");
            } catch (Exception e) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("DATABASE_UPGRADE_MYLIVEWALLPAPERLIST_FAILED", e.getMessage());
                StatisticsHelper.onEvent(
                        CommonUtils.getAppContext(), "DATABASE_UPGRADE_MYLIVEWALLPAPERLIST_FAILED", map);
            }
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void createTable() {
        DDLog.d(TAG, "UserLiveWallpaperList CreateTable begins.");
        // With mDB null nothing is created; SQLException is only printed.
        synchronized (TAG) {
            if (mDB != null) {
                try {
                    // IF NOT EXISTS makes repeat calls harmless. Column order matters: loadFromDB
                    // reads by position, with the autoincrement id at 0, livewallpaperid at 1 and
                    // suid at 27.
                    mDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "livewallpaperid INTEGER, " +
                            "name VARCHAR, " +
                            "author VARCHAR, " +
                            "uploader VARCHAR, " +
                            "url VARCHAR," +
                            "preview_url VARCHAR, " +
                            "thumb_url VARCHAR, " +
                            "webp_url VARCHAR, " +
                            "has_sound VARCHAR, " +
                            "intro VARCHAR, " +
                            "size_in_byte INTEGER, " +
                            "category INTEGER, " +
                            "view_count INTEGER, " +
                            "set_count INTEGER, " +
                            "praisenum INTEGER, " +
                            "upload_date VARCHAR, " +
                            "user_token VARCHAR, " +
                            "user_id VARCHAR, " +
                            "user_pic_url VARCHAR, " +
                            "duration INTEGER, " +
                            "source VARCHAR, " +
                            "isnew INTEGER, " +
                            "downnum INTEGER, " +
                            "sharenum INTEGER, " +
                            "path VARCHAR, " +
                            "uname VARCHAR, " +
                            "suid INTEGER);"
                    );
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        DDLog.d(TAG, "CreateTable ends.");
    }

    // 数据插入数据库
    @Override
    protected void insertData2DB(BaseData data) {
        // A non-VideoData argument throws ClassCastException here, outside both try blocks.
        VideoData video = (VideoData) data;

        try {
            // Text values are quoted with DatabaseUtils.sqlEscapeString; numbers are concatenated
            // directly. has_sound is stored as text (default "true" via convertToString), and null
            // path or uname become empty strings.
            String cmd = "insert into " + TABLE_NAME +
                    "(livewallpaperid, name, author, uploader, url, preview_url, thumb_url, webp_url, has_sound, intro, size_in_byte,"
                    + " category, view_count, set_count, praisenum, upload_date, user_token, user_id, user_pic_url, duration, source, isnew, downnum, sharenum, path, uname, suid)"
                    + "VALUES " +
                    "(" +
                    video.getDataid() + "," +
                    DatabaseUtils.sqlEscapeString(video.getName()) + "," +
                    DatabaseUtils.sqlEscapeString(video.getAuthor()) + "," +
                    DatabaseUtils.sqlEscapeString(video.getUploader()) + "," +
                    DatabaseUtils.sqlEscapeString(video.url) + "," +
                    DatabaseUtils.sqlEscapeString(video.preview_url) + "," +
                    DatabaseUtils.sqlEscapeString(video.thumb_url) + "," +
                    DatabaseUtils.sqlEscapeString(video.webp_url) + "," +
                    DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(video.has_sound, "true")) + "," +
                    DatabaseUtils.sqlEscapeString(video.intro) + "," +
                    video.size_in_byte + "," +
                    video.category + "," +
                    video.view_count + "," +
                    video.set_count + "," +
                    video.praisenum + "," +
                    DatabaseUtils.sqlEscapeString(video.upload_date) + "," +
                    DatabaseUtils.sqlEscapeString(video.user_token) + "," +
                    DatabaseUtils.sqlEscapeString(video.user_id) + "," +
                    DatabaseUtils.sqlEscapeString(video.user_pic_url) + "," +
                    video.duration + "," +
                    DatabaseUtils.sqlEscapeString(video.from) + "," +
                    video.isnew + ","
                    + video.downnum + ","
                    + video.sharenum + ","
                    + DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(video.path,"")) + ","
                    + DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(video.uname,"")) + ","
                    + video.suid
                    + ");";

            DDLog.d(TAG, "addalbum2userlist, sql = " + cmd);
            mDB.execSQL(cmd);
        } catch (Exception e) {
            // 新字段不存在时，退回到旧表结构插入
            try {
                // Used when the first insert throws, e.g. on a table that still lacks the version
                // 2 columns. The insert omits those five fields, and a second failure is only
                // logged, so the entry is not persisted.
                String cmd = "insert into " + TABLE_NAME +
                        "(livewallpaperid, name, author, uploader, url, preview_url, thumb_url, webp_url, has_sound, intro, size_in_byte,"
                        + " category, view_count, set_count, praisenum, upload_date, user_token, user_id, user_pic_url, duration, source, isnew)"
                        + "VALUES " +
                        "(" +
                        video.getDataid() + "," +
                        DatabaseUtils.sqlEscapeString(video.getName()) + "," +
                        DatabaseUtils.sqlEscapeString(video.getAuthor()) + "," +
                        DatabaseUtils.sqlEscapeString(video.getUploader()) + "," +
                        DatabaseUtils.sqlEscapeString(video.url) + "," +
                        DatabaseUtils.sqlEscapeString(video.preview_url) + "," +
                        DatabaseUtils.sqlEscapeString(video.thumb_url) + "," +
                        DatabaseUtils.sqlEscapeString(video.webp_url) + "," +
                        DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(video.has_sound, "true")) + "," +
                        DatabaseUtils.sqlEscapeString(video.intro) + "," +
                        video.size_in_byte + "," +
                        video.category + "," +
                        video.view_count + "," +
                        video.set_count + "," +
                        video.praisenum + "," +
                        DatabaseUtils.sqlEscapeString(video.upload_date) + "," +
                        DatabaseUtils.sqlEscapeString(video.user_token) + "," +
                        DatabaseUtils.sqlEscapeString(video.user_id) + "," +
                        DatabaseUtils.sqlEscapeString(video.user_pic_url) + "," +
                        video.duration + "," +
                        DatabaseUtils.sqlEscapeString(video.from) + "," +
                        video.isnew
                        + ");";

                DDLog.d(TAG, "addalbum2userlist, sql = " + cmd);
                mDB.execSQL(cmd);
            } catch (Exception e2) {
                DDLog.e(TAG, "insertData2DB: " + e2.getMessage());
            }
        }
    }

    // 从数据库中读取list
    @Override
    protected BaseData loadFromDB(Cursor cursor) {
        // A null cursor yields null, not an empty VideoData.
        if (cursor == null) {
            return null;
        }
        VideoData data = new VideoData();
        // Index starts at 1 to skip the autoincrement row id; columns 1 to 22 are read in creation
        // order, ending with isnew.
        int i = 1;
        data.setDataid(cursor.getInt(i++));
        data.setName(cursor.getString(i++));
        data.setAuthor(cursor.getString(i++));
        data.setUploader(cursor.getString(i++));
        data.url = cursor.getString(i++);
        data.preview_url = cursor.getString(i++);
        data.thumb_url = cursor.getString(i++);
        data.webp_url = cursor.getString(i++);
        // The has_sound text is turned back into a boolean, defaulting to true, matching how
        // insertData2DB wrote it.
        data.has_sound = ConvertUtil.convertToBoolean(cursor.getString(i++), true);
        data.intro = cursor.getString(i++);
        data.size_in_byte = cursor.getInt(i++);
        data.category = cursor.getInt(i++);
        data.view_count = cursor.getInt(i++);
        data.set_count = cursor.getInt(i++);
        data.praisenum = cursor.getInt(i++);
        data.upload_date= cursor.getString(i++);
        data.user_token = cursor.getString(i++);
        data.user_id = cursor.getString(i++);
        data.user_pic_url = cursor.getString(i++);
        data.duration = cursor.getInt(i++);
        data.from = cursor.getString(i++);
        data.isnew = cursor.getInt(i++);

        // Columns 23 to 27 exist only after the version 2 upgrade. If any read here throws, all
        // five fields are reset to 0 or "", including those already read.
        try {
            data.downnum = cursor.getInt(i++);
            data.sharenum = cursor.getInt(i++);
            data.path = cursor.getString(i++);
            data.uname = cursor.getString(i++);
            data.suid = cursor.getInt(i++);
        } catch (Exception e) {
            data.downnum = 0;
            data.sharenum = 0;
            data.path = "";
            data.uname = "";
            data.suid = 0;
        }

        return data;
    }

    @Override
    protected void removeFromDB(int id) {
        // Matches livewallpaperid, the data id, not the row id, so every row carrying that data id
        // is removed.
        String cmd = "delete from " + TABLE_NAME +
                " where livewallpaperid=" + id;
        mDB.execSQL(cmd);
    }

    /**
     * This list keeps no disk cache, so clearing is a no-op.
     */
    @Override
    protected void clearDiskCache() {
        return;
    }

    /**
     * No per-entry disk cache exists, so nothing is deleted.
     */
    @Override
    protected void deleteDiskCache(BaseData data) {
        return;
    }

    /**
     * Fixed title shown for this list.
     */
    @Override
    public String getListName() {
        return "我的视频桌面";
    }

    // 列表按倒序返回，最新加入的在最前
    @Override
    public VideoData getListData(int position) {
        // Maps a display position to a storage index in reverse, e.g. size 5 and position 0 give
        // index 4. With mData null, the position is passed through unchanged.
        int index;
        if (mData != null) {
            index = mData.size() - 1 - position;
        } else {
            index = position;
        }
        return (VideoData)super.getListData(index);
    }
}
