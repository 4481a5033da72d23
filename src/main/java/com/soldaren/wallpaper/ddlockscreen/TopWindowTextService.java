/*
 * Service that shows the text from the start intent's "text" extra in a window added over other
 * apps through the window manager. Each start removes any overlay still attached, inflates a fresh
 * one and adds it with dimming, semi-transparent layout params. Touching the overlay stops the
 * service, and onDestroy removes the overlay and clears both fields.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.soldaren.wallpaper.R;

/**
 * 所有APP最顶层显示的文字，该服务启动后，会显示在所有apk的最上层
 */
public class TopWindowTextService extends Service {

    /**
     * onStart passes only TYPE_TOPLEVEL_WIN_MODAL; the choice decides whether the window dims what
     * lies behind it or stays unfocusable.
     */
    public static final int TYPE_TOPLEVEL_WIN_MODAL = 2;       // 占满窗口，且模态时不能再操作
    public static final int TYPE_TOPLEVEL_WIN_NORMAL = 1;      // 占满窗口，但可以操作

    private WindowManager windowManager;
    private View 		  overlayView;

    /**
     * Same values as the platform's ViewGroup.LayoutParams WRAP_CONTENT and MATCH_PARENT
     * constants.
     */
    private final static int WRAP_CONTENT = -2;
    private final static int MATCH_PARENT = -1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeViewImmediate throws if the view is no longer attached, so the error is caught and
        // the fields are still cleared.
        if (windowManager != null && overlayView != null) {
            try {
                windowManager.removeViewImmediate(overlayView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        overlayView = null;
        windowManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A null intent leaves any current overlay as it is.
        if(intent == null) {
            return;
        }

        String text = intent.getStringExtra("text");

        // The old overlay must be removed before the fields are replaced, since afterwards no
        // reference to it is left.
        if (windowManager != null && overlayView != null && overlayView.getParent() != null) {
            windowManager.removeViewImmediate(overlayView);
        }

        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        overlayView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wallpaperdd_ddlock_sys_top_text, null);
        TextView txt = (TextView)overlayView.findViewById(R.id.ddlock_top_wnd_text);
        txt.setText(text);
        // stopSelf leads to onDestroy, which takes the overlay down; returning false leaves the
        // touch unconsumed by this listener.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent evt) {
				// 一旦被触摸就关闭这个服务
				stopSelf();
				return false;
			}
		});

        LayoutParams params = createLayoutParams(TYPE_TOPLEVEL_WIN_MODAL);

        try {
            // A freshly inflated view has no parent, so it is added here; addView errors are only
            // logged, and the service keeps running.
            if (overlayView.getParent() == null) {
                windowManager.addView(overlayView, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LayoutParams createLayoutParams(int type) {
        LayoutParams params = new LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT);
        // alpha makes the whole window 60% opaque; dimAmount darkens content behind by half, but
        // only when FLAG_DIM_BEHIND is set.
        params.alpha = 0.6f;
        params.dimAmount = 0.5f;

        if (type == TYPE_TOPLEVEL_WIN_MODAL)
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  // 后面的内容变暗
        else if (type == TYPE_TOPLEVEL_WIN_NORMAL)
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // OR-ed onto whichever base flag was set above, so both window kinds get these two.
        params.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 允许窗口延伸出屏幕之外
        params.type = LayoutParams.TYPE_TOAST;
        // These replace the MATCH_PARENT by WRAP_CONTENT sizes given to the constructor, so the
        // window fills the screen both ways.
        params.width = MATCH_PARENT;
        params.height = MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.CENTER;

        return params;
    }

}
