/*
 * Loads a list for an adapter from a cache or the network and keeps the merged result in mData.
 * retrieveData(boolean) runs on the network executor: a first load tries a fresh cache, and
 * otherwise it fetches bytes with getListContent and parses them with parseContent. retrieveFinish
 * posts the outcome to a main-looper handler, so handleMessage, updateData and every listener
 * callback run on the main thread. mRetrievingCount, forceRetrieving and lastForceRetrieveTime
 * coordinate overlapping requests, and successful network results are written back to the cache on
 * a new thread.
 */
package com.soldaren.common.duoduolist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求网络或读取缓存得到列表数据的基类
 * @param <T> 列表的item类
 */
public abstract class MelnodexList<T> implements AdapterData<T> {

    protected int mID;
    protected int mPageSize = 20;
    protected MyArrayList<T> mData;
    /**
     * Raised when a request starts and lowered when its result message is handled (begin-load
     * messages excepted); isRetrieving reads it.
     */
    protected int mRetrievingCount = 0;
    protected MelnodexCache<MyArrayList<T>> mCache;

    /**
     * Set by forceRetrieveData and cleared when a failure, an unknown message or a forced success
     * is handled; while set, it blocks a second forced refresh.
     */
    private boolean forceRetrieving = false;
    private static final String TAG = "MelnodexList";
    /**
     * Completion time of the last forced refresh; non-forced successes that started before it are
     * dropped.
     */
    private long lastForceRetrieveTime = 0; // 强制刷新时间
    public static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
    public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    public static final int MESSAGE_FAIL_RETRIEVE_MORE_DATA = 2;
    public static final int MESSAGE_BEGIN_LOAD_LIST = 31;
    public static final int MESSAGE_SUCCESS_RETRIEVE_MORE_DATA = 32;
    /**
     * Slot 0 is reserved for the listener given to setListener, so addListener inserts a null
     * placeholder first; dispatch skips null entries.
     */
    private List<IMelnodexListListener> listeners = null;

    private final static String KEY_FORCE_RETRIEVE = "key_force_retrieve";
    private final static String KEY_NEED_UPDATE_CACHE = "key_need_update_cache";
    private final static String KEY_RETRIEVE_START_TIME = "key_retrieve_start_time";

    /**
     * 下面这个Handler负责处理网络请求的返回消息
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Forwards to the overridable method so subclasses can intercept results on the main
            // thread.
            MelnodexList.this.handleMessage(msg);
        }
    };


    public MelnodexList(int id) {
        this.mID = id;
    }

    public void addListener(IMelnodexListListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Reserves slot 0 on first use, and later adds go after it. Example: add(a) then
        // setListener(b) gives [b, a].
        if (listeners.size() == 0)
            listeners.add(null);
        listeners.add(l);
    }

    public void dispatchListener(int message) {
        if (listeners != null && listeners.size() > 0) {
            // Calls listeners in list order, so the slot-0 listener from setListener hears first.
            for (IMelnodexListListener l : listeners) {
                if (l != null) {
                    l.onListUpdate(this, message);
                }
            }
        }
    }

    /**
     * 强制从网络刷新数据
     */
    public void forceRetrieveData() {
        // Only one forced refresh runs at a time; a normal retrieval in progress does not block
        // it.
        if (isForceRetrieving()) {
            return;
        }
        forceRetrieving = true;
        retrieveData(true);
    }

    @Override
    public T getListData(int pos) {
        T t = null;
        if (mData != null &&
                pos >= 0 && pos < mData.size()) {
            t = mData.get(pos);
            DDLog.d(TAG, "getListData: pos");
        }else{
            DDLog.d(TAG, "getListData: null");
        }
        return t;
    }

    public int getListID() {
        return mID;
    }

    /**
     * 这里会返回整个list的大小，就是从网络请求后现存的数据，比如item有200多个
     * @return list的数据大小
     */
    @Override
    public int getListSize() {
        return mData == null ? 0 : mData.size();
    }

    public int getPageSize() {
        return mPageSize;
    }

