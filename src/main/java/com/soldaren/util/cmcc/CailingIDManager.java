/*
 * Maps each cid string to a rid string and keeps the pairs in one SQLite table behind a single
 * shared instance. The constructor creates the table if it is missing and caches its row count.
 * getCailingRid then looks up a cid; when the cid is absent, it inserts a new row whose rid is
 * 900000000 plus that cached count and raises the count afterwards. Every database step runs under
 * a lock on the static TAG string, which getInstance also takes, and each step opens and closes
 * the database itself.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.base.log.DDLog;

//TODO: 所有可能exception的数据库操作都要try。
public class CailingIDManager extends SQLiteOpenHelper {
    private static final String TAG = CailingIDManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and stays null while only a null context has been passed.
     */
    private static CailingIDManager instance = null;
    private static final String TABLE_NAME = "cailing_id_table";
    /**
     * Tracks the table's row count so that each new rid follows on from earlier ones; it is read
     * from the table once, then only raised in memory after each insert.
     */
    private int cailingCount = 0;

    private CailingIDManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        DDLog.d(TAG,"constructor!");
        // The table must exist before countRows queries it.
        createTable();
        cailingCount = countRows();
    }

    private void createTable() {
        synchronized (TAG) {
            SQLiteDatabase db = getWritableDatabase();

            try {
                // IF NOT EXISTS lets this run on every construction without error once the table
                // exists.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cid VARCHAR, rid VARCHAR);");
                DDLog.d(TAG, "Create cailing_id_table");
            } catch (SQLException e) {
                e.printStackTrace();
                DDLog.e(TAG, "Create cailing_id_table failed!");
            }
            db.close();
        }
    }

    // 当前已经记录了多少个cid。新插入的cid可以采用rid = 900000000 + cailingCount作为rid。
    private int countRows() {
        synchronized (TAG) {
            SQLiteDatabase database = getWritableDatabase();
            Cursor c = database.rawQuery("select count(*) from " + TABLE_NAME + ";", null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            database.close();
            DDLog.d(TAG, "current cailing count = " + count);
            return count;
        }
    }

    public static CailingIDManager getInstance(Context context) {
        synchronized(TAG) {
            // A null context with no instance yet returns null, and once an instance exists any
            // later context is ignored.
            if(instance == null && context != null) {
                instance = new CailingIDManager(context, "melnodex.ringtone.database", null, 3);
            }
            return instance;
        }
    }

    /**
     * 根据cid得到拖盘号码
     */
    public String getCailingRid(String cid) {
        if(null == cid) return null;
        String rid;

        // The lock is held across the lookup and the insert, so two callers cannot both see a cid
        // as new and insert it twice or reuse the same count.
        synchronized (TAG) {
            SQLiteDatabase database = getWritableDatabase();

            try {
                Cursor c = database.rawQuery("select * from " + TABLE_NAME + " where cid=?"
                        + " order by id;", new String[]{cid});
                // 有则表示这个cid已经记录过了。没有则表示这个cid是新的。
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                    }
                    // Example: with 5 rows recorded, a new cid gets rid "900000005" and the count
                    // becomes 6.
                    int tmp = 900000000 + cailingCount;
                    rid = String.valueOf(tmp);

                    database.execSQL("insert into " + TABLE_NAME + " (cid, rid)" +
                            "VALUES (?,?);", new Object[]{cid, rid});
                    database.close();
                    cailingCount++;
                    DDLog.e(TAG, "insert into table. return cailing rid = " + rid);
                    return rid;
                }

                // More than one row for the cid gives null rather than picking one of them.
                if (c.getCount() != 1) {
                    c.close();
                    DDLog.e(TAG, "getCailingRid: c.getCount() != 1");
                    database.close();
                    DDLog.e(TAG, "return cailing rid = null.");
                    return null;
                } else {
                    while (c.moveToNext()) {
                        // Column 2 is rid, following the id, cid, rid column order from
                        // createTable.
                        rid = c.getString(2);
                        c.close();
                        database.close();
                        DDLog.e(TAG, "exists in table. return cailing rid = " + rid);
                        return rid;
                    }
                    c.close();
                    database.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                DDLog.e(TAG, "return cailing rid = null222222222.");
                return null;
            }
        }
        DDLog.e(TAG, "return cailing rid = null111111.");
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DDLog.d(TAG, "CailingIDManager.onUpgrade.");
    }
}
