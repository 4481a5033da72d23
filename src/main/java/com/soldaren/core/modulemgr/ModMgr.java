/*
 * Lazily creates and caches one instance of each feature manager, initializes it, and records it
 * in a shared list so releaseAll can tear every created manager down together. Each getter first
 * compares the calling thread with the app's main thread ID. A mismatch is logged and sent as a
 * MODMGR_ERROR statistics event, but the getter still goes on and returns the manager. releaseAll
 * releases the listed modules in the order they were created and then empties the list.
 */
package com.soldaren.core.modulemgr;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.mod.ad.AdMgrImpl;
import com.soldaren.mod.ad.IAdMgr;
import com.soldaren.mod.category.CategoryMgrImpl;
import com.soldaren.mod.category.ICategoryMgr;
import com.soldaren.mod.list.ITopListMgr;
import com.soldaren.mod.list.TopListMgrImpl;
import com.soldaren.mod.search.ISearchMgr;
import com.soldaren.mod.search.SearchMgrImpl;
import com.soldaren.mod.userinfo.IUserInfoMgr;
import com.soldaren.mod.userinfo.UserInfoMgrImpl;
import com.soldaren.mod.userlist.IUserListMgr;
import com.soldaren.mod.userlist.UserRingListMgrImpl;

import java.util.HashMap;
import java.util.LinkedList;

public final class ModMgr {
	private static final String TAG = "ModMgr";
	/**
	 * Managers in the order they were first requested and initialized; releaseAll walks this list
	 * and then clears it.
	 */
	private static LinkedList<IModuleBase> modules = new LinkedList<IModuleBase>();
	/**
	 * Set true by releaseAll; getters only copy it into the "release" field of the thread error
	 * event, so a report shows whether the access came after teardown.
	 */
	private static boolean released = false;
	
	private static IUserListMgr userListMgr = null;
	private static IAdMgr adMgr = null;
	private static ICategoryMgr categoryMgr = null;
	private static ISearchMgr searchMgr = null;
	private static ITopListMgr topListMgr = null;
	private static IUserInfoMgr userInfoMgr = null;
	
	private ModMgr() {}

	/**
	 * init runs before the add, so only modules whose init returned normally are listed and later
	 * released by releaseAll.
	 */
	private static void register(IModuleBase m) {
		m.init();
		modules.add(m);
	}
	
	public static IAdMgr getAdMgr() {
		// On a thread mismatch this logs and sends a map such as {release=false, method=getAdMgr},
		// but it neither throws nor returns early.
		if (Thread.currentThread().getId() != App.getMainThreadID()) {
			DDLog.e(TAG, "getAdMgr");
			HashMap<String, String> map = new HashMap<>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getAdMgr");
			StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
		}

		// The first call creates and registers the instance; later calls return the same object
		// without calling init again.
		if (adMgr == null){
			adMgr = new AdMgrImpl();
			register(adMgr);
		}
		return adMgr;
	}
	
	public static ICategoryMgr getCategoryMgr(){
		// Same thread check and lazy creation as getAdMgr, with the method name changed in the
		// event.
		if (Thread.currentThread().getId() != App.getMainThreadID()) {
			DDLog.e(TAG, "getCategoryMgr");
			HashMap<String, String> map = new HashMap<>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getCategoryMgr");
			StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
		}
		if (categoryMgr == null) {
			categoryMgr = new CategoryMgrImpl();
			register(categoryMgr);
		}
		return categoryMgr;
	}
	
	public static ISearchMgr getSearchMgr(){

		// Same thread check and lazy creation as getAdMgr.
		if (Thread.currentThread().getId() != App.getMainThreadID()) {
			DDLog.e(TAG, "getSearchMgr");
			HashMap<String, String> map = new HashMap<>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getSearchMgr");
			StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
		}
		if (searchMgr == null) {
			searchMgr = new SearchMgrImpl();
			register(searchMgr);
		}
		return searchMgr;
	}
	
	public static ITopListMgr getTopListMgr(){

		// Same thread check and lazy creation as getAdMgr.
		if (Thread.currentThread().getId() != App.getMainThreadID()) {
			DDLog.e(TAG, "getTopListMgr");
			HashMap<String, String> map = new HashMap<>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getTopListMgr");
			StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
		}
		if (topListMgr == null) {
			topListMgr = new TopListMgrImpl();
			register(topListMgr);
		}
		return topListMgr;
	}
	
	public static IUserInfoMgr getUserInfoMgr(){

		// Same thread check and lazy creation as getAdMgr.
		if (Thread.currentThread().getId() != App.getMainThreadID()) {
			DDLog.e(TAG, "getUserInfoMgr");
			HashMap<String, String> map = new HashMap<>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getUserInfoMgr");
			StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
		}
		if (userInfoMgr == null) {
			userInfoMgr = new UserInfoMgrImpl();
			register(userInfoMgr);
		}
		return userInfoMgr;
	}
	
	public static IUserListMgr getUserListMgr(){

		// Same thread check and lazy creation as getAdMgr; the implementation created is
		// UserRingListMgrImpl.
		if (Thread.currentThread().getId() != App.getMainThreadID()) {
			DDLog.e(TAG, "getUserListMgr");
			HashMap<String, String> map = new HashMap<>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getUserListMgr");
			StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
		}
		if (userListMgr == null) {
			userListMgr = new UserRingListMgrImpl();
			register(userListMgr);
		}
		return userListMgr;
	}
	
	public static void releaseAll(){
		// Set before anything else, so getters called from here on report release=true in their
		// events.
		released = true;

		if (Thread.currentThread().getId() != App.getMainThreadID()) {
			DDLog.e(TAG, "releaseAll");
			HashMap<String, String> map = new HashMap<>();
			map.put("release", "true");
			map.put("method", "releaseAll");
			StatisticsHelper.onEvent(App.getContext(), "MODMGR_ERROR", map);
		}
		DDLog.d(TAG, "release module num:" + modules.size());
		for (IModuleBase m : modules){
			try {
				// Each release is wrapped on its own so that one module throwing does not stop the
				// rest from being released; the Throwable is discarded.
				m.release();
			}catch (Throwable e) {
				
			}
		}
		// Emptying the list means a second releaseAll call does not release these modules again.
		modules.clear();
	}
}
