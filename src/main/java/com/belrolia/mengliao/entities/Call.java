/*
 * Holds one call record as a serializable value object: the peer, the call identifier, timing, two
 * direction flags, a notification string and an unread count. Both constructors only store values.
 * The no-argument one leaves the Long and String fields null, the booleans false and unReadNum at
 * zero.
 */
package com.belrolia.mengliao.entities;

import java.io.Serializable;

/*
* 通话记录
* */
public class Call implements Serializable {
    /**
     * Fixing the serial version lets a stream written by one build of this class be read by
     * another while this number stays the same. Changing it makes existing streams fail to
     * deserialize.
     */
    public static final long serialVersionUID = 42L;
    private Long id;
    private String peerID;
    private String callID;
    /**
     * The three Long fields are boxed, so they can be null. Unboxing one into a long without a
     * null check throws NullPointerException.
     */
    private Long callDuration;
    private Long callTime;
    private boolean isReceived;
    private boolean isCall;
    private String noResponseNotify;//如果被邀请人，无响应；需要有邀请通知
    private int unReadNum;//未读通话记录数

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getNoResponseNotify() {
        return noResponseNotify;
    }

    public void setNoResponseNotify(String noResponseNotify) {
        this.noResponseNotify = noResponseNotify;
    }

    public boolean getIsCall() {
        return isCall;
    }

    public void setIsCall(boolean call) {
        isCall = call;
    }

    public boolean getIsReceived() {
        return isReceived;
    }

    public void setIsReceived(boolean received) {
        isReceived = received;
    }

    public Long getCallTime() {
        return callTime;
    }

    public void setCallTime(Long callTime) {
        this.callTime = callTime;
    }

    public Long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Long callDuration) {
        this.callDuration = callDuration;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getPeerID() {
        return peerID;
    }

    public void setPeerID(String peerID) {
        this.peerID = peerID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Takes every field in declaration order. Swapping the callDuration and callTime arguments,
     * which are both Long, still compiles, so callers must keep the order themselves.
     */
    public Call(Long id, String peerID, String callID, Long callDuration, Long callTime, boolean isReceived, boolean isCall, String noResponseNotify, int unReadNum) {
        this.id = id;
        this.peerID = peerID;
        this.callID = callID;
        this.callDuration = callDuration;
        this.callTime = callTime;
        this.isReceived = isReceived;
        this.isCall = isCall;
        this.noResponseNotify = noResponseNotify;
        this.unReadNum = unReadNum;
    }

    public Call() {
    }

    @Override
    public String toString() {
        return "Call{" +
                "id=" + id +
                ", peerID='" + peerID + '\'' +
                ", callID='" + callID + '\'' +
                ", callDuration=" + callDuration +
                ", callTime=" + callTime +
                ", isReceived=" + isReceived +
                ", isCall=" + isCall +
                ", noResponseNotify='" + noResponseNotify + '\'' +
                ", unReadNum=" + unReadNum +
                '}';
    }
}
