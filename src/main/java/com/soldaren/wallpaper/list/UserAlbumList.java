/*
 * Stores the user's saved albums in a local SQLite table through DBList, one AlbumData per row
 * with up to twelve thumbnail links. insertData2DB and loadFromDB first try the twelve-thumbnail
 * column layout. If that throws, they fall back to a layout with four thumbnail columns, which the
 * existing comments mark as the table with fewer fields. getListData reverses indices, so index 0
 * is the last item in mData. Both disk-cache hooks do nothing.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;

public class UserAlbumList extends DBList{
	private static final String TAG = "UserAlbumList";

	protected final String TABLE_NAME = "wallpaper_melnodex_user_album_list";
	public UserAlbumList () {
		super(WallpaperListManager.LID_USER_ALBUM_LIST);
		// Tags this list as the album type for the inherited cloud sync.
		cloudListType = UserListCloud.LIST_TYPE.ALBUM_LIST;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void createTable() {
		String sCreateTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +  
				" (id INTEGER PRIMARY KEY AUTOINCREMENT, albumid INTEGER, name VARCHAR, author VARCHAR, " +
				"thumb_url1 VARCHAR, thumb_url2 VARCHAR, thumb_url3 VARCHAR, thumb_url4 VARCHAR, " +
				"thumb_url5 VARCHAR, thumb_url6 VARCHAR, thumb_url7 VARCHAR, thumb_url8 VARCHAR, " +
				"thumb_url9 VARCHAR, thumb_url10 VARCHAR, thumb_url11 VARCHAR, thumb_url12 VARCHAR, " +
				"intro VARCHAR, uploader VARCHAR, pic_count INTEGER, date VARCHAR);";
		DDLog.d(TAG, "UserAlbumList CreateTable begins.");
		// TAG is one static string, so this lock serializes table creation across all instances.
		// With no database open, nothing happens.
		synchronized (TAG) {
			if (null != mDB) {
				try {
					mDB.execSQL(sCreateTableSql);
				} catch (SQLException throwable) {
					throwable.printStackTrace();
				}
			}
		}
		DDLog.d(TAG, "CreateTable ends.");
	}

	@Override
	protected void insertData2DB(BaseData md) {
		// The cast sits outside the try, so a non-album item throws instead of falling back to the
		// shorter insert.
		AlbumData data = (AlbumData)md;
		try {
			// Strings are quoted by sqlEscapeString; the album id and picture count are numbers
			// concatenated unquoted.
			String sql = "insert into " + TABLE_NAME
					+ "(albumid, name, author, thumb_url1, thumb_url2, thumb_url3, thumb_url4, thumb_url5, "
					+ "thumb_url6, thumb_url7, thumb_url8, thumb_url9, thumb_url10, thumb_url11, thumb_url12, "
					+ "intro, uploader, pic_count, date)"
					+ "VALUES (" +
					+ data.getDataid() + ","
					+ DatabaseUtils.sqlEscapeString(data.getName()) + ","
					+ DatabaseUtils.sqlEscapeString(data.getAuthor()) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink1) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink2) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink3) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink4) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink5) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink6) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink7) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink8) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink9) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink10) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink11) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink12) + ","
					+ DatabaseUtils.sqlEscapeString(data.intro) + ","
					+ DatabaseUtils.sqlEscapeString(data.getUploader()) + ","
					+ data.count + ","
					+ DatabaseUtils.sqlEscapeString(data.date) + ");";
			DDLog.d(TAG, "addalbum2userlist, sql = " + sql);
			mDB.execSQL(sql);
		} catch (Exception e) { // 字段较少的表结构
			String sql = "insert into " + TABLE_NAME
					+ "(albumid, name, author, thumb_url1, thumb_url2, thumb_url3, thumb_url4, "
					+ "intro, uploader, pic_count, date)"
					+ "VALUES (" +
					+ data.getDataid() + ","
					+ DatabaseUtils.sqlEscapeString(data.getName()) + ","
					+ DatabaseUtils.sqlEscapeString(data.getAuthor()) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink1) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink2) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink3) + ","
					+ DatabaseUtils.sqlEscapeString(data.thumblink4) + ","
					+ DatabaseUtils.sqlEscapeString(data.intro) + ","
					+ DatabaseUtils.sqlEscapeString(data.getUploader()) + ","
					+ data.count + ","
					+ DatabaseUtils.sqlEscapeString(data.date) + ");";
			DDLog.d(TAG, "addalbum2userlist, sql = " + sql);
			mDB.execSQL(sql);
		}
	}
	
	@Override
	protected void clearDiskCache() {
	}
	
	@Override
	protected void deleteDiskCache(BaseData md) {
	}

	@Override
	protected BaseData loadFromDB(Cursor cursor) {
		if (cursor == null)
			return null;

		AlbumData rt = new AlbumData();
		try {
			// Column 0 is the autoincrement row id and is skipped; the album id is at column 1.
			rt.setDataid(cursor.getInt(1));
			rt.setName(cursor.getString(2));
			rt.setAuthor(cursor.getString(3));
			rt.thumblink1 = cursor.getString(4);
			rt.thumblink2 = cursor.getString(5);
			rt.thumblink3 = cursor.getString(6);
			rt.thumblink4 = cursor.getString(7);
			rt.thumblink5 = cursor.getString(8);
			rt.thumblink6 = cursor.getString(9);
			rt.thumblink7 = cursor.getString(10);
			rt.thumblink8 = cursor.getString(11);
			rt.thumblink9 = cursor.getString(12);
			rt.thumblink10 = cursor.getString(13);
			rt.thumblink11 = cursor.getString(14);
			rt.thumblink12 = cursor.getString(15);
			rt.intro = cursor.getString(16);
			rt.setUploader(cursor.getString(17));
			rt.count = cursor.getInt(18);
			rt.date = cursor.getString(19);
		} catch (Exception e) { // 字段较少的表结构
			rt.setDataid(cursor.getInt(1));
			rt.setName(cursor.getString(2));
			rt.setAuthor(cursor.getString(3));
			rt.thumblink1 = cursor.getString(4);
			rt.thumblink2 = cursor.getString(5);
			rt.thumblink3 = cursor.getString(6);
			rt.thumblink4 = cursor.getString(7);
			rt.intro = cursor.getString(8);
			rt.setUploader(cursor.getString(9));
			rt.count = cursor.getInt(10);
			rt.date = cursor.getString(11);
		}

		return rt;
	}

	@Override
	protected void removeFromDB(int id) {
		// Matches on albumid rather than the row id, so every row saved for that album is removed.
		String sql = "delete from " + TABLE_NAME + " where albumid=" + id;
		mDB.execSQL(sql);
	}

	@Override
	public BaseData getListData(int idx) {
		if (mData != null) {
			// Turns display order into storage order: with 5 items, index 0 reads item 4 and index
			// 4 reads item 0. When mData is null the index is passed on unchanged.
			idx = mData.size() - 1 - idx;
		}
		
		return super.getListData(idx);
	}

	@Override
	public String getListName() {
		return "我的套图";
	}
}
