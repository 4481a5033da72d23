package com.tencent;

/**
 * Stand-in for Tencent IM's per-user result of a friendship operation.
 */
public class TIMFriendResult {
    private final String identifier;
    private final int status;

    public TIMFriendResult(String identifier, int status) {
        this.identifier = identifier;
        this.status = status;
    }

    public String getIdentifer() {
        return identifier;
    }

    public int getStatus() {
        return status;
    }
}
