/*
 * Wraps a TIM conversation as one row of the conversation list, reading the peer id, last message
 * text and time, and unread count from the SDK object on each call rather than caching them.
 * compareTo orders rows by last message time.
 */
package com.belrolia.mengliao.timchat.model;

import com.tencent.TIMConversation;
import com.tencent.TIMMessage;

/**
 * 会话列表中的一项：对方id、最后一条消息和未读数
 */
public class Conversation implements Comparable<Conversation> {
    private final TIMConversation conversation;

    public Conversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getIdentify() {
        return conversation.getPeer();
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getLastMessageSummary() {
        TIMMessage last = conversation.getLastMsg();
        return last == null ? "" : last.getText();
    }

    /*最后一条消息的时间，单位秒，没有消息为0*/
    public long getLastMessageTime() {
        TIMMessage last = conversation.getLastMsg();
        // A conversation with no messages gets time 0, so it sorts last and TimeUtil shows it as
        // blank.
        return last == null ? 0 : last.timestamp();
    }

    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    public void readAllMessage() {
        conversation.setReadMessage();
    }

    /*新的在前*/
    @Override
    public int compareTo(Conversation another) {
        // Arguments are swapped to sort newest first: times 200 and 100 put the 200 conversation
        // ahead.
        return Long.compare(another.getLastMessageTime(), getLastMessageTime());
    }
}
