/*
 * Declares the contract for the user's ring lists, selected by string list ids, plus a separate
 * set of operations on the collected list of CollectData. Both kinds support adding, deleting by
 * position, by index set, by item or by batch, and return booleans; ring lists also offer
 * membership checks and clearing.
 */
package com.soldaren.mod.userlist;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.modulemgr.IModuleBase;

import java.util.Collection;
import java.util.List;

public interface IUserListMgr extends IModuleBase {
	/**
	 * Matches the id that CollectRingList sends in its load-complete notification.
	 */
	public static final String collect = "collect_ring_list";

	/**
	 * 收藏铃声列表
	 */
	public static final String favorite = "favorite_ring_list";
	/**
	 * 制作铃声列表
	 */
	public static final String make = "make_ring_list";

	public boolean addRing(RingData favRing, String listId);

	public boolean containRing(RingData favRing, String listId);

	public boolean containRing(String listId, String ringId);

	public boolean clear(String listId);

	public boolean delRing(String listId, int pos);

	public boolean delRing(String listId, Collection<Integer> deleteIndex);

	public boolean delRing(String listId, RingData ring);

	public boolean delRing(String listId, List<RingData> ringDatas);


	public DDList getRingList(String listId);

	public boolean isLoading();

	public boolean isReady();


	public DDList getCollectList();

	public boolean addCollect(CollectData collect);

	public boolean delCollect(int pos);

	public boolean delCollect(Collection<Integer> deleteIndex);

	public boolean delCollect(List<CollectData> collects);

	public boolean delCollect(CollectData collect);
}
