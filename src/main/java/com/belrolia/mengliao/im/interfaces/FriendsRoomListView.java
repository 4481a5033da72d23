/*
 * A callback through which a view receives the updated list of FriendsRoom entries.
 */
package com.belrolia.mengliao.im.interfaces;

import com.belrolia.mengliao.im.model.FriendsRoom;

import java.util.List;

public interface FriendsRoomListView {
    void onFriendsRoomListUpdate(List<FriendsRoom> roomlist);
}
