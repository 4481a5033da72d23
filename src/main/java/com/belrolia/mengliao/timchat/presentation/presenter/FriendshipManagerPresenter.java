/*
 * Static pass-throughs to TIMFriendshipManager that add the given ids to the blacklist or remove
 * them from it, with the resulting list of TIMFriendResult delivered to the callback.
 */
package com.belrolia.mengliao.timchat.presentation.presenter;

import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * IM关系链：黑名单
 */
public class FriendshipManagerPresenter {

    /*加入黑名单*/
    public static void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMFriendshipManager.getInstance().addBlackList(identifiers, callBack);
    }

    /*移出黑名单*/
    public static void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMFriendshipManager.getInstance().delBlackList(identifiers, callBack);
    }
}
