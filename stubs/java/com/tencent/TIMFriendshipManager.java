package com.tencent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Tencent IM's friendship manager: the blacklist is kept in memory on this machine.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final Set<String> blackList = new LinkedHashSet<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Tencent IM, which answers after the server replies, this stub calls onSuccess at once
     * on the caller's thread and never calls onError.
     */
    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (blackList) {
            for (String id : identifiers) {
                blackList.add(id);
                results.add(new TIMFriendResult(id, 0));
            }
        }
        if (cb != null) {
            cb.onSuccess(results);
        }
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (blackList) {
            for (String id : identifiers) {
                results.add(new TIMFriendResult(id, blackList.remove(id) ? 0 : 1));
            }
        }
        if (cb != null) {
            cb.onSuccess(results);
        }
    }

    public void getBlackList(TIMValueCallBack<List<String>> cb) {
        List<String> list;
        synchronized (blackList) {
            list = new ArrayList<>(blackList);
        }
        if (cb != null) {
            cb.onSuccess(list);
        }
    }
}
