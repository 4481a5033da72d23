/*
 * Shows toasts through one shared static Toast, built from the application context that init
 * saves. init must run before any show call, or an IllegalStateException is thrown. Every public
 * show method funnels into showToast. It drops the request when isShow is false and re-posts
 * itself to the main thread when called from another thread. It then cancels the previous toast,
 * builds a new one from the custom layout and writes the text into it.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.R;

public class ToastUtil {

    /**
     * Holds the last toast shown so the next call can cancel it; it is only written on the main
     * thread.
     */
    private static Toast toast;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Global switch: while false, every show call returns without doing anything, including calls
     * already posted to the main thread.
     */
    public static boolean isShow = true;


    private ToastUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 初始化
     *
     * @param context 上下文对象，建议使用 {@link Context#getApplicationContext()}
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }


    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, false);
    }

    public static void showLongCenter(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, true);
    }

    public static void showShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortCenter(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, true);
    }

    private static void showToast(final CharSequence text, final int duration, final boolean center) {
        if (!isShow){
            return;
        }

        if (appContext == null) {
            throw new IllegalStateException("It hasn't been initialized yet");
        }
        // Off the main thread, the same arguments are re-posted through the main-thread executor,
        // so the toast is always created and shown on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration, center);
                }
            });
            return;
        }
        // Cancelling first makes a rapid second call replace the visible toast instead of queueing
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = createToast(appContext, duration, center);
        setToastText(toast, text).show();
    }

    private static Toast createToast(Context context, int duration, boolean center) {
        // This also assigns the static field; showToast then stores the same instance again.
        toast = new Toast(context);
        toast.setDuration(duration);
        View view = inflateToastView(context);
        if (view != null) {
            toast.setView(view);
            // Gravity is only changed when a custom view was inflated; otherwise the default
            // position stays.
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        }
        return toast;
    }

    private static View inflateToastView(Context context) {
        //弹出框提示自定义布局文件
        return View.inflate(context, R.layout.common_toast_normal, null);
    }

    private static Toast setToastText(Toast toast, CharSequence text) {
        View toastView = toast.getView();
        // Checks for the custom layout's root id; any other view falls back to Toast.setText.
        if (toastView.getId() == R.id.common_normal_root_view) {
            //自定义布局，文字写进布局里的 TextView
            TextView textView = (TextView) toastView.findViewById(R.id.text_tv);
            textView.setText(text);
        } else {
            //普通toast
            toast.setText(text);
        }
        return toast;
    }

}
