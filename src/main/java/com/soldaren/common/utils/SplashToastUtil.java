/*
 * Shows custom-styled toasts, one at a time, from any thread. A new toast cancels the one still on
 * screen, and calls from a background thread are reposted to the main thread through AppExecutors.
 * The public isShow flag turns all toasts off. Each toast is built from the
 * common_splash_toast_normal layout with its text placed in text_tv. Toast.setText is used instead
 * when the view's root id differs.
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
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.R;

public class SplashToastUtil {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = BaseApplicatoin.getContext();
    /**
     * Checked first, so with false nothing is shown and the context check is skipped too.
     */
    public static boolean isShow = true;

    /**
     * The last toast shown, kept so the next call can cancel it; it is only touched on the main
     * thread.
     */
    private static Toast toast = null;

    private SplashToastUtil() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static void showToast(final CharSequence text, final int duration, final boolean center) {
        if (!isShow) {
            return;
        }

        if (appContext == null) {
            throw new IllegalStateException("It hasn't been initialized yet");
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Toast must be called on ui thread
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Re-enters on the main thread, where the isShow and context checks run again.
                    showToast(text, duration, center);
                }
            });

        } else {
            if (toast != null) {
                toast.cancel();
            }

            toast = createToast(appContext, duration, center);
            setToastText(toast, text).show();
        }
    }

    /**
     * show a toast with a long length
     *
     * @param text
     */
    public static void showLong(final CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, false);
    }

    public static void showLongCenter(final CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, true);
    }

    /**
     * show a toast with a short length
     *
     * @param text
     */
    public static void showShort(final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortCenter(final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, true);
    }

    private static Toast createToast(Context context, int duration, boolean center) {
        // Also stores the new toast in the static field, making it the one the next call cancels.
        toast = new Toast(context);
        toast.setDuration(duration);
        View view = inflateToastView(context);
        if (view != null) {
            toast.setView(view);
            // Gravity is set only when the custom view was inflated; otherwise the toast keeps its
            // default position.
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        }
        return toast;
    }

    private static View inflateToastView(Context context) {
        return View.inflate(context, R.layout.common_splash_toast_normal, null);
    }

    private static Toast setToastText(Toast toast, CharSequence text) {
        View view = toast.getView();

        if (view.getId() != R.id.common_normal_root_view) {
            toast.setText(text);
            return toast;
        }

        TextView textView = (TextView) view.findViewById(R.id.text_tv);
        textView.setText(text);

        return toast;
    }
}
