/*
 * Process-wide holder of the friends-room list that tells one registered view when a room is
 * removed. getInstance creates the single instance on first use with double-checked locking.
 * setFriendsRoomListView registers the view together with the Handler that updates are posted to.
 * removeFriendsRoom deletes the first room whose topic id matches and then posts the whole list to
 * the view on the handler's thread. The setter and clearUserList change the list without notifying
 * anyone.
 */
package com.belrolia.mengliao.im.presenters;

import android.os.Handler;

import com.belrolia.mengliao.im.interfaces.FriendsRoomListView;
import com.belrolia.mengliao.im.model.FriendsRoom;

import java.util.ArrayList;
import java.util.List;

public class FriendRoomPresenter {

    private static FriendRoomPresenter sInstance;
    private FriendsRoomListView friendsRoomListView;
    /**
     * getListFriendsRoom hands out this same list object. A caller that modifies it changes the
     * presenter's state, and setListFriendsRoom replaces it.
     */
    private List<FriendsRoom> listFriendsRoom = new ArrayList<FriendsRoom>();

    public List<FriendsRoom> getListFriendsRoom() {
        return listFriendsRoom;
    }

    public void setListFriendsRoom(List<FriendsRoom> listFriendsRoom) {
        this.listFriendsRoom = listFriendsRoom;
    }

    private Handler mUIHandler;

    private FriendRoomPresenter() {
    }

    public static FriendRoomPresenter getInstance() {
        if (sInstance == null) {
            synchronized (FriendRoomPresenter.class) {
                if (sInstance == null) {
                    sInstance = new FriendRoomPresenter();
                }
            }

        }
        return sInstance;
    }

    public void setFriendsRoomListView(FriendsRoomListView view, Handler handler) {
        friendsRoomListView = view;
        mUIHandler = handler;
    }

    public void removeFriendsRoom(String topicId) {
        // The loop breaks right after the first removal, so the size captured beforehand is never
        // used to index the shortened list. Only the first matching room is removed.
        int temp = listFriendsRoom.size();
        for (int i = 0; i < temp; i++) {
            if (topicId.equals(listFriendsRoom.get(i).getTopic().getTopic_id())) {
                listFriendsRoom.remove(listFriendsRoom.get(i));
                break;
            }
        }
        // The refresh is posted even when no room matched. It is skipped entirely unless both the
        // view and the handler have been registered.
        if ((friendsRoomListView != null) && (mUIHandler != null))
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The view receives the live list rather than a snapshot taken at removal
                    // time.
                    friendsRoomListView.onFriendsRoomListUpdate(listFriendsRoom);

                }
            });

    }

    public void clearUserList() {
        listFriendsRoom.clear();
    }
}
