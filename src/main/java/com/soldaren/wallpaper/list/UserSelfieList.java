/*
 * Keeps the user's selfies, both images and videos, as rows of one SQLite table, filling in the
 * table hooks that the DBList base class calls. createTable defines the column order,
 * insertData2DB writes rows in that order, and loadFromDB reads them back by position. The objtype
 * column tells the two kinds apart: 0 for WallpaperData and 1 for VideoData. Each row fills every
 * column, and the columns a type does not use get empty strings or zeros. Clearing the list leaves
 * files on disk, while removing a single item can delete its local file.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.io.File;

/**
 * 自拍列表，保存在数据库中，可同时存放图片(objtype=0)和视频(objtype=1)
 */

public class UserSelfieList extends DBList {
    /**
     * An instance field, not a static one; every SQL statement in this class and getTableName use
     * it.
     */
    protected final String TABLE_NAME = "wallpaper_melnodex_selfie_list";
    private static final String TAG = "UserSelfieList";

    public UserSelfieList() {
        // Registers under the selfie list id and marks the list as needing no cloud sync.
        super(WallpaperListManager.LID_USER_SELFIE_LIST);
        cloudListType = UserListCloud.LIST_TYPE.NO_NEED_CLOUD;
    }

    /**
     * 显示为“我的自拍”
     */
    @Override
    public String getListName() {
        return "我的自拍";
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    protected void createTable() {
        // 创建自拍表
        synchronized ("UserSelfieList") {
            if (mDB != null) {
                try {
                    // IF NOT EXISTS lets this run on every start without error. The column order
                    // here is the one loadFromDB reads by index (id 0, objtype 1, rid 2 … res_from
                    // 28), so a new column must be appended at the end and added to both inserts.
                    mDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT, objtype INTEGER, rid INTEGER, " +
                            "name VARCHAR, author VARCHAR, url VARCHAR, " +
                            "thumb_url VARCHAR, path VARCHAR, uploader VARCHAR, " +
                            "down_count INTEGER, isnew INTEGER, tag_words VARCHAR, " +
                            "width INTEGER, height INTEGER, category INTEGER, " +
                            "size_in_byte INTEGER, " +
                            // WallpaperData
                            "current_in_use INTEGER, " +
                            // VideoData独有字段
                            "preview_url VARCHAR, webp_url VARCHAR, has_sound INTEGER, " +
                            "viewnum INTEGER, setnum INTEGER, praisenum INTEGER, " +
                            "date VARCHAR, utoken VARCHAR, uid VARCHAR, " +
                            "upic_url VARCHAR, " +
                            "duration INTEGER, " +
                            "res_from VARCHAR" +
                            ");");
                } catch (SQLException sqle) {
                    // A failed CREATE is only printed, so later statements can fail on a missing
                    // table.
                    sqle.printStackTrace();
                }
            }
        }
        DDLog.d(TAG, "CreateTable ends.");
    }

    /**
     * Clearing the list keeps every local image and video file; only deleteDiskCache removes a
     * file.
     */
    protected void clearDiskCache() {
        // 不删除任何本地文件
    }

    /**
     * 删除图片或视频的本地文件
     */
    protected void deleteDiskCache(BaseData delelteData) {
        // A null item has no file, so there is nothing to delete.
        if (delelteData == null) {
            return;
        }

        // Images keep their file in localPath and videos in path. Other BaseData subtypes delete
        // nothing, and the boolean from File.delete is ignored, so a file that is already missing
        // is not an error.
        if (delelteData instanceof WallpaperData) {
            String localPath = ((WallpaperData) delelteData).localPath;
            if (localPath != null && localPath.length() != 0) {
                File file = new File(localPath);
                file.delete();
            }
        } else if (delelteData instanceof VideoData) {
            String localPath = ((VideoData) delelteData).path;
            if (localPath != null && localPath.length() != 0) {
                File file = new File(localPath);
                file.delete();
            }
        }
    }

