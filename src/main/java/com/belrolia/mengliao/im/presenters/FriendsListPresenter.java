/*
 * Process-wide cache of friends that reloads them from UserManager and pushes the result to one
 * registered view. getInstance creates the single instance on first use. setFriendsListView
 * supplies the view and the Handler whose thread delivers updates. updateUserList replaces the
 * cached list with loadAllUsers and posts it to the view, while setUserList and clearUserList
 * change it silently.
 */
package com.belrolia.mengliao.im.presenters;

import android.os.Handler;

import com.belrolia.mengliao.im.interfaces.FriendsListView;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;

import java.util.ArrayList;
import java.util.List;

public class FriendsListPresenter {

    private static FriendsListPresenter sInstance;
    private FriendsListView mFriendsListView;
    private List<User> mListFriends = new ArrayList<User>();
    private Handler mUIHandler;

    private FriendsListPresenter() {
    }

    public static FriendsListPresenter getInstance() {
        if (sInstance == null) {
            synchronized (FriendsListPresenter.class) {
                if (sInstance == null) {
                    sInstance = new FriendsListPresenter();
                }
            }

        }
        return sInstance;
    }

    public void setFriendsListView(FriendsListView view, Handler handler) {
        mFriendsListView = view;
        mUIHandler = handler;
    }

    public void updateUserList() {
        // The field is replaced, not refilled, so a list that getUserList returned earlier keeps
        // its old contents.
        mListFriends = UserManager.getInstance().loadAllUsers();
        if ((mFriendsListView != null) && (mUIHandler != null))
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {

                    mFriendsListView.onFriendsListUpdate(mListFriends);

                }
            });

    }

    public List<User> getUserList() {
        return mListFriends;
    }

    public void setUserList(List<User> list) {
        mListFriends = list;
    }

    public void clearUserList() {
        // Empties the current list object in place. Any list handed out by getUserList, or already
        // passed to the view, is emptied as well.
        mListFriends.clear();
    }

}
