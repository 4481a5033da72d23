package io.agora.openvcall.model;

/**
 * Stand-in for the Agora OpenVCall sample's engine event callbacks, as the app implements them.
 */
public interface AGEventHandler {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);
}
