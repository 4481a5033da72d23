/*
 * Callbacks a push connection reports as it connects, sends, receives, fails or disconnects.
 */
package com.belrolia.mengliao.mina.push;

/**
 * 推送连接的状态回调
 */
public interface PushEventListener {
    void onPushConnected();

    void onPushExceptionCaught();

    void onPushMessageSent();

    void onPushMessageReceived();

    void onPushDisConnected();
}
