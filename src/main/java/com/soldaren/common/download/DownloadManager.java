/*
 * Keeps a SQLite table of downloads keyed by a string and runs each download on its own thread.
 * Each thread resumes with an HTTP Range request from the stored byte count, writes into a cache
 * file, then renames that file to the destination path. startDownload loads or inserts the row,
 * holds live tasks to three by cancelling one and queuing it, and starts a DownloadTask. The task
 * registers in runningTasks and taskKeys, reports every outcome through notifyListeners (which
 * also writes sizes back to the table), and on exit calls removeFromPool, which posts to the main
 * thread to start the next queued download. runningTasks guards the task maps and queue, the TAG
 * string guards database access, and listenerLock guards the listener list.
 */
package com.soldaren.common.download;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.log.DDLogger;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.NetUtil;
import com.soldaren.common.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * A process-wide singleton reached through getInstance; it is both the database helper and the
 * scheduler for the download threads.
 */
public class DownloadManager extends SQLiteOpenHelper {
	private static final String TAG = "DownloadManager";
	private static final String DATABASE_NAME = "download.wallpaper.example";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "downloadtable";

	/**
	 * startDownload compares this against the count of non-cancelled tasks in taskKeys, and
	 * startAll uses it as the index below which items start at once.
	 */
	private static final int MAX_DOWNLOAD_COUNT = 3; // 最大同时下载的数目

	/**
	 * Runs startNextWaiting's work on the main thread; once onDestroy sets it to null, finished
	 * tasks no longer start queued downloads.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Held for the whole of notifyListeners, so callbacks and the table writes they trigger run
	 * one event at a time across all download threads.
	 */
	private final Object listenerLock = new Object();
	/**
	 * Copy-on-write, so iterating in notifyListeners is not disturbed by add or remove; onDestroy
	 * sets it to null.
	 */
	private CopyOnWriteArrayList<IDownloadListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Maps a key to its latest task and is also the monitor for taskKeys and pendingDownloads. A
	 * cancelled task stays here until its own thread calls removeFromPool.
	 */
	private final HashMap<String, DownloadTask> runningTasks = new HashMap<>();
	/**
	 * Keys of registered tasks, newest first; run adds a key only when it is absent from
	 * runningTasks, so each key appears once.
	 */
	private final LinkedList<String> taskKeys = new LinkedList<>();
	/**
	 * Downloads waiting for a free slot; startNextWaiting takes from the front, and both the cap
	 * in startDownload and startAll insert at the front.
	 */
	private final LinkedList<DownloadData> pendingDownloads = new LinkedList<>();

	/**
	 * Passed to the DownloadData constructor in addDownloadInfo, so it must be set before the
	 * first new record is created.
	 */
	private static String defaultCacheDir;

	// 下载状态的标识
	public static int DOWNLOAD_START = 1;
	public static int DOWNLOAD_PROGRESS = 2;
	public static int DOWNLOAD_FINISH = 3;

	public static int DOWNLOAD_CANCEL = 0;
	/**
	 * Negative values are failures. notifyListeners deletes the stored row for any code at or
	 * below DOWNLOAD_FAIL_DISK_IO (-17 through -21), so the next start begins from zero. Codes -1
	 * through -16 keep the row, so a retry resumes.
	 */
	public static int DOWNLOAD_FAIL_NO_NETWORK = -1;

	public static int DOWNLOAD_FAIL_WHEN_GET_URL = -2;
	public static int DOWNLOAD_FAIL_WHEN_PARSE_URL = -3;
	public static int DOWNLOAD_FAIL_WHEN_PARSE_URL1 = -4;
	public static int DOWNLOAD_FAIL_WHEN_PARSE_URL2 = -5;

	public static int DOWNLOAD_FAIL_CONNECT_UNKNOWN_HOST = -6;
	public static int DOWNLOAD_FAIL_CONNECT_INDEX_OUTOF_BOUNDS = -7;
	public static int DOWNLOAD_FAIL_CONNECT_MALFORMEDURL = -8;
	public static int DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION = -9;
	public static int DOWNLOAD_FAIL_CONNECT_STATUS_CODE_ERROR = -10;
	public static int DOWNLOAD_FAIL_CONNECT_NULL_POINTER = -11;
	public static int DOWNLOAD_FAIL_RETRY_CONNECT_RESOURCE = -12;
	public static int DOWNLOAD_FAIL_CONTENT_LENGTH = -13;
	public static int DOWNLOAD_FAIL_WHEN_GETRESPONSECODE = -14; //建立连接后在进行getResponseCode时失败
	public static int DOWNLOAD_FAIL_INVALID_STATUS_CODE = -15; //当返回httpcode小于200或大于300时
	public static int DOWNLOAD_FAIL_NPE = -16; //Null Pointer Exception
	public static int DOWNLOAD_FAIL_DISK_IO = -17;// 保存文件时发生io异常
	public static int DOWNLOAD_FAIL_DISK_IO_NO_SPACE = -18;// 磁盘空间不足
	public static int DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH = -19;// 下载完成时重命名缓存文件失败
	public static int DOWNLOAD_FAIL_FIND_DEST_FILE = -20;// 下载完成时，目标文件不存在
	public static int DOWNLOAD_FAIL_FIND_CACHE_FILE = -21;// 下载过程中缓存文件被删除了

