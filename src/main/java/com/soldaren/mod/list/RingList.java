/*
 * Backs a paged list of RingData for one ListType, loading on a DDThreadPool worker and publishing
 * results through a Handler. retrieveData and reloadData pick a loader by type: a server page
 * built by fetchPageBytes with a RingListCache file in front of the first page, a cailing ringbox
 * query, or the device's system ringtones. Each loader that finishes normally posts message 0, 1
 * or 2 to the handler, which merges rows into data, updates hasMore, listArea and baseUrl, writes
 * the cache when needWriteCache is set, clears retrieving and notifies every IDataObserver with
 * the code. The flags retrieving, reloading and needWriteCache are shared between the worker and
 * the handler's thread.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DataParse;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.cmcc.CailingIDManager;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.utils.cailing.RequstResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RingList implements DDList {
	private static final String LOG_TAG = RingList.class.getSimpleName();
	/**
	 * Rows asked for per request; loadMoreData also divides the current row count by it to choose
	 * the next page index.
	 */
	private static final int PAGE_SIZE = 25;

	public static final int new_list = 0;
	public static final int hot_list = 1;
	public static final int share_list = 11;
	public static final int soaring_list = 10;
	public static final int sms_list = 5;
	public static final int cailing_list = 20;
	public static final int ct_cailing_list = 21;
	public static final int area_list = 24;
	public static final int user_area_list = 25;
	// message 定义
	public static final int MESSAGE_SET_PLAY = 3;
	public static final int MESSAGE_CANCEL_PLAY = 4;

	/**
	 * Only given a value for random lists, from 1 to 100; it goes into both the cache file name
	 * and each server request, so one RingList instance keeps one order across pages.
	 */
	private int sequence = 0; // 随机列表的随机序号
	private boolean randomized = false; // 表示这是个随机列表，意味着每次显示顺序都不同。
	private String subCategory = ""; // 如果是分类，subCategory设置是一个具体的分类标签
	/**
	 * Chooses the loader in retrieveData and reloadData, the request in fetchPageBytes and the id
	 * in getListId.
	 */
	private ListType.LIST_TYPE type;
	
	private String source; // 保存列表内容的来源（是网址还是mod列表）
	private String keyword; // 搜素时的关键词
	/**
	 * Parsed from the id string with default 0; sent as the list id or artist id in requests.
	 */
	private int parentId; // 列表的parent id。

	private String listArea;
	private boolean hasMore = true; // 是否还有更多数据可以载入
	/**
	 * True from the moment a load is queued until the handler sees its result message.
	 */
	private boolean retrieving = false;
	/**
	 * Set by result codes 1 and 2, cleared when a load starts or succeeds.
	 */
	private boolean retrieveFailed = false;
	private boolean needWriteCache = false; // 更新数据成功后，是否需要刷新缓存。
	/**
	 * Set by reloadData and cleared by retrieveData; while true, a successful result replaces data
	 * instead of appending to it.
	 */
	private boolean reloading = false;

	/**
	 * The single-argument constructor leaves this null; loadListData and the cailing queries call
	 * it, while loadSystemRingtones does not.
	 */
	private RingListCache cache = null;
	/**
	 * Rows held so far; replaced whole by loadSystemRingtones and merged with each page by the
	 * handler.
	 */
	private ArrayList<RingData> data;
	private String baseUrl = null;

	private SystemRingtoneUtils systemRingUtils;
	
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that builds the
	 * RingList and handleMessage runs there after a worker posts. Code 0 is success with an
	 * optional ListContent, 1 a failed first load or reload, 2 a failed load-more.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					// obj is null when loadSystemRingtones has already replaced data or a cailing
					// query found no tones; then the rows stay as they are and only the flags
					// change before observers are told.
					ListContent content = (ListContent) msg.obj;
					if (null != content) {
						DDLog.d(LOG_TAG, "new obtained list data size = " + content.data.size());

						// A reload clears the old rows so the first page replaces them rather than
						// piling on.
						if (reloading) {
							// reload的情况，清空原来的显示
							data.clear();
							data.addAll(content.data);
						}
						else {
							if (null == data) {
								data = content.data;
							}
							else {
								data.addAll(content.data);
							}
						}
						listArea = content.area;
						hasMore = content.hasMore;
						baseUrl = content.baseURL;
						// Points content at the merged list so the cache file holds every row
						// loaded so far, not just this page.
						content.data = data;
						// An empty merged list writes nothing and leaves needWriteCache set for
						// the next success.
						if (needWriteCache && data.size() > 0) {
							if (null != cache) {
								cache.writeCache(content);
							}
							needWriteCache = false;
						}
					}
					retrieving = false;
					retrieveFailed = false;
					break;
				case 1 :
					retrieving = false;
					retrieveFailed = true;
					break;
				case 2 :
					retrieving = false;
					retrieveFailed = true;
					break;
			}

			// Copied into a final local so the anonymous Caller can read it; every code, success
			// or failure, reaches the OBSERVER_LIST_DATA observers along with this list.
			final int notifyWhat = msg.what;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA,
					new MessageManager.Caller<IDataObserver>() {
						@Override
						public void call() {
							ob.onDataUpdate(RingList.this, notifyWhat);
						}
					});
		}
	};

	/**
	 * Leaves cache, source and parentId unset.
	 */
	public RingList(ListType.LIST_TYPE type) {
		sequence = 0;
		data = new ArrayList<>();
		randomized = false;
		subCategory = "";
		keyword = "";
		hasMore = true;
		this.type = type;
	}

	/**
	 * Builds the cache file name from type, id, secondCategory and a random sequence: id "12",
	 * secondCategory "pop" and a random list with sequence 37 give list_12_pop_37.tmp, while a
	 * non-random list without a category gives list_12.tmp.
	 */
	public RingList(ListType.LIST_TYPE type, String id, boolean isRandom, String secondCategory) {
		sequence = 0;
		data = new ArrayList<>();
		randomized = false;
		subCategory = "";
		keyword = "";
		hasMore = true;
		this.type = type;
		// A non-numeric id gives parentId 0.
		parentId = FormatUtils.String2Int(id, 0);
		this.randomized = isRandom;
		subCategory = secondCategory;

		if (type == ListType.LIST_TYPE.list_ring_recommon || type == ListType.LIST_TYPE.list_ring_category) {
			if (!TextUtils.isEmpty(subCategory)) {
				if (isRandom) {
					// nextInt(100) yields 0 to 99, so sequence is 1 to 100; each instance draws
					// its own value, so a new RingList for the same random list usually uses
					// another cache file and order.
					sequence = new Random().nextInt(100) + 1;
					cache = new RingListCache("list_" + id + "_" + secondCategory + "_" + sequence + ".tmp");
				}
				else {
					cache = new RingListCache("list_" + id + "_" + secondCategory + ".tmp");
				}
			}
			else {
				if (isRandom) {
					sequence = new Random().nextInt(100) + 1;
					cache = new RingListCache("list_" + id + "_" + sequence + ".tmp");
				}
				else {
					cache = new RingListCache("list_" + id + ".tmp");
				}
			}
		}
		else if (type == ListType.LIST_TYPE.list_ring_cmcc) {
			cache = new RingListCache("cmcc_cailing.tmp");
		}
        else if(type == ListType.LIST_TYPE.list_ring_ctcc) {
            cache = new RingListCache("ctcc_cailing.tmp");
        }
		else if (type == ListType.LIST_TYPE.list_ring_collect){
			cache = new RingListCache("collect_" + id + ".tmp");
		}
		else if (type == ListType.LIST_TYPE.list_ring_artist){
			cache = new RingListCache("artist_" + id + ".tmp");
		}
		else {
			// Every other type shares unknown.tmp.
			cache = new RingListCache("unknown.tmp");
		}
	}

	/**
	 * Takes a source URL and a keyword; the cache file name comes from source.hashCode(), so
	 * source must not be null, and a negative hash gives a name such as -42.tmp.
	 */
	public RingList(ListType.LIST_TYPE type, String url, String key) {
		sequence = 0;
		data = new ArrayList<>();
		randomized = false;
		subCategory = "";
		keyword = "";
		hasMore = true;
		this.type = type;
		this.source = url;
		this.keyword = key;

		cache = new RingListCache(this.source.hashCode() + ".tmp");
	}
	// 返回列表的base url
	@Override
	public String getBaseURL() {
		return baseUrl;
	}

	/**
	 * 返回列表的地域，默认返回null。
	 */
	public String getListArea() {
		return listArea;
	}

	/**
	 * Types not named in the switch, such as collect and artist lists, get unknown; a search with
	 * keyword rain gives search_rain, and all three system types share sys_ring.
	 */
	@Override
	public String getListId() {
		String listId = "unknown";
		switch (type) {
			case list_ring_recommon:
			case list_ring_category:
				listId = "" + parentId;
				break;
			case list_ring_search:
				listId = "search_" + keyword;
				break;
			case list_ring_cmcc:
				listId = "cmcc_cailing";
				break;
			case list_ring_ctcc:
				listId = "ctcc_cailing";
				break;
			case sys_alarm:
			case sys_notify:
			case sys_ringtone:
				listId = "sys_ring";
				break;
		}
		return listId;
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return type;
	}

	public ListType.LIST_TYPE getType() {
		return type;
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	public boolean isRetrieving() {
		return retrieving;
	}

	/**
	 * Queues the same loader as a first load but with reloading set, so on success the handler
	 * swaps out the current rows; it runs whether or not a load is already in progress.
	 */
	@Override
	public void reloadData() {
		retrieving = true;
		retrieveFailed = false;
		reloading = true;
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				switch (type) {
					case list_ring_category:
					case list_ring_recommon:
					case list_ring_search:
					case list_ring_collect:
					case list_ring_artist:
						loadListData();
						break;
					case list_ring_cmcc:
						queryCmccCailing();
						break;
					case list_ring_ctcc:
						queryCtccCailing();
						break;
					case sys_alarm:
					case sys_notify:
					case sys_ringtone:
						loadSystemRingtones();
						break;
				}
			}
		});
	}

	/**
	 * With no rows it starts a full load with reloading false; with rows it fetches the next page
	 * only while hasMore is true, and otherwise starts nothing and sends no notification.
	 */
	@Override
	public void retrieveData() {
		if (data == null || data.size() == 0) {
			// 后台线程从头载入数据。
			retrieving = true;
			retrieveFailed = false;
			reloading = false;
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					switch (type) {
						case list_ring_category:
						case list_ring_recommon:
						case list_ring_search:
						case list_ring_collect:
						case list_ring_artist:
							loadListData();
							break;
						case list_ring_cmcc:
							queryCmccCailing();
							break;
						case list_ring_ctcc:
							queryCtccCailing();
							break;
						case sys_alarm:
						case sys_notify:
						case sys_ringtone:
							loadSystemRingtones();
							break;
					}
				}
			});
		} else {
			if (hasMore) {
				// 启动后台线程载入数据，继续跟进列表内容
				retrieving = true;
				retrieveFailed = false;
				reloading = false;
				DDThreadPool.runThread(new Runnable() {
					@Override
					public void run() {
						loadMoreData();
					}
				});
			}
		}
	}

	@Override
	public int size() {
		return data.size();
	}

	/**
	 * Runs on a worker thread, builds RingData rows for the type's system sounds and assigns data
	 * directly, then posts code 0 without a ListContent so the handler keeps these rows and only
	 * updates flags.
	 */
	private void loadSystemRingtones() {
		// Stays 0 for any type outside the three system types; the values are passed as given to
		// getSystemRing.
		int systemRingType = 0;
		switch (type) {
			case sys_alarm:
				systemRingType = 4;
				break;
			case sys_notify:
				systemRingType = 2;
				break;
			case sys_ringtone:
				systemRingType = 1;
				break;
		}
		// Created lazily on first use and kept for later reloads.
		if (systemRingUtils == null) {
			systemRingUtils = new SystemRingtoneUtils(App.getContext());
		}

		List<SystemRingtoneUtils.DDRingtone> list = systemRingUtils.getSystemRing(systemRingType, true);

		// A null list and an empty result both post code 1.
		if (list == null) {
			handler.sendEmptyMessage(1);
			DDLog.e(LOG_TAG, "get system ring error");
		}
		else {
        	ArrayList<RingData> rings = new ArrayList<>();
        	RingData ring;
        	for (SystemRingtoneUtils.DDRingtone ringtone : list) {
        		ring = new RingData();
        		ring.localPath = ringtone.path;
        		ring.name = ringtone.title;
        		// Integer division by 1000, with a zero result raised to 1: 800 gives 1, 2500
        		// gives 2.
        		ring.duration = ringtone.duration / 1000 == 0 ? 1 : ringtone.duration / 1000;
        		rings.add(ring);
        	}
        	if (rings.size() > 0) {
        		data = rings;
        		// System sounds arrive in one batch, so later retrieveData calls with rows present
        		// start no load.
        		hasMore = false;
				Message msg = handler.obtainMessage(0);
				handler.sendMessage(msg);
        	}
        	else {
    			handler.sendEmptyMessage(1);
    			DDLog.e(LOG_TAG, "get system ring error");
        	}
		}
	}

	@Override
	public RingData get(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index >= data.size()) {
			return null;
		}
		return data.get(index);
	}

	/**
	 * Loads page 0 for server lists, preferring the cache file when isCacheOutOfDate(4) is false
	 * and the cached list has rows; a cache hit leaves needWriteCache unset, so the file is not
	 * rewritten.
	 */
	private void loadListData() {
		if (!cache.isCacheOutOfDate(4)) {
			DDLog.d(LOG_TAG, "RingList: cache is available! Use Cache!");
			ListContent listContent = cache.readCache();
			if (null != listContent && null != listContent.data && listContent.data.size() > 0) {
				DDLog.d(LOG_TAG, "RingList: Read RingList Cache Success!");
				Message msg = handler.obtainMessage(0, listContent);
				handler.sendMessage(msg);
				return;
			}
		}
		// Reached when the cache is stale, unreadable or holds no rows.
		DDLog.d(LOG_TAG, "RingList: cache is out of date or read cache failed!");

		byte[] listData = fetchPageBytes(0);
		if (listData == null) {
			DDLog.d(LOG_TAG, "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(1);
		}
		else {
			InputStream inputStream = new ByteArrayInputStream(listData);
			ListContent listContent = DataParse.parseContent(inputStream);
			if (null != listContent) {
				DDLog.d("RingList", "list data size = " + listContent.data.size());
				DDLog.d(LOG_TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
				// Tells the handler to write the merged rows to the cache once it has them.
				needWriteCache = true;

				Message msg = handler.obtainMessage(0, listContent);
				handler.sendMessage(msg);
			} else {
				DDLog.d(LOG_TAG, "RingList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Picks the request by type and by whether subCategory and randomized are set; random requests
	 * pass sequence so each page follows the same order. Callers treat a null result as a failed
	 * request.
	 */
	private byte[] fetchPageBytes(int pageIndex) {
		switch (type) {
			case list_ring_recommon:
			case list_ring_category:
				if (!TextUtils.isEmpty(subCategory)) {
					if (randomized) {
						return HttpRequest.httpGetRingList(parentId, pageIndex, PAGE_SIZE, subCategory, sequence);
					}
					else {
						return HttpRequest.httpGetRingList(parentId, pageIndex, PAGE_SIZE, subCategory);
					}
				}
				else {
					if (randomized) {
						return HttpRequest.httpGetRingList(parentId, pageIndex, PAGE_SIZE, sequence);
					}
					else {
						return HttpRequest.httpGetRingList(parentId, pageIndex, PAGE_SIZE);
					}
				}
			case list_ring_search:
				return HttpRequest.httpSearchRing(source, keyword, pageIndex, PAGE_SIZE);
			case list_ring_collect:
				return HttpRequest.httpGetByte("&type=getlist&iscol=1",
						"&page=" + pageIndex + "&pagesize=" + PAGE_SIZE + "&listid=" + parentId);
			case list_ring_artist:
				return HttpRequest.httpGetByte("&type=getlist",
						"&page=" + pageIndex + "&pagesize=" + PAGE_SIZE + "&artistid=" + parentId);
			// Any other type, including the cailing and system types, uses the plain list request
			// with parentId.
			default:
				if (randomized) {
					return HttpRequest.httpGetRingList(parentId, pageIndex, PAGE_SIZE, sequence);
				}
				else {
					return HttpRequest.httpGetRingList(parentId, pageIndex, PAGE_SIZE);
				}
		}
	}

	/**
	 * Asks for the page after the rows held: 50 rows give page 2, the third page. A failed request
	 * or parse posts code 2, so observers can tell it apart from a failed first load.
	 */
	private void loadMoreData() {
		DDLog.d(LOG_TAG, "retrieving more data, list size = " + data.size());
		int page = data.size() / PAGE_SIZE;
		byte[] listData = fetchPageBytes(page);

		if (listData == null) {
			handler.sendEmptyMessage(2);
		}
		else {
			ListContent listContent = null;
			try {
				InputStream inputStream = new ByteArrayInputStream(listData);
				listContent = DataParse.parseContent(inputStream);
			} catch (ArrayIndexOutOfBoundsException e) {
				CommonUtils.umengReportError("parse ringlist error! ArrayIndexOutOfBoundsException. "
						+ new String(listData));
			}
			if (listContent != null) {
				DDLog.d("RingList", "list data size = " + listContent.data.size());
				needWriteCache = true;
				Message msg = handler.obtainMessage(0, listContent);
				handler.sendMessage(msg);
			}
			else {
				handler.sendEmptyMessage(2);
			}
		}
	}

    /**
     * Loads the user's ctcc ringbox as a single page with hasMore false. The cache is used only
     * when it is current and the NeedUpdateCaiLingLib preference, default 1, reads 0; a successful
     * query stores 0 there.
     */
    private void queryCtccCailing(){
        DDLog.d(LOG_TAG, "彩铃，查询个人铃音库, type:" + type.toString());
        // If either singleton is gone it returns without posting, so retrieving stays true and
        // observers hear nothing; the later checks behave the same way.
        if(ChinaTelecomUtils.getInstance() == null || CailingIDManager.getInstance(null) == null) {
            DDLog.e(LOG_TAG, "main activity is destroyed");
            return;
        }
        ListContent listContent = null;
        // Uses the no-argument isCacheOutOfDate, unlike loadListData.
        boolean isCacheOutOfDate = cache.isCacheOutOfDate();
        // 缓存有效并且没有标记为需要更新，从缓存载入
        if (!isCacheOutOfDate && (0 == SharedPref.loadPrefInt(null, "NeedUpdateCaiLingLib", 1))) {
            DDLog.d(LOG_TAG, "RingList: cache is available! Use Cache!");
            listContent = cache.readCache();
            // Any non-null cached content is sent, without the row-count check that loadListData
            // makes.
            if (null != listContent) {
                DDLog.d(LOG_TAG, "RingList: Read RingList Cache Success!");
                Message msg = handler.obtainMessage(0, listContent);
                handler.sendMessage(msg);
                return;
            }
        }
        DDLog.d(LOG_TAG, "RingList: cache is out of date or cache failed!");
            
        // Phone number from preferences, an empty string if unset, passed to queryRingBox.
        String pref_phone_num = SharedPref.loadPrefString(App.getContext(), "pref_phone_num", "");
        RequstResult.BaseResult cRsp = null;
        if (type == ListType.LIST_TYPE.list_ring_ctcc) {
            cRsp = ChinaTelecomUtils.getInstance().queryRingBox(pref_phone_num);
        }

        if(ChinaTelecomUtils.getInstance() == null || CailingIDManager.getInstance(null) == null) {
            DDLog.e(LOG_TAG, "main activity is destroyed 2");
            return;
        }
        if (cRsp != null) {
        	// Success needs resCode 000000 or 0000 and a RingBoxResult; any other result posts
        	// code 1.
        	if(cRsp.getResCode() != null &&
        			(cRsp.getResCode().equals("000000") || cRsp.getResCode().equals("0000")) &&
        			cRsp instanceof RequstResult.RingBoxResult) {
        		DDLog.d(LOG_TAG, "查询成功");
        		
        		List<RequstResult.ToneInfo> userToneInfo = ((RequstResult.RingBoxResult)cRsp).getToneInfos();
        		// No tones posts code 0 with a null obj: rows are left unchanged, the failure flag
        		// is cleared and the preference keeps its value.
        		if (userToneInfo == null || userToneInfo.size() == 0) {
        			DDLog.d(LOG_TAG, "userToneInfo == null");
        			Message msg = handler.obtainMessage(0, null);
        			handler.sendMessage(msg);
        			return;
        		}
        		
        		listContent = new ListContent();
        		RingData ringData;
        		ArrayList<RingData> data = new ArrayList<>();
        		for (int i = 0; i < userToneInfo.size(); i++) {
        			ringData = new RingData();
                    ringData.name = userToneInfo.get(i).getToneName();
                    ringData.artist = userToneInfo.get(i).getSingerName(); // 歌手

                    if (type == ListType.LIST_TYPE.list_ring_ctcc) {
                		ringData.ctcid = userToneInfo.get(i).getToneID();
                		DDLog.d(LOG_TAG, "用户铃音库：name:" + ringData.name + " 彩铃id：" + ringData.ctcid);

                		// Keeps the text before the first space, so "abc def" gives abc; a string
                		// with no space, or with one only at index 0, is kept whole, and a null
                		// value lands in the catch and becomes an empty string.
                		String date = userToneInfo.get(i).getToneValidDay();
                		try {
                			if (date.indexOf(" ") > 0) {
                				ringData.ctvalid = date.substring(0, date.indexOf(" "));
                			}
                			else {
                				ringData.ctvalid = date;
                			}
                		}
                		catch (Exception e) {
                			ringData.ctvalid = "";
                			e.printStackTrace();
                		}
						ringData.cthasmedia = 0;

                        if(CailingIDManager.getInstance(null) == null) {
                            DDLog.e(LOG_TAG, "main activity is destroyed 3");
                            return;
                        }
                        // rid comes from CailingIDManager, looked up by the ctcid set just above.
                        ringData.rid = CailingIDManager.getInstance(null).getCailingRid(ringData.ctcid);
                	}
                	data.add(ringData);
        		}
        		
        		listContent.data = data;
    			listContent.hasMore = false;
    			// The handler writes this list to the cache if it has rows.
    			needWriteCache = true;
                SharedPref.savePrefInt(null, "NeedUpdateCaiLingLib", 0);
    			Message msg = handler.obtainMessage(0, listContent);
        		handler.sendMessage(msg);
        	}
        	else {
        		handler.sendEmptyMessage(1);
        		DDLog.e(LOG_TAG, "查询失败，res：" + cRsp.getResMsg());
        	}
        }
        else {
            DDLog.e(LOG_TAG, "查询失败，cRsp == null");
            handler.sendEmptyMessage(1);
        }
    }
	
	/**
	 * Same flow as queryCtccCailing for the cmcc ringbox, with an openCheckSync status check
	 * before the query, and cid, valid and hasmedia filled in place of the ct fields.
	 */
	private void queryCmccCailing() {
		DDLog.d(LOG_TAG, "彩铃，查询个人铃音库, type:" + type.toString());
		if (ChinaMobileUtils.getInstance() == null || CailingIDManager.getInstance(null) == null) {
			DDLog.e(LOG_TAG, "main activity is destroyed");
			return;
		}
		ListContent listContent = null;

		// 缓存无效或者标记为需要更新，强制从server读取数据
		boolean isCacheOutOfDate = cache.isCacheOutOfDate();
		// 缓存有效并且没有标记为需要更新，从缓存载入
		if (!isCacheOutOfDate && (0 == SharedPref.loadPrefInt(null, "NeedUpdateCaiLingLib", 1))) {
			DDLog.d(LOG_TAG, "RingList: cache is available! Use Cache!");
			listContent = cache.readCache();
			if (null != listContent) {
				DDLog.d(LOG_TAG, "RingList: Read RingList Cache Success!");
				Message msg = handler.obtainMessage(0, listContent);
				handler.sendMessage(msg);
				return;
			}
		}
		DDLog.d(LOG_TAG, "RingList: cache is out of date or cache failed!");
		// Only resCode 000000 lets the query go on; any other code notifies OBSERVER_CAILING
		// observers with onStatusChange(false) and posts code 1, and a null result posts code 1
		// alone.
		RequstResult.BaseResult baseResult = ChinaMobileUtils.getInstance(App.getContext()).openCheckSync("");
		if (baseResult != null) {
            if ("000000".equals(baseResult.getResCode())) {
                DDLog.d(LOG_TAG, "彩铃功能已开通");
            }
            else {
                DDLog.w(LOG_TAG, "彩铃功能尚未开通");
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING, new MessageManager.Caller<ICailingObserver>() {
                    @Override
                    public void call() {
                        ob.onStatusChange(false);
                    }
                });
                handler.sendEmptyMessage(1);
                return;
            }
        }
        else {
            DDLog.w(LOG_TAG, "查询彩铃功能请求失败");
            handler.sendEmptyMessage(1);
            return;
        }

		RequstResult.BaseResult cRsp = null;
		if (type == ListType.LIST_TYPE.list_ring_cmcc) {
			cRsp = ChinaMobileUtils.getInstance(App.getContext()).queryRingBox();
		}

		if (ChinaMobileUtils.getInstance() == null || CailingIDManager.getInstance(null) == null) {
			DDLog.e(LOG_TAG, "main activity is destroyed 2");
			return;
		}
		if (cRsp != null) {
			// resCode 301001 is handled apart from other failures: observers also get
			// onStatusChange(false) before code 1 is posted.
			if (cRsp.getResCode() != null && cRsp.getResCode().equals("301001")) {
				DDLog.d(LOG_TAG, "查询失败，用户非彩铃用户，提示开通咪咕特级会员");
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING, new MessageManager.Caller<ICailingObserver>() {
					@Override
					public void call() {
						ob.onStatusChange(false);
					}
				});
				handler.sendEmptyMessage(1);
			}
			// SDK中查询到的用户彩铃列表的resCode为000000或者0000
			else if (cRsp.getResCode() != null &&
					(cRsp.getResCode().equals("000000") || cRsp.getResCode().equals("0000")) &&
					cRsp instanceof RequstResult.RingBoxResult) {
				DDLog.d(LOG_TAG, "查询成功");

				List<RequstResult.ToneInfo> userToneInfo = ((RequstResult.RingBoxResult) cRsp).getToneInfos();
				if (userToneInfo == null || userToneInfo.size() == 0) {
					DDLog.d(LOG_TAG, "userToneInfo == null");
					Message msg = handler.obtainMessage(0, null);
					handler.sendMessage(msg);
					return;
				}

				listContent = new ListContent();
				RingData ringData;
				ArrayList<RingData> data = new ArrayList<>();
				for (int i = 0; i < userToneInfo.size(); i++) {
					ringData = new RingData();
					ringData.name = userToneInfo.get(i).getToneName();
					ringData.artist = userToneInfo.get(i).getSingerName(); // 歌手

					if (type == ListType.LIST_TYPE.list_ring_cmcc) {
						ringData.cid = userToneInfo.get(i).getToneID();
						DDLog.d(LOG_TAG, "用户铃音库：name:" + ringData.name + " 彩铃id：" + ringData.cid);

						String date = userToneInfo.get(i).getToneValidDay();
						try {
							if (date.indexOf(" ") > 0) {
								ringData.valid = date.substring(0, date.indexOf(" "));
							} else {
								ringData.valid = date;
							}
						} catch (Exception e) {
							ringData.valid = "";
							e.printStackTrace();
						}
						ringData.hasmedia = 0;

						if (CailingIDManager.getInstance(null) == null) {
							DDLog.e(LOG_TAG, "main activity is destroyed 3");
							return;
						}
						// Needs cid set first, since it is the key passed to getCailingRid.
						ringData.rid = CailingIDManager.getInstance(null).getCailingRid(ringData.cid);
					}
					data.add(ringData);
				}

				listContent.data = data;
				listContent.hasMore = false;
				needWriteCache = true;
				// Storing 0 lets the next call, while the cache is still current, read the file
				// instead of querying.
				SharedPref.savePrefInt(null, "NeedUpdateCaiLingLib", 0);
				Message msg = handler.obtainMessage(0, listContent);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(1);
				DDLog.e(LOG_TAG, "查询失败，res：" + cRsp.getResMsg());
			}
		} else {
			DDLog.e(LOG_TAG, "查询失败，cRsp == null");
			handler.sendEmptyMessage(1);
		}
	}
}
