package com.tencent;

/**
 * Stand-in for a Tencent IM message: its text (custom data), custom int, time and the conversation it
 * belongs to. Kept in memory on this machine.
 */
public class TIMMessage {
    private String text = "";
    private int customInt;
    private long timestamp = System.currentTimeMillis() / 1000;
    private TIMConversation conversation;
    private String sender;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCustomInt(int value) {
        customInt = value;
    }

    public int getCustomInt() {
        return customInt;
    }

    public long timestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }
}
