/*
 * Handler that holds its callback only through a WeakReference, so queued messages do not keep the
 * IHandler alive. Messages reach IHandler.handleMsg while it still exists and are dropped
 * afterwards.
 */
package com.soldaren.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * @desc 以弱引用持有回调的 Handler，消息分发给 IHandler
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMsg(Message msg);
    }

    private WeakReference<IHandler> handlerRef;

    public WeakHandler(IHandler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    public WeakHandler(Looper looper, IHandler handler) {
        super(looper);
        handlerRef = new WeakReference<>(handler);
    }


    @Override
    public void handleMessage(Message msg) {
        if (handlerRef == null) return;
        IHandler handler = handlerRef.get();

        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }

    /**
     * Drops the callback reference and removes every pending message and Runnable, since a null
     * token matches all; later messages are ignored because handlerRef is null.
     */
    public void clear() {
        if (handlerRef != null) {
            handlerRef.clear();
            handlerRef = null;
        }
        removeCallbacksAndMessages(null);
    }
}
