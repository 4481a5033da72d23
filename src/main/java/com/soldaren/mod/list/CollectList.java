/*
 * Keeps a paged list of collections for one list id, 25 rows per page, loaded first from a local
 * cache file and then from the network. retrieveData sets the retrieving flag and runs either the
 * first-page load or the next-page load on a pool thread. The worker posts code 0 with the parsed
 * content, or 1 or 2 on failure, to the Handler. Running on the constructing thread, the Handler
 * merges the rows, updates hasMore and the flags, writes the cache after network loads and tells
 * list-data observers.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DataParse;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class CollectList implements DDList {
	private static final String TAG = "CollectList";
	private static final int PAGE_SIZE = 25;
	private CollectListCache cache = null;
	private ArrayList<CollectData> dataList = null;
	private boolean hasMore = true;
	private boolean retrieving = false;
	private boolean loadFailed = false;
	private String listId = null;
	/**
	 * Raised only by network loads, so content that came from the cache file does not trigger a
	 * rewrite of that same file.
	 */
	private boolean shouldWriteCache = false;
	
	public CollectList(String listId) {
		// The cache file name embeds the list id; for example, id 5 gives collect_5.tmp.
		cache = new CollectListCache("collect_" + listId + ".tmp");
		dataList = new ArrayList<CollectData>();
		this.listId = listId;
	}

	// 消息：0 获取成功；1 首页获取失败；2 加载更多失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
				case 0: {
					ListContent<CollectData> listContent = (ListContent<CollectData>) inputMessage.obj;
					if (listContent != null) {
						DDLog.d("RingList", "new obtained list data size = " + listContent.data.size());
						if (dataList == null) {
							dataList = listContent.data;
						} else {
							dataList.addAll(listContent.data);
						}

						// 更新hasMore标记量
						hasMore = listContent.hasMore;

						//更新缓存
						listContent.data = dataList;
						// Before the write, listContent.data was pointed at the full accumulated
						// list, so the file stores all pages fetched so far. Clearing the flag
						// keeps later messages from rewriting it.
						if (shouldWriteCache && dataList.size() > 0) {
							cache.writeCache(listContent);
							shouldWriteCache = false;
						}
					}
					retrieving = false;
					loadFailed = false;
				}
				break;

				case 1:
				case 2: {
					retrieving = false;
					loadFailed = true;
				}
				break;
			}

			// The message code is passed on for success and for both failure kinds, letting
			// observers react differently to a failed first page and a failed extra page.
			final int messageWhat = inputMessage.what;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
				@Override
				public void call() {
					ob.onDataUpdate(CollectList.this, messageWhat);
				}
			});
		}
	};

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_collect;
	}

	@Override
	public void reloadData() {

	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	public boolean isRetrieving() {
		return retrieving;
	}

	@Override
	public void retrieveData() {
		// With no rows yet, the cache and then page 0 are tried. Otherwise the next page is
		// fetched, and nothing starts once hasMore is false.
		if (dataList == null || dataList.size() == 0) {
			retrieving = true;
			loadFailed = false;
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			});
		} else {
			if (!hasMore) {
				return;
			}
			retrieving = true;
			loadFailed = false;
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					loadMoreData();
				}
			});
		}
	}

	@Override
	public int size() {
		return dataList.size();
	}

	@Override
	public CollectData get(int index) {
		// Indexes outside the held rows give null rather than an exception.
		if (index < 0 || index >= dataList.size()) {
			return null;
		}
		return dataList.get(index);
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	private void loadMoreData() {
		DDLog.d("CollectList", "retrieving more data, list size = " + dataList.size());
		// The next zero-based page comes from the current row count: 25 rows give page 1, and 75
		// rows give page 3.
		int page = dataList.size() / PAGE_SIZE;
		byte[] result = requestPage(page);
		if (result == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		ListContent<CollectData> listContent = null;
		try {
			listContent = DataParse.parseCollectContent(new ByteArrayInputStream(result));
		} catch (ArrayIndexOutOfBoundsException e) {
			// The raw response is reported. listContent remains null, so the load-more failure
			// code follows.
			CommonUtils.umengReportError("parse ringlist error! ArrayIndexOutOfBoundsException. " + new String(result));
		}
		if (listContent != null) {
			DDLog.d("RingList", "list data size = " + listContent.data.size());
			shouldWriteCache = true;
			Message msg = handler.obtainMessage(0, listContent);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	private void loadData() {
		// 获取缓存文件
		if (!cache.isCacheOutOfDate(4)) {
			DDLog.d(TAG, "CollectList: cache is available! Use Cache!");
			ListContent<CollectData> listData = cache.readCache();
			if (listData != null && listData.data != null && listData.data.size() > 0) {
				DDLog.d(TAG, "RingList: Read RingList Cache Success!");
				Message msg = handler.obtainMessage(0, listData);
				handler.sendMessage(msg);
				return;
			}
		}
		DDLog.d(TAG, "RingList: cache is out of date or read cache failed!");

		byte[] responseData = requestPage(0);
		if (responseData == null) {
			DDLog.d(TAG, "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(1);
			return;
		}

		ListContent<CollectData> listData = DataParse.parseCollectContent(new ByteArrayInputStream(responseData));
		if (listData != null) {
			DDLog.d(TAG, "list data size = " + listData.data.size());
			DDLog.d(TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
			shouldWriteCache = true;
			Message msg = handler.obtainMessage(0, listData);
			handler.sendMessage(msg);
		} else {
			DDLog.d(TAG, "RingList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The query carries the page index, the fixed page size of 25 and this list's id; for example,
	 * page 1 gives &page=1&pagesize=25&listid= followed by the id.
	 */
	private byte[] requestPage(int page) {
		/*注意type参数用getcollects*/
		return HttpRequest.httpGetByte("&type=getcollects", "&page=" + page + "&pagesize=" + PAGE_SIZE + "&listid=" + listId);
	}

	@Override
	public String getListId() {
		// Returns the fixed string collect, independent of the id given to the constructor.
		return "collect";
	}
}