	/**
	 * The holder class is initialised on the first call, which builds the helper and creates the
	 * table.
	 */
	public static DownloadManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Example: down_size 5000, total_size 5000 and rename_success true gives true; down_size 0
	 * with total_size 0 gives false whatever the rename flag.
	 */
	public static boolean isDownloadSuccess(DownloadData data){
		if(data != null && data.down_size > 0 && data.down_size == data.total_size && data.rename_success){
			return true;
		}

		return false;
	}

	/**
	 * Only rows created afterwards use it; existing rows keep the cache_path already stored.
	 */
	public static void setDefaultCacheDir(String cacheDir)
	{
		DownloadManager.defaultCacheDir = cacheDir;
	}

	/**
	 * Cancelling only sets each task's flag, so threads stop at their next check. Afterwards they
	 * pass a null list to notifyListeners, which then skips both the callbacks and the table
	 * updates.
	 */
	public void onDestroy() {
		// 停止所有下载，清空等待队列
		synchronized (runningTasks) {
			pendingDownloads.clear();
			for (Map.Entry<String, DownloadTask> entry : runningTasks.entrySet()) {
				DownloadTask task = entry.getValue();
				task.setCancelled(true);
			}
		}

		synchronized (listenerLock) {
			if (listeners != null) {
				listeners.clear();
				listeners = null;
			}
		}

		// Every database access locks the same interned TAG string, which serialises queries and
		// writes across threads.
		synchronized (DownloadManager.TAG) {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				db.close();
			}
		}

