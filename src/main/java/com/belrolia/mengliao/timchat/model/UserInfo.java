/*
 * Process-wide holder of the current user's IM id; it is null until setId is called and has no
 * locking.
 */
package com.belrolia.mengliao.timchat.model;

/**
 * 当前登录用户的IM id
 */
public class UserInfo {
    private static final UserInfo ourInstance = new UserInfo();
    private String id;

    public static UserInfo getInstance() {
        return ourInstance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
