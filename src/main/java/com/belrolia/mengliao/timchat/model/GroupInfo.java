/*
 * Process-wide cache of group ids; reads return a copy under the instance lock, and clear empties
 * it. Nothing in this class adds ids.
 */
package com.belrolia.mengliao.timchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的群id列表，退出登录时清空
 */
public class GroupInfo {
    private static final GroupInfo instance = new GroupInfo();
    private final List<String> groups = new ArrayList<>();

    public static GroupInfo getInstance() {
        return instance;
    }

    public synchronized List<String> getGroups() {
        return new ArrayList<>(groups);
    }

    public synchronized void clear() {
        groups.clear();
    }
}