    /**
     * Builds one literal INSERT statement. Each string goes through DatabaseUtils.sqlEscapeString,
     * which quotes it and doubles inner quotes, so a name like O'Neil becomes 'O''Neil'. Null
     * input and other subtypes insert nothing.
     */
    protected void insertData2DB(BaseData data) {
        if (data == null) {
            return;
        }

        String sql;
        if (data instanceof WallpaperData) {
            WallpaperData wallpaper = (WallpaperData) data;
            // Image row: objtype 0 and booleans stored as 1/0. The twelve video-only columns get
            // empty strings or 0, so the row has the same shape as a video row.
            sql = "insert into " + TABLE_NAME + " (objtype, rid, name, " +
                    "author, url, thumb_url, path, uploader, down_count, isnew, " +
                    "tag_words, width, height, category, size_in_byte, current_in_use, " +
                    "preview_url, webp_url, has_sound, viewnum, setnum, praisenum, " +
                    "date, utoken, uid, upic_url, duration, res_from)" +
                    "VALUES (" + 0 + "," + wallpaper.getDataid() + ","
                    + DatabaseUtils.sqlEscapeString(wallpaper.getName()) + ","
                    + DatabaseUtils.sqlEscapeString(wallpaper.getAuthor()) + ","
                    + DatabaseUtils.sqlEscapeString(wallpaper.url) + ","
                    + DatabaseUtils.sqlEscapeString(wallpaper.thumblink) + ","
                    + DatabaseUtils.sqlEscapeString(wallpaper.localPath) + ","
                    + DatabaseUtils.sqlEscapeString(wallpaper.getUploader()) + "," + wallpaper.downnum
                    + "," + (wallpaper.isnew ? "1" : "0") + ","
                    + DatabaseUtils.sqlEscapeString(wallpaper.tag_words) + "," + wallpaper.width + ","
                    + wallpaper.height + "," + wallpaper.category + "," + wallpaper.size_in_byte + ","
                    + (wallpaper.isuse ? "1" : "0") + ","
                    + DatabaseUtils.sqlEscapeString("") + ","
                    + DatabaseUtils.sqlEscapeString("") + ","
                    + "0,0,0,0,"
                    + DatabaseUtils.sqlEscapeString("") + ","
                    + DatabaseUtils.sqlEscapeString("") + ","
                    + DatabaseUtils.sqlEscapeString("") + ","
                    + DatabaseUtils.sqlEscapeString("") + ","
                    + "0,"
                    + DatabaseUtils.sqlEscapeString("")
                    + ");";
            // No catch here, so an SQL failure goes back to the caller.
            mDB.execSQL(sql);

        } else if (data instanceof VideoData) {
            VideoData videodata = (VideoData) data;
            // Video row: objtype 1. down_count, width, height and current_in_use are written as 0.
            // isnew is written as the int stored in VideoData, intro goes into tag_words, and
            // upload_date, user_token, user_id and user_pic_url go into date, utoken, uid and
            // upic_url.
            sql = "insert into " + TABLE_NAME + " (objtype, rid, name, " +
                    "author, url, thumb_url, path, uploader, down_count, isnew, " +
                    "tag_words, width, height, category, size_in_byte, current_in_use, " +
                    "preview_url, webp_url, has_sound, viewnum, setnum, praisenum, " +
                    "date, utoken, uid, upic_url, duration, res_from)" +
                    "VALUES (" + 1 + "," + videodata.getDataid() + "," +
                    DatabaseUtils.sqlEscapeString(videodata.getName()) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.getAuthor()) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.url) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.thumb_url) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.path) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.getUploader()) + "," +
                    "0," + // down_count
                    videodata.isnew + "," + // isnew
                    DatabaseUtils.sqlEscapeString(videodata.intro) + "," +
                    "0,0," + videodata.category + "," + videodata.size_in_byte + "," +
                    "0," + // current_in_use
                    DatabaseUtils.sqlEscapeString(videodata.preview_url) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.webp_url) + "," +
                    (videodata.has_sound ? "1" : "0") + "," +
                    videodata.view_count + "," + videodata.set_count + "," +
                    videodata.praisenum + "," +
                    DatabaseUtils.sqlEscapeString(videodata.upload_date) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.user_token) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.user_id) + "," +
                    DatabaseUtils.sqlEscapeString(videodata.user_pic_url) + "," +
                    videodata.duration + "," +
                    DatabaseUtils.sqlEscapeString(videodata.from) +
                    ");";
            mDB.execSQL(sql);
        }
    }

    /**
     * Reads the current cursor row by column position, so the cursor must return the table's
     * columns in CREATE order.
     */
    protected BaseData loadFromDB(Cursor cursor) {
        BaseData data = null;
        if (cursor == null) {
            return null;
        }

        // Column 1 (objtype) picks the model type; any value other than 0 or 1 leaves data null
        // and returns null.
        int objType = cursor.getInt(1);
        if (objType == 0) {
            WallpaperData wallpaper = new WallpaperData();
            wallpaper.setDataid(cursor.getInt(2));
            wallpaper.setName(cursor.getString(3));
            wallpaper.setAuthor(cursor.getString(4));
            wallpaper.url = cursor.getString(5);
            wallpaper.thumblink = cursor.getString(6);
            wallpaper.localPath = cursor.getString(7);
            wallpaper.setUploader(cursor.getString(8));
            wallpaper.downnum = cursor.getInt(9);
            // Only a stored 1 reads back as true; 0 or any other value gives false.
            wallpaper.isnew = (cursor.getInt(10) == 1 ? true : false);
            wallpaper.tag_words = cursor.getString(11);
            wallpaper.width = cursor.getInt(12);
            wallpaper.height = cursor.getInt(13);
            wallpaper.category = cursor.getInt(14);
            wallpaper.size_in_byte = cursor.getInt(15);
            wallpaper.isuse = (cursor.getInt(16) == 1 ? true : false);
            data = wallpaper;

        } else if (objType == 1) {
            VideoData videodata = new VideoData();
            int index;
            videodata.setDataid(cursor.getInt(2));
            videodata.setName(cursor.getString(3));
            videodata.setAuthor(cursor.getString(4));
            videodata.url = cursor.getString(5);
            videodata.thumb_url = cursor.getString(6);
            videodata.path = cursor.getString(7);
            videodata.setUploader(cursor.getString(8));
            // VideoData keeps isnew as an int, so the stored value comes back unchanged rather
            // than as a boolean.
            videodata.isnew = cursor.getInt(10);
            videodata.intro = cursor.getString(11);
            // index 12,13 == width,height，不使用
            videodata.category = cursor.getInt(14);
            videodata.size_in_byte = cursor.getInt(15);
            // index 16 -- current_in_use(wallpaper专用)，不使用
            index = 17;
            videodata.preview_url = cursor.getString(index++);
            videodata.webp_url = cursor.getString(index++);
            videodata.has_sound = (cursor.getInt(index++) == 1 ? true : false);
            videodata.view_count = cursor.getInt(index++);
            videodata.set_count = cursor.getInt(index++);
            videodata.praisenum = cursor.getInt(index++);
            videodata.upload_date = cursor.getString(index++);
            videodata.user_token = cursor.getString(index++);
            videodata.user_id = cursor.getString(index++);
            videodata.user_pic_url = cursor.getString(index++);
            videodata.duration = cursor.getInt(index++);
            videodata.from = cursor.getString(index++);
            data = videodata;
        }

        return data;
    }

    protected void removeFromDB(int id) {
        String sql;
        // Matches on rid, the resource id, not the row id, so every row with that rid is deleted,
        // whether image or video.
        sql = "delete from " + TABLE_NAME + " where rid=" + id;
        mDB.execSQL(sql);
    }
}