		if (mainHandler != null) {
			mainHandler = null;
		}
	}

	public void addListener(IDownloadListener listener) {
		synchronized (listenerLock) {
			if (listener != null) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(IDownloadListener listener) {
		synchronized (listenerLock) {
			if (listener != null) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * 取消下载一个资源
	 *
	 * @param key 资源
	 */
	public boolean cancelDownload(String key) {
		// Only the flag is set. The thread notices it at its next check and sends DOWNLOAD_CANCEL,
		// which stores down_size as the resume point. The result is true even if the task was
		// already cancelled, and false only when no task is registered for the key.
		synchronized (runningTasks) {
			if (runningTasks.containsKey(key)) {
				DownloadTask task = runningTasks.get(key);
				task.setCancelled(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * 取消下载，并删除
	 *
	 * @param key 资源
	 * @return 是否删除成功
	 */
	public boolean deleteDownload(String key) {
		DDLog.d(TAG, key + ": deleteDownload");
		// The cancel only sets a flag, so the thread may still be running when the row is deleted
		// below.
		synchronized (runningTasks) {
			if (runningTasks.containsKey(key)) {
				DownloadTask task = runningTasks.get(key);
				task.setCancelled(true);
			}
		}

		// 删除数据库中的记录
		return deleteDownloadInfo(key);
	}

	/**
	 * A cancelled task still in runningTasks counts as not downloading. startDownload can
	 * therefore start a replacement, which waits in run for the old thread to end.
	 */
	public boolean isDownloading(String key) {
		if(StringUtil.isEmpty(key)){
			return false;
		}

		synchronized (runningTasks) {
			if (runningTasks.containsKey(key)) {
				DownloadTask task = runningTasks.get(key);
				return !task.cancelled;
			}
		}
		return false;
	}

	/**
	 * Walks the list backwards. Example with five items: index 4 is queued giving [4], index 3
	 * giving [3,4], then indices 2, 1 and 0 start. The queue therefore keeps the original order.
	 * Queued items with empty keys are skipped; startDownload rejects empty keys among the first
	 * three.
	 */
	public boolean startAll(ArrayList<DownloadData> datas) {
		if (datas == null || datas.size() == 0) {
			return false;
		}

		// 在下载之前，先停止所有正在下载的资源，把所有的待下载列表清空，避免不必要的下载。
		stopAll();

		synchronized (runningTasks) {
			for (int i = datas.size() - 1; i >= 0; --i) {
				if (i >= MAX_DOWNLOAD_COUNT) {
					String key = datas.get(i).key;
					if(StringUtil.isEmpty(key)){
						continue;
					}
					pendingDownloads.addFirst(datas.get(i));
				} else {
					startDownload(datas.get(i).url, datas.get(i).destPath, datas.get(i).key);
				}
			}
			return true;
		}
	}

	/**
	 * Returns null for an empty key, no row, or a query error. When more than one row shares the
	 * key, all of them are deleted and null is returned, so the caller inserts a fresh row.
	 */
	public DownloadData getDownloadData(String key){
		if(StringUtil.isEmpty(key)) {
			return null;
		}

		synchronized (DownloadManager.TAG) {
			DownloadData downloadData;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				Cursor c = null;
				try {
					DDLog.d(DownloadManager.TAG, "根据Rid，查询数据库记录");
					// sqlEscapeString wraps the key in quotes and escapes embedded quotes.
					String sql = "select * from " + TABLE_NAME + " where key=" + DatabaseUtils.sqlEscapeString(key) + " order by ID;";
					DDLog.d(DownloadManager.TAG, sql);
					c = db.rawQuery(sql, null);

					if (c == null || c.getCount() == 0) {
						DDLog.e(DownloadManager.TAG, "searchDownloadInfoByUrl: c == null || c.getCount() == 0");
						return null;
					} else if (c.getCount() == 1) {
						//  id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, url VARCHAR, dest_path, cache_path VARCHAR, down_size INT， total_size INT, rename INT
						while (c.moveToNext()) {
							// Column indices follow createTable's order: 0 id, 1 key, 2 url, 3
							// dest_path, 4 cache_path, 5 down_size, 6 total_size, 7 rename stored
							// as 0 or 1.
							String resKey = c.getString(1);
							String url = c.getString(2);
							String destPath = c.getString(3);
							String cachePath = c.getString(4);
							long downSize = c.getLong(5);
							long totalSize = c.getLong(6);
							boolean renameSuccess = c.getInt(7) == 0 ? false : true;

							downloadData = new DownloadData(url, destPath, resKey, cachePath, downSize, totalSize, renameSuccess);
							return downloadData;
						}

						DDLog.e(DownloadManager.TAG, "searchDownloadInfoByUrl: return null");
						return null;
					} else {
						deleteDownloadInfo(key);
						DDLog.e(DownloadManager.TAG, "searchSongById: c.getCount() != 1");
						return null;
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
					DDLog.e(DownloadManager.TAG, "searchDownloadInfoByUrl: database query failed!");
				} finally {
					if (c != null) {
						c.close();
					}
				}
				DDLog.e(DownloadManager.TAG, "searchDownloadInfoByUrl: return null");
				return null;
			}
		}

		return null;
	}

	/**
	 * 启动下载一个资源。如果已经在下载，则直接返回
	 * @param url      下载地址
	 * @param destPath 保存地址
	 * @param key      保存到数据库的key
	 */
	public DownloadData startDownload(String url, String destPath, String key) {
		// The prefix test ignores case, so both http and https addresses pass. Returns null on
		// invalid input or a failed insert; otherwise returns the stored or new record.
		if (StringUtil.isEmpty(key) || StringUtil.isEmpty(destPath) ||
				StringUtil.isEmpty(url) || !url.toLowerCase().startsWith("http")) {
			return null;
		}

		// An existing row keeps its stored url, dest_path and cache_path; the url and destPath
		// arguments are used only when a new row is inserted.
		DownloadData downloadData = getDownloadData(key);
		if(downloadData == null){
			DDLog.d(TAG, "数据库中没有记录，全新下载");
			downloadData = addDownloadInfo(url, destPath, key);
			if(downloadData == null){
				DDLog.d(TAG, "添加数据库记录失败，下载失败");
				return null;
			}
		}

		if(!isDownloading(key)){
			DDLog.d(TAG, downloadData.key + ": 准备为当前key创建下载线程并添加进线程池");
			// 如果超过了最大下载数目，则暂停一个下载任务并放回等待队列
			synchronized (runningTasks) {
				// taskKeys is newest first. The loop cancels the task at which the live count
				// reaches three and puts its data at the front of the queue. Example: live A, B, C
				// (C newest) gives [C,B,A]; A is cancelled and queued, and the new task makes
				// three live again. At most one task is bumped per call.
				int downloadingCount = 0;
				for (int i = 0; i < taskKeys.size(); ++i) {
					String taskKey = taskKeys.get(i);
					DownloadTask task = runningTasks.get(taskKey);
					if(!task.cancelled){
						downloadingCount++;
					}
					if (downloadingCount >= MAX_DOWNLOAD_COUNT) {
						task.setCancelled(true);
						// Only url, destPath and key of this data matter later, because
						// startNextWaiting passes them back to startDownload, which reloads the
						// row.
						DownloadData data = task.getData();
						if (data != null) {
							pendingDownloads.addFirst(data);
						}
						break;
					}
				}
			}

			// Registration in runningTasks happens only when run begins on the new thread.
			DownloadTask task = new DownloadTask(downloadData);
			task.start();
		}
		else {
			DDLog.d(TAG, downloadData.key + ": 当前key正在下载中，直接返回就好");
		}

		return downloadData;
	}

	/**
	 * private Constructor
	 * @param context
	 * @param name        数据库的名字
	 * @param factory
	 * @param version     数据库版本
	 */
	private DownloadManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
	                        int version) {
		// onCreate and onUpgrade are empty, so the table is created here with CREATE TABLE IF NOT
		// EXISTS each time the helper is built.
		super(context, name, factory, version);
		DDLog.d(TAG, "DownloadManager constructor begins.");
		// 创建数据表（如不存在）
		createTable();
	}

	/**
	 * Class initialisation gives a single instance built on first use; BaseApplicatoin.getContext
	 * must already return a context by then.
	 */
	private static class InstanceHolder {
		private static final DownloadManager instance = new DownloadManager(BaseApplicatoin.getContext(),
				DATABASE_NAME, null, DATABASE_VERSION);
	}

    /**
     * Failures are only logged, so a later query on a missing table fails in the caller's own
     * catch block.
     */
    private void createTable() {
	    DDLog.d(TAG, "DownloadManager createTable begins.");
        synchronized (DownloadManager.TAG) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
	            DDLog.d(DownloadManager.TAG, "DownloadManager createTable 1");
                try {
                    // id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, url VARCHAR, dest_path, cache_path VARCHAR, down_size INT， total_size INT, rename INT
                    String cmd = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		                    "key VARCHAR, url VARCHAR, dest_path VARCHAR, cache_path VARCHAR, down_size INTEGER, total_size INTEGER, rename INTEGER);";
                    db.execSQL(cmd);

                    DDLog.d(DownloadManager.TAG, "Create " + TABLE_NAME);
                } catch (SQLException e) {
                    e.printStackTrace();
                    DDLog.e(DownloadManager.TAG, "Create " + TABLE_NAME + " failed!");
                }
            }
        }
	    DDLog.d(TAG, "DownloadManager createTable ends.");
    }

	/**
	 * Removes every row with the key. Returns true whenever the statement runs, even if no row
	 * matched.
	 */
	private boolean deleteDownloadInfo(String key){
		synchronized (DownloadManager.TAG) {
			DDLog.d(DownloadManager.TAG, "deleteDownloadInfo");
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				String sql = "delete from " + TABLE_NAME + " where key=" + DatabaseUtils.sqlEscapeString(key);
				try {
					db.execSQL(sql);
					DDLog.d(DownloadManager.TAG, "Success: delete download info from the table.");
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
					DDLog.e(DownloadManager.TAG, "Database: exec \"" + sql + "\" FAILED!");
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Called only after getDownloadData found no row. A DownloadException from the DownloadData
	 * constructor yields null, which makes startDownload give up.
	 */
	private DownloadData addDownloadInfo(String url, String destPath, String key){
		synchronized (DownloadManager.TAG) {
			DDLog.d(DownloadManager.TAG, "addDownloadInfo");
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				DownloadData data;
				try {
					data = new DownloadData(url, destPath, key, defaultCacheDir);
				} catch (DownloadException e) {
					return null;
				}

				// Text values go through sqlEscapeString; sizes and the rename flag are appended
				// as numeric literals.
				String sql = "insert into downloadtable (key, url, dest_path, cache_path, down_size, total_size, rename)" +
						"VALUES (" +
						DatabaseUtils.sqlEscapeString(data.key) + "," +
						DatabaseUtils.sqlEscapeString(data.url) + "," +
						DatabaseUtils.sqlEscapeString(data.destPath) + "," +
						DatabaseUtils.sqlEscapeString(data.getCachePath()) + "," +
						Long.toString(data.down_size) + "," +
						Long.toString(data.total_size) + "," +
						(data.rename_success ? "1" : "0") +
						");";
				DDLog.d(TAG, "SQLITE: " + sql);
				try {
					db.execSQL(sql);
					DDLog.d(DownloadManager.TAG, "Success: Add new ring to the table.");
					return data;
				} catch (SQLException e) {
					e.printStackTrace();
					DDLog.e(DownloadManager.TAG, "Database: insert into downloadtable FAILED!");
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Writes only down_size, total_size and rename, matched by key; the url and paths stored at
	 * insert time stay unchanged.
	 */
	private boolean updateDownloadInfo(DownloadData downloadData){
		if(downloadData == null || StringUtil.isEmpty(downloadData.url)){
			return false;
		}

		synchronized (DownloadManager.TAG) {
			DDLog.d(TAG, "updateDownloadInfo");
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				try {
					String sql = "UPDATE " + TABLE_NAME +
							" SET down_size=" + downloadData.down_size +
							",total_size=" + downloadData.total_size +
							",rename=" + (downloadData.rename_success ? "1" : "0") +
							" WHERE key=" + DatabaseUtils.sqlEscapeString(downloadData.key);

					DDLog.d(TAG, sql);
					db.execSQL(sql);

					DDLog.d(TAG, "Success:updateDownloadInfo.");
					return true;
				} catch (SQLiteException e) {
					e.printStackTrace();

					DDLog.e(TAG, "FAIL:updateDownloadInfo.");
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Empty because the table is created in the constructor; at version 1 onUpgrade has nothing to
	 * migrate.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


	/**
	 * Tasks stay in runningTasks until their threads exit, but isDownloading already reports them
	 * as stopped.
	 */
	public void stopAll()
	{
		synchronized (runningTasks)
		{
			// 清空等待下载的队列
			pendingDownloads.clear();

			// 把所有正在下载的资源都停止下载
			for (Map.Entry<String, DownloadTask> entry : runningTasks
					.entrySet())
			{
				DownloadTask task = entry.getValue();
				task.setCancelled(true);
			}
		}
	}

	/**
	 * One thread per attempt for one key; a later attempt for the same key builds a new task.
	 */
	class DownloadTask extends Thread
	{
		/**
		 * The record as loaded when the task was made. Progress is reported in fresh DownloadData
		 * copies, and only down_size is changed here, on a server restart.
		 */
		private DownloadData downloadData = null;
		/**
		 * Written from other threads through setCancelled and checked before connecting, after
		 * connecting, and after each chunk.
		 */
		private boolean cancelled = false;

		public DownloadTask(DownloadData data) {
			super();
			downloadData = data;
		}

		@Override
		public void run()
		{
			DDLog.d(TAG, downloadData.key + ": begin running.");

			Thread prevThread = null;
			// 检查当前下载任务是否正在线程池中，
			// 1. 如果已经存在，等待之前的线程退出
			// 2. 如果不存在，就把下载线程添加到线程池，再继续下载
			String key = downloadData.key;
		    // If the key is already mapped, the earlier task is kept to wait for. Either way this
		    // task replaces the map entry, so when the earlier thread calls removeFromPool it sees
		    // another task and leaves the entry and taskKeys alone.
		    synchronized (runningTasks)
			{
				if (runningTasks.containsKey(key))
				{
					DDLog.d(TAG, downloadData.key + ": 发现线程池中有一样的线程，一定是已经cancel但是还没有退出的。");
					prevThread = runningTasks.get(key);
				}
				else {
					taskKeys.addFirst(key);
				}
			    runningTasks.put(key, this);				
			}

			DDLog.d(TAG, downloadData.key + ": run: 1");
			if (null != prevThread) {
				// Polls every 200 ms so two threads for one key do not write the same cache file
				// at once.
				while (prevThread.isAlive()) {
					try {
						Thread.sleep(200);
						DDLog.d(TAG, downloadData.key + ": 等待之前cancel的线程退出");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			DDLog.d(TAG, downloadData.key + ": run: 2");

			long start_pos = downloadData.down_size;
			// 是否取消
			if (cancelled) {
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): Cancel 1.");
				notifyListeners(listeners, new DownloadData(downloadData), DOWNLOAD_CANCEL);
				removeFromPool();
				return;
			}
			if (!NetUtil.isNetworkAvailable(BaseApplicatoin.getContext())) {
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): network is unavailable.");
				notifyListeners(listeners, new DownloadData(downloadData), DOWNLOAD_FAIL_NO_NETWORK);
				removeFromPool();
				return;
			}
			// Both sizes match and are positive, so no transfer is needed; a START event is sent,
			// then FINISH or a failure depending on the rename flag and whether the destination
			// file exists.
			if (downloadData.down_size == downloadData.total_size && downloadData.total_size > 0)
			{
				// 已经下载完成了
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath,
						downloadData.key, downloadData.getCachePath(), downloadData.down_size, downloadData.total_size,
						false), DOWNLOAD_START);

				if (downloadData.rename_success) {
					if (FileUtil.fileExists(downloadData.destPath)) {
						DDLog.d(TAG, downloadData.key + ": 之前已经下载完成了，直接发送完成消息并返回。");
						notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath,
								downloadData.key, downloadData.getCachePath(), downloadData.down_size, downloadData.total_size,
								true), DOWNLOAD_FINISH);
					} else {
						// DOWNLOAD_FAIL_FIND_DEST_FILE is -20, so notifyListeners deletes the row
						// and the next start downloads from zero.
						FileUtil.deleteFile(new File(downloadData.destPath));
						notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath,
								downloadData.key, downloadData.getCachePath(), downloadData.down_size, downloadData.total_size,
								false), DOWNLOAD_FAIL_FIND_DEST_FILE);
					}
				} else {
					DDLog.d(TAG, downloadData.key + ": 之前已经下载完成了，但是还没有重命名。");
					// The earlier attempt filled the cache file but did not rename it; a rename
					// failure reports -19, which also deletes the row.
					if (!FileUtil.rename(downloadData.getCachePath(), downloadData.destPath)) {
						DDLog.d(TAG, downloadData.key + ": 重命名失败，下载失败。");
						notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath,
								downloadData.key, downloadData.getCachePath(), downloadData.down_size, downloadData.total_size,
								false), DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH);
					} else {
						DDLog.d(TAG, downloadData.key + ": 重命名成功，下载完成。");
						notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath,
								downloadData.key, downloadData.getCachePath(), downloadData.down_size, downloadData.total_size,
								true), DOWNLOAD_FINISH);
					}
				}
				removeFromPool();
				return ;
			}

			// Partly downloaded but the cache file is gone; -21 deletes the row so the next
			// attempt starts from zero.
			if(downloadData.down_size > 0 && downloadData.down_size < downloadData.total_size && !FileUtil.fileExists(downloadData.getCachePath())){
				DDLog.d(TAG, downloadData.key + ": 还没有下载完成但是缓存文件丢失了");
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath,
						downloadData.key, downloadData.getCachePath(), downloadData.down_size, downloadData.total_size,
						false), DOWNLOAD_FAIL_FIND_CACHE_FILE);
				removeFromPool();
				return ;
			}

			DDLog.d(TAG, downloadData.key + "downloadResource(" + key + "): start_pos = " + start_pos);


			// 建立HTTP连接
			HttpURLConnection conn;
			// Every DownloadException from openConnection2 is reported here as
			// DOWNLOAD_FAIL_CONNECT_NULL_POINTER (-11), which keeps the row for a later resume.
			try {
				conn = openConnection2(downloadData.url);
			} catch (DownloadException e) {
				DDLog.d(TAG, downloadData.key + ": buildConnection failed 1");
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
						downloadData.getCachePath(), downloadData.down_size, downloadData.total_size,
						false), DOWNLOAD_FAIL_CONNECT_NULL_POINTER);
				removeFromPool();
				return;
			}

			// 是否取消
			if (cancelled) {
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + downloadData.url + "): Cancel 2.");

				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
						downloadData.getCachePath(), downloadData.down_size, downloadData.total_size, false),
						DOWNLOAD_CANCEL);
				removeFromPool();
				if (conn != null) {
					conn.disconnect();
				}
				return;
			}

			DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): connect finished!");
			// 下载文件
			int cur_pos = 0;
			int file_size = -1;
			try {
				// 服务器忽略Range返回了完整内容时，从头开始写
				if (start_pos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Example: resuming at 1000 bytes, a 200 reply carries the whole file rather
					// than a 206 range, so writing restarts at 0 and the old cache file is
					// deleted.
					start_pos = 0;
					downloadData.down_size = 0;
					FileUtil.deleteFile(new File(downloadData.getCachePath()));
				}
				// On a resumed request the length covers only the remaining bytes. Example:
				// start_pos 1000 and length 4000 give a total of 5000. A length of zero or less is
				// treated as unknown.
				file_size = conn.getContentLength();
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): getContentLength = " + file_size);
				if(file_size <=0){
					file_size = CONTENT_LENGTH_UNKNOWN;
				}
				// This START event also stores down_size and total_size in the row; an unknown
				// total is stored as -2.
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
						downloadData.getCachePath(), downloadData.down_size,
						(file_size == CONTENT_LENGTH_UNKNOWN) ? CONTENT_LENGTH_UNKNOWN : (start_pos + file_size), false),
						DOWNLOAD_START);
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): filesize = " + (file_size == CONTENT_LENGTH_UNKNOWN ? CONTENT_LENGTH_UNKNOWN
						: (start_pos + file_size)));

				InputStream inputStream;
				String content_enc = conn.getContentEncoding();
				DDLog.d(TAG, "Conent-Encoding:" + content_enc);
				// Only decompresses when the server says gzip, even though openConnection2 asks
				// for identity encoding.
				if (StringUtil.isEmpty(content_enc) == false && content_enc.toLowerCase().contains("gzip")) {
					inputStream = new GZIPInputStream(conn.getInputStream());
				} else {
					inputStream = conn.getInputStream();
				}

				DDLog.d(TAG, downloadData.key + ": save file path:" + downloadData.getCachePath());

				// 打开缓存文件失败时记录日志后继续抛出
				RandomAccessFile rf;
				try {
					rf = new RandomAccessFile(downloadData.getCachePath(), "rw");
				}
				catch (IOException e)
				{
					DDLog.d(TAG, downloadData.key + ": fail to open RandomAccessFile.");
					throw e;
				}
				// The file is pre-sized to the full total, so its length on disk does not show
				// progress; the seek puts the write position at the resume offset.
				if(file_size != CONTENT_LENGTH_UNKNOWN) {
					rf.setLength(start_pos + file_size);
				}
				rf.seek(start_pos);

				byte[] b = new byte[20 * 1024];
				int read_count = 0;
				// The loop ends when read returns -1 (end of stream) or 0. Each 20 KB chunk sends
				// a progress event, which takes listenerLock but does not write to the table.
				while ((read_count = inputStream.read(b, 0, 20 * 1024)) > 0) {
					rf.write(b, 0, read_count);
					cur_pos += read_count;

					// 是否取消
					if (cancelled) {
						DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): Cancel 3.");

						// The cancel event carries start_pos + cur_pos as down_size, which
						// notifyListeners stores as the next resume point.
						notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
								downloadData.getCachePath(), start_pos + cur_pos,
								(file_size == CONTENT_LENGTH_UNKNOWN ? CONTENT_LENGTH_UNKNOWN
										: (start_pos + file_size)), false), DOWNLOAD_CANCEL);
						rf.close();
						conn.disconnect();
						removeFromPool();
						return;
					}

					notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
									downloadData.getCachePath(), start_pos + cur_pos,
									(file_size == CONTENT_LENGTH_UNKNOWN ? CONTENT_LENGTH_UNKNOWN
											: (start_pos + file_size)), false),
							DOWNLOAD_PROGRESS);
				}
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): out of read loop.");
				rf.close();
				// 长度未知时，以实际下载的大小作为总大小
				if (!FileUtil.rename(downloadData.getCachePath(), downloadData.destPath)) {
					DDLog.d(TAG, downloadData.key + ": Fail to rename the cache file.");
					// The rename failure code is -19, so the row is deleted and the next start
					// downloads again from zero.
					notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
							downloadData.getCachePath(),start_pos + cur_pos,
							(file_size == CONTENT_LENGTH_UNKNOWN ? (start_pos + cur_pos) : (start_pos + file_size)), true), DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH);
					removeFromPool();
					return;
				}
				// With an unknown length the bytes actually written become the total. Example:
				// start_pos 0 and 3000 bytes read give 3000/3000. FINISH stores rename as 1, so a
				// later start takes the already-complete branch.
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
						downloadData.getCachePath(),start_pos + cur_pos,
						(file_size == CONTENT_LENGTH_UNKNOWN ? (start_pos + cur_pos) : (start_pos + file_size)), true), DOWNLOAD_FINISH);
				conn.disconnect();
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): download thread end!");
			} catch (FileNotFoundException e) {
				DDLog.printStackTrace(e);
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): getAEZipParser file exception");
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
								downloadData.getCachePath(),start_pos + cur_pos,
								file_size == CONTENT_LENGTH_UNKNOWN ? CONTENT_LENGTH_UNKNOWN : (start_pos + file_size), false),
								DOWNLOAD_FAIL_DISK_IO);
				removeFromPool();
				return;
			} catch (IOException e) {
				DDLog.printStackTrace(e);
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): notify listener that disk failed!");
				String msg = e.getLocalizedMessage();
				// The message text decides between -18 (no space) and -17; both are at or below
				// -17, so the row is deleted.
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
						downloadData.getCachePath(), start_pos + cur_pos,
						file_size == CONTENT_LENGTH_UNKNOWN ? CONTENT_LENGTH_UNKNOWN : (start_pos + file_size), false),
						(msg != null && msg.contains("No space left on device")) ? DOWNLOAD_FAIL_DISK_IO_NO_SPACE : DOWNLOAD_FAIL_DISK_IO);
				e.printStackTrace();
				removeFromPool();
				return;
			}
			catch (Exception e) {
				DDLog.printStackTrace(e);
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + key + "): notify failed, exception");
				String message = e.getLocalizedMessage();

				// Any other exception, including those from getResponseCode or getInputStream, is
				// mapped to the same disk codes and also deletes the row.
				notifyListeners(listeners, new DownloadData(downloadData.url, downloadData.destPath, downloadData.key,
						downloadData.getCachePath(),start_pos + cur_pos,
						file_size == CONTENT_LENGTH_UNKNOWN ? CONTENT_LENGTH_UNKNOWN : (start_pos + file_size), false),
						(message != null && message.contains("No space left on device")) ? DOWNLOAD_FAIL_DISK_IO_NO_SPACE : DOWNLOAD_FAIL_DISK_IO);
				e.printStackTrace();
				removeFromPool();
				return;
			} finally {
				// Also runs on the return paths that already disconnected, so disconnect may be
				// called twice.
				if (conn != null) {
					conn.disconnect();
				}
			}

			removeFromPool();
		}

		/**
		 * Size sentinel passed to listeners and stored in the row as total_size when the server
		 * gives no positive length.
		 */
		private static final int CONTENT_LENGTH_UNKNOWN = -2;

		public void setCancelled(boolean cancelled) {
			DDLog.d(TAG, "Thread " + downloadData.key + ": set Cancel");
			this.cancelled = cancelled;
		}
		public boolean isCancelled() {
			return this.cancelled;
		}

		/**
		 * Acts on the list passed in, which is the field's value at the call, so after onDestroy
		 * the call does nothing. Table writes happen here while listenerLock is held, so the lock
		 * order is listenerLock then the TAG lock.
		 */
		private void notifyListeners(CopyOnWriteArrayList<IDownloadListener> listeners, DownloadData downloadData, int event)
		{
			synchronized (listenerLock)
			{
				if (null != listeners)
				{
					if (event < 0)
					{// 发生异常
						// A failure that keeps the row lets the next start resume from the stored
						// down_size.
						if (event <= DownloadManager.DOWNLOAD_FAIL_DISK_IO)
						{
							// 磁盘io异常及之后的失败，删除数据库中的记录
							deleteDownloadInfo(downloadData.key);
						}
						// 其他异常，不删除数据库中的记录
						if(!cancelled) {
							// Failure, progress, finish and start callbacks are suppressed once
							// this task is cancelled; cancel callbacks are always sent.
							DDLog.d(TAG, downloadData.key + ": infrom DownloadFailed");
							for (IDownloadListener listener : listeners) {
								listener.onDownloadFailed(downloadData, event);
							}
						}
					} else if (event == DownloadManager.DOWNLOAD_CANCEL) {
						// A cancel before any byte arrives leaves the stored row unchanged.
						if (downloadData.down_size > 0) {
							// 更新到数据表中,以记录断点
							DDLog.d(TAG, downloadData.key + ": DownloadCancel Received! updateDownloadInfo");
							updateDownloadInfo(downloadData);
						}
						DDLog.d(TAG, downloadData.key + ": inform DownloadCancel");
						for (IDownloadListener listener : listeners) {
							listener.onDownloadCancel(downloadData);
						}
					} else if (event == DownloadManager.DOWNLOAD_PROGRESS) {
						if(!cancelled) {
							for (IDownloadListener listener : listeners) {
								listener.onDownloadProgress(downloadData);
							}
						}
					} else if (event == DownloadManager.DOWNLOAD_FINISH) {
						DDLog.d(TAG, downloadData.key + ": DownloadFinish Recevied! updateDownloadInfo.");
						// Stored even when cancelled, so a download that reached the end is
						// recorded as complete.
						updateDownloadInfo(downloadData);
						if(!cancelled) {
							DDLog.d(TAG, downloadData.key + ": inform DownloadFinish!");
							for (IDownloadListener listener : listeners) {
								listener.onDownloadFinish(downloadData);
							}
						}
					} else if(event == DownloadManager.DOWNLOAD_START){
						DDLog.d(TAG, downloadData.key + ": DOWNLOAD_START! updateDownloadInfo");
						//更新到数据表中
						updateDownloadInfo(downloadData);
						if(!cancelled) {
							DDLog.d(TAG, downloadData.key + ": inform DOWNLOAD_START to listeners");
							for (IDownloadListener listener : listeners) {
								listener.onDownloadStart(downloadData);
							}
						}
					}
				}
			}
		}

		/**
		 * 建立HttpURLConnection连接
		 *
		 * @param filePath 下载地址
		 * @return 已连接的HttpURLConnection
		 * @throws DownloadException
		 */
		private HttpURLConnection openConnection2(String filePath) throws DownloadException {
			// Same value run uses as start_pos; a fresh row sends "bytes=0-".
			long startPos = downloadData.down_size;

			DDLog.d(TAG, downloadData.key + ": buildConnection, url = " + filePath);
			URL url;
			HttpURLConnection conn = null;
			int code = 200;
			try {
				url = new URL(filePath);
				conn = (HttpURLConnection) url.openConnection();
				// 设置连接超时，单位毫秒
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestProperty("Accept-Encoding", "identity");
				// 设置下载起始位置
				String property = "bytes=" + startPos + "-";
				conn.setRequestProperty("RANGE", property);
				conn.connect();
				// getResponseCode sends the request and waits for the status line, so HTTP errors
				// surface here rather than in run.
				code = conn.getResponseCode();
			} catch (java.net.UnknownHostException e) {
				DDLog.d(TAG, downloadData.key + ": downloadResource("+ downloadData.url +"): UnknownHostException!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_UNKNOWN_HOST);
			} catch (IndexOutOfBoundsException e) {
				DDLog.d(TAG, downloadData.key + ": downloadResource("+ downloadData.url +"): IndexOutOfBoundsException!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_INDEX_OUTOF_BOUNDS);
			} catch (MalformedURLException e) {
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + downloadData.url + "): MalformedURLException!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_MALFORMEDURL);
			} catch (IOException e) {
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + downloadData.url + "): IOException!" + DDLogger.getStackTraceString(e));
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION);
			} catch (NullPointerException e){
				DDLog.d(TAG, downloadData.key + ": downloadResource("+ downloadData.url +"): Null Pointer Exception!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_NULL_POINTER);
			}

			DDLog.d(TAG, downloadData.key + ": downloadResource(" + downloadData.url + "): http status code = " + code + " ,url = " + filePath);
			// Accepts any 2xx, including 206 for a range, and negative codes, which
			// getResponseCode returns when the reply is not valid HTTP.
			if ((code >= 200 && code < 300) || code < 0) {
				return conn;
			} else {
				DDLog.d(TAG, downloadData.key + ": downloadResource(" + downloadData.url + "): http status code error!");
				throw new DownloadException(
						DOWNLOAD_FAIL_CONNECT_STATUS_CODE_ERROR);
			}
		}

		/**
		 * Only one queued download is started per finished task. startDownload then runs its
		 * database lookup on the main thread.
		 */
		private void startNextWaiting() {
			if (mainHandler != null) {
				DDLog.d(TAG, downloadData.key + ": Download-Finish processed! ready to check the hold array!");

				mainHandler.post(()->{
					DDLog.d(TAG, "in Main Thread! Check the hold array.");
					// 检查等待下载的列表，启动下一个
					synchronized (runningTasks) {
						if (pendingDownloads.size() > 0) {
							DownloadData pendingData = pendingDownloads.removeFirst();
							DDLog.d(TAG, "get the first thread in hold array. key = " + pendingData.key);
							startDownload(pendingData.url, pendingData.destPath, pendingData.key);
						}
					}
				});
			}
		}

		/**
		 * The entry is removed only if it still points at this task, because a replacement for the
		 * same key may have taken it over.
		 */
		private void removeFromPool() {
			DDLog.d(TAG, downloadData.key + ": removeFromPool");
			synchronized (runningTasks)
			{
				DownloadTask task = runningTasks.get(downloadData.key);
				if (task == this) {
					runningTasks.remove(downloadData.key);
					DDLog.d(TAG, downloadData.key + ": removed from thread pool.");

					for (int i = 0; i < taskKeys.size(); ++i) {
						String taskKey = taskKeys.get(i);
						if (taskKey != null && taskKey.equals(downloadData.key)) {
							taskKeys.remove(i);
							break;
						}
					}
				}

				// If this key is itself waiting in the queue (it was bumped by the cap in
				// startDownload), its slot already went to the new task, so no queued download is
				// started.
				boolean has_task = false;
				for (int i = 0; i < pendingDownloads.size(); i++) {
					if (pendingDownloads.get(i).key.equals(downloadData.key)) {
						has_task = true;
						break;
					}
				}
				if (!has_task) {
					startNextWaiting();
				}
			}
		}

		/**
		 * Read by startDownload when this task is bumped, so its data can be queued again.
		 */
		public final DownloadData getData() {
			return downloadData;
		}

	}
}
