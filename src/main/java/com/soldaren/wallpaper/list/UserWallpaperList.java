/*
 * Keeps the user's local wallpaper images as rows of one SQLite table through the DBList hooks,
 * plus the id of the wallpaper currently set. That id lives in SharedPreferences and is cached in
 * a field from construction on. setCurrentWallpaperID and updateLocalPath change state and then
 * call dispatchListener(-1). Items read and written here are WallpaperData, and getListData hands
 * them out in reverse order.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 用户的本地壁纸列表，保存在数据库中
 */

public class UserWallpaperList extends DBList {
    protected final String TABLE_NAME = "wallpaper_melnodex_user_list";
    private static final String TAG = "UserWallpaperList";
    /**
     * Cached copy of the saved preference, or -1 when none has been saved.
     */
    private int currentWallpaperId;
    // 当前设置的壁纸资源ID在SharedPreferences中的键
    public static final String PREF_WALLPAPER_RESOURCE_ID = "pref_wallpaper_resource_id";

    public UserWallpaperList() {
        super(WallpaperListManager.LID_USER_IMAGE_LIST);
        // Marked as a picture list for cloud sync.
        cloudListType = UserListCloud.LIST_TYPE.PIC_LIST;

        // 获取设置好的壁纸ID
        currentWallpaperId = SPUtil.loadPrefInt(CommonUtils.getAppContext(),
                PREF_WALLPAPER_RESOURCE_ID, -1);
    }

    public String getListName() {
        return "我的图片";
    }

    protected String getTableName() {
        return TABLE_NAME;
    }


    protected void clearDiskCache() {
        // Every entry in mData must be a WallpaperData, or the cast throws. Only the files are
        // deleted here; mData and the table are left untouched.
        for (int i = 0; i < mData.size(); i++) {
            WallpaperData favorateItem = (WallpaperData) mData.get(i);
            String localPath = favorateItem.localPath;
            DDLog.d(TAG, "delete favorate file: " + localPath);
            if (localPath != null && localPath.length() != 0) {
                File file = new File(localPath);
                file.delete();
            }
            DDLog.d(TAG, "remove the file from user list.");
        }
    }

    protected void createTable() {
        DDLog.d(TAG, "DownloadManager CreateTable begins.");
        // 创建本地壁纸表
        synchronized ("UserWallpaperList") {
            if (mDB != null) {
                try {
                    // Column order must match the indices in loadFromDB: id 0, imageid 1 …
                    // current_in_use 15.
                    mDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT, imageid INTEGER, name VARCHAR, " +
                            "author VARCHAR, url VARCHAR, thumb_url VARCHAR, path VARCHAR, uploader VARCHAR, " +
                            "down_count INTEGER, isnew INTEGER, tag_words VARCHAR, " +
                            "width INTEGER, height INTEGER, category INTEGER, size_in_bytes INTEGER, " +
                            "current_in_use INTEGER" +
                            ");");
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
            }
        }
        DDLog.d(TAG, "CreateTable ends.");
    }

    protected void deleteDiskCache(BaseData delelteData) {
        // The argument must be a WallpaperData; the boolean from File.delete is ignored.
        String localPath = ((WallpaperData) delelteData).localPath;
        DDLog.d(TAG, "delete favorate file: " + localPath);
        if (localPath != null && localPath.length() != 0) {
            File file = new File(localPath);
            file.delete();
        }
    }

    public int getCurrentWallpaperID() {
        return currentWallpaperId;
    }

