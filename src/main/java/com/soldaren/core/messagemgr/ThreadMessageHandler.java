/*
 * Supplies an Android Handler bound to either a newly started background thread or a caller-given
 * Looper.
 */
package com.soldaren.core.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 提供一个用于消息处理的Handler,
 * 默认构造时启动一个新的线程
 * @see android.os.Handler#post
 *
 */
public final class ThreadMessageHandler {

	
	private HandlerThread handlerThread = null;
	private Handler handler  = null;
	
    public ThreadMessageHandler() {
        handlerThread = new HandlerThread("core.ThreadMessageHandler");
        // start must come before getLooper, which waits until the thread's looper exists.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * No thread is created here, so handlerThread stays null.
     */
    public ThreadMessageHandler(Looper handlerLooper)
    {
    	handler = new Handler(handlerLooper);
    }

    public Handler getHandler() {
        return handler;
    }

}
