/*
 * Routes ring-list calls to one of three lists by comparing listId with `favorite`, `make` and
 * `collect`. init creates the three lists, attaches each to messages, and then loads their data.
 * release only detaches them. The RingData operations reach only the favorite and make lists; the
 * collect list is reached through getRingList and the Collect methods. Any unknown id gives false,
 * or null from getRingList.
 */
package com.soldaren.mod.userlist;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;

import java.util.Collection;
import java.util.List;

/**
 * 用户铃声列表管理: 收藏列表(favorite_ring_list)、制作列表(make_ring_list)和精选集收藏列表,
 * init时加载各列表并注册消息, release时注销
 */
public class UserRingListMgrImpl implements IUserListMgr {
	private static final String TAG = "UserRingListMgrImpl";

	private FavoriteRingList favoriteList;
	private MakeRingList makeList;
	private CollectRingList collectList;

	@Override
	public void init() {
		// Every other method dereferences these three fields, so init must run before any of them.
		favoriteList = new FavoriteRingList();
		makeList = new MakeRingList();
		collectList = new CollectRingList();
		favoriteList.attachMessage();
		makeList.attachMessage();
		collectList.attachMessage();
		favoriteList.initData();
		makeList.initData();
		collectList.initData();
	}

	@Override
	public void release() {
		favoriteList.detachMessage();
		makeList.detachMessage();
		collectList.detachMessage();
	}

	@Override
	public boolean addRing(RingData favRing, String listId) {
		if (favorite.equals(listId)) {
			return favoriteList.append(favRing);
		} else if (make.equals(listId) && favRing instanceof MakeRingData) {
			return makeList.append((MakeRingData) favRing);
		}
		DDLog.e(TAG, "addRing, wrong list id:" + listId);
		return false;
	}

	@Override
	public boolean containRing(RingData favRing, String listId) {
		if (favorite.equals(listId)) {
			return favoriteList.containRing(favRing);
		} else if (make.equals(listId)) {
			return makeList.containRing(favRing);
		}
		return false;
	}

	@Override
	public boolean containRing(String listId, String ringId) {
		if (favorite.equals(listId)) {
			return favoriteList.containRing(ringId);
		} else if (make.equals(listId)) {
			return makeList.containRing(ringId);
		}
		return false;
	}

	@Override
	public boolean clear(String listId) {
		if (favorite.equals(listId)) {
			// Only the favorite list can be cleared; any other id returns false.
			return favoriteList.clear();
		}
		return false;
	}

	@Override
	public boolean delRing(String listId, int pos) {
		if (favorite.equals(listId)) {
			return favoriteList.delete(pos);
		} else if (make.equals(listId)) {
			return makeList.delete(pos);
		}
		return false;
	}

	@Override
	public boolean delRing(String listId, Collection<Integer> deleteIndex) {
		if (favorite.equals(listId)) {
			return favoriteList.delete(deleteIndex);
		} else if (make.equals(listId)) {
			return makeList.delete(deleteIndex);
		}
		return false;
	}

	@Override
	public boolean delRing(String listId, RingData ring) {
		if (favorite.equals(listId)) {
			// The favorite list deletes by the ring's rid, while the make list is given the
			// RingData object itself.
			return favoriteList.delete(ring.rid);
		} else if (make.equals(listId)) {
			return makeList.delete(ring);
		}
		return false;
	}

	@Override
	public boolean delRing(String listId, List<RingData> ringDatas) {
		if (favorite.equals(listId)) {
			return favoriteList.delete(ringDatas);
		} else if (make.equals(listId)) {
			// Every ring is tried even after a failure. ret becomes false if any deletion fails,
			// and an empty list returns true.
			boolean ret = true;
			for (RingData ring : ringDatas) {
				ret &= makeList.delete(ring);
			}
			return ret;
		}
		return false;
	}

	@Override
	public DDList getRingList(String listId) {
		if (favorite.equals(listId)) {
			return favoriteList;
		} else if (make.equals(listId)) {
			return makeList;
		} else if (collect.equals(listId)) {
			return collectList;
		}
		return null;
	}

	@Override
	public boolean isLoading() {
		// Loading means not ready: this stays true until all three lists report ready.
		return !isReady();
	}

	@Override
	public boolean isReady() {
		return favoriteList.isReady() && makeList.isReady() && collectList.isReady();
	}

	@Override
	public DDList getCollectList() {
		return collectList;
	}

	@Override
	public boolean addCollect(CollectData collect) {
		return collectList.append(collect);
	}

	@Override
	public boolean delCollect(int pos) {
		return collectList.delete(pos);
	}

	@Override
	public boolean delCollect(Collection<Integer> deleteIndex) {
		return collectList.delete(deleteIndex);
	}

	@Override
	public boolean delCollect(List<CollectData> collects) {
		return collectList.delete(collects);
	}

	@Override
	public boolean delCollect(CollectData collect) {
		return collectList.delete(collect);
	}
}
