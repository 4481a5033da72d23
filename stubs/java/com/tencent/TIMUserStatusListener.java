package com.tencent;

/**
 * Stand-in for Tencent IM's login status listener (kicked off, ticket expired).
 */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
