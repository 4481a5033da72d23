/*
 * Keeps a list of post ids in a local SQLite table and serves them as BaseData items that carry
 * only the id. insertData2DB adds a row and removeFromDB deletes rows by postid. loadFromDB turns
 * a cursor row back into an item. parseContent reads the same ids from a '|'-separated text
 * stream, and getListData hands out the stored ids in reverse order.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.SQLException;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.ConvertUtil;

import java.io.InputStream;

public class UserFavoratePostIdList extends DBList {
	private static final String LOG_TAG = "UserFavoratePostIdList";

	private final String tableName = "wallpaper_melnodex_user_favorate_post_list";

	UserFavoratePostIdList() {
		super(999999979);
		cloudListType = UserListCloud.LIST_TYPE.FAVORATE_POST_LIST;
	}

	@Override
	protected void createTable() {
		DDLog.d(LOG_TAG, "CreateTable begins.");
		// Locks on the static LOG_TAG constant so that table creation from different instances
		// runs one at a time; SQL errors are printed and otherwise ignored.
		synchronized (LOG_TAG) {
			if (mDB != null) {
				try {
					String sql = "CREATE TABLE IF NOT EXISTS " + tableName
							+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, postid INTEGER);";
					mDB.execSQL(sql);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		DDLog.d(LOG_TAG, "CreateTable ends.");
	}

	@Override
	protected void insertData2DB(BaseData data) {
		String insertSql = "insert into " + tableName
				+ " (postid)" + "VALUES (" + data.getDataid()
				+ ");";
		DDLog.d(LOG_TAG, "add2userlist, sql = " + insertSql);

		// There is no duplicate check: saving the same id twice stores two rows, and removeFromDB
		// later deletes both because it matches on postid.
		mDB.execSQL(insertSql);
	}

	@Override
	protected BaseData loadFromDB(Cursor c) {
		if (c == null) {
			return null;
		}
		BaseData data = new BaseData();
		// Index 1 is postid in the table's declared column order, since index 0 is the
		// autoincrement id.
		data.setDataid(c.getInt(1));
		return data;
	}

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream is) {
        try {
            String s = IOUtil.convertStreamToString(is);
            String splits[] = s.split("\\|");
            MyArrayList<BaseData> listVData = new MyArrayList<BaseData>();
            for(String sp : splits) {
                int resId = ConvertUtil.convertToInt(sp, -1);
                // Pieces that are not numbers, or are negative, come back as -1 or below and are
                // skipped, so "12|abc|7" yields ids 12 and 7.
                if (resId >= 0) {
                    BaseData data = new BaseData();
                    data.setDataid(resId);
                    listVData.add(data);
                }
            }
            return listVData;
        } catch (Exception e) {
            DDLog.e(LOG_TAG, "parseContent: " + e.getMessage());
        }
        return null;
    }

	@Override
	protected void removeFromDB(int id) {
		String deleteById = "delete from " + tableName + " where postid=" + id;
		mDB.execSQL(deleteById);
	}
	@Override
	public BaseData getListData(int pos) {
        if (mData != null) {
            // Maps positions from the end: with 5 stored ids, pos 0 reads element 4 and pos 4
            // reads element 0. When mData is null, pos is passed through unchanged.
            pos = mData.size() - 1 - pos;
        }
        return super.getListData(pos);
    }

	@Override
	protected void clearDiskCache() {
		// 数据放在数据库中，正常状态下不需要缓存disk文件，所以不需要实现clearDiskCache
	}

	@Override
	protected void deleteDiskCache(BaseData data) {
		// 数据放在数据库中，正常状态下不需要缓存disk文件，所以不需要实现deleteDiskCache
	}

	@Override
    public String getListName() {
		return "我收藏的帖子";
	}

	@Override
	protected String getTableName() {
		return tableName;
	}
}
