/*
 * Paged list that loads data on a background executor and applies the results on the main thread
 * through a Handler bound to the main looper. When the list is empty, retriveData loads the first
 * page from a fresh cache or from the network. Otherwise it appends a further page while hasMore
 * holds. Workers post messages that handleMessage merges into mData and forwards to the single
 * deprecated listener and the listener list. A generation counter, raised by forceRetrieveData,
 * lets handleMessage drop stale load-more replies, and network results mark the cache to be
 * rewritten after merging.
 */
package com.soldaren.wallpaper.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaren.wallpaper.kernel.DataPage;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.TaskExecutor;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.stats.StatisticsReporter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MelnodexList<T> {
	protected static final String TAG = MelnodexList.class.getSimpleName();

	/**
	 * Workers post only codes 0, 1 and 2; codes 31 and 32 go only to listeners, for a load start
	 * and an appended page.
	 */
	public static final int MESSAGE_SUCCESS_RETRIVE_DATA = 0; // 成功获取数据
	public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1; // 获取失败
	public static final int MESSAGE_FAIL_RETRIEVE_MORE_DATA = 2; // 获取失败
	public static final int MESSAGE_BEGIN_LOAD_LIST = 31;
	public static final int MESSAGE_SUCCESS_RETRIEVE_MORE_DATA = 32;

	protected MelnodexList() {
	}

	public MelnodexList(int id) {
		mID = id;
	}

	protected abstract byte[] getListContent();

	protected abstract DataPage<T> parseContent(InputStream inputStream);

	public int getListSize() {
		if (mData == null) {
			return 0;
		} else {
			return mData.size();
		}
	}

	public int getListID() {
		return mID;
	}

	public T getListData(int position) {
		if (mData != null && (0 <= position && position < mData.size())) {
			return mData.get(position);
		}
		return null;
	}
	
	public boolean isRetrieving() {
		return mRetrieving;
	}
	
	public boolean isRetrieveFailed() {
		return mFailRetrieve;
	}
	
	public boolean hasMoreData() {
		// An unloaded list reports more data, so the first retriveData call loads.
		return mData == null ? true : mData.hasMore;
	}

	protected void handleMessage(Message msg) {
		// Load-more replies carry arg1 1 and the generation taken at dispatch, so replies from
		// before a forceRetrieveData are dropped; first-page messages have arg1 0 and are never
		// filtered.
		if (msg.arg1 == 1 && msg.arg2 != mGeneration) {
			return;
		}
		boolean isMore = false;
		switch (msg.what) {
		case MESSAGE_SUCCESS_RETRIVE_DATA:
			DataPage<T> data = (DataPage<T>) msg.obj;
			if (data != null) {
				// A page arriving with no list becomes the list; a page arriving with a list is
				// appended and reported to listeners as code 32.
				if (mData == null) {
					mData = data;
					isMore = false;
				} else {
					mData.addAll(data);
					isMore = true;
				}
				// 更新是否含有更多
				mData.hasMore = data.hasMore;
				mData.total = data.total;
				
				// Only network results set this flag, so data read from the cache is not written
				// back and its stored time is not renewed.
				if (mNeedUpdateCache) {   // 如果需要更新缓存
					DataPage<T> tmpData = mData;
					if (mCache != null) {
						mCache.writeCache(tmpData);
					}
					mNeedUpdateCache = false;
				}
			}

			mRetrieving = false;
			mFailRetrieve = false;
			break;
		case MESSAGE_FAIL_RETRIEVE_DATA:
		case MESSAGE_FAIL_RETRIEVE_MORE_DATA:
			mRetrieving = false;
			mFailRetrieve = true;
			break;
		default:
			break;
		}

		// For example, an appended page is reported as 32, while a first page reports 0 and
		// failures report 1 or 2.
		if (mListener != null) {
			// 对于加载更多的回调，使用单独的标志
			if (isMore) {
				mListener.onListUpdate(this, MESSAGE_SUCCESS_RETRIEVE_MORE_DATA);
			} else {
				mListener.onListUpdate(this, msg.what);
			}
		}
		
		if (mListeners != null && mListeners.size() > 0) {
			for (IMelnodexListListener l : mListeners) {
				if (isMore) {
					l.onListUpdate(this, MESSAGE_SUCCESS_RETRIEVE_MORE_DATA);
				} else {
					l.onListUpdate(this, msg.what);
				}
			}
		}
	}

	public void forceRetrieveData() {
		// Clearing mData sends retriveData down the first-page path, and setForceOld makes its
		// cache check fail so the network is used.
		mData = null;
		mGeneration++;
		if (mCache != null) {
			mCache.setForceOld();
		}
		retriveData(); //强制从网络加载
	}

	public void retriveData() {
		// A null or empty list loads the first page; a loaded list loads more only while hasMore
		// is true, and otherwise the call does nothing.
		if (null == mData || mData.size() == 0) {
			mRetrieving = true;
			mFailRetrieve = false;

			if (mListener != null) {
				mListener.onListUpdate(this, MESSAGE_BEGIN_LOAD_LIST);
			}
			
			if (mListeners != null && mListeners.size() > 0) {
				for (IMelnodexListListener l : mListeners) {
					l.onListUpdate(this, MESSAGE_BEGIN_LOAD_LIST);
				}
			}
			
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (mCache != null) {
						// If the cache is fresh but readCache returns null, the worker falls
						// through to the network.
						if (!mCache.isCacheOutOfDate()) {
							Logger.info(TAG, "MelnodexList: cache is available! Use Cache!");
							DataPage<T> data = mCache.readCache();
							if (data != null) {
								Logger.info(TAG, "Read MelnodexList Cache Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
								Message msg = mHandler.obtainMessage(MESSAGE_SUCCESS_RETRIVE_DATA, data);
								mHandler.sendMessage(msg);
								return;
							}
						}
					}
						Logger.info(TAG, "MelnodexList: cache is out of date or cache failed!");
						// These timing fields are static, so the TIME_FIRST_REQUEST event is
						// reported at most once for all lists; for example, a start of 1000 ms and
						// an end of 3500 ms report "2.5" and 2. A failed first fetch sets the end
						// to -1, so no event is sent.
						if (mTimeFirstStartRequest == 0) {
							mTimeFirstStartRequest = System.currentTimeMillis();
						}
						byte[] bytes = getListContent();
						if (bytes == null) {
							mTimeFirstEndRequest = -1;
							Logger.info(TAG, "MelnodexList: getListContent from network Failed!");
							mHandler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
							return ;
						} else {
							if (mTimeFirstEndRequest == 0) {
								// 第一次读取到数据，需要记录时间
								mTimeFirstEndRequest = System.currentTimeMillis();
								Map<String, String> mapCount = new HashMap<>();
								float seconds = (mTimeFirstEndRequest - mTimeFirstStartRequest) / 1000.0f;
								mapCount.put("time", String.valueOf(seconds));
								StatisticsReporter.reportEvent(AppUtils.getContext(), "TIME_FIRST_REQUEST", mapCount,
										(int) ((mTimeFirstEndRequest - mTimeFirstStartRequest)/1000));
								mTimeFirstEndRequest = -1;
							}
						}

						DataPage<T> data = null;
						try {
							// Only ArrayIndexOutOfBoundsException is caught here, and the raw
							// response is reported with it.
							data = parseContent(new ByteArrayInputStream(bytes));
						} catch (ArrayIndexOutOfBoundsException e) {
							data = null;
							AppUtils.reportError("parse MelnodexList error! ArrayIndexOutOfBoundsException. " + new String(bytes));
						}
						if (data != null) {
							Logger.info(TAG, "MelnodexList: Read from network Success! data parsing success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
							// Set before posting, so handleMessage writes the merged list to the
							// cache.
							mNeedUpdateCache = true;
							Message msg = mHandler.obtainMessage(MESSAGE_SUCCESS_RETRIVE_DATA, data);
							mHandler.sendMessage(msg);
						} else {
							Logger.info(TAG, "MelnodexList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
							mHandler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
						}
				}
			});
		} else if (mData.hasMore) {
			mRetrieving = true;
			mFailRetrieve = false;

			if (mListener != null) {
				mListener.onListUpdate(this, MESSAGE_BEGIN_LOAD_LIST);
			}
			
			if (mListeners != null && mListeners.size() > 0) {
				for (IMelnodexListListener l : mListeners) {
					l.onListUpdate(this, MESSAGE_BEGIN_LOAD_LIST);
				}
			}

			// Runs without a cache check; the list size and generation are taken on the main thread.
			final int size = mData.size();
			final int generation = mGeneration;
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					Logger.info(TAG, "retrieving more data, list size = "
							+ size);
					byte[] bytes = getListContent();
					if (bytes == null) {
						// Failure replies also carry the generation, so a stale failure cannot
						// mark a newer load as failed.
						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_FAIL_RETRIEVE_MORE_DATA, 1, generation));
						return;
					}

					DataPage<T> data = null;
					try {
						data = parseContent(new ByteArrayInputStream(bytes));
					} catch (ArrayIndexOutOfBoundsException e) {
						data = null;
						AppUtils.reportError("parse MelnodexList error! ArrayIndexOutOfBoundsException. " + new String(bytes));
					}
					if (data != null) {
						mNeedUpdateCache = true;   // 需要更新缓存，在数据刷新时更新缓存
						Message msg = mHandler.obtainMessage(
								MESSAGE_SUCCESS_RETRIVE_DATA, 1, generation, data);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_FAIL_RETRIEVE_MORE_DATA, 1, generation));
					}
				}
			});
		}
	}

	@Deprecated
	public void setListener(IMelnodexListListener listener) {
		mListener = listener;
	}
	
	public void addListener(IMelnodexListListener l) {
		// Duplicates are kept, so a listener added twice is called twice; removeListener drops one
		// occurrence.
		if (mListeners == null) {
			mListeners = new ArrayList<IMelnodexListListener>();
		}
		mListeners.add(l);
	}
	
	public void removeListener(IMelnodexListListener l) {
		if (mListeners == null || mListeners.size() == 0) {
			return;
		}
		mListeners.remove(l);
	}

	////////////////   protected 的属性    ///////////////////////
	protected boolean mRetrieving = false; // 是否正在读取
	protected boolean mFailRetrieve = false; // 是否最后一次读取失败

	protected DataPage<T> mData; // 真正的数据
	protected MelnodexCache<DataPage<T>> mCache;
	
	@Deprecated
	protected IMelnodexListListener mListener = null; // 更新的通知
	protected List<IMelnodexListListener> mListeners = null;
	// //////////////////////////////////////////////////////

	protected int mID; // 本列表对应的 id

	private boolean mNeedUpdateCache = false;
	private int mGeneration = 0;

	/**
	 * Because this Handler runs on the main looper, every merge and listener callback happens on
	 * the main thread.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			MelnodexList.this.handleMessage(msg);
		}
	};

	private static long mTimeFirstStartRequest = 0;  // 第一次启动读取
	private static long mTimeFirstEndRequest = 0;    // 第一次结束读取数据
}
