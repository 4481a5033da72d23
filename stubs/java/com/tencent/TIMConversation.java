package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Tencent IM conversation kept on this machine: its peer, type, saved messages and the
 * unread count (messages saved as unread, cleared by setReadMessage).
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    public synchronized void setReadMessage() {
        unread = 0;
    }

    /*保存一条消息；readed为false时计入未读*/
    public synchronized TIMMessage saveMessage(TIMMessage msg, String sender, boolean readed) {
        msg.setConversation(this);
        msg.setSender(sender);
        messages.add(msg);
        if (!readed) {
            unread++;
        }
        return msg;
    }

    /*发送：这台机器上没有服务器，消息记为登录用户已读的一条，随即回调成功*/
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        saveMessage(msg, TIMManager.getInstance().getLoginUser(), true);
        callBack.onSuccess(msg);
    }

    public synchronized List<TIMMessage> getLastMsgs(long count) {
        int from = (int) Math.max(0, messages.size() - count);
        return new ArrayList<>(messages.subList(from, messages.size()));
    }

    public synchronized TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
