/*
 * Keeps a paged list of artists for one list id, 25 rows per page, filled first from a local cache
 * file and then from the network. retrieveData marks the list as retrieving and starts a pool
 * thread. That thread loads either the first page (cache or page 0) or the next page, then posts a
 * coded message to the Handler. The Handler appends the rows, updates hasMore and the flags,
 * writes the cache after network loads and notifies list-data observers. Because the Handler is
 * created with the object, this bookkeeping runs on the constructing thread.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.ArtistData;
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

public class ArtistList implements DDList {
	private static final String TAG = "ArtistList";
	private static final int PAGE_SIZE = 25;
	private ArtistListCache cache = null;
	private ArrayList<ArtistData> dataList = null;
	private boolean hasMore = true;
	private boolean retrieving = false;
	private boolean loadFailed = false;
	private String listId = null;
	/**
	 * Set by the worker thread only after a successful network load, so rows that were just read
	 * back from the cache are not written out again.
	 */
	private boolean shouldWriteCache = false;
	
	public ArtistList(String listId) {
		// Each list id gets its own cache file; for example, id 12 gives artist_12.tmp.
		cache = new ArtistListCache("artist_" + listId + ".tmp");
		dataList = new ArrayList<ArtistData>();
		this.listId = listId;
	}

	// 消息：0 获取成功；1 首页获取失败；2 加载更多失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
				case 0: {
					ListContent<ArtistData> listContent = (ListContent<ArtistData>) inputMessage.obj;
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
						// At this point listContent.data refers to the whole accumulated list, so
						// the cache file holds every page fetched so far, not just the latest one.
						// The flag is then cleared.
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

			// Observers are notified on failures as well and receive the message code, so they can
			// tell a first-page failure (1) from a load-more failure (2).
			final int messageWhat = inputMessage.what;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
				@Override
				public void call() {
					ob.onDataUpdate(ArtistList.this, messageWhat);
				}
			});
		}
	};

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_artist;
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
		// An empty list means nothing has loaded yet, so loadData tries the cache and then page 0.
		// Otherwise the next page is fetched, and nothing starts once hasMore is false.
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
	public ArtistData get(int index) {
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= dataList.size()) {
			return null;
		}
		return dataList.get(index);
	}

	@Override
	public String getBaseURL() {
		return null;
	}

	private void loadMoreData() {
		DDLog.d("ArtistList", "retrieving more data, list size = " + dataList.size());
		// Pages are zero-based, and the next page is derived from the rows already held: with 50
		// rows, 50 / 25 gives page 2.
		int page = dataList.size() / PAGE_SIZE;
		byte[] result = requestPage(page);
		if (result == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		ListContent<ArtistData> listContent = null;
		try {
			listContent = DataParse.parseArtistContent(new ByteArrayInputStream(result));
		} catch (ArrayIndexOutOfBoundsException e) {
			// The raw response text is reported. listContent stays null, so the load-more failure
			// code is sent.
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
			ListContent<ArtistData> listData = cache.readCache();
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

		ListContent<ArtistData> listData = DataParse.parseArtistContent(new ByteArrayInputStream(responseData));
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
	 * Builds the query from the page index, the fixed page size and this list's id; for example,
	 * page 2 gives &page=2&pagesize=25&listid= followed by the id.
	 */
	private byte[] requestPage(int page) {
		/*注意type参数要固定为 hotartist*/
		return HttpRequest.httpGetByte("&type=hotartist", "&page=" + page + "&pagesize=" + PAGE_SIZE + "&listid=" + listId);
	}

	@Override
	public String getListId() {
		// Returns the fixed string artist, whatever id the list was built with.
		return "artist";
	}
}
