/*
 * Keeps BaseData items in an in-memory MyArrayList backed by one SQLite table per subclass, and
 * mirrors changes to a cloud list of type cloudListType. The constructor opens the database shared
 * by all instances, has the subclass create its table and loads every row; lookups such as
 * isInList and getDataByID then read memory only. Add and remove change memory, table and cloud
 * list together and notify listeners, while merge results are posted through mHandler and added on
 * its thread.
 */
package com.soldaren.wallpaper.list;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 存在数据库中的列表的基类。该类的实际对象是在内存以MyArrayList的形式存在。数据库在创建该类时获取，在应用退出的时候才关闭
 */
public abstract class DBList extends WallpaperList {
	private static final String TAG = "DBList";

	protected String TABLE_NAME = "wallpaper_melnodex_user_list";
	protected static final String DATABASE_NAME = "com.soldaren.wallpaper.database";
	protected static final int DATABASE_VERSION = 2;

	/**
	 * Message code that marks merged results, shared by onMergeResult and handleMessage.
	 */
	private final int dataMessageWhat = 4050;

	/**
	 * Static, so every subclass shares one open connection until onQuitApp; the constructor opens
	 * it only when it is null.
	 */
	protected static SQLiteDatabase mDB;
	private static DBHelper dbHelper;

	// 表示是否需要将数据同步到云
	protected UserListCloud.LIST_TYPE cloudListType = UserListCloud.LIST_TYPE.NO_NEED_CLOUD;

	protected DBList(int listId) {
		super(listId);
		mCache = null;

		if (dbHelper == null) {
			dbHelper = new DBHelper(CommonUtils.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
		}
		if (mDB == null) {
			mDB = dbHelper.getWritableDatabase();
		}
		mData = new MyArrayList<>();
		// 读取表的名称
		TABLE_NAME = getTableName();
		// Must come before the load: if the table is missing, the select throws, the exception is
		// caught and the list stays empty.
		createTable();
		loadAllFromDatabase();
	}

	/**
	 * Closes and forgets the shared database and helper, so the next DBList constructed reopens
	 * them.
	 */
	public static void onQuitApp() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
		dbHelper = null;
	}

	public class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			UserLiveWallpaperList.onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * 从数据库读取所有数据；该函数应该在创建数据库后立即读取数据库。
	 */
	public void loadAllFromDatabase() {
		// Clearing first makes a reload replace the list rather than append; on an SQLException,
		// rows read before the error stay in memory.
		mData.clear();

		try {
			String sqlQuery = "select * from " + TABLE_NAME + " order by id";
			Cursor cursor = mDB.rawQuery(sqlQuery, null);

			// 如果返回的cursor为空，意味着数据库查询出现了问题，直接返回，结束函数
			if (cursor == null) {
				return;
			}
			// 如果返回的cursor不为空，但count为0，意味着数据库中没有数据，将cursor关闭后，直接返回，结束函数
			if (cursor.getCount() == 0) {
				cursor.close();
				return;
			} else {
				// 如果返回的cursor不为空，数据库中也有数据，则遍历数据库，获取list内容
				while (cursor.moveToNext()) {
					BaseData data = loadFromDB(cursor);
					mData.add(data);
				}
			}
			cursor.close();
		} catch (SQLException e) {
			return;
		}
	}

	public MyArrayList<BaseData> parseCloudData(InputStream inputStream) {
		return parseContent(inputStream);
	}

	/**
	 * 判断一个data (BaseData / ringdata) 是否存在当前列表（并未存在数据库）
	 */
	public boolean isInList(int dataid) {
		DDLog.d("favorate status", "isWallpaperInUserList, input imageid = " + dataid);
		for (BaseData data : mData) {
			if (data.getDataid() == dataid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Items whose dataid is already in memory are skipped, so duplicates never reach the table or
	 * the cloud. Memory is updated before the database write, so an SQLiteException from
	 * insertData2DB leaves the item listed but not stored. Listeners are notified only when
	 * bToCloud is true, so batch callers passing false must notify themselves.
	 */
	public void addData(BaseData data, boolean bToCloud) {
		// 如果原列表中已经有该图片数据，则直接退出函数
		if (isInList(data.getDataid())) {
			return;
		}

		mData.add(data);

		try {
			insertData2DB(data);
			if (bToCloud) {
				int[] dataid = { data.getDataid() };
				UserListCloud.add(CommonUtils.getAppContext(), dataid, cloudListType);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (bToCloud) {
			dispatchListener(-1);
		}

	}

	protected abstract void createTable();

	protected abstract void deleteDiskCache(BaseData data);

	protected abstract void clearDiskCache();

	protected abstract void insertData2DB(BaseData data);

	protected abstract void removeFromDB(int dataid);

	protected abstract BaseData loadFromDB(Cursor cursor);

	protected abstract String getTableName();

	public abstract String getListName();

	public BaseData getDataByID(int dataid) {
		DDLog.d("favorate status", "isWallpaperInUserList, input imageid = " + dataid);
		for (BaseData data : mData) {
			if (data.getDataid() == dataid) {
				return data;
			}
		}
		return null;
	}

	public void removeAll() {
		removeAll(true);
	}

	/**
	 * Clears the cloud list, then deletes every row; a failed delete is only logged, and memory is
	 * emptied and listeners notified anyway.
	 */
	public void removeAll(boolean deleteCache) {
		UserListCloud.clear(CommonUtils.getAppContext(), cloudListType);
		try {
			String sqlQuery = "delete from " + TABLE_NAME;
			mDB.execSQL(sqlQuery);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if(deleteCache) {
			clearDiskCache();
		}
		mData.clear();
		dispatchListener(-1);
	}

	/**
	 * 删除列表中第一条id匹配的数据
	 */
	public void removeById(int dataid) {
		removeById(dataid, true);
	}

	/**
	 * Removes only the first matching item; no match does nothing. Unlike remove(int), the
	 * one-argument form defaults deleteCache to true.
	 */
	public void removeById(int dataid, boolean deleteCache) {
		for (int i = 0; i < mData.size(); ++i) {
			if (mData.get(i).getDataid() == dataid) {
				remove(i, deleteCache);
				break;
			}
		}
	}

	public void remove(int index) {
		remove(index, false);
	}

	/**
	 * 只删除指定位置的一条数据。
	 */
	public void remove(int index, boolean deleteCache) {
		if (index < 0 || index >= mData.size()) {
			return;
		}
		int dataid = mData.get(index).getDataid();
		int[] dataids = { dataid };
		UserListCloud.remove(CommonUtils.getAppContext(), dataids, cloudListType);

		try {
			removeFromDB(dataid);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if(deleteCache) {
			// Reads the item before the memory removal below, which would shift later items down.
			deleteDiskCache(mData.get(index));
		}
		mData.remove(index);
		dispatchListener(-1);

	}

	public void onMergeResult(ArrayList<BaseData> result) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(dataMessageWhat, result);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == dataMessageWhat) {
			ArrayList<BaseData> wallpaperArrayList = (ArrayList<BaseData>) msg.obj;
			if (wallpaperArrayList != null) {
				for (int i = 0; i < wallpaperArrayList.size(); i++) {
					BaseData bufWallpaper = wallpaperArrayList.get(i);
					// Ids already present are skipped, so merging ids 1, 2, 3 into a list holding
					// 2 adds only 1 and 3; listeners are notified once afterwards.
					addData(bufWallpaper, false);
				}
				dispatchListener(-1);
			}
			return;
		} else {
			super.handleMessage(msg);
		}
	}

	public void onActivityDestroy() {
		mHandler.removeMessages(dataMessageWhat);
		mHandler = null;
	}
}