    protected void handleMessage(Message msg) {
        MyArrayList<T> data = null;
        boolean forceRetrieve = false;
        boolean needUpdateCache = false;
        long retrieveStartTime = 0;
        try {
            // If reading the payload or bundle fails, the error is logged and the defaults are
            // used: not forced, no cache update, start time 0.
            data = (MyArrayList<T>) msg.obj;

            if(msg.getData() == null) {
                forceRetrieve = false;
                needUpdateCache = false;
            } else {
                forceRetrieve = msg.getData().getBoolean(KEY_FORCE_RETRIEVE);
                needUpdateCache = msg.getData().getBoolean(KEY_NEED_UPDATE_CACHE);
                retrieveStartTime = msg.getData().getLong(KEY_RETRIEVE_START_TIME);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "handleMessage: " + e.getMessage());
        }
        DDLog.d(TAG, "handleMessage: message.what = " + msg.what);
        DDLog.d(TAG, "handleMessage: forceRetrieve = " + forceRetrieve);
        DDLog.d(TAG, "handleMessage: needUpdateCache = " + needUpdateCache);
        DDLog.d(TAG, "handleMessage: retrieveStartTime = " + retrieveStartTime);
        // Although default sits before the success cases, it still matches only unknown codes.
        switch (msg.what) {
            case MESSAGE_FAIL_RETRIEVE_MORE_DATA:
            case MESSAGE_FAIL_RETRIEVE_DATA:
                --mRetrievingCount;
                forceRetrieving = false;
                dispatchListener(msg.what);
                return; // 下面都不用干了，请求失败的情况
            // Leaves mRetrievingCount alone, because a begin notice does not end a request.
            case MESSAGE_BEGIN_LOAD_LIST:
                dispatchListener(msg.what);
                return;
            default:
                --mRetrievingCount;
                forceRetrieving = false;
                dispatchListener(msg.what);
                return;
            case MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
            case MESSAGE_SUCCESS_RETRIEVE_DATA:
                --mRetrievingCount;
                if (forceRetrieve) { // 强制刷新数据优于cache
                    forceRetrieving = false;
                    lastForceRetrieveTime = System.currentTimeMillis(); // 记录强制刷新完成的时间
                } else {
                    // 在最近一次强制刷新完成之前发起的请求，其结果被丢弃
                    if(retrieveStartTime < lastForceRetrieveTime) {
                        // Example: a page load started at t=100 and a forced refresh finishing at
                        // t=150 means the page result is discarded (100 < 150), though listeners
                        // are still told.
                        dispatchListener(msg.what);
                        return;
                    }
                }
                if (data != null) {
                    // Forced results replace mData; other results replace it when it is empty and
                    // are appended otherwise.
                    updateData(forceRetrieve, data);
                    // Captured in a local so the cache thread writes this list even if mData is
                    // reassigned later.
                    MyArrayList<T> newData = mData;
                    newData.hasMore = data.hasMore;
                    newData.baseURL = data.baseURL;
                    // needUpdateCache is true only for parsed network results, so fromNet
                    // separates fetched data from cache reads.
                    newData.fromNet = needUpdateCache;
                    //获取网络数据，更新缓存。
                    if (needUpdateCache && mCache != null) {
                        // Writing off the main thread keeps disk work from blocking the UI; errors
                        // are only printed.
                        new Thread(() -> {
                            try {
                                mCache.writeCache(newData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                }
        }
        // Reached only by success messages; every other branch returns after its own dispatch.
        dispatchListener(msg.what);
    }

    public boolean hasMoreData() {
        // True before any load, so a list with no data yet counts as having more to fetch.
        return mData == null || mData.hasMore;
    }

    public boolean isForceRetrieving() {
        return forceRetrieving;
    }

    public boolean isFromNet() {
    	return mData != null && mData.fromNet;
    }

    public boolean isRetrieving() {
        return mRetrievingCount > 0;
    }

    public void removeAllListener() {
        if (listeners != null && listeners.size() != 0) {
            listeners.clear();
        }
    }

    public void removeListener(IMelnodexListListener l) {
        if (listeners != null && listeners.size() != 0) {
            // Clears slot 0 instead of removing it so the slot stays reserved; other listeners are
            // removed by equality.
            if (listeners.get(0) == l) {
                listeners.set(0, null);
            } else {
                listeners.remove(l);
            }
        }
    }

    public void retrieveData() {
        // Skips if any request is in flight, forced or not.
        if (this.isRetrieving()) {
            return;
        }
        retrieveData(false);
    }

    protected abstract byte[] getListContent(boolean isForceRetrieve);

    protected abstract MyArrayList<T> parseContent(InputStream content);

    /**
     * Runs on the worker thread; obtainMessage binds the message to mHandler, so sendMessage
     * delivers it to handleMessage on the main looper.
     */
    protected void retrieveFinish(int message_id, MyArrayList<T> data, boolean isForceRetrieve, boolean needUpdateCache, long retrieveStartTime) {
        Message msg = mHandler.obtainMessage(message_id, data);
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FORCE_RETRIEVE, isForceRetrieve);
        bundle.putBoolean(KEY_NEED_UPDATE_CACHE, needUpdateCache);
        bundle.putLong(KEY_RETRIEVE_START_TIME, retrieveStartTime);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 设置位于首位的监听，替换之前通过此方法设置的监听
     *
     * @param l 监听
     */
    public void setListener(IMelnodexListListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listeners.size() == 0) {
            listeners.add(null);
        }
        listeners.set(0, l);
    }

    public void setPageSize(int size) {
        this.mPageSize = size;
    }

    protected void updateData(boolean forceRetrieve, MyArrayList<T> data) {
        // Example: mData holds 20 items and a load-more returns 20 more; the call is not forced
        // and mData is not empty, so the new items are appended to make 40.
        if(mData == null || mData.size() == 0 || forceRetrieve){
            mData = data;
        } else {
            mData.addAll(data);
        }
    }

    /**
     * 真正的核心请求这个数据列表
     * @param isForceRetrieve 当前是否是强制刷新
     */
    protected void retrieveData(boolean isForceRetrieve) {
        // Counted before the worker starts, so isRetrieving is true at once and a second
        // retrieveData() is blocked.
        mRetrievingCount++;
        dispatchListener(MESSAGE_BEGIN_LOAD_LIST); // 通知开始加载了
        // Stamped on the calling thread; handleMessage compares it with lastForceRetrieveTime.
        long startTime = System.currentTimeMillis(); // 此刻刷新
        boolean isLoadMore = !isForceRetrieve && mData != null && mData.size() > 0; // 已有数据时为加载更多
        AppExecutors.getInstance().networkIO().execute(() -> {
            // 如果是非强制刷新、判断是否有缓存
            if (!isLoadMore && !isForceRetrieve) {
                // isCacheOutOfDate() also consumes a pending forceOld flag, so a forced-old cache
                // is bypassed only once.
                if (mCache != null && !mCache.isCacheOutOfDate()) {
                    DDLog.d(TAG, "MelnodexList: cache is available! Use Cache!");
                    MyArrayList<T> cacheData = mCache.readCache();
                    if (cacheData != null) {
                        DDLog.d(TAG, "Read MelnodexList Cache Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                        // Cache hits pass needUpdateCache as false, so the data is not written
                        // back and fromNet stays false.
                        retrieveFinish(MESSAGE_SUCCESS_RETRIEVE_DATA, cacheData, false, false, startTime);
                        return;
                    }
                }
                DDLog.d(TAG, "MelnodexList: cache is out of date or cache failed!");
            }
            // Runs on the network thread, and a null return is handled as a failed fetch.
            byte[] buf = getListContent(isForceRetrieve);
            if (buf == null) {
                DDLog.d(TAG, "MelnodexList: getListContent from network Failed!");
                retrieveFinish(isLoadMore ? MESSAGE_FAIL_RETRIEVE_MORE_DATA : MESSAGE_FAIL_RETRIEVE_DATA, null, isForceRetrieve, false, startTime);
            } else {
                MyArrayList<T> data;
                try {
                    data = parseContent(new ByteArrayInputStream(buf));
                } catch (Exception e) {
                    data = null;
                    // Parse errors are reported together with the raw response text, then handled
                    // like a failed fetch.
                    StatisticsHelper.reportError(BaseApplicatoin.getContext(), "parse MelnodexList error! " +e.getMessage()+
                            "  " + new String(buf));
                }
                if(data != null){
                    DDLog.d(TAG, "MelnodexList: Read from network Success! data parsing success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                    // Only a parsed network result asks handleMessage to refresh the cache.
                    retrieveFinish(isLoadMore ? MESSAGE_SUCCESS_RETRIEVE_MORE_DATA : MESSAGE_SUCCESS_RETRIEVE_DATA, data, isForceRetrieve, true, startTime);
                } else {
                    DDLog.d(TAG, "MelnodexList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
                    retrieveFinish(isLoadMore ? MESSAGE_FAIL_RETRIEVE_MORE_DATA : MESSAGE_FAIL_RETRIEVE_DATA, null, isForceRetrieve, false, startTime);
                }
            }
        });
    }
}
