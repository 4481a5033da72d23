package com.tencent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Tencent IM's manager: login state and conversations are kept in memory on this machine;
 * nothing is sent anywhere. login succeeds for any identifier, logout clears it.
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private String loginUser = "";
    private TIMUserStatusListener userStatusListener;
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized void login(String identifier, String userSig, TIMCallBack callBack) {
        loginUser = identifier == null ? "" : identifier;
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public synchronized void logout(TIMCallBack callBack) {
        loginUser = "";
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public void setLogLevel(TIMLogLevel level) {
        logLevel = level;
    }

    public TIMLogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Only stored here, so onForceOffline and onUserSigExpired never fire; Tencent IM calls them
     * when the user is kicked off or the signature expires.
     */
    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public TIMUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    private static String key(TIMConversationType type, String peer) {
        return type + ":" + peer;
    }

    /*没有时新建*/
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation c = conversations.get(key(type, peer));
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(key(type, peer), c);
        }
        return c;
    }

    public synchronized List<TIMConversation> getConversionList() {
        return new ArrayList<>(conversations.values());
    }

    public synchronized long getConversationCount() {
        return conversations.size();
    }

    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        return conversations.remove(key(type, peer)) != null;
    }

    /**
     * Same as deleteConversation in this stub; Tencent IM also deletes the conversation's local
     * messages.
     */
    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return deleteConversation(type, peer);
    }
}
