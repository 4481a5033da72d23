/*
 * Process-wide cache of friend ids; every access is synchronized on the single instance.
 */
package com.belrolia.mengliao.timchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的IM好友id列表，退出登录时清空
 */
public class FriendshipInfo {
    private static final FriendshipInfo instance = new FriendshipInfo();
    private final List<String> friends = new ArrayList<>();

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public synchronized List<String> getFriends() {
        // Returns a copy, so callers can iterate or change it without touching the cache or racing
        // setFriends.
        return new ArrayList<>(friends);
    }

    public synchronized void setFriends(List<String> list) {
        friends.clear();
        friends.addAll(list);
    }

    public synchronized void clear() {
        friends.clear();
    }
}
