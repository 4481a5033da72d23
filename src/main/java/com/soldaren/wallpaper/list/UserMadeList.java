/*
 * Keeps the user's own videos in one SQLite table and, while a video is still being produced,
 * shows that pending item in front of the stored ones. The schema in createTable, the column list
 * in insertData2DB and the cursor indices in loadFromDB must stay in the same column order. The
 * pending item is never written to the table. getListSize, getListData and the three remove
 * methods treat it as a virtual item at position 0 and shift the other positions by one, and
 * removing it cancels the recording through the slide-video service. Deleting entries also deletes
 * the video files their path fields point to.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.ConvertUtil;

import java.io.File;

public class UserMadeList extends DBList {
    private static final String TAG = "UserMadeList";
    /**
     * Table name shared by createTable, insertData2DB, removeFromDB and getTableName; changing it
     * leaves rows already stored under the old name unreachable.
     */
    private final String tableName = "wallpaper_melnodex_user_made_list";
    private final static String LIST_NAME = "我的制作";
    /**
     * Item still being encoded, held only in memory and never inserted into the table; while
     * non-null it occupies list position 0.
     */
    private VideoData encodingData;

    protected UserMadeList() {
        super(WallpaperListManager.LID_USER_MADE_LIST);
        cloudListType = UserListCloud.LIST_TYPE.NO_NEED_CLOUD;
    }

    /**
     * Replaces any previous pending item; the list size stays one larger until removeEncodingData
     * or one of the remove calls clears it.
     */
    public void addEncodingData(VideoData data) {
        this.encodingData = data;
    }

    @Override
    protected void clearDiskCache() {
        // Deletes the file behind each stored item, skipping null or empty paths; File.delete only
        // returns false on failure, and that result is ignored here.
        for (int i = 0; i < mData.size(); i++) {
            String filePath = ((VideoData) mData.get(i)).path;
            if (filePath != null && filePath.length() != 0) {
                new File(filePath).delete();
            }
        }
    }

    @Override
    protected void createTable() {
        // Locks on the shared TAG string constant, so table creation is serialized across all
        // instances of this class.
        synchronized (TAG) {
            // Without an open database, nothing is created and the method returns quietly.
            if (mDB == null) {
                return;
            }
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("CREATE TABLE IF NOT EXISTS ");
                sb.append(tableName);
                // Column order here fixes the cursor indices loadFromDB reads: id is 0, dataid 1,
                // path 2, and so on up to dissnum at 26.
                sb.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, ");
                sb.append("dataid INTEGER, ");
                sb.append("path VARCHAR, ");
                sb.append("url VARCHAR, ");
                sb.append("preview_url VARCHAR, ");
                sb.append("thumb_url VARCHAR, ");
                sb.append("duration INTEGER, ");
                sb.append("suid INTEGER, ");
                sb.append("user_pic_url VARCHAR, ");
                sb.append("uname VARCHAR, ");
                sb.append("user_token VARCHAR, ");
                sb.append("user_id VARCHAR, ");
                sb.append("upload_date VARCHAR, ");
                sb.append("size_in_byte INTEGER, ");
                sb.append("has_sound INTEGER, ");
                sb.append("webp_url VARCHAR, ");
                sb.append("intro VARCHAR, ");
                sb.append("source VARCHAR, ");
                sb.append("isnew INTEGER, ");
                sb.append("category INTEGER, ");
                sb.append("view_count INTEGER, ");
                sb.append("downnum INTEGER, ");
                sb.append("sharenum INTEGER, ");
                sb.append("set_count INTEGER, ");
                sb.append("commentnum INTEGER, ");
                sb.append("praisenum INTEGER, ");
                sb.append("dissnum INTEGER);");
                mDB.execSQL(sb.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void deleteDiskCache(BaseData data) {
        VideoData videoData = (VideoData) data;
        String filePath = videoData.path;
        if (filePath != null && filePath.length() != 0) {
            new File(filePath).delete();
        }
    }

    @Override
    public int getListSize() {
        // Example: 4 stored rows plus a pending item gives 5; with no pending item it gives 4.
        return encodingData != null ? super.getListSize() + 1 : super.getListSize();
    }

    @Override
    protected void insertData2DB(BaseData data) {
        // The cast throws ClassCastException for anything other than VideoData.
        VideoData videoData = (VideoData) data;
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ");
        sb.append(tableName);
        sb.append(" (");
        sb.append("dataid ,");
        sb.append("path ,");
        sb.append("url ,");
        sb.append("preview_url ,");
        sb.append("thumb_url ,");
        sb.append("duration ,");
        sb.append("suid ,");
        sb.append("user_pic_url ,");
        sb.append("uname ,");
        sb.append("user_token ,");
        sb.append("user_id ,");
        sb.append("upload_date ,");
        sb.append("size_in_byte ,");
        sb.append("has_sound ,");
        sb.append("webp_url ,");
        sb.append("intro ,");
        sb.append("source ,");
        sb.append("isnew ,");
        sb.append("category ,");
        sb.append("view_count ,");
        sb.append("downnum ,");
        sb.append("sharenum ,");
        sb.append("set_count ,");
        sb.append("commentnum ,");
        sb.append("praisenum ,");
        sb.append("dissnum)");
        sb.append(" VALUES (");
        sb.append(videoData.getDataid());
        sb.append(",");
        // Text values default from null to empty and are quoted by sqlEscapeString, so quotes
        // inside them cannot break the statement; numeric fields are appended as-is.
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.path, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.url, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.preview_url, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.thumb_url, "")));
        sb.append(",");
        sb.append(videoData.duration);
        sb.append(",");
        sb.append(videoData.suid);
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.user_pic_url, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.uname, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.user_token, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.user_id, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.upload_date, "")));
        sb.append(",");
        sb.append(videoData.size_in_byte);
        sb.append(",");
        // Stored as 1 or 0; loadFromDB turns any non-zero value back into true.
        sb.append(videoData.has_sound ? 1 : 0);
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.webp_url, "")));
        sb.append(",");
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.intro, "")));
        sb.append(",");
        // The from field is stored in the column named source.
        sb.append(DatabaseUtils.sqlEscapeString(ConvertUtil.convertToString(videoData.from, "")));
        sb.append(",");
        sb.append(videoData.isnew);
        sb.append(",");
        sb.append(videoData.category);
        sb.append(",");
        sb.append(videoData.view_count);
        sb.append(",");
        sb.append(videoData.downnum);
        sb.append(",");
        sb.append(videoData.sharenum);
        sb.append(",");
        sb.append(videoData.set_count);
        sb.append(",");
        sb.append(videoData.commentnum);
        sb.append(",");
        sb.append(videoData.praisenum);
        sb.append(",");
        sb.append(videoData.dissnum);
        sb.append(");");
        mDB.execSQL(sb.toString());
    }

    @Override
    protected BaseData loadFromDB(Cursor cursor) {
        // A null cursor gives null rather than an empty item.
        if (cursor == null) {
            return null;
        }
        VideoData videoData = new VideoData();
        // Index 0 is the autoincrement id and is not read back, so the fields start at dataid in
        // column 1.
        videoData.setDataid(cursor.getInt(1));
        videoData.path = ConvertUtil.convertToString(cursor.getString(2), "");
        videoData.url = ConvertUtil.convertToString(cursor.getString(3), "");
        videoData.preview_url = ConvertUtil.convertToString(cursor.getString(4), "");
        videoData.thumb_url = ConvertUtil.convertToString(cursor.getString(5), "");
        videoData.duration = cursor.getInt(6);
        videoData.suid = cursor.getInt(7);
        videoData.user_pic_url = ConvertUtil.convertToString(cursor.getString(8), "");
        videoData.uname = ConvertUtil.convertToString(cursor.getString(9), "");
        videoData.user_token = ConvertUtil.convertToString(cursor.getString(10), "");
        videoData.user_id = ConvertUtil.convertToString(cursor.getString(11), "");
        videoData.upload_date = ConvertUtil.convertToString(cursor.getString(12), "");
        videoData.size_in_byte = cursor.getInt(13);
        videoData.has_sound = cursor.getInt(14) != 0;
        videoData.webp_url = ConvertUtil.convertToString(cursor.getString(15), "");
        videoData.intro = ConvertUtil.convertToString(cursor.getString(16), "");
        videoData.from = ConvertUtil.convertToString(cursor.getString(17), "");
        videoData.isnew = cursor.getInt(18);
        videoData.category = cursor.getInt(19);
        videoData.view_count = cursor.getInt(20);
        videoData.downnum = cursor.getInt(21);
        videoData.sharenum = cursor.getInt(22);
        videoData.set_count = cursor.getInt(23);
        videoData.commentnum = cursor.getInt(24);
        videoData.praisenum = cursor.getInt(25);
        videoData.dissnum = cursor.getInt(26);
        return videoData;
    }

    @Override
    public void remove(int pos, boolean userOp) {
        // Position 0 is the pending item: the recording is cancelled and the item dropped, with no
        // stored row touched. Any other position is shifted down by one before being passed on,
        // e.g. pos 3 becomes 2.
        if (encodingData != null) {
            if (pos == 0) {
                SlideVideoComponent.Ins.service().cancelRecord();
                removeEncodingData();
                return;
            } else {
                pos--;
            }
        }
        super.remove(pos, userOp);
    }

    @Override
    public void removeAll(boolean userOp) {
        // Clearing everything also cancels a recording in progress before the stored items are
        // removed.
        if (encodingData != null) {
            SlideVideoComponent.Ins.service().cancelRecord();
            removeEncodingData();
        }
        super.removeAll(userOp);
    }

    @Override
    public void removeById(int id, boolean userOp) {
        // When the id matches the pending item, only that item is dropped and no stored row with
        // the same dataid is removed.
        if (encodingData != null && encodingData.getDataid() == id) {
            SlideVideoComponent.Ins.service().cancelRecord();
            removeEncodingData();
            return;
        }
        super.removeById(id, userOp);
    }

    public void removeEncodingData() {
        encodingData = null;
    }

    /**
     * Deletes every row carrying this dataid, so duplicate rows go together.
     */
    @Override
    protected void removeFromDB(int dataid) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(tableName);
        sb.append(" where dataid=");
        sb.append(dataid);
        mDB.execSQL(sb.toString());
    }

    @Override
    public BaseData getListData(int pos) {
        // Position 0 returns the pending item. Other positions are counted from the end of mData,
        // newest stored item first. Example: 3 stored items plus a pending one, pos 1 becomes 0
        // and maps to index 3-1-0 = 2, the last element. If mData is null, pos is passed on
        // unchanged.
        if (encodingData != null) {
            if (pos == 0) {
                return encodingData;
            } else {
                pos--;
            }
        }
        return super.getListData(mData == null ? pos : (mData.size() - 1) - pos);
    }

    @Override
    public String getListName() {
        return LIST_NAME;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }
}
