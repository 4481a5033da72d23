/*
 * A single callback through which an implementer receives a replacement list of User entries.
 */
package com.belrolia.mengliao.im.interfaces;

import com.belrolia.mengliao.login.model.User;

import java.util.List;

public interface FriendsListView {

    /**
     * 更新好友列表
     */
    void onFriendsListUpdate(List<User> friendsList);
}
