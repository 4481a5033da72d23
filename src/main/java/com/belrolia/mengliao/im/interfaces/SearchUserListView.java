/*
 * A single-method callback; implementers replace their displayed users with the list passed in.
 */
package com.belrolia.mengliao.im.interfaces;

import com.belrolia.mengliao.login.model.User;

import java.util.List;

public interface SearchUserListView {

    /**
     * 更新搜索用户列表
     */
    void onSearchUserListUpdate(List<User> userList);
}
