/*
 * Shows toasts with the application context from any thread: a call on the main thread shows at
 * once, while other threads post the toast to a handler bound to the main looper.
 */
package com.soldaren.util.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soldaren.App;

/**
 * 全局Toast, 可在任意线程调用, 在主线程显示
 */
public class KwToast {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void show(int resId) {
		show(resId, Toast.LENGTH_SHORT);
	}

	public static void show(int resId, int duration) {
		// The string resource is resolved on the calling thread before any posting.
		show(App.getContext().getString(resId), duration);
	}

	public static void show(final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(App.getContext(), msg, duration).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(App.getContext(), msg, duration).show();
				}
			});
		}
	}
}
