/*
 * Turns messages posted to the looper into calls on one layer's progress or availability listener.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在创建图层的线程上分发图层的回调消息: 804 不可用, 805 可用, 7804 解码进度.
 */
class LayerHandler extends Handler {
    private final Layer layer;

    LayerHandler(Layer layer, Object owner, Looper looper) {
        super(looper);
        this.layer = layer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 7804) {
            // 解码进度: 时间戳拆成高低两个32位整数传来.
            layer.notifyProgress(layer, ((long) msg.arg1 << 32) | (msg.arg2 & 0xffffffffL));
            return;
        }
        // The listener is read when the message is handled, so setting it later still receives
        // queued messages.
        onLayerAvailableListener listener = layer.availableListener;
        if (listener == null) {
            return;
        }
        if (msg.what == 805) {
            listener.onAvailable(layer, true);
        } else if (msg.what == 804) {
            listener.onAvailable(layer, false);
        }
    }
}