    protected void insertData2DB(BaseData data) {
        WallpaperData favorateItem = (WallpaperData) data;
        String sql = "insert into " + TABLE_NAME + " (imageid, name, " +
                "author, url, thumb_url, path, uploader, down_count, isnew, " +
                "tag_words, width, height, category, size_in_bytes, current_in_use)" +
                "VALUES (" + favorateItem.getDataid() + "," + DatabaseUtils.sqlEscapeString(favorateItem.getName()) + ","
                + DatabaseUtils.sqlEscapeString(favorateItem.getAuthor()) + "," + DatabaseUtils.sqlEscapeString(favorateItem.url) + ","
                + DatabaseUtils.sqlEscapeString(favorateItem.thumblink) + "," + DatabaseUtils.sqlEscapeString(
                favorateItem.localPath) + "," + DatabaseUtils.sqlEscapeString(favorateItem.getUploader()) + ","
                + ((favorateItem.downnum == 0) ? (int) ((Math.random() * 901) + 100) : favorateItem.downnum) + ","
                + (favorateItem.isnew ? "1" : "0") + "," + DatabaseUtils.sqlEscapeString(favorateItem.tag_words) + "," +
                favorateItem.width + "," + favorateItem.height + "," + favorateItem.category + "," +
                favorateItem.size_in_byte + "," + (favorateItem.isuse ? "1" : "0") + ");";

        DDLog.d(TAG, "add2userlist, sql = " + sql);
        // No catch here, so an SQL failure goes back to the caller.
        mDB.execSQL(sql);
    }

    protected BaseData loadFromDB(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        WallpaperData favorateItem = new WallpaperData();
        // Reads by position from column 1 on; column 0, the row id, is skipped.
        favorateItem.setDataid(cursor.getInt(1));
        favorateItem.setName(cursor.getString(2));
        favorateItem.setAuthor(cursor.getString(3));
        favorateItem.url = cursor.getString(4);
        favorateItem.thumblink = cursor.getString(5);
        favorateItem.localPath = cursor.getString(6);
        favorateItem.setUploader(cursor.getString(7));
        favorateItem.downnum = cursor.getInt(8);
        favorateItem.isnew = (cursor.getInt(9) == 1 ? true : false);
        favorateItem.tag_words = cursor.getString(10);
        favorateItem.width = cursor.getInt(11);
        favorateItem.height = cursor.getInt(12);
        favorateItem.category = cursor.getInt(13);
        favorateItem.size_in_byte = cursor.getInt(14);
        favorateItem.isuse = (cursor.getInt(15) == 1 ? true : false);

        return favorateItem;
    }

    protected void removeFromDB(int id) {
        String sql;
        // Deletes every row with this imageid.
        sql = "delete from " + TABLE_NAME + " where imageid=" + id;
        mDB.execSQL(sql);
    }

    /**
     * 设置当前的壁纸资源
     */
    public void setCurrentWallpaperID(int id) {
        // Setting the same id again neither writes the preference nor notifies listeners.
        if (id != currentWallpaperId) {

            SPUtil.savePrefInt(CommonUtils.getAppContext(), PREF_WALLPAPER_RESOURCE_ID, id);
            this.currentWallpaperId = id;
            // The new id is saved and cached before listeners are notified, so they read the new
            // value.
            dispatchListener(-1);
        }
    }

    /**
     * 对于本地缓存的壁纸，更新其本地路径
     */
    public void updateLocalPath(int wallpaperdataid, String path) {
        for (int i = 0; i < mData.size(); i++) {
            WallpaperData wallpaper = (WallpaperData) mData.get(i);
            if (wallpaperdataid == wallpaper.getDataid()) {
                DDLog.d(TAG, "updateLocalPath, path = " + path);
                // 更新到缓存数据
                wallpaper.localPath = path;
                // Only the first cached item with this id is updated.
                break;
            }
        }

        // 更新到数据库
        String sql = "update " + TABLE_NAME + " set path=" + DatabaseUtils.sqlEscapeString(path) +
                " where imageid=" + wallpaperdataid;
        DDLog.d(TAG, "updateLocalPath, sql = " + sql);
        // An SQLiteException is swallowed so listeners are still notified below.
        try {
            mDB.execSQL(sql);
        } catch (SQLiteException ignored) {

        }

        dispatchListener(-1);
    }

    // 显示壁纸时逆序
    @Override
    public BaseData getListData(int pos) {
        int index = pos;
        if (mData != null) {
            // Maps positions from the end: with 5 items, pos 0 reads index 4 and pos 4 reads index
            // 0. When mData is null, pos is passed on unchanged.
            index = mData.size() - 1 - pos;
        }
        return super.getListData(index);
    }
}
