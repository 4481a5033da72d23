package io.agora.openvcall.model;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Agora OpenVCall sample's event fan-out: WorkerThread reports engine events here and
 * every registered handler gets them.
 */
public class MyEngineEventHandler {
    private final CopyOnWriteArrayList<AGEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(AGEventHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeEventHandler(AGEventHandler handler) {
        mHandlers.remove(handler);
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (AGEventHandler h : mHandlers) {
            h.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        for (AGEventHandler h : mHandlers) {
            h.onFirstLocalVideoFrame(width, height, elapsed);
        }
    }

    public void onUserOffline(int uid, int reason) {
        for (AGEventHandler h : mHandlers) {
            h.onUserOffline(uid, reason);
        }
    }

    public void onExtraCallback(int type, Object... data) {
        for (AGEventHandler h : mHandlers) {
            h.onExtraCallback(type, data);
        }
    }
}
