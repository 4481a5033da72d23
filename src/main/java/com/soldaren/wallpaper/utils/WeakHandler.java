/*
 * Handler that keeps its IHandler callback only weakly and forwards each message to it.
 */
package com.soldaren.wallpaper.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
	private WeakReference<IHandler> handlerRef;

	public WeakHandler(IHandler handler) {
		super();
		handlerRef = new WeakReference<>(handler);
	}

	public WeakHandler(Looper looper, IHandler handler) {
		super(looper);
		handlerRef = new WeakReference<>(handler);
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages arriving after the callback has been collected, or null messages, are dropped.
		IHandler handler = handlerRef.get();
		if (handler != null && msg != null) {
			handler.handleMsg(msg);
		}
	}

	public interface IHandler {
		void handleMsg(Message msg);
	}
}
